/*
 * Runs a live wallpaper that plays a GIF frame by frame. When the engine is created, it reads the
 * file whose folder and name SharedPref holds and feeds the bytes to a Glide GIF decoder. Drawing
 * runs on the main looper: each drawFrame advances the decoder, paints the frame over the whole
 * surface and reposts itself after that frame's delay. A visibility change cancels the pending
 * frame and restarts the loop only when visible. Losing the surface or destroying the engine stops
 * the loop.
 */
package diy.fazzbe.stylecost.utilities;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;

import java.io.File;
import java.io.IOException;

/** Plays the GIF saved through SharedPref.saveGif as the live wallpaper. */
public class SetGIFAsWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new GifEngine();
    }

    class GifEngine extends Engine {
        /**
         * Posting to the main looper keeps every frame on the main thread. It also lets a single
         * removeCallbacks cancel the pending frame.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * One Runnable is kept in a field because removeCallbacks removes only posts of that same
         * object.
         */
        private final Runnable drawFrame = this::drawFrame;
        private GifDecoder decoder;
        private SurfaceHolder surfaceHolder;
        /**
         * Holds the last onVisibilityChanged value; drawFrame stops reposting once it is false.
         */
        private boolean visible;

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            SharedPref sharedPref = new SharedPref(SetGIFAsWallpaperService.this);
            try {
                byte[] gif = Tools.getBytesFromFile(new File(sharedPref.getGifPath(), sharedPref.getGifName()));
                // Frame bitmaps come from Glide's shared bitmap pool.
                decoder = new StandardGifDecoder(new GifBitmapProvider(Glide.get(SetGIFAsWallpaperService.this).getBitmapPool()));
                decoder.read(gif);
            } catch (IOException e) {
                // If reading the file fails, decoder stays null, and drawFrame then returns at
                // once, so nothing is drawn.
                Log.e("GIFLOG :", "No GIF to play", e);
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            surfaceHolder = holder;
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            // Removes any queued frame first, so switching visibility on and off never leaves two
            // loops running.
            handler.removeCallbacks(drawFrame);
            if (visible) drawFrame();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Stops the loop before the holder is dropped, so no frame stays queued against a
            // destroyed surface.
            onVisibilityChanged(false);
            surfaceHolder = null;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            onVisibilityChanged(false);
        }

        /** Draws the next frame scaled to the surface, then waits that frame's delay. */
        private void drawFrame() {
            if (!visible || decoder == null || surfaceHolder == null || decoder.getFrameCount() == 0) return;
            // advance has to come before getNextFrame, which renders the frame the decoder now
            // points at.
            decoder.advance();
            // lockCanvas can return null when the surface is not ready. The frame is then skipped,
            // but the next one is still scheduled.
            Canvas canvas = surfaceHolder.lockCanvas();
            if (canvas != null) {
                // A null source rect takes the whole frame, and the destination is the whole
                // canvas, so the GIF is stretched to the surface without keeping its aspect.
                canvas.drawBitmap(decoder.getNextFrame(), null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
            // getNextDelay is the current frame's display time in milliseconds, so playback
            // follows the GIF's own timing.
            handler.postDelayed(drawFrame, decoder.getNextDelay());
        }
    }
}
