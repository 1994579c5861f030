// Stand-in for the Aliyun NUI speech SDK (a cloud service, not on Maven Central): its work folder. The cloud
// service needs no model files, so there are no assets to copy; the folder is made and reported.
package com.alibaba.idst.nui;

import android.content.Context;
import java.io.File;

public class CommonUtils {
    public static String getModelPath(Context context) {
        return new File(context.getFilesDir(), "nui").getAbsolutePath();
    }

    public static boolean copyAssetsData(Context context) {
        File dir = new File(getModelPath(context));
        return dir.isDirectory() || dir.mkdirs();
    }
}
