/*
 * Runs as a foreground service that turns a granted screen-capture result into a recording.
 * onStartCommand first posts the foreground notification. It then rebuilds a MediaProjection from
 * the code and data extras through the manager's projection manager. It hands that projection to a
 * new ScreenRecorder that writes an MP4 into the public DCIM folder. The recorder is stored on the
 * shared manager, whose StopRecord later quits it and stops this service.
 */
package com.netease.tools;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.netease.l10.R;
import com.netease.ntunisdk.unisdk4UnityPlugin.AndroidPlugin;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.Date;

@SuppressLint("NewApi")
public class ScreenRecorderService extends Service
{
	/**
	 * Id passed to startForeground, which must not be zero.
	 */
	int notification_identifier = 111;
    String notification_id = "com.netease.tools.screenRecorderService_id";
    String notification_name = "com.netease.tools.screenRecorderService_name";
    /**
     * Builds the notification and promotes the service to the foreground. On Android O and later
     * the channel must be created and its id set on the builder, or the notification cannot be
     * shown.
     */
    @android.annotation.SuppressLint("NewApi")
    public void createNotificationChannel()
    {
        // Build the foreground notification.
        Notification.Builder builder = new Notification.Builder(this.getApplicationContext());

        Intent nfIntent = new Intent(this, AndroidPlugin.class);

        builder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, PendingIntent.FLAG_IMMUTABLE))
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(UnityPlayer.currentActivity.getString(R.string.NOTIFY_SCREENRECORDER_TITLE))
                .setContentText(UnityPlayer.currentActivity.getString(R.string.NOTIFY_SCREENRECORDER_CONTENT))
                .setWhen(System.currentTimeMillis());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            builder.setChannelId(notification_id);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(notification_id, notification_name, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }

        Notification notification = builder.build();
        notification.defaults = Notification.DEFAULT_SOUND;

        startForeground(notification_identifier, notification);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent carries no capture result, so neither the notification nor a recorder is
        // started.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // Foreground status is set before getMediaProjection, because recent Android releases
        // require a running foreground service for that call.
        createNotificationChannel();
        // Both extras are read as the result code and data intent of the capture permission
        // request.
        int code = intent.getIntExtra("code", -1);
        Intent data = intent.getParcelableExtra("data");

        MediaProjection mediaProjection = null;
        try {
            mediaProjection = ScreenRecorderMgr.Instance().mMediaProjectionManager.getMediaProjection(code, data);


        } catch (Exception e) {
            e.printStackTrace();
            return super.onStartCommand(intent, flags, startId);
        }

        // Both failure paths leave the notification up and no recorder on the manager, so
        // IsRecording stays false.
        if (mediaProjection == null) {
            Log.e("@@", "media projection is null");
            return super.onStartCommand(intent, flags, startId);
        }

        // video size
        final int width = 1280;
        final int height = 720;
        // The name embeds the start time in milliseconds: a start at time t gives qnyh-t.mp4.
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "qnyh"+ "-" + new Date().getTime() + "" + "." + "mp4");
        // 6,000,000 bits per second, that is 6 Mbps, for the 1280x720 output.
        final int bitrate = 6000000;
        // The recorder is published on the manager before start, so StopRecord and IsRecording can
        // see it.
        ScreenRecorderMgr.Instance().mRecorder = new ScreenRecorder(width, height, bitrate, 1, mediaProjection, file.getAbsolutePath());
        ScreenRecorderMgr.Instance().mRecorder.start();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
