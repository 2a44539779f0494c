/*
 * Pager adapter that shows one full-size image per HomeItem, using one ImageView per item built in
 * the constructor. instantiateItem loads a local drawable or a remote cover into the view for that
 * index and attaches it, while destroyItem detaches it again. Views are thus reused across pages
 * rather than recreated.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.pelverix.model.HomeItem;
import com.pelverix.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class JXImageItemAdapter extends PagerAdapter {

    private volatile List<HomeItem> items;
    private volatile List<ImageView> imageViews;
    private Context context;

    public JXImageItemAdapter(List<HomeItem> items, Context context) {
        this.items = items;
        imageViews = new ArrayList<ImageView>();
        // The views list is sized to items at construction, so the two lists line up by index for
        // the items present then.
        for (int i = 0; i < items.size(); i++) {
            ImageView imageView = new ImageView(context.getApplicationContext());
            imageViews.add(imageView);
        }
        this.context = context;
    }

    private int dotCount = 2;

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ImageView imageView = (ImageView) object;
        container.removeView(imageView);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so
        // all pages are destroyed and rebuilt.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The modulo maps a position onto an item index, so position 7 with 3 items gives 1; a
        // negative remainder falls back to 0.
        final int index = (position % items.size()) < 0 ? 0 : (position % items.size());
        HomeItem item = items.get(index);
        ImageView imageView = imageViews.get(index);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // A nonzero local resource id takes priority; 0 means no local image, so the image address
        // is loaded instead.
        if (item.getLocImgId() != 0) {
            imageView.setImageResource(item.getLocImgId());
        } else {
            ImageLoaderUtil.displayCoverImage(item.getImg(), item, imageView);
        }
        // A view can have only one parent, so a view still attached elsewhere is detached first;
        // removeAllViews also removes that parent's other children.
        ViewParent vp = imageView.getParent();
        if (vp != null) {
            ViewGroup viewGroup = (ViewGroup) vp;
            viewGroup.removeAllViews();
        }
        container.addView(imageView);
        return imageView;
    }

    public List<HomeItem> getItems() {
        return items;
    }


    /**
     * Empties both lists, so getCount becomes 0; the items list is the one passed to the
     * constructor, so the caller's list is cleared as well.
     */
    public void clearItems() {
        items.clear();
        imageViews.clear();
    }

}
