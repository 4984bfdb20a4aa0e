package diy.fazzbe.stylecost.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import java.nio.file.Files;

import diy.fazzbe.stylecost.R;
import diy.fazzbe.stylecost.models.Wallpaper;
import example.wallpaperapi.WallpaperApiServer;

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
            assertEquals("1080 x 1920", ((TextView) activity.findViewById(R.id.resolution)).getText().toString());
            assertEquals(R.drawable.ic_star_white, shadowOf(activity.btn_favorite.getDrawable()).getCreatedFromResId());
            assertTrue(activity.blur_image.getDrawable() != null);
            assertArrayEquals(Slider.image("open-" + type + ".jpg", 400, 700),
                    Files.readAllBytes(Slider.cached(activity, "open-" + type + ".jpg").toPath()));
            Slider.waitUntil(() -> server.views("open-" + type) == 1);
        }
    }

    @Test
    public void revisitShowsCacheWithinTenKilobytesAndReloadDownloadsAgain() throws Exception {
        byte[] image = Slider.image("cache.jpg", 400, 700);
        Slider.serve("cache.jpg", image);
        Wallpaper wallpaper = Slider.wallpaper("cache", "upload", "cache.jpg", image);
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "StyleCost/cache/cache.jpg");
        cached.getParentFile().mkdirs();
        byte[] near = new byte[image.length + 9 * 1024];
        Files.write(cached.toPath(), near);

        ActivityImageSlider activity = Slider.start(wallpaper).get();
        Slider.waitUntil(() -> activity.readySet);
        assertArrayEquals(near, Files.readAllBytes(cached.toPath()));

        shadowOf(activity).clickMenuItem(R.id.reload);
        Slider.waitUntil(() -> cached.length() == image.length);
        assertArrayEquals(image, Files.readAllBytes(cached.toPath()));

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
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityImageSlider offline = Slider.start(wallpaper).get();
        Slider.waitUntil(() -> Slider.snackbar(offline) != null);
        assertEquals(offline.getString(R.string.msg_offline), Slider.snackbar(offline));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        ActivityImageSlider activity = Slider.start(wallpaper).get();
        Slider.waitUntil(() -> Slider.snackbar(activity) != null);
        assertEquals(activity.getString(R.string.msg_error), Slider.snackbar(activity));

        Slider.serve("late.jpg", image);
        activity.container.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Slider.waitShown(activity);
    }

    @Test
    public void closeLeavesTheScreen() throws Exception {
        ActivityImageSlider activity = Slider.start(Slider.served("close", "upload", "close.jpg", 300, 500)).get();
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
        wallpaper.image_url = file.toURI().toString();
        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        ActivityImageSlider denied = Slider.start(wallpaper).get();
        Slider.waitUntil(() -> shadowOf(denied).getLastRequestedPermission() != null);
        denied.onRequestPermissionsResult(1, permission, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());

        ActivityImageSlider granted = Slider.start(wallpaper).get();
        Slider.waitUntil(() -> shadowOf(granted).getLastRequestedPermission() != null);
        assertFalse(granted.readySet);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        granted.onRequestPermissionsResult(1, permission, new int[]{PackageManager.PERMISSION_GRANTED});
        Slider.waitShown(granted);
    }
}
