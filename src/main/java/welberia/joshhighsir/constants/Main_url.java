package welberia.joshhighsir.constants;

public class Main_url {

    public static final String urll = "http://service.example/JoshAttendanceWebService.asmx/";
}
