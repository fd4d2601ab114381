// Stand-in for the live engine's processor factory (native processors, not part of this project).
package com.netease.cc.newlive.processor;

import com.netease.cc.newlive.ccliveengine.LiveEngine;
import com.netease.cc.newlive.ccliveengine.LiveItem;
import com.netease.cc.newlive.render.RenderRectMgr;

public class AuxProcessorFactory {
    public static AuxProcessor create(LiveEngine engine, RenderRectMgr renderRectMgr, LiveItem liveItem) {
        return new AuxProcessor();
    }
}
