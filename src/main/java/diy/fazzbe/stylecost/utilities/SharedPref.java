/*
 * Wraps the app's private "setting" preferences file. It holds a full-screen switch and the folder
 * and file name of the GIF that the live wallpaper plays.
 */
package diy.fazzbe.stylecost.utilities;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {

    private final SharedPreferences sharedPreferences;

    public SharedPref(Context context) {
        sharedPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    /** Whether a wallpaper is cropped to the screen before it is set; on until changed. */
    public Boolean getIsFullScreen() {
        return sharedPreferences.getBoolean("full_screen", true);
    }

    public void saveGif(String path, String name) {
        // Both keys go in one edit, so a reader never sees a new path paired with an old name.
        // apply writes to disk asynchronously.
        sharedPreferences.edit().putString("gif_path", path).putString("gif_name", name).apply();
    }

    public String getGifPath() {
        // Returns null until saveGif has run once.
        return sharedPreferences.getString("gif_path", null);
    }

    public String getGifName() {
        return sharedPreferences.getString("gif_name", null);
    }
}
