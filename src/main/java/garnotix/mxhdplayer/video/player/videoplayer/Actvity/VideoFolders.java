/*
 * Lists the device's video folders in a one-column list inside the base activity's drawer and
 * opens a folder's videos when a row is clicked. Once storage permissions are held, either at
 * creation or in the permission result, a background task fetches all videos and folders, sorts
 * the folders by name and hands them to a new adapter. A row click stores the folder in static and
 * instance fields and starts VideosGridView with request code 200; the result handler checks
 * permissions again and reloads the list. Each resume loads an interstitial ad and posts a
 * runnable that shows it four seconds later; pause removes that runnable.
 */
package garnotix.mxhdplayer.video.player.videoplayer.Actvity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import garnotix.mxhdplayer.video.player.videoplayer.R;
import garnotix.mxhdplayer.video.player.videoplayer.Splash.Activity.SecondStart_Activity;
import garnotix.mxhdplayer.video.player.videoplayer.models.Folder;
import garnotix.mxhdplayer.video.player.videoplayer.models.Video;
import garnotix.mxhdplayer.video.player.videoplayer.models.VideosAndFoldersUtility;
import garnotix.mxhdplayer.video.player.videoplayer.util.Function;
import garnotix.mxhdplayer.video.player.videoplayer.util.SharedPref;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoFolders extends BaseActivity {
    private boolean isLayoutGridList = true;
    private GridLayoutManager gridLayoutManager;
    public RecyclerView galleryGridView;
    private FolderListAdapter folderListAdapter;
    private LoadAllFolderTask loadAllFolderTask;
    public float px;

    /**
     * Set true by a row click and never reset in this class; it gates the reload in
     * onActivityResult.
     */
    public boolean isFolderOpened = false;
    /**
     * Static, so it outlives this instance; each scan replaces it with the full list of fetched
     * videos.
     */
    public static List<Video> videos = new ArrayList<>();
    /**
     * Static; set to the clicked folder's path just before VideosGridView is started.
     */
    public static String FOLDER_PATH;
    /**
     * Adapter position of the most recently clicked row.
     */
    public int selectedPos = 0;
    /**
     * Static; every row click sets it true, and nothing in this class sets it back.
     */
    public static boolean folderfb = false;
    private InterstitialAd interstitialAdFB;
    Handler handler = new Handler();
    /**
     * Posted four seconds after each resume. It shows the ad only when SecondStart_Activity.fb1 is
     * true, and showFBInterstitial adds the check that the ad has loaded.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (SecondStart_Activity.fb1) {
                showFBInterstitial();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.video_folders_grid, null, false);
        // Index 0 places this content first among the drawer's children.
        drawer.addView(contentView, 0);

        navigationView.setCheckedItem(R.id.nav_gallery);

        galleryGridView = contentView.findViewById(R.id.galleryFolderGridView);
        // A span count of 1 makes the grid lay out as a single vertical column.
        gridLayoutManager = new GridLayoutManager(this, 1);
        galleryGridView.setLayoutManager(gridLayoutManager);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Without the permissions, loading waits for onRequestPermissionsResult with request code
        // 1.
        if (!Function.hasPermissions(VideoFolders.this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        } else {
            // isFolderOpened starts false, so on a fresh create this check always passes and the
            // first load runs here.
            if (!isFolderOpened) {
                loadAllFolderTask = new LoadAllFolderTask();
                loadAllFolderTask.execute();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The delayed ad is posted again by onResume.
        handler.removeCallbacks(runnable);
    }

    /**
     * Shared between the task and the activity. onPreExecute clears it, doInBackground then
     * replaces it with the fetched list, and the adapter holds whichever list is current when
     * onPostExecute builds it.
     */
    public List<Folder> folderList = new ArrayList<>();

    /**
     * onPreExecute and onPostExecute run on the UI thread around doInBackground on a worker
     * thread. The dialog cannot be cancelled by the user and closes only in onPostExecute or
     * onDestroy.
     */
    class LoadAllFolderTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            folderList.clear();
            progressDialog = new ProgressDialog(VideoFolders.this);
            progressDialog.setCancelable(false);
            progressDialog.show();
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            progressDialog.setContentView(R.layout.progressbar);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            final VideosAndFoldersUtility videoAndFolder = new VideosAndFoldersUtility(VideoFolders.this);
            // Runs on a worker thread and overwrites the static videos list before the folders are
            // fetched.
            videos = videoAndFolder.fetchAllVideos();
            folderList = videoAndFolder.fetchAllFolders();

            // String.compareTo is case-sensitive and compares character codes, so "Zoo" sorts
            // before "apps".
            Collections.sort(folderList, new Comparator<Folder>() {
                @Override
                public int compare(Folder p1, Folder p2) {
                    return p1.getName().compareTo(p2.getName());
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Each load builds a new adapter instead of notifying the old one. The value 0 matches
            // TYPE_GRID, but onCreateViewHolder inflates the same row layout whatever the type.
            folderListAdapter = new FolderListAdapter(VideoFolders.this, folderList,0);
            galleryGridView.setAdapter(folderListAdapter);
            progressDialog.dismiss();
        }
    }

    public static SharedPreferences prefs;
    SharedPref sharedpref;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission request in this class uses code 1.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadAllFolderTask = new LoadAllFolderTask();
                    loadAllFolderTask.execute();
                } else {
                    // When the system advises a rationale, the dialog asks again for read access
                    // only, and the return skips the toast.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
                        builder.setTitle("Storage permission");
                        builder.setMessage("This permission is needed to play videos");
                        builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                                ActivityCompat.requestPermissions(VideoFolders.this,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                            }
                        });
                        builder.setCancelable(false);
                        AlertDialog alert = builder.create();
                        alert.show();
                        // The button is looked up after show() because the dialog creates its
                        // buttons only once it is shown.
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        return;
                    }
                    // Reached when no rationale is advised, for example after the user has refused
                    // permanently.
                    Toast.makeText(getBaseContext(), "Permission not granted. Kindly grant permission from settings.", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only code 200, which row clicks use, is handled; resultCode and data are ignored.
        switch (requestCode) {
            case 200:
                String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (!Function.hasPermissions(this, PERMISSIONS)) {
                    // If the user revoked permissions while viewing a folder, they are requested
                    // again, and the reload then runs through the permission result.
                    ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
                } else {
                    // Reloads only when the user came back from a folder opened by this screen,
                    // since only a row click sets isFolderOpened; this picks up videos added or
                    // removed meanwhile.
                    if (isFolderOpened) {
                        loadAllFolderTask = new LoadAllFolderTask();
                        loadAllFolderTask.execute();
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Keeps its own reference to the list passed to it, so later changes to the activity's field
     * do not reach an existing adapter.
     */
    class FolderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context mContext;
        private List<Folder> folderList;
        private int TYPE_GRID = 0;
        private int TYPE_LIST = 1;
        private int customViewType;

        FolderListAdapter(Context context, List<Folder> folders, int _customViewType) {
            mContext = context;
            folderList = folders;
            customViewType = _customViewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row uses one layout; viewType and customViewType are not consulted.
            return new FolderListViewHolder(LayoutInflater.from(mContext).inflate(R.layout.video_folders_row, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
            final Folder folder = folderList.get(position);
            try {
                FolderListViewHolder holder = (FolderListViewHolder) viewHolder;
                // The views take their position as id; recycled holders receive the new position
                // on every bind.
                holder.galleryImage.setId(position);
                holder.gallery_count.setId(position);
                holder.gallery_title.setId(position);

                // A folder named "0" is the root of the internal storage
                if (folder.getName().equals("0")) {
                    holder.gallery_title.setText("Internal Storage");
                } else {
                    holder.gallery_title.setText(folder.getName());
                }

                // A count of 0 or 1 takes the singular, so 0 gives "0 Video" and 3 gives "3
                // Videos".
                if (folder.getTotalVideos() <= 1) {
                    long total = folder.getTotalVideos();
                    holder.gallery_count.setText(total + " Video");
                } else {
                    long total = folder.getTotalVideos();
                    holder.gallery_count.setText(total + " Videos");
                }


                // The listener captures this bind's position and folder, and rebinding a recycled
                // holder replaces it.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isFolderOpened = true;
                        selectedPos = position;
                        folderfb = true;
                        FOLDER_PATH = folder.getPath();
                        Intent intent = new Intent(VideoFolders.this, VideosGridView.class);
                        intent.putExtra("name", folder.getName());
                        // Code 200 is the value onActivityResult matches to decide on a reload.
                        startActivityForResult(intent, 200);
                    }
                });
            } catch (Exception e) {
            }
        }

        @Override
        public int getItemCount() {
            // Counts the list given at construction, not the activity's current field.
            return folderList.size();
        }

        class FolderListViewHolder extends RecyclerView.ViewHolder {
            ImageView galleryImage;
            TextView gallery_count, gallery_title;

            FolderListViewHolder(View view) {
                super(view);
                galleryImage = view.findViewById(R.id.galleryImage);
                gallery_count = view.findViewById(R.id.gallery_count);
                gallery_title = view.findViewById(R.id.gallery_title);
            }
        }
    }

    /**
     * Called on every resume and replaces any earlier ad object; the placement id comes from a
     * string resource. Only the dismiss callback does any work.
     */
    private void loadFBInterstitialAd() {
        interstitialAdFB = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial_1));
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            // Clears fb1 so the delayed runnable stops showing ads until that flag is set again
            // elsewhere. It then preloads the next ad and drops any pending runnable.
            @Override
            public void onInterstitialDismissed(Ad ad) {
                SecondStart_Activity.fb1 = false;
                interstitialAdFB.loadAd();
                handler.removeCallbacks(runnable);
            }
        });
        interstitialAdFB.loadAd();
    }

    private void showFBInterstitial() {
        // If the ad is missing or still loading, nothing is shown and no retry is scheduled.
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadFBInterstitialAd();
        // 1000 * 4 = 4000 ms after each resume.
        handler.postDelayed(runnable, 1000 * 4);
    }

    @Override
    public void onDestroy() {
        // A scan still running is cancelled and its dialog closed, so it never reaches this
        // screen's views once they are gone.
        if (loadAllFolderTask != null) {
            // cancel(false) does not interrupt doInBackground; AsyncTask then calls onCancelled
            // instead of onPostExecute.
            loadAllFolderTask.cancel(false);
            loadAllFolderTask.progressDialog.dismiss();
        }
        super.onDestroy();
    }

}
