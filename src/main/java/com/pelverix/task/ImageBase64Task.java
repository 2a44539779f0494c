/*
 * Encodes an image file as a Base64 JPEG string. It first reads only the image bounds and picks a
 * sample size that brings the larger side near 1024 pixels. It then decodes the scaled bitmap,
 * compresses it at quality 100 and encodes the bytes; a missing or undecodable file gives an empty
 * string.
 */
package com.pelverix.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.pelverix.base.BaseRoboAsyncTask;

import java.io.ByteArrayOutputStream;
import com.pelverix.util.FileUtil;

/**
 * 对文件做Base64加码
 */

public class ImageBase64Task extends BaseRoboAsyncTask<String> {

    private String filePath;
    public ImageBase64Task(Context context,String filePath) {
        super(context);
        this.filePath=filePath;
    }

    @Override
    protected String run() throws Exception {
        return encodeImage();
    }

    protected String encodeImage() throws Exception{
        if(!FileUtil.fileExist(filePath)){
            return "";
        }
        BitmapFactory.Options bmpOp = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
        bmpOp.inJustDecodeBounds=true;

        BitmapFactory.decodeFile(this.filePath,bmpOp);
        bmpOp.inSampleSize=calcSampleSize(bmpOp);
        bmpOp.inJustDecodeBounds =false ;
        Bitmap bmp=BitmapFactory.decodeFile(this.filePath,bmpOp);
        if(bmp==null){
            return "";
        }
        return Base64.encodeToString(compressToJpeg(bmp),Base64.DEFAULT);
    }

    private byte[] compressToJpeg(Bitmap bmp){
        ByteArrayOutputStream baos =new ByteArrayOutputStream();
        // The bitmap is recycled right after compressing, so it must not be used afterwards.
        bmp.compress(Bitmap.CompressFormat.JPEG,100,baos);
        bmp.recycle();
        return baos.toByteArray();
    }

    private int calcSampleSize(BitmapFactory.Options bmpOp){
        int w=bmpOp.outWidth;
        int h=bmpOp.outHeight;
        int maxSize=1024;
        if(w<=maxSize&&h<=maxSize){
            return 1;
        }
        int maxValue=0;
        if(w>h){
            maxValue=w;
        }else {
            maxValue=h;
        }

        // Example: 3000x2000 gives round(3000/1024 = 2.93) = 3, while 1500x800 gives round(1.46) =
        // 1, so that image is not downsampled.
        return Math.round(((float)maxValue/(float)maxSize));
    }
}
