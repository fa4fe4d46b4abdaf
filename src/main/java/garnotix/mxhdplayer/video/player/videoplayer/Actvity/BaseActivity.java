/*
 * Gives screens a shared shell. onCreate applies the saved theme, inflates the drawer layout and
 * registers this activity for drawer menu picks, and each pick closes the drawer. Subclasses reach
 * the drawer and its navigation view through the protected fields, which are set only once
 * onCreate has run.
 */
package garnotix.mxhdplayer.video.player.videoplayer.Actvity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import garnotix.mxhdplayer.video.player.videoplayer.R;
import garnotix.mxhdplayer.video.player.videoplayer.util.SharedPref;

/**
 * A screen with the saved theme and a navigation drawer; subclasses add their content to
 * drawer at index 0.
 */
public class BaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    protected DrawerLayout drawer;
    protected NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated views
        // pick it up.
        new SharedPref(this).setThemeWithToolBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Each item, whatever it is, closes the drawer; returning true marks the item as selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
