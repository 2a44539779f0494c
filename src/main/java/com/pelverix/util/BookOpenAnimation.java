/*
 * Plays a full-screen book-opening effect that starts from a shelf cover, and the reverse closing
 * effect. open stores the parent and listeners, then prepareOpen snapshots the cover view into a
 * bitmap, builds an overlay FrameLayout holding a background, a loading image, a slogan and the
 * page image, and computes where each ends; runOpenAnimation then flips and enlarges them.
 * setCloseListener triggers runCloseAnimation, which plays the same moves backwards. Both
 * animators share one end listener that reads the state field to either notify the open listener
 * or, after closing, recycle the bitmaps, remove the overlay and notify the close listener. open
 * must come first; a close request while idle does nothing.
 */
package com.pelverix.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.core.Logger;
import com.pelverix.R;
import com.pelverix.core.ThemeManager;
import kit.DensityUtil;
import com.pelverix.util.FileUtil;
import kit.StringUtil;

import java.io.FileInputStream;
import java.lang.ref.WeakReference;

public class BookOpenAnimation {
    private static final String TAG = BookOpenAnimation.class.getSimpleName();
    private FrameLayout container;
    private ImageView pageImage;
    private ImageView backgroundView;
    private ImageView loadingView;
    private TextView sloganView;
    private String imagePath;
    /**
     * Held weakly, so the animation never keeps a listener alive; if it has been collected, the
     * end callback is skipped.
     */
    private WeakReference<CloseFinishListener> closeListener;
    private ViewGroup parentView;
    private Bitmap croppedBitmap;
    private Bitmap drawingCache;
    /**
     * End values of the open animation and start values of the close animation, set once per
     * prepareOpen call.
     */
    private float pageScaleX;
    private float pageScaleY;
    private float coverScaleX;
    private float coverScaleY;
    /**
     * Y rotation the page reaches when fully open; about a left-edge pivot, -180 mirrors the page
     * to the left of its original left edge.
     */
    private final float startRotation = -180;
    private float pageTransX;
    private float pageTransY = 0;
    private float loadingTransX = 0f;
    private float loadingTransY = 0f;
    private float sloganTransX = 0f;
    private float sloganTransY = 0f;

    /**
     * Window coordinates of the cover, filled by getLocationInWindow. They are read on every frame
     * as the start of the open motion and the end of the close motion.
     */
    private int[] location = new int[2];
    private int backgroundResId = -1;
    
    /**
     * Stores the listener and immediately starts closing, so calling this is what closes the book.
     * If nothing is open, runCloseAnimation returns early and only the listener is kept.
     */
    public synchronized void setCloseListener(CloseFinishListener closeListener) {
        this.closeListener = new WeakReference<CloseFinishListener>(closeListener);
        runCloseAnimation();
    }

    /**
     * True both while idle and while closing, so callers treat only state 1 as open.
     */
    public boolean isNotOpening() {
        return (state != 1);
    }

    /**
     * Called when the open animator ends while state is still 1. The overlay then stays on screen
     * until a close runs.
     */
    public interface OpenFinishListener {
        void onOpenFinished();
    }

    /**
     * Returns 0 when the animation started, -1 while opened or closing, -2 when the view is not a
     * ViewGroup or lacks the shelf cover image. Only the first non-null parentView is kept, so
     * later calls add their overlay to that same parent.
     */
    public synchronized int open(Context context,ViewGroup parentView,View view,String imagePath,int backgroundResId,OpenFinishListener openFinishListener){
        if (this.parentView==null){
            this.parentView=parentView;
        }

        this.backgroundResId=backgroundResId;
        this.imagePath=imagePath;
        this.openListener=new WeakReference<OpenFinishListener>(openFinishListener);
        // The overlay views built in prepareOpen are created with the application context rather
        // than the caller's context.
        return prepareOpen(context.getApplicationContext(),view);
    }

