/*
 * Adds nothing to ActionDetectData; only its package can construct it.
 */
package com.aliyun.android.libqueen.algorithm;

public class ConcentrationDetectData extends ActionDetectData {

    ConcentrationDetectData(float score) {
        super(score);
    }
}
