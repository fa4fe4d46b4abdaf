/*
 * Shows the videos of one MediaStore bucket, named by the "name" intent extra, as a grid of
 * thumbnails with file name and size, and lets the user search, play, share and delete them.
 * LoadAlbumImages fills two lists in the background: originalVideoDetailsList keeps every loaded
 * row, while imageList holds what the grid currently shows and is replaced by each search. A long
 * press starts an action mode whose selection lives in multiSelectItems. When that mode closes,
 * the removeMultiSelect flag decides between simply clearing the selection and running the timed
 * delete progress, which then drops the deleted rows from both lists. A runnable posted 4 seconds
 * after each resume may show an interstitial.
 */
package garnotix.mxhdplayer.video.player.videoplayer.Actvity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;

import garnotix.mxhdplayer.video.player.videoplayer.R;
import garnotix.mxhdplayer.video.player.videoplayer.Splash.Activity.SpleshActivity;
import garnotix.mxhdplayer.video.player.videoplayer.Subfile.Glob;
import garnotix.mxhdplayer.video.player.videoplayer.util.ActivityAnimation;
import garnotix.mxhdplayer.video.player.videoplayer.util.Constants;
import garnotix.mxhdplayer.video.player.videoplayer.util.Function;
import garnotix.mxhdplayer.video.player.videoplayer.util.MapComparator;
import garnotix.mxhdplayer.video.player.videoplayer.util.SharedPref;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

@SuppressWarnings("ALL")
public class VideosGridView extends AppCompatActivity {

    /**
     * The list the adapter counts and draws; the adapter constructor points it at the list it is
     * given, and onMultiSelect and updateGrid reset it to imageList.
     */
    public ArrayList<HashMap<String, String>> data;
    /**
     * Assigned by the adapter constructor and used by getView for inflating rows and for Glide.
     */
    public Activity activity;
    public GridView galleryGridView;
    public SingleAlbumAdapter adapter;
    public String album_name = "";
    /**
     * Rows currently shown in the grid; search replaces this reference with a filtered copy, so it
     * can be a subset of originalVideoDetailsList.
     */
    public ArrayList<HashMap<String, String>> imageList = new ArrayList<HashMap<String, String>>();
    public boolean isMultiSelect = false;
    /**
     * Null until the first adapter is built, because each SingleAlbumAdapter constructor replaces
     * it with a new empty list.
     */
    public ArrayList<HashMap<String, String>> multiSelectItems;
    Handler handler = new Handler();
    /**
     * Posted by onResume and removed in onPause and on ad dismissal; it shows the ad only while
     * VideoFolders.folderfb is true and an ad has finished loading.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (VideoFolders.folderfb) {
                showFBInterstitial();
            }
        }
    };
    /**
     * Column width in pixels, worked out once in onCreate from the screen width and the stored
     * column count.
     */
    public float px;
    /**
     * Read once in onCreate; cells hide title and size only when first inflated, so a change is
     * seen only after the screen is recreated.
     */
    public boolean shouldHideInfo;
    private SharedPref sharedpref;
    ImageView back1;
    TextView folder_name;
    /**
     * Non-null only while the selection bar is up; onMultiSelect ignores taps while it is null,
     * and onDestroyActionMode resets it.
     */
    public ActionMode actionMode;
    public Menu contextMenu;
    private Menu mainMenu;
    private MenuItem deleteItem;
    public static InterstitialAd mInterstitialAdMob;
    private com.facebook.ads.InterstitialAd interstitialAdFB;
    /**
     * Drives the selection bar: its menu offers delete and share, and its teardown either clears
     * the selection or starts the delete progress, depending on removeMultiSelect.
     */
    public final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            mode.getMenuInflater().inflate(R.menu.menu_multi_select, menu);
            // Kept so deleteVisible and deleteInvisible can reach the delete item; this runs
            // inside startActionMode, before the long-press handler toggles that item.
            contextMenu = menu;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False tells the framework the menu was not changed, so nothing is rebuilt on
            // invalidate.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:

                    AlertDialog.Builder builder = new AlertDialog.Builder(VideosGridView.this);

