/*
 * Binds one hobby category as a colored header over a grid of its tags, and toggles a tag's
 * selection when it is clicked. The category id picks the header text and one color, which is
 * shared by the title and its two side lines. Any id other than "1", "2" or "4" gets the fourth
 * style. Selections live in the static selectedTagMap of PersonalityRecommendCustomActivity, so
 * every category grid on the screen edits the same map. A click adds or removes the tag id and
 * then redraws that grid.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.core.sdk.ui.adapter.ListItem;
import com.core.sdk.ui.gridview.ScrollbarGridView;
import com.pelverix.R;
import com.pelverix.activity.PersonalityRecommendCustomActivity;
import com.pelverix.adapter.PRCTagAdapter;
import com.pelverix.model.ChannelItem3;
import com.pelverix.model.HobbyCategory;

import kit.StringUtil;
import kit.ToastUtil;
import viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ClassifyHolder extends BaseViewHolder<HobbyCategory, Void> implements AdapterView.OnItemClickListener
{

    private ScrollbarGridView gridView;
    private TextView titleTv;
    private TextView leftLine, rightLine;

    public ClassifyHolder(View view, Context context)
    {
        super(view, context);
    }

    @Override
    protected void onDestroy()
    {
        // Drops the grid and title references when the holder is destroyed.
        this.gridView = null;
        this.titleTv = null;
    }

    @Override
    protected void onResetViews()
    {

    }

    @Override
    protected void onInitViews(View view)
    {
        titleTv = (TextView) this.find(R.id.item_prc_classify_title);
        gridView = (ScrollbarGridView) this.find(R.id.item_prc_classify_grid);
        leftLine = (TextView) this.find(R.id.item_prc_classify_title_left_line);
        rightLine = (TextView) this.find(R.id.item_prc_classify_title_right_line);
    }

    @Override
    protected void onBindItem()
    {
        if (getItem() == null) return;
        if (getItem().getData() == null) return;

        bindData();

    }

    private int resolveColor(int colorId)
    {
        // Resolves the color through Resources.getColor(int), without a theme.
        return getMyContext().getResources().getColor(colorId);
    }

    private void bindData()
    {
        String titleStr = "";
        int color = 0;
        HobbyCategory hobbyCategory = getItem().getData();
        String json = hobbyCategory.getId();
        // An empty id returns before anything is set, so the header and grid keep whatever an
        // earlier binding left on this reused row.
        if (StringUtil.isEmpty(json)) return;

        if (json.equals("1"))
        {
            color = resolveColor(R.color.col_529bff);
            titleStr = "男生";
        } else if (json.equals("2"))
        {
            color = resolveColor(R.color.col_ff87ba);
            titleStr = "女生";
        } else if (json.equals("4"))
        {
            color = resolveColor(R.color.col_ffda3e);
            titleStr = "漫画";
        } else
        {
            // Any id that is not "1", "2" or "4" falls here, including unexpected values.
            color = resolveColor(R.color.col_1fe192);
            titleStr = "出版";
        }


        // Every branch above sets a non-empty title, so this check passes whenever the id is
        // non-empty.
        if (StringUtil.isNotEmpty(titleStr))
        {
            this.titleTv.setText(titleStr);
            this.titleTv.setTextColor(color);
            leftLine.setBackgroundColor(color);
            rightLine.setBackgroundColor(color);
        }
        this.bindTags(hobbyCategory);
    }

    private void bindTags(HobbyCategory hobbyCategory)
    {
        List<ChannelItem3> ctagList = hobbyCategory.getCats();
        // A category with no tags returns before building an adapter, so the grid keeps whatever
        // adapter it had.
        if (ctagList == null || ctagList.size() == 0) return;
        PRCTagAdapter adapter = new PRCTagAdapter(getMyContext());
        List<TagCategoryInfo> items = new ArrayList<TagCategoryInfo>();
        // One TagCategoryInfo is built per tag, each carrying the category id, so the two lists
        // handed to addItems line up by index.
        for (int i = 0; i < ctagList.size(); i++)
        {
            items.add(new TagCategoryInfo(hobbyCategory.getId()));
        }

        adapter.addItems(ctagList, items);

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    protected void onRecycleItem()
    {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The adapter is read from the grid that was clicked, so one handler serves whichever
        // category's grid fired.
        final PRCTagAdapter adapter = (PRCTagAdapter) parent.getAdapter();
        final ListItem<ChannelItem3, TagCategoryInfo> item = adapter.getItem(position);
        if (item == null)
        {
            return;
        }
        // The shared map is created on first use; as a TreeMap it keeps tag ids in sorted key
        // order.
        if (PersonalityRecommendCustomActivity.selectedTagMap == null)
        {
            PersonalityRecommendCustomActivity.selectedTagMap = new TreeMap<String, String>();
        }
        Map<String, String> clickMap = PersonalityRecommendCustomActivity.selectedTagMap;
        String key = item.getData().getId();
        // toggle the tag, allowing at most 10 selected
        if (clickMap.containsKey(key))
        {
            if (clickMap.containsKey(key))
            {
                clickMap.remove(key);
            }
        } else
        {
            // A new tag is refused with a toast while 10 are already selected, and both the map
            // and the grid stay unchanged; removing a tag is never blocked.
            if (clickMap.size() == 10)
            {
                ToastUtil.show(getMyContext(), "最多可以选择10条记录!");
                return;
            }
            // Only the key matters here; the value is always an empty string.
            clickMap.put(key, "");
        }
        // Redraws this grid after the shared map has changed.
        adapter.notifyDataSetChanged();
    }
}
