package daldanor.pdvmobile;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "daldanor.pdvmobile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "daldanorAlvoniaGenerico";
  public static final int VERSION_CODE = 3131204;
  public static final String VERSION_NAME = "3.13.12.04-GERTECGENERICO";
  // Fields from product flavor: daldanor
  public static final String FLAVOR_raiz = "daldanor";
  // Fields from product flavor: alvoniaGenerico
  public static final String FLAVOR_N1 = "alvoniaGenerico";
}
