// Stand-in for the Queen SDK's native library loader: the Queen native library is not in this build, so loading fails.
package com.aliyun.android.libqueen;

public class QueenLoader {
    public static Throwable sThrowable;

    public static boolean initialize() {
        if (sThrowable == null) {
            sThrowable = new UnsatisfiedLinkError("the Queen native library is not in this build");
        }
        return false;
    }
}
