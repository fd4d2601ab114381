/*
 * Holds one shared static flag that starts false; nothing in this class resets it.
 */
package app.permission.sensor;

/**
 * 定位状态是否变化过（LocationStopListener 设置）
 */
public class LocationChecker {
    public static boolean statusChanged = false;
}
