/*
 * Shows one page of a cartoon book inside a reusable list holder: the page image, plus an overlay
 * that shows the page number and load progress, or a reload button after a failure. When the
 * holder becomes visible, loadCurrentPage sizes the item from the page's own width and height and
 * the reader's mode, and picks either the horizontal pager view or the vertical image view.
 * loadImage then takes the bitmap from a memory cache keyed by page URL and shared by all
 * instances, or starts an ImageLoadTask that also uses a file under cacheDirName. Each task stores
 * the page URL under "uuid", so its callbacks touch the views only while the holder still shows
 * that page.
 */
package com.pelverix.cartoon;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.core.Logger;
import com.pelverix.R;
import com.pelverix.activity.CartoonReadingActivity;
import com.pelverix.holder.ItemHolder;
import com.pelverix.model.BookPage;
import com.pelverix.util.FileUtil;
import com.pelverix.util.old.CharClassifier;
import com.pelverix.widget.ReloadCartoonView;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;

import java.util.concurrent.atomic.AtomicInteger;

import kit.DensityUtil;
import kit.NetworkUtil;
import kit.ToastUtil;
import loader.ImageLoadTask;

public class CartoonPageHolder extends CartoonBaseHolder {

    /**
     * Most recent task started by loadImage; a newer load cancels it first when it reports it can
     * be cancelled.
     */
    private ImageLoadTask loadTask=null;
    /**
     * Shared by every instance and keyed by page URL; created by the first constructed holder and
     * emptied when any holder is recycled.
     */
    private static MemoryCache memoryCache;
    /**
     * Each new task takes the next value as its priority, so requests made later get larger
     * numbers; onRecycle resets it to 0.
     */
    private static AtomicInteger priorityCounter = new AtomicInteger(0);

    private CartoonPager horizontalPager;
    private ImageView verticalImage;
    private LinearLayout progressLayout;
    private TextView chapterIndexText;
    private TextView progressText;
    private ReloadCartoonView reloadView;
    /**
     * Whichever of the two image views showImage last made visible; null before the first choice
     * and after clearImages.
     */
    private ImageView currentImage;
    private int screenWidth;
    private int screenHeight;
    private View itemView;
    private final String cacheDirName;

    CartoonPageHolder(View root, Context ctx, String cacheDirName, int mScreenWidth, int mScreenHeight) {
        super(root, ctx);
        this.itemView = root;
        this.cacheDirName = cacheDirName;
        this.screenWidth = mScreenWidth;
        this.screenHeight = mScreenHeight;
        if (memoryCache == null) {
            memoryCache = DefaultConfigurationFactory.createMemoryCache(ctx, 0);
        }
    }

