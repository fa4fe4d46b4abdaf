package garnotix.mxhdplayer.video.player.videoplayer.Splash.Activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import garnotix.mxhdplayer.video.player.videoplayer.Actvity.VideosGridView;
import garnotix.mxhdplayer.video.player.videoplayer.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The app's start: sets up the Admob interstitial that a video tap shows, then opens
 * SecondStart_Activity.
 */
public class SpleshActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a static field of VideosGridView so later screens can show it after this one
        // finishes. loadAd returns before any ad has arrived.
        VideosGridView.mInterstitialAdMob = new InterstitialAd(this);
        VideosGridView.mInterstitialAdMob.setAdUnitId(getString(R.string.admob_interstitial));
        VideosGridView.mInterstitialAdMob.loadAd(new AdRequest.Builder().build());
        startActivity(new Intent(this, SecondStart_Activity.class));
        finish();
    }

    /**
     * Shows the Admob interstitial only when one has loaded.
     */
    public static void showAdmobInterstitial() {
        // The field is null when this screen never ran in the process. It is not loaded while the
        // request is pending or has failed.
        if (VideosGridView.mInterstitialAdMob != null && VideosGridView.mInterstitialAdMob.isLoaded()) {
            VideosGridView.mInterstitialAdMob.show();
        }
    }
}
