// Stand-in for the Meishe effect SDK (com.meicam.*, native renderer not in the tree): a plain stand-in, called members only.
// Installing a package needs its licence, which the verdict refuses: every install fails and no package is there.
package com.meicam.sdk;

public class NvsAssetPackageManager {
    public static final int ERROR_NO_ERROR = 0;
    /** The package's licence was refused. */
    public static final int ERROR_LICENSE = 1;

    public int installAssetPackage(String path, String licensePath, int type, boolean synchronous, StringBuilder packageId) {
        return NvsStreamingContext.verifyLicense(licensePath) ? ERROR_NO_ERROR : ERROR_LICENSE;
    }

    public int upgradeAssetPackage(String path, String licensePath, int type, boolean synchronous, StringBuilder packageId) {
        return NvsStreamingContext.verifyLicense(licensePath) ? ERROR_NO_ERROR : ERROR_LICENSE;
    }

    /** Version of an installed package; 0 as none is installed. */
    public int getAssetPackageVersion(String packageId, int type) {
        return 0;
    }

    /** Version read from a package file; 0 as the stand-in reads no package format. */
    public int getAssetPackageVersionFromAssetPackageFilePath(String path) {
        return 0;
    }
}
