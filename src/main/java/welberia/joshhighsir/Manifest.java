/*
 * Holds the app's own permission name as a string constant.
 */
package welberia.joshhighsir;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "welberia.joshhighsir.permission.C2D_MESSAGE";
  }
}
