/*
 * A started service without binding that holds or drops a foreground notification on request; any
 * other action is ignored. It returns START_NOT_STICKY, so the system does not restart it with a
 * null intent after killing it.
 */
package garnotix.mxhdplayer.video.player.videoplayer.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import garnotix.mxhdplayer.video.player.videoplayer.R;

/**
 * Keeps the app in the foreground with a plain notification while FloatingVideoView's popup
 * floats: "action.floatstartforeground" enters the foreground, "action.floatstopforeground"
 * leaves it and stops the service.
 */
public class DummyNotification extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ("action.floatstartforeground".equals(intent.getAction())) {
            Notification.Builder builder;
            // Notification channels exist from Android 8.0; before that, the builder takes no
            // channel id. Creating an existing channel again leaves it unchanged, so repeated
            // starts do not duplicate it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(new NotificationChannel("102", "Popup player",
                        NotificationManager.IMPORTANCE_LOW));
                builder = new Notification.Builder(this, "102");
            } else {
                builder = new Notification.Builder(this);
            }
            // Every start reuses notification id 102, so a second start replaces the notification
            // instead of adding another.
            startForeground(102, builder.setSmallIcon(R.drawable.audio_icon)
                    .setContentTitle("Popup player is running").build());
        } else if ("action.floatstopforeground".equals(intent.getAction())) {
            // Passing true also removes the notification before the service stops itself.
            stopForeground(true);
            stopSelf();
        }
        return START_NOT_STICKY;
    }
}
