/*
 * Base service address; each request appends a method name to it.
 */
package welberia.joshhighsir.constants;

public class Main_url {

    public static final String urll = "https://service.example/JoshAttendanceWebService.asmx/";
}
