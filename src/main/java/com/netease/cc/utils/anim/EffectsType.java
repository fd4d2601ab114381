/*
 * Each constant yields a fresh BaseAnimator whose animators target the view it is given. FadeIn
 * fades alpha only, and every other constant, SlideBottom included, slides up while fading in.
 */
package com.netease.cc.utils.anim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import app.ui.animation.BaseAnimator;

/**
 * 弹框进场效果
 */
public enum EffectsType {
    SlideBottom,
    FadeIn;

    public BaseAnimator getAnimator() {
        if (this == FadeIn) {
            return new BaseAnimator() {
                @Override
                public Animator[] createAnimators(View view) {
                    return new Animator[]{ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)};
                }
            };
        }
        // Default branch, so a constant added later gets the slide unless it is handled above.
        return new BaseAnimator() {
            @Override
            public Animator[] createAnimators(View view) {
                // 从下方 300px 处滑入并淡入
                return new Animator[]{ObjectAnimator.ofFloat(view, "translationY", 300f, 0f),
                        ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)};
            }
        };
    }
}
