/*
 * Reads and writes the display settings (night mode, hidden info, column count, column-change flag
 * and theme number) in the private "filename" preferences. It maps the stored theme onto a style
 * resource, with night mode taking precedence. Each setter writes asynchronously with apply().
 */
package garnotix.mxhdplayer.video.player.videoplayer.util;

import android.content.Context;
import android.content.SharedPreferences;

import garnotix.mxhdplayer.video.player.videoplayer.R;

public class SharedPref {
    private SharedPreferences mySharedPref;

    public SharedPref(Context context) {
        mySharedPref = context.getSharedPreferences("filename", Context.MODE_PRIVATE);
    }

    public void setNightModeState(Boolean state) {
        SharedPreferences.Editor editor = mySharedPref.edit();
        editor.putBoolean("NightMode", state);
        editor.apply();
    }

    public Boolean loadNightModeState() {
        return mySharedPref.getBoolean("NightMode", false);
    }


    public void setHideInfo(Boolean state) {
        SharedPreferences.Editor editor = mySharedPref.edit();
        editor.putBoolean("HideInfo", state);
        editor.apply();
    }

    public boolean hideInfo() {
        return mySharedPref.getBoolean("HideInfo", false);
    }


    public void setColumn(Integer column) {
        SharedPreferences.Editor editor = mySharedPref.edit();
        editor.putInt("ColumnNo", column);
        editor.apply();
    }

    public Integer loadColumn() {
        // Two columns when nothing has been stored yet.
        return mySharedPref.getInt("ColumnNo", 2);
    }

    public void setColumnChange(Boolean columnChange) {
        SharedPreferences.Editor editor = mySharedPref.edit();
        editor.putBoolean("ColumnChange", columnChange);
        editor.apply();
    }

    public boolean loadColumnChange() {
        return mySharedPref.getBoolean("ColumnChange", false);
    }


    public void setTheme(Integer theme) {
        SharedPreferences.Editor editor = mySharedPref.edit();
        editor.putInt("Theme", theme);
        editor.apply();
    }

    public Integer loadTheme() {
        // Theme 4 is the default, so a fresh install gets GalleyTheme4 unless night mode is on.
        return mySharedPref.getInt("Theme", 4);
    }


    /**
     * Night mode wins over any stored theme number; the numbers 1 to 7 map to their own styles and
     * any other value, including 8 and 0, falls to GalleyTheme8. It must run before the activity's
     * views are inflated for the style to apply.
     */
    public void setThemeWithToolBar(Context context) {
        if (this.loadNightModeState()) {
            context.setTheme(R.style.DarkGalleryTheme);
        } else if (this.loadTheme() == 1) {
            context.setTheme(R.style.GalleyTheme1);
        } else if (this.loadTheme() == 2) {
            context.setTheme(R.style.GalleyTheme2);
        } else if (this.loadTheme() == 3) {
            context.setTheme(R.style.GalleyTheme3);
        }
        else if (this.loadTheme() == 4) {
            context.setTheme(R.style.GalleyTheme4);
        }

        else if (this.loadTheme() == 5) {
            context.setTheme(R.style.GalleyTheme5);
        }
        else if (this.loadTheme() == 6) {
            context.setTheme(R.style.GalleyTheme6);
        }
        else if (this.loadTheme() == 7) {
            context.setTheme(R.style.GalleyTheme7);
        }
        else {
            context.setTheme(R.style.GalleyTheme8);
        }
    }

    /**
     * Same mapping as setThemeWithToolBar, but it picks the NoActionBar variant of each style.
     */
    public void setThemeWithoutToolBar(Context context) {
        if (this.loadNightModeState()) {
            context.setTheme(R.style.DarkGalleryTheme_NoActionBar);
        } else if (this.loadTheme() == 1) {
            context.setTheme(R.style.GalleyTheme1_NoActionBar);
        } else if (this.loadTheme() == 2) {
            context.setTheme(R.style.GalleyTheme2_NoActionBar);
        } else if (this.loadTheme() == 3) {
            context.setTheme(R.style.GalleyTheme3_NoActionBar);
        } else if (this.loadTheme() == 4) {
            context.setTheme(R.style.GalleyTheme4_NoActionBar);
        } else if (this.loadTheme() == 5) {
            context.setTheme(R.style.GalleyTheme5_NoActionBar);
        } else if (this.loadTheme() == 6) {
            context.setTheme(R.style.GalleyTheme6_NoActionBar);
        } else if (this.loadTheme() == 7) {
            context.setTheme(R.style.GalleyTheme7_NoActionBar);
        }
        else {
            context.setTheme(R.style.GalleyTheme8_NoActionBar);
        }
    }


}
