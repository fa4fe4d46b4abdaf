/*
 * Drives FloatingVideoView through its window, foreground-notification handshake, playback,
 * scaling, seeking, dragging and audio interruptions. Each test starts it with a 320×180 size, a
 * 5000 ms start position and the 75-second length from TestSupport. play() is the common start: it
 * creates the surface, fires the prepared listener and advances the main looper one second, since
 * playback only begins after that delay. The popup starts DummyNotification with
 * action.floatstartforeground when it opens and action.floatstopforeground when it is destroyed.
 * The tests read those intents from the application's started-service queue.
 */
package garnotix.mxhdplayer.video.player.videoplayer.service;

import static garnotix.mxhdplayer.video.player.videoplayer.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import garnotix.mxhdplayer.video.player.videoplayer.Actvity.VideoSaxPlayer;
import garnotix.mxhdplayer.video.player.videoplayer.R;
import garnotix.mxhdplayer.video.player.videoplayer.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FloatingVideoViewTest {
    private FloatingVideoView popup;

    @Before
    public void setUp() {
        TestSupport.setUp();
        // Extras give the path, the start position in ms, the window size as floats and an is1080p
        // flag; startCommand passes flags 0 and startId 1.
        popup = Robolectric.buildService(FloatingVideoView.class, new Intent().putExtra("audioPath", "/v/clip.mp4")
                .putExtra("Duration", 5000).putExtra("Width", 320f).putExtra("Height", 180f)
                .putExtra("is1080p", true)).create().startCommand(0, 1).get();
    }

    private void play() {
        popup.surfaceCreated(null);
        shadowOf(popup.mediaPlayer).invokePreparedListener();
        // opensWindowAndPlaysFromDuration shows the player is still paused after 900 ms and plays
        // after 1000 ms, so one second is enough.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    }

    private List<View> windows() {
        // The views currently added to the window manager; the popup adds its view when started
        // and removes it on destroy.
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private void click(int id) {
        popup.mFloatingView.findViewById(id).performClick();
    }

    private static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    @Test
    public void opensWindowAndPlaysFromDuration() {
        assertEquals(popup.mFloatingView, windows().get(0));
        // At scale 1 the Width and Height extras become the layout size in pixels.
        assertEquals(320, popup.mRelativeLayout.getLayoutParams().width);
        assertEquals(180, popup.mRelativeLayout.getLayoutParams().height);
        // The popup only queues the start intent; the test starts DummyNotification itself and
        // checks it went to the foreground.
        Intent dummy = shadowOf(app).getNextStartedService();
        assertEquals("action.floatstartforeground", dummy.getAction());
        DummyNotification notification = Robolectric.buildService(DummyNotification.class, dummy).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(notification).getLastForegroundNotification());

        popup.surfaceCreated(null);
        shadowOf(popup.mediaPlayer).invokePreparedListener();
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertFalse(popup.mediaPlayer.isPlaying());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(popup.mediaPlayer.isPlaying());
        // Within 50 ms of the Duration extra, 5000.
        assertEquals(5000, popup.mediaPlayer.getCurrentPosition(), 50);
        // 75000 ms formats as "01:15", followed by the separator placed before the progress text.
        assertEquals("01:15  /  ", popup.duration.getText().toString());
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        // Playing from 5000 ms for another 2500 ms reaches 7500 ms, shown in whole seconds as
        // "00:07".
        assertEquals("00:07", popup.progress.getText().toString());

        click(R.id.close_btn);
        // The close button calls stopSelf; onDestroy is called by hand because Robolectric does
        // not destroy the service on its own.
        assertTrue(shadowOf(popup).isStoppedBySelf());
        popup.onDestroy();
        assertTrue(windows().isEmpty());
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("action.floatstopforeground", stop.getAction());
        notification = Robolectric.buildService(DummyNotification.class, stop).create().startCommand(0, 1).get();
        assertTrue(shadowOf(notification).isStoppedBySelf());
    }

    @Test
    public void closingBeforePlaybackStillStopsDummyNotification() {
        // Drains the start intent queued in setUp.
        shadowOf(app).getNextStartedService();
        // A second start command switches the path before any surface exists.
        popup.onStartCommand(new Intent().putExtra("audioPath", "/v/gone.mp4"), 0, 2);
        // A null MediaInfo makes loading fail for any source set afterwards, which includes the
        // load done in surfaceCreated.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        popup.surfaceCreated(null);
        assertTrue(shadowOf(popup).isStoppedBySelf());
        // Drains anything queued so far, so the next read is the intent sent by onDestroy.
        shadowOf(app).getNextStartedService();
        popup.onDestroy();
        // The stop intent is still sent although playback never started.
        assertEquals("action.floatstopforeground", shadowOf(app).getNextStartedService().getAction());
        assertTrue(windows().isEmpty());
    }

    @Test
    public void scaleStaysBetweenSixTenthsAndOne() {
        play();
        assertFalse(shown(popup.plusBtn));
        // The minus button's right edge equals the 320-pixel window width at full scale.
        assertEquals(320, popup.minusBtn.getRight());
        // Each minus step lowers the scale by 0.1: 1.0 → 0.9 → 0.8 → 0.7 at i == 2, then 0.6, and
        // the fifth click stays at the 0.6 floor.
        for (int i = 0; i < 5; i++) {
            click(R.id.minus);
            if (i == 2) assertEquals(0.7f, popup.scaleFactor, 0);
        }
        // The scale is kept under "ScaleFact" in the default shared preferences.
        assertEquals(0.6f, PreferenceManager.getDefaultSharedPreferences(app).getFloat("ScaleFact", 0), 0.001);
        // 320 × 0.6 = 192.
        assertEquals(192, popup.mRelativeLayout.getLayoutParams().width);
        // At the smallest scale these controls are hidden and only the plus button shows.
        assertFalse(shown(popup.minusBtn) || shown(popup.duration) || shown(popup.forward));
        assertTrue(shown(popup.plusBtn));
        // Four clicks bring 0.6 back to 1.0; the fifth shows the scale stops there.
        for (int i = 0; i < 5; i++) {
            click(R.id.plus);
        }
        assertEquals(1f, popup.scaleFactor, 0);
        assertEquals(320, popup.mRelativeLayout.getLayoutParams().width);
        assertTrue(shown(popup.forward) && shown(popup.duration) && shown(popup.minusBtn));
        assertFalse(shown(popup.plusBtn));
    }

    @Test
    public void playSeekRepeatAndFullScreen() {
        play();
        click(R.id.play_btn);
        assertFalse(popup.mediaPlayer.isPlaying());
        click(R.id.play_btn);
        assertTrue(popup.mediaPlayer.isPlaying());
        // Seeking to a known point first; idle lets the seek finish before the forward step is
        // measured.
        popup.mediaPlayer.seekTo(20000);
        idle();
        click(R.id.forward);
        idle();
        // Forward adds 10000 ms: 20000 → 30000.
        assertEquals(30000, popup.mediaPlayer.getCurrentPosition());
        assertTrue(shown(popup.forwardText));
        click(R.id.backward);
        idle();
        // Backward subtracts 10000 ms and swaps which hint text is shown.
        assertEquals(20000, popup.mediaPlayer.getCurrentPosition());
        assertTrue(shown(popup.backText) && !shown(popup.forwardText));
        click(R.id.repeat);
        assertTrue(popup.mediaPlayer.isLooping());
        assertEquals(R.drawable.float_repeat_on, shadowOf(popup.repeat.getDrawable()).getCreatedFromResId());
        // Full view starts VideoSaxPlayer with the path and current position, then stops the
        // popup.
        click(R.id.full_view);
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoSaxPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals("/v/clip.mp4", player.getStringExtra("AudioPath"));
        assertEquals(20000, player.getIntExtra("duration", -1));
        assertTrue(shadowOf(popup).isStoppedBySelf());
    }

    private void touch(int action, float x, float y) {
        // Each event gets down time 0, the current uptime, coordinates local to the root container
        // and meta state 0.
        popup.mFloatingView.findViewById(R.id.root_container).dispatchTouchEvent(
                MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * Down at (100, 20), one move by (dx, dy), up at the moved point; drag(0, 0) therefore acts as
     * a tap.
     */
    private void drag(int dx, int dy) {
        touch(MotionEvent.ACTION_DOWN, 100, 20);
        touch(MotionEvent.ACTION_MOVE, 100 + dx, 20 + dy);
        touch(MotionEvent.ACTION_UP, 100 + dx, 20 + dy);
    }

    @Test
    public void dragMovesWindowAndTapTogglesControls() {
        play();
        // The controls hide after two seconds of playback.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertFalse(shown(popup.playButton));
        drag(0, 0);
        assertTrue(shown(popup.playButton));
        // A second tap, two seconds idle, then a third tap, after which the controls are shown.
        drag(0, 0);
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        drag(0, 0);
        assertTrue(shown(popup.playButton));
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        // A move of 200 pixels is a drag rather than a tap, so the hidden controls stay hidden.
        drag(200, 3);
        assertFalse(shown(popup.playButton));
        drag(-60, -60);
        // The window's position reflects both drags, and neither drag toggled the controls.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) popup.mFloatingView.getLayoutParams();
        assertEquals(140, params.x);
        assertEquals(43, params.y);
        assertFalse(shown(popup.playButton));
    }

    @Test
    public void interruptionsPauseAndResume() {
        play();
        // A transient loss pauses and a later gain resumes.
        popup.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(popup.mediaPlayer.isPlaying());
        popup.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(popup.mediaPlayer.isPlaying());
        // The noisy broadcast is delivered through the main looper, hence the idle before
        // checking.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        assertFalse(popup.mediaPlayer.isPlaying());
        // The user resumes, focus loss pauses, then the user plays and pauses again; gain leaves
        // it paused because the last pause was the user's.
        click(R.id.play_btn);
        popup.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        click(R.id.play_btn);
        click(R.id.play_btn);
        popup.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(popup.mediaPlayer.isPlaying());
    }
}
