/*
 * Shows one wallpaper picked from a list handed over in the launching intent, and offers
 * favoriting, info, download, share and setting it as a still or animated wallpaper. Loading runs
 * as a chain: LoadThumb shows a thumbnail, LoadBlur then draws a blurred background, and its
 * success calls loadWallpaper. loadWallpaper reuses the cached file when its size matches the
 * reported one, downloads it with DownloadFileFromURL when it is missing, and deletes it when the
 * size does not match. The cache path built from fileDirectory and fileName is the common source
 * for display, share, set and crop, and readySet stays false until setWallpapertoImageview has
 * shown that file, so those actions wait for it. After setting or downloading, showInterstitialAd
 * tries AdMob, then AppLovin MAX, then Unity Ads, then StartApp, and the typeInterstitial and
 * setGif flags decide whether a dismissal shows a saved toast, opens the live wallpaper picker or
 * closes the screen.
 */
package diy.fazzbe.stylecost.activities;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;
import com.beloo.widget.chipslayoutmanager.SpacingItemDecoration;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.snackbar.Snackbar;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import diy.fazzbe.stylecost.R;
import diy.fazzbe.stylecost.adapters.AdapterTags;
import diy.fazzbe.stylecost.models.Wallpaper;
import diy.fazzbe.stylecost.utilities.Ads;
import diy.fazzbe.stylecost.utilities.Config;
import diy.fazzbe.stylecost.utilities.Constant;
import diy.fazzbe.stylecost.utilities.DBHelper;
import diy.fazzbe.stylecost.utilities.SetGIFAsWallpaperService;
import diy.fazzbe.stylecost.utilities.SharedPref;
import diy.fazzbe.stylecost.utilities.Tools;

import hk.ids.gws.android.sclick.SClick;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state of one open wallpaper: the model taken from the list, its cache file, the ad
 * objects of each network, and the flags that ad callbacks read to decide what follows a
 * dismissal. DownloadFileFromURL is an inner class, so its background work reads fileDirectory and
 * fileName from this instance when it runs.
 */
public class ActivityImageSlider extends AppCompatActivity {

    Tools tools;
    Ads ads;
    /**
     * Directory of the cached image, which loadWallpaper sets to the app cache folder plus the app
     * name and 'cache'; it is empty until then. Display, share, set, crop and the fullscreen
     * viewer all read the file at fileDirectory + "/" + fileName.
     */
    public String fileDirectory = "";
    /**
     * Last path segment of the image URL, for example 'sea.jpg' for a URL ending in
     * '/upload/sea.jpg'. Two wallpapers whose URLs end in the same segment map to the same cache
     * file, and the size check in loadWallpaper then decides whether that file is reused.
     */
    public String fileName = "";
    /**
     * Cache file handle, null until loadWallpaper runs; the reload menu, onResume and
     * onPostExecute test or delete it.
     */
    File fileWallpaper;
    /**
     * onCreate replaces items with the list from the intent bundle and sets wallpaper to the entry
     * at position; every handler reads wallpaper when it runs, not when it was wired.
     */
    Wallpaper wallpaper;
    List<Wallpaper> items = new ArrayList<>();

    /**
     * Tags of the wallpaper split on commas, and the adapter over them that the info dialog
     * attaches; both are built once in FirstFavAndValue.
     */
    ArrayList<String> arrayListTags;
    AdapterTags adapterTags;

    int position;
    DBHelper dbHelper;
    ImageButton btn_favorite;

    ImageButton set_wallpaper, close;
    ImageButton info;
    ImageView blur_image, image_slider_thumb, image_wallpaper;
    TextView valueDownload, valueSize, valueResolution;

    /**
     * Set only when loadWallpaper starts a download and kept afterwards, so the isCancelled test
     * in onResume refers to the last download started.
     */
    private AsyncTask mTask;
    public SharedPref sharedPref;

    /**
     * Used only as a busy indicator through setRefreshing; onCreate switches the pull gesture off.
     */
    SwipeRefreshLayout lyt_spinner;
    CoordinatorLayout container;

    /**
     * False until setWallpapertoImageview has put the cached file on screen; share, set wallpaper
     * and the fullscreen tap check it and otherwise show the msg_set toast or do nothing.
     */
    Boolean readySet = false;
    /**
     * True from the moment setGifWallpapers has written the GIF until goToGifWall or the AdMob
     * dismissal opens the live wallpaper picker; the StartApp and Unity callbacks open the picker
     * only while it is true.
     */
    Boolean setGif = false;
    private MaxInterstitialAd maxInterstitialAd;
    /**
     * Consecutive failed loads of the AppLovin interstitial, which sets the back-off delay in
     * loadInterstitialAdApplovin and returns to 0 on a successful load. Creating a new
     * MaxInterstitialAd does not reset it.
     */
    private int retryAttempt;
    /**
     * Rewarded ads of both networks; mRewardedAd is null when AdMob has none loaded, and reward
     * requests then go to the MAX instance.
     */
    private RewardedAd mRewardedAd;
    private MaxRewardedAd maxRewardedAd;
    /**
     * Set true by downloadWallpaper just before an interstitial is shown, so the dismissal
     * callbacks show the snack_bar_saved toast and keep the screen open instead of finishing it;
     * each path that consumes it sets it back to false.
     */
    Boolean typeInterstitial = false;
    /**
     * AdMob interstitial, non-null between a successful load and the moment it is shown or a load
     * fails; showInterstitialAd uses this to decide whether to fall back to AppLovin.
     */
    private InterstitialAd adMobInterstitialAd;

    private com.facebook.ads.InterstitialAd facebookInterstitial;
    private AdView adView;
    /**
     * Static, so it is shared by every instance of this screen; each onCreate replaces it with a
     * new StartAppAd bound to the newest activity.
     */
    private static StartAppAd startAppAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.getTheme(this);
        setContentView(R.layout.activity_image_slider);
        // Index into the passed list; 0 when the extra is missing.
        position = getIntent().getIntExtra("POSITION_ID", 0);
        wallpaper = (Wallpaper) getIntent().getSerializableExtra("key.EXTRA_OBJC");
        // The launching intent must carry a bundle under key.BUNDLE holding the list under
        // key.ARRAY_LIST, and position must be a valid index into that list; a missing bundle or
        // an index past the end throws here. The wallpaper read from key.EXTRA_OBJC just above is
        // replaced by the list entry at position, so the list decides which wallpaper is shown.
        Bundle args = getIntent().getBundleExtra("key.BUNDLE");
        items = (List<Wallpaper>) args.getSerializable("key.ARRAY_LIST");
        wallpaper = items.get(position);

        blur_image = findViewById(R.id.blur_image);
        image_slider_thumb = findViewById(R.id.imgThumb);
        image_wallpaper = findViewById(R.id.img);
        lyt_spinner = findViewById(R.id.refreshwallpaper);
        // The layout's swipe gesture is disabled so the widget serves only as a spinner driven
        // from code.
        lyt_spinner.setEnabled(false);
        container = findViewById(R.id.container);

        // tools must exist before LoadThumb, because a failed image load calls showLoadError,
        // which asks tools whether the network is up.
        tools = new Tools(this);
        ads = new Ads(this);
        // Starts the thumbnail, blur and full image chain, so lyt_spinner, container and the image
        // views it uses are looked up before this call.
        LoadThumb();