    private  WeakReference<OpenFinishListener> openListener;
    private AccelerateInterpolator interpolator = null;
    /**
     * Moves 0 → 1 in runOpenAnimation, 1 → 2 in runCloseAnimation and 2 → 0 in the shared end
     * listener.
     */
    private int state = 0;// 0: idle; 1: opening or opened; 2: closing

    private int prepareOpen(Context context,View view) {
        // A new open is allowed only while idle; opening, opened and closing all refuse.
        if (state != 0) return -1;// not available now;

        ViewGroup parent = null;

        if(view instanceof ViewGroup){
            parent=(ViewGroup)view;
        }

        if(parent==null) {
            return -2;
        }

        // The cover must be a child with id item_book_shelf_iv; without it nothing is built and
        // state stays 0.
        ImageView bookBgIv=(ImageView)parent.findViewById(R.id.item_book_shelf_iv);

        if(bookBgIv==null){
            return -2;
        }


        bookBgIv.getLocationInWindow(location);

        // Without a translucent status bar, window coordinates include the bar, so y is moved up
        // by its height to measure from below it.
        if(!StatUtil.isTranslucentStatusBar())
            location[1]=location[1]-DensityUtil.getStatusBarHeightByContext(context);

        container = new FrameLayout(context);
        parentView.addView(container, createLayoutParams());

        ImageView.ScaleType scaleType=bookBgIv.getScaleType();

        pageImage = new ImageView(context);
        pageImage.setScaleType(scaleType==null?ImageView.ScaleType.CENTER_CROP:scaleType);
        pageImage.setBackgroundColor(Color.parseColor("#000000"));
        pageImage.setX(location[0]);
        pageImage.setY(location[1]);


        // Destroying first makes buildDrawingCache capture the cover's current content rather than
        // a stale cache.
        bookBgIv.destroyDrawingCache();
        bookBgIv.setDrawingCacheEnabled(true);
        bookBgIv.buildDrawingCache();
        drawingCache = bookBgIv.getDrawingCache();

        int marginBetweenContainers = DensityUtil.dip2px(context, 6);
        // Cuts a 6dp border off every side of the snapshot; at 3x density that is 18px, so a
        // 300x400 cache becomes 264x364.
        croppedBitmap = Bitmap.createBitmap(
                drawingCache,
                marginBetweenContainers,
                marginBetweenContainers,
                drawingCache.getWidth() - (marginBetweenContainers * 2),
                drawingCache.getHeight() - (marginBetweenContainers * 2)
        );

        pageImage.setImageBitmap(croppedBitmap);


        // The night flag picks the background fill, the loading drawable and the slogan colour
        // below.
        boolean b=ThemeManager.getInstance().getCurrentTheme().equals("night");



        backgroundView = new ImageView(context);
        backgroundView.setScaleType(scaleType==null?ImageView.ScaleType.CENTER_CROP:scaleType);
        if(b){
            backgroundView.setBackgroundColor(context.getResources().getColor(R.color.col_101418));
        }
        else {
            backgroundView.setBackgroundResource(backgroundResId);
        }
        backgroundView.setX(location[0]);
        backgroundView.setY(location[1]);

        int loadingWidth=DensityUtil.dip2px(context,98);
        int loadingHeight=DensityUtil.dip2px(context,62);

        int sloganSpace=DensityUtil.dip2px(context,30);
        // Slogan box is 30dp taller than the loading image; with bottom gravity this puts the text
        // below the loading image once both are placed.
        int sloganHeight=loadingHeight+sloganSpace;
        int sloganWidth=sloganSpace+loadingWidth;

        int bottomSpace=DensityUtil.dip2px(context,35);

        loadingView=new ImageView(context);
        loadingView.setScaleType(scaleType==null?ImageView.ScaleType.CENTER_CROP:scaleType);
        if (b){
            loadingView.setImageResource(R.drawable.book_read_loading_night);
        }else {
            loadingView.setImageResource(R.drawable.book_read_loading);
        }

        FrameLayout.LayoutParams loadingLayoutParams=new FrameLayout.LayoutParams(loadingWidth,loadingHeight);

        sloganView=new TextView(context);
        String sloganStr=context.getResources().getString(R.string.app_slogan);

        sloganView.setText(sloganStr);

        if (b){
            sloganView.setTextColor(context.getResources().getColor(R.color.col_1c232c));
        }else {
            sloganView.setTextColor(Color.parseColor("#4D252728"));
        }

        sloganView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        sloganView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);

