/*
 * Opens one camera through the Camera2 API, copies each YUV preview frame from an ImageReader into
 * a reused byte array and passes it to native callbacks with a wall-clock timestamp. startCamera
 * chooses the camera and output size in setUpCameraOutputs, starts a handler thread, takes the
 * one-permit semaphore and requests the open. The device callback then creates the reader, reports
 * FOV, size, format and orientation, builds the capture session and returns the permit. The
 * session callback starts the repeating request that feeds the image listener. stopCamera closes
 * the session, takes the permit again and closes the device, whose onClosed callback returns the
 * permit and marks the camera closed.
 */
package com.netease.insightar.input;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Size;
import android.util.SizeF;
import android.view.Surface;
import android.view.WindowManager;

import com.netease.insightar.utils.DeviceUtil;
import com.netease.insightar.utils.InsightLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Camera2Camera
 * methods provided:
 * <p>
 * - 1. search suitable preview size in review sizes
 * - 2. getFovX / getWidth / getHeight
 * - 3. startCamera / stopCamera
 */
class Camera2Interface extends CameraInterface {

    /**
     * One-permit semaphore created fresh by startCamera: taken before openCamera, returned by the
     * device callbacks, and taken again by stopCamera before closing the device. A null value
     * makes stopCamera return 0 at once, so every teardown path sets it to null.
     */
    private Semaphore mCameraOpenCloseLock = null;
    /**
     * The thread behind mPreviewHandler; device, session, capture and image callbacks all run on
     * it, so the frame buffers are only touched from this thread.
     */
    private HandlerThread mHandlerThread;
    private Handler mPreviewHandler;
    /**
     * Set only by setUpCameraOutputs when a matching camera is found; openCamera opens this ID.
     */
    private String mCameraID;

    private CameraDevice mCameraDevice;
    private CameraCaptureSession mCaptureSession;
    private ImageReader mImageReader;
    private CaptureRequest.Builder mPreviewRequestBuilder;
    private TimerTask checkCameraRunningTask;
    /**
     * Allocated in initImageReader at width*height*2 bytes and overwritten by every frame, so the
     * array handed to onFrameDataNative holds only the latest frame.
     */
    private byte[] mPreviewByteBuffer;
    /**
     * Staging buffer with the same capacity as mPreviewByteBuffer; each plane is put at a fixed
     * offset before the whole range is copied out in one get.
     */
    private ByteBuffer mPreviewDataBuffer;
    /**
     * Non-null once onConfigured has built the repeating request; the exposure, ISO and aperture
     * getters return -1 until then.
     */
    private CaptureRequest previewRequest;
    /**
     * Result of the most recent completed capture, written on the handler thread and read by the
     * getters.
     */
    private CaptureResult lastCaptureResult;

