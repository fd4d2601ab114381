/*
 * Wraps an ijkplayer IjkMediaPlayer so a Unity video texture can show a stream, building on the
 * EasyMovieTexture base for GL rendering. SetInfo stores the stream parameters, then Load or Play
 * lazily creates the player in InitPlayer and starts it; Stop and Destroy tear it down through
 * ClearPlayer, and a later Play builds a fresh one. Each frame UpdateVideoTexture copies video
 * into the Unity texture, by one of two paths chosen by GetHardwareDecode. Player listeners write
 * shared state back into the fields: mFinish on error or completion, vbrList when stream variants
 * are reported.
 */
package com.netease.l10.cc;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.EasyMovieTexture.EasyMovieTexture;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class ccwrapper extends EasyMovieTexture {
	private static final String TAG = "ccwrapper";
	private String mUrl;
	private String mSrc;
	private String mUrs;
	private long mGameUid;
	private String mSid;
	private String mStrVbr;
	/**
	 * Set only by SetInfo (mStrVbr also by SetVbrName) and read on the next Play, so changes take
	 * effect only when playback is restarted.
	 */
	private String mStrLogExtraInfo;
	private boolean mIsFree;
	
	private IjkMediaPlayer mPlayer = null;
	/**
	 * External GL texture backing mSurfaceTexture in hardware mode; -1 means none has been created
	 * or it was deleted by ClearPlayer.
	 */
	private int mSurfaceTextureID = -1;
	private int mUnityTextureID = -1;
	private SurfaceTexture mSurfaceTexture = null;
	private String vbrList = "";
	/**
	 * Set true by the error and completion listeners and cleared by Play, Stop and InitPlayer;
	 * GetLastError reports it.
	 */
	private boolean mFinish = false;
	private boolean mbHardwareDecode = true;

	public boolean GetHardwareDecode() {
		// Hardware decoding needs both the flag and a preferred H.264 decoder; the result also
		// picks the render path in UpdateVideoTexture, SetUnityTexture and SetWindowSize.
		return mbHardwareDecode && IjkMediaPlayer.getPreferH264Decoder() != null;
	}
	public void SetHardwareDecode(boolean bEnable) {
		mbHardwareDecode = bEnable;
	}
	
	public boolean IsPlaying() {
		if (mPlayer != null) {
			return mPlayer.isPlaying();
		}
		return false;
	}
	
	public double GetCurrentPosition() {
		if (mPlayer != null) {
			return mPlayer.getCurrentPosition();
		}
		return 0.0f;
	}
	
	public double GetPlayDuration() {
		if (mPlayer != null) {
			return mPlayer.getDuration();
		}
		return 0.0f;
	}

	/**
	 * Returns true after the stream ended or failed, not an error code; it is false whenever no
	 * player exists.
	 */
	public boolean GetLastError() {
		if (mPlayer != null) {
			return mFinish;
		}
		return false;
	}
	
	public void Play() {
		mFinish = false;
		if (mPlayer == null) {
			InitPlayer();
		}
		if (mPlayer.isPlaying()) {
			mPlayer.stopPlay();
		}
		// With no source set, only the URL is passed; otherwise every SetInfo field is handed to
		// the player.
		if (mSrc == null || mSrc.length() == 0) {
			mPlayer.StartPlay(mUrl);
		} else {
			mPlayer.StartPlay(mUrl, mSrc, mUrs, mGameUid, mSid, mStrVbr, mStrLogExtraInfo, mIsFree);
		}
	}
	
	@Override
	public void Stop() {
		mFinish = false;
		if (mPlayer != null) {
			ClearPlayer();
		}
	}
	
	@Override
	public void Pause() {
		// Pause and Resume use the display calls, while PauseVideo and ResumeVideo use pause() and
		// start(); all four also toggle mute.
		if (mPlayer != null) {
			mPlayer.pauseVideoDisplay();
			mPlayer.setMuted(1);
		}
	}
	
    public void Resume() {
		if (mPlayer != null) {
			mPlayer.resumeVideoDisplay();
			mPlayer.setMuted(0);
		}
	}
    
    public void PauseVideo() {
		if (mPlayer != null) {
			mPlayer.pause();
			mPlayer.setMuted(1);
		}
	}
	
    public void ResumeVideo() {
		if (mPlayer != null) {
			mPlayer.start();
			mPlayer.setMuted(0);
		}
	}
	
	public void SetInfo(String url, String Src, String Urs, long gameuid, String sid, String vbr, String logextrainfo, boolean isfree) {
		mUrl = url;
		mSrc = Src;
		mUrs = Urs;
		mGameUid = gameuid;
		mSid = sid;
		mStrVbr = vbr;
		mStrLogExtraInfo = logextrainfo;
		mIsFree = isfree;
	}
	
	public void MuteAudio(boolean mute) {
		if (mPlayer != null) {
			mPlayer.setMuted(mute ? 1 : 0);
		}
	}
	
	@Override
	public void SetVolume(float volume) {
		if (mPlayer != null) {
			mPlayer.setVolume(volume, volume);
		}
	}
	
	/**
	 * Progress is a fraction of the duration: a duration of 60000 with progress 0.25 seeks to
	 * 15000.
	 */
	public void Seek(float progress) {
		if (mPlayer != null) {
			long duration = mPlayer.getDuration();
			long seek = (long) (duration * progress);
			mPlayer.seekTo(seek);
		}
	}
	
	public String GetVbrName() {
		String vbrName = "";
		if (mPlayer != null) {
			vbrName = mPlayer.getCurrentPlayVbr();
		}
		return vbrName;
	}
	
	public void SetVbrName(String vbrName) {
		mStrVbr = vbrName;
	}
	
	
	public String GetVbrList() {
		// Starts as the empty string and is replaced only by the variant listener installed in
		// InitPlayer.
		if (vbrList == null) {
			return "";
		}
		return vbrList;
	}
	
	
	public void InitPlayer() {
		mFinish = false;
		if (mPlayer == null) {
			mPlayer = new IjkMediaPlayer();
			if (GetHardwareDecode()) {
				// The external texture is created only when none exists, so ClearPlayer must reset
				// the ID to -1 for a new player to get a texture.
				if (mSurfaceTextureID == -1) {
					mSurfaceTextureID = super.InitExtTexture();
					mSurfaceTexture = new SurfaceTexture(mSurfaceTextureID);
					mPlayer.setMediaCodecEnabled(true);
					mPlayer.setSurfaceTexture(mSurfaceTexture);
				}
			} else {
				mPlayer.setMediaCodecEnabled(false);
			}
			IMediaPlayer.onReportStatics listener = new IMediaPlayer.onReportStatics() {
				
				@Override
				public void reportHttpStatics(String statics_url) {
				    HttpURLConnection con = null;
				    try {
				        URL url = new URL(statics_url);
				        con = (HttpURLConnection) url.openConnection();
				        con.setRequestMethod("GET");
				        con.setReadTimeout(5 * 1000);
				        con.setConnectTimeout(10 * 1000);
				        // Reading the response code is what sends the GET; the body is ignored,
				        // and failures are only printed, so reporting never stops playback.
				        con.getResponseCode();
				    }catch(Exception e){
				        e.printStackTrace();
				    }
				    finally {
				        if (con != null) {
				            con.disconnect();
				        }
				    }
				}
			};
			mPlayer.setOnReportStatics(UnityPlayer.currentActivity, listener);
			
			mPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(IMediaPlayer mp, int what, int extra) {
					mFinish = true;
					return false;
				}
			});
			
			mPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(IMediaPlayer mp) {
					mFinish = true;
				}
				
			});
			
			IMediaPlayer.onGetVbrListListener  vbrListener = new IMediaPlayer.onGetVbrListListener() {
				
				@Override
				public void setVbrList(List<String> vbrList, String current) {
					// Joined as a comma-terminated list, e.g. "a,b,"
					StringBuilder sb = new StringBuilder("");
					if (vbrList != null) {
						for (int i=0; i<vbrList.size(); i++) {
							sb.append(vbrList.get(i));
							sb.append(",");
						}
					}
					// The parameter shadows the field, so the outer instance is named explicitly
					// to store the joined list for GetVbrList.
					ccwrapper.this.vbrList = sb.toString();
				}
			};
			mPlayer.setOnGetVbrListListener(vbrListener);
		}
	}
	
	public void ClearPlayer() {
		// Deletes the texture separately from the player, and only if one was made, so calling
		// this again is harmless.
		if (mSurfaceTextureID != -1){
			int[] textures = new int[1];
			textures[0] = mSurfaceTextureID;
			GLES20.glDeleteTextures(1, textures, 0);
			mSurfaceTextureID = -1;
		}
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) 
				mPlayer.stopPlay();
			mPlayer.release();
			mPlayer = null;
		}
	}
	
	@Override
	public void Destroy()
	{
		ClearPlayer();
		super.SetManagerID(m_iNativeMgrID);
		super.Destroy();
	}

	@Override
	public boolean Load() throws SecurityException, IllegalStateException, IOException {
		if (mPlayer == null) {
			InitPlayer();
		}
		Play();
		return true;
	}

	@Override
	public void UpdateVideoTexture() {
		// Hardware path: latch the newest decoded frame into the external texture and draw it into
		// the Unity texture with depth testing off, then turn depth testing back on only if it was
		// on before.
		if (GetHardwareDecode()) {
			boolean[] tmpBool = new boolean[1];
			GLES20.glGetBooleanv(GLES20.GL_DEPTH_TEST, tmpBool, 0);
			GLES20.glDisable(GLES20.GL_DEPTH_TEST);
			mSurfaceTexture.updateTexImage();
			
			float[] mTransformMatrix = new float[16];
			mSurfaceTexture.getTransformMatrix(mTransformMatrix);
			super.RenderScene(mTransformMatrix, mSurfaceTextureID, mUnityTextureID);
			
			if (tmpBool[0]) {
				GLES20.glEnable(GLES20.GL_DEPTH_TEST);
			}
		} else {
			// Software path: the player fills the Unity texture set through SetUnityTexture
			// itself.
			if (mPlayer == null) {
				return;
			}
			mPlayer.updateTextureContent();
		}
	}
	
	public int GetCurrentTexture() {
		if (mPlayer != null) {
			return mPlayer.getTextureName();
		}
		return -1;
	}
	
	public int OpenCCAppWithRoomId(Activity aCurrActivity, int roomid, int mode) {
		if (mPlayer != null) {
			return mPlayer.OpenCCAppWithRoomId(aCurrActivity, roomid, mode);
		}
		// -100 is returned in place of a result when no player has been created yet.
		return -100;
	}
	
	public int OpenCCApp(Activity aCurrActivity, String yycid) {
		if (mPlayer != null) {
			return mPlayer.OpenCCApp(aCurrActivity, yycid);
		}
		return -100;
	}


	@Override
	public void SetUnityTexture(int unityTextureId) {
		// In software mode the ID goes straight to the player, so InitPlayer must have run first.
		if (GetHardwareDecode()) {
			super.SetUnityTexture(unityTextureId);
			mUnityTextureID = unityTextureId;
		} else {
			mUnityTextureID = unityTextureId;
			mPlayer.setTextureId(unityTextureId);
		}
	}

	@Override
	public int GetVideoWidth() {
		if (mPlayer == null) {
			return 0;
		}
		return mPlayer.getVideoWidth();
	}


	@Override
	public int GetVideoHeight() {
		if (mPlayer == null) {
			return 0;
		}
		return mPlayer.getVideoHeight();
	}


	@Override
	public void SetWindowSize() {
		if (GetHardwareDecode()) {
			// Only the hardware path needs the base class told the video size; the player handles
			// sizing otherwise.
			super.SetWindowSize(GetVideoWidth(), GetVideoHeight(), mUnityTextureID, true);
		}
	}
}
