package welberia.joshhighsir;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "welberia.joshhighsir";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "1.3.0";
  public static final boolean DOWNLOAD_NEED_LOG = false;
}
