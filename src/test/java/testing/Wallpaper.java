package testing;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's wallpaper, a plain bitmap: Robolectric 4.18.1's own WallpaperManager shadow names
 * an SDK 36 class and cannot load on SDK 35. Use as {@code @Config(shadows = Wallpaper.class)}.
 */
@Implements(WallpaperManager.class)
public class Wallpaper {
    @Implementation
    protected Drawable getDrawable() {
        return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), Bitmap.createBitmap(32, 48, Bitmap.Config.ARGB_8888));
    }
}
