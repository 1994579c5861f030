/*
 * Base holder for a detection result: an overall score, a face count, a detect type, and a map
 * from integer id to score filled from parallel arrays.
 */
package com.aliyun.android.libqueen.algorithm;

import java.util.HashMap;

public class ActionDetectData {

    protected int mFaceNum;
    protected int mDetectType;
    protected float score;
    /**
     * getScoreMap returns this same map, and setScoreList clears and refills it in place.
     */
    protected HashMap<Integer, Float> mScoresMap = new HashMap<Integer, Float>(5);

    public ActionDetectData(float score) {
        setScore(score);
    }

    public int getFaceNum() {
        return mFaceNum;
    }

    public void setFaceNum(int mFaceNum) {
        this.mFaceNum = mFaceNum;
    }

    public int getDetectType() {
        return mDetectType;
    }

    public void setDetectType(int mDetectType) {
        this.mDetectType = mDetectType;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public HashMap<Integer, Float> getScoreMap() {
        return mScoresMap;
    }

    /**
     * Reads both arrays index by index up to effect_idxs.length, so effetc_scores must be at least
     * that long; a repeated id keeps the last score.
     */
    public void setScoreList(int[] effect_idxs, float[] effetc_scores) {
        mScoresMap.clear();
        for (int i = 0; i < effect_idxs.length; ++i) {
            mScoresMap.put(effect_idxs[i], effetc_scores[i]);
        }
    }

}
