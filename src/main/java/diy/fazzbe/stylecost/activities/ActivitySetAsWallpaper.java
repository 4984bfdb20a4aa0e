/*
 * Lets the user choose which screen-wide slice of an image becomes the wallpaper. The file is
 * decoded, scaled to the screen's height with its aspect kept, and shown in a horizontal scroller.
 * The set button cuts out the slice that starts at the scroller's offset and hands it to
 * WallpaperManager. Success shows a toast and closes the screen; an IOException shows a toast and
 * leaves the screen open.
 */
package diy.fazzbe.stylecost.activities;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

import diy.fazzbe.stylecost.R;
import diy.fazzbe.stylecost.utilities.Tools;

/**
 * Crop: the image from the WALLPAPER_IMAGE_URL path, scaled to the screen's height, scrolls
 * sideways; the set button sets the part in view as the wallpaper.
 */
public class ActivitySetAsWallpaper extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_as_wallpaper);
        HorizontalScrollView scroll = findViewById(R.id.scroll);
        ImageView image = findViewById(R.id.image);

        DisplayMetrics screen = getResources().getDisplayMetrics();
        Bitmap original = BitmapFactory.decodeFile(getIntent().getStringExtra("WALLPAPER_IMAGE_URL"));
        // Keeps the aspect ratio at the screen's height. For example, a 1200 x 300 image on a
        // 1920-pixel-high screen gets width round(1200 * 1920 / 300) = 7680.
        int width = Math.round((float) original.getWidth() * screen.heightPixels / original.getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(original, width, screen.heightPixels, true);
        image.setImageBitmap(scaled);

        findViewById(R.id.set).setOnClickListener(view -> {
            int left = scroll.getScrollX();
            // The scroll offset becomes the slice's left edge. The width is the screen's, cut down
            // to what is left of the image, so the slice never runs past the bitmap's right edge.
            Bitmap part = Bitmap.createBitmap(scaled, left, 0, Math.min(screen.widthPixels, width - left), screen.heightPixels);
            try {
                WallpaperManager.getInstance(this).setBitmap(part);
                Tools.toastMessage(this, getString(R.string.msg_success));
                // Closes only after a successful set.
                finish();
            } catch (IOException e) {
                Tools.toastMessage(this, getString(R.string.msg_failed));
            }
        });
    }
}
