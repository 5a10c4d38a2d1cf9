package android.app.wallpaper;

/**
 * Host setting, not app code: Robolectric 4.18.1's wallpaper shadow names this Android 16 class in
 * its methods, so on SDK 35 the class must exist for WallpaperManager to load at all (robolectric
 * issue 11520). Nothing uses it.
 */
public final class WallpaperDescription {
}
