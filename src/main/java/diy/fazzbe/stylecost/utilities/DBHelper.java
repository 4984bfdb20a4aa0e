/*
 * Keeps favourite wallpapers in one SQLite table of wallpaper.db, keyed by image_id. Callers check
 * membership with isFavoritesExist, then add a whole Wallpaper or delete it by id. Each call opens
 * the database through SQLiteOpenHelper, which creates the table on first use.
 */
package diy.fazzbe.stylecost.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import diy.fazzbe.stylecost.models.Wallpaper;

public class DBHelper extends SQLiteOpenHelper {

    private static final String TABLE_FAVORITES = "favorites";

    public DBHelper(Context context) {
        super(context, "wallpaper.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The columns mirror Wallpaper's fields one for one. image_id as PRIMARY KEY keeps at most
        // one row per item.
        db.execSQL("CREATE TABLE " + TABLE_FAVORITES + " (image_id TEXT PRIMARY KEY, image_upload TEXT, image_url TEXT, "
                + "type TEXT, tags TEXT, category_name TEXT, resolution TEXT, size TEXT, mime TEXT, views INTEGER, downloads INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean isFavoritesExist(String imageId) {
        try (Cursor cursor = getReadableDatabase().query(TABLE_FAVORITES, new String[]{"image_id"},
                "image_id = ?", new String[]{imageId}, null, null, null)) {
            // Only whether a row exists matters. Try-with-resources closes the cursor once it has
            // been counted.
            return cursor.getCount() > 0;
        }
    }

    public void addOneFavorite(Wallpaper wallpaper) {
        ContentValues values = new ContentValues();
        values.put("image_id", wallpaper.image_id);
        values.put("image_upload", wallpaper.image_upload);
        values.put("image_url", wallpaper.image_url);
        values.put("type", wallpaper.type);
        values.put("tags", wallpaper.tags);
        values.put("category_name", wallpaper.category_name);
        values.put("resolution", wallpaper.resolution);
        values.put("size", wallpaper.size);
        values.put("mime", wallpaper.mime);
        values.put("views", wallpaper.views);
        values.put("downloads", wallpaper.downloads);
        // SQLiteDatabase.insert returns -1 rather than throwing when a row with the same image_id
        // exists. A duplicate add therefore leaves the first row as it was.
        getWritableDatabase().insert(TABLE_FAVORITES, null, values);
    }

    public void deleteFavorites(Wallpaper wallpaper) {
        // Matches by id only. Deleting an item that is not stored changes nothing.
        getWritableDatabase().delete(TABLE_FAVORITES, "image_id = ?", new String[]{wallpaper.image_id});
    }
}
