package com.ObdeTix.LanSongFilter;

/** A box blur as two passes, horizontal then vertical; a layer runs it as its two times. */
public class LanSongBlurFilter extends LanSongFilter {
    private static final float[] BOX = {1f / 9, 1f / 9, 1f / 9, 1f / 9, 1f / 9};

    private final LanSongFilter time1;
    private final LanSongFilter time2;

    public LanSongBlurFilter() {
        this(1f);
    }

    public LanSongBlurFilter(float blurSize) {
        time1 = new LanSongGaussianBlurFilter.Pass(blurSize, 0f, BOX);
        time2 = new LanSongGaussianBlurFilter.Pass(0f, blurSize, BOX);
    }

    public LanSongFilter getBlurTime1() {
        return time1;
    }

    public LanSongFilter getBlurTime2() {
        return time2;
    }
}
