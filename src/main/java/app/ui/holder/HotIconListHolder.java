/*
 * Shows a row of channel icons with titles and reports taps to a HotItemListener. bindViews wires
 * every child of the root as one cell. onBind fills the cells from the channel list, and onClick
 * maps a tapped cell back to its channel through the index kept in its tag.
 */
package app.ui.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.model.ChannelItem;
import com.pelverix.util.ImageLoaderUtil;
import kit.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class HotIconListHolder extends HotItemHolder<List<ChannelItem>> implements View.OnClickListener
{
    List<TextView> titleViews;
    List<ImageView> iconViews;
    private HotItemListener clickListener;

    @Override
    public void bindViews(View view)
    {
        ViewGroup vg = (ViewGroup) view;
        int count = vg.getChildCount();

        // Both lists are created together on the first call and then appended to, one entry per
        // child cell.
        if (iconViews == null)
        {
            iconViews = new ArrayList<>();
            titleViews = new ArrayList<>();
        }

        // Each child must be a ViewGroup with the icon as child 0 and the title as child 1.
        for (int i = 0; i < count; i++)
        {
            ViewGroup vg2 = (ViewGroup) vg.getChildAt(i);
            ImageView iv = (ImageView) vg2.getChildAt(0);
            TextView tv = (TextView) vg2.getChildAt(1);
            iconViews.add(iv);
            titleViews.add(tv);
            vg2.setOnClickListener(this);
            vg2.setTag("" + i);
        }
    }

    @Override
    public void loadImages()
    {
    }

    @Override
    public void onClick(View v)
    {
        int index = Integer.parseInt(v.getTag().toString());

        List<ChannelItem> channelItems = getData();

        // A tap does nothing when its index has no channel or no listener is set.
        if ((channelItems != null) && (index < channelItems.size()))
        {
            ChannelItem item = channelItems.get(index);

            if (clickListener != null)
            {
                clickListener.onItemClick(v, index, item);
            }
        }
    }

    @Override
    public void onBind()
    {
        List<ChannelItem> channelItems = (List) getData();

        // Binds as many cells as both data and views allow: six channels and four cells bind four,
        // and extra cells keep their earlier content.
        for (int i = 0; (i < channelItems.size()) && (i < this.iconViews.size()); i++)
        {
            ChannelItem channel = channelItems.get(i);
            // An empty icon URL leaves the cell's previous image in place.
            if (StringUtil.isNotEmpty(channel.getIconUrl()))
                ImageLoaderUtil.displayIconImage(channel.getIconUrl(), channel, this.iconViews.get(i));

            this.titleViews.get(i).setText(channel.getTitle());
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        this.clickListener = null;
    }

    public void setClickListener(HotItemListener clickListener)
    {
        this.clickListener = clickListener;
    }
}
