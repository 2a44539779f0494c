/*
 * Rotates a list of banners in a ViewSwitcher, moving on every six seconds. onBind fills the
 * switcher's current view with the first banner and its next view with the second, then schedules
 * a tick. Each tick, driven by delayed SafeHandler messages, shows the next view and records the
 * banner on screen with setSelItem. It then fills the hidden view with the following banner and
 * schedules again. onDetach sets the paused flag and drops pending ticks, and the next onBind
 * clears the flag and restarts from the first banner.
 */
package app.ui.holder;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.core.sdk.core.HandlerCallback;
import com.core.sdk.core.SafeHandler;
import com.pelverix.R;
import com.pelverix.model.Buglet;
import com.pelverix.model.BugletList;
import com.pelverix.util.FileUtil;
import download.CoverDownloadTask;
import kit.Md5Util;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class RollingBannerHolder extends HotItemHolder<BugletList> implements HandlerCallback
{
    ViewSwitcher switcher;
    LayoutInflater inflater;
    private SafeHandler<RollingBannerHolder> handler = null;
    private final int intervalMillis = 6000;
    private volatile int itemCount = 0;
    private final AtomicBoolean paused = new AtomicBoolean(false);

    /**
     * Message code for every rotation tick; onTick advances only on this code.
     */
    private final int messageWhat = 199;
    /**
     * Position of the banner bound to the hidden view; reduced modulo the list size when read.
     */
    private int index = 0;

    @Override
    public void handleMessage(Object handlerObject, Message msg)
    {
        onTick((RollingBannerHolder) handlerObject, msg);
    }

    @Override
    public void bindViews(View view)
    {
        switcher = (ViewSwitcher) view.findViewById(R.id.item_hot_11_view_switcher);
        switcher.setInAnimation(view.getContext(), R.anim.hot_in);
        switcher.setOutAnimation(view.getContext(), R.anim.hot_out);

        inflater = LayoutInflater.from(view.getContext());
        switcher.setFactory(new ViewSwitcher.ViewFactory()
        {
            @Override
            public View makeView()
            {
                return inflater.inflate(R.layout.layout_vertical_rolling, null);
            }
        });
        handler = new SafeHandler<RollingBannerHolder>(this, this);
    }

    public void onTick(RollingBannerHolder handler, Message msg)
    {
        if (this.handler == null) return;
        // Pending messages with this code are cleared first, leaving at most the one scheduled
        // below, so ticks do not pile up.
        this.handler.removeMessages(msg.what);

        if (this.paused.get()) return;

        if (msg.what == messageWhat)
        {
            switcher.showNext();
            BugletList item = getData();
            List<Buglet> lst = item.getLst();
            if (lst == null || lst.size() == 0) return;
            // wrap around well before the int overflows
            if (++index >= (Integer.MAX_VALUE - 10)) index = 0;
            item.setSelItem((Buglet) switcher.getCurrentView().getTag());
            // With three banners, onBind leaves index 1. The first tick raises it to 2 and binds
            // banner 2, the second raises it to 3 and binds 3 % 3 = 0, so the sequence loops.
            Buglet model = lst.get(index % lst.size());
            bindItemView(model.getTitle(), model.getUrl(), switcher.getNextView(), model);
            scheduleNext();
        }
    }

    @Override
    public void onBind()
    {
        try
        {
            BugletList v = getData();
            List<Buglet> lst = v.getLst();
            if (lst == null || lst.size() == 0) return;
            itemCount = lst.size();
            paused.set(false);
            index = 0;
            Buglet model = lst.get(index);
            bindItemView(model.getTitle(), model.getUrl(), switcher.getCurrentView(), model);
            // A single banner fills only the current view and schedules no tick.
            if (lst.size() > 1)
            {
                model = lst.get(++index);
                bindItemView(model.getTitle(), model.getUrl(), switcher.getNextView(), model);
                scheduleNext();
            }
            v.setSelItem((Buglet) switcher.getCurrentView().getTag());
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void bindItemView(String title, String url, View v, Buglet model)
    {
        TextView title_tv = (TextView) v.findViewById(R.id.item_hot_11_title_tv);
        title_tv.setText(title);
        v.setTag(model);
        ImageView iv = (ImageView) v.findViewById(R.id.item_hot_11_tmp_iv);
        loadItemImage(url, iv);
    }

    private void loadItemImage(String forUrl, ImageView iv)
    {
        String md5 = Md5Util.toMd5(forUrl);
        // The cache path comes from the MD5 of the URL, so the same URL maps to the same file.
        String path = FileUtil.getImageCacheDir() + md5 + "jpgx";
        CoverDownloadTask cdt = new CoverDownloadTask(iv.getContext(), forUrl, path)
        {
            @Override
            protected void onSuccess(Bitmap bitmap) throws Exception
            {
                super.onSuccess(bitmap);
                // A null bitmap leaves the view's current image in place.
                if (bitmap != null)
                {
                    iv.setImageBitmap(bitmap);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException
            {
                super.onFinally();
            }
        };
        cdt.setIv(iv).execute();
    }

    private void scheduleNext()
    {
        // Ticks are scheduled only while the last bound list had more than one banner.
        if (itemCount > 1) handler.sendEmptyMessageDelayed(messageWhat, intervalMillis);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        try
        {
            // With the flag set, any tick that still reaches onTick returns early; removing
            // messages drops those still queued.
            paused.set(true);
            handler.removeMessages(messageWhat);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void loadImages()
    {

    }
}
