/*
 * Opens and drives a camera through the legacy android.hardware.Camera API and feeds each NV21
 * preview frame to native code. startCamera validates permission, then posts the real open to a
 * dedicated handler thread and returns 0 at once. On that thread it picks a preview size, applies
 * focus and recording hints, corrects the horizontal field of view for the chosen aspect ratio,
 * reports the result through onCameraOpenedNative and starts buffered preview. stopCamera, lockAE
 * and the later open all run on the same handler thread, so they execute in the order they were
 * posted, and cameraWorkStatus records progress for callers polling isCameraWorking.
 */
package com.netease.insightar.input;

import android.Manifest;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.netease.insightar.utils.DeviceUtil;
import com.netease.insightar.utils.InsightLog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class Camera1Interface extends CameraInterface implements Camera.PreviewCallback
{
	private Camera mCamera;
	private Camera.Parameters mCameraParams;
	private SurfaceTexture cameraTexture;
	/**
	 * One reusable preview buffer sized for NV21 at the chosen resolution; it is the only buffer
	 * ever queued to the camera, so at most one frame is in flight.
	 */
	private byte[]     previewBuffer = null; //previewbuffer

	/**
	 * Lazily created on the first startCamera and reused afterwards; stopCamera posts to it but
	 * does not quit the thread.
	 */
	private Handler mCameraHandler = null;
	private HandlerThread mCameraHandlerThread = null;

	Camera1Interface()
	{
		this.TAG = this.getClass().getSimpleName();
		if(cameraTexture == null)
		{
			// Preview needs a target surface; this texture is only handed to setPreviewTexture and
			// is not otherwise read here.
			cameraTexture = new SurfaceTexture(10);
		}
		this.cameraWorkStatus = CAMERA_NOT_OPEND;
	}
	@Override
	public void onPreviewFrame(byte[] databuffer, Camera camera)
	{
		// Wall-clock seconds with millisecond resolution, taken at delivery rather than at
		// capture.
		double timeStamp = System.currentTimeMillis()/1000.0;
		// With setPreviewCallbackWithBuffer the camera stops delivering frames once its buffer
		// queue is empty, so the buffer must be queued back on every frame.
		mCamera.addCallbackBuffer(previewBuffer); // 缓存
		onFrameDataNative(databuffer,timeStamp);//返回
		allCount++;
	}
	@Override
	public int startCamera(Context context, int width, int height, boolean isFrontCamera)
	{
		int ret = super.startCamera(context, width, height, isFrontCamera);
		if(0 != ret)
			return ret;
		// Stays CAMERA_OPENING until the posted runnable sets CAMERA_OPENNED or CAMERA_CLOSED.
		this.cameraWorkStatus = CAMERA_OPENING;

		this.cameraOrientation = isFrontCamera ? 4 : 3;

		// A failure here is reported twice: through onCameraErrorNative(2) and as the return value
		// 2; nothing is posted to the handler.
		if (!DeviceUtil.isPermissionGranted(context, Manifest.permission.CAMERA))
		{
			InsightLog.e(TAG, "PERMMISION ERR");
			this.cameraWorkStatus = CAMERA_CLOSED;
			onCameraErrorNative(2);
			return 2;
		}
		if (mCameraHandler == null)
		{
			mCameraHandlerThread = new HandlerThread("CameraHandlerThread");
			mCameraHandlerThread.start();
			mCameraHandler = new Handler(mCameraHandlerThread.getLooper());
		}
		// Everything below runs asynchronously, so the 0 returned at the end only means the open
		// was queued.
		mCameraHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// The id is the opposite constant to cameraFacing: a front request opens id 1
					// (FACING_BACK) and a back request opens id 0 (FACING_FRONT).
					mCamera = Camera.open(cameraFacing == FACING_FRONT ? FACING_BACK : FACING_FRONT);
				}
				catch (Exception ex)
				{
					InsightLog.e(TAG, "ERR_CAMERA_OPEN_FAIL :\n" + ex.getMessage());
					cameraWorkStatus = CAMERA_CLOSED;
					onCameraErrorNative(1);
				}

				if(mCamera == null)
				{
					InsightLog.e(TAG, "ERR_CAMERA_OPEN_FAIL null");
					cameraWorkStatus = CAMERA_CLOSED;
					onCameraErrorNative(4);
					return ;
				}

				// Reads the private mHasPermission field by reflection; if the field is missing or
				// unreadable, the exception is swallowed and opening continues.
				try
				{
					Field field = mCamera.getClass().getDeclaredField("mHasPermission");
					field.setAccessible(true);
					boolean hasPermission = (Boolean) field.get(mCamera);
					if (!hasPermission)
					{
						InsightLog.e(TAG, "ERR_CAMERA_OPEN_FAIL:no permission");
						onCameraErrorNative(2);
						cameraWorkStatus = CAMERA_CLOSED;
						return ;
					}
				}
				catch (Exception ex)
				{
				}
				try
				{
					mCameraParams = mCamera.getParameters();
				}
				catch (Exception ex)
				{
					InsightLog.e(TAG, "ERR_CAMERA_OPEN_FAIL getParameters");
					cameraWorkStatus = CAMERA_CLOSED;
					onCameraErrorNative(4);
					mCamera = null;
					return ;
				}

				if(mCameraParams == null)
				{
					cameraWorkStatus = CAMERA_CLOSED;
					onCameraErrorNative(4);
					mCamera = null;
				}
				else
				{
					mCameraParams.setPreviewFormat(ImageFormat.NV21);
					imageFormat = ImageFormat.NV21;
					// Picks the largest-area size from the full list; only its aspect ratio is
					// used later, for the FOV correction.
					List<Size> camera1SupportSizes = mCameraParams.getSupportedPreviewSizes();
					Size largestSupportSize = camera1SupportSizes.get(0);
					// 获取最大分辨率
					int MaxSa = 1;
					for (Size supportSize : camera1SupportSizes) {
						if (supportSize.width * supportSize.height > MaxSa) {
							MaxSa = supportSize.width * supportSize.height;
							largestSupportSize = supportSize;
						}
					}
					// 方式选择预览大小
					Size tSize = getPropPreviewSize(camera1SupportSizes, mWidth);

					if (tSize == null)
					{
						mWidth = 640;
						mHeight = 480;
					} else
					{
						mWidth = tSize.width;
						mHeight = tSize.height;
					}

					mCameraParams.setPreviewSize(mWidth, mHeight);
					openAutoFocus();
					mCameraParams.setRecordingHint(true);
					// 设置相机参数
					mCamera.setParameters(mCameraParams);
					// 重新获取，防止因为相机不支持相应的输出size导致底层设置失败。
					mCameraParams = mCamera.getParameters();
					mWidth = mCameraParams.getPreviewSize().width;
					mHeight = mCameraParams.getPreviewSize().height;
					// 修正孔径角(最大分辨率宽高比大于预览画面，孔径角值不变，预览画面被拉伸；小于预览画面，孔径角改变，预览画面不拉伸)
					// 获取水平平面视野角度
					mFovX = mCameraParams.getHorizontalViewAngle();
					// 获取垂直平面视野角度
					float fovY = mCameraParams.getVerticalViewAngle();
					// Example: a 1280x720 preview (1.78) against a 4000x3000 maximum (1.33) takes
					// the second branch, scaling tanY by 0.75 and narrowing only fovY; a 4:3
					// preview on a 16:9 sensor narrows mFovX instead. Only mFovX reaches native
					// code; fovY is just logged.
					double mPreviewRatio = (double) mWidth / (double) mHeight;
					double mMaxRatio = (double) largestSupportSize.width / (double) largestSupportSize.height;
					// 三角形tan函数底数是弧度，将角度转为弧度。
					double tanX = Math.tan(Math.toRadians(mFovX * 0.5));
					double tanY = Math.tan(Math.toRadians(fovY * 0.5));
					if (mPreviewRatio < mMaxRatio)
					{
						tanX = tanX * mPreviewRatio / mMaxRatio;
						mFovX = (float) Math.toDegrees(Math.atan(tanX)) * 2;
					}
					else if (mPreviewRatio > mMaxRatio)
					{
						tanY = tanY * mMaxRatio / mPreviewRatio;
						fovY = (float) Math.toDegrees(Math.atan(tanY)) * 2;
					}
					Log.i(TAG, "--camera onOpened: width:" + mWidth + ",height:" + mHeight + "\n fovX:" + mFovX + ",fovY" + fovY + ",format:" + imageFormat);
					cameraWorkStatus = CAMERA_OPENNED;
					// Native code is told the camera is open before the buffer is queued and
					// preview starts.
					onCameraOpenedNative(getFOVX(), getWidth(), getHeight(), getImagePixelFormat(), getCameraOrientation());
					// NV21 uses 12 bits per pixel, so 1280x720 needs 1280*720*3/2 = 1,382,400
					// bytes.
					previewBuffer = new byte[mWidth * mHeight * 3 / 2];
					mCamera.addCallbackBuffer(previewBuffer); // 缓存
					try {
						mCamera.setPreviewTexture(cameraTexture);
		            }catch (IOException ex){
		                InsightLog.i(TAG,"--camera setPreviewTexture failed");
		            }
					// Registers this object so onPreviewFrame receives each filled buffer; preview
					// starts only after the buffer and texture are in place.
					mCamera.setPreviewCallbackWithBuffer(Camera1Interface.this);
					mCamera.startPreview();
				}
			}
		});
		return 0;
	}
	// Locks auto exposure on the camera thread
	@Override
	public void lockAE() {
		if (mCameraHandler == null) {
			InsightLog.w(TAG,"-ar- lockAE() Failed : Camera Handler is null");
			return;
		}

		// Posted to the camera thread so it runs after any pending open; if the camera never
		// opened, the null parameter access lands in the catch blocks and is only logged.
		mCameraHandler.post(new Runnable() {
			@Override
			public void run() {
				boolean isAELock = false;
				try
				{
					// If the read fails, isAELock stays false and a lock is still attempted.
					isAELock = mCameraParams.getAutoExposureLock();
				}
				catch (Exception ex)
				{
					InsightLog.w(TAG,"-ar- lockAE() Failed : getAutoExposureLock() error ");
				}
				if (!isAELock) {
					try {
						mCameraParams.setAutoExposureLock(true);
						mCamera.setParameters(mCameraParams);
						mCameraParams = mCamera.getParameters();
					} catch (Exception ex) {
						ex.printStackTrace();
						InsightLog.w(TAG,"-ar- lockAE() Failed");
					}
				}
			}
		});
	}

	@Override
	public float getCameraAperture() {
		return 0;
	}

	@Override
	public float getExposureDuration() {
		return 0;
	}

	@Override
	public float getISO() {
		return 0;
	}

	//开启相机自适应
	@Override
    public void openAutoFocus()
	{
		// Does nothing while no camera is open; isAutoFocusMode is set true even when
		// continuous-video focus is unsupported, so a later call will not retry.
		if(mCamera != null)
		{
			if(mCameraParams == null)
				mCameraParams = mCamera.getParameters();
			if(isAutoFocusMode == false)
			{
				if(mCameraParams.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
				{
					mCameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
					mCamera.setParameters(mCameraParams);
				}
				isAutoFocusMode = true;
			}
		}
	}

	@Override
	public void cancleAutoFocus()
	{
		if(mCamera != null)
		{
			if(mCameraParams == null)
				mCameraParams = mCamera.getParameters();
			if(isAutoFocusMode == true)
			{
				List<String> ss =  mCameraParams.getSupportedFocusModes();
				// Falls back from manual to fixed to macro, taking the first mode the device
				// supports; macro is set without checking support.
				if(ss.contains("manual"))
					mCameraParams.setFocusMode("manual");
				else if(ss.contains(Camera.Parameters.FOCUS_MODE_FIXED))
					mCameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
				else
					mCameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
				mCamera.setParameters(mCameraParams);
				isAutoFocusMode = false;
			}
		}
	}

	public int stopCamera() {
		super.stopCamera();
		if(mCameraHandler != null)
		{
			// Posted rather than run inline so a stop issued while an open is still queued runs
			// after it and releases that camera.
			mCameraHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mCamera == null)
						return;
					try { 
						mCamera.stopPreview();
						mCamera.setPreviewCallback(null);
						mCamera.addCallbackBuffer(null);
						mCamera.setPreviewTexture(null);
					}catch (IOException e){
                        e.printStackTrace();
                    }
					mCamera.release();
					mCamera = null;
					Log.i(TAG, "--camera onClosed");
					cameraWorkStatus = CAMERA_CLOSED;
					onCameraDisconnectedNative();
				}
			});
		}
		// Returns 1 before the posted release has run; completion is signalled by
		// onCameraDisconnectedNative and CAMERA_CLOSED.
		return 1;
	}

	/**
	 * Keeps sizes whose width and height are both multiples of 16, whose height lies in
	 * 480..picSize, and whose width equals height*16/9 or height*4/3 truncated. Example: 1280x720
	 * passes when picSize >= 720; 1920x1080 fails because 1080 % 16 = 8. Returns the largest-area
	 * survivor, or null if none remain.
	 */
	private Size getPropPreviewSize(List<Size> supportSizeList, int picSize) {
		Size propSize = null;

		List<Size> algSupportSizes = new ArrayList<>();    //算法支持分辨率
		// 算法支持的宽高比常用两种 只算法
		final  float ratio1 = 16.0f / 9;
		final  float ratio2 = 4.0f / 3;
		// 先过滤算法暂时不支持的分辨率和低宽高比分辨率
		for (Size size : supportSizeList) {
			// 长度需为16的倍数
			if ((size.width % 16 + size.height % 16) != 0) {

			}
			// 不支持高于所需的分辨率的宽高比
			else if (size.height <= picSize && size.height >= 480) {
				int width16x9 = (int) (size.height * ratio1);
				int width4x3 = (int) (size.height * ratio2);
				if (size.width == width16x9 || size.width == width4x3)
					algSupportSizes.add(size);
			}
		}

		// 求通用分辩率
		Size propSetSize = null;
		if (algSupportSizes.size() > 0) {

			propSetSize = Collections.max(algSupportSizes, new CompareSizesByArea());
		}
		propSize = propSetSize;
        
		return propSize;
	}

	private class CompareSizesByArea implements Comparator<Size>
	{
		@Override
		public int compare(Size lhs, Size rhs)
		{
			// We cast here to ensure the multiplications won't overflow
			return Long.signum((long) lhs.width * lhs.height - (long) rhs.width * rhs.height);
		}

	}
}
