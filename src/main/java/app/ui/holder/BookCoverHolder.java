/*
 * Binds a book row: a title stripped of file extensions, and a cover bitmap loaded through a
 * CoverDownloadTask. The title and the cover are bound in separate try blocks, so a failure in one
 * still leaves the other shown; refresh only redoes the title. The cover comes from a cached file
 * in the cover directory when that file exists and is non-empty. Otherwise it comes from the URL
 * that ApiClient.getCdnUrl builds from the book's image path, and failing both, a default drawable
 * is shown. The holder owns currentBitmap: each successful load replaces the previous bitmap and
 * recycles it, and recycling the row clears the view and recycles the bitmap.
 */
package app.ui.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.core.sdk.core.Logger;
import com.core.sdk.ui.adapter.AdapterItem;
import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.util.FileUtil;
import com.pelverix.widget.ShelfTextView;

import app.api.ApiClient;
import com.pelverix.model.Book;
import download.CoverDownloadTask;
import kit.StringUtil;

import java.io.File;

public class BookCoverHolder extends BaseItemHolder2
{
    /**
     * Bitmap now shown in coverIv and owned by this holder; it is recycled when a newer load
     * replaces it, when a load fails, or when the row is recycled.
     */
    private Bitmap currentBitmap;
    private final String logTag=BookCoverHolder.class.getSimpleName();
    private ImageView coverIv;
    private ShelfTextView titleTv;
    /**
     * Target width in pixels, fixed at construction and handed to every CoverDownloadTask this
     * holder starts.
     */
    private final int imageWidth;

    public BookCoverHolder(View view, Context context, int imageWidth)
    {
        super(view, context);
        this.imageWidth=imageWidth;
    }

    @Override
    protected void onInitViews(View view)
    {
        coverIv = (ImageView) findView(R.id.item_other_user_bf_iv);
        titleTv = (ShelfTextView) findView(R.id.item_other_user_bf_title_and_author);
    }

    @Override
    protected void onBindItem()
    {
        if (this.getItem()==null)
        {
            return;
        }

        try
        {
            bindTitle();
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            bindCover();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRecycleItem()
    {
        try
        {
            // The view is cleared before the bitmap is recycled, so it is never left drawing a
            // recycled bitmap.
            coverIv.setImageBitmap(null);
            recycleBitmap(currentBitmap);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRefreshView()
    {
        if (this.getItem()==null)
        {
            return;
        }

        try
        {
            bindTitle();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy()
    {

    }

    private void bindTitle()
    {
        // Prefixing "" turns a null title into the text "null" instead of throwing. Each extension
        // is then removed wherever it occurs, so "Dune.epub" becomes "Dune".
        String title = ("" + ((Book) getBookItem()).getTitle()).replace(".epub", "").replace(".txt", "").replace(".pdf", "");
        titleTv.setText(title);
    }

    private void bindCover()
    {
        Book book = getBookItem();
        // The cache path joins the cover directory, the book id and the suffix jpgx with no dot
        // between them, so id 42 gives coverDir + "42jpgx".
        String coverFile = FileUtil.coverDir + book.getId() + "jpgx";
        File cover = new File(coverFile);
        // A zero-length file counts as missing, so an empty cache file falls through to the
        // image-URL branch.
        if (cover.exists() && cover.length() > 0)
        {
            // The cached file already exists, so the task gets an empty URL together with the
            // cached path.
            loadCover(book.getId(), "", coverFile);
            return;
        }
        String coverUrl = book.getImg();
        if (StringUtil.isNotEmpty(coverUrl))
        {
            String url = ApiClient.getCdnUrl(coverUrl);
            // The task gets the same savePath that the cache check above looks at.
            loadCover(book.getId(), url, coverFile);
            return;
        }

        // There is neither a cached file nor an image path, so the bundled default cover is shown.
        coverIv.setImageResource(R.drawable.ic_book_default);
    }

    private void loadCover(String uuid, String url, String savePath)
    {
        CoverDownloadTask cdt = new CoverDownloadTask(getMyContext(), url, savePath)
        {
            @Override
            protected void onSuccess(Bitmap bitmap) throws Exception
            {
                Book book = getBookItem();
                // the holder was rebound to another book while loading
                if (!this.getUuid().equalsIgnoreCase(book.getId()))
                {
                    // This bitmap belongs to a book the row no longer shows, so it is recycled at
                    // once instead of being displayed.
                    recycleBitmap(bitmap);
                    return;
                }

                // The new bitmap is set before the old one is recycled, so the view never holds a
                // recycled bitmap.
                coverIv.setImageBitmap(bitmap);

                if (currentBitmap != null)
                    recycleBitmap(currentBitmap);

                currentBitmap = bitmap;

            }

            @Override
            protected void onException(Exception e) throws RuntimeException
            {
                e.printStackTrace();
                Logger.e(logTag, "this.url=" + getUrl() + ",savePath=" + getSavePath() + ",book coverImage load Exception:", e);

                // the holder was rebound to another book while loading
                Book book = getBookItem();
                if (!this.getUuid().equalsIgnoreCase(book.getId()))
                {
                    return;
                }

                // The view is cleared before the old bitmap is recycled, and only when one is
                // held; the default image then goes in.
                if (currentBitmap != null)
                {
                    coverIv.setImageBitmap(null);
                    recycleBitmap(currentBitmap);
                }

                coverIv.setImageResource(R.drawable.ic_book_default);
            }


        };
        // The uuid ties the task to this book id, and both callbacks compare it with the book the
        // holder shows when the load ends.
        cdt.setUuid(uuid);
        cdt.setImageWidth(imageWidth);
        cdt.execute();
    }

    private <T extends AdapterItem> T getBookItem()
    {
        // This is an unchecked cast, and the caller's target type decides the result. A model of
        // another type fails with ClassCastException where the result is assigned.
        return (T) this.getItem().getModel();
    }

    private void recycleBitmap(Bitmap bitmap)
    {
        // Skips null and already-recycled bitmaps, so it can be called on any held or incoming
        // bitmap without checks at the call site.
        if (bitmap != null && !bitmap.isRecycled())
        {
            bitmap.recycle();
        }
    }


}
