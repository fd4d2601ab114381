/*
 * Captures a frame from the live publisher, optionally pairs it side by side with a frame from a
 * player, saves the result as a JPEG and uploads it as the stream cover. Capture results, merging
 * and uploading run on a dedicated HandlerThread: the public entry points and the capture callback
 * only post messages, which messageHandler handles one at a time. A MSG_CREATE_COVER round asks
 * the publisher for a frame through a CoverDelivery and, when merging, asks the engine listener
 * for a player frame and arms a timeout. Each arriving frame calls dispatchCover, and the uploaded
 * flag allows one upload per round. While enabled and streaming, each round schedules the next;
 * release stops the thread and drops the bitmaps.
 */
package com.netease.cc.newlive.cover;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.netease.cc.newlive.ccliveengine.InnerCCEngineListener;
import com.netease.cc.newlive.ccliveengine.LiveItem;
import com.netease.cc.newlive.render.image.ImageScaler;
import com.netease.cc.newlive.utils.EnvConfig;
import com.netease.cc.newlive.utils.HttpUtils;
import com.netease.cc.newlive.utils.LogUtil;
import com.netease.cc.newlive.utils.UploadParams;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The type Cover helper.
 */
public class CoverHelper
    implements
        Handler.Callback
{
    private static final String TAG = "CoverHelper";

    /*封面定时生成间隔 单位毫秒*/
    private static final int COVER_UPLOAD_INTERVAL = 300 * 1000;

    /*封面拼图结果消息*/
    private static final int MERGE_COVER_SUCCEED = 2002;

    /*封面拼图超时时间*/
    private static final int COVER_CAPTURE_TIMEOUT = 5000;

    /*拼图超时消息*/
    private static final int MSG_COVER_CAPTURE_TIMEOUT = 1002;

    /*主播封面生成消息*/
    private static final int MSG_CREATE_COVER = 1000;

    /**
     * LIVE截图完成消息
     */
    private static final int MSG_LIVE_CAPTURE_COMPLETED = 1004;

    /**
     * PLAYER截图完成消息
     */
    private static final int MSG_PLAYER_CAPTURE_COMPLETED = 1003;

    /**
     * LIVE封面截图完成消息
     */
    private static final int MSG_LIVE_COVER_CAPTURE_COMPLETED = 1001;

    /**
     * 不透明黑色像素值
     */
    private static final int BLACK_FRAME_MAX_VALUE = -16777216;

    /**
     * Set when the live half of the current round is stored; cleared again by uploadCover.
     */
    private boolean liveCaptured = false;
    /**
     * Set when the player half arrives; with merging on, both flags must be true before an
     * unforced upload.
     */
    private boolean playerCaptured = false;
    private Bitmap playerBitmap = null;
    private Bitmap liveBitmap = null;
    private Bitmap mergedBitmap = null;
    /**
     * Blocks a second upload within one round; only MSG_CREATE_COVER sets it back to false.
     */
    private boolean uploaded = false;
    private LiveItem liveItem;
    private CoverPublisher publisher;
    private HandlerThread handlerThread = null;
    private Handler handler = null;
    private boolean mergeEnabled = false;
    /**
     * A value of 1 puts the live frame on the left and the player frame on the right; any other
     * value swaps them.
     */
    private short coverType = 0;
    /**
     * Defaults give a 320x240 landscape cover; applyEnabled swaps them to 240x320 when the live
     * config reports orientation 0.
     */
    private int coverWidth = 320;
    private int coverHeight = 240;
    private boolean enabled = false; // 封面控制
    private InnerCCEngineListener engineListener = null;
    /**
     * Passed to the publisher in each round; it may run on the publisher's thread, so it only
     * posts the frame to the handler thread instead of touching the fields.
     */
    private CoverCallback captureCallback = new CoverCallback()
    {
        @Override
        public void onCoverReady(Bitmap bitmap)
        {
            Bitmap newBitmap = null;
            if (bitmap != null) {
                newBitmap = Bitmap.createBitmap(bitmap);
            }
            if (handler != null) {
                handler.obtainMessage(MSG_LIVE_CAPTURE_COMPLETED, newBitmap).sendToTarget();
            }

        }
    };

    /**
     * 消息回调
     */
    private Handler.Callback messageHandler = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what) {
                // A live frame that passes the black check is scaled to the cover size and
                // counted; a black one is dropped and a new round is posted 30 * 1000 = 30,000 ms
                // later.
                case MSG_LIVE_CAPTURE_COMPLETED:
                    LogUtil.LOGI("[Cover] MSG_LIVE_CAPTURE_COMPLETED");
                    Bitmap liveCaptureBmp = (Bitmap) msg.obj;
                    if (!isBlackFrame(liveCaptureBmp)) {
                        liveBitmap = ImageScaler.scale(liveCaptureBmp, coverWidth, coverHeight);
                        liveCaptured = true;
                        dispatchCover(false);
                    } else {
                        LogUtil.LOGI("[Cover] MSG_LIVE_CAPTURE_COMPLETED Black Retry");
                        handler.sendEmptyMessageDelayed(MSG_CREATE_COVER, 30 * 1000);
                    }
                    // The received capture is recycled in both branches, after scaling in the
                    // non-black case.
                    if (liveCaptureBmp != null && !liveCaptureBmp.isRecycled()) {
                        liveCaptureBmp.recycle();
                    }
                    break;
                // Takes the bitmap as given, with no black-frame check and no scaling.
                case MSG_LIVE_COVER_CAPTURE_COMPLETED:
                    liveBitmap = (Bitmap) msg.obj;
                    liveCaptured = true;
                    dispatchCover(false);
                    break;
                case MSG_CREATE_COVER:
                    // Dropping any pending round first keeps a manual request and the timer from
                    // stacking; the end of this case schedules the next one, so a request at time
                    // t moves the following round to t + 300 s.
                    handler.removeMessages(MSG_CREATE_COVER);
                    LogUtil.LOGI("[Cover] MSG_CREATE_COVER " + enabled);
                    if (enabled) {
                        // Opens a new round so the frames requested below can be uploaded.
                        uploaded = false;
                        publisher.captureFrame(new CoverDelivery.Builder()
                                .setCallback(captureCallback)
                                .build());

                        // Event 2001 asks the engine for a player frame; the timeout makes sure a
                        // missing frame cannot hold the round open.
                        if (mergeEnabled && engineListener != null) {
                            // 请求播放器封面
                            engineListener.onEvent(2001, null);
                            handler.sendEmptyMessageDelayed(MSG_COVER_CAPTURE_TIMEOUT, COVER_CAPTURE_TIMEOUT);
                        }

                        // The periodic chain continues only while the stream is STREAMING;
                        // otherwise it stops until requestCover or setEnabled posts a new round.
                        if (enabled && liveItem.status == LiveItem.StreamStatus.STREAMING) {
                            handler.sendEmptyMessageDelayed(MSG_CREATE_COVER, COVER_UPLOAD_INTERVAL);
                        }
                    }
                    break;
                case MSG_PLAYER_CAPTURE_COMPLETED:
                    playerBitmap = (Bitmap) msg.obj;
                    playerCaptured = true;
                    dispatchCover(false);
                    break;
                // A timeout that arrives after the round was uploaded is ignored; otherwise the
                // merge is forced with the halves present.
                case MSG_COVER_CAPTURE_TIMEOUT:
                    if (!uploaded) {
                        LogUtil.LOGE(TAG, "ERROR MSG_COVER_CAPTURE_TIMEOUT");
                        dispatchCover(true);
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage after this callback.
            return false;
        }
    };
    private String cacheDir = "";

    /**
     * Instantiates a new Cover helper.
     *
     * @param engineListener the engine listener
     * @param liveItem       the live item
     * @param publisher      the publisher
     */
    public CoverHelper(InnerCCEngineListener engineListener,
                       LiveItem liveItem,
                       CoverPublisher publisher)
    {
        this.liveItem = liveItem;

        this.engineListener = engineListener;
        this.publisher = publisher;

        // The thread starts at construction, so every instance keeps a running looper until
        // release is called.
        this.handlerThread = new HandlerThread("CoverHelperThread");
        handlerThread.start();

        // Binding messageHandler to the thread's looper is what moves all cover work off the
        // caller's thread.
        this.handler = new Handler(this.handlerThread.getLooper(), this.messageHandler);

    }

    /**
     * Sets enabled.
     *
     * @param enabled the enabled
     */
    public void setEnabled(boolean enabled)
    {
        applyEnabled(enabled);
    }

    /**
     * Cover size is recomputed on every call when the config is present; orientation 0 gives 240
     * wide by 320 high, any other value 320 by 240.
     */
    private void applyEnabled(boolean newEnabled)
    {
        if (engineListener != null && liveItem.liveConfig != null) {
            coverWidth = (liveItem.liveConfig.getOrientation() == 0) ? 240 : 320;
            coverHeight = (liveItem.liveConfig.getOrientation() == 0) ? 320 : 240;
        }
        // Only a change of state acts, so enabling twice does not start a second periodic chain;
        // disabling removes pending rounds.
        if (newEnabled != (enabled)) {
            enabled = newEnabled;
            if (enabled == false) {
                handler.removeMessages(MSG_CREATE_COVER);
            } else {
                handler.obtainMessage(MSG_CREATE_COVER).sendToTarget();
            }
        }
    }

    /**
     * Sets merge options.
     *
     * @param mergeEnabled the merge enabled
     * @param coverType    the cover type
     */
    public void setMergeOptions(boolean mergeEnabled, short coverType)
    {
        // Read by dispatchCover and mergeAndSend at dispatch time, so a change applies from the
        // next frame handled.
        this.mergeEnabled = mergeEnabled;
        this.coverType = coverType;
    }

    /**
     * Trigger capture.
     */
    public void triggerCapture()
    {
       requestCover();
    }

    /**
     * Request cover.
     */
    public void requestCover()
    {
        // The round itself checks enabled, so a request while disabled posts a message that does
        // nothing.
        if (handler != null) {
            handler.obtainMessage(MSG_CREATE_COVER).sendToTarget();
        }
    }

    /**
     * On player capture.
     *
     * @param bitmap the bitmap
     */
    public void onPlayerCapture(Bitmap bitmap)
    {
        // The bitmap becomes playerBitmap and is later recycled here, so the caller hands over
        // ownership of it.
        if (handler != null) {
            handler.obtainMessage(MSG_PLAYER_CAPTURE_COMPLETED, bitmap).sendToTarget();
        }
    }

    /**
     * Maps message codes 701 to 705 onto the public methods; 701 expects a Boolean obj, 702 a
     * Boolean obj with the cover type in arg1, and 703 a Bitmap obj.
     */
    @Override
    public boolean handleMessage(Message msg)
    {
        switch (msg.what) {
            case 701:
                setEnabled((Boolean)msg.obj);
                break;
            case 702:
                setMergeOptions((Boolean)msg.obj, (short)msg.arg1);
                break;
            case 703:
                onPlayerCapture((Bitmap) msg.obj);
                break;
            case 704:
                triggerCapture();
                break;
            case 705:
                requestCover();
                break;
            default:
                break;
        }
        return false;
    }


    /**
     * 黑帧判断
     *
     * @param b 截图
     * @return 是否是黑色
     */
    private boolean isBlackFrame(Bitmap b)
    {
        // A null or recycled bitmap counts as not black, so it is never retried as black.
        if (b == null || b.isRecycled()) {
            return false;
        }
        // Only two pixels are sampled, the top-left and the center; for a 320x240 frame these are
        // (0, 0) and (160, 120), and both must be opaque black.
        int widthCenter = b.getWidth() / 2;
        int heightCenter = b.getHeight() / 2;
        return b.getPixel(0, 0) == BLACK_FRAME_MAX_VALUE
                && b.getPixel(widthCenter, heightCenter) == BLACK_FRAME_MAX_VALUE;
    }

    /**
     * With merging on, every arrival goes to mergeAndSend, which waits for both halves unless
     * forced; with merging off, only the live frame matters and a player frame is just stored.
     */
    private void dispatchCover(boolean forceUpdate)
    {
        if (uploaded) {
            return;
        }

        if (mergeEnabled) {
            mergeAndSend(forceUpdate);
        } else if (liveCaptured && liveBitmap != null) {
            uploadCover(liveBitmap);
        }
    }

    /**
     * Writes the bitmap to a fixed file, then uploads it with the token and uid from
     * liveItem.uploadParams to an endpoint chosen by EnvConfig.isDev.
     */
    private void uploadCover(Bitmap bitmap)
    {
        Log.i(TAG, "upload Cover " + "");
        File coverFile = saveBitmap(bitmap, "live_cover");
        if (coverFile != null && coverFile.exists()) {
            UploadParams uploadParams = liveItem.uploadParams;
            String host = EnvConfig.isDev ? "https://vapi.dev.live.example/updatecover" : "https://cgi.live.example/updatecover";
            HttpUtils.uploadImage(host, coverFile, uploadParams.token, uploadParams.uid);
        }
        // The round is marked uploaded even when the file could not be written, so a failed save
        // waits for the next round instead of retrying.
        liveCaptured = false;
        playerCaptured = false;
        uploaded = true;
        recycleBitmaps();
    }

    /**
     * 合并直播与播放器封面后上传
     *
     * @param forceUpdate 是否需要强制更新
     * @return false
     */
    private boolean mergeAndSend(boolean forceUpdate)
    {

        Log.e(TAG, "checkAndSendMergeCover isPlayerCoverCaptured:" + playerCaptured + " isLiveCoverCaptured:" + liveCaptured);
        // A forced call may have one or both halves missing; mergeBitmaps then fails and the live
        // bitmap alone is uploaded.
        if (forceUpdate || (playerCaptured && liveCaptured)) {
            // 左半部分位图
            Bitmap bitmap1 = coverType == 1 ? liveBitmap : playerBitmap;

            // 右半部分位图
            Bitmap bitmap2 = coverType == 1 ? playerBitmap : liveBitmap;

            // 合成结果
            boolean result = mergeBitmaps(bitmap1, bitmap2, coverWidth, coverHeight);
            if (result) {
                uploadCover(mergedBitmap);
            } else {
                // 合成失败，只上传LIVE视频封面
                uploadCover(liveBitmap);
            }
            // Reports the merge outcome to the engine as event 2002 with "success" or "failed".
            engineListener.onEvent(MERGE_COVER_SUCCEED, result ? "success" : "failed");
            recycleBitmaps();
        }

        return false;
    }

    /**
     * 位图同步融合
     *
     * @param bitmap1 左半部分位图
     * @param bitmap2 右半部分位图
     * @param width   拼接图的宽度
     * @param height  拼接图的高度
     * @return 是否融合成功
     */
    private boolean mergeBitmaps(Bitmap bitmap1, Bitmap bitmap2,
                                 int width, int height)
    {
        // A missing half or a zero size fails the merge before any bitmap is allocated.
        if (bitmap1 == null || bitmap2 == null || width == 0 || height == 0) {
            return false;
        }

        Bitmap bitmap1_crop = null;
        Bitmap bitmap2_crop = null;
        boolean isSucceeded = false;

        try {
            // The canvas uses the left bitmap's config; each half is width / 2 wide, so a 320x240
            // cover gets two 160x240 halves drawn at x = 0 and x = 160.
            mergedBitmap = Bitmap.createBitmap(width, height, bitmap1.getConfig());

            bitmap1_crop = scaleAndCrop(bitmap1, width / 2, height);
            bitmap2_crop = scaleAndCrop(bitmap2, width / 2, height);
            if (bitmap1_crop != null && bitmap2_crop != null) {
                Canvas canvas = new Canvas(mergedBitmap);
                if (bitmap1_crop != null) {
                    canvas.drawBitmap(bitmap1_crop, 0, 0, null);
                }
                if (bitmap2_crop != null) {
                    canvas.drawBitmap(bitmap2_crop, width / 2, 0, null);
                }
                isSucceeded = true;
            } else {
                LogUtil.LOGE("bitmap1_crop:" + (bitmap1_crop != null)
                        + "bitmap2_crop:" + (bitmap2_crop != null));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.LOGE("[error] merge bitmap exception:" + ex.toString());
        } finally {
            // 回收裁剪后的位图
            if (bitmap1_crop != null) {
                bitmap1_crop.recycle();
            }

            if (bitmap2_crop != null) {
                bitmap2_crop.recycle();
            }
        }

        return isSucceeded;
    }

    private void recycleBitmaps()
    {
        if (mergedBitmap != null && !mergedBitmap.isRecycled()) {
            mergedBitmap.recycle();
            mergedBitmap = null;
        }
        if (liveBitmap != null && !liveBitmap.isRecycled()) {
            liveBitmap.recycle();
            liveBitmap = null;
        }
        if (playerBitmap != null && !playerBitmap.isRecycled()) {
            playerBitmap.recycle();
            playerBitmap = null;
        }
    }

    /**
     * Center-crops the source to the target aspect ratio, then scales the crop to the target size;
     * returns null for a null or zero-sized source or when creation throws.
     */
    private Bitmap scaleAndCrop(Bitmap source, int targetWidth, int targetHeight)
    {
        if (source == null) {
            return null;
        }

        Bitmap result = null;
        int picWidth = source.getWidth();
        int picHeight = source.getHeight();

        if (picWidth != 0 && picHeight != 0) {
            try {
                Matrix matrix = new Matrix();
                float scale = 1f;
                int cutPicWidth = 0;
                int cutPicHeight = 0;

                // 目标的高宽比例 大于 源图片的高宽比例，则居中裁剪左右
                // 否则居中裁剪上下
                if ((targetHeight / (float) targetWidth) > (picHeight / (float) picWidth)) {
                    float divideFactor = (float) (targetHeight) / targetWidth;
                    cutPicWidth = (int) (picHeight / divideFactor);
                    cutPicHeight = picHeight;
                } else {
                    float divideFactor = (float) (targetHeight) / targetWidth;
                    cutPicWidth = picWidth;
                    cutPicHeight = (int) (picWidth * divideFactor);
                }
                float heightScale = (float) targetHeight / cutPicHeight;
                float widthScale = (float) targetWidth / cutPicWidth;
                // The larger factor is used so that neither side ends up below the target; in the
                // example both factors are 0.5, giving exactly 160x240.
                scale = heightScale > widthScale ? heightScale : widthScale;
                matrix.postScale(scale, scale);

                // The offsets center the crop; in the example posx = (640 - 320) / 2 = 160 and
                // posy = 0.
                int posx = (picWidth - cutPicWidth) / 2;
                int posy = (picHeight - cutPicHeight) / 2;

                LogUtil.LOGI(TAG, "[Magic] picwidth:" + picWidth
                        + " picheight:" + picHeight
                        + " targetWidth:" + targetWidth
                        + " targetHeight:" + targetHeight
                        + " cutPicWidth:" + cutPicWidth
                        + " cutPicHeight:" + cutPicHeight
                        + " posX:" + posx
                        + " posY:" + posy
                        + " scale:" + scale);
                // Crop and scale happen in one call, as the matrix is applied to the cropped
                // region.
                result = Bitmap.createBitmap(source, posx, posy, cutPicWidth, cutPicHeight, matrix, false);
            } catch (Exception ex) {
                LogUtil.LOGE("[Error] getScaledBitmap " + ex.toString());
            }

        } else {
            LogUtil.LOGE("[Error] pic param error" + " width:" + picWidth + " height:" + picHeight);
        }

        return result;
    }

    /**
     * Always writes under the same name, so each upload overwrites the previous file. Returns null
     * when writing failed (a missing bitmap included), so nothing is uploaded.
     */
    private File saveBitmap(Bitmap bitmap, String fileName)
    {
        File temp = getCoverFile(fileName);
        if (temp == null) {
            return null;
        }
        if (temp.exists()) {
            temp.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(temp);
            // Quality 100 is the highest JPEG setting, trading file size for fidelity.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return temp;
    }

    private File getCoverFile(String name)
    {
        String path = buildPath(name);
        if (path.isEmpty()) {
            return null;
        }
        return (new File(path));
    }

    /**
     * The directory is fetched from the engine listener on first use and reused afterwards.
     */
    private String buildPath(String fileName)
    {
        if (cacheDir.isEmpty() && engineListener != null) {
            cacheDir = engineListener.getFilesDirPath();
        }
        return (cacheDir + "/" + fileName);
    }

    /**
     * Release.
     */
    public void release()
    {
        if (handlerThread != null) {
            // quitSafely lets messages that are already due finish, and join waits for them, so
            // the fields below are cleared after the last one. Afterwards requestCover and
            // onPlayerCapture see a null handler and do nothing.
            handlerThread.quitSafely();
            try {
                handlerThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handlerThread = null;
        }
        // These are cleared only after the thread has finished, so no message handler can still be
        // using them.
        handler = null;
        engineListener = null;
        messageHandler = null;
        if (playerBitmap != null) {
            if (!playerBitmap.isRecycled()) {
                playerBitmap.recycle();
            }
            playerBitmap = null;
        }
        recycleBitmaps();
    }

    /**
     * 封面回调.
     */
    public interface CoverCallback
    {
        /**
         * On cover ready.
         *
         * @param bitmap Bitmap
         */
        void onCoverReady(Bitmap bitmap);
    }
}
