package space.garbedex.air.pro;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "space.garbedex.air.pro";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.0.0";
  public static final int VERSION_CODE = 200;
}
