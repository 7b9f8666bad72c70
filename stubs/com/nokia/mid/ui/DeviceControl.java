package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia UI API's DeviceControl, which no registry serves. The emulated phone has
 * no lights to set, so setLights changes nothing.
 */
public final class DeviceControl {

    private DeviceControl() {
    }

    public static void setLights(int num, int level) {
    }
}
