/*
 * Saves a captured bitmap as a JPEG on a background thread and reports the file path to a listener
 * on the UI thread. doInBackground calls processBitmaps, which sends the first bitmap through
 * transformBitmap (rotate, scale, optional crop to the target aspect) and then saveBitmap.
 * saveBitmap deletes any existing file, optionally merges the result with a second picture, writes
 * it at quality 100 and recycles the bitmaps it used. Rotation, scale, target size and merge
 * picture are read in the background, so they are set before execute; a null path reaches the
 * listener on any failure.
 */
package com.netease.cc.newlive;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.Log;

import com.netease.cc.newlive.utils.CCLiveUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SavePictureTask extends AsyncTask<Bitmap, Void, String> {

    private final String logTag = "SavePictureTask";

    private File outputFile;

    // 图像旋转角度(相对拍摄原始数据)
    private int rotate;

    private OnPictureSaveListener listener;

    private Bitmap mergeBitmap = null;

    // 合并模式, 为1时原图作为合并的第一张图
    private short mergeMode = 1;
    // 垂直缩放因子
    private float vScale = 1f;
    // 水平缩放因子
    private float hScale = 1f;

    // 目标图片宽
    private int targetWidth = 0;

    // 目标图片高
    private int targetHeight = 0;

    public interface OnPictureSaveListener {
        /**
         * 图片保存完成
         * @param path 图片文件路径
         */
        void onSaved(String path);
    }


    public SavePictureTask(File file, int degree, OnPictureSaveListener l) {
        outputFile = file;
        rotate = degree;
        listener = l;
    }

    @Override
    protected String doInBackground(Bitmap... params) {
        return processBitmaps(params);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public float getvScale() {
        return vScale;
    }

    public void setvScale(float vScale) {
        this.vScale = vScale;
    }

    public float gethScale() {
        return hScale;
    }

    public void sethScale(float hScale) {
        this.hScale = hScale;
    }

    public void setMergePic(Bitmap bitmap, short mode) {
        mergeBitmap = bitmap;
        mergeMode = mode;
    }

    public void setTargetImageSize(int width, int height) {
        this.targetWidth = width;
        this.targetHeight = height;
    }

    protected void notifySaved(String path) {
        if (listener != null) {
            listener.onSaved(path);
        }
    }

    /**
     * A null output file skips all image work; only params[0] is used, so at least one bitmap must
     * be passed.
     */
    protected String processBitmaps(Bitmap... params) {
        if (outputFile == null) {
            return null;
        }
        Bitmap rotateBitmap = transformBitmap(params[0]);
        return saveBitmap(rotateBitmap);
    }

    @Override
    protected void onPostExecute(String path) {
        notifySaved(path);
    }

    private String saveBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        try {
            // Removing the old file first means the JPEG never keeps stale bytes from a previous
            // save.
            if (outputFile.exists()) {
                outputFile.delete();
            }

            // This local shadows the mergeBitmap field; it holds the merged image or, when there
            // is nothing to merge or merging fails, the transformed bitmap itself.
            Bitmap mergeBitmap = mergePicture(bitmap);

            FileOutputStream out = new FileOutputStream(outputFile);
            mergeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            // 释放资源
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            // The task takes ownership of the picture passed to setMergePic and recycles it once
            // saved.
            if (this.mergeBitmap != null && !this.mergeBitmap.isRecycled()) {
                this.mergeBitmap.recycle();
            }
            if (mergeBitmap != null && !mergeBitmap.isRecycled()) {
                mergeBitmap.recycle();
            }

            return outputFile.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 图片旋转或长宽缩放
     *
     * @param bmpPortion
     * @return
     */
    private Bitmap transformBitmap(Bitmap bmpPortion) {
        Bitmap bitmap = null;
        try {
            // Rotation is applied before the hScale/vScale scale, so the scale factors act on the
            // rotated axes.
            Matrix mtx = new Matrix();
            mtx.postRotate(rotate);

            mtx.postScale(hScale, vScale);

            int tempWidth = bmpPortion.getWidth();
            int tempHeight = bmpPortion.getHeight();
            // Without a target size the whole bitmap is only rotated and scaled.
            if (targetWidth <= 0 || targetHeight <= 0) {
                bitmap = Bitmap.createBitmap(bmpPortion, 0, 0, bmpPortion.getWidth(), bmpPortion.getHeight(), mtx, false);
            } else {
                // Crops the source to the target aspect before scaling. Source 1920x1080 for
                // target 720x1280: 1.778 > 0.5625, so scale = 1280/1080 = 1.185, clipWidth = 607.5
                // and x = 1312, keeping the rightmost 607 columns.
                if ((float) tempWidth / tempHeight > (float) targetWidth / targetHeight) {
                    float scale = (float) targetHeight / tempHeight;
                    mtx.postScale(scale, scale);
                    float clipWidth = tempHeight * ((float) targetWidth / targetHeight);
                    int x = (int) (tempWidth - clipWidth);
                    bitmap = Bitmap.createBitmap(bmpPortion, x, 0, (int) clipWidth, tempHeight, mtx, false);
                } else {
                    float scale = (float) targetWidth / tempWidth;
                    mtx.postScale(scale, scale);
                    // Taller source: keeps the full width and the bottom clipHeight rows, starting
                    // at y = tempHeight - clipHeight.
                    float clipHeight = tempWidth / ((float) targetWidth / targetHeight);
                    int y = (int) (tempHeight - clipHeight);
                    bitmap = Bitmap.createBitmap(bmpPortion, 0, y, tempWidth, (int) clipHeight, mtx, false);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    private Bitmap mergePicture(Bitmap bitmap) {
        if (mergeBitmap != null) {
            int mergeBitmapWidth = mergeBitmap.getWidth();
            int mergeBitmapHeight = mergeBitmap.getHeight();
            int targetWidth = bitmap.getWidth();
            int targetHeight = bitmap.getHeight();

            // Chooses the merged canvas size. 2: the captured image is portrait, so the width
            // doubles. 3: the captured image is landscape or square but the merge picture is
            // portrait, so the canvas is twice the merge width by the merge height. 1: the
            // captured size is kept.
            int orientationFlag = 1;
            if (targetHeight > targetWidth) {
                orientationFlag = 2;
            }else if(mergeBitmapHeight > mergeBitmapWidth){
                orientationFlag = 3;
            }
            switch (orientationFlag)
            {
                case 2:
                    targetWidth *= 2;
                    break;
                case 3:
                    targetWidth = mergeBitmapWidth*2;
                    targetHeight = mergeBitmapHeight;
                    break;
            }

            Bitmap mergedBmp = CCLiveUtils.mergeBitmap((mergeMode == 1 ? bitmap : mergeBitmap),
                    (mergeMode == 1 ? mergeBitmap : bitmap), targetWidth, targetHeight);
            if (mergedBmp == null) {
                Log.e(logTag, "merge bmp fail");
            } else {
                bitmap = mergedBmp;
            }
        }
        return bitmap;
    }

}
