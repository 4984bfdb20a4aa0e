/*
 * Runs the slider scenario as one JUnit test, either through a test runner or from main. The test
 * serves an upload-type and a url-type wallpaper and launches the slider on the first. It waits
 * until the image shows and the server has counted one view of item 1, then prints what the screen
 * and the server report.
 */
package diy.fazzbe.stylecost.activities;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import diy.fazzbe.stylecost.R;
import diy.fazzbe.stylecost.models.Wallpaper;
import example.wallpaperapi.WallpaperApiServer;

/**
 * The start, not a test: does the part of the app's list screen, which this project doesn't hold.
 * Under Robolectric, the host, it opens the slider on an upload-type wallpaper (a url-type one
 * next to it) served by the API stand-in, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        // JUnitCore collects failures instead of throwing, so their traces are printed here and
        // the exit code, 0 on success and 1 otherwise, carries the outcome.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        WallpaperApiServer server = Slider.server();
        Wallpaper upload = Slider.served("1", "upload", "sunset.jpg", 1080, 1920);
        Wallpaper url = Slider.served("2", "url", "forest.png", 720, 1280);
        ActivityImageSlider activity = Slider.start(upload, url).get();
        Slider.waitShown(activity);
        // Waited for on its own, because waitShown does not cover the view count; only item 1, the
        // one opened, is expected to reach a count of 1.
        Slider.waitUntil(() -> server.views("1") == 1);

        System.out.println("size: " + ((TextView) activity.findViewById(R.id.size)).getText());
        System.out.println("downloads: " + ((TextView) activity.findViewById(R.id.downloads)).getText());
        System.out.println("resolution: " + ((TextView) activity.findViewById(R.id.resolution)).getText());
        System.out.println("favourite: " + activity.dbHelper.isFavoritesExist(upload.image_id));
        System.out.println("image shown: " + (activity.image_wallpaper.getDrawable() != null) + ", from " + activity.fileWallpaper);
        System.out.println("readySet: " + activity.readySet);
        System.out.println("view count on the server: " + server.views("1"));
        server.stop();
    }
}
