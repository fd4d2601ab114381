package com.netease.cc.newlive;

/**
 * Sorts engine codes into live events (1001-1011, 2001, 2002) and live errors (-4016 to -4001).
 */
public class CCLiveHelper {
    public static boolean isLiveEvent(int code) {
        // The bounds are inclusive: 1001 and 1011 count, while 1012 and 2000 do not.
        return (code >= 1001 && code <= 1011) || code == 2001 || code == 2002;
    }

    public static boolean isLiveError(int code) {
        // -4016 and -4001 count, while -4017 and -4000 do not.
        return code >= -4016 && code <= -4001;
    }
}