        btn_favorite = findViewById(R.id.favorite);
        info = findViewById(R.id.info);

        valueSize = findViewById(R.id.size);
        valueDownload = findViewById(R.id.downloads);
        valueResolution = findViewById(R.id.resolution);

        close = findViewById(R.id.close);
        set_wallpaper = findViewById(R.id.setwall);

        Toolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);

        // sharedPref and dbHelper are created before loadViewed and FirstFavAndValue;
        // FirstFavAndValue queries dbHelper at once to pick the star icon.
        sharedPref = new SharedPref(this);
        dbHelper = new DBHelper(this);
        // Wires the favorite, set, info and image click listeners, which read the wallpaper field
        // at click time.
        loadViewed(position);

        // Must follow the lookups of btn_favorite and the three value views, which it fills; it
        // also builds adapterTags, which the info dialog needs.
        FirstFavAndValue();
        // Close goes through onBackPressed, which cancels a running download before the screen
        // finishes.
        close.setOnClickListener(view -> onBackPressed());
        ads.loadBanner(true);

        // startAppAd must exist before LoadInterstitial, which calls its loadAd.
        // loadInterstitialAdApplovin runs here and again inside LoadInterstitial when
        // interstitials are enabled, and each call creates a fresh MaxInterstitialAd.
        startAppAd = new StartAppAd(this);
        loadInterstitialAdApplovin();
        LoadInterstitial();
        // Preloads the AdMob and MAX rewarded ads that askReward and askRewardGif show.
        loadReward();


        Log.i("adslog", "Tags " + wallpaper.tags);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.image_details_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Deletes the cached file and reruns loadWallpaper, which then finds no file and
            // downloads it again. If no cache file exists, or fileWallpaper is still null, the try
            // leaves the screen unchanged.
            case R.id.reload:
                try {
                    if (fileWallpaper.exists()) {
                        fileWallpaper.delete();
                        loadWallpaper();
                    }
                } catch (Exception e) {
                }
                return true;

            case R.id.downlaod:
                // Type 'url' downloads image_url as given, and any other type builds the address
                // from the server base and image_upload; downloadWallpaper derives the saved name
                // and extension from this string.
                if (wallpaper.type.equals("url")) {
                    downloadWallpaper(wallpaper.image_url);
                } else {
                    downloadWallpaper("https://wallpaper-api.example/umum//" + wallpaper.image_upload);
                }
                return true;

            case R.id.share:
                // Sharing needs the cached file, so it waits for readySet, and it also requires
                // the network check to pass; a type that is neither 'upload' nor 'url' shares
                // nothing.
                if (readySet) {
                    if (tools.isNetworkAvailable()) {
                        if (wallpaper.type.equals("upload")) {
                            shareWallpaper("https://wallpaper-api.example/umum//" + wallpaper.image_upload);
                        } else if (wallpaper.type.equals("url")) {
                            shareWallpaper(wallpaper.image_url);
                        }
                    } else {
                        Tools.toastMessage(this, getResources().getString(R.string.alert_share));
                    }
                } else {
                    Tools.toastMessage(this, getResources().getString(R.string.msg_set));
                    Log.i("adslog", "onOptionsItemSelected: 228");
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void loadViewed(final int pos) {
        btn_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button and the set button use the same key with a 1000 ms window; a click
                // that the check refuses is dropped without feedback.
                if (!SClick.check("sclick:button-click", 1000)) return;
                // Toggles the stored favorite, removing it when an entry with this image_id exists
                // and adding it otherwise. favToggle then queries the database again, so the star
                // shows what was actually stored.
                if (dbHelper.isFavoritesExist(wallpaper.image_id)) {
                    dbHelper.deleteFavorites(wallpaper);
                    Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.favorite_removed));
                } else {
                    dbHelper.addOneFavorite(wallpaper);
                    Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.favorite_added));
                }
                favToggle(wallpaper);

            }
        });

        set_wallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!SClick.check("sclick:button-click", 1000)) return;
                // Below Android 11 the write storage permission is required. Without it,
                // verifyPermissions starts the system request and the click is dropped; a later
                // grant restarts the load chain instead of repeating this click.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    if (!verifyPermissions()) {
                        return;
                    }
                }

                // Routing by type and extension: for type 'url', a '.gif' ending on either
                // image_upload or image_url goes to setGif with image_url; for other types only
                // image_upload is checked and the server base is prefixed. A still image on
                // Android 7.0 or later opens the home, lock, both, crop and other-app dialog,
                // whose screen flags need that level, while older versions set it directly.
                // Example: type 'upload' with image_upload 'upload/sky.gif' calls setGif with the
                // base plus 'upload/sky.gif'.
                if (readySet) {
                    if (wallpaper.type.equals("url")) {
                        if (wallpaper.image_upload.endsWith(".gif")) {
                            setGif(wallpaper.image_url);
                        } else {
                            if (wallpaper.image_url.endsWith(".gif")) {
                                setGif(wallpaper.image_url);
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    dialogOptionSetWallpaper(wallpaper.image_url);
                                } else {
                                    setWallpaper(wallpaper.image_url);
                                }
                            }
                        }
                    } else {
                        if (wallpaper.image_upload.endsWith(".gif")) {
                            setGif("https://wallpaper-api.example/umum//" + wallpaper.image_upload);
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                dialogOptionSetWallpaper("https://wallpaper-api.example/umum//" + wallpaper.image_upload);
                            } else {
                                setWallpaper("https://wallpaper-api.example/umum//" + wallpaper.image_upload);
                            }
                        }
                    }
                } else {
                    Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_set));
                    Log.i("adslog", "onClick: 305");
                }
            }
        });

        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Builds a fresh info dialog on each tap from the current wallpaper fields; a new
                // RecyclerView is inflated each time, so adding a SpacingItemDecoration here does
                // not stack spacing across openings.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityImageSlider.this);
                View infoView = getLayoutInflater().inflate(R.layout.display_item_info, null);
                alertDialog.setView(infoView);

                AlertDialog alert = alertDialog.show();
                // Clears the window background so that only the inflated layout's own background
                // is drawn.
                alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                TextView txtviewid = infoView.findViewById(R.id.itemid);
                TextView txtviewcategory = infoView.findViewById(R.id.txt_category_name);
                TextView txtviewresolution = infoView.findViewById(R.id.txt_resolution);
                TextView txtviewSize = infoView.findViewById(R.id.txt_size);
                TextView txtviewmime = infoView.findViewById(R.id.txt_mime_type);
                TextView txtviewviews = infoView.findViewById(R.id.txt_view_count);
                TextView txtviewdownloads = infoView.findViewById(R.id.txt_download_count);

                LinearLayout lyt_tags = infoView.findViewById(R.id.lyt_tags);
                RecyclerView recyclerViewTags = infoView.findViewById(R.id.recycler_view_tags);

                // Chips lay the tags out in horizontal rows, and spacing uses the chips_space
                // dimension in both directions.
                RecyclerView.LayoutManager chipsLayoutManager = ChipsLayoutManager.newBuilder(getApplicationContext())
                        .setOrientation(ChipsLayoutManager.HORIZONTAL)
                        .build();

                recyclerViewTags.addItemDecoration(new SpacingItemDecoration(
                        getResources().getDimensionPixelOffset(R.dimen.chips_space),
                        getResources().getDimensionPixelOffset(R.dimen.chips_space)));

                recyclerViewTags.setLayoutManager(chipsLayoutManager);

                txtviewid.setText(wallpaper.image_id);
                txtviewcategory.setText(wallpaper.category_name);
                txtviewresolution.setText(wallpaper.resolution);
                txtviewSize.setText(wallpaper.size);
                txtviewmime.setText(wallpaper.mime);
                txtviewviews.setText(String.valueOf(wallpaper.views));
                txtviewdownloads.setText(String.valueOf(wallpaper.downloads));

                recyclerViewTags.setAdapter(adapterTags);

                // The tag row is hidden only for an empty tags string; the adapter still holds the
                // single empty element that split produces in that case.
                if (wallpaper.tags.equals("")) {
                    lyt_tags.setVisibility(View.GONE);
                } else {
                    lyt_tags.setVisibility(View.VISIBLE);
                }
            }
        });

        image_wallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens FullScreenImageView with the cached file's path once it is ready; before
                // that, the tap does nothing.
                if (readySet) {
                    Intent intent = new Intent(getApplicationContext(), FullScreenImageView.class);
                    intent.putExtra("fullscreen", fileDirectory + "/" + fileName);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Sets the star from the database rather than from the last click: red when an entry with this
     * image_id exists, white otherwise.
     */
    private void favToggle(Wallpaper wallpaper) {
        if (dbHelper.isFavoritesExist(wallpaper.image_id)) {
            btn_favorite.setImageResource(R.drawable.ic_star_red);
        } else {
            btn_favorite.setImageResource(R.drawable.ic_star_white);
        }
    }

    /**
     * Fills size, download count and resolution from the model, reports a view to the server when
     * online, and prepares the tag adapter. Splitting on commas turns 'sky,blue' into two tags,
     * and an empty tags string into one empty element.
     */
    public void FirstFavAndValue() {
        favToggle(wallpaper);
        valueSize.setText(wallpaper.size);
        valueDownload.setText(String.valueOf(wallpaper.downloads));
        valueResolution.setText(wallpaper.resolution);

        if (tools.isNetworkAvailable()) {
            // The request runs in the static CounterTask, so it keeps no reference to this screen,
            // and nothing here waits for or reads its answer.
            new CounterTask().execute("https://wallpaper-api.example/umum//api/api.php?action=view_count&id=" + wallpaper.image_id);
        }

        arrayListTags = new ArrayList<>(Arrays.asList(wallpaper.tags.split(",")));
        adapterTags = new AdapterTags(this, arrayListTags);
    }

    /**
     * Step one of the load chain; the spinner started here is switched off later by
     * loadWallpaper's cache path or by the download task. For type 'upload' the thumbnail is under
     * upload/thumbs with the second '/'-separated segment of image_upload, so 'upload/my sky.jpg'
     * becomes 'upload/thumbs/my sky.jpg' with its space sent as %20. image_upload needs at least
     * one '/' or the index throws. Other types have no thumbnail and go straight to LoadBlur.
     */
    private void LoadThumb() {
        lyt_spinner.setRefreshing(true);
        String url;
        if (wallpaper.type.equals("upload")) {
            String thumbPath = "upload/thumbs/" + wallpaper.image_upload.split("/")[1];
            url = "https://wallpaper-api.example/umum//" + thumbPath.replace(" ", "%20");
            Glide.with(ActivityImageSlider.this).load(url)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // A failure stops the chain here and shows the retry snackbar;
                            // returning false lets Glide go on with its own failure handling.
                            showLoadError();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                            // The blur request starts only once the thumbnail is ready, which
                            // keeps the three loads in order.
                            LoadBlur();
                            return false;
                        }
                    })
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_transparent)
                    .into(image_slider_thumb);
        } else {
            LoadBlur();
        }
    }

    /**
     * Step two draws a blurred copy behind the image. Type 'url' blurs the full image itself,
     * other types blur the thumbnail, and both escape spaces as %20. BlurTransformation(25, 3)
     * blurs with radius 25 after scaling the source down by a factor of 3. Success calls
     * loadWallpaper; failure shows the retry snackbar, so the full image is not fetched until the
     * user retries.
     */
    private void LoadBlur() {
        String url;
        if (wallpaper.type.equals("url")) {
            url = wallpaper.image_url;
        } else {
            String thumbPath = "upload/thumbs/" + wallpaper.image_upload.split("/")[1];
            url = "https://wallpaper-api.example/umum//" + thumbPath;
        }
        Glide.with(ActivityImageSlider.this)
                .load(url.replace(" ", "%20"))
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 3)))
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        showLoadError();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        loadWallpaper();
                        return false;
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_transparent)
                .into(blur_image);
    }

    /**
     * Step three fetches the full image into the app cache or reuses it there; it also runs from
     * the reload menu and from onResume. Below Android 11 it stops when the storage permission is
     * missing, and onRequestPermissionsResult restarts the chain from LoadThumb once that
     * permission is granted.
     */
    public void loadWallpaper() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (!verifyPermissions()) {
                return;
            }
        }
        // The cache folder is the app's cache dir plus app_name plus 'cache', created on first
        // use.
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getCacheDir();

        File file = new File(directory, getApplicationContext().getString(R.string.app_name) + File.separator + "cache");
        fileDirectory = file.toString();

        //Create cache folder
        if (!file.exists()) {
            file.mkdirs();
        }

        String url;
        if (wallpaper.type.equals("url")) {
            url = wallpaper.image_url;
        } else {
            url = "https://wallpaper-api.example/umum//" + wallpaper.image_upload;
        }
        // Takes everything after the last '/', for example 'sea.jpg' from a URL ending in
        // '/upload/sea.jpg'; a URL with no '/' yields the whole string.
        fileName = url.substring(url.lastIndexOf('/') + 1, url.length());

        //Check file in cache or not
        fileWallpaper = new File(fileDirectory + "/" + fileName);
        // A missing file starts a download, and mTask keeps the task so onPause can cancel it and
        // onResume can restart it.
        if (!fileWallpaper.exists()) {
            //Start downloading
            mTask = new DownloadFileFromURL().execute(url);
        } else {
            Double reportedKb;
            // wallpaper.size must be "<number> <unit>" separated by one space; without a second
            // token, sizeParts[1] throws. "KB" is taken as is and any other unit is treated as MB
            // and multiplied by 1024. So "850 KB" gives 850 and "1.5 MB" gives 1536.
            String sizeParts[] = wallpaper.size.split(" ");
            if (sizeParts[1].equals("KB")) {
                reportedKb = Double.parseDouble(sizeParts[0]);
            } else {
                reportedKb = Double.parseDouble(sizeParts[0]) * 1024;
            }

            // Cached file is used only if its size is within 10 KB of the reported size
            double size = fileWallpaper.length() / 1024;
            // length() / 1024 is long division, so the size is truncated to whole KB before the
            // comparison: 1,580,000 bytes gives 1542, which lies within 1536 plus or minus 10 for
            // '1.5 MB', so the file is reused.
            if (size >= reportedKb - 10 && size <= reportedKb + 10) {
                lyt_spinner.setRefreshing(false);
                //Fill photo view
                setWallpapertoImageview();
            } else {
                try {
                    // A size outside the window deletes the cached file and shows the retry
                    // snackbar; the retry reruns the chain, and loadWallpaper then downloads
                    // because the file is gone.
                    if (fileWallpaper.exists()) {
                        fileWallpaper.delete();
                        showLoadError();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Downloads the image in the background to fileDirectory/fileName and, on completion, shows it
     * or the error snackbar.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                // Asking for identity encoding keeps the body uncompressed, so the length the
                // server reports matches the bytes read for progress.
                connection.setRequestProperty("Accept-Encoding", "identity");
                connection.connect();

                // Is -1 when the server sends no length.
                int lengthOfFile = connection.getContentLength();

                // The body is read through url.openStream, a connection of its own; the connection
                // above only supplies the length. Reads use an 8 KB buffered stream and 4 KB
                // chunks, and try-with-resources closes both streams on success and on error.
                try (InputStream input = new BufferedInputStream(url.openStream(), 8 * 1024);
                     OutputStream output = new FileOutputStream(fileDirectory + "/" + fileName)) {

                    byte data[] = new byte[1024 * 4];
                    long total = 0;

                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // Progress in percent: 409,600 of 819,200 bytes gives 50. onProgressUpdate
                        // does nothing with it.
                        publishProgress("" + (int) ((total * 100) / lengthOfFile));
                        output.write(data, 0, count);
                    }

                    output.flush();
                }

            } catch (Exception e) {
                // A download that breaks off leaves no partial file for onPostExecute to show.
                new File(fileDirectory + "/" + fileName).delete();
                Log.e("Error: ", e.getMessage());
            }
            // The result is always null; onPostExecute decides by whether the file exists.
            return null;
        }

        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String file_url) {
            // AsyncTask calls this only for a task that was not cancelled. An existing file is
            // displayed without a second size check, and a missing one, as after the delete in the
            // catch, gives the retry snackbar.
            lyt_spinner.setRefreshing(false);
            if (fileWallpaper.exists()) {
                setWallpapertoImageview();
            } else {
                showLoadError();
            }
        }
    }

    /**
     * Shows the cached file and marks it ready; Uri.parse(...).getPath() on a plain path with no
     * '?' or '#' gives the same path back. The banner and interstitials are loaded again here, and
     * readySet is set last, after the display request, which unlocks share, set and fullscreen.
     */
    public void setWallpapertoImageview() {
        Glide.with(ActivityImageSlider.this)
                .load(new File(Uri.parse(fileDirectory + "/" + fileName).getPath()))
                .into(image_wallpaper);

        ads.loadBanner(Config.BANNER_ON_IMAGE_SLIDER);
        LoadInterstitial();
        readySet = true;
    }

    /**
     * The message depends on the connectivity check at the moment of failure: msg_offline when
     * offline, msg_error otherwise. The snackbar stays until dismissed or used, and its retry
     * restarts the whole chain from LoadThumb, since the thumbnail, the blur or the full image may
     * have failed.
     */
    private void showLoadError() {
        String msg;
        if (!tools.isNetworkAvailable()) {
            msg = getResources().getString(R.string.msg_offline);
        } else {
            msg = getResources().getString(R.string.msg_error);
        }
        Snackbar snackbar = Snackbar
                .make(container, msg, Snackbar.LENGTH_INDEFINITE);
        snackbar.setBackgroundTint(getResources().getColor(R.color.extraGrey));
        snackbar.setActionTextColor(getResources().getColor(R.color.light));
        snackbar.setAction(getResources().getString(R.string.option_retry), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoadThumb();
            }
        });
        snackbar.show();
    }

    /**
     * Returns true when WRITE_EXTERNAL_STORAGE is granted; otherwise it starts the system request
     * with code 1 and returns false, leaving the caller to stop. Callers check it only below
     * Android 11.
     */
    public Boolean verifyPermissions() {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        int permissionExternalMemory = ActivityCompat.checkSelfPermission(this, permission);
        if (permissionExternalMemory != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = {permission};
            ActivityCompat.requestPermissions(this, permissions, 1);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1:
                // The same handling applies whichever call asked: a grant restarts the load chain
                // from LoadThumb, and a denial or an empty result, as when the request is
                // interrupted, leaves the screen through onBackPressed.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LoadThumb();
                } else {
                    onBackPressed();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Shares the cached file, not the remote one; url only feeds Tools.createName for the shared
     * name. The MIME type comes from either model field: a '.gif' ending on image_upload or
     * image_url wins, then '.png', and anything else is sent as image/jpeg. A failed load returns
     * false without any message.
     */
    public void shareWallpaper(final String url) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (!verifyPermissions()) {
                return;
            }
        }

        Glide.with(ActivityImageSlider.this)
                .download(new File(Uri.parse(fileDirectory + "/" + fileName).getPath()))
                .listener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        try {
                            if (wallpaper.image_upload.endsWith(".gif") || wallpaper.image_url.endsWith(".gif")) {
                                Tools.shareImage(ActivityImageSlider.this, Tools.getBytesFromFile(resource), Tools.createName(url), "image/gif");
                            } else {
                                if (wallpaper.image_upload.endsWith(".png") || wallpaper.image_url.endsWith(".png")) {
                                    Tools.shareImage(ActivityImageSlider.this, Tools.getBytesFromFile(resource), Tools.createName(url), "image/png");
                                } else {
                                    Tools.shareImage(ActivityImageSlider.this, Tools.getBytesFromFile(resource), Tools.createName(url), "image/jpeg");
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Returning true tells Glide that the listener has handled the result.
                        return true;
                    }
                })
                .submit();
    }

    /**
     * Splits the URL into a name and an extension for Tools.downloadImageLegacy: '.../sea.jpg'
     * gives workName 'sea.jpg', extension '.jpg' and name 'sea'. The extension is cut at the last
     * '.' of the whole URL, so a URL with no '.' throws. The spinner stop, the ad and the download
     * count follow after a fixed 5 second delay, not on a signal from the download.
     */
    public void downloadWallpaper(final String url) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (!verifyPermissions()) {
                return;
            }
        }

        lyt_spinner.setRefreshing(true);
        String workName = url.substring(url.lastIndexOf('/') + 1, url.length());
        String extension = url.substring(url.lastIndexOf("."));
        String name = workName.substring(0, workName.lastIndexOf('.'));

        Tools.downloadImageLegacy(this, name, url, extension);

        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            lyt_spinner.setRefreshing(false);
            // Set before the ad is shown so whichever network's dismissal runs shows the saved
            // toast and keeps the screen open instead of finishing it.
            typeInterstitial = true;
            showInterstitialAd();
            // Reports the download to the server through the same counter request as views, with
            // action download_count.
            new CounterTask().execute("https://wallpaper-api.example/umum//api/api.php?action=download_count&id=" + wallpaper.image_id);
        }, 5000);
    }

    /**
     * Loads the GIF bytes from the cached file, not from url, which only names the saved copy. The
     * work is posted to the main looper before setGifWallpapers, which touches views and starts
     * dialogs.
     */
    public void setGif(final String url) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (!verifyPermissions()) {
                return;
            }
        }

        lyt_spinner.setRefreshing(true);
        Glide.with(ActivityImageSlider.this)
                .download(new File(Uri.parse(fileDirectory + "/" + fileName).getPath()))
                .listener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("GIFLOG :", "1");
                                if (wallpaper.image_upload.endsWith(".gif") || wallpaper.image_url.endsWith(".gif")) {
                                    try {
                                        setGifWallpapers(ActivityImageSlider.this, Tools.getBytesFromFile(resource), Tools.createName(url), "image/gif");
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        return true;
                    }
                })
                .submit();
    }

    /**
     * Saves the GIF where the live wallpaper service can read it, then starts the apply flow. The
     * bytes go to the external files Pictures folder under app_name, and a MediaStore image row is
     * inserted with a display name of 'test_' plus the current time. The folder and name go to
     * Constant.gifPath and Constant.gifName for goToGifWall. Any exception is caught and logged.
     */
    public void setGifWallpapers(Context context, byte[] byteArray, String fileName, String mimeType) {

        Log.e("GIFLOG :", "2");

        try {
            ContextWrapper cw = new ContextWrapper(context);
            File directory = cw.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File file = new File(directory, context.getString(R.string.app_name));

            //Create cache folder
            if (!file.exists()) {
                file.mkdirs();
            }

            // mkdirs can fail; when the folder still does not exist, nothing is saved and no
            // message appears.
            if (file.exists()) {
                File mypath = new File(file, fileName);
                //Post image
                try (FileOutputStream output = new FileOutputStream(mypath)) {
                    output.write(byteArray);
                    output.flush();
                }

                ContentValues image = new ContentValues();
                image.put(MediaStore.Images.Media.DISPLAY_NAME, "test_" + System.currentTimeMillis());
                image.put(MediaStore.Images.Media.TITLE, mypath.getName());
                image.put(MediaStore.Images.Media.DESCRIPTION, "");
                image.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
                image.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
                image.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());

                context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);


                Constant.gifPath = cw.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + context.getString(R.string.app_name);
                Constant.gifName = mypath.getName();
                // From here on, ad callbacks that check setGif will open the live wallpaper
                // picker.
                setGif = true;

                try {
                    // clear() removes the current system wallpaper and reverts to the built-in one
                    // before the picker opens; a failure is only printed.
                    WallpaperManager wpm = WallpaperManager.getInstance(context);
                    wpm.clear();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Wallpapers whose tags field equals the checked literal get the reward dialog,
                // which opens the picker after the rewarded ad. Others wait 2.5 s with the spinner
                // on and then show an interstitial: the AdMob-first chain when
                // ADMOB_INTERSTITIAL_ON_APPLY is set, otherwise a ready MAX ad, otherwise Unity.
                if (wallpaper.tags.equals("riwod")) {
                    lyt_spinner.setRefreshing(false);
                    askRewardGif();
                } else {
                    lyt_spinner.setRefreshing(true);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Config.ADMOB_INTERSTITIAL_ON_APPLY) {
                                showInterstitialAd();
                            } else {
                                if (maxInterstitialAd != null && maxInterstitialAd.isReady()) {
                                    // This listener replaces the one set in
                                    // loadInterstitialAdApplovin, so hiding this ad opens the
                                    // picker instead of finishing the screen.
                                    maxInterstitialAd.setListener(new MaxAdListener() {
                                        @Override
                                        public void onAdLoaded(MaxAd maxAd) {

                                        }

                                        @Override
                                        public void onAdHidden(MaxAd maxAd) {
                                            lyt_spinner.setRefreshing(false);
                                            goToGifWall();
                                        }

                                        @Override
                                        public void onAdClicked(MaxAd maxAd) {

                                        }

                                        @Override
                                        public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {

                                        }

                                        @Override
                                        public void onAdDisplayed(MaxAd maxAd) {

                                        }

                                        @Override
                                        public void onAdLoadFailed(String s, MaxError maxError) {

                                        }
                                    });
                                    maxInterstitialAd.showAd();
                                } else {
                                    showUnityInterstitialAd();
                                }
                            }
                        }
                    }, 2500);
                }

                Log.d("GIF_PATH", Constant.gifPath);
                Log.d("GIF_NAME", Constant.gifName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("GIFLOG :", e.getMessage());
        }
    }

    /**
     * Opens the system live wallpaper picker preset to SetGIFAsWallpaperService, then stores the
     * GIF folder and name in sharedPref and clears setGif so later ad dismissals do not open the
     * picker again. Constant.gifPath and gifName must have been set by setGifWallpapers first.
     */
    public void goToGifWall() {
        lyt_spinner.setRefreshing(false);
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, SetGIFAsWallpaperService.class));
        startActivity(intent);
        sharedPref.saveGif(Constant.gifPath, Constant.gifName);
        setGif = false;
    }

    /**
     * The pre-Android 7.0 path decodes the cached file, sets it as the wallpaper, and shows an
     * interstitial 2.5 s later. The cast to BitmapDrawable assumes a still image; GIFs take the
     * setGif path before reaching here.
     */
    public void setWallpaper(final String url) {

        Glide.with(ActivityImageSlider.this)
                .load(new File(Uri.parse(fileDirectory + "/" + fileName).getPath()))
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        Bitmap currentBitmap = ((BitmapDrawable) resource).getBitmap();
                        try {
                            WallpaperManager myWallpaperManager = WallpaperManager.getInstance(ActivityImageSlider.this);
                            myWallpaperManager.setBitmap(currentBitmap);

                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                Log.v("adslog", "onResourceReady: set wallpaper");
                                showInterstitialAd();
                            }, 2500);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    /**
     * Shows the reward_layout dialog after a still wallpaper with the checked tag has been set.
     * Cancelling closes it without an ad, and the button calls showRewardAd. After show, the
     * button is stretched to full width and centered.
     */
    public void askReward() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.reward_layout, null);
        builder.setCancelable(true);
        builder.setPositiveButton("Show Ads", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                lyt_spinner.setRefreshing(false);
                dialog.dismiss();
                showRewardAd();
            }
        });

        AlertDialog alertDialog = builder.setView(view).create();
        alertDialog.show();
        LinearLayout.LayoutParams positiveButtonLL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        positiveButtonLL.weight = 1;
        positiveButtonLL.gravity = Gravity.CENTER;
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setLayoutParams(positiveButtonLL);

    }

    /**
     * The GIF version of the reward dialog, where the end of the rewarded ad opens the live
     * wallpaper picker through goToGifWall. A loaded AdMob ad is used first: its dismissal
     * callback opens the picker, and an earned reward preloads the next ad. Otherwise a new load
     * starts, and a ready MAX ad is shown with a listener whose onAdHidden opens the picker.
     */
    public void askRewardGif() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.reward_layout, null);
        builder.setCancelable(true);
        builder.setPositiveButton("Show Ads", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                lyt_spinner.setRefreshing(false);
                dialog.dismiss();

                if (mRewardedAd != null) {
                    mRewardedAd.show(ActivityImageSlider.this, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            loadReward();
                        }
                    });
                    mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            goToGifWall();
                        }
                    });
                } else {
                    loadReward();
                    if (maxRewardedAd.isReady()) {
                        maxRewardedAd.showAd();
                        maxRewardedAd.setListener(new MaxRewardedAdListener() {
                            @Override
                            public void onAdLoaded(MaxAd maxAd) {

                            }

                            @Override
                            public void onAdHidden(MaxAd maxAd) {
                                goToGifWall();
                            }

                            @Override
                            public void onAdClicked(MaxAd maxAd) {

                            }

                            @Override
                            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {

                            }

                            @Override
                            public void onAdDisplayed(MaxAd maxAd) {

                            }

                            @Override
                            public void onAdLoadFailed(String s, MaxError maxError) {

                            }

                            @Override
                            public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {

                            }

                            @Override
                            public void onRewardedVideoStarted(MaxAd maxAd) {

                            }

                            @Override
                            public void onRewardedVideoCompleted(MaxAd maxAd) {

                            }
                        });
                    } else {
                        // With no rewarded ad to show, the chooser opens at once, as the wallpaper
                        // is already cleared.
                        goToGifWall();
                    }
                }
            }
        });

        AlertDialog alertDialog = builder.setView(view).create();
        alertDialog.show();
        LinearLayout.LayoutParams positiveButtonLL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        positiveButtonLL.weight = 1;
        positiveButtonLL.gravity = Gravity.CENTER;
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setLayoutParams(positiveButtonLL);
    }

    /**
     * Offers home, lock, both, crop and other-app choices for a still image on Android 7.0 or
     * later. Each screen choice decodes the cached file, crops it to the screen when sharedPref's
     * full screen setting is on, and calls setBitmap. Home and lock pass FLAG_SYSTEM or FLAG_LOCK
     * with no crop hint and backup allowed, while both uses the plain setBitmap. Afterwards the
     * checked tag leads to the reward dialog, and other wallpapers get an interstitial after 2.5
     * s.
     */
    public void dialogOptionSetWallpaper(final String url) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityImageSlider.this);
        View view = getLayoutInflater().inflate(R.layout.setwallpaper, null);
        alertDialog.setView(view);
        final AlertDialog alert = alertDialog.show();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        RelativeLayout Home = view.findViewById(R.id.Home);
        RelativeLayout Lock = view.findViewById(R.id.Lock);
        RelativeLayout Both = view.findViewById(R.id.Both);
        RelativeLayout crop = view.findViewById(R.id.crop);
        RelativeLayout Otherapp = view.findViewById(R.id.Otherapp);

        // The other-app row is shown only when the config flag allows it.
        if (Config.ENABLE_SET_WALLPAPER_WITH_OTHER_APPS)
            Otherapp.setVisibility(View.VISIBLE);
        else
            Otherapp.setVisibility(View.GONE);

        Home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before loading, so the spinner is visible while the file is
                // decoded and set.
                alert.dismiss();
                lyt_spinner.setRefreshing(true);
                Glide.with(ActivityImageSlider.this).load(new File(Uri.parse(fileDirectory + "/" + fileName).getPath())).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap currentBitmap = ((BitmapDrawable) resource).getBitmap();
                                try {
                                    if (sharedPref.getIsFullScreen()) {
                                        // FLAG_SYSTEM changes only the home screen; the lock
                                        // screen keeps its wallpaper.
                                        WallpaperManager.getInstance(ActivityImageSlider.this).setBitmap(cropBitmapFromCenterAndScreenSize(currentBitmap), null, true, WallpaperManager.FLAG_SYSTEM);
                                    } else {
                                        WallpaperManager.getInstance(ActivityImageSlider.this).setBitmap(currentBitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                                    }
                                    if (wallpaper.tags.equals("riwod")) {
                                        lyt_spinner.setRefreshing(false);
                                        askReward();
                                    } else {
                                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                            lyt_spinner.setRefreshing(false);
                                            showInterstitialAd();
                                        }, 2500);
                                    }
                                } catch (IOException e) {
                                    // An IOException from setBitmap stops the spinner and shows
                                    // msg_failed.
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            lyt_spinner.setRefreshing(false);
                                            Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
                                            Log.i("adslog", "run:  1023");
                                        }
                                    });
                                }
                            }
                        });
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lyt_spinner.setRefreshing(false);
                                Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
                                Log.i("adslog", "run: 1043");
                            }
                        });
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
            }
        });

        Lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                lyt_spinner.setRefreshing(true);
                Glide.with(ActivityImageSlider.this).load(new File(Uri.parse(fileDirectory + "/" + fileName).getPath())).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap currentBitmap = ((BitmapDrawable) resource).getBitmap();
                                try {
                                    if (sharedPref.getIsFullScreen()) {
                                        // FLAG_LOCK changes only the lock screen; the home screen
                                        // keeps its wallpaper.
                                        WallpaperManager.getInstance(ActivityImageSlider.this).setBitmap(cropBitmapFromCenterAndScreenSize(currentBitmap), null, true, WallpaperManager.FLAG_LOCK);
                                    } else {
                                        WallpaperManager.getInstance(ActivityImageSlider.this).setBitmap(currentBitmap, null, true, WallpaperManager.FLAG_LOCK);
                                    }

                                    if (wallpaper.tags.equals("riwod")) {
                                        askReward();
                                    } else {
                                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                            lyt_spinner.setRefreshing(false);
                                            showInterstitialAd();
                                        }, 2500);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            lyt_spinner.setRefreshing(false);
                                            Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
                                            Log.i("adslog", "run: 1088");
                                        }
                                    });
                                }
                            }
                        });
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lyt_spinner.setRefreshing(false);
                                Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
                                Log.i("adslog", "run: 1108");
                            }
                        });
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
            }
        });

        Both.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
                lyt_spinner.setRefreshing(true);
                Glide.with(ActivityImageSlider.this).load(new File(Uri.parse(fileDirectory + "/" + fileName).getPath())).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap currentBitmap = ((BitmapDrawable) resource).getBitmap();
                                try {
                                    if (sharedPref.getIsFullScreen()) {
                                        // setBitmap without flags applies the image to both the
                                        // home and lock screens.
                                        WallpaperManager.getInstance(ActivityImageSlider.this).setBitmap(cropBitmapFromCenterAndScreenSize(currentBitmap));
                                    } else {
                                        WallpaperManager.getInstance(ActivityImageSlider.this).setBitmap(currentBitmap);
                                    }

                                    if (wallpaper.tags.equals("riwod")) {
                                        askReward();
                                    } else {
                                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                            lyt_spinner.setRefreshing(false);
                                            showInterstitialAd();
                                        }, 2500);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            lyt_spinner.setRefreshing(false);
                                            Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
                                            Log.i("adslog", "run: 1153");
                                        }
                                    });
                                }
                            }
                        });
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lyt_spinner.setRefreshing(false);
                                Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
                                Log.i("adslog", "run: 1173");
                            }
                        });
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
            }
        });

        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
                lyt_spinner.setRefreshing(true);
                Glide.with(ActivityImageSlider.this).load(new File(Uri.parse(fileDirectory + "/" + fileName).getPath())).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Crop hands the cached path to ActivitySetAsWallpaper; the Glide
                                // load before it confirms that the file can be decoded.
                                Intent intent = new Intent(getApplicationContext(), ActivitySetAsWallpaper.class);
                                intent.putExtra("WALLPAPER_IMAGE_URL", fileDirectory + "/" + fileName);
                                startActivity(intent);
                                lyt_spinner.setRefreshing(false);
                            }
                        });
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lyt_spinner.setRefreshing(false);
                                Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
                            }
                        });
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
            }
        });

        Otherapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                lyt_spinner.setRefreshing(true);
                // Passes the remote url so setWallpaperFromOtherApp can pick a MIME type from its
                // extension.
                setWallpaperFromOtherApp(url);
            }
        });
    }

    /**
     * Reads the cached file through Glide and passes its bytes to Tools.setWallpaperFromOtherApp
     * with a MIME type taken from url's ending. endsWith is case sensitive, so '.../sea.PNG' is
     * sent as image/jpeg. Both callbacks stop the spinner, and a failed load shows msg_failed.
     */
    public void setWallpaperFromOtherApp(final String url) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (!verifyPermissions()) {
                return;
            }
        }

        Glide.with(ActivityImageSlider.this)
                .download(new File(Uri.parse(fileDirectory + "/" + fileName).getPath()))
                .listener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lyt_spinner.setRefreshing(false);
                                Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
                                Log.i("adslog", "run: 1243");
                            }
                        });
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lyt_spinner.setRefreshing(false);
                                try {
                                    if (url.endsWith(".gif")) {
                                        Tools.setWallpaperFromOtherApp(ActivityImageSlider.this, Tools.getBytesFromFile(resource), Tools.createName(url), "image/gif");
                                    } else if (url.endsWith(".png")) {
                                        Tools.setWallpaperFromOtherApp(ActivityImageSlider.this, Tools.getBytesFromFile(resource), Tools.createName(url), "image/png");
                                    } else {
                                        Tools.setWallpaperFromOtherApp(ActivityImageSlider.this, Tools.getBytesFromFile(resource), Tools.createName(url), "image/jpeg");
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        return true;
                    }
                })
                .submit();
    }

    /**
     * Preloads all three interstitials only when interstitials are enabled for this screen or on
     * apply and AD_STATUS is exactly 'on'. Each call creates a new MAX instance and a new AdMob
     * request, replacing those held before.
     */
    public void LoadInterstitial() {
        if (Config.INTERSTITIAL_ON_IMAGE_SLIDER || Config.ADMOB_INTERSTITIAL_ON_APPLY) {
            if (Config.AD_STATUS.equals("on")) {
                loadInterstitialAd();
                loadInterstitialAdApplovin();
                startAppAd.loadAd();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running download when the screen is destroyed.
        checkStatusTask();
    }

    @Override
    protected void onPause() {
        super.onPause();
        checkStatusTask();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A download that onPause cancelled starts again. AsyncTask runs one task at a time, so
        // the new download writes the file only after the cancelled one has stopped.
        if (mTask != null && mTask.isCancelled()) {
            // The partial file is deleted first, so loadWallpaper downloads again instead of
            // size-checking a fragment.
            fileWallpaper.delete();
            loadWallpaper();
        }
    }

    /**
     * mTask is null when the cached file was used, and that exception is swallowed. Because this
     * runs from onPause, leaving the screen cancels a download in progress, and onResume starts it
     * again.
     */
    public void checkStatusTask() {
        try {
            if (mTask.getStatus() == AsyncTask.Status.RUNNING) {
                // A cancelled task receives no onPostExecute, so neither the image nor the error
                // snackbar appears for it.
                mTask.cancel(true);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // super already finishes the activity; the running download is then cancelled.
        super.onBackPressed();
        checkStatusTask();
        finish();
    }

    /**
     * Scales the bitmap to cover the whole screen while keeping its ratio, then cuts out the
     * centered screen-sized region. getRealSize includes the system bars, so the result matches
     * the full physical display.
     */
    private Bitmap cropBitmapFromCenterAndScreenSize(Bitmap bitmap) {
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();

        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(screenSize);
        float screenHeight = screenSize.y;
        float screenWidth = screenSize.x;

        Log.i("TAG", "bitmap_width " + bitmapWidth);
        Log.i("TAG", "bitmap_height " + bitmapHeight);

        float bitmapRatio = bitmapWidth / bitmapHeight;
        float screenRatio = screenWidth / screenHeight;
        Log.i("TAG", "bitmap_ratio " + bitmapRatio);
        Log.i("TAG", "screen_ratio " + screenRatio);

        int bitmapNewWidth;
        int bitmapNewHeight;
        // A screen that is wider relative to its height than the image fixes the width; otherwise
        // the height is fixed. Example: a 1000x1000 image on a 1080x2340 screen has ratios 1 and
        // about 0.46, so the height becomes 2340 and the width 2340.
        if (screenRatio > bitmapRatio) {
            bitmapNewWidth = (int) screenWidth;
            bitmapNewHeight = (int) (bitmapNewWidth / bitmapRatio);
        } else {
            bitmapNewHeight = (int) screenHeight;
            bitmapNewWidth = (int) (bitmapNewHeight * bitmapRatio);
        }
        Bitmap create_bitmap = Bitmap.createScaledBitmap(bitmap, bitmapNewWidth, bitmapNewHeight, true);

        Log.i("TAG", "screenWidth " + screenWidth);
        Log.i("TAG", "screenHeight " + screenHeight);
        Log.i("TAG", "bitmapNewWidth " + bitmapNewWidth);
        Log.i("TAG", "bitmapNewHeight " + bitmapNewHeight);

        // Half the overflow on each side centers the cut. In that example the X gap is (2340 -
        // 1080) / 2 = 630 and the Y gap is 0, so columns 630 to 1709 are kept.
        int bitmapGapX = (int) ((bitmapNewWidth - screenWidth) / 2f);
        int bitmapGapY = (int) ((bitmapNewHeight - screenHeight) / 2f);

        Log.i("TAG", "bitmapGapX " + bitmapGapX);
        Log.i("TAG", "bitmapGapY " + bitmapGapY);

        return Bitmap.createBitmap(
                create_bitmap,
                bitmapGapX,
                bitmapGapY,
                Math.round(screenWidth),
                Math.round(screenHeight)
        );
    }

    /**
     * Preloads one rewarded ad from each network. AdMob's result lands in mRewardedAd
     * asynchronously, null on failure; the MAX instance is fetched for its unit and starts
     * loading. The listener set here has empty callbacks, and askRewardGif sets its own when it
     * shows an ad.
     */
    private void loadReward() {
        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(this, Config.ADMOB_REWARD_UNIT_ID,
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        mRewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                    }
                });

        maxRewardedAd = MaxRewardedAd.getInstance(Config.APPLOVIN_REWARD_UNIT_ID, this);
        maxRewardedAd.loadAd();
        MaxRewardedAdListener maxRewardedAdListener = new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {

            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {

            }

            @Override
            public void onAdHidden(MaxAd maxAd) {

            }

            @Override
            public void onAdClicked(MaxAd maxAd) {

            }

            @Override
            public void onAdLoadFailed(String s, MaxError maxError) {

            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {

            }

            @Override
            public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {

            }

            @Override
            public void onRewardedVideoStarted(MaxAd maxAd) {

            }

            @Override
            public void onRewardedVideoCompleted(MaxAd maxAd) {

            }
        };
        maxRewardedAd.setListener(maxRewardedAdListener);
    }

    /**
     * Requests an AdMob interstitial and, on load, attaches the callback that decides what a
     * dismissal does. After a download it shows the saved toast, loads the next ad and clears
     * typeInterstitial. While setGif is set it opens the live wallpaper picker and saves the GIF
     * as goToGifWall does. Otherwise it finishes the screen with msg_success.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = Tools.getAdRequest(this);
        InterstitialAd.load(this, Config.ADMOB_INTERSTITIAL_UNIT_ID, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                Log.i("adslog2", "onAdLoaded: ");
                adMobInterstitialAd = interstitialAd;
                adMobInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        if (typeInterstitial) {
                            Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.snack_bar_saved));
                            loadInterstitialAd();
                            typeInterstitial = false;
                        } else if (setGif) {
                            lyt_spinner.setRefreshing(false);
                            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(ActivityImageSlider.this, SetGIFAsWallpaperService.class));
                            startActivity(intent);
                            sharedPref.saveGif(Constant.gifPath, Constant.gifName);
                            setGif = false;
                        } else {
                            finish();
                            if (!setGif) {
                                Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_success));
                                Log.i("adslog", "onAdDismissedFullScreenContent: 1456");
                            }
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.d("adslog2", "The ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Cleared once shown, so showInterstitialAd falls through to AppLovin
                        // until the next load arrives.
                        adMobInterstitialAd = null;
                        Log.d("adslog2", "The ad was shown.");
                    }
                });
                Log.i("adslog2", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.i("adslog2", "error " + loadAdError.getMessage());
                adMobInterstitialAd = null;
            }
        });
    }

    /**
     * Creates a new MAX interstitial on each call, replacing the field, and starts its load.
     */
    private void loadInterstitialAdApplovin() {
        maxInterstitialAd = new MaxInterstitialAd(Config.APPLOVIN_INTERSTITIAL_UNIT_ID, this);
        MaxAdListener interstitialListener = new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                retryAttempt = 0;
            }

            @Override
            public void onAdLoadFailed(String s, MaxError maxError) {
                retryAttempt++;
                // Back-off of 2 to the power min(6, retryAttempt) seconds: 2 s after the first
                // failure, then 4 s and 8 s, capped at 64 s from the sixth failure on.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

                new Handler().postDelayed(() -> maxInterstitialAd.loadAd(), delayMillis);
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {

            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                // Hiding after a download shows the saved toast and reloads; any other hide
                // finishes the screen, with msg_success unless a GIF is being applied.
                // setGifWallpapers swaps in its own listener when it shows this ad.
                if (typeInterstitial) {
                    Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.snack_bar_saved));
                    maxInterstitialAd.loadAd();
                    typeInterstitial = false;
                } else {
                    finish();
                    if (!setGif) {
                        Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_success));
                        Log.i("adslog", "onAdHidden: 1508");
                    }
                }
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {

            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                // A failed display starts a new load.
                maxInterstitialAd.loadAd();
            }
        };
        maxInterstitialAd.setListener(interstitialListener);
        maxInterstitialAd.loadAd();
    }

    /**
     * Shows AdMob's rewarded ad when one is loaded; otherwise it starts a new load and shows MAX's
     * ad if ready. An earned AdMob reward only triggers the next load, and if neither ad is ready
     * nothing appears.
     */
    private void showRewardAd() {
        if (mRewardedAd != null) {
            mRewardedAd.show(ActivityImageSlider.this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    loadReward();
                }
            });
        } else {
            loadReward();
            if (maxRewardedAd.isReady()) {
                maxRewardedAd.showAd();
            }
        }
    }

    /**
     * Fallback chain: AdMob if loaded, otherwise a ready MAX ad, otherwise Unity, whose failure
     * goes on to StartApp. The next AdMob ad is requested right after show() returns.
     */
    private void showInterstitialAd() {
        if (adMobInterstitialAd != null) {
            adMobInterstitialAd.show(ActivityImageSlider.this);
            loadInterstitialAd();
        } else {
            showInterstitialApplovinAd();
        }
    }

    /**
     * Shows a ready MAX ad and then creates and loads a fresh instance, so the field no longer
     * refers to the ad being shown.
     */
    private void showInterstitialApplovinAd() {
        if (maxInterstitialAd != null && maxInterstitialAd.isReady()) {
            maxInterstitialAd.showAd();
            loadInterstitialAdApplovin();
        } else {
            showUnityInterstitialAd();
        }
    }

    /**
     * StartApp is loaded on demand. Hiding, not displaying or a failed load opens the GIF chooser
     * only when setGif is set.
     */
    private void showStartAppInterstitialAd() {
        startAppAd.loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                startAppAd.showAd(new AdDisplayListener() {
                    @Override
                    public void adHidden(Ad ad) {
                        if (setGif) {
                            goToGifWall();
                        }
                    }

                    @Override
                    public void adDisplayed(Ad ad) {

                    }

                    @Override
                    public void adClicked(Ad ad) {

                    }

                    @Override
                    public void adNotDisplayed(Ad ad) {
                        if (setGif) {
                            goToGifWall();
                        }
                    }
                });
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                if (setGif) {
                    goToGifWall();
                }
            }
        });
    }

    /**
     * The toast appears before the ad. A completed Unity show calls goToGifWall when setGif is set,
     * and a failed one falls back to StartApp.
     */
    private void showUnityInterstitialAd() {

        // The Unity and StartApp callbacks do not check typeInterstitial, so the download flag is
        // consumed here, before the show.
        if (typeInterstitial) {
            Tools.toastMessage(this, getResources().getString(R.string.snack_bar_saved));
            typeInterstitial = false;
        } else {
            if (!setGif) {
                Tools.toastMessage(this, getResources().getString(R.string.msg_success));
                Log.i("adslog", "showUnityInterstitialAd: 1604");
            }
        }


        // UnityAds.show runs 1.5 s after the toast, on the main looper.
        new Handler(Looper.getMainLooper()).postDelayed(() -> UnityAds.show(this, Config.UNITY_INTERSTITIAL_PLACEMENT_ID, new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowFailure(String s, UnityAds.UnityAdsShowError unityAdsShowError, String s1) {
                Log.i("adslog", "onUnityAdsShowFailure: " + unityAdsShowError.toString());
                showStartAppInterstitialAd();
            }

            @Override
            public void onUnityAdsShowStart(String s) {

            }

            @Override
            public void onUnityAdsShowClick(String s) {

            }

            @Override
            public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
                if (setGif) {
                    goToGifWall();
                }
            }
        }), 1500);

    }

    /**
     * Static, so it holds no reference to the activity. It sends the counter request through
     * Tools.getJSONString in the background, and onPostExecute parses the 'result' array and walks
     * its objects without keeping any value; a body that is not such an object ends in a printed
     * JSONException.
     */
    private static class CounterTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            return Tools.getJSONString(strings[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null && result.length() != 0) {
                try {
                    JSONObject mainJson = new JSONObject(result);
                    JSONArray jsonArray = mainJson.getJSONArray("result");
                    JSONObject objJson;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        objJson = jsonArray.getJSONObject(i);
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d("TAG", "no data found!");
            }
        }
    }
}
