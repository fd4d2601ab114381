// Stand-in for the game SDK framework's share listener (only its type is used here).
package com.netease.ntunisdk.base;

public interface OnShareListener {
    void onShareFinished(boolean success);
}
