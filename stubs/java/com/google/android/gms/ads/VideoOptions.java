// Stand-in for Google AdMob's VideoOptions: video settings for native ads.
package com.google.android.gms.ads;

/** Video settings; the stand-in's native ads have no video, so they change nothing. */
public final class VideoOptions {

    private VideoOptions() {
    }

    public static final class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
