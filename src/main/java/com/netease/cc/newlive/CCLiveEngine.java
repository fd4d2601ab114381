/*
 * Fronts a LiveEngine handler that is bound to a dedicated HandlerThread, so requests from the
 * caller return at once and run later on that thread. Each constructor starts the thread, builds
 * the engine and queues initialisation first. Setters pack their arguments into arg1, arg2 or obj,
 * and most skip silently when the engine is null. A few getters call the engine directly on the
 * caller's thread. release queues teardown and drops both references, after which the guarded
 * calls do nothing.
 */
package com.netease.cc.newlive;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.HandlerThread;
import android.view.SurfaceView;

import com.netease.cc.newlive.ccliveengine.LiveEngine;
import com.netease.cc.newlive.utils.CCLiveUtils;
import com.netease.cc.newlive.utils.EnvConfig;
import com.netease.cc.newlive.utils.HandDetectChecker;
import com.netease.cc.newlive.utils.LogUtil;
import com.netease.cc.newlive.utils.UtilMgr;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class CCLiveEngine {
	
	//视频质量
	public static final int CCV_VIDEO_QUALITY_LOW = 1;
	public static final int CCV_VIDEO_QUALITY_NORMAL = 2;
	public static final int CCV_VIDEO_QUALITY_HIGH = 3;
    public static final int CCV_VIDEO_QUALITY_SUPER_HIGH = 4;

	//直播类别
	public static final String CCV_LIVE_TYPE_GAME = "game";		//游戏直播
	public static final String CCV_LIVE_TYPE_ENTERTAIN = "miccard";	//娱乐直播
	public static final String CCV_LIVE_TYPE_MOBILE = "mobile";		//移动端直播

	public static final int CHANNEL_TYPE_MLIVE = 8;			//手机频道
	public static final int CHANNEL_TYPE_GAME = 9;			//游戏频道
	public static final int CHANNEL_TYPE_RECREATION = 3;		//三级频道
	public static final int MLIVE_TYPE_GAME = 65001;			//移动直播游戏
	public static final int MLIVE_TYPE_RECREATION = 65002;	//移动直播娱乐

	/**
	 * Started before LiveEngine is constructed, because the engine is given this thread when it is
	 * built.
	 */
	private HandlerThread handlerThread = null;
	// every request is posted to the engine thread as a message with a numeric code
	private LiveEngine engine = null;
	
	/**
	 * A GLSurfaceView is a SurfaceView, so it goes to the SurfaceView variant of initEngine, with
	 * a null preview mode.
	 */
	public CCLiveEngine(Context context, GLSurfaceView glView, 
			CCLiveConstants.CAPTURE_MODE captureMode, CCLiveConstants.URL_TYPE hostListType) {
		initEngine(context, glView, captureMode, hostListType, null);
	}
	
	public CCLiveEngine(Context context, GLSurfaceView glView, 
			CCLiveConstants.CAPTURE_MODE captureMode, CCLiveConstants.URL_TYPE hostListType, Object previewMode) {
		initEngine(context, glView, captureMode, hostListType, previewMode);		
	}

	/**
	 * The view and all settings come from the EngineConfig, which itself becomes the payload of
	 * the init message.
	 */
	public CCLiveEngine(Context context, EngineConfig engineConfig) {
		initEngine(context, engineConfig);
	}
		
	public CCLiveEngine(Context context, SurfaceView surfaceView,
			CCLiveConstants.CAPTURE_MODE captureMode, CCLiveConstants.URL_TYPE hostListType, Object previewMode) {
		initEngine(context, surfaceView, captureMode, hostListType, previewMode);
	}
	
	//audio only
	public CCLiveEngine(Context context, CCLiveConstants.CAPTURE_MODE captureMode, CCLiveConstants.URL_TYPE hostListType) {
		// A null view means the engine is built with no preview surface.
		initEngine(context, null, captureMode, hostListType, null);
	}

	
	/**
	 * The order of steps is required: the thread must be running before the engine is created on
	 * it, and init code 101 is queued ahead of any request posted later. Its payload is a
	 * three-slot array in the order capture mode, host list type, preview mode.
	 */
	private void initEngine(Context context, SurfaceView surfaceView, CCLiveConstants.CAPTURE_MODE captureMode,
			CCLiveConstants.URL_TYPE hostListType, Object previewMode) {
		handlerThread = new HandlerThread("CCLiveEngineThread");
		handlerThread.start();

		engine = new LiveEngine(context, handlerThread, surfaceView);

		Object []objs = new Object[3];
		objs[0] = captureMode;
		objs[1] = hostListType;
		objs[2] = previewMode;
		engine.obtainMessage(101, objs).sendToTarget();				
	}

	private void initEngine(Context context, EngineConfig engineConfig) {
		handlerThread = new HandlerThread("CCLiveEngineThread");
		handlerThread.start();

		// Unlike the other initEngine, this passes the config object itself, not an array, as the
		// 101 payload.
		engine = new LiveEngine(context, handlerThread, engineConfig.getView());

		engine.obtainMessage(101, engineConfig).sendToTarget();
	}

	public void startLive(LiveConfig config) {
		LogUtil.LOGF("CCLiveEngine", "req start live, engine(" + ((engine!=null) ? engine.hashCode() : "null") + ")");
		if (engine != null) {
			engine.obtainMessage(104, config).sendToTarget();
		}
	}
	
	public void stopLive() {
		LogUtil.LOGF("CCLiveEngine", "req stopStream, engine(" + ((engine!=null) ? engine.hashCode() : "null") + ")");
		if (engine != null) {
			// Removes any start request (104) still waiting in the queue, so a pending start can't
			// run after this stop; only then is stop (105) queued.
			engine.removeMessages(104);
			engine.obtainMessage(105).sendToTarget();
		}
	}

	/**
	 * Always returns true; the restart is only queued here, so the result says nothing about
	 * whether it succeeds.
	 */
	public boolean restart() {
		if (engine != null) {
			engine.obtainMessage(112).sendToTarget();
		}
		return true;
	}

	public void onResume() {
		if (engine != null) {
			engine.obtainMessage(102).sendToTarget();
		}
	}

	public void onPause() {
		 if (engine != null) {
			 engine.obtainMessage(103).sendToTarget();
		 }
	}

	public void setLiveOrientation(int orientation) {
        if (engine != null) {
            // The orientation travels in arg1, while arg2 and obj are unused.
            engine.obtainMessage(106, orientation, 0, null).sendToTarget();
        }
	}

	public void getPreviewImageSize(Rect dst) {
		// Runs on the caller's thread rather than being posted; dst is handed straight to
		// setCaptureRect.
		if (engine != null)
			engine.setCaptureRect(dst);
	}
	
	/**
	 * Returns false in every case; enable is boxed as a Boolean in obj, and the flash change
	 * happens later on the engine thread.
	 */
	public boolean enableFlashLight(boolean enable) {
		if (engine != null) {
			engine.obtainMessage(201, enable).sendToTarget();
		}
		return false;
	}


    public void setCameraFacing(int facing) {
        if (engine != null) {
            engine.obtainMessage(202, facing, 0, null).sendToTarget();
        }
    }

    public void savePicture(final File dir, final Bitmap bmp, final short mergeMode, final SavePictureTask.OnPictureSaveListener listener) {
        if (engine != null) {
            // Array order is dir, bitmap, mergeMode, listener. The mergeMode is boxed as a
            // Short.
            engine.obtainMessage(128, new Object[]{dir, bmp, mergeMode, listener}).sendToTarget();
        }
    }

	public void setZoomInScale(float scale) {
		if (engine != null) {
			// The scale is boxed as a Float in obj, and both int args are zero.
			engine.obtainMessage(206, 0, 0, scale).sendToTarget();
		}
	}

	public void autoFocus() {
		if (engine != null) {
			engine.obtainMessage(203).sendToTarget();
		}
	}

	/**
	 * Reports true regardless of the device or the engine's state.
	 */
	public boolean canFaceDetect() {
		return true;
	}

	//调整美颜参数
	public void setBeautyParam(int beautyIndex, float beautyValue) {
		if (engine != null) {
			// The beauty index goes in arg1 and the value is boxed in obj.
			engine.obtainMessage(204, beautyIndex, 0, beautyValue).sendToTarget();
		}
	}

	public void setBeautyPrams(float[] beautyParams) {
		if (engine != null) {
			engine.obtainMessage(205, beautyParams).sendToTarget();
		}
	}

	/**
	 * Builds a fresh eight-entry array on each call, so a caller can edit the returned array
	 * without changing later defaults.
	 */
	public float[] getDefaultBeautyParams() {
		float[] idParams = new float[]{0.4f, 0.5f, 0.15f, 0.21f , 0.5f, 0f, 0, 0};
		return idParams;
	}

	public void setDefaultBeautyParams() {
		setBeautyPrams(getDefaultBeautyParams());
	}
	
	public void getStreamResolution(Rect rect) {
		// Reads the engine directly with no null check, so this requires an engine that has not
		// been released.
		engine.fillVideoRect(rect);
	}
	
	/**
	 * Returns 0 when there is no engine.
	 */
	public int getStreamFps() {
		return engine != null ? engine.getFrameRate() : 0;
	}
	
	public int getStreamVbr() {
		return engine != null ? engine.getUploadBitrate() : 0;
	}
	
	public void switchCameraPreview(boolean preview) {
		if (engine != null) {
			engine.obtainMessage(207, preview).sendToTarget();
		}
	}
	
	public void enableMergeCover(boolean enable, short version) {
		if (engine != null) {
			// The short version is widened into arg1, and enable is boxed in obj.
			engine.obtainMessage(702, version, 0, enable).sendToTarget();
		}
	}
	
	public void onPlayerCaptureCompleted(Bitmap bitmap) {
		if (engine != null) {
			engine.obtainMessage(703, bitmap).sendToTarget();
		}
	}

	public void restartUpdateCoverInterval() {
		if (engine != null) {
			engine.obtainMessage(704).sendToTarget();
		}
	}

	public void enableUploadCover(boolean enable) {
		if (engine != null) {
			engine.obtainMessage(701, enable).sendToTarget();
		}
	}
	
	public void reqUpdateLiveCover() {
		if (engine != null) {
			engine.obtainMessage(705).sendToTarget();
		}
	}

    /**
     * This and the three setters after it have no effect; stream settings are not changed by them.
     */
    @Deprecated
    public void setVideoQuality(int quality) {
        //do nothing
    }

    @Deprecated
	public void setVideoSize(int width, int height) {
        //do nothing
	}
	
	@Deprecated
	public void setVideoFrameRate(int fr) {
        //do nothing
	}
	
	@Deprecated
	public void setVideoBitRate(int vbr) {
        //do nothing
	}
	
	public void setAutoFocusCallback(MLiveCCAutoFocusCallback autoFocusCallback) {
		// Only logs; the callback is neither stored nor forwarded, and auto-focus results are
		// reported as a LiveEventListener event instead.
		LogUtil.LOGE("api deprecated, please listener MLiveCCListener - LIVE_EVENT_AUTO_FOCUS_CALLBACK");
	}

	public void setDrawLogo(Bitmap watermark, int x, int y, int align) {
		if (engine != null) {
			// x and y fill the two int slots, so align rides in the array after the
			// bitmap.
			engine.obtainMessage(122, x, y, new Object[]{watermark, align}).sendToTarget();
		}
	}

	public void setWaterMark(Bitmap watermark, int x, int y, int align) {
		if (engine != null) {
			// Uses the same packing as setDrawLogo, with x and y in the int slots and the bitmap
			// and align in the array, under code 121.
			engine.obtainMessage(121, x, y, new Object[]{watermark, align}).sendToTarget();
		}
	}

	public void resetGameType(int gameType) {
		if (engine != null) {
			// The game type goes in arg1; obj carries a boxed 0.
			engine.obtainMessage(147, gameType, 0, 0).sendToTarget();
		}
	}

	@Deprecated
	public void queryPresetParams() {
	}
	
	public int getUploadSpeed() {
		// Returns the same upload bitrate as getStreamVbr, but -1 rather than 0 when there is no
		// engine.
		return engine != null ? engine.getUploadBitrate() : -1;
	}

	public int getUploadLatency() {
		// Returns the engine's frame rate, the same value getStreamFps reports.
		return engine != null ? engine.getFrameRate() : 0;
	}
	
	public void enableLog(boolean enableLog) {
		if (engine != null) {
            engine.obtainMessage(107, enableLog).sendToTarget();
        }
	}

    public void setDevMode(boolean devMode) {
        if (engine != null) {
			engine.obtainMessage(108, devMode).sendToTarget();
		}
    }
	
	//liveCtrl listener call back method
	public void setMLiveCCListener(LiveEventListener listener) {
		if (engine != null) {
			// The listener is only registered once the engine thread handles 109, not by the time
			// this call returns.
			engine.obtainMessage(109, listener).sendToTarget();
		}
	}
	
	public void setPublishStateListener(MLiveCCPublishStreamStateListener stateListener) {
		if (engine != null) {
			engine.obtainMessage(110, stateListener).sendToTarget();
		}
	}
	
	public int[] getGLSurfaceSize() {
		// Calls the engine directly with no null check, so this needs a live engine.
		return engine.getPreviewSize();
	}

	public void setLiveTitle(String title) {
		if (engine != null) {
			engine.obtainMessage(111, title).sendToTarget();
		}
	}
	
	public boolean isLiveStreaming() {
		// Returns false both after release and before any engine exists.
		return (engine != null && engine.isStreaming());
	}

	public void muteAudio(boolean muteAudio) {
		if (engine != null) {
			engine.obtainMessage(302, muteAudio).sendToTarget();
		}
	}

	public void uploadTest(int bandwidth) {
		if (engine != null) {
			engine.obtainMessage(114, bandwidth, 0, null).sendToTarget();
		}
	}

	public void setFrontUploadMirror(boolean mirror) {
		if (engine != null) {
			engine.obtainMessage(209, mirror).sendToTarget();
		}
	}
	
	/**
	 * Several JSON keys differ from the parameter names: sid goes under eid, channel under
	 * context, gameName under sid, saleId under roomid, token under channelid, gameType under
	 * transformerid, spGame under gametype, level under record, liveSource under livetype and
	 * activity under title. The key each value lands under is what the engine receives. On a
	 * JSONException, nothing is sent.
	 */
	public void setUserInfo(int ccid, int uid, int sid, int channel, String gameName, int saleId, int token, 
			int gameType, int spGame, int level, String liveSource, String activity, String deviceName) {
        
		if (engine != null) {
			JSONObject obj = new JSONObject();
        	try {
				obj.put("ccid", ccid);
				obj.put("uid", uid);
				obj.put("eid", sid);
				obj.put("context", channel);
				obj.put("sid", gameName);
				obj.put("roomid", saleId);
				obj.put("channelid", token);
				obj.put("transformerid", gameType);
				obj.put("gametype", spGame);
				obj.put("record", level);
				obj.put("livetype", liveSource);
				obj.put("title", activity);
				obj.put("devicename", deviceName);
				setUserInfo(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
	}
	
	public void setUserInfo(JSONObject obj) {
		if (engine != null) {
			// The object is posted as is under code 129, so changing it after this call can affect
			// what the engine thread reads.
			engine.obtainMessage(129, obj).sendToTarget();
		}
	}
	
	public void accessVideoLink() {	//接入连麦
		if (engine != null) {
			engine.obtainMessage(117).sendToTarget();
		}
	}
	
	public void exitVideoLink() { //退出连麦	
		LogUtil.LOGF("CCLiveEngine", "exit video link");
		if (engine != null) {
			engine.obtainMessage(118).sendToTarget();
		}
	}
	
	public void enableCaptureScreen(boolean enable) {
		if (engine != null) {
			engine.obtainMessage(403, enable).sendToTarget();
		}
	}

	public void enablePrivacyMode(boolean privacy) {
		if (engine != null) {
			engine.obtainMessage(401, privacy).sendToTarget();
		}
	}

    public void setPrivacyBitmap(Bitmap bitmap) {
        if (engine != null) {
            engine.obtainMessage(402, bitmap).sendToTarget();
        }
    }
	
	public String startRtmpBridge() {
		if (engine != null) {
			// Only the bridge start is queued; the URL is returned at once, before the bridge is
			// running.
			engine.obtainMessage(501).sendToTarget();
		}

		// This line dereferences engine outside the null guard, so the method needs a live engine.
		return CCLiveUtils.getRtmpBridgePushurl(engine.getContext());
	}
	
	public void stopRtmpBridge() {
		if (engine != null) {
			engine.obtainMessage(502).sendToTarget();
		}
	}
	
	//渲染矩形框
	public void addRenderRect(RenderRect rr) {
		if (engine != null) {
			engine.obtainMessage(210, rr).sendToTarget();
		}
	}

	public void removeRenderRect(RenderRect rr) {
		if (engine != null) {
			engine.obtainMessage(211, rr).sendToTarget();
		}
	}

	public void updateRenderRect(RenderRect rr, int index) {
		if (engine != null) {
			// The index goes in arg1 and the rect in obj.
			engine.obtainMessage(212, index, 0, rr).sendToTarget();
		}
	}

	public void sendUserFrame(String params) {
		if (engine != null) {
			engine.obtainMessage(304, 0, 0, params).sendToTarget();
		}
	}

	public void enableFaceDetect(boolean enable) {
		 // Unlike most setters here, this posts with no null check; this method, the detect and
		 // multi-live calls and everything from addStickerSource to setAudioConnectMicMode require
		 // an engine that has not been released.
		 engine.obtainMessage(208, enable).sendToTarget();
	}

	public void enableHandDetect(boolean enable) {
		engine.obtainMessage(213, enable).sendToTarget();
	}

	public void setMultiLiveFlag(int countBit) {
		engine.obtainMessage(141, countBit, 0, null).sendToTarget();
	}

    public int[] getVbrList() {
        // Fixed candidate lists rebuilt on each call; these bitrates ascend, while
        // getGameLiveVbrList lists its values in descending order.
        return new int[]{200, 400, 600, 800, 1000, 1200, 1500, 2000};
    }

    public int[] getFpsList() {
        return new int[]{15, 18, 20, 24};
    }

    public int[] getGameLiveVbrList() {
        return new int[]{3000, 2500, 2000, 1500, 1200, 1000};
    }

    public static boolean canSupportHandDetectWell(String machine) {
        // Static, so it can be checked before any engine is built; the decision is left to
        // HandDetectChecker.
        return HandDetectChecker.checkSupport(machine);
    }

    public static void setLiveUtils(LiveUtils liveUtils) {
        UtilMgr.setLiveUtils(liveUtils);
    }

	public void addStickerSource(String stickerPath, String className) {
		// The path and class name travel as a two-string array in obj; stopSticker, addAniSource
		// and stopAni use the same layout with their own codes.
		engine.obtainMessage(143, 0, 0, new String[]{stickerPath, className}).sendToTarget();
	}

	public void addAniSource(String aniPath, String className) {
		engine.obtainMessage(144, 0, 0, new String[]{aniPath, className}).sendToTarget();
	}

	public void stopSticker(String path, String className) {
		engine.obtainMessage(145, 0, 0, new String[]{path, className}).sendToTarget();
	}

	public void stopAni(String path, String className) {
		engine.obtainMessage(146, 0, 0, new String[]{path, className}).sendToTarget();
	}

	public static String getVersion() {
		return EnvConfig.version;
	}

	public void setGcMode(boolean enable, int mode) {
		// The mode goes in arg1 and enable is boxed in obj; setNsMode uses the same packing under
		// 306.
		engine.obtainMessage(305, mode, 0, enable).sendToTarget();
	}

	public void addUserData(int type, String json) {
		engine.obtainMessage(303, type, 0, json).sendToTarget();
	}

	public void setNsMode(boolean enable, int mode) {
		engine.obtainMessage(306, mode, 0, enable).sendToTarget();
	}

	public void setEchoCancelEnable(boolean echoCancel) {
		engine.obtainMessage(309, 0, 0, echoCancel).sendToTarget();
	}

	public void enableBackgroundMusic(boolean enable) {
		engine.obtainMessage(307, 0, 0, enable).sendToTarget();
	}

	public void setConMic(long sid, String ssid) {
		// The long sid is boxed as a Long in slot 0 of the array, with ssid in slot 1.
		engine.obtainMessage(142, 0, 0, new Object[]{sid, ssid}).sendToTarget();
	}

	public void setAudioConnectMicMode(boolean enable) {
		engine.obtainMessage(308, 0, 0, enable).sendToTarget();
	}
	
	/**
	 * Queues teardown (150), then at once nulls both fields, so the teardown runs on the engine
	 * thread after this returns. The logged duration covers only the queuing. Because the
	 * reference is gone, no later request from this object can be queued behind the teardown.
	 */
	public void release() {
		long begin = System.currentTimeMillis();

		LogUtil.LOGF("CCLiveEngine", "release start");
		try {
			if (engine != null) {
                engine.obtainMessage(150).sendToTarget();
				engine = null;
				handlerThread = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		long end = System.currentTimeMillis();
		LogUtil.LOGF("CCLiveEngine", "release end " + (end - begin));
	}

}
