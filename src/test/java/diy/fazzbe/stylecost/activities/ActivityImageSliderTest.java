/*
 * Robolectric tests for the image slider screen and the screens and service it opens. Each test
 * starts the screen for an item from the Slider helpers, backed by a local WallpaperApiServer, and
 * usually waits until the image is shown. It then drives taps and menu items and checks views,
 * toasts, snackbars, cached and saved files, the favorites table, the shadow WallpaperManager's
 * bitmaps and ids, and started intents. Loads finish off the main thread, so most checks poll a
 * condition. The main looper clock is advanced by hand where timing matters.
 */
package diy.fazzbe.stylecost.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.io.InputStream;

import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import diy.fazzbe.stylecost.R;
import diy.fazzbe.stylecost.models.Wallpaper;
import diy.fazzbe.stylecost.utilities.SetGIFAsWallpaperService;
import diy.fazzbe.stylecost.utilities.SharedPref;
import example.wallpaperapi.WallpaperApiServer;

/**
 * Robolectric runs the Android framework on the JVM, so real SQLite, SharedPreferences, a shadow
 * WallpaperManager and shadow system services back every test.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityImageSliderTest {

    @Test
    public void opensUploadAndUrlWallpapers() throws Exception {
        WallpaperApiServer server = Slider.server();
        for (String type : new String[]{"upload", "url"}) {
            Wallpaper wallpaper = Slider.served("open-" + type, type, "open-" + type + ".jpg", 400, 700);
            ActivityImageSlider activity = Slider.start(wallpaper).get();
            Slider.waitShown(activity);

            assertEquals(wallpaper.size, ((TextView) activity.findViewById(R.id.size)).getText().toString());
            assertEquals("3", ((TextView) activity.findViewById(R.id.downloads)).getText().toString());
            // The expected resolution is not the 400 x 700 of the served image, so the screen
            // shows the item's stated resolution, not the decoded one.
            assertEquals("1080 x 1920", ((TextView) activity.findViewById(R.id.resolution)).getText().toString());
            assertEquals(R.drawable.ic_star_white, shadowOf(activity.btn_favorite.getDrawable()).getCreatedFromResId());
            assertNotNull(activity.blur_image.getDrawable());
            assertArrayEquals(Slider.image("open-" + type + ".jpg", 400, 700),
                    Files.readAllBytes(Slider.cached(activity, "open-" + type + ".jpg").toPath()));
            // The view is counted asynchronously, so the test polls the server instead of
            // asserting at once.
            Slider.waitUntil(() -> server.views("open-" + type) == 1);
        }

        // Leaving the screen while the image downloads, and coming back, still shows it.
        CountDownLatch hold = new CountDownLatch(1);
        // The latch makes the server hold the response for this path until countDown. The test
        // then waits for the entry to disappear, which marks the request as received.
        server.held.put("upload/held.jpg", hold);
        ActivityController<ActivityImageSlider> held = Slider.start(Slider.served("held", "upload", "held.jpg", 400, 700));
        Slider.waitUntil(() -> !server.held.containsKey("upload/held.jpg"));
        // Pauses and resumes while the response is still held. The image must still appear after
        // release, so the lifecycle round trip must not lose the pending load.
        held.pause().resume();
        hold.countDown();
        Slider.waitShown(held.get());
    }

    @Test
    public void revisitShowsCacheWithinTenKilobytesAndReloadDownloadsAgain() throws Exception {
        byte[] image = Slider.image("cache.jpg", 400, 700);
        Slider.serve("cache.jpg", image);
        Wallpaper wallpaper = Slider.wallpaper("cache", "upload", "cache.jpg", image);
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "StyleCost/cache/cache.jpg");
        cached.getParentFile().mkdirs();
        // These bytes are not the image, so finding them unchanged after the screen becomes ready
        // shows that the cache was used as it was.
        byte[] near = new byte[image.length + 9 * 1024];
        Files.write(cached.toPath(), near);

        ActivityImageSlider activity = Slider.start(wallpaper).get();
        Slider.waitUntil(() -> activity.readySet);
        assertArrayEquals(near, Files.readAllBytes(cached.toPath()));

        shadowOf(activity).clickMenuItem(R.id.reload);
        // Reload rewrites the cache with the served bytes, so its length returns to the image's.
        Slider.waitUntil(() -> cached.length() == image.length);
        assertArrayEquals(image, Files.readAllBytes(cached.toPath()));

        // Eleven KB over the image's length falls outside what the screen accepts.
        Files.write(cached.toPath(), new byte[image.length + 11 * 1024]);
        ActivityImageSlider again = Slider.start(wallpaper).get();
        Slider.waitUntil(() -> Slider.snackbar(again) != null);
        assertFalse(cached.exists());
        assertFalse(again.readySet);
    }

    @Test
    public void failedLoadShowsSnackbarAndRetryLoadsAgain() throws Exception {
        byte[] image = Slider.image("late.jpg", 300, 500);
        Wallpaper wallpaper = Slider.wallpaper("late", "upload", "late.jpg", image);
        Slider.server();
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network is the case that Tools.isNetworkAvailable reports as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityImageSlider offline = Slider.start(wallpaper).get();
        Slider.waitUntil(() -> Slider.snackbar(offline) != null);
        assertEquals(offline.getString(R.string.msg_offline), Slider.snackbar(offline));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        ActivityImageSlider activity = Slider.start(wallpaper).get();
        Slider.waitUntil(() -> Slider.snackbar(activity) != null);
        assertEquals(activity.getString(R.string.msg_error), Slider.snackbar(activity));

        // The image is served only now, so the first online attempt fails and only the retry can
        // load it.
        Slider.serve("late.jpg", image);
        // Taps the action button inside the snackbar shown in the activity's container.
        activity.container.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Slider.waitShown(activity);

        // A download that breaks off shows the snackbar and keeps no part of the image.
        Slider.server().dropped.add("upload/cut.jpg");
        ActivityImageSlider cut = Slider.start(Slider.served("cut", "upload", "cut.jpg", 400, 700)).get();
        // Waits for either outcome, so a wrong one fails the assertions below instead of timing
        // out.
        Slider.waitUntil(() -> cut.readySet || Slider.snackbar(cut) != null);
        assertFalse(cut.readySet);
        assertFalse(Slider.cached(cut, "cut.jpg").exists());
    }

    @Test
    public void closeLeavesTheScreen() throws Exception {
        ActivityImageSlider activity = Slider.start(Slider.served("close", "upload", "close.jpg", 300, 500)).get();
        // The close control finishes the screen straight away.
        activity.close.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(sdk = 28)
    public void storagePermissionGrantStartsTheLoadAndDenialLeaves() throws Exception {
        byte[] image = Slider.image("local.jpg", 300, 500);
        File file = File.createTempFile("local", ".jpg");
        Files.write(file.toPath(), image);
        Wallpaper wallpaper = Slider.wallpaper("local", "url", "local.jpg", image);
        // A file: URI as image_url lets the url type load from a local temp file instead of the
        // network.
        wallpaper.image_url = file.toURI().toString();
        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        ActivityImageSlider denied = Slider.start(wallpaper).get();
        Slider.waitUntil(() -> shadowOf(denied).getLastRequestedPermission() != null);
        // Delivers a denial for request code 1; the screen must finish.
        denied.onRequestPermissionsResult(1, permission, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());

        ActivityImageSlider granted = Slider.start(wallpaper).get();
        Slider.waitUntil(() -> shadowOf(granted).getLastRequestedPermission() != null);
        // Nothing becomes ready while the permission request is pending.
        assertFalse(granted.readySet);
        // Grants the permission in the shadow application before the callback, so any permission
        // check made inside the callback succeeds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        granted.onRequestPermissionsResult(1, permission, new int[]{PackageManager.PERMISSION_GRANTED});
        Slider.waitShown(granted);
    }

    @Test
    public void starAddsAndRemovesTheFavouriteOncePerSecond() throws Exception {
        Wallpaper wallpaper = Slider.served("star", "upload", "star.jpg", 300, 500);
        ActivityImageSlider activity = Slider.start(wallpaper).get();
        Slider.waitShown(activity);

        activity.btn_favorite.performClick();
        assertTrue(activity.dbHelper.isFavoritesExist("star"));
        assertEquals(activity.getString(R.string.favorite_added), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_star_red, shadowOf(activity.btn_favorite.getDrawable()).getCreatedFromResId());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        activity.btn_favorite.performClick();
        assertTrue(activity.dbHelper.isFavoritesExist("star"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.btn_favorite.performClick();
        assertFalse(activity.dbHelper.isFavoritesExist("star"));
        assertEquals(activity.getString(R.string.favorite_removed), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_star_white, shadowOf(activity.btn_favorite.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void infoShowsTheItemWithOneChipPerTag() throws Exception {
        Wallpaper wallpaper = Slider.served("info", "upload", "info.jpg", 300, 500);
        ActivityImageSlider activity = Slider.start(wallpaper).get();
        activity.info.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("info", ((TextView) dialog.findViewById(R.id.itemid)).getText().toString());
        assertEquals("Landscape", ((TextView) dialog.findViewById(R.id.txt_category_name)).getText().toString());
        assertEquals(wallpaper.size, ((TextView) dialog.findViewById(R.id.txt_size)).getText().toString());
        assertEquals("7", ((TextView) dialog.findViewById(R.id.txt_view_count)).getText().toString());
        RecyclerView tags = dialog.findViewById(R.id.recycler_view_tags);
        assertEquals("sky", ((TextView) tags.getChildAt(1)).getText().toString());
        assertEquals(2, tags.getChildCount());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.lyt_tags).getVisibility());

        // An empty string must hide the section. In Java, "".split(",") gives one empty element,
        // which would otherwise become a single empty chip.
        wallpaper.tags = "";
        Slider.start(wallpaper).get().info.performClick();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.lyt_tags).getVisibility());
    }

    @Test
    public void tapOpensTheCachedImageFullScreen() throws Exception {
        ActivityImageSlider activity = Slider.start(Slider.served("full", "upload", "full.jpg", 300, 500)).get();
        Slider.waitShown(activity);
        activity.image_wallpaper.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenImageView.class.getName(), intent.getComponent().getClassName());
        assertEquals(Slider.cached(activity, "full.jpg").getPath(), intent.getStringExtra("fullscreen"));

        FullScreenImageView full = Robolectric.buildActivity(FullScreenImageView.class, intent).setup().get();
        Slider.waitUntil(() -> ((ImageView) full.findViewById(R.id.image)).getDrawable() != null);
    }

    @Test
    public void downloadSavesToPicturesThenToastsAndCounts() throws Exception {
        WallpaperApiServer server = Slider.server();
        ActivityImageSlider activity = Slider.start(Slider.served("save", "upload", "save.jpg", 300, 500)).get();
        Slider.waitShown(activity);
        shadowOf(activity).clickMenuItem(R.id.downlaod);

        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "StyleCost/save.jpg");
        // The scanner shadow records every scanned path; its appearance is the sign that the saved
        // file is complete.
        Slider.waitUntil(() -> ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
        assertArrayEquals(Slider.image("save.jpg", 300, 500), Files.readAllBytes(saved.toPath()));
        Slider.waitToast(activity.getString(R.string.snack_bar_saved));
        Slider.waitUntil(() -> server.downloads("save") == 1);
    }

    @Test
    public void shareIsRefusedUntilReadyAndOfflineThenSendsTheCachedJpeg() throws Exception {
        // Empty image bytes for an item that is never served, so this screen never becomes ready.
        ActivityImageSlider waiting = Slider.start(Slider.wallpaper("unready", "upload", "unready.jpg", new byte[0])).get();
        shadowOf(waiting).clickMenuItem(R.id.share);
        assertEquals(waiting.getString(R.string.msg_set), ShadowToast.getTextOfLatestToast());

        ActivityImageSlider activity = Slider.start(Slider.served("share", "upload", "share.jpg", 300, 500)).get();
        Slider.waitShown(activity);
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(activity).clickMenuItem(R.id.share);
        assertEquals(activity.getString(R.string.alert_share), ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        assertShared(activity, "share.jpg", "image/jpeg");
    }

    @Test
    public void shareSendsPngAndGifWithTheirTypes() throws Exception {
        for (String name : new String[]{"share.png", "share.gif"}) {
            ActivityImageSlider activity = Slider.start(Slider.served(name, "url", name, 300, 500)).get();
            Slider.waitShown(activity);
            assertShared(activity, name, name.endsWith(".png") ? "image/png" : "image/gif");
        }
    }

    /**
     * Taps share and checks the chosen ACTION_SEND intent. The type must match, and reading its
     * stream URI through the content resolver must give exactly the cached file's bytes.
     */
    private static void assertShared(ActivityImageSlider activity, String name, String type) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent send = Slider.chosen(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        try (InputStream shared = activity.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertArrayEquals(Files.readAllBytes(Slider.cached(activity, name).toPath()), shared.readAllBytes());
        }
    }

    @Test
    public void setPutsTheImageOnHomeLockOrBothThenToastsWithoutALiveWallpaper() throws Exception {
        // Turns off the full-screen crop that SharedPref.getIsFullScreen reports as on by default.
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit().putBoolean("full_screen", false).commit();
        ActivityImageSlider activity = Slider.start(Slider.served("set", "upload", "set.png", 300, 500)).get();
        Slider.waitShown(activity);
        ShadowWallpaperManager manager = shadowOf(WallpaperManager.getInstance(activity));

        Bitmap home = setOn(activity, R.id.Home, WallpaperManager.FLAG_SYSTEM);
        assertNull(manager.getBitmap(WallpaperManager.FLAG_LOCK));
        assertEquals(300, home.getWidth());
        assertEquals(500, home.getHeight());
        Slider.waitToast(activity.getString(R.string.msg_success));
        // Three idle seconds with no started activity show that setting a still image opens no
        // live wallpaper chooser.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(activity).getNextStartedActivity());

        WallpaperManager wallpapers = WallpaperManager.getInstance(activity);
        // The id for a flag changes on every set of that flag, so comparing ids shows which
        // screens were written.
        int homeId = wallpapers.getWallpaperId(WallpaperManager.FLAG_SYSTEM);
        setOn(activity, R.id.Lock, WallpaperManager.FLAG_LOCK);
        assertEquals(homeId, wallpapers.getWallpaperId(WallpaperManager.FLAG_SYSTEM));
        int lockId = wallpapers.getWallpaperId(WallpaperManager.FLAG_LOCK);
        // Both is checked through the lock id, because setOn waits only on the flag it is given,
        // here the system one.
        setOn(activity, R.id.Both, WallpaperManager.FLAG_SYSTEM);
        assertNotEquals(lockId, wallpapers.getWallpaperId(WallpaperManager.FLAG_LOCK));

        Wallpaper tagged = Slider.served("riwod", "upload", "riwod.png", 300, 500);
        tagged.tags = "riwod";
        ActivityImageSlider rewarded = Slider.start(tagged).get();
        Slider.waitShown(rewarded);
        setOn(rewarded, R.id.Home, WallpaperManager.FLAG_SYSTEM);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Show Ads", ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void fullScreenCropsWideAndTallImagesToTheScreenFromTheCentre() throws Exception {
        for (int[] size : new int[][]{{1200, 300}, {300, 1800}}) {
            ActivityImageSlider activity = Slider.start(Slider.served("full" + size[0], "upload", "full" + size[0] + ".png", size[0], size[1])).get();
            Slider.waitShown(activity);
            Bitmap set = setOn(activity, R.id.Home, WallpaperManager.FLAG_SYSTEM);
            Point screen = new Point();
            activity.getWindowManager().getDefaultDisplay().getRealSize(screen);
            assertEquals(screen.x, set.getWidth());
            assertEquals(screen.y, set.getHeight());

            // Cut from the image scaled, with its aspect kept, to cover the screen.
            Bitmap scaled = shadowOf(set).getCreatedFromBitmap();
            assertEquals((float) size[0] / size[1], (float) scaled.getWidth() / scaled.getHeight(), 0.01f);
            // For these two images, the side that must match the screen is the height for the wide
            // one and the width for the tall one.
            assertEquals(size[0] > size[1] ? screen.y : screen.x, size[0] > size[1] ? scaled.getHeight() : scaled.getWidth());
            // Integer halves of the overflow. The offset on the matching side is 0, because that
            // side equals the screen's.
            assertEquals((scaled.getWidth() - screen.x) / 2, shadowOf(set).getCreatedFromX());
            assertEquals((scaled.getHeight() - screen.y) / 2, shadowOf(set).getCreatedFromY());
        }
    }

    @Test
    public void cropSetsThePartInViewOfTheScroller() throws Exception {
        ActivityImageSlider activity = Slider.start(Slider.served("crop", "upload", "crop.png", 1200, 300)).get();
        Slider.waitShown(activity);
        Intent intent = choose(activity, R.id.crop);
        assertEquals(ActivitySetAsWallpaper.class.getName(), intent.getComponent().getClassName());
        assertEquals(Slider.cached(activity, "crop.png").getPath(), intent.getStringExtra("WALLPAPER_IMAGE_URL"));

        ActivitySetAsWallpaper crop = Robolectric.buildActivity(ActivitySetAsWallpaper.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWallpaperManager manager = shadowOf(WallpaperManager.getInstance(crop));
        DisplayMetrics screen = crop.getResources().getDisplayMetrics();
        crop.findViewById(R.id.set).performClick();
        Bitmap left = manager.getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(screen.widthPixels, left.getWidth());
        assertEquals(screen.heightPixels, left.getHeight());
        assertEquals(0, shadowOf(left).getCreatedFromX());

        HorizontalScrollView scroll = crop.findViewById(R.id.scroll);
        // The scaled image is 1200 * h / 300 = 4h wide on a screen h pixels high, so 2h lies
        // inside it. The scroller may still clamp, which is why the next check reads getScrollX
        // back.
        scroll.scrollTo(screen.heightPixels * 2, 0);
        assertTrue(scroll.getScrollX() > 0);
        crop.findViewById(R.id.set).performClick();
        assertEquals(scroll.getScrollX(), shadowOf(manager.getBitmap(WallpaperManager.FLAG_SYSTEM)).getCreatedFromX());
        assertEquals(crop.getString(R.string.msg_success), ShadowToast.getTextOfLatestToast());
        assertTrue(crop.isFinishing());
    }

    @Test
    public void otherAppGetsTheImageWithItsType() throws Exception {
        ActivityImageSlider activity = Slider.start(Slider.served("other", "upload", "other.jpg", 300, 500)).get();
        Slider.waitShown(activity);
        activity.set_wallpaper.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.Otherapp).performClick();
        Intent attach = Slider.chosen(activity);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/jpeg", attach.getType());
        assertEquals("image/jpeg", attach.getStringExtra("mimeType"));
        try (InputStream image = activity.getContentResolver().openInputStream(attach.getData())) {
            assertArrayEquals(Slider.image("other.jpg", 300, 500), image.readAllBytes());
        }
    }

    /** Taps set, then the option; the bitmap it sets under the flag. */
    private static Bitmap setOn(ActivityImageSlider activity, int option, int flag) throws Exception {
        WallpaperManager wallpapers = WallpaperManager.getInstance(activity);
        // Records the flag's current id, so the wait below ends only once this set has been
        // applied, even though it finishes asynchronously.
        int before = wallpapers.getWallpaperId(flag);
        // Each call moves the clock a second before tapping, so taps in successive calls are at
        // least a second apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.set_wallpaper.performClick();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        Slider.waitUntil(() -> wallpapers.getWallpaperId(flag) != before);
        return shadowOf(wallpapers).getBitmap(flag);
    }

    /** Taps set, then the option; the activity that starts. */
    private static Intent choose(ActivityImageSlider activity, int option) throws Exception {
        activity.set_wallpaper.performClick();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        return Slider.started(activity);
    }

    @Test
    public void setGifWritesItThenOpensTheLiveWallpaperChooserForTheService() throws Exception {
        for (String type : new String[]{"upload", "url"}) {
            String name = "live-" + type + ".gif";
            ActivityImageSlider activity = Slider.start(Slider.served(name, type, name, 0, 0)).get();
            Slider.waitShown(activity);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            activity.set_wallpaper.performClick();
            Intent chooser = Slider.started(activity);

            assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
            assertEquals(new ComponentName(activity, SetGIFAsWallpaperService.class),
                    chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
            File written = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "StyleCost/" + name);
            assertArrayEquals(Slider.image(name, 0, 0), Files.readAllBytes(written.toPath()));
            try (Cursor row = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                    MediaStore.Images.Media.TITLE + " = ?", new String[]{name}, null)) {
                assertEquals(1, row.getCount());
            }
            SharedPref sharedPref = new SharedPref(activity);
            // The stored folder is the written file's parent, which SetGIFAsWallpaperService joins
            // with the stored name when it reads the GIF back.
            assertEquals(written.getParent(), sharedPref.getGifPath());
            assertEquals(name, sharedPref.getGifName());
        }

        // A tagged GIF asks for a rewarded ad; with none loaded the chooser still opens.
        Wallpaper tagged = Slider.served("riwod-gif", "upload", "riwod.gif", 0, 0);
        tagged.tags = "riwod";
        ActivityImageSlider rewarded = Slider.start(tagged).get();
        Slider.waitShown(rewarded);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        rewarded.set_wallpaper.performClick();
        // The rewarded prompt is a dialog; waiting for it avoids tapping before it exists.
        Slider.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, Slider.started(rewarded).getAction());
    }
}
