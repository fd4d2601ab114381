package com.netease.insightar.ar;

/**
 * The check methods return these ids as plain ints, so each id must keep its number even if the
 * constants are reordered.
 */
public enum AREnginesAvailability {

    Available(0),          //AR Engine is available
    Unknown_Error(1),      //An unknown error occurred
    JVM_Error(2),          //Needed JAVA ENV is not supported
    Device_NO_IMU(3),      //This device does not support IMU Sensors
    Device_OS_NotSupport(4),   //This OS of device does not support InsightAR runtime.
    Device_Arch_NotSupport(5), //The architecture of InsightAR Lib do not support this device.
    Check_Timeout(6),      //The method call checkAvailability(Context) has timed out before the AR Engine support status was known.
    AREngine_NotInstalled(7),  //Huawei AR Engine is not installed
    AREngine_Too_Old(8);       //The version of Huawei AR Engine is not compatible

    private final int id;

    AREnginesAvailability(int id) {
        this.id = id;
    }

    public int getValue() {
        return id;
    }
}