        try{
            // The measured text width replaces the 128dp fallback width. If measuring throws or
            // returns 0, the fallback stays.
            float startOffset=sloganView.getPaint().measureText(sloganStr, 0, sloganStr.length());

            if(startOffset>0)
                sloganWidth=(int)startOffset;
        }catch (Exception e){
            e.printStackTrace();
        }


        FrameLayout.LayoutParams sloganLayoutParams=new FrameLayout.LayoutParams(sloganWidth,sloganHeight);

        int margin=DensityUtil.dip2px(context,5);

        sloganLayoutParams.setMargins(0,margin,0,margin);


        // Add order sets drawing order: background at the bottom, the page image last and so on
        // top of everything.
        container.addView(backgroundView,bookBgIv.getLayoutParams());
        container.addView(loadingView,loadingLayoutParams);
        container.addView(sloganView,sloganLayoutParams);
        container.addView(pageImage,bookBgIv.getLayoutParams());

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        int screenW = displayMetrics.widthPixels;
        int screenH = (this.parentView == null ? displayMetrics.heightPixels : this.parentView.getHeight());

        // Scale factors that would stretch the cover to the screen width and to the parent height.
        float sx = (float) screenW / (float) bookBgIv.getWidth();
        float sy = (float) screenH / bookBgIv.getHeight();

        // Taking the larger factor makes the enlarged background cover both dimensions,
        // overflowing on the other one.
        float scale = Math.max(sx, sy);

        this.pageScaleX = this.coverScaleX = this.pageScaleY = this.coverScaleY = scale;
        // The page gets only a third of the horizontal scale but the full vertical scale, so the
        // flipped page ends narrow and full height.
        this.pageScaleX = scale/3;

        // The translations are recomputed on every open. With the numbers above, offset = 1080 -
        // 270*5.33 ≈ -360, so pageTransX ≈ -180, and pageTransY = (1920-360)/2 = 780.
        if (sx < sy) {
            // Both branches reduce to (screenW - coverW*scale)/2 because scale equals the larger
            // factor. With pivot x at 0 the view grows rightward, so this centres it horizontally;
            // y needs no scale term because the pivot is at mid-height. Example: a 240x300 cover
            // on a 1080x1920 screen gives sx 4.5, sy 6.4, pageTransX (1080-1536)/2 = -228 and
            // pageTransY 810.
            float offset = screenW - (bookBgIv.getWidth() * sy);
            this.pageTransX = offset / 2.0f;
            this.pageTransY = (screenH - bookBgIv.getHeight()) / 2.0f;
        } else {
            this.pageTransX = (screenW - (bookBgIv.getWidth() * sx)) / 2.0f;
            this.pageTransY = (screenH - bookBgIv.getHeight()) / 2.0f;
        }



        int loadingMargin=DensityUtil.dip2px(context,10);

        // Centres the loading image horizontally and lifts it above mid-screen by 35+5+10 = 50dp.
        loadingTransX=screenW/2.0f-loadingWidth/2.0f;
        loadingTransY=screenH/2.0f-loadingHeight/2.0f-bottomSpace-margin-loadingMargin;

        sloganTransX=screenW/2.0f-sloganWidth/2.0f;
        // The slogan is lifted by 40dp, 10dp less than the loading image, so its bottom-aligned
        // text sits under the loading image.
        sloganTransY=screenH/2.0f-sloganHeight/2.0f-bottomSpace-margin;

        if(StatUtil.isTranslucentStatusBar()){
            // With a translucent bar, the area starts under the bar, so both are moved down by
            // half its height.
            loadingTransY=loadingTransY+DensityUtil.getStatusBarHeightByContext(context)/2.0f;
            sloganTransY=sloganTransY+DensityUtil.getStatusBarHeightByContext(context)/2.0f;
        }


