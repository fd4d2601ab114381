// Stand-in for Unity's player activity: a plain activity that, like Unity's, becomes
// UnityPlayer.currentActivity when it is created. The engine's view is an empty black surface.
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        View player = new View(this);
        player.setBackgroundColor(Color.BLACK);
        setContentView(player);
    }
}
