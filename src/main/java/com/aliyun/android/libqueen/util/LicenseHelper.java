/*
 * Computes the app's signing fingerprint: the first package signature is hashed with MD5 and
 * returned as 32 lowercase hex characters. A null context, a lookup failure or an empty signature
 * list yields an empty string. A digest failure inside hexdigest makes the result null.
 */
package com.aliyun.android.libqueen.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public class LicenseHelper {

    public static String getPackageSignature(Context context) {
        String signature = "";
        if (context != null) {
            try {
                // GET_SIGNATURES fills PackageInfo.signatures. Only element 0 is hashed, even when
                // several signatures are present.
                PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                Signature[] sigs = pkgInfo.signatures;
                if (sigs != null && sigs.length > 0) {
                    signature = hexdigest(sigs[0].toByteArray());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return signature;
    }

    private static String hexdigest(byte[] data) {
        final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(data);
            byte[] digestBytes = messageDigest.digest();
            char[] hexChars = new char[32];
            // i walks the 16 digest bytes, and j advances by two per byte. For example, byte 0xA3
            // becomes -93 as an int. The unsigned shift and the mask give 0xA ('a'), and the low
            // mask gives 3 ('3'), so the pair is "a3".
            for (int i = 0, j = 0; ; i++, j++) {
                if (i >= 16) {
                    return new String(hexChars);
                }
                int current = digestBytes[i];
                hexChars[j] = hexDigits[(0xF & current >>> 4)];
                hexChars[++j] = hexDigits[(current & 0xF)];
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }
}
