package kr.belravik.caregiver;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "kr.belravik.caregiver";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "real";
  public static final int VERSION_CODE = 107;
  public static final String VERSION_NAME = "1.13.36";
  public static final String SERVER_TYPE = "REAL";
}
