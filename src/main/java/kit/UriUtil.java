package kit;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/** Picked content, bitmaps from files and view sizes. */
public class UriUtil {

    public static void setLayoutParamsByPX(View view, int width, int height) {
        ViewUtil.setLayoutParamsByPX(view, width, height);
    }

    /**
     * The file path behind a picked Uri: a file Uri's path, a content Uri's DATA column, or else a
     * copy of its content in the cache folder. Null when it cannot be read.
     */
    public static String getLocalPathFromUri(Uri uri, Context context) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) return uri.getPath();
        ContentResolver cr = context.getContentResolver();
        Cursor c = null;
        try {
            c = cr.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (c != null && c.moveToFirst() && !c.isNull(0)) return c.getString(0);
        } catch (Exception ignored) {
        } finally {
            if (c != null) c.close();
        }
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = cr.openInputStream(uri);
            if (in == null) return null;
            File f = new File(context.getCacheDir(), "picked_" + StringUtil.getFileName(uri.getPath()));
            out = new FileOutputStream(f);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return f.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            IOUtil.close(in);
            IOUtil.close(out);
        }
    }

    public static Bitmap getBitmap(String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    /** The image file decoded at the largest power-of-two reduction that fits in the bounds. */
    public static Bitmap getBitmap(String path, int maxWidth, int maxHeight) {
        if (path == null) return null;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        int sample = 1;
        while (maxWidth > 0 && maxHeight > 0
                && (o.outWidth / sample > maxWidth || o.outHeight / sample > maxHeight)) {
            sample *= 2;
        }
        o = new BitmapFactory.Options();
        o.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, o);
    }

    /** The bitmap as a JPEG of at most maxKb kilobytes, lowering the quality as needed. */
    public static Bitmap compressImage(Bitmap bitmap, int maxKb) {
        if (bitmap == null) return null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        while (bos.size() / 1024 > maxKb && quality > 10) {
            bos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        }
        byte[] data = bos.toByteArray();
        Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
        return b != null ? b : bitmap;
    }
}
