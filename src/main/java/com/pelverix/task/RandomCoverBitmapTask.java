/*
 * Picks a banner and decodes one of its image files, chosen at random, into a bitmap on the
 * background thread. The banner is remembered as the cached cover only when decoding succeeds, so
 * on failure the previous cached banner is kept.
 */
package com.pelverix.task;

import android.graphics.Bitmap;

import handler.AppHandler;
import com.pelverix.model.ScreenItem;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.util.List;
import java.util.Random;

import kit.UriUtil;

public class RandomCoverBitmapTask  extends AppHandler
{

    ScreenItem cachedCover=null;

    @Override
    protected Object doInBackground() throws Exception
    {
        return loadCover();
    }

    protected Bitmap loadCover() throws Exception
    {
        ScreenItem item= BannerTask.pickBanner();
        // A missing banner, an image list that is null or empty, or a missing or empty file all
        // give null.
        if(item==null) return null;
        List<String> images = item.getImages();
        Bitmap bitmap=null;
        if(images!=null&&images.size()!=0){
            // The index is uniform over all images; with 3 images, nextInt returns 0, 1 or 2.
            String filePath = PathUtil.getImageFilePath(images.get(new Random().nextInt(images.size())));
            File file=new File(filePath);
            // Files that are missing or empty are skipped without trying to decode them.
            if(file.exists()&&file.length()>0){
                try
                {
                    bitmap= UriUtil.getBitmap(filePath);
                }
                catch (Exception e)
                {
                    // A decode error is printed and leaves bitmap null.
                    e.printStackTrace();
                }
            }
            if(bitmap!=null){
                // The cover is updated only after a successful decode, so it always matches a
                // bitmap that was returned.
                setCachedCover(item);
            }
        }
        return bitmap;
    }

    public ScreenItem getCachedCover() {
        return cachedCover;
    }

    public void setCachedCover(ScreenItem cachedCover) {
        this.cachedCover = cachedCover;
    }
}