    @Override
    protected void initViews(View root) {

        horizontalPager = (CartoonPager) findView(R.id.item_cartoon_pager_image_hor);
        verticalImage = (ImageView) findView(R.id.item_cartoon_pager_image_ver);

        progressLayout = (LinearLayout) findView(R.id.item_cartoon_pager_pro_layout);
        chapterIndexText = (TextView) findView(R.id.item_cartoon_pager_chapter_index);
        progressText = (TextView) findView(R.id.item_cartoon_pager_load_progress);
        reloadView = (ReloadCartoonView) findView(R.id.item_cartoon_pager_reload);
        // Retries only when the network is up, switching the overlay from the failed state back to
        // progress before loading again.
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.isAvailable(CartoonPageHolder.this.getContext())) {
                    progressText.setText("加载中...");
                    setLoadingState(true, false);
                    loadCurrentPage();
                } else {
                    ToastUtil.show(CartoonPageHolder.this.getContext(), "网络不可用，请检测");
                }
            }
        });
    }

    @Override
    protected void onDetach() {

    }

    @Override
    public void updateItem(ItemHolder itemHolder) {
        // Decided from the new item, so a page whose URL is already in the memory cache shows no
        // loading overlay.
        if (needsLoading(itemHolder)) {
            setLoadingState(true, false);
        } else {
            setLoadingState(false, false);
        }
        super.updateItem(itemHolder);
    }

    @Override
    protected void onVisible() {
        loadCurrentPage();
    }

    @Override
    protected void onHidden() {
        // Only hides the overlay; a running task is left alone and its callbacks still check the
        // page URL before updating views.
        setLoadingState(false, false);
    }

    @Override
    protected void onRecycle() {
        clearImages();
        // Clears the cache that every holder shares, not just this page's entry.
        memoryCache.clear();
        priorityCounter.set(0);
    }

    private void loadCurrentPage() {
        progressText.setText("加载中...");
        Object data = getItem().getData();
        if (data instanceof BookPage) {
            BookPage cart = (BookPage) data;
            int[] size = calculateImageSize(cart);
            // Page indexes start at 0, so index 0 is shown as "1".
            String text = String.valueOf(cart.getPageIndex() + 1);
            chapterIndexText.setText(text);
            loadImage(size[0], size[1]);
        }
    }

    /**
     * Returns {width, height} and writes the height into the item's layout params. The width
     * always comes from those params. Roll mode with vertical layout, and every non-roll case,
     * scale the screen width by the page's height/width ratio: screen 1080, page 800x1200 gives
     * 1080 * 1.5 = 1620. Roll mode with horizontal layout uses the screen height minus 30dp and
     * the pager view. If either page dimension is 0 or less, it returns {0, 0}, changes no params
     * and picks no view.
     */
    private int[] calculateImageSize(BookPage cart) {
        int w = 0;
        int h = 0;
        float wi = cart.getWidth();
        float hi = cart.getHeight();
        if (wi > 0 && hi > 0) {
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            float whScale = hi / wi;
            boolean fixedScreenWidth = CartoonReadingActivity.isRollMode();
            if (fixedScreenWidth) {
                boolean needSplitImage = CartoonReadingActivity.isLayoutVertical();
                if (needSplitImage) {
                    w = params.width;
                    h = (int) ((float) screenWidth * whScale);
                    showImage(verticalImage);
                } else {
                    w = params.width;
                    h = screenHeight - DensityUtil.dip2px(getContext(), 30);
                    showImage(horizontalPager);
                }
            } else {
                w = params.width;
                h = (int) ((float) screenWidth * whScale);
                showImage(verticalImage);
            }
            params.height = h;
        }
        return new int[]{w, h};
    }

    /** A page whose picture is not in the memory cache yet shows the loading state. */
    private boolean needsLoading(ItemHolder itemHolder) {
        Object data = itemHolder.getData();
        return data instanceof BookPage && memoryCache.get(((BookPage) data).getUrl()) == null;
    }

    private void showImage(ImageView image) {
        if (image == horizontalPager) {
            currentImage = horizontalPager;
            verticalImage.setVisibility(View.GONE);
            horizontalPager.setVisibility(View.VISIBLE);
        } else {
            currentImage = verticalImage;
            horizontalPager.setVisibility(View.GONE);
            verticalImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Three states: hidden (show false), loading with progress and page number, or failed with
     * only the reload view. Does nothing if the views are not yet bound.
     */
    private void setLoadingState(boolean show, boolean failed) {
        if (progressLayout == null) {
            return;
        }
        if (show) {
            progressLayout.setVisibility(View.VISIBLE);
            if (failed) {
                reloadView.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.GONE);
                chapterIndexText.setVisibility(View.GONE);
            } else {
                reloadView.setVisibility(View.GONE);
                progressText.setVisibility(View.VISIBLE);
                chapterIndexText.setVisibility(View.VISIBLE);
            }
        } else {
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the cached bitmap at once when present. Otherwise it cancels the previous task and
     * starts a new one that loads into the file cache path and decodes at the given size.
     */
    private void loadImage(int width, int height) {
        Object data = getItem().getData();
        if (!(data instanceof BookPage)) {
            return;
        }
        // currentImage stays null until calculateImageSize has picked a view, and again after
        // clearImages. Until then the vertical view is used.
        if (currentImage == null) {
            showImage(verticalImage);
        }
        final BookPage cart = (BookPage) data;
        String u = cart.getUrl();
        Bitmap bm = memoryCache.get(u);
        if (bm != null) {
            currentImage.setImageBitmap(bm);
            setLoadingState(false, false);
            return;
        }
        // The cache file name is the URL converted by CharClassifier.toFileName plus the "_jpgx"
        // suffix, inside the cacheDirName directory.
        String cacheKeyName = CharClassifier.toFileName(u);
        cacheKeyName += "_jpgx";
        String p = FileUtil.getDirPath(cacheDirName) + cacheKeyName;
        // A failed cancel is only logged; the new task still starts.
        if (loadTask != null && loadTask.isCanCancel()) {
            try {
                Logger.e(tag, "cancel,cart.url=" + cart.getUrl());
                loadTask.cancel(true);
            } catch (Exception e1) {
                e1.printStackTrace();
                Logger.e(tag, "cancelException=" + e1.getMessage());
            }
        }
        loadTask = new ImageLoadTask(cart.getUrl(), p) {
            @Override
            protected void onSuccess(Object data) throws Exception {
                Bitmap bitmap = (Bitmap) data;
                handleBitmap(bitmap);
            }

            protected void handleBitmap(Bitmap bitmap) throws Exception {
                super.onSuccess(bitmap);
                if (currentImage == null) {
                    return;
                }
                if (CartoonPageHolder.this.getItem().getData() instanceof BookPage) {
                    BookPage bookPage = (BookPage) CartoonPageHolder.this.getItem().getData();
                    // The holder may have been rebound to another page while this task ran. Only a
                    // bitmap whose URL still matches is shown and cached; any other is recycled.
                    // The overlay is hidden in both cases.
                    if (getParam().getString("uuid", "").equals(bookPage.getUrl())) {
                        currentImage.setImageBitmap(bitmap);
                        memoryCache.put(bookPage.getUrl(), bitmap);
                    } else {
                        bitmap.recycle();
                        Logger.e(CartoonPageHolder.this.tag, "BitmapRecycle");
                    }
                }
                setLoadingState(false, false);
            }

            @Override
            protected void onException(Exception ex) throws RuntimeException {
                try {
                    BookPage bookPage = (BookPage) CartoonPageHolder.this.getItem().getData();
                    // The reload button appears only if the failed task belongs to the page still
                    // shown.
                    if (getParam().getString("uuid", "").equals(bookPage.getUrl())) {
                        setLoadingState(true, true);
                    }
                    Logger.e(CartoonPageHolder.this.tag, "onException = " + ex.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(CartoonPageHolder.this.tag, "onExceptionErr = " + e.getMessage());
                }
            }

            @Override
            protected void onProgressChanged(long current, long total) {
                super.onProgressChanged(current, total);
                try {
                    BookPage bookPage = (BookPage) CartoonPageHolder.this.getItem().getData();
                    if (getParam().getString("uuid", "").equals(bookPage.getUrl())) {
                        // For example, 512 of 2048 bytes gives 0.25 and the text "25 %".
                        float cT = current * 1.0f / (total * 1.0f);
                        String text = (int) (cT * 100f) + " %";
                        progressText.setText(text);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(CartoonPageHolder.this.tag, "onProgressChanged = " + e.getMessage());
                }
            }
        };


        // A size of 0 or less from calculateImageSize falls back to the page's own width and
        // height.
        if (height <= 0) height = cart.getHeight();
        loadTask.getParam().putString("uuid", cart.getUrl());
        loadTask.setImgWidth(width <= 0 ? cart.getWidth() : width);
        loadTask.setImgHeight(height);
        // Pages taller than the screen are decoded subsampled: height 2500 on a 1920 screen gives
        // ceil(1.30) = 2.
        if (height > screenHeight) {
            int s = (int) Math.ceil((float) height * 1.0f / (float) screenHeight);
            loadTask.setBitmapInSampleSize(s);
        }
        Logger.e(tag, "mScreenHeight = " + screenHeight + ",h = " + height);
        loadTask.setPriority(priorityCounter.incrementAndGet());
        loadTask.execute();
    }

    private void clearImages() {
        verticalImage.setImageBitmap(null);
        horizontalPager.setImageBitmap(null);
        // After this, loadImage falls back to the vertical view unless calculateImageSize picks one.
        currentImage = null;
    }

}
