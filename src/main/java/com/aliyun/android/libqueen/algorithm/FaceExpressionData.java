/*
 * Wraps one int array of expressions, stored and returned by reference.
 */
package com.aliyun.android.libqueen.algorithm;

public class FaceExpressionData {
    /**
     * Null until setExpressions is called.
     */
    private int[] mExpressions;


    public int[] getExpressions() {
        return mExpressions;
    }

    public void setExpressions(int[] mExpressions) {
        this.mExpressions = mExpressions;
    }
}
