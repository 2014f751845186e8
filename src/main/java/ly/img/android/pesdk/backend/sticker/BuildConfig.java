package ly.img.android.pesdk.backend.sticker;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "ly.img.android.pesdk.backend.sticker";
  public static final String LIBRARY_PACKAGE_NAME = "ly.img.android.pesdk.backend.sticker";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 8000004;
  public static final String VERSION_NAME = "8.0.4";
}
