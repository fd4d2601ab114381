// Stand-in for the game SDK framework's init listener: a channel plug-in reports the end of its init.
package com.netease.ntunisdk.base;

public interface OnFinishInitListener {
    void finishInit(int code);
}
