/*
 * Builds a folder cover bitmap for a book group by drawing up to four book covers into a
 * two-by-two grid on a white canvas, then outlining it. createCoverBitmap loads the group's books
 * through the two injected DAOs and reverses their order. For each book it tries three cover files
 * in turn, falling back to a default drawable chosen by book type. drawBookCover places each image
 * in its quadrant and recycles it, so every bitmap passed in is consumed. If the list is empty or
 * loading fails, the plain bookfolder drawable is returned instead.
 */
package com.pelverix.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.core.sdk.core.Logger;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookDao;
import com.pelverix.db.BookGroupDao;
import com.pelverix.model.Book;
import com.pelverix.util.BookPathUtil;
import kit.DensityUtil;
import kit.HttpMethodHolder;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import com.pelverix.util.FileUtil;

public class BookFolderCoverTask extends BaseRoboAsyncTask {

    private static final String TAG = BookFolderCoverTask.class.getSimpleName();
    @Inject
    BookDao bookDao;

    @Inject
    BookGroupDao groupDao;

    private Context context;

    private final int width;

    private final int height;

    private int groupId;

    public BookFolderCoverTask(Context context, int groupId, int width) {
        super(context);
        this.context = context;
        this.groupId = groupId;
        this.width = width;
        // Height keeps a 1.3 ratio to width; for example, width 200 gives Math.round(260.0) = 260.
        this.height = Math.round(width * 1.30f);
    }

