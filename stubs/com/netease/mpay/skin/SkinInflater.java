// Stand-in for the MPay SDK's skin inflater: installed as the inflater's factory; it has no skin,
// so the framework builds each view.
package com.netease.mpay.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

public class SkinInflater implements LayoutInflater.Factory2 {
    public static void install(LayoutInflater inflater, SkinInflater skinInflater) {
        if (inflater.getFactory() == null) {
            inflater.setFactory2(skinInflater);
        }
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return null;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return null;
    }
}
