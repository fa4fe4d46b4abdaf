package garnotix.mxhdplayer.video.player.videoplayer.Splash.Activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import garnotix.mxhdplayer.video.player.videoplayer.Actvity.VideoFolders;

/**
 * Second start screen: allows the folder screen's interstitial, then opens VideoFolders.
 */
public class SecondStart_Activity extends AppCompatActivity {
    /**
     * VideoFolders shows its interstitial only while this is set, and clears it on dismissal.
     */
    public static boolean fb1 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before VideoFolders starts, so its onCreate already sees it.
        fb1 = true;
        startActivity(new Intent(this, VideoFolders.class));
        finish();
    }
}
