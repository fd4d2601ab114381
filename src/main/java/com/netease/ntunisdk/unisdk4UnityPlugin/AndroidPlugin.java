/*
 * Unity activity that forwards Android lifecycle, permission, new-intent and activity-result
 * callbacks to the SDK instance, the push manager, the web view plugin and an optional
 * reflectively loaded Facebook plugin. It is also a media bridge. Unity calls a picker method,
 * which stores the reply object and method name, the file name and the save directory in fields.
 * It then launches a system picker whose request code is an ENUM_RESULT ordinal. onActivityResult
 * reads those fields back, then crops, scales or copies the media and answers Unity through
 * UnitySendMessage with a success or failure string.
 */
package com.netease.ntunisdk.unisdk4UnityPlugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.c4mprod.ezcodescanner.camera.CameraActivity;
import com.netease.l10.Boostrap;
import com.netease.l10.NativeUpdate;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.SdkU3d;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;
import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.PushManager;
import com.netease.CTT1.ScreenShot;
import com.netease.tools.CommonUtil;
import com.netease.tools.CommonUtil.ENUM_RESULT;
import com.netease.tools.ScreenRecorderMgr;
import com.netease.tools.ScreenRecorderService;
import com.netease.tools.VideoPlayer;
import com.onevcat.uniwebview.UniWebViewPlugin;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Locale;

public class AndroidPlugin extends UnityPlayerActivity {
	/**
	 * Application context set in onCreate; static so the content-resolver work in
	 * saveVideoToInternalStorage(Uri) and saveToDCIM can reach it, and null until onCreate has
	 * run.
	 */
	static Context context;

	private String m_UnityObjectName; // Unity 引擎的 object 名字
    private String m_UnityFuncName; // Unity 引擎的接收系统指令的函数的名字
    private Activity m_contextAct;
    /**
     * Chooses the branch taken when a picture pick returns: 1 starts the crop round trip, 2 scales
     * the whole image; with any other value a returned picture is neither saved nor answered.
     */
    private int m_SetPicType; // 1 为 裁切用户头像， 2 为 缩放整张图片
    private String m_ImageFileName; // 最后存logo的文件名
	private static final String IMAGE_UNSPECIFIED = "image/*";
	private static final String VIDEO_UNSPECIFIED = "video/*";
    /**
     * Holds the crop output path between __PictureScaleHandle and the crop result; an empty value
     * means no crop is pending, and it is reset to empty once a crop result is handled.
     */
    private String cropTempFile = "";// 原裁切图临时目录（新的裁切后文件覆盖这个）
	/**
	 * Empty means default directories are used; only the ...New variants and GetVideoFromMobile
	 * assign it, and the value stays in effect for later calls that do not set it.
	 */
	private String m_UnitySavePath = ""; // 存储用户图像的指定目录

    private final static String TAG = "AndroidPlugin";
	/**
	 * Stays null if SdkU3d.getInst fails with one of the caught exceptions, which is why every
	 * forwarding call checks it first.
	 */
	private GamerInterface sdkU3d;

	/**
	 * Both sizes are refreshed by setRealDeviceSizeInPixels on every configuration change and only
	 * sent to Unity when both are positive.
	 */
	private int screenWidthPixels;
	private int screenHeightPixels;

	/**
	 * Null when the plugin class cannot be loaded, so every use of it is null-checked.
	 */
	IFacebookPlugin facebookPlugin;

    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Push permission handling runs first and does not depend on the SDK instance existing.
        PushManager.onRequestPermissionsResult(requestCode, permissions, grantResults);

