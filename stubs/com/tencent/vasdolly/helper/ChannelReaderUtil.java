// Stand-in for the VasDolly channel reader (com.tencent.vasdolly): reads the channel that packaging wrote into the
// installed APK, here as the APK's zip comment; null when the APK has none or can't be read.
package com.tencent.vasdolly.helper;

import android.content.Context;
import java.io.IOException;
import java.util.zip.ZipFile;

public final class ChannelReaderUtil {
    private ChannelReaderUtil() {}

    public static String getChannel(Context context) {
        String apk = context.getApplicationInfo().sourceDir;
        if (apk == null) {
            return null;
        }
        try (ZipFile zip = new ZipFile(apk)) {
            String comment = zip.getComment();
            return comment == null || comment.isEmpty() ? null : comment;
        } catch (IOException e) {
            return null;
        }
    }
}
