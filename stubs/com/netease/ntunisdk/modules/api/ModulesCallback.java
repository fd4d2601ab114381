// Stand-in for the game SDK framework's module callback (the framework is not part of this
// project).
package com.netease.ntunisdk.modules.api;

public interface ModulesCallback {
    void extendFuncCallback(String source, String module, String json);
}