                    // The prompt uses the selection size, for example "Do you want to delete these
                    // 3 items?" for three selected videos.
                    if (multiSelectItems.size() == 1) {
                        builder.setMessage("Do you want to delete this item?");
                    } else {
                        builder.setMessage("Do you want to delete these " + multiSelectItems.size() + " items?");
                    }
                    builder.setCancelable(true);
                    builder.setNegativeButton("NO",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();

                                    // Setting the flag before finish makes onDestroyActionMode
                                    // clear the selection instead of starting the delete progress.
                                    removeMultiSelect = true;
                                    actionMode.finish();
                                }
                            });
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Each selected path that still exists is scanned; removal from the
                            // content resolver happens later in the scan callback, so this loop
                            // returns without waiting for any delete.
                            for (int i = 0; i < multiSelectItems.size(); i++) {
                                File file = new File(
                                        String.valueOf(multiSelectItems.get(i).get("path")));
                                if (file.exists()) {
                                    try {
                                        // Resolve the media store entry for the file and delete it through the resolver
                                        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                            @Override
                                            public void onScanCompleted(String path, Uri uri) {

                                                // Runs on the scanner's callback, which can arrive
                                                // after the dialog is gone and the progress bar has
                                                // started.
                                                getApplicationContext().getContentResolver().delete(uri, null, null);
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // False must be set before actionMode.finish(), because finish
                            // triggers onDestroyActionMode, which reads the flag to start
                            // deleteProgressBar; updateGrid sets it back to true.
                            removeMultiSelect = false;
                            dialog.dismiss();
                            actionMode.finish();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    // The window can be null, so the dim level is only set when one exists; 0.8
                    // darkens most of the screen behind the prompt.
                    if (alertDialog.getWindow() != null) {
                        alertDialog.getWindow().setDimAmount(0.8f);
                    }
                    alertDialog.show();
                    return true;
                case R.id.action_share:
                    ArrayList<Uri> urls = new ArrayList<Uri>();
                    // Below Lollipop plain file URIs are shared; from Lollipop on, FileProvider
                    // builds content URIs, and that authority string must match a provider the app
                    // declares or getUriForFile throws.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                        for (int i = 0; i < multiSelectItems.size(); i++) {
                            urls.add(Uri.fromFile(new File(String.valueOf(multiSelectItems.get(i).get("path")))));

                        }
                    } else {

                        for (int i = 0; i < multiSelectItems.size(); i++) {

                            File file1 = new File(String.valueOf(multiSelectItems.get(i).get("path")));

                            Uri uri = FileProvider.getUriForFile(VideosGridView.this, "video.player.heaveninfo.provider", file1);

                            urls.add(uri);
                        }
                    }

                    // ACTION_SEND_MULTIPLE with an EXTRA_STREAM list sends all selected videos in
                    // one share, shown through a chooser.
                    Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    share.setType("video/*");
                    share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, urls);
                    startActivity(Intent.createChooser(share, "Share via"));
                    // Sharing deletes nothing, so the flag makes teardown just clear the selection
                    // and redraw.
                    removeMultiSelect = true;
                    actionMode.finish();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;

            // Closing the bar by any path other than YES leaves the flag true by default, so only
            // a confirmed delete reaches deleteProgressBar.
            if (removeMultiSelect) {

                isMultiSelect = false;
                multiSelectItems = new ArrayList<HashMap<String, String>>();
                adapter.notifyDataSetChanged();
            } else {
                deleteProgressBar();
            }
        }
    };
    /**
     * Every row loaded for the bucket, kept unfiltered so each search query starts from the full
     * set.
     */
    public ArrayList<HashMap<String, String>> originalVideoDetailsList = new ArrayList<HashMap<String, String>>();
    public final Handler progressHandler = new Handler();
    /**
     * True means "just clear the selection when the action mode ends"; only the YES button sets it
     * to false.
     */
    public boolean removeMultiSelect = true;

    private Runnable progressRunnable;

    private void loadFBInterstitialAd() {
        // The ad unit id comes from a string resource, and a new ad object is created on every
        // resume.
        interstitialAdFB = new com.facebook.ads.InterstitialAd(VideosGridView.this, getResources().getString(R.string.fb_interstitial_2));

        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                VideoFolders.folderfb = false;
                // The next ad is requested and the pending runnable is dropped, so the one shown
                // ad is not followed by another from the same post.
                interstitialAdFB.loadAd();
                handler.removeCallbacks(runnable);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };
        interstitialAdFB.setAdListener(interstitialAdListener);
        // Load a new interstitial.
        interstitialAdFB.loadAd();
    }

    private void showFBInterstitial() {
        // If the ad is not loaded when the runnable fires, nothing is shown and the runnable is
        // not posted again until the next resume.
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // sharedpref is created first because the theme call, the column count and the hide-info
        // flag below all come from it.
        sharedpref = new SharedPref(this);
        sharedpref.setThemeWithToolBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videos_grid);

        album_name = getIntent().getStringExtra("name");
        // The bucket name is also stored in a static field in Constants, where other code can read
        // it.
        Constants.Folder_name = album_name;

        back1 = findViewById(R.id.back1);
        back1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });
        folder_name = findViewById(R.id.folder_name);
        folder_name.setText(album_name);

        setTitle(album_name);
        shouldHideInfo = sharedpref.hideInfo();

        galleryGridView = findViewById(R.id.galleryGridView);
        // The width is turned into dp and split across columns: a 1080 px screen at 480 dpi gives
        // 1080 / 3 = 360 dp, and with 3 columns 120 is passed to Function.convertDpToPixel to get
        // the column width.
        int reqWidth = getResources().getDisplayMetrics().widthPixels;
        float density = getApplicationContext().getResources().getDisplayMetrics().densityDpi;
        float dp = reqWidth / (density / 160);
        px = Function.convertDpToPixel(dp / sharedpref.loadColumn().intValue(), getApplicationContext());
        galleryGridView.setColumnWidth((int) px);

        // Rows are loaded off the main thread; the grid has no adapter until onPostExecute runs.
        new LoadAlbumImages().execute();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

    }

    @Override
    public void onResume() {

        super.onResume();
        loadFBInterstitialAd();
        // The ad gets 4000 ms to load after the request above before the runnable checks it.
        handler.postDelayed(runnable, 4000);
    }

    @Override
    public void onPause() {

        super.onPause();
        // The delayed ad is posted again by onResume.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onDestroy() {
        // The calling screen always receives OK, including on back navigation.
        setResult(RESULT_OK);
        // A delete countdown still running stops with the screen.
        progressHandler.removeCallbacksAndMessages(null);
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // RESULT_OK is set both here and in onDestroy, so the caller sees OK however the screen
        // closes.
        setResult(RESULT_OK);
        finish();
        ActivityAnimation.leftToRightAnimation(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.hide_show_video_info_menu, menu);
        mainMenu = menu;

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();

        // The searchable info is attached only when the search service is available; the query
        // text itself is handled by the listener below, not by a search activity.
        if (((SearchManager) getSystemService(Context.SEARCH_SERVICE)) != null) {

            searchView.setSearchableInfo(((SearchManager) getSystemService(Context.SEARCH_SERVICE)).getSearchableInfo(getComponentName()));
        }

        TextView searchText = searchView.findViewById(R.id.search_src_text);
        searchText.setTextColor(Color.parseColor("#F80000"));
        searchText.setHintTextColor(Color.parseColor("#50000000"));
        searchText.setHint("Enter video name here");

        searchView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public synchronized boolean onQueryTextChange(String query) {
                // Each keystroke filters the full list again, so deleting characters widens the
                // result; an empty query matches every path because any string contains "".
                ArrayList<HashMap<String, String>> filter = filter(originalVideoDetailsList, query);
                Collections.sort(filter, new MapComparator("timestamp", "dsc"));

                VideosGridView.this.imageList = filter;
                // A new adapter is built for every query, and its constructor empties
                // multiSelectItems, so typing drops any current selection.
                VideosGridView.this.adapter = new SingleAlbumAdapter(VideosGridView.this, VideosGridView.this.imageList, VideosGridView.this.multiSelectItems);
                VideosGridView.this.galleryGridView.setAdapter(VideosGridView.this.adapter);
                VideosGridView.this.adapter.notifyDataSetChanged();

                return true;
            }
        });
        return true;
    }

    /**
     * Case-insensitive substring match on the whole "path", folder part included: query "cam"
     * matches "/storage/emulated/0/DCIM/Camera/a.mp4" even though the file name lacks it. Input
     * rows are kept in order.
     */
    public ArrayList<HashMap<String, String>> filter(ArrayList<HashMap<String, String>> list, String query) {
        String lowerCaseQuery = query.toLowerCase();
        ArrayList<HashMap<String, String>> matches = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).get("path").toLowerCase().contains(lowerCaseQuery)) {
                matches.add(list.get(i));
            }
        }
        return matches;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow goes through onBackPressed so it gets the same result code
                // and exit animation as the back key.
                onBackPressed();
                break;

        }
        return false;
    }

    /**
     * Only saves the column count and a change flag; this screen reads the count in onCreate, so a
     * new value takes effect the next time it is created.
     */
    public void columnChanges(Integer number) {
        sharedpref.setColumn(number);
        sharedpref.setColumnChange(true);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {

        return false;
    }

    /**
     * Toggles the row at position in the selection and retitles the bar. Rows are compared with
     * HashMap equals, so matching is by content, not by identity.
     */
    public void onMultiSelect(int position) {

        if (actionMode == null) {
            return;
        }

        if (multiSelectItems.contains(imageList.get(position))) {
            multiSelectItems.remove(imageList.get(position));
        } else {
            multiSelectItems.add(imageList.get(position));
        }

        // The title follows the count: 1 gives "1  item", 4 gives "4  items".
        if (multiSelectItems.size() > 1) {
            actionMode.setTitle(multiSelectItems.size() + "  items");

        } else if (multiSelectItems.size() == 1) {
            actionMode.setTitle(multiSelectItems.size() + "  item");
        } else if (multiSelectItems.size() == 0) {
            // Unselecting the last row closes the bar; removeMultiSelect is normally true then, so
            // teardown only clears the selection.
            actionMode.finish();
        }

        data = imageList;
    }

    public void deleteInvisible() {
        // contextMenu is set only in onCreateActionMode, so these toggles need the selection bar
        // to have been created first.
        deleteItem = contextMenu.findItem(R.id.action_delete);
        deleteItem.setVisible(false);

    }

    public void deleteVisible() {
        deleteItem = contextMenu.findItem(R.id.action_delete);
        deleteItem.setVisible(true);
    }

    /**
     * The bar is timed, not tied to the actual deletes: max is the selection size and it advances
     * one step per 500 ms. With 3 items the steps fire at 0, 500 and 1000 ms, and at 1500 ms
     * progress equals max, so the dialog closes and updateGrid runs.
     */
    public void deleteProgressBar() {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMax(multiSelectItems.size());
        dialog.setMessage("Deleting...");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setProgress(0);
        dialog.show();
        // Advance one step every 500 ms; refresh the grid once the bar is full
        progressRunnable = new Runnable() {

            @Override
            public void run() {
                if (dialog.getProgress() != dialog
                        .getMax()) {
                    dialog.incrementProgressBy(1);
                    progressHandler.postDelayed(this, 500);
                } else {
                    progressHandler.removeCallbacks(this);
                    dialog.dismiss();
                    updateGrid();
                }
            }
        };
        // A zero delay still runs the first step on the next pass of the main looper, after the
        // dialog is shown.
        progressHandler.postDelayed(progressRunnable, 0);
    }

    /**
     * Removes each selected row from the shown list and the full list by map equality, so rows
     * with equal content vanish from both even when they are separate map objects.
     */
    public void updateGrid() {
        for (int i = 0; i < multiSelectItems.size(); i++) {
            imageList.remove(multiSelectItems.get(i));
            originalVideoDetailsList.remove(multiSelectItems.get(i));
            data = imageList;
        }
        isMultiSelect = false;
        multiSelectItems = new ArrayList<>();
        adapter.notifyDataSetChanged();
        // Restores the default so the next action mode that closes without a confirmed delete only
        // clears the selection.
        removeMultiSelect = true;
    }

    private class SingleAlbumAdapter extends BaseAdapter {
        /**
         * Writes the activity's activity and data fields and resets multiSelectItems to a new
         * empty list; the third argument is not read.
         */
        SingleAlbumAdapter(Activity a, ArrayList<HashMap<String, String>> d,
                           ArrayList<HashMap<String, String>> s) {
            activity = a;
            data = d;
            multiSelectItems = new ArrayList<HashMap<String, String>>();
        }

        public int getCount() {
            return data.size();
        }

        /**
         * Returns the position itself rather than the row map.
         */
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SingleAlbumViewHolder holder;

            if (convertView == null) {
                holder = new SingleAlbumViewHolder();
                convertView = LayoutInflater.from(activity).inflate(
                        R.layout.videos_grid_row, parent, false);

                holder.viewPlace = convertView
                        .findViewById(R.id.view_place1);

                holder.selectedView = convertView
                        .findViewById(R.id.selected_view);
                holder.galleryImage = convertView
                        .findViewById(R.id.galleryImage1);
                holder.videoIcon = convertView.findViewById(R.id.video_icon);

                holder.vidTitle = convertView.findViewById(R.id.tittle);
                holder.vidSize = convertView.findViewById(R.id.size);
                if (shouldHideInfo) {
                    holder.vidSize.setVisibility(View.GONE);
                    holder.vidTitle.setVisibility(View.GONE);
                }

                convertView.setTag(holder);

            } else {
                holder = (SingleAlbumViewHolder) convertView.getTag();

            }

            // The thumbnail view takes the row position as its id, so the id changes whenever a
            // recycled cell is reused.
            holder.galleryImage.setId(position);

            // The video icon ends up hidden in every branch; only the selection overlay depends on
            // state, shown when multi-select is on and this row's map is in the selection.
            if (isMultiSelect) {
                if (multiSelectItems.contains(data.get(position))) {
                    holder.videoIcon.setVisibility(View.GONE);
                    holder.selectedView.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedView.setVisibility(View.GONE);
                    holder.videoIcon.setVisibility(View.GONE);
                }
            } else {
                holder.selectedView.setVisibility(View.GONE);
                holder.videoIcon.setVisibility(View.GONE);
            }

            if (!shouldHideInfo) {
                // Title is the file name from "path", and "size" must parse as a long;
                // formatFileSize turns it into a label such as "4.8 MB".
                File file = new File(data.get(position).get("path"));
                holder.vidTitle.setText(file.getName());
                long num = Long.parseLong(data.get(position)
                        .get("size"));
                holder.vidSize.setText(formatFileSize(num));

            }
            try {

                // Glide loads the thumbnail straight from the file; any exception thrown here is
                // ignored and the cell keeps whatever image it had.
                Glide.with(activity).load(new File(data.get(position)
                        .get("path"))).into(holder.galleryImage);
            } catch (Exception e) {
            }
            // Listeners are set again on every getView because the final position they capture
            // changes when a cell is recycled.
            holder.viewPlace
                    .setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View view) {
                            if (!isMultiSelect) {
                                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                if (v != null) {
                                    v.vibrate(100);
                                }
                                isMultiSelect = true;
                                if (actionMode == null) {
                                    // startActionMode calls onCreateActionMode, which sets
                                    // contextMenu, before deleteVisible or deleteInvisible below
                                    // need it.
                                    actionMode = startActionMode(mActionModeCallback);
                                }
                            }
                            adapter.notifyDataSetChanged();

                            // Deleting is offered only for files on the primary emulated storage
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                                    && !data.get(position).get("path")
                                    .contains("/storage/emulated/")) {
                                deleteInvisible();

                            } else {
                                deleteVisible();
                            }
                            // Called after the bar exists; a long press on an already selected row
                            // unselects it.
                            onMultiSelect(position);
                            return true;

                        }
                    });
            holder.viewPlace.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // In selection mode a tap toggles the row; otherwise it opens the player.
                    if (isMultiSelect) {
                        onMultiSelect(position);
                        adapter.notifyDataSetChanged();
                    } else {
                        Glob.floating_click = false;
                        // The player receives the shown list and position both through Glob's
                        // static fields and as intent extras; the list is passed as a Serializable
                        // ArrayList of HashMaps.
                        Glob.get_all_list = VideosGridView.this.imageList;
                        Glob.position = position;
                        Intent intent = new Intent(VideosGridView.this, VideoSaxPlayer.class);
                        intent.putExtra("path", VideosGridView.this.imageList.get(position).get("path"));
                        intent.putExtra("position", position);
                        intent.putExtra("pathList", VideosGridView.this.imageList);

                        startActivity(intent);
                        // The interstitial call comes right after startActivity, while the player
                        // is being launched.
                        SpleshActivity.showAdmobInterstitial();

                    }
                }
            });

            return convertView;

        }

        class SingleAlbumViewHolder {
            LinearLayout viewPlace;
            RelativeLayout selectedView;
            ImageView galleryImage;
            TextView vidTitle;
            TextView vidSize;
            ImageView videoIcon;
        }

    }

    /**
     * Units step by 1024 and a unit is used only when the value is strictly above 1 in it: 1536
     * gives "1.5 KB", but exactly 1024 gives "1024.0 Bytes". DecimalFormat uses the default
     * locale, so the decimal mark can be a comma.
     */
    public static String formatFileSize(long size) {
        double b = size;
        double k = size / 1024.0;
        double m = size / 1024.0 / 1024.0;
        double g = size / 1024.0 / 1024.0 / 1024.0;
        double t = size / 1024.0 / 1024.0 / 1024.0 / 1024.0;
        DecimalFormat dec = new DecimalFormat("0.0");
        if (t > 1) {
            return dec.format(t).concat(" TB");
        } else if (g > 1) {
            return dec.format(g).concat(" GB");
        } else if (m > 1) {
            return dec.format(m).concat(" MB");
        } else if (k > 1) {
            return dec.format(k).concat(" KB");
        }
        return dec.format(b).concat(" Bytes");
    }

    /**
     * Reads the bucket's videos from MediaStore into both lists on a worker thread, then builds
     * the adapter on the main thread.
     */
    private class LoadAlbumImages extends AsyncTask<String, Void, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Clearing on the main thread before the query starts keeps rows from an earlier load
            // out of the grid.
            imageList.clear();

        }

        @Override
        public String doInBackground(String... strings) {

            Uri images;

            String[] projection = {
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DATE_MODIFIED,
                    MediaStore.Video.Media.SIZE
            };

            images = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

            Cursor cursor;

            // Only external-storage videos whose bucket display name equals album_name are
            // returned, with path, modified date and size; no sort order is requested because the
            // lists are sorted below.
            cursor = getContentResolver()
                    .query(images, projection,
                            MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?",
                            new String[]{String.valueOf(album_name)}, null);

            while (cursor != null && cursor.moveToNext()) {
                String pathOfImage = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                String createdAtTime = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));
                String size = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));

                // Rows missing a path, date or size are skipped.
                if (size != null && pathOfImage != null && createdAtTime != null) {
                    try {
                        // Skip files of 20 KB or less
                        if (Long.parseLong(size) > 20480L) {
                            imageList.add(Function
                                    .mappingInbox(null, pathOfImage,
                                            createdAtTime, null, size));
                            originalVideoDetailsList.add(Function
                                    .mappingInbox(null, pathOfImage,
                                            createdAtTime, null, size));
                        }
                    } catch (Exception e) {
                        // If the size cannot be parsed the row is kept anyway, so only rows with a
                        // readable size of 20480 bytes or less are dropped.
                        imageList.add(Function
                                .mappingInbox(null, pathOfImage,
                                        createdAtTime, null, size));
                        originalVideoDetailsList.add(Function
                                .mappingInbox(null, pathOfImage,
                                        createdAtTime, null, size));
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            // Both lists are sorted by the "timestamp" key with the "dsc" option, the same order
            // search results get.
            Collections.sort(imageList, new MapComparator("timestamp", "dsc"));
            Collections.sort(originalVideoDetailsList, new MapComparator("timestamp", "dsc"));
            return "";
        }

        @Override
        public void onPostExecute(String strFromDoInBg) {

            // The adapter wraps imageList, which was filled above, and its constructor starts an
            // empty selection.
            VideosGridView.this.adapter = new SingleAlbumAdapter(VideosGridView.this, VideosGridView.this.imageList, VideosGridView.this.multiSelectItems);
            VideosGridView.this.galleryGridView.setAdapter(VideosGridView.this.adapter);
        }

    }

}
