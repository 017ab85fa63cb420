package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's ad request (the ad service is not rebuilt here).
 * It carries nothing: the stand-in ad views never ask a server.
 */
public class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "emulator";

    private AdRequest() {
    }

    public static class Builder {
        /**
         * The device id is dropped; the SDK's builder keeps it so that device gets test ads.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
