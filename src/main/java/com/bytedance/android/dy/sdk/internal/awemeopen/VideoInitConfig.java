/*
 * Holds the host's feed and card ad providers, their ad configs and a jump-collection flag for
 * video initialization, built through the nested Builder. Builder fields that are never set stay
 * null in the built config, and the flag stays false.
 */
package com.bytedance.android.dy.sdk.internal.awemeopen;

import com.bytedance.android.dy.sdk.api.c2card.ad.C2CardAdConfig;
import com.bytedance.android.dy.sdk.api.c2card.ad.IHostC2CardInsertAdProvider;
import com.bytedance.android.dy.sdk.api.feed.ad.FeedDrawAdConfig;
import com.bytedance.android.dy.sdk.api.feed.ad.IHostFeedInsertAdProvider;

public class VideoInitConfig {

  public final IHostFeedInsertAdProvider hostFeedInsertAdProvider;
  public final FeedDrawAdConfig feedDrawAdConfig;
  public final C2CardAdConfig c2CardAdConfig;
  public final IHostC2CardInsertAdProvider hostC2CardInsertAdProvider;
  /**
   * Unlike the other fields this one is not final, so it can still be changed after build.
   */
  public boolean collectJumpDY = false;

  /**
   * Values are copied at build time, so later setter calls on the builder do not affect configs
   * already built.
   */
  private VideoInitConfig(Builder builder) {
    this.hostFeedInsertAdProvider = builder.hostFeedInsertAdProvider;
    this.feedDrawAdConfig = builder.feedDrawAdConfig;
    this.c2CardAdConfig = builder.c2CardAdConfig;
    this.hostC2CardInsertAdProvider = builder.hostC2CardInsertAdProvider;
    this.collectJumpDY = builder.collectJumpDY;
  }

  /**
   * Every setter returns the same builder for chaining. build can be called more than once, and
   * each call makes a new config from the builder's current values.
   */
  public static class Builder {

    private IHostFeedInsertAdProvider hostFeedInsertAdProvider;
    private FeedDrawAdConfig feedDrawAdConfig;
    private C2CardAdConfig c2CardAdConfig;
    private IHostC2CardInsertAdProvider hostC2CardInsertAdProvider;
    private boolean collectJumpDY = false;

    public VideoInitConfig build() {
      return new VideoInitConfig(this);
    }

    public Builder setC2CardAdConfig(C2CardAdConfig c2CardAdConfig) {
      this.c2CardAdConfig = c2CardAdConfig;
      return this;
    }

    public Builder setCollectJumpDY(boolean collectJumpDY) {
      this.collectJumpDY = collectJumpDY;
      return this;
    }

    public Builder setFeedDrawAdConfig(FeedDrawAdConfig feedDrawAdConfig) {
      this.feedDrawAdConfig = feedDrawAdConfig;
      return this;
    }

    public Builder setHostC2CardInsertAdProvider(IHostC2CardInsertAdProvider hostC2CardInsertAdProvider) {
      this.hostC2CardInsertAdProvider = hostC2CardInsertAdProvider;
      return this;
    }

    public Builder setHostFeedInsertAdProvider(IHostFeedInsertAdProvider hostFeedInsertAdProvider) {
      this.hostFeedInsertAdProvider = hostFeedInsertAdProvider;
      return this;
    }
  }
}
