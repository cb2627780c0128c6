package com.quicksdk;

/** Stand-in for the QuickSDK channel SDK's channel facts. */
public class Extend {
    /** The stand-in channel's own number. */
    private static final int CHANNEL_TYPE = 9999;
    private static final Extend INSTANCE = new Extend();

    public static Extend getInstance() {
        return INSTANCE;
    }

    public int getChannelType() {
        return CHANNEL_TYPE;
    }
}