    protected Bitmap createCoverBitmap() throws Exception {
        List<Book> bookList;
        Bitmap bitmapTemp;
        // Decoded first and returned unchanged on either early exit; on the normal path this
        // reference is replaced by the new canvas bitmap.
        Bitmap bitmap = decodeResource(this.context, R.drawable.bookfolder);
        try {
            bookList = bookDao.getBookList(groupId, groupDao.getAllBookGroupIdMap());
            if (bookList == null || bookList.size() == 0)
                return bitmap;
        } catch (Exception e) {
            return bitmap;
        }
        try {
            // A failure here is only printed, and drawing continues in the DAO's original order.
            Collections.reverse(bookList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The new bitmap starts blank, so it is filled with white; margins and any quadrant left
        // undrawn then show white.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // startPosition is the next free quadrant, 1 to 4. The loop stops once all four are
        // filled, however many books the group holds.
        int returnPosition = 4;
        int startPosition = 1;
        Paint paint = createPaint();
        for (Book book : bookList) {
            if (startPosition > returnPosition)
                break;
            bitmapTemp = null;
            String bid = book.getBookID();
            String coverPath = BookPathUtil.getCoverPath(book);
            String icoverPath = BookPathUtil.getCoverDir(bid) + bid + "jpgx";
            String thumbPath = BookPathUtil.getThumbPath(book);
            // Tried in this order: the cover, the jpgx file in the cover directory, then the
            // thumbnail. The first path that exists and decodes to a non-null bitmap is used.
            String[] paths = new String[]{coverPath, icoverPath, thumbPath};
            Logger.e(TAG, "run(),=================" + book.getBookTitle() + "=================");

            for (String _path : paths) {
                boolean ext = FileUtil.fileExist(_path);
                Logger.e(TAG, "run(),exists=" + ext + ",path=" + _path);
                if (ext) {
                    try {
                        bitmapTemp = decodeFile(_path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (bitmapTemp != null) {
                        break;
                    }
                }
            }
            // When no file decoded, a bundled drawable is picked by book type, with
            // ic_book_default for any type not listed.
            if (bitmapTemp == null) {
                if (book.getBookType() == Book.BookType.TXT) {
                    bitmapTemp = decodeResource(this.context, R.drawable.cover_default_txt);
                } else if (book.getBookType() == Book.BookType.EPUB) {
                    bitmapTemp = decodeResource(this.context, R.drawable.cover_default_epub);
                } else if (book.getBookType() == Book.BookType.PDF
                        || book.getBookType() == Book.BookType.PDFV2) {
                    bitmapTemp = decodeResource(this.context, R.drawable.cover_default_pdf);
                } else if (book.getBookType() == Book.BookType.EBK2) {
                    bitmapTemp = decodeResource(this.context, R.drawable.cover_default_ebk2);
                } else if(book.getBookType() == Book.BookType.UMD){
                    bitmapTemp = decodeResource(this.context, R.drawable.cover_default_umd);
                } else {
                    bitmapTemp = decodeResource(this.context, R.drawable.ic_book_default);
                }
            }

            // The position advances only when something was drawn, so a book with no usable bitmap
            // leaves its quadrant to the next book.
            if (bitmapTemp != null && !bitmapTemp.isRecycled()) {
                drawBookCover(canvas, bitmapTemp, startPosition, paint);
                startPosition++;
            }
        }
        // Fills gaps left by books without a bitmap, but only up to the book count. With 3 books
        // where the second yields nothing, startPosition ends at 3: quadrant 3 gets the default
        // icon and quadrant 4 stays white.
        int bookSize = Math.min(4, bookList.size());
        if (startPosition <= 4) {
            bitmapTemp = decodeResource(this.context, R.drawable.ic_book_default);
            // drawBookCover recycles the shared default bitmap after its first use, so each later
            // call finds it recycled and decodes a fresh copy.
            for (int i = startPosition; i <= bookSize; i++)
                drawBookCover(canvas, bitmapTemp, i, paint);
        }
        drawGrid(canvas);
        return bitmap;
    }

    private Paint createPaint() {
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        return paint;
    }

    /**
     * Each group of four floats is one line's start and end point, giving the top, left, right and
     * bottom borders.
     */
    private void drawGrid(Canvas canvas) {
        float[] p = new float[]{
                0, 0, width, 0,
                0, 0, 0, height,
                width, 0, width, height,
                0, height, width, height};
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#e5e5e5"));
        paint.setStrokeWidth(2f);
        canvas.drawLines(p, paint);
    }

    private void drawBookCover(Canvas canvas, Bitmap bitmap, int position, Paint paint) {
        Rect dst = null;
        // hdip is a 4dp outer margin, and hhdip is half of it on each side of the centre lines.
        // With width 200 and hdip 8, quadrant 1 spans x 8 to 96 and quadrant 2 spans x 104 to 192.
        int hdip = DensityUtil.dip2px(getContext(), 4);
        int hhdip = hdip / 2;
        if (position == 1) {
            dst = new Rect(
                    hdip
                    , hdip
                    , width / 2 - hhdip
                    , height / 2 - hhdip
            );
        } else if (position == 2) {
            dst = new Rect(
                    width / 2 + hhdip
                    , hdip
                    , width - hdip
                    , height / 2 - hhdip
            );
        } else if (position == 3) {
            dst = new Rect(
                    hdip
                    , height / 2 + hhdip
                    , width / 2 - hhdip
                    , height - hdip
            );
        } else if (position == 4) {
            dst = new Rect(
                    width / 2 + hhdip
                    , height / 2 + hhdip
                    , width - hdip
                    , height - hdip
            );
        }
        // A recycled bitmap cannot be drawn, so a fresh default icon is decoded in its place.
        // Whichever bitmap is used is recycled afterwards, even when a position outside 1 to 4
        // leaves dst null and nothing is drawn.
        if (bitmap.isRecycled())
            bitmap = decodeResource(context, R.drawable.ic_book_default);
        if (dst != null)
            canvas.drawBitmap(bitmap, null, dst, paint);
        bitmap.recycle();
    }

    /**
     * Returns null when the file cannot be opened or decoded; the stream is closed in every case.
     */
    private Bitmap decodeFile(String _path) {
        Bitmap bitmap = null;
        FileInputStream ins = null;
        try {
            ins = new FileInputStream(_path);
            bitmap = BitmapFactory.decodeStream(ins);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            HttpMethodHolder.closeFileOutPutStream(ins);
        }
        return bitmap;
    }

    /**
     * Decodes as RGB_565 to match the canvas format. The purgeable and input-shareable flags let
     * the system reclaim the pixel data under memory pressure on platform levels that honour them.
     */
    private Bitmap decodeResource(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            HttpMethodHolder.closeFileOutPutStream(is);
        }
    }

    public int getGroupId() {
        return groupId;
    }
}
