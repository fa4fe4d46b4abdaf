/*
 * Plays a media file's audio in a foreground service that is driven entirely by intent actions.
 * The first "action.startforeground" loads preferences, requests audio focus, registers a
 * noisy-output receiver, creates the MediaPlayer at the requested position and posts the
 * notification. Later actions come from the notification's buttons: play/pause, repeat, jump to
 * start, stop, or hand the current position back to the video screen. After play, pause, repeat
 * and completion changes, showNotification rebuilds both layouts from isPaused and the
 * "isRepeatOn" preference. Audio focus callbacks and the receiver pause, duck or resume through
 * the same methods, and isInterrupted marks the pauses caused by focus loss.
 */
package garnotix.mxhdplayer.video.player.videoplayer.service;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import garnotix.mxhdplayer.video.player.videoplayer.Actvity.VideoSaxPlayer;
import garnotix.mxhdplayer.video.player.videoplayer.R;
import garnotix.mxhdplayer.video.player.videoplayer.player.utility.Util;

import java.io.File;

public class NotificationService extends Service implements AudioManager.OnAudioFocusChangeListener {
    private AudioManager audioManager;
    /**
     * Start offset in milliseconds, read from the "Duration" extra; "action.videoresume" reuses it
     * to hold the current position it passes on.
     */
    private int position;
    public MediaPlayer mediaPlayer;
    /**
     * Chooses the play or pause icon in showNotification, so it is set before the first
     * notification is built.
     */
    public Boolean isPaused;
    private Notification status;
    /**
     * True only while a pause caused by focus loss is pending, so that a focus gain resumes only
     * those pauses and not pauses the user made.
     */
    private Boolean isInterrupted = false;
    /**
     * Set once non-looping playback reaches its end; it keeps focus changes from ducking or
     * pausing a finished track.
     */
    public Boolean isCompleted;
    /**
     * Assigned only on the first "action.startforeground"; the repeat action and showNotification
     * read it afterwards.
     */
    private SharedPreferences prefs;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started with actions, never bound.
        return null;
    }

    private String audioPath;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent.getAction().equals("action.startforeground")) {
            // A second start replaces the current player, while focus and the receiver from the
            // first start are kept, so they are not requested or registered twice.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                stopForeground(true);
            } else {
                prefs = PreferenceManager.getDefaultSharedPreferences(this);
                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    audioManager.requestAudioFocus(NotificationService.this,
                            AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                }
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
                registerReceiver(receiver, intentFilter);
            }
            // The file path and start position come from the extras "audioPath" and "Duration".
            audioPath = (String) intent.getExtras().get("audioPath");
            position = intent.getIntExtra("Duration", 0);
            mediaPlayer = MediaPlayer.create(this, Uri.fromFile(new File(audioPath)));
            // A missing or unplayable file gives no player, so the service just stops.
            if (mediaPlayer == null) {
                stopForeground(true);
                stopSelf();
                return START_NOT_STICKY;
            }

            isPaused = isCompleted = false;

            // For example, "Duration" 30000 starts playback 30 seconds into the file.
            mediaPlayer.seekTo(position);
            mediaPlayer.start();
            // Repeat defaults to on when the preference has never been written.
            if (prefs.getBoolean("isRepeatOn", true)) {
                mediaPlayer.setLooping(true);
            } else {
                mediaPlayer.setLooping(false);
            }
            showNotification();
        } else if (intent.getAction().equals("action.play")) {
            if (mediaPlayer == null) {
                stopForeground(true);
                stopSelf();
            } else {
                // The user's own play or pause ends any pause that a focus loss made.
                isInterrupted = false;
                // One button toggles: a playing player is paused and a stopped or finished one is
                // started, and either way the notification is redrawn.
                if (mediaPlayer.isPlaying()) {
                    isCompleted = false;
                    pauseState();
                } else {
                    isCompleted = false;
                    playState();
                }
            }
        } else if (intent.getAction().equals("action.repeat")) {
            if (mediaPlayer != null) {
                // The new repeat state is stored in preferences, so the next start and the
                // notification icon follow it.
                if (mediaPlayer.isLooping()) {
                    prefs.edit().putBoolean("isRepeatOn", false).apply();
                    Toast.makeText(this, "Repeat OFF", Toast.LENGTH_SHORT).show();
                    mediaPlayer.setLooping(false);
                } else {
                    prefs.edit().putBoolean("isRepeatOn", true).apply();
                    Toast.makeText(this, "Repeat ON", Toast.LENGTH_SHORT).show();
                    mediaPlayer.setLooping(true);
                }
                showNotification();
            } else {
                stopForeground(true);
                stopSelf();
            }
        } else if (intent.getAction().equals("action.jumpToStart")) {
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(0);
                // A paused player only has its position moved to 0 and stays paused.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    mediaPlayer.start();
                }
            } else {
                stopForeground(true);
                stopSelf();
            }
        } else if (intent.getAction().equals("action.stopforeground")) {
            // The player is released whether it is playing or paused.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            // stopSelf leads to onDestroy, which unregisters the receiver and abandons audio
            // focus.
            stopForeground(true);
            stopSelf();

        } else if (intent.getAction().equals("action.videoresume")) {

            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            // While the lock screen is up nothing happens and playback goes on.
            if (!keyguardManager.inKeyguardRestrictedInputMode()) {
                if(mediaPlayer != null) {
                    // Closes the notification shade so that the opened video screen is visible.
                    sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                    // The current position is passed on whether playing or paused.
                    position = mediaPlayer.getCurrentPosition();

                    mediaPlayer.stop();
                    mediaPlayer.release();
                    Intent intentVideo = new Intent(this, VideoSaxPlayer.class);
                    // The video screen receives the path and position under the keys "AudioPath"
                    // and "duration".
                    intentVideo.putExtra("AudioPath", audioPath);
                    intentVideo.putExtra("duration", position);
                    // NEW_TASK is needed to start an activity from a service context.
                    intentVideo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentVideo);
                }
                stopForeground(true);
                stopSelf();
            }
        }

        return START_NOT_STICKY;
    }

    /**
     * Builds the collapsed and expanded layouts, wires each button to an action sent back to
     * onStartCommand, and posts the result as the foreground notification.
     */
    public void showNotification() {
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_bar);
        RemoteViews bigViews = new RemoteViews(getPackageName(), R.layout.notification_bar_expanded);

        views.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);
        views.setViewVisibility(R.id.status_bar_album_art, View.GONE);

        Intent playIntent = new Intent(this, NotificationService.class);
        playIntent.setAction("action.play");
        // Every PendingIntent uses request code 0, but each has its own action, so they stay
        // separate intents.
        PendingIntent playPendingIntent = PendingIntent.getService(this, 0,
                playIntent, 0);

        Intent repeatIntent = new Intent(this, NotificationService.class);
        repeatIntent.setAction("action.repeat");
        PendingIntent repeatPendingIntent = PendingIntent.getService(this, 0,
                repeatIntent, 0);

        Intent jumpToStartIntent = new Intent(this, NotificationService.class);
        jumpToStartIntent.setAction("action.jumpToStart");
        PendingIntent jumpToStartPendingIntent = PendingIntent.getService(this, 0,
                jumpToStartIntent, 0);

        Intent stopIntent = new Intent(this, NotificationService.class);
        stopIntent.setAction("action.stopforeground");
        PendingIntent stopPendingIntent = PendingIntent.getService(this, 0,
                stopIntent, 0);

        Intent resumeIntent = new Intent(this, NotificationService.class);
        resumeIntent.setAction("action.videoresume");
        PendingIntent resumePendingIntent = PendingIntent.getService(this, 0,
                resumeIntent, 0);

        views.setOnClickPendingIntent(R.id.status_bar_play, playPendingIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_play, playPendingIntent);

        views.setOnClickPendingIntent(R.id.status_bar_repeat, repeatPendingIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_repeat, repeatPendingIntent);

        bigViews.setOnClickPendingIntent(R.id.skip_to_start, jumpToStartPendingIntent);

        views.setOnClickPendingIntent(R.id.status_bar_collapse,
                stopPendingIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_collapse,
                stopPendingIntent);

        views.setOnClickPendingIntent(R.id.status_bar_icon,
                resumePendingIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_album_art,
                resumePendingIntent);

        // The thumbnail is taken from the file's video frames, and the title is the last path
        // segment, e.g. "/storage/movies/clip.mp4" gives "clip.mp4".
        Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(audioPath, MediaStore.Video.Thumbnails.MICRO_KIND);
        Uri fileUri = Uri.parse(audioPath);
        String title = fileUri.getLastPathSegment();

        views.setImageViewBitmap(R.id.status_bar_icon, bmThumbnail);
        bigViews.setImageViewBitmap(R.id.status_bar_album_art, bmThumbnail);

        views.setTextViewText(R.id.status_bar_track_name, title);
        bigViews.setTextViewText(R.id.status_bar_track_name, title);

        String playerName = "Osm Player";

        views.setTextViewText(R.id.status_bar_artist_name, playerName);
        bigViews.setTextViewText(R.id.status_bar_album_name, playerName);
        // Only the expanded layout shows the track length, formatted from the player's duration in
        // milliseconds.
        bigViews.setTextViewText(R.id.duration, Util.getDurationString(mediaPlayer.getDuration(), false));

        if (isPaused) {
            views.setImageViewResource(R.id.status_bar_play, R.drawable.play_icon);
            bigViews.setImageViewResource(R.id.status_bar_play, R.drawable.play_icon);
        } else {
            views.setImageViewResource(R.id.status_bar_play, R.drawable.pause_icon);
            bigViews.setImageViewResource(R.id.status_bar_play, R.drawable.pause_icon);
        }

        if (prefs.getBoolean("isRepeatOn", true)) {
            views.setImageViewResource(R.id.status_bar_repeat, R.drawable.repeat_on_icon);
            bigViews.setImageViewResource(R.id.status_bar_repeat, R.drawable.repeat_on_icon);
        } else {
            views.setImageViewResource(R.id.status_bar_repeat, R.drawable.repeat_off_icon);
            bigViews.setImageViewResource(R.id.status_bar_repeat, R.drawable.repeat_off_icon);
        }


        // From Android O a channel is required; creating one that already exists leaves it in
        // place, so repeating this on every refresh is allowed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            String CHANNEL_ID = "101";// The id of the channel.
            CharSequence name = "Audio Controls";// The user-visible name of the channel.
            String description = "Needed to Control audio player";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(description);
            mChannel.setSound(null, null);
            mChannel.setVibrationPattern(null);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(mChannel);
            }
            status = new Notification.Builder(this, CHANNEL_ID)
                    .setAutoCancel(false)
                    .build();

        } else {
            status = new Notification.Builder(this)

                    .setAutoCancel(false).build();
        }

        // The custom layouts are assigned straight to the notification's fields instead of through
        // the builder.
        status.contentView = views;
        status.bigContentView = bigViews;
        status.flags |= Notification.FLAG_AUTO_CANCEL;
        status.icon = R.drawable.audio_icon;
        // Reusing id 101 makes each call replace the existing notification rather than add
        // another.
        startForeground(101, status);


        // The listener is replaced on every call; with looping on, playback restarts by itself and
        // this listener does nothing.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (!NotificationService.this.mediaPlayer.isLooping()) {
                    isPaused = true;
                    isCompleted = true;
                    showNotification();
                }
            }
        });
    }

    @Override
    public void onDestroy() {

        // The receiver and audioManager are set up only by the first "action.startforeground";
        // a service that only got a stale action has neither.
        if (audioManager != null) {
            unregisterReceiver(receiver);
            audioManager.abandonAudioFocus(this);
        }
        super.onDestroy();

    }

    @Override
    public void onAudioFocusChange(int focusChange) {


        // Before the first player exists there is nothing to duck or pause.
        if (mediaPlayer == null) return;
        switch (focusChange) {
            // Ducking drops both channels to 10% volume while another app briefly needs audio.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (mediaPlayer.isPlaying() && !isCompleted)
                    mediaPlayer.setVolume(0.1f, 0.1f);
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                // Restore volume and resume playback if it was interrupted
                mediaPlayer.setVolume(1.0f, 1.0f);
                // Playback resumes only if a focus loss paused it and it is still paused, so a
                // user pause stays paused.
                if (!mediaPlayer.isPlaying() && isInterrupted && isPaused) {
                    playState();
                    isInterrupted = false;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:

                // The interruption is recorded only when this callback actually paused playing
                // audio.
                if (mediaPlayer.isPlaying() && !isCompleted) {
                    pauseState();
                    isInterrupted = true;
                }
                break;
        }
    }

    /**
     * Public so that the noisy receiver and the play action share one path that pauses, flags and
     * redraws.
     */
    public void pauseState() {
        mediaPlayer.pause();
        isPaused = true;
        showNotification();
    }

    private void playState() {

        mediaPlayer.start();
        isPaused = false;
        showNotification();
    }

    //Pause the music from a Broadcast Receiver
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null &&
                    intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    pauseState();
                }
            }
        }
    };
}
