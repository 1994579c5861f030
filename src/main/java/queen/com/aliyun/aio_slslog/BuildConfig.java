package queen.com.aliyun.aio_slslog;

public final class BuildConfig {


    public static final boolean BUILD_ACPM_MODULE = true;
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";

    public static final String LIBRARY_PACKAGE_NAME = "com.aliyun.aio_slslog";

}