    /**
     * Camera device state callback.
     */
    @SuppressLint("NewApi")
    private CameraDevice.StateCallback mDeviceStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice cameraDevice) {
            // Runs on mPreviewHandler after openCamera succeeds, while startCamera's permit is
            // still held.
            Log.i(TAG, "-ar- camera onOpened:" + cameraDevice);
            mCameraDevice = cameraDevice;
            // Cancels a watchdog left from an earlier open so that only the latest open is
            // checked.
            if (checkCameraRunningTask != null) {
                checkCameraRunningTask.cancel();
            }

            // 打开后若一直没有收到图像，报告超时错误
            checkCameraRunningTask = new TimerTask() {
                @Override
                public void run() {
                    // Fires once, 2500 ms after the open, and reports error 3 only if the image
                    // listener has never run (allCount still 0) while the status says opened.
                    if (allCount == 0 && cameraWorkStatus == CAMERA_OPENNED) {
                        onCameraErrorNative(3);
                    }
                }
            };
            Timer timer = new Timer();
            timer.schedule(checkCameraRunningTask, 2500);
            // Order matters: the reader must exist before createCameraPreviewSession reads its
            // surface, and native learns the frame parameters before the first frame arrives.
            initImageReader();
            onCameraOpenedNative(getFOVX(), getWidth(), getHeight(), getImagePixelFormat(), getCameraOrientation());
            createCameraPreviewSession();

            // Returns the permit taken in startCamera, which lets a waiting stopCamera go on.
            if (mCameraOpenCloseLock != null) {
                mCameraOpenCloseLock.release();
            }
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice cameraDevice) {
            // Releases the reader, watchdog, device and semaphore; dropping the semaphore makes a
            // later stopCamera return 0.
            Log.e(TAG, "-ar- CameraInterface.State onDisconnected");
            destroyImageReader();
            if (checkCameraRunningTask != null) {
                checkCameraRunningTask.cancel();
                checkCameraRunningTask = null;
            }
            cameraDevice.close();
            mCameraDevice = null;
            if (mCameraOpenCloseLock != null) {
                mCameraOpenCloseLock.release();
                mCameraOpenCloseLock = null;
            }
            cameraWorkStatus = CAMERA_CLOSED;
            onCameraDisconnectedNative();
        }

        @Override
        public void onError(@NonNull CameraDevice cameraDevice, int error) {
            Log.e(TAG, "-ar- CameraInterface.State onNetworkDataError:" + error);
            destroyImageReader();
            if (mCameraDevice != null) {
                mCameraDevice.close();
            }
            mCameraDevice = null;
            // Unlike onDisconnected this also quits the handler thread, so startCamera must run
            // again before the camera can be used.
            destroyLooper();
            if (mCameraOpenCloseLock != null) {
                mCameraOpenCloseLock.release();
                mCameraOpenCloseLock = null;
            }
            cameraWorkStatus = CAMERA_CLOSED;
            int message;
            // In-use, too-many-cameras and disabled errors report 4; device and service errors
            // report 1; any other code reports 5.
            switch (error) {
                case CameraDevice.StateCallback.ERROR_CAMERA_IN_USE:
                case CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE:
                case CameraDevice.StateCallback.ERROR_CAMERA_DISABLED:
                    message = 4;
                    break;
                case CameraDevice.StateCallback.ERROR_CAMERA_DEVICE:
                case CameraDevice.StateCallback.ERROR_CAMERA_SERVICE:
                    message = 1;
                    break;
                default:
                    message = 5;
                    break;
            }
            onCameraErrorNative(message);
        }

        @Override
        public void onClosed(@NonNull CameraDevice camera) {
            // Normally reached after stopCamera's close; returns the permit stopCamera acquired
            // and discards the semaphore.
            Log.i(TAG, "-ar- CameraDevice.State onClosed");
            destroyImageReader();
            if (mCameraOpenCloseLock != null) {
                mCameraOpenCloseLock.release();
                mCameraOpenCloseLock = null;
            }
            mCameraDevice = null;
            cameraWorkStatus = CAMERA_CLOSED;
            onCameraDisconnectedNative();
        }
    };

    /**
     * Camera session status.
     */
    @SuppressLint("NewApi")
    private CameraCaptureSession.StateCallback mCaptureSessionStateCallback = new CameraCaptureSession.StateCallback() {

        @Override
        public void onConfigured(@NonNull CameraCaptureSession session) {
            InsightLog.i(TAG, "--CaptureSession.State onConfigured");
            // A close may have started while the session was being configured; in that case the
            // repeating request is never started.
            if (mCameraDevice == null) {
                cameraWorkStatus = CAMERA_NOT_OPEND;
                return;
            } else if (cameraWorkStatus == CAMERA_CLOSING || cameraWorkStatus == CAMERA_CLOSED) {
                return;
            }
            mCaptureSession = session;
            try {
                // Continuous-video autofocus; isAutoFocusMode is set to true below, so
                // openAutoFocus does nothing until cancleAutoFocus turns it off.
                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);

                // Finally, we start displaying the camera preview.
                previewRequest = mPreviewRequestBuilder.build();
                // The repeating request streams frames into the ImageReader, with results going to
                // mSessionCaptureCallback on the handler thread.
                session.setRepeatingRequest(previewRequest, mSessionCaptureCallback, mPreviewHandler);
                cameraWorkStatus = CAMERA_OPENNED;
                isAutoFocusMode = true;
            } catch (Exception e) {
                e.printStackTrace();
                cameraWorkStatus = CAMERA_CLOSED;
                InsightLog.e(TAG, "--camera setRepeatingRequest Error:" + Log.getStackTraceString(e));
            }
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
            InsightLog.e(TAG, "--CaptureSession.State onConfigureFailed");
            // Detaches the listener and the reader target and drops the builder, so no frames are
            // processed and both focus methods return early.
            if (cameraWorkStatus == CAMERA_CLOSING || cameraWorkStatus == CAMERA_CLOSED) {
                return;
            }
            if (mPreviewRequestBuilder != null) {
                if (mImageReader != null) {
                    mImageReader.setOnImageAvailableListener(null, null);
                    mPreviewRequestBuilder.removeTarget(mImageReader.getSurface());
                }
                mPreviewRequestBuilder = null;
            }
            cameraWorkStatus = CAMERA_CLOSED;
        }

        @Override
        public void onClosed(@NonNull CameraCaptureSession session) {
            InsightLog.i(TAG, "--CaptureSession.State onClosed");
            // Same detach as onConfigureFailed; also clears mCaptureSession so
            // stopCameraPreviewSession and the focus methods see no session.
            if (mPreviewRequestBuilder != null) {
                if (mImageReader != null) {
                    mImageReader.setOnImageAvailableListener(null, null);
                    mPreviewRequestBuilder.removeTarget(mImageReader.getSurface());
                }
                mPreviewRequestBuilder = null;
            }
            mCaptureSession = null;
            cameraWorkStatus = CAMERA_CLOSED;
            onCameraDisconnectedNative();
        }
    };

    /**
     * Camera session callback.
     */
    @SuppressLint("NewApi")
    private CameraCaptureSession.CaptureCallback mSessionCaptureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
        }

        @Override
        public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult partialResult) {
        }

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            // Only the latest result is kept; it is read by the aperture, exposure and ISO
            // getters.
            lastCaptureResult = result;
        }

        @Override
        public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure) {
            InsightLog.i(TAG, "--CaptureSession.Capture onCaptureFailed");

        }

        @Override
        @TargetApi(24)
        public void onCaptureBufferLost(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull Surface target, long frameNumber) {
            InsightLog.e(TAG, "--CaptureSession.Capture onCaptureBufferLost");
        }

        @Override
        public void onCaptureSequenceAborted(CameraCaptureSession session, int sequenceId) {
            InsightLog.e(TAG, "--CaptureSession.Capture onCaptureSequenceAborted");
        }

        @Override
        public void onCaptureSequenceCompleted(CameraCaptureSession session, int sequenceId, long frameNumber) {
            InsightLog.i(TAG, "--CaptureSession.Capture onCaptureSequenceCompleted");
        }

    };

    /**
     * Compares two {@code Size}s based on their areas.
     */
    @TargetApi(21)
    private class CompareSizesByArea implements Comparator<Size> {
        @Override
        public int compare(Size lhs, Size rhs) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
        }
    }

    /**
     * 图像数据回调
     */
    @SuppressLint("NewApi")
    private ImageReader.OnImageAvailableListener mOnImageAvailableListner = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader imageReader) {
            // Counts every callback, including frames skipped below; the 2500 ms watchdog and the
            // every-600 GC post both read it.
            allCount++;
            // The buffers exist only when the reader was created as YUV_420_888 and are nulled by
            // destroyImageReader, so in those cases the frame is not read.
            if (mPreviewDataBuffer == null || mPreviewByteBuffer == null) {
                return;
            }
            Image curCameraImage = imageReader.acquireNextImage();
            if (curCameraImage == null) {
                //! 如果取出空的图像，这个帧直接跳过
                return;
            }
            int format = curCameraImage.getFormat();
            Image.Plane[] yuvPalnes = curCameraImage.getPlanes();
            // Number of luma bytes, e.g. 1280x720 gives 921600; the chroma offsets below are
            // derived from it.
            int imgSize = curCameraImage.getWidth() * curCameraImage.getHeight();
            int curPos = 0;
            if (format == ImageFormat.YUV_420_888) {
                // UV平面的像素步长为1时是平面格式，标记为格式56
                if (yuvPalnes[1].getPixelStride() == 1) {
                    format = IMAGE_FORMAT_YUV_420_888_F;
                }
                // startCamera resets imageFormat to YUV_420_888, so the first planar frame after a
                // start sends one onCameraChangedNative with the new format.
                if (format != imageFormat) {
                    //如果图像格式变化了，通知native层
                    imageFormat = format;
                    onCameraChangedNative(getFOVX(), getWidth(), getHeight(), getImagePixelFormat(), getCameraOrientation());
                }
                // Interleaved chroma (stride above 1): Y at 0, U at imgSize, V at imgSize +
                // stride*imgSize/4. With 1280x720 and stride 2, U starts at 921600, V at 1382400,
                // and the end is 1843200, the full 2*imgSize array.
                if (format == ImageFormat.YUV_420_888) {
                    mPreviewDataBuffer.clear();
                    //line-buffer of Y
                    mPreviewDataBuffer.put(yuvPalnes[0].getBuffer());

                    curPos += imgSize;
                    // The position is set explicitly after each put so every plane starts at its
                    // fixed offset no matter how many bytes the previous plane buffer held.
                    mPreviewDataBuffer.position(curPos);
                    mPreviewDataBuffer.put(yuvPalnes[1].getBuffer());

                    curPos += (yuvPalnes[1].getPixelStride() * imgSize / 4);
                    mPreviewDataBuffer.position(curPos);

                    mPreviewDataBuffer.put(yuvPalnes[2].getBuffer());

                    curPos += (yuvPalnes[2].getPixelStride() * imgSize / 4);
                    mPreviewDataBuffer.position(curPos);

                    //切换到读模式
                    mPreviewDataBuffer.flip();
                    //高速CPU拷贝数据
                    mPreviewDataBuffer.get(mPreviewByteBuffer);
                } else {
                    // Planar chroma: each chroma plane gets imgSize/2 bytes, so for 640x480 U
                    // starts at 307200, V at 460800, and the data ends at 614400, again 2*imgSize.
                    mPreviewDataBuffer.clear();
                    //line-buffer of Y
                    mPreviewDataBuffer.put(yuvPalnes[0].getBuffer());

                    curPos += imgSize;
                    mPreviewDataBuffer.position(curPos);
                    mPreviewDataBuffer.put(yuvPalnes[1].getBuffer());

                    curPos += (imgSize / 2);
                    mPreviewDataBuffer.position(curPos);

                    mPreviewDataBuffer.put(yuvPalnes[2].getBuffer());

                    curPos += (imgSize / 2);
                    mPreviewDataBuffer.position(curPos);

                    //切换到读模式
                    mPreviewDataBuffer.flip();
                    //高速CPU拷贝数据
                    mPreviewDataBuffer.get(mPreviewByteBuffer);
                }
                //将position指回0位
                mPreviewDataBuffer.rewind();

                // The first frame fixes the reference pair: wall-clock seconds and sensor
                // timestamp seconds. Later frames map as firstSys + (ts - firstTs); e.g. firstSys
                // 1000.0, firstTs 50.0 and a frame at 50.5 give 1000.5.
                if (countImage <= 0) {
                    firstImageSysTime = System.currentTimeMillis() / 1000.0;
                    firstImageTime = curCameraImage.getTimestamp() / 1e9;
                    countImage++;
                }
                if (countImage > 0) {
                    double curFrameTime = curCameraImage.getTimestamp() / 1e9;
                    double frameTime = firstImageSysTime + curFrameTime - firstImageTime;
                    onFrameDataNative(mPreviewByteBuffer, frameTime);

                }
            }
            // Returns the image to the reader; it holds at most 7 at once, so images that are not
            // closed would eventually stall the stream.
            curCameraImage.close();
            // Every 600th callback (allCount 600, 1200, …) posts a GC request to the handler
            // thread.
            if (allCount % 600 == 0) {
                //! 手动触发GC
                mPreviewHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            InsightLog.d(TAG, "gc when imgCount % 600 == 0");
                            Runtime.getRuntime().gc();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    };

    Camera2Interface() {
        TAG = getClass().getSimpleName();
    }

    /**
     * 启动相机
     *
     * @param context
     * @param width       期望分辨率宽度
     * @param height      期望分辨率高度
     * @param cameraFront 是否使用前置摄像头
     * @return 0 成功，非0 数值为错误码
     */
    @Override
    @TargetApi(21)
    public int startCamera(Context context, int width, int height, boolean cameraFront) {
        // Runs before setUpCameraOutputs, which reads the inherited mWidth, mHeight and
        // cameraFacing.
        super.startCamera(context, width, height, cameraFront);
        // The authorization check comes first and returns 13 before the status is changed or any
        // resource is created.
        if (!DeviceUtil.isAuthorized) {
            onCameraErrorNative(13);
            InsightLog.e(TAG, "-ar- ERROR_AppKey_SECRET_ERROR");
            return 13;
        }
        cameraWorkStatus = CAMERA_OPENING;
        if (!DeviceUtil.isPermissionGranted(context, "android.permission.CAMERA")) {
            InsightLog.e(TAG, "-ar- ERR_CAMERA_PERMISION");
            cameraWorkStatus = CAMERA_CLOSED;
            onCameraErrorNative(2);
            return 2;
        }

        // Each start gets a new semaphore and resets imageFormat, so the reader is created as
        // YUV_420_888 and format-change detection starts over.
        mCaptureSession = null;
        // Guards opening and closing of the camera device.
        mCameraOpenCloseLock = new Semaphore(1);
        imageFormat = ImageFormat.YUV_420_888;

        // The handler thread must exist before openCamera, because all camera callbacks are posted
        // to mPreviewHandler.
        initLooper();


        int errCode = setUpCameraOutputs(context);
        // The caller receives setUpCameraOutputs' own code (4 or 1), while native is always told
        // 4.
        if (errCode != 0) {
            destroyLooper();
            mCameraOpenCloseLock = null;
            cameraWorkStatus = CAMERA_CLOSED;
            onCameraErrorNative(4);
            return errCode;
        }
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            // Request to open the selected camera; state changes arrive in mDeviceStateCallback.
            if (!mCameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                cameraWorkStatus = CAMERA_CLOSED;
                onCameraErrorNative(3);
                return 3;
            }
            // openCamera is asynchronous: a return of 0 means the open was requested; the result
            // arrives in mDeviceStateCallback.
            cameraManager.openCamera(mCameraID, mDeviceStateCallback, mPreviewHandler);
        } catch (SecurityException e) {
            e.printStackTrace();
            InsightLog.e(TAG, "-ar- camera open Error1:\n" + Log.getStackTraceString(e));
            cameraWorkStatus = CAMERA_CLOSED;
            onCameraErrorNative(2);
            if (mCameraOpenCloseLock != null) {
                mCameraOpenCloseLock.release();
                mCameraOpenCloseLock = null;
            }
            destroyLooper();
            return 2;
        } catch (CameraAccessException e) {
            e.printStackTrace();
            InsightLog.e(TAG, "-ar- camera open Error2:\n" + Log.getStackTraceString(e));
            cameraWorkStatus = CAMERA_CLOSED;
            onCameraErrorNative(4);
            if (mCameraOpenCloseLock != null) {
                mCameraOpenCloseLock.release();
                mCameraOpenCloseLock = null;
            }
            destroyLooper();
            return 4;
        } catch (Exception e) {
            e.printStackTrace();
            InsightLog.e(TAG, "-ar- camera open Error:\n" + Log.getStackTraceString(e));
            cameraWorkStatus = CAMERA_CLOSED;
            onCameraErrorNative(1);
            if (mCameraOpenCloseLock != null) {
                mCameraOpenCloseLock.release();
            }
            mCameraOpenCloseLock = null;
            destroyLooper();
            return 1;
        }

        return 0;
    }

    @Override
    @TargetApi(21)
    public void openAutoFocus() {
        // Does nothing if autofocus is already on or there is no session yet; stopRepeating first
        // so that only the rebuilt request repeats.
        if (isAutoFocusMode || mPreviewRequestBuilder == null || mCaptureSession == null) {
            return;
        }
        try {
            mCaptureSession.stopRepeating();
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
            CaptureRequest previewFocusRequest = mPreviewRequestBuilder.build();
            mCaptureSession.setRepeatingRequest(previewFocusRequest, mSessionCaptureCallback, mPreviewHandler);
            isAutoFocusMode = true;
        } catch (Exception e) {
            e.printStackTrace();
            InsightLog.e(TAG, "-ar- camera openAutoFocus Error:" + Log.getStackTraceString(e));
        }
    }

    @Override
    @TargetApi(21)
    public void cancleAutoFocus() {
        // Mirror of openAutoFocus: only acts when autofocus is on and a session exists.
        if (!isAutoFocusMode || mPreviewRequestBuilder == null || mCaptureSession == null) {
            return;
        }
        try {
            mCaptureSession.stopRepeating();
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
            // With AF off the lens is held at a fixed LENS_FOCUS_DISTANCE, which Camera2 expresses
            // in diopters.
            mPreviewRequestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, 1.4f);
            CaptureRequest previewFocusRequest = mPreviewRequestBuilder.build();
            mCaptureSession.setRepeatingRequest(previewFocusRequest, mSessionCaptureCallback, mPreviewHandler);
            isAutoFocusMode = false;

        } catch (Exception e) {
            e.printStackTrace();
            InsightLog.e(TAG, "-ar- camera cancleAutoFocus Error:" + Log.getStackTraceString(e));
        }

    }

    /**
     * 关闭对应的相机
     *
     * @return 0 - 相机未打开，1 - 已请求关闭
     */
    @Override
    @TargetApi(21)
    public int stopCamera() {
        super.stopCamera();
        // Null when no open is in progress or a callback has already torn everything down.
        if (mCameraOpenCloseLock == null) {
            return 0;
        }
        // Frames are stopped before the device is closed, so the listener stops receiving data
        // first.
        stopCameraPreviewSession();
        try {
            // Blocks until the open callback has returned its permit, so close is never issued
            // while the open is pending; the permit is then held until the device's onClosed
            // returns it, or is released right away when there is no device.
            mCameraOpenCloseLock.acquire();
            if (mCameraDevice != null) {
                cameraWorkStatus = CAMERA_CLOSING;
                mCameraDevice.close();
            } else {
                mCameraOpenCloseLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
            InsightLog.e(TAG, "-ar- camera insight_ar_close Error." + Log.getStackTraceString(e));
        }
        // Returns 1 whenever a semaphore existed, even if acquiring or closing threw.
        return 1;
    }

    @Override
    @TargetApi(21)
    public float getCameraAperture() {
        // Returns -1 before the request is built; a missing result or key causes an exception
        // during unboxing, which yields 0.
        if (previewRequest != null) {
            try {
                return lastCaptureResult.get(CaptureResult.LENS_APERTURE);
            } catch (Exception e) {
                return 0;
            }
        }
        return -1;
    }

    @Override
    @TargetApi(21)
    public float getExposureDuration() {
        // -1 means no request has been built yet; before the first completed capture, or for a key
        // the result lacks, the unboxing exception yields 0.
        if (previewRequest != null) {
            try {
                //曝光时间单位为纳秒
                return lastCaptureResult.get(CaptureResult.SENSOR_EXPOSURE_TIME) * 0.000000001f;
            } catch (Exception e) {
                return 0;
            }
        }
        return -1;
    }

    @Override
    @TargetApi(21)
    public float getISO() {
        // Same -1 and 0 rules as getCameraAperture.
        if (previewRequest != null) {
            try {
                return lastCaptureResult.get(CaptureResult.SENSOR_SENSITIVITY);
            } catch (Exception e) {
                return 0;
            }
        }
        return -1;
    }

    @Override
    public void lockAE() {
        // Behaves exactly like the superclass method.
        super.lockAE();
    }

    /**
     * setUpCameraOutputs
     * select the camera with the requested facing and compute its preview size, orientation and FOV
     *
     * @param context
     * @return 0 成功，非0 为错误码
     */
    @TargetApi(21)
    private int setUpCameraOutputs(Context context) {
        // Returns 0 with mCameraID, size, orientation and FOV set, or an error code: 4 if the ID
        // list cannot be read, 1 otherwise.
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        String[] cameraIDList = null;
        try {
            // Get Camera ID list.
            cameraIDList = cameraManager.getCameraIdList();
        } catch (Exception e) {
            e.printStackTrace();
            InsightLog.e(TAG, "-ar- camera getCameraIdList Error:" + Log.getStackTraceString(e));
            return 4;
        }
        // The first camera with the right facing and a stream map wins; a characteristics failure
        // stops the scan, which then returns 1.
        for (String cameraId : cameraIDList) {
            CameraCharacteristics characteristics;
            try {
                // Get Camera Information
                characteristics = cameraManager.getCameraCharacteristics(cameraId);
            } catch (Exception e) {
                e.printStackTrace();
                InsightLog.e(TAG, "-ar- camera get Camera Characteristics Error:" + Log.getStackTraceString(e));
                break;
            }
            // Look for the facing that was requested.
            Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
            // A front request picks a front lens; a back request picks a non-front lens. The first
            // camera that matches and has a stream map is used.
            if (cameraFacing == FACING_FRONT) {
                if (facing == null || facing != CameraCharacteristics.LENS_FACING_FRONT) {
                    continue;
                }
            } else {
                if (facing == null || facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    continue;
                }
            }
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (map == null) {
                continue;
            }
            // 记录传感器方向，用于确定相机图像的方向
            int mSensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            if (mSensorOrientation == 0) {
                // default status.
                cameraOrientation = 1;
            } else if (mSensorOrientation == 90) {
                cameraOrientation = 3;
            } else if (mSensorOrientation == 180) {
                cameraOrientation = 2;
            } else if (mSensorOrientation == 270) {
                cameraOrientation = 4;
            }

            Point displaySize = new Point();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getSize(displaySize);

            // The requested width becomes the upper limit on candidate height in
            // getPropPreviewSize.
            int preferBiggerHeight = mWidth;
            int preferSmallerHeight = mHeight;

            Size[] previewRealSizes = map.getOutputSizes(ImageFormat.YUV_420_888);
            Size resSize = getPropPreviewSize(previewRealSizes, preferBiggerHeight, preferSmallerHeight);
            // When no listed YUV size passes the filter, 640x480 is used.
            if (resSize == null) {
                //未找到合适的尺寸，选择640*480的尺寸
                mWidth = 640;
                mHeight = 480;
            } else {
                mWidth = resSize.getWidth();
                mHeight = resSize.getHeight();
            }

            //计算视频比例
            double preferRatio = (double) mWidth / (double) mHeight;
            // The available focal lengths of the camera.
            float[] maxes = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
            SizeF sensorSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
            //如果摄像头实际比例大于预期比例
            double sensorRatio = (double) sensorSize.getWidth() / sensorSize.getHeight();
            double ratioOffset = sensorRatio - preferRatio;
            double validWidth = sensorSize.getWidth();
            if (ratioOffset > 0) {
                validWidth = validWidth * preferRatio / sensorRatio;
            }
            // Uses only the first listed focal length.
            mFovX = (float) (2.0 * Math.toDegrees(Math.atan(validWidth / (2.0f * maxes[0]))));
            InsightLog.i(TAG, "-ar- camera params:" + mWidth + "," + mHeight + " | " + mFovX + "," + mSensorOrientation + "," + imageFormat);

            mCameraID = cameraId;
            return 0;
        }
        return 1;
    }

    @TargetApi(21)
    private Size getPropPreviewSize(Size[] choices, int preferBiggerHeight, int preferSmallerHeight) {
        List<Size> algSupportSizes = new ArrayList<Size>();
        float ratio1 = 16 / 9f;
        float ratio2 = 4 / 3f;
        for (Size option : choices) {

            // Both remainders are non-negative, so their sum is zero only when each is zero.
            if (option.getHeight() % 16 + option.getWidth() % 16 != 0
                    || option.getHeight() > preferBiggerHeight || option.getHeight() < 480) {
                continue;
            }
            int validWidth1 = (int) (option.getHeight() * ratio1);
            int validWidth2 = (int) (option.getHeight() * ratio2);

            if (option.getWidth() != validWidth1 && option.getWidth() != validWidth2) {
                continue;
            }

            algSupportSizes.add(option);
        }
        return algSupportSizes.size() > 0 ? Collections.max(algSupportSizes, new CompareSizesByArea()) : null;
    }

    /**
     * createCameraPreviewSession
     * create a CameraCaptureSession that connects the camera to the ImageReader surface.
     */
    @TargetApi(21)
    private void createCameraPreviewSession() {
        // Called from onOpened; the same status guard as onConfigured skips the session when a
        // close has begun.
        if (mCameraDevice == null) {
            cameraWorkStatus = CAMERA_NOT_OPEND;
            return;
        } else if (cameraWorkStatus == CAMERA_CLOSING || cameraWorkStatus == CAMERA_CLOSED) {
            return;
        }
        try {
            mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
        } catch (Exception e) {
            e.printStackTrace();
            cameraWorkStatus = CAMERA_CLOSED;
            InsightLog.e(TAG, "-ar- camera createCaptureRequest Error:" + Log.getStackTraceString(e));
            return;
        }


        // The reader's surface is the only output: it must be both in the session's list and a
        // target of the request, otherwise the repeating request would fail.
        List<Surface> captureSurfaces = Collections.singletonList(mImageReader.getSurface());


        mPreviewRequestBuilder.addTarget(mImageReader.getSurface());

        try {
            // Asynchronous: the next step is onConfigured or onConfigureFailed.
            mCameraDevice.createCaptureSession(captureSurfaces, mCaptureSessionStateCallback, mPreviewHandler);
        } catch (Exception e) {
            e.printStackTrace();
            cameraWorkStatus = CAMERA_CLOSED;
            InsightLog.e(TAG, "-ar- camera createCaptureSession Error:" + Log.getStackTraceString(e));
        }
    }

    @TargetApi(21)
    private void stopCameraPreviewSession() {
        // Closing leads to the session's onClosed, which clears mCaptureSession; on
        // IllegalStateException the session is treated as already unusable and the reference is
        // dropped here.
        if (mCaptureSession != null) {
            try {
                mCaptureSession.abortCaptures();
                mCaptureSession.stopRepeating();
                mCaptureSession.close();
            } catch (CameraAccessException e) {
                e.printStackTrace();
                InsightLog.e(TAG, "-ar- camera capture destroy repeat session error:" + Log.getStackTraceString(e));
            } catch (IllegalStateException e) {
                e.printStackTrace();
                InsightLog.e(TAG, "-ar- camera capture destroy repeat session error:" + Log.getStackTraceString(e));
                mCaptureSession = null;
            }
        }
    }

    /**
     * Replaces any earlier thread so callbacks from the new open run on a fresh looper.
     */
    private void initLooper() {
        if (mHandlerThread != null) {
            destroyLooper();
        }
        mHandlerThread = new HandlerThread("Camera2");
        mHandlerThread.start();
        mPreviewHandler = new Handler(mHandlerThread.getLooper());
    }

    /**
     * HandlerThread.quit discards messages still queued, including a pending GC post.
     */
    private void destroyLooper() {
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
        mPreviewHandler = null;
        mHandlerThread = null;
    }

    @TargetApi(21)
    private void initImageReader() {
        // maxImages 为 7
        mImageReader = ImageReader.newInstance(mWidth, mHeight,imageFormat, 7);
        mImageReader.setOnImageAvailableListener(mOnImageAvailableListner, mPreviewHandler);
        if (imageFormat == ImageFormat.YUV_420_888) {
            // Two bytes per pixel covers Y plus both chroma regions as laid out by the image
            // listener, which always ends at 2*imgSize.
            mPreviewByteBuffer = new byte[mWidth * mHeight * 2];
            mPreviewDataBuffer = ByteBuffer.allocate(mPreviewByteBuffer.length);
        }
    }

    @TargetApi(21)
    private void destroyImageReader() {
        if (mImageReader != null) {
            // The listener is removed before close so no callback runs on a closed reader; nulling
            // mPreviewDataBuffer also makes any late callback return early.
            mImageReader.setOnImageAvailableListener(null, null);
            mImageReader.close();
            mImageReader = null;
        }
        if (mPreviewDataBuffer != null) {
            mPreviewDataBuffer.clear();
            mPreviewDataBuffer = null;
        }
    }
}