        try {
            if (sdkU3d != null) {
                sdkU3d.handleOnRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Both native set-up calls run before super.onCreate, so they complete before the Unity
        // player activity initialises itself.
        NativeUpdate.Init(this);
		context = getApplicationContext();
        Boostrap.InitNativeLibBeforeUnityPlay(context,
                context.getFilesDir().getPath(), context.getExternalFilesDir(null).getPath());
		super.onCreate(savedInstanceState);
		m_contextAct = this;
		try {
			Log.i(TAG, "init SdkU3d");
			sdkU3d = SdkU3d.getInst();
			try {
				// The advert SDK is optional: it is loaded by name, and any failure is only logged
				// so start-up continues.
				Class AdvertU3dClass = Class.forName("com.netease.advertSdk.base.AdvertU3d");
				Method AdvertU3dInst = AdvertU3dClass.getMethod("getInst");
				AdvertU3dInst.invoke(null);
				Log.i(TAG, "AdvertSdk init success!");
			} catch (Exception e) {
				Log.i(TAG, "AdvertSdk init fail:" + e.toString());
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		Log.i(TAG, "before init channel SDK");

		System.out.print("AndroidPlugin OnCreate Executed");

		// Initialisation reports back asynchronously; only on success is the push service started
		// and sound, vibration and repeat protection switched on.
		PushManager.init(this, new PushManager.PushManagerCallback() {
			@Override
			public void onInitSuccess() {
				PushManager.startService();
				PushManager.enableSound(true);
				PushManager.enableVibrate(true);
				PushManager.enableRepeatProtect(true);
			}

			@Override
			public void onInitFailed(final String msg) {
				Log.e(TAG, "onInitFailed:" + msg);
			}
		});
		try {
			// Any failure here, including a missing class, is swallowed and leaves facebookPlugin
			// null.
			Class<?> facebookPluginClass = Class.forName("com.netease.ntunisdk.unisdk4UnityPlugin.FacebookPlugin");
			if (facebookPluginClass != null) {
				Method facebookPluginInst = facebookPluginClass.getMethod("getInst");
				facebookPlugin = (IFacebookPlugin) facebookPluginInst.invoke(null);
				facebookPlugin.onCreate(this, savedInstanceState);
			}
		} catch (Exception e) {
		}

		// From API 28 the window is allowed to draw into a display cutout on the short screen
		// edges.
		if (Build.VERSION.SDK_INT >= 28) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
		}
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            if (sdkU3d != null) {
                sdkU3d.handleOnNewIntent(intent);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

		// A tapped push notification reaches a running activity as a new intent; only intents
		// carrying a NotifyMessage are passed on.
		NotifyMessage message = NotifyMessage.getFrom(intent);
		if (message != null) {
			onPushNotification(message);
		}
	}

	private void onPushNotification(final NotifyMessage message) {
	}

	/**
	 * Static entry point for Unity; SdkU3d.init is posted to the UI thread of the current Unity
	 * activity rather than run on the caller's thread.
	 */
	public static void init() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				SdkU3d.init();
			}
		});
	}

	/**
	 * Returns false and registers nothing; this method and the two below accept their arguments
	 * without using them.
	 */
	public static boolean ntCCRegister(String title, String feedbackAppId, String feedbackAppKey, String videoAppKey, String videoAppId, String videoAppSecrect)
	{
		return false;
	}

	public static void ntCCStartService(String orientation, String userName, String code)
	{
	}

	public static void ntCCStopService()
	{
	}

	@Override
    protected void onPause() {
        super.onPause();
		// VideoPlayer is paused only inside the sdkU3d check, so without an SDK instance it is not
		// paused here.
		try {
			if (sdkU3d != null) {
				sdkU3d.handleOnPause();
				VideoPlayer.OnPause();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		UniWebViewPlugin.Instance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
		// Same pattern as onPause: the SDK and VideoPlayer resume only when sdkU3d exists, while
		// the web view plugin always resumes.
		try {
			if (sdkU3d != null) {
				sdkU3d.handleOnResume();
				VideoPlayer.OnResume();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		UniWebViewPlugin.Instance().onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            if (sdkU3d != null) {
                sdkU3d.handleOnStart();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            if (sdkU3d != null) {
                sdkU3d.handleOnRestart();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (sdkU3d != null) {
                sdkU3d.handleOnStop();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

	@SuppressLint("NewApi")
	@Override
    protected void onDestroy() {
        super.onDestroy();
		// isFinishing separates a real exit from a recreation such as a configuration change; only
		// a real exit destroys the SDK instance and ends the whole process.
		if (isFinishing()) {
			Log.i(TAG, "application onDestroy");
			SdkU3d.destroyInst();
			System.exit(0);
		}
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		try {
			if (sdkU3d != null) {
				sdkU3d.handleOnBackPressed();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Unity's object "Main" is told about memory pressure with an empty argument.
		UnityPlayer.UnitySendMessage("Main", "DidReceiveMemoryWarning", "");
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Of the trim levels, only TRIM_MEMORY_RUNNING_CRITICAL is reported to Unity.
		if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
			UnityPlayer.UnitySendMessage("Main", "DidReceiveMemoryWarning", "");
		}
	}

	/**
	 * Gets the full panel size: DisplayMetrics can leave out system decorations, so API 14–16 uses
	 * getRawWidth/getRawHeight and API 17+ uses getRealSize, both by reflection; if a reflective
	 * call fails, the metrics values are kept.
	 */
	private void setRealDeviceSizeInPixels() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        screenWidthPixels = metrics.widthPixels;
        screenHeightPixels = metrics.heightPixels;
        // 通过反射设置真实宽高
        if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17) {
            try {
                screenWidthPixels = (Integer) Display.class.getMethod("getRawWidth")
                        .invoke(display);
                screenHeightPixels = (Integer) Display.class.getMethod("getRawHeight")
                        .invoke(display);
            } catch (Exception ignored) {
            }
        }
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                screenWidthPixels = realSize.x;
                screenHeightPixels = realSize.y;
            } catch (Exception ignored) {
            }
        }
    }

	private void onSetScreenSize() {
        try {
            setRealDeviceSizeInPixels();
            // The message is "height;width", for example a 1080x2340 portrait panel sends
            // "2340;1080".
            if (screenHeightPixels > 0 && screenWidthPixels > 0) {
                UnityPlayer.UnitySendMessage("Main/UIManager","OnScreenSizeChange",
                        "" + screenHeightPixels + ";" + screenWidthPixels);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Unity gets the new screen size before the SDK and the web view plugin see the
		// configuration change.
		onSetScreenSize();
		try {
			if (sdkU3d != null) {
				sdkU3d.handleOnConfigurationChanged(newConfig);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		UniWebViewPlugin.Instance().onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Collects failures of the picture-pick branch so that a single failure reply is sent
		// further down.
		Boolean bSetPictureFailed = false;
		super.onActivityResult(requestCode, resultCode, intent);
		// Results go to the Facebook plugin, the SDK and the screenshot helper first, and are then
		// matched against this class's own request codes.
		try {
			if (facebookPlugin != null) {
				facebookPlugin.onActivityResult(requestCode, resultCode, intent);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		try {
			if (sdkU3d != null) {
				sdkU3d.handleOnActivityResult(requestCode, resultCode, intent);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		// The capture consent asked for by CTT1.ScreenShot's recorder comes back here.
		ScreenShot.onActivityResultStatic(requestCode, resultCode, intent);

		// Request codes are ENUM_RESULT ordinals, matching the values used when the pickers were
		// launched.
		if (requestCode == CommonUtil.ENUM_RESULT.eResult_Picture.ordinal()) { // 选择图片后的返回值
			// A cancelled pick returns without an intent and is reported as a failure.
			if (intent == null) {
                bSetPictureFailed = true;
            } else {
				Uri uri = intent.getData();
                if (uri != null) {
                    try {
                        if (m_SetPicType == 1) {
							// Type 1 does not reply yet; the reply comes when the crop activity
							// returns with the eResult_Success ordinal.
							__PictureScaleHandle(uri); // 设置用户头像
                        } else if (m_SetPicType == 2) {
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                                    getContentResolver(), uri);
                            int bmpWidth = bitmap.getWidth();
                            int bmpHeight = bitmap.getHeight();

                            // Only shrinks, keeping the aspect ratio, with the larger ratio as the
                            // limit: a 2048x1024 image gives wratio 2 and hratio 1.33, so it
                            // becomes 1024x512; an 800x600 image has both ratios below 1 and stays
                            // as it is.
                            int destWidth = 1024; // 返回的图像尺寸最大为 1024 * 768
                            int destHeight = 768;

                            float wratio = (float) bmpWidth / destWidth;
                            float hratio = (float) bmpHeight / destHeight;

                            if (wratio > hratio) {
                                if (wratio > 1) {
                                    bmpWidth = destWidth;
                                    bmpHeight = (int) (bmpHeight / wratio);
                                }
                            } else {
                                if (hratio > 1) {
                                    bmpWidth = (int) (bmpWidth / hratio);
                                    bmpHeight = destHeight;
                                }
                            }
                            Bitmap resizeBmp = customScaleBitmap(bitmap,
                                    bmpWidth, bmpHeight);

                            if (resizeBmp != null) {
                                try {
                                    __SavePicture(resizeBmp);
                                    UnityPlayer.UnitySendMessage(m_UnityObjectName, m_UnityFuncName,
                                            CommonUtil.ENUM_RESULT.eResult_Success.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    bSetPictureFailed = true;
                                }
                            }
                        }
                    } catch (Exception ignored) {
                        // An unreadable picture still gets its reply.
                        bSetPictureFailed = true;
                    }
                } else {
                    // A result intent without a URI leaves bSetPictureFailed false, so Unity gets
                    // no reply for this pick.
                    Log.v("zq_log", "picture uri is null!!");
                }
            }
		} else if (requestCode == CommonUtil.ENUM_RESULT.eResult_Video.ordinal()){
			try {
				String path = null;
				Uri uri = intent.getData();
				Boolean bRet = false;
				// From API 29 the video is copied straight from the content stream; older versions
				// resolve a file path through the DATA column and copy that file.
				if(Build.VERSION.SDK_INT >= 29){
				    bRet = saveVideoToInternalStorage(uri);
                }else{
                    path = getVideoPath(uri);
                    bRet = saveVideoToInternalStorage(path);
                }

				if(bRet){
					UnityPlayer.UnitySendMessage(m_UnityObjectName, m_UnityFuncName,
							CommonUtil.ENUM_RESULT.eResult_Success.toString());
				}else {
					UnityPlayer.UnitySendMessage(m_UnityObjectName, m_UnityFuncName,
							CommonUtil.ENUM_RESULT.eResult_Failed.toString());
				}
			}
			catch (Exception ignored){
				// A cancelled pick (no result intent) or a failed read still gets its reply.
				UnityPlayer.UnitySendMessage(m_UnityObjectName, m_UnityFuncName,
						CommonUtil.ENUM_RESULT.eResult_Failed.toString());
			}
		}

        // On a pick failure this early return also skips the web view and screen-record forwarding
        // below.
        if (bSetPictureFailed) {
            UnityPlayer.UnitySendMessage(m_UnityObjectName, m_UnityFuncName,
                    CommonUtil.ENUM_RESULT.eResult_Failed.toString());
			return;
        }else if (requestCode == CommonUtil.ENUM_RESULT.eResult_Success.ordinal()) {// 按下裁切按钮后返回的结果
			// No crop is pending, so a result with this code has nothing to read.
			if (cropTempFile == "") {
				return;
			}

            try {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                Bitmap croppedBitmap = BitmapFactory.decodeFile(cropTempFile, opt); // 将切割好的图片读取出来
                // Success needs both RESULT_OK and a decodable output file; a cancelled crop
                // usually leaves no file, so decodeFile returns null.
                if (resultCode == RESULT_OK && croppedBitmap != null) {
                    try {
                        __SavePicture(croppedBitmap);
                        UnityPlayer.UnitySendMessage(m_UnityObjectName, m_UnityFuncName,
                                CommonUtil.ENUM_RESULT.eResult_Success.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        UnityPlayer.UnitySendMessage(m_UnityObjectName, m_UnityFuncName,
                                CommonUtil.ENUM_RESULT.eResult_Failed.toString());
                    }

                    // The temporary crop file is removed after saving, and the path is cleared so
                    // a later result with this code returns early.
                    File file = new File(cropTempFile); // 删除临时文件
                    if (file.exists() && file.isFile())
                        file.delete();
                    cropTempFile = "";
                } else {
                    UnityPlayer.UnitySendMessage(m_UnityObjectName, m_UnityFuncName,
                            CommonUtil.ENUM_RESULT.eResult_Failed.toString());
                    // On failure only the pending path is cleared; the temporary file is left
                    // where it is.
                    cropTempFile = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

		UniWebViewPlugin.Instance().onActivityResult(requestCode, resultCode, intent);

        // Screen-capture consent is handed to the recorder service with the result code and
        // intent; from API 26 it has to be started as a foreground service.
        if (requestCode == ENUM_RESULT.eResult_ScreenRecord.ordinal() && resultCode == RESULT_OK) {
            Intent intentRecord = new Intent(this, ScreenRecorderService.class);
            intentRecord.putExtra("code", resultCode);
            intentRecord.putExtra("data", intent);
            if (Build.VERSION.SDK_INT >= 26) {
                startForegroundService(intentRecord);
            } else {
                startService(intentRecord);
            }
            ScreenRecorderMgr.Instance().onActivityResult(intentRecord);
        }
	}

	/**
	 * Draws the source into a new ARGB_8888 bitmap of the requested size through a scale matrix
	 * with bitmap filtering, for example 2048x1024 to 1024x512 uses a scale of 0.5 on both axes.
	 */
	private Bitmap customScaleBitmap(Bitmap bitMap, int new_w, int new_h) {
		int w = bitMap.getWidth();
		int h = bitMap.getHeight();
		Bitmap newBitMap = Bitmap.createBitmap(new_w, new_h,
				Bitmap.Config.ARGB_8888);
		float wratio = new_w / (float) w;
		float yratio = new_h / (float) h;

		Matrix matrix = new Matrix();
		matrix.setScale(wratio, yratio, 0, 0);

		final Canvas canvas = new Canvas(newBitMap);
		canvas.setMatrix(matrix);
		final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(bitMap, 0, 0, paint);

		return newBitMap;
	}

    /**
     * Returns the DATA column of the first row for the URI, or null when the query gives no cursor
     * or any step throws, such as an empty cursor where getString fails.
     */
    public String getVideoPath(Uri contentUri) {
        String res = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        try {
            Cursor cursor = HookManager.queryContentResolver(getContentResolver(), contentUri, proj,
                    null, null, null);
            if (null != cursor) {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                res = cursor.getString(column_index);
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

	/**
	 * Copies the file at fullPath to m_UnitySavePath/m_ImageFileName, overwriting any existing
	 * file, and returns true only after the whole copy; a missing source returns false, and a null
	 * path throws and is caught, returning false.
	 */
	private boolean saveVideoToInternalStorage(String fullPath) {
		boolean bRet = false;
		try {
			File file = new File(fullPath);
			File dir = new File(m_UnitySavePath + "/");
			File path = new File(dir, m_ImageFileName);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			if (file.exists()) {
				InputStream in = new FileInputStream(file);
				OutputStream out = new FileOutputStream(path, false);
				byte[] buffer = new byte[1024];
				int read;
				// read returns -1 at end of stream, which ends the loop; with a 1024-byte buffer
				// it never returns 0.
				while((read = in.read(buffer)) > 0){
					out.write(buffer, 0, read);
				}
				in.close();
				out.close();
				Log.v("zq", "Video file saved successfully.");
				bRet = true;
			} else {
				Log.v("zq", "Video saving failed. Source file missing.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bRet;
	}

	/**
	 * Same destination and overwrite rule as the path overload, but the source is read through the
	 * content resolver, so no file path is needed; any failure, including a null URI, gives false.
	 */
	private boolean saveVideoToInternalStorage(Uri uri) {
		boolean bRet = false;
		try {
			File dir = new File(m_UnitySavePath + "/");
			File path = new File(dir, m_ImageFileName);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			InputStream in = context.getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(path, false);
			byte[] buffer = new byte[1024];
			int read;
			while((read = in.read(buffer)) > 0){
				out.write(buffer, 0, read);
			}
			in.close();
			out.close();
			Log.v("zq", "Video file saved successfully.");
			bRet = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bRet;
	}

	/**
	 * Asks the system crop activity for a square 900x900 crop written to tempCrop.jpg in the save
	 * directory, or in the external storage root when none is set, instead of returning the image
	 * data in the intent.
	 */
	private void __PictureScaleHandle(Uri uri) { // 进行图像的裁切操作
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 900);
		intent.putExtra("outputY", 900);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("return-data", false);

		File path = null;
        if (!"".equals(m_UnitySavePath)) {
            path = new File(m_UnitySavePath);
        } else {
            path = Environment.getExternalStorageDirectory();
        }

		if (null != path){
			File file = new File(path, "tempCrop.jpg");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file)); // 指定要从临时图片文件保存裁切后的图片
			intent.putExtra("outputFormat",	Bitmap.CompressFormat.JPEG.toString());

			// The path is stored before launching so the crop result handler can find and decode
			// the output.
			cropTempFile = file.getPath();
			startActivityForResult(intent, CommonUtil.ENUM_RESULT.eResult_Success.ordinal()); // 如果正常返回 ， 则给  CommonUtil.ENUM_RESULT.eResult_Success
		}
	}

	/**
	 *
	 * @param strObjectName
	 *            Unity 引擎的 object 名字
	 * @param strFuncName
	 *            Unity 引擎的接收系统指令的函数的名字
	 * @param strFileName
	 *            图片最后存储的文件名
	 */
	public void SettingAvaterFormMobile(String strObjectName,
			String strFuncName, String strFileName) {
		if (strFileName.equals(null) || strObjectName.equals(null)
				|| strFuncName.equals(null)) {
			CommonUtil.Log("at func [SettingAvaterFormMobile],some string is null!");
			CommonUtil.Log("strObjectName = " + strObjectName);
			CommonUtil.Log("strFuncName = " + strFuncName);
			CommonUtil.Log("strFileName = " + strFileName);

			return;
		}

		m_UnityObjectName = strObjectName;
		m_UnityFuncName = strFuncName;
		m_ImageFileName = strFileName;
		// Type 1 makes the picture result start the crop step instead of scaling.
		m_SetPicType = 1; // 表示是设置用户的头像

		ENUM_RESULT eSuc = ENUM_RESULT.eResult_Failed;
		ENUM_RESULT eSelectedView = CommonUtil.ENUM_RESULT.eResult_Picture;

		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				IMAGE_UNSPECIFIED); // 指定类型是图片
		// The picker request code is the eResult_Picture ordinal, which onActivityResult matches.
		HookManager.startActivityForResult(m_contextAct, intent, eSelectedView.ordinal());

		// Unity is told straight away that the picker opened; the success or failure reply comes
		// later from onActivityResult.
		UnityPlayer.UnitySendMessage(m_UnityObjectName, m_UnityFuncName,
				eSelectedView.toString());
	}

	/**
	 *
	 * @param strObjectName
	 *            Unity 引擎的 object 名字
	 * @param strFuncName
	 *            Unity 引擎的接收系统指令的函数的名字
	 * @param strFileName
	 *            图片最后存储的文件名
	 * @param strSavePath 指定存储的目录
	 */
	public void SettingAvaterFormMobileNew(String strObjectName, String strFuncName, String strFileName, String strSavePath)
	{
		// The save path is stored before delegating, so both the crop temp file and the final
		// picture go to this directory.
		m_UnitySavePath = strSavePath;
		SettingAvaterFormMobile(strObjectName, strFuncName, strFileName);
	}

	/**
	 *
	 * @param strObjectName
	 *            Unity 引擎的 object 名字
	 * @param strFuncName
	 *            Unity 引擎的接收系统指令的函数的名字
	 * @param strFileName
	 *            视频最后存储的文件名
	 * @param strSavePath 指定存储的目录
	 */
	public void GetVideoFromMobile(String strObjectName, String strFuncName, String strFileName, String strSavePath) {
		if (strFileName.equals(null) || strObjectName.equals(null)
				|| strFuncName.equals(null)) {
			CommonUtil.Log("at func [GetVideoFromMobile],some string is null!");
			CommonUtil.Log("strObjectName = " + strObjectName);
			CommonUtil.Log("strFuncName = " + strFuncName);
			CommonUtil.Log("strFileName = " + strFileName);
			return;
		}
		m_UnityObjectName = strObjectName;
		m_UnityFuncName = strFuncName;
		m_ImageFileName = strFileName;
		// The video picker always replaces the save path, which later picture calls without a path
		// will reuse.
		m_UnitySavePath = strSavePath;
		ENUM_RESULT eSuc = ENUM_RESULT.eResult_Failed;
		ENUM_RESULT eSelectedView = CommonUtil.ENUM_RESULT.eResult_Video;

		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_UNSPECIFIED);
		HookManager.startActivityForResult(m_contextAct, intent, eSelectedView.ordinal());

		UnityPlayer.UnitySendMessage(m_UnityObjectName, m_UnityFuncName,
				eSelectedView.toString());
	}

	public void SettingTotalAvaterFormMobile(String strObjectName,
			String strFuncName, String strFileName) {
		// 选择整张图片，缩放后保存
		if (strFileName.equals(null) || strObjectName.equals(null)
				|| strFuncName.equals(null)) {
			CommonUtil.Log("at func [SettingAvaterFormMobile],some string is null!");
			CommonUtil.Log("strObjectName = " + strObjectName);
			CommonUtil.Log("strFuncName = " + strFuncName);
			CommonUtil.Log("strFileName = " + strFileName);
			return;
		}
		m_UnityObjectName = strObjectName;
		m_UnityFuncName = strFuncName;
		m_ImageFileName = strFileName;
		// Type 2 makes the picture result scale the whole image to at most 1024x768 instead of
		// cropping.
		m_SetPicType = 2; // 表示缩放整张图片

		ENUM_RESULT eSuc = ENUM_RESULT.eResult_Failed;
		ENUM_RESULT eSelectedView = CommonUtil.ENUM_RESULT.eResult_Picture;

		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				IMAGE_UNSPECIFIED); // 指定类型是图片
		HookManager.startActivityForResult(m_contextAct, intent, eSelectedView.ordinal());

		UnityPlayer.UnitySendMessage(m_UnityObjectName, m_UnityFuncName,
				eSelectedView.toString());
	}

	/**
	 *
	 * @param strObjectName Unity 引擎的 object 名字
	 * @param strFuncName Unity 引擎的接收系统指令的函数的名字
	 * @param strFileName 图片最后存储的文件名
	 * @param strSavePath 存储指定的路径
	 */
	public void SettingTotalAvaterFormMobileNew(String strObjectName, String strFuncName, String strFileName, String strSavePath){
		// Sets the directory for the scaled picture before running the normal whole-image flow.
		m_UnitySavePath = strSavePath;
		SettingTotalAvaterFormMobile(strObjectName, strFuncName, strFileName);
	}

	@SuppressLint("SdCardPath")
	private void __SavePicture(Bitmap orginalBitMap) throws IOException { // 最后保存为文件资源时候调用
		String sdcardDirPath;
		File path = null;
		FileOutputStream out = null;
		try {
            if (!"".equals(m_UnitySavePath)) {
                sdcardDirPath = m_UnitySavePath;
                path = new File(sdcardDirPath);
            } else {
                path = context.getExternalFilesDir(null);
                sdcardDirPath = path.getPath();
            }
			if (null != path) {
				if (!path.exists())
					path.mkdirs();
			}
			out = new FileOutputStream(sdcardDirPath	+ "/" + m_ImageFileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		orginalBitMap.compress(Bitmap.CompressFormat.PNG, 100, out);
		try {
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies until end of stream; neither stream is closed or flushed, so the caller keeps
	 * ownership of both.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException
	{
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * File kinds that saveToDCIM can publish; each one maps to a MIME type and a target
	 * collection.
	 */
	enum MediaType {
		JPG, PNG, MP4
	}

	/**
	 * Maps each kind to its MIME type; JPG and any other value give image/jpeg.
	 */
	private static String getMimeType(MediaType filetype) {
		switch (filetype) {
			case JPG:
				return "image/jpeg";
			case PNG:
				return "image/png";
			case MP4:
				return "video/mp4";
			default:
				return "image/jpeg";
		}
	}

	@SuppressLint("NewApi")
	public void saveToDCIM(String path, String fileName) {
        MediaType filetype = MediaType.JPG;
        int i = fileName.lastIndexOf(".");
        String ext = "";
        if (i >= 0) {
            ext = fileName.substring(i + 1).toLowerCase(Locale.ENGLISH);
        }
        if (i >= 0 && "png".equals(ext)) {
            filetype = MediaType.PNG;
        } else if (i >= 0 && "mp4".equals(ext)) {
            filetype = MediaType.MP4;
        }
        String mimeType = getMimeType(filetype);
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        if (filetype == MediaType.MP4) {
            values.put(MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaColumns.MIME_TYPE, mimeType);
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            values.put(MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaColumns.MIME_TYPE, mimeType);
        }
        // The DCIM subfolder can only be given from API 29; earlier versions leave placement to
        // the media store's default.
        if (Build.VERSION.SDK_INT >= 29) {
            values.put(MediaColumns.RELATIVE_PATH, "DCIM/QianNvPhoto");
        }
        // The media entry is created first and then filled; without a URI there is nothing to
        // write into.
        Uri uri = resolver.insert(contentUri, values);
        if (uri == null) {
            return;
        }

        OutputStream os = null;
        FileInputStream fis = null;
        try {
            Bitmap mBitmap = BitmapFactory.decodeFile(path, new BitmapFactory.Options());
            os = resolver.openOutputStream(uri);
            if (filetype == MediaType.PNG || filetype == MediaType.JPG) {
                // Images are re-encoded from the decoded bitmap, JPEG at quality 90, instead of
                // being copied byte for byte; MP4 files are copied raw below.
                mBitmap.compress(filetype == MediaType.PNG ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, os);
            } else if (filetype == MediaType.MP4) {
                fis = new FileInputStream(path);
                if (os != null) {
                    byte[] buffer = new byte[1024];
                    int byteCount = 0;
                    while ((byteCount = fis.read(buffer)) != -1) {// 循环从输入流读取 buffer字节
                        os.write(buffer, 0, byteCount);// 将读取的输入流写入到输出流
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write removes the entry inserted above, so no empty item stays in the
            // gallery.
            resolver.delete(uri, null, null);
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
	}

	/**
	 * Opens the barcode camera activity with UI, default text, symbol mask and orientation passed
	 * as extras under the keys declared below.
	 */
	public static void launchScannerImpl(Activity activity, boolean showUI, String def, int mask, boolean landscape) {
		Intent intent = new Intent(activity, CameraActivity.class);
		intent.putExtra(EXTRA_BOOLEAN_UI, showUI);
		intent.putExtra(EXTRA_STRING_TXT, def);
		intent.putExtra(EXTRA_INT_SYMBOLS, mask);
		intent.putExtra(EXTRA_BOOLEAN_LANDSCAPE, landscape);
		HookManager.startActivity(activity, intent);
	}
	// The options you can set to initialize the scanner
	public static final String EXTRA_BOOLEAN_UI = "show_ui";
	public static final String EXTRA_STRING_TXT = "default_text";
	public static final String EXTRA_INT_SYMBOLS = "symbols_mask";
	public static final String EXTRA_BOOLEAN_LANDSCAPE = "force_landscape";

    /**
     * Does nothing when the Facebook plugin failed to load in onCreate.
     */
    public void shareToFacebook(String imageName) {
        if (facebookPlugin != null) {
            facebookPlugin.shareToFacebook(imageName);
        }
    }
}
