package com.netease.cc.newlive.cover;

import android.graphics.Bitmap;

import com.netease.cc.newlive.SavePictureTask;

/**
 * The type Cover delivery.
 */
public class CoverDelivery {

    /**
     * Chooses where deliver() sends the bitmap. If neither setter was called it stays null, and
     * deliver() does nothing.
     */
    static enum Mode {COVER, USER_REQUEST}

    private Mode mode;

    private SavePictureTask saveTask;

    private CoverHelper.CoverCallback callback;

    /**
     * The type Builder.
     */
    public static final class Builder {

        private Mode mode;

        private SavePictureTask saveTask;

        private CoverHelper.CoverCallback callback;

        /**
         * Set callback builder.
         *
         * @param callback the callback
         * @return the builder
         */
        public Builder setCallback(CoverHelper.CoverCallback callback) {
            // Each setter also sets the mode, so the last setter called decides the target. A
            // builder given both uses only that one.
            this.mode = Mode.COVER;
            this.callback = callback;
            return this;
        }

        /**
         * Set save task builder.
         *
         * @param saveTask the save task
         * @return the builder
         */
        public Builder setSaveTask(SavePictureTask saveTask) {
            this.mode = Mode.USER_REQUEST;
            this.saveTask = saveTask;
            return this;
        }

        /**
         * Build cover delivery.
         *
         * @return the cover delivery
         */
        public CoverDelivery build() {
            return new CoverDelivery(this);
        }
    }

    private CoverDelivery() {

    }

    private CoverDelivery(Builder builder) {
        mode = builder.mode;
        saveTask = builder.saveTask;
        callback = builder.callback;
    }

    /**
     * Deliver.
     *
     * @param bitmap the bitmap
     */
    public void deliver(Bitmap bitmap) {
        // If the current mode has no target, the bitmap is dropped without notice.
        if (mode == Mode.USER_REQUEST) {
            if (saveTask != null) {
                saveTask.execute(new Bitmap[]{bitmap});
            }
        } else if (mode == Mode.COVER) {
            if (callback != null) {
                callback.onCoverReady(bitmap);
            }
        }
    }
}
