/*
 * Prepares and drives runs of ActivityImageSlider under Robolectric. A WallpaperApiServer is made
 * once, lazily, over a temporary folder kept in the static served field. serve writes image bytes
 * into that folder's upload and upload/thumbs folders, and wallpaper builds the matching Wallpaper
 * record. served does both from one set of bytes, so the record's size fits the file. start then
 * clears two static caches and launches the slider with the records in its intent. The wait
 * helpers poll a condition while stepping the main looper and sleeping for real, so background
 * network work and posted UI work both move on.
 */
package diy.fazzbe.stylecost.activities;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.FileProvider;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import diy.fazzbe.stylecost.models.Wallpaper;
import example.wallpaperapi.WallpaperApiServer;
import hk.ids.gws.android.sclick.SClick;

/** Starts ActivityImageSlider as the app's list screen does, with its images on the API stand-in. */
final class Slider {
    /**
     * Base that url-type items get in image_url: for forest.png it becomes this base followed by
     * upload/forest.png, while other types leave image_url empty.
     */
    static final String API = "https://wallpaper-api.example/umum//";
    /**
     * Both are set together on the first server() call and kept for every later call; served is
     * the folder the server was given, and serve writes under it.
     */
    private static WallpaperApiServer server;
    private static File served;

    static WallpaperApiServer server() throws Exception {
        if (server == null) {
            served = Files.createTempDirectory("api").toFile();
            // mkdirs makes upload and upload/thumbs in one go; serve needs both, since Files.write
            // creates no parent folders and would throw NoSuchFileException without them.
            new File(served, "upload/thumbs").mkdirs();
            server = new WallpaperApiServer(served);
        }
        return server;
    }

    /** The bytes of an image: a solid width x height JPEG or PNG by the name's ending, or the two-frame test GIF. */
    static byte[] image(String name, int width, int height) throws Exception {
        // Only the ending picks the kind, and a GIF ignores width and height. If /two.gif is not
        // on the classpath, getResourceAsStream gives null and readAllBytes throws a
        // NullPointerException.
        if (name.endsWith(".gif")) {
            try (InputStream gif = Slider.class.getResourceAsStream("/two.gif")) {
                return gif.readAllBytes();
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A .png name gets PNG bytes, and any other name, .jpg or not, gets JPEG at quality 100.
        bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /** Serves the bytes as upload/<name> and upload/thumbs/<name>. */
    static void serve(String name, byte[] bytes) throws Exception {
        // Makes sure the server and its folders exist, so callers need not call server() first.
        server();
        // Files.write replaces a file of the same name, so serving a name twice keeps only the
        // last bytes, in both folders.
        Files.write(new File(served, "upload/" + name).toPath(), bytes);
        Files.write(new File(served, "upload/thumbs/" + name).toPath(), bytes);
    }

    /** A wallpaper of the given type for upload/<name>, which may or may not be served. */
    static Wallpaper wallpaper(String id, String type, String name, byte[] bytes) {
        Wallpaper wallpaper = new Wallpaper();
        wallpaper.image_id = id;
        wallpaper.type = type;
        wallpaper.image_upload = "upload/" + name;
        // type must not be null, since equals is called on it; only the exact string url gets an
        // absolute address.
        wallpaper.image_url = type.equals("url") ? API + "upload/" + name : "";
        wallpaper.tags = "nature,sky";
        wallpaper.category_name = "Landscape";
        wallpaper.resolution = "1080 x 1920";
        // Whole kilobytes by integer division: 2,500 bytes gives "2 KB", and anything under 1,024
        // bytes gives "0 KB".
        wallpaper.size = bytes.length / 1024 + " KB";
        // Only a .gif ending gives image/gif; every other name, a .png included, is labelled
        // image/jpeg. Tags, category, resolution and counts are fixed, whatever the image's real
        // size.
        wallpaper.mime = name.endsWith(".gif") ? "image/gif" : "image/jpeg";
        wallpaper.views = 7;
        wallpaper.downloads = 3;
        return wallpaper;
    }

    /** A served wallpaper: a solid image of the given size, or the test GIF. */
    static Wallpaper served(String id, String type, String name, int width, int height) throws Exception {
        // The same bytes go to the server and to wallpaper, so the record's size matches the
        // served file.
        byte[] bytes = image(name, width, height);
        serve(name, bytes);
        return wallpaper(id, type, name, bytes);
    }

    /**
     * Starts the slider on the first of the items. The tap guard and FileProvider's roots are
     * static, and Robolectric keeps them from one test to the next: they start empty.
     */
    static ActivityController<ActivityImageSlider> start(Wallpaper... items) throws Exception {
        // Both maps are private static fields, so they are emptied through reflection before each
        // launch; field.get(null) works only because they are static, and a renamed field makes
        // getDeclaredField throw NoSuchFieldException.
        for (Field field : new Field[]{SClick.class.getDeclaredField("lastPassed"), FileProvider.class.getDeclaredField("sCache")}) {
            field.setAccessible(true);
            ((Map<?, ?>) field.get(null)).clear();
        }
        Bundle args = new Bundle();
        // The items are copied into a java.util.ArrayList, which is what the bundle carries; with
        // no items the list is empty.
        args.putSerializable("key.ARRAY_LIST", new ArrayList<>(Arrays.asList(items)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityImageSlider.class)
                .putExtra("key.BUNDLE", args)
                .putExtra("POSITION_ID", 0);
        // setup() takes the activity through create, start, postCreate, resume and visible before
        // returning, so its views exist when the caller gets the controller.
        return Robolectric.buildActivity(ActivityImageSlider.class, intent).setup();
    }

    /** The cache file the slider shows the item from. */
    static File cached(ActivityImageSlider activity, String name) {
        return new File(activity.getCacheDir(), "StyleCost/cache/" + name);
    }

    /** Runs the main looper, with real time for the network, until the condition holds. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each step, so one that already holds returns at once.
        // Each of up to 600 rounds moves the looper clock 100 ms and sleeps 20 ms of real time for
        // other threads. That gives about 60 s of looper time, and at least 12 s of wall time,
        // before it fails.
        for (int i = 0; i < 600; i++) {
            if (condition.getAsBoolean()) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** The text of the snackbar the slider shows, or null. */
    static String snackbar(ActivityImageSlider activity) {
        // findViewById searches container only, so a snackbar shown on any other view also gives
        // null.
        TextView text = activity.container.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Waits for the activity to start another; that intent. */
    static Intent started(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        // The one-slot array carries the result out of the lambda, which may only capture
        // effectively final locals. getNextStartedActivity takes the intent off Robolectric's
        // queue, so each started intent is returned once, in the order started.
        waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Waits for the activity to start a chooser; the intent it offers. */
    static Intent chosen(Activity activity) throws InterruptedException {
        // A chooser wraps the offered intent in EXTRA_INTENT; if the started intent is not a
        // chooser, this gives null.
        return started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static void waitToast(String text) throws InterruptedException {
        // Only the latest toast counts: a matching toast that is followed by another before a
        // check is missed.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Shown once readySet is on and the full image is in the view. */
    static void waitShown(ActivityImageSlider activity) throws InterruptedException {
        waitUntil(() -> activity.readySet && activity.image_wallpaper.getDrawable() != null);
    }
}
