// Stand-in for the live engine's hand-detection support check (native model, not part of this
// project): no device is supported.
package com.netease.cc.newlive.utils;

public class HandDetectChecker {
    public static boolean checkSupport(String machine) {
        return false;
    }
}
