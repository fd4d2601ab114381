/*
 * Detects blowing into the microphone by polling raw PCM from an AudioRecord on a background
 * thread and sending a Unity message when a loudness measure passes a threshold. The static entry
 * points share one lazily created instance and the static flag mIsRunning. That flag both blocks a
 * second thread from starting and ends the loop of the running one. The thread also stores a
 * normalised loudness in mAverageAmplitude, which GetCurrentVoiceAmplitude clamps to 0 through 1.
 */
package com.netease.l10;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

public class BlowDetector {
        /**
         * Scales the trigger level: the loop fires when the average exceeds 6500 times this
         * factor, e.g. 3250 at the default 0.5.
         */
        private static float mDetectFacor=0.5f;
        private static boolean mIsRunning;
        public void StartDetect_IMP() {
            // Because the flag is static, a start while a thread is already running does nothing.
            if (!mIsRunning) {
                mIsRunning=true;
                RecordThread recordThread = new RecordThread(new ChangeState() {
                    @Override
                    public void change() {
                        // Runs on the main thread, because RecordThread posts it through a Handler
                        // on the main looper.
                        UnityPlayer.UnitySendMessage("VoiceListener", "OnDetectBlow", "");
                    }
                });
                recordThread.start();

            }
        }
        public void StopDetect_IMP() {
            // Only clears the flag; the thread sees it on its next pass, leaves the loop and
            // releases the AudioRecord itself.
            mIsRunning=false;
        }

        private static BlowDetector Inst;

        private static float mAverageAmplitude;
        public static void StartDetectBlow(){
            if(Inst==null){
                Inst=new BlowDetector();
            }
            mAverageAmplitude=0.0f;
            Inst.StartDetect_IMP();
        }
        public static void StopDetectBlow(){
            if(Inst==null){
                Inst=new BlowDetector();
            }
            mAverageAmplitude=0.0f;
            Inst.StopDetect_IMP();
        }
        public static void SetDetectFactor(float factor){
            mDetectFacor=factor;
        }
        public static float GetCurrentVoiceAmplitude(){
            // A value of 1.0 matches an average of MIN_VALUE; e.g. an average of 9750 gives 1.5,
            // returned as 1.0.
            float amp=mAverageAmplitude;
            if(amp<0) {
                amp=0.0f;
            }
            if(amp>1.0f){
                amp=1.0f;
            }
            return amp;
        }

        public class RecordThread extends Thread {

            //AudioRecord录音对象
            private AudioRecord mAudioRecord;
            //缓冲区字节大小
            private int bufferSizeInBytes = 100;
            //回调
            private ChangeState mCallback;
            //用于在主线程执行回调
            private Handler mHandler;
            private static final int MIN_VALUE = 6500;//平均值超过 MIN_VALUE * mDetectFacor 就触发
            private static final int SAMPLE_RATE = 8000;//采样率

            @SuppressLint("MissingPermission")
            public RecordThread(final ChangeState callback) {
                mCallback = callback;
                Looper mainLooper = Looper.getMainLooper();
                mHandler = new Handler(mainLooper);

                // Sized to the platform minimum for 8 kHz mono 16-bit input; every read asks for
                // exactly this many bytes.
                bufferSizeInBytes = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                        SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        bufferSizeInBytes);

            }
            @Override
            public void run() {
                super.run();
                mAudioRecord.startRecording();
                byte[] buffer = new byte[bufferSizeInBytes];
                while (mIsRunning) {
                    try {
                        // The short sleep paces the loop; an interrupt is only logged and the loop
                        // continues.
                        sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Adding one keeps the divisor nonzero when a read returns zero bytes.
                    int bufferReadSize = mAudioRecord.read(buffer, 0, bufferSizeInBytes) + 1;
                    int v = 0;
                    // Sums the squares of every byte in the buffer; divided below by the bytes
                    // read plus one, this gives a mean-square value on the byte scale.
                    for (int i = 0; i < buffer.length; i++) {
                        v += buffer[i] * buffer[i];
                    }

                    int amp = v / bufferReadSize;

                    Integer data = amp;
                    mAverageAmplitude=data*1.0f/MIN_VALUE;
                    // Every pass above the threshold posts another callback, so a sustained blow
                    // sends one message per loop pass.
                    if (data > MIN_VALUE *mDetectFacor) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mCallback.change();
                            }
                        });
                    }
                }
                mAudioRecord.stop();
                mAudioRecord.release();
            }
        }
        public interface ChangeState {
            public void change();
        }
    }
