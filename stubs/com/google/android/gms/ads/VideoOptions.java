// Stand-in for the ads SDK's VideoOptions: holds the options the app sets.
package com.google.android.gms.ads;

public class VideoOptions {
    boolean startMuted;

    public static class Builder {
        private final VideoOptions options = new VideoOptions();

        public Builder setStartMuted(boolean startMuted) {
            options.startMuted = startMuted;
            return this;
        }

        public VideoOptions build() {
            return options;
        }
    }
}
