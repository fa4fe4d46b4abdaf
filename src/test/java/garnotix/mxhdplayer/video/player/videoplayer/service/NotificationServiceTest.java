/*
 * Exercises NotificationService, started with action.startforeground for "/v/clip.mp4" at 5000 ms.
 * The service plays the file at once, posts a foreground notification and reacts to later start
 * commands that carry action strings. send() delivers such an action to the same instance with
 * startId 2. shown() inflates the latest notification's big view so each check reads its current
 * texts and icons. Other tests cover the repeat preference, stale actions and an unplayable file,
 * which stop the service, and audio focus and noisy-audio handling.
 */
package garnotix.mxhdplayer.video.player.videoplayer.service;

import static garnotix.mxhdplayer.video.player.videoplayer.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import garnotix.mxhdplayer.video.player.videoplayer.Actvity.VideoSaxPlayer;
import garnotix.mxhdplayer.video.player.videoplayer.R;
import garnotix.mxhdplayer.video.player.videoplayer.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private ServiceController<NotificationService> controller;
    private NotificationService service;

    @Before
    public void setUp() {
        TestSupport.setUp();
        controller = Robolectric.buildService(NotificationService.class, new Intent("action.startforeground")
                .putExtra("audioPath", "/v/clip.mp4").putExtra("Duration", 5000)).create().startCommand(0, 1);
        service = controller.get();
    }

    private void send(String action) {
        // withIntent replaces the controller's intent, and startCommand passes it to
        // onStartCommand.
        controller.withIntent(new Intent(action)).startCommand(0, 2);
    }

    private View shown(int id) {
        // Applying the latest foreground notification's RemoteViews builds a fresh view tree, so
        // each call sees the newest update.
        return shadowOf(service).getLastForegroundNotification().bigContentView.apply(app, null).findViewById(id);
    }

    private int image(int id) {
        // Gives the resource id the shown drawable was created from.
        return shadowOf(((ImageView) shown(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsFromDurationInForegroundNotification() {
        assertTrue(service.mediaPlayer.isPlaying());
        assertEquals(5000, service.mediaPlayer.getCurrentPosition());
        // Looping is on because the "isRepeatOn" preference is true unless turned off, as
        // repeatPreferenceOffStartsWithoutLooping shows.
        assertTrue(service.mediaPlayer.isLooping());
        assertEquals("clip.mp4", ((TextView) shown(R.id.status_bar_track_name)).getText().toString());
        assertEquals("Osm Player", ((TextView) shown(R.id.status_bar_album_name)).getText().toString());
        // The 75000 ms length from TestSupport, formatted as minutes and seconds.
        assertEquals("01:15", ((TextView) shown(R.id.duration)).getText().toString());
        assertEquals(R.drawable.pause_icon, image(R.id.status_bar_play));
        assertEquals(R.drawable.repeat_on_icon, image(R.id.status_bar_repeat));
    }

    @Test
    public void notificationControls() {
        send("action.play");
        assertFalse(service.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play_icon, image(R.id.status_bar_play));
        send("action.play");
        assertTrue(service.mediaPlayer.isPlaying());

        // Repeat toggles looping, shows a toast, writes "isRepeatOn" and swaps the icon; a second
        // repeat turns it back on.
        send("action.repeat");
        assertFalse(service.mediaPlayer.isLooping());
        assertEquals("Repeat OFF", ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isRepeatOn", true));
        assertEquals(R.drawable.repeat_off_icon, image(R.id.status_bar_repeat));
        send("action.repeat");
        assertEquals("Repeat ON", ShadowToast.getTextOfLatestToast());
        assertTrue(service.mediaPlayer.isLooping());

        // Jumping to the start seeks to 0 and keeps playing.
        send("action.jumpToStart");
        assertEquals(0, service.mediaPlayer.getCurrentPosition());
        assertTrue(service.mediaPlayer.isPlaying());

        // Pausing and then seeking to 9000 shows that videoresume hands over the current position
        // even while paused.
        send("action.play");
        service.mediaPlayer.seekTo(9000);
        idle();
        send("action.videoresume");
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoSaxPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals("/v/clip.mp4", player.getStringExtra("AudioPath"));
        assertEquals(9000, player.getIntExtra("duration", -1));
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The player is released as well as the service stopped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(service.mediaPlayer).getState());
    }

    @Test
    public void repeatPreferenceOffStartsWithoutLooping() {
        // The preference written by this instance persists, so a new service started without a
        // Duration extra begins without looping.
        send("action.repeat");
        assertFalse(Robolectric.buildService(NotificationService.class, new Intent("action.startforeground")
                .putExtra("audioPath", "/v/clip.mp4")).create().startCommand(0, 1).get().mediaPlayer.isLooping());
    }

    @Test
    public void collapseStopsPlaybackAndService() {
        send("action.play");
        send("action.stopforeground");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(service.mediaPlayer).getState());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void staleActionsJustStopTheService() {
        // Each action arrives as the first command to a fresh service without a path; the service
        // stops itself, and videoresume starts no activity.
        for (String action : new String[]{"action.play", "action.repeat", "action.jumpToStart", "action.videoresume"}) {
            ServiceController<NotificationService> stale = Robolectric.buildService(NotificationService.class, new Intent(action));
            assertTrue(shadowOf(stale.create().startCommand(0, 1).get()).isStoppedBySelf());
            // Each stale service is destroyed before the next is built.
            stale.destroy();
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void unplayableFileStopsTheService() {
        // A null MediaInfo makes loading the file fail, and the service stops itself.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        assertTrue(shadowOf(Robolectric.buildService(NotificationService.class, new Intent("action.startforeground")
                .putExtra("audioPath", "/v/gone.mp4")).create().startCommand(0, 1).get()).isStoppedBySelf());
    }

    @Test
    public void interruptionsPauseAndResumeOnlyWhatTheyPaused() {
        // Ducking lowers the volume to 0.1 while playback continues.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.1f, shadowOf(service.mediaPlayer).getLeftVolume(), 0.001);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(service.mediaPlayer.isPlaying());
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.mediaPlayer.isPlaying());
        // Gain after a focus loss resumes playback and restores full volume.
        assertEquals(1f, shadowOf(service.mediaPlayer).getLeftVolume(), 0.001);

        // After a pause from the user, gain does not resume; the same holds when the user plays
        // and pauses again after a focus loss.
        send("action.play");
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(service.mediaPlayer.isPlaying());
        send("action.play");
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        send("action.play");
        send("action.play");
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(service.mediaPlayer.isPlaying());

        send("action.play");
        // The noisy broadcast pauses playback once the main looper delivers it.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        assertFalse(service.mediaPlayer.isPlaying());
    }
}
