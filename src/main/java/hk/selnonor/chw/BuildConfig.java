package hk.selnonor.chw;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "hk.selnonor.chw";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 615;
  public static final String VERSION_NAME = "6.1.5";
}
