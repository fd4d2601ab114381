/*
 * Shows a video as a full-screen overlay on the Unity activity through one static instance.
 * PlayClickJumpVideo and PlayVideo set the mode and call ShowVideoView, which works on the UI
 * thread: it inflates a layout, starts the VideoView and registers the instance for headset plug
 * broadcasts. Completion, a tap on either button or StopVideo leads to removeNewView, which hides
 * the overlay, clears the view fields, unregisters the receiver and notifies Unity. OnResume and
 * OnPause pass activity lifecycle events to the running video.
 */
package com.netease.tools;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.VideoView;

import com.netease.l10.R;
import com.unity3d.player.UnityPlayer;

public class VideoPlayer extends BroadcastReceiver
{
    /**
     * The single instance the static entry points act on; its view fields are non-null only while
     * an overlay is shown.
     */
    static VideoPlayer m_Inst = new VideoPlayer();
    private ViewGroup newView;
    private VideoView video;
    private Button jump_button;
    private Button fullscreen_button;
    /**
     * When true, the full-screen button skips the video; when false, it shows or hides the skip
     * button. The flag also selects which layout is inflated.
     */
    private boolean click_to_jump = true;
    private View currView;
    public void ShowVideoView(final String path)
    {
        final Activity a = UnityPlayer.currentActivity;
        a.runOnUiThread(new Runnable() {
            public void run()
            {
                // An overlay that is already shown is stopped, hidden and unregistered first,
                // which keeps one receiver registration per shown overlay.
                if(newView != null)
                {
                    if(video != null) {
                        video.stopPlayback();
                        video.setVisibility(View.GONE);
                    }
                    newView.setVisibility(View.GONE);
                    a.unregisterReceiver(VideoPlayer.this);
                }
                currView = a.getCurrentFocus();
                IntentFilter localIntentFilter = new IntentFilter();
                localIntentFilter.addAction("android.intent.action.HEADSET_PLUG");
                a.registerReceiver(VideoPlayer.this, localIntentFilter);

                if(click_to_jump)
                {
                    newView = (ViewGroup) View.inflate(a, R.layout.jump_video_2, null);
                }
                else
                {
                   newView = (ViewGroup) View.inflate(a, R.layout.jump_video, null);
                }

                a.addContentView(newView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                video = (VideoView) newView.findViewById(R.id.video_view); //在你新建的那个布局中的VideoView控件
                jump_button = (Button) newView.findViewById(R.id.jump_button);
                // The skip button starts hidden; in PlayVideo mode, taps on the full-screen button
                // reveal it.
                jump_button.setVisibility(Button.INVISIBLE);
                fullscreen_button = (Button) newView.findViewById(R.id.fullscreen_button);

                // Any path starting with http, https included, is played as a network URI, and
                // anything else as a local file path.
                if (path.startsWith("http")) {
                    video.setVideoURI(Uri.parse(path));
                } else {
                    video.setVideoPath(path);
                }
                video.requestFocus();
                video.start();
                // Places the video surface above the activity window so it is not covered.
                video.setZOrderOnTop(true);
                // When playback ends on its own, the overlay closes the same way as a skip.
                video.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {
                    public void onCompletion(MediaPlayer mp)
                    {
                        removeNewView();
                    }
                });


                // set listeners
                jump_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(video!=null)
                        {
                            video.stopPlayback();
                        }
                        removeNewView();
                    }
                });
                if(click_to_jump)
                {
                    fullscreen_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (video != null) {
                                video.stopPlayback();
                            }
                            removeNewView();
                        }
                    });
                }
                else
                {
                    fullscreen_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(jump_button == null ) return;
                            if(jump_button.getVisibility() != View.VISIBLE)
                            {
                                jump_button.setVisibility(Button.VISIBLE);
                            }
                            else
                            {
                                jump_button.setVisibility(Button.INVISIBLE);
                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * Acts only while an overlay exists, so later calls do nothing. This covers completion plus a
     * skip, or StopVideo after the video ended, and it means the receiver is unregistered once per
     * shown overlay.
     */
    public void removeNewView()
    {
        final Activity a = UnityPlayer.currentActivity;
        a.runOnUiThread(new Runnable() {
            public void run()
            {
                if(newView != null)
                {
                    if(video != null) {
                        video.setVisibility(View.GONE);
                    }
                    if(newView != null) {
                        newView.setVisibility(View.GONE);
                    }
                    newView = null;
                    video = null;
                    jump_button = null;
                    fullscreen_button = null;
                    a.unregisterReceiver(VideoPlayer.this);
                    // Sent on every close path, whether the video finished or was skipped.
                    UnityPlayer.UnitySendMessage("VoiceListener", "OnStopPlayVideo", "");
                }
            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Any headset plug or unplug broadcast restarts playback and keeps the video on top. With
        // no overlay, the broadcast is ignored.
        if(video!=null)
        {
            video.requestFocus();
            video.start();
            video.setZOrderOnTop(true);
        }
    }

    public static void OnResume()
    {
        if(m_Inst.video!=null)
        {
            m_Inst.video.requestFocus();
            m_Inst.video.start();
            m_Inst.video.setZOrderOnTop(true);
        }

    }

    public static void OnPause()
    {
        if(m_Inst.video!=null)
        {
            // VideoView keeps its position when paused, so the start in OnResume continues from
            // there.
            m_Inst.video.pause();
            m_Inst.video.setZOrderOnTop(true);
        }
    }

    public static void PlayClickJumpVideo(String url)
    {
        m_Inst.click_to_jump = true;
        m_Inst.ShowVideoView(url);
    }

    /**
     * 播放背景视频
     *
     * @param videoPath 视频路径或地址
     */
    public static void PlayVideo(String videoPath)
    {
        m_Inst.click_to_jump = false;
        m_Inst.ShowVideoView(videoPath);
    }

    public static void StopVideo()
    {
        m_Inst.removeNewView();
        // The mode flag is reset at once, while the removal itself runs later on the UI thread.
        m_Inst.click_to_jump = false;
    }
}
