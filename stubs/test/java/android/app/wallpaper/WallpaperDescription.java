// Stand-in for an API 36 class that Robolectric's ShadowWallpaperManager names; android-all 15 lacks it.
package android.app.wallpaper;

public class WallpaperDescription {
}
