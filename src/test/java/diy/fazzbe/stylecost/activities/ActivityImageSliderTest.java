package diy.fazzbe.stylecost.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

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
            assertEquals(R.drawable.ic_star_white, Shadows.shadowOf(activity.btn_favorite.getDrawable()).getCreatedFromResId());
            assertTrue(activity.blur_image.getDrawable() != null);
            assertArrayEquals(Slider.image("open-" + type + ".jpg", 400, 700),
                    Files.readAllBytes(Slider.cached(activity, "open-" + type + ".jpg").toPath()));
            Slider.waitUntil(() -> server.views("open-" + type) == 1);
        }
    }
}
