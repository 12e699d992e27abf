/*
 * Stand-in for the ad SDK's settings, which are not rebuilt here: it only keeps the list of
 * test devices.
 */
package com.admob.android.ads;

public class AdManager {
    private static String[] testDevices;

    public static void setTestDevices(String[] devices) {
        testDevices = devices;
    }
}
