/*
 * Holds the state and the native callback surface shared by the camera backends and hands out the
 * single backend instance. getInstance picks Camera1Interface below API 22 and Camera2Interface
 * otherwise, loading the shared library once. Subclasses call startCamera and stopCamera here
 * first to reset counters, then report events to native code through the native methods at the
 * end. Getters expose the size, FOV, pixel format and orientation that a subclass stores once the
 * camera is open.
 */
package com.netease.insightar.input;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.netease.insightar.utils.DeviceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

public class CameraInterface {

    /**
     * Values of cameraWorkStatus, returned unchanged by isCameraWorking.
     */
    public static int CAMERA_NOT_OPEND = 0;
    public static int CAMERA_OPENING = 1;
    public static int CAMERA_OPENNED = 2;
    public static int CAMERA_CLOSING =  3;
    public static int CAMERA_CLOSED = 4;

    /**
     * Static and shared, so each subclass constructor that assigns it overwrites it for every
     * instance.
     */
    static String TAG = null;

    double firstImageTime = 0.0;
    double firstImageSysTime = 0.0;
    int countImage = 0;

    final static int IMAGE_FORMAT_YUV_420_888_F = 56;

    int mWidth;
    int mHeight;

    float mFovX;

    private static CameraInterface mInstance = null;

    static final int FACING_FRONT = 0;
    static final int FACING_BACK  = 1;

    int cameraFacing = FACING_BACK;
    int cameraOrientation = 3;

    boolean isAutoFocusMode =  false;
    int imageFormat;

    protected int cameraWorkStatus = CAMERA_NOT_OPEND;

    int allCount = 0;
    private double startTime;

    /**
     * Lazily creates the instance on first call; later calls return the same backend regardless of
     * state.
     */
    public static CameraInterface getInstance()
    {
        if(mInstance == null)
        {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)
            {
                mInstance = new Camera1Interface();
            }
            else
            {
                mInstance = new Camera2Interface();
                Log.i(TAG,"-ar- new Camera2Interface() ");
            }
            if(!DeviceUtil.isLibraryLoaded)
                DeviceUtil.LoadSharedLibrary();
        }

        return mInstance;
    }

    /**
     * Only records the request and resets counters; subclasses call this first and treat any
     * nonzero result as failure, though this version always returns 0.
     */
    public int startCamera(Context context, int width, int height, boolean isFrontCamera)
    {
        mWidth = width;
        mHeight = height;

        firstImageTime = 0.0;
        countImage = 0;
        allCount = 0;
        startTime = System.currentTimeMillis()/1000.0;
        cameraFacing = isFrontCamera ? FACING_FRONT : FACING_BACK;
        return 0;
    }

    protected void openAutoFocus() {}

    protected void cancleAutoFocus() {}

    public void setCameraAutoFocus(boolean is)
    {
        if(is)
            openAutoFocus();
        else
            cancleAutoFocus();
    }
    // Android Camera
    public int stopCamera()
    {
        firstImageTime = 0.0;
        countImage = 0;
        return 1;
    }

    /**
     * Average over the whole session: 300 frames counted over 10 seconds since startCamera gives
     * 30. With no elapsed time the double division yields infinity or NaN.
     */
    public float getCameraFPS()
    {
        return (float) (allCount/(System.currentTimeMillis()/1000.0-startTime));
    }
    public float getCameraAperture() {
        return 0;
    }

    public float getExposureDuration() {
        return 0;
    }

    public float getISO() {
        return 0;
    }
    public float getFOVX()
    {
        return mFovX;
    }

    public int getWidth()
    {
        return mWidth;
    }

    public int getHeight()
    {
        return mHeight;
    }

    public int getImagePixelFormat()
    {
        return imageFormat;
    }

    public int getCameraOrientation()
    {
        return cameraOrientation;
    }

    public int isCameraWorking()
    {
        return cameraWorkStatus;
    }

    /**
     * buff must hold at least width*height*4 bytes, since an ARGB_8888 bitmap needs 4 bytes per
     * pixel; pixels are copied on the caller's thread.
     */
    public void takePicture(final String path,byte[] buff,int width,int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);//注意:可能是RGB888样式
        ByteBuffer bb = ByteBuffer.wrap(buff);

        bitmap.copyPixelsFromBuffer(bb);
        // JPEG encoding and the file write happen on a new thread; the result reaches native code
        // as (true, path) or, on any exception, (false, "").
        Thread thread  = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FileOutputStream fos = new FileOutputStream(new File(path));
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.flush();
                            fos.close();
                            onPictureTakedNative(true, path);
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                            onPictureTakedNative(false, "");
                        }
                    }
                });
        thread.start();
    }
	
    public void lockAE() {

    }

    protected native void onPictureTakedNative(boolean succ,String path);
    protected native void onCameraChangedNative(float fovx, int width, int height,int pixFormat,int rotDeg);
    protected native void onCameraErrorNative(int err);
    protected native void onFrameDataNative(byte[] data, double timestamp);
    protected native void onCameraOpenedNative(float fovx, int width, int height,int pixFormat,int rotDeg);
    protected native void onCameraDisconnectedNative();
}
