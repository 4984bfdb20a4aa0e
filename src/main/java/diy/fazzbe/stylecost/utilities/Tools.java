/*
 * Shared helpers: a network check, toasts, a blocking HTTP GET for text, ad requests, and the file
 * handling around images. Downloads, file reads and shares all buffer whole streams in memory
 * through readAll. shareImage and setWallpaperFromOtherApp first write the bytes to cache/shared,
 * then give the receiving app a FileProvider content URI with read permission. Only
 * isNetworkAvailable needs the instance's Activity; everything else is static.
 */
package diy.fazzbe.stylecost.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import diy.fazzbe.stylecost.R;

public class Tools {

    private final Activity activity;

    public Tools(Activity activity) {
        this.activity = activity;
    }

    /** Applies the app theme; called before setContentView. */
    public static void getTheme(Activity activity) {
        activity.setTheme(R.style.AppTheme);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline. A network that exists but is
        // still connecting also counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void toastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** GETs the address; the body as text, or null when the request fails. */
    public static String getJSONString(String url) {
        // Blocks the calling thread, so it must not run on the main thread, where Android throws
        // NetworkOnMainThreadException. The body is decoded as UTF-8 whatever charset the server
        // declares.
        try (InputStream input = new URL(url).openStream()) {
            return new String(readAll(input), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Every IOException ends here, including the one the connection throws for an HTTP
            // error status.
            return null;
        }
    }

    public static AdRequest getAdRequest(Activity activity) {
        return new AdRequest.Builder().build();
    }

    /**
     * Downloads the address off the main thread into Pictures/<app_name>/<name><extension> and
     * registers the file in MediaStore, so that it shows in the gallery.
     */
    public static void downloadImageLegacy(Context context, String name, String url, String extension) {
        // Returns at once. Failures are only logged, so callers get no signal that the download
        // finished or failed.
        new Thread(() -> {
            try (InputStream input = new URL(url).openStream()) {
                File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name));
                // A false return from mkdirs is not checked. If the folder is really missing, the
                // FileOutputStream below throws and the failure is logged.
                folder.mkdirs();
                File file = new File(folder, name + extension);
                try (FileOutputStream output = new FileOutputStream(file)) {
                    output.write(readAll(input));
                }
                // The scan starts only after the output stream has closed, so MediaStore indexes
                // the finished file. The null callback means nothing waits for the scan.
                MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
            } catch (IOException e) {
                Log.e("Tools", "Download failed: " + url, e);
            }
        }).start();
    }

    /** Offers the image to other apps through ACTION_SEND. */
    public static void shareImage(Context context, byte[] bytes, String fileName, String mimeType) throws IOException {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, providedFile(context, bytes, fileName));
        // The file sits in the app's private cache, so the receiving app needs this read grant on
        // the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // createChooser always shows the app picker, even when a default app is set; a null title
        // falls back to the system's.
        context.startActivity(Intent.createChooser(intent, null));
    }

    /** Hands the image to an app that sets wallpapers, through ACTION_ATTACH_DATA. */
    public static void setWallpaperFromOtherApp(Context context, byte[] bytes, String fileName, String mimeType) throws IOException {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        // setData alone would clear the type, so both are set together. The extra repeats the type
        // for receivers that read mimeType.
        intent.setDataAndType(providedFile(context, bytes, fileName), mimeType);
        intent.putExtra("mimeType", mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, null));
    }

    /** Writes the bytes where the app's FileProvider serves them; their content URI. */
    private static Uri providedFile(Context context, byte[] bytes, String fileName) throws IOException {
        // The cache/shared folder must be covered by the FileProvider's configured paths, or
        // getUriForFile throws IllegalArgumentException.
        File folder = new File(context.getCacheDir(), "shared");
        folder.mkdirs();
        // An existing file with the same name is overwritten.
        File file = new File(folder, fileName);
        try (FileOutputStream output = new FileOutputStream(file)) {
            output.write(bytes);
        }
        // The authority is the package name plus ".provider" and must match the provider declared
        // in the manifest.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    public static byte[] getBytesFromFile(File file) throws IOException {
        try (InputStream input = new FileInputStream(file)) {
            return readAll(input);
        }
    }

    /** The file name for an image: the last path segment of its address. */
    public static String createName(String url) {
        // Returns everything after the last slash; for example, "a/upload/sky.jpg" gives
        // "sky.jpg". With no slash, lastIndexOf gives -1, so the whole string comes back.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * Copies in 8 KB chunks until read returns -1 at end of stream. The caller closes the stream.
     */
    private static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int count; (count = input.read(buffer)) != -1; ) {
            output.write(buffer, 0, count);
        }
        return output.toByteArray();
    }
}