        Logger.e(TAG, "OpenBookAnimation()");

        runOpenAnimation(bookBgIv);

        return 0;
    }

    /**
     * Shared by the open and close animators; it acts on the state at the moment an animator ends,
     * not on which animator ended.
     */
    private Animator.AnimatorListener listener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (state == 1) {
                if (openListener != null) {
                    OpenFinishListener opl = openListener.get();
                    if (opl != null) opl.onOpenFinished();
                }
            } else if (state == 2) {
                // State returns to idle before the callback, so the close listener can start a new
                // open at once.
                state = 0;
                recycle();
                if (closeListener != null) {
                    CloseFinishListener cl = closeListener.get();
                    if (cl != null) cl.onCloseFinished();
                }
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }
    };

    /**
     * Sets state to 1 and starts a 700ms animation from the cover's place to the computed end
     * values.
     */
    private void runOpenAnimation(ImageView imageView) {
        if (imageView == null) {
            return;
        }

        // All four views share a pivot at the left edge and half the cover's height, so rotation
        // hinges on the left side like a book cover.
        float _h_2 = imageView.getHeight() / 2.0f;
        pageImage.setPivotX(0);
        pageImage.setPivotY(_h_2);
        backgroundView.setPivotX(0);
        backgroundView.setPivotY(_h_2);
        loadingView.setPivotX(0);
        loadingView.setPivotY(_h_2);
        sloganView.setPivotX(0);
        sloganView.setPivotY(_h_2);


        if (interpolator == null) {
            interpolator = new AccelerateInterpolator();
        }

        state = 1;
        // Progress runs from 0 to 1; the AccelerateInterpolator makes movement slow at first and
        // faster towards the end.
        ValueAnimator va = ObjectAnimator.ofFloat(0, 1);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float pr = (Float) animation.getAnimatedValue();

                // Linear steps of each property; at progress 0.5 the page is rotated -90 and seen
                // edge-on.
                pageImage.setRotationY(interpolate(0, startRotation, pr));
                pageImage.setScaleX(interpolate(1, pageScaleX, pr));
                pageImage.setScaleY(interpolate(1, pageScaleY, pr));
                pageImage.setTranslationX(interpolate(location[0], pageTransX, pr));
                pageImage.setTranslationY(interpolate(location[1], pageTransY, pr));

//                ====loading view
                loadingView.setScaleX(interpolate(0.3f,1,pr));
                loadingView.setScaleY(interpolate(0.3f,1,pr));
                loadingView.setTranslationX(interpolate(location[0],loadingTransX,pr));
                loadingView.setTranslationY(interpolate(location[1],loadingTransY,pr));

                sloganView.setScaleX(interpolate(0.3f,1,pr));
                sloganView.setScaleY(interpolate(0.3f,1,pr));
                sloganView.setTranslationX(interpolate(location[0],sloganTransX,pr));
                sloganView.setTranslationY(interpolate(location[1],sloganTransY,pr));

                // The background uses the full scale in both directions and the same translation
                // as the page, so it fills the screen behind it.
                backgroundView.setScaleX(interpolate(1, coverScaleX, pr));
                backgroundView.setScaleY(interpolate(1, coverScaleY, pr));
                backgroundView.setTranslationX(interpolate(location[0], pageTransX, pr));
                backgroundView.setTranslationY(interpolate(location[1], pageTransY, pr));


            }
        });
        va.setStartDelay(0);
        va.setDuration(700);
        va.setInterpolator(interpolator);
        va.addListener(listener);
        va.start();

    }

    /**
     * Replaces the array itself; running animators read the new array on their next frame, and the
     * next prepareOpen writes into it.
     */
    public void setLocation(int[] location) {
        this.location = location;
    }


    private boolean isCoverEmpty() {
        return croppedBitmap == null || croppedBitmap.isRecycled();
    }
    /**
     * Runs only when state is 1; otherwise it returns without touching state or views.
     */
    private void runCloseAnimation(){
        if (isNotOpening()){
            return;
        }

        // When the snapshot is gone, the cover is reloaded from its local cached file and cut from
        // (20,20); a 300x400 file gives a 265x365 page. Failures are only printed and the close
        // still plays.
        if (isCoverEmpty()){
            String cache = CoverPathUtil.getLocalPath(imagePath);
            if (StringUtil.isNotEmpty(cache) && FileUtil.fileExist(cache)) {
                try {
                    FileInputStream in = new FileInputStream(cache);
                    try {
                        drawingCache = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                    croppedBitmap = Bitmap.createBitmap(
                            drawingCache,
                            20,
                            20,
                            drawingCache.getWidth() - 35,
                            drawingCache.getHeight() - 35
                    );
                    pageImage.setImageBitmap(croppedBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Set before starting, so whichever animator ends next runs the cleanup branch of the
        // shared listener.
        state = 2;
        if (interpolator == null) {
            interpolator = new AccelerateInterpolator();
        }
        ValueAnimator va = ObjectAnimator.ofFloat(0, 1);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float pr = (Float) animation.getAnimatedValue();

                pageImage.setRotationY(interpolate(startRotation, 0, pr));
                pageImage.setScaleX(interpolate(pageScaleX, 1, pr));
                pageImage.setScaleY(interpolate(pageScaleY, 1, pr));
                pageImage.setTranslationX(interpolate(pageTransX, location[0], pr));
                pageImage.setTranslationY(interpolate(pageTransY, location[1], pr));
//                ===loading
                loadingView.setScaleX(interpolate(1,0,pr));
                loadingView.setScaleY(interpolate(1, 0, pr));
                loadingView.setTranslationX(interpolate(loadingTransX,location[0],pr));
                loadingView.setTranslationY(interpolate(loadingTransY,location[1],pr));

                sloganView.setScaleX(interpolate(1,0,pr));
                sloganView.setScaleY(interpolate(1, 0, pr));
                sloganView.setTranslationX(interpolate(sloganTransX,location[0],pr));
                sloganView.setTranslationY(interpolate(sloganTransY,location[1],pr));

                backgroundView.setScaleX(interpolate(coverScaleX, 1, pr));
                backgroundView.setScaleY(interpolate(coverScaleY, 1, pr));
                backgroundView.setTranslationX(interpolate(pageTransX, location[0], pr));
                backgroundView.setTranslationY(interpolate(pageTransY, location[1], pr));

            }
        });
        // Starts after 500ms and lasts 600ms, so cleanup and the close callback come about 1.1s
        // after the request.
        va.setStartDelay(500);
        va.setDuration(600);
        va.setInterpolator(interpolator);
        va.addListener(listener);
        va.start();

    }

    /**
     * Makes the overlay fill its parent in both directions.
     */
    private WindowManager.LayoutParams createLayoutParams() {
        return new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                0,
                0,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.RGBA_8888);
    }

    /**
     * Guarded by container, so a second call does nothing. After it, the views are detached, and
     * the next open builds new ones.
     */
    public void recycle() {
        if (container != null) {
            pageImage.setImageBitmap(null);
            if (croppedBitmap != null && croppedBitmap.isRecycled() == false) {
                croppedBitmap.recycle();
            }
            if (drawingCache != null && drawingCache.isRecycled() == false) {
                drawingCache.recycle();
            }
            parentView.removeView(container);
            container = null;
        }
    }


    public ImageView getBackgroundView() {
        return backgroundView;
    }

    public TextView getSloganView(){
        return sloganView;
    }

    public ImageView getLoadingView() {
        return loadingView;
    }

    public static interface CloseFinishListener {
        void onCloseFinished();
    }

    /**
     * Linear blend: start 1, end 4, amount 0.25 gives 1 + 3*0.25 = 1.75.
     */
    private float interpolate(float start, float end, float amount) {
        return start + (end - start) * amount;
    }

    /**
     * Each call returns a fresh idle instance with no parent stored yet.
     */
    public static BookOpenAnimation newInstance() {
        return new BookOpenAnimation();
    }

}
