/*
 * Checks that SetGIFAsWallpaperService's engine plays the GIF named in SharedPref onto its surface
 * frame by frame while visible, and stops when hidden. The test copies the two-frame GIF into the
 * files folder and records its folder and name with saveGif. It then hands the engine a
 * SurfaceHolder whose lockCanvas returns a canvas that logs each drawn frame's colour. The engine
 * is driven in the order the system uses (created, surface created, then visible), with the main
 * looper's clock moved by hand.
 */
package diy.fazzbe.stylecost.utilities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetGIFAsWallpaperServiceTest {

    @Test
    public void enginePlaysTheSavedGifFrameAfterFrameWhileVisible() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File gif = new File(context.getFilesDir(), "two.gif");
        try (InputStream in = getClass().getResourceAsStream("/two.gif")) {
            Files.write(gif.toPath(), in.readAllBytes());
        }
        new SharedPref(context).saveGif(gif.getParent(), gif.getName());

        // A surface that records the colour of each frame drawn on it, and where.
        List<Integer> frames = new ArrayList<>();
        // Only this drawBitmap overload is recorded. Each call must fill the whole 40 x 60 canvas,
        // and the pixel at (4, 4) is taken as the frame's colour.
        Canvas canvas = new Canvas(Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                assertEquals(new Rect(0, 0, 40, 60), dst);
                frames.add(bitmap.getPixel(4, 4));
            }
        };
        // Every method but lockCanvas returns null, so the engine may only call methods that
        // return objects or nothing; one with a primitive return, such as a boolean, would make
        // the proxy throw NullPointerException.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[]{SurfaceHolder.class}, (proxy, method, args) -> method.getName().equals("lockCanvas") ? canvas : null);

        WallpaperService.Engine engine = Robolectric.setupService(SetGIFAsWallpaperService.class).onCreateEngine();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onVisibilityChanged(true);
        // 100 ms of looper time must be enough for both frames to be drawn, red then blue, with no
        // third frame following.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Arrays.asList(Color.RED, Color.BLUE), frames);

        engine.onVisibilityChanged(false);
        // A whole second more of looper time after hiding must add no frame, so hiding has to stop
        // the playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, frames.size());
    }
}
