/*
 * Binds one group entry in a recycler list: the name, the avatar, a line with member and red
 * packet counts, and an action button whose label and style follow the group's status and whether
 * it is full. setup supplies the item, its list position and the member cap. isFull and the
 * button's click handler read the position and cap from fields. Clicks go to the CycleJoinCallback
 * given at construction unless the group is full.
 */
package app.ui.holder;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.RecyclerViewHolder;

import com.core.sdk.ui.adapter.ListItem;
import com.pelverix.R;
import com.pelverix.model.GroupInfo;
import com.pelverix.util.ImageLoaderUtil;

public class CycleHolder extends RecyclerViewHolder<GroupInfo, CycleHolderTag> {

    private final String TAG = CycleHolder.class.getSimpleName();

    GroupInfo data;
    ImageView iconView;
    TextView nameView;
    TextView infoView;
    TextView actionView;

    CycleJoinCallback callback;

    /**
     * Member cap from setup; 0 means no cap, so isFull returns false for any member count.
     */
    int maxMembers;

    public CycleHolder(View convertView, Context context, CycleJoinCallback callback) {
        super(convertView, context);
        this.callback = callback;
    }

    @Override
    protected void onInitViews(View convertView) {
        iconView = (ImageView) find(R.id.iv_item_hot_cycle_icon);
        nameView = (TextView) find(R.id.tv_item_hot_cycle_name);
        infoView = (TextView) find(R.id.tv_item_hot_cycle_info);
        actionView = (TextView) find(R.id.tv_hot_cycle_action);
    }

    int position;

    @Override
    protected void onBindItem() {
        ListItem<GroupInfo, CycleHolderTag> item = getItem();
        GroupInfo data = item.getData();
        this.data = data;
        // With no data the method returns before touching any view, so a recycled row keeps the
        // previous group's text and button.
        if (data == null) {
            return;
        }
        nameView.setText(data.getName());
        if (TextUtils.isEmpty(data.getAvatar())) {
            ImageLoaderUtil.displayPublicImage(data.getAvatar(), iconView,
                    R.drawable.icon_circle_default_avator);
        }
        ImageLoaderUtil.displayImage2(data.getAvatar(), iconView);
        infoView.setText("当前 " + data.getMembers() + " 人，昨日红包有 " + data.getRedPackets() + " 个");
        // Status is checked before fullness: status 1 shows the enter label and status 0 the
        // pending label even for a full group; only other statuses reach isFull and the apply
        // label.
        if (1 == data.getStatus()) {
            actionView.setText("进入");
            actionView.setBackgroundResource(R.drawable.sh_cycle_join_action_btn_bg);
            actionView.setTextColor(getMyContext().getResources().getColor(R.color.skin_item_tab_img_sel_col));
        } else if (data.getStatus() == 0) {
            actionView.setText("申请中");
            actionView.setBackgroundResource(0);
            actionView.setTextColor(Color.parseColor("#ff9d9d9d"));
        } else if (isFull()) {
            actionView.setText("已满员");
            actionView.setBackgroundResource(0);
            actionView.setTextColor(Color.parseColor("#ff9d9d9d"));
        } else {
            actionView.setText("+ 申请");
            actionView.setTextColor(getMyContext().getResources().getColor(R.color.skin_item_tab_img_sel_col));
            actionView.setBackgroundResource(R.drawable.sh_cycle_join_action_btn_bg);
        }
        // A fresh listener is attached on each bind, and it reads getItem() and the position field
        // when clicked, not when bound.
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFull ignores status, so a full group's button does nothing on click whatever
                // label it shows.
                if (!isFull()) {
                    callback.onJoinClick(getItem(), position);
                }
            }
        });
    }

    /**
     * Compares the bound item's member count with the cap. Members 50 with cap 50 gives true,
     * members 49 gives false, and a cap of 0 skips the check.
     */
    public boolean isFull() {
        if (this.maxMembers == 0) {
            return false;
        }
        return item.getData().getMembers() >= this.maxMembers;
    }

    /**
     * Position and cap are stored before the item goes to setItem, so both are already set for any
     * binding that setItem starts.
     */
    public void setup(ListItem<GroupInfo, CycleHolderTag> item, int position, int maxMembers) {
        this.position = position;
        this.maxMembers = maxMembers;
        super.setItem(item);
    }

    @Override
    protected void onDestroy() {
        onRecycleItem();
    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {

    }

    @Override
    public void onScrollStateChanged(ViewGroup parent, int state) {

    }

    @Override
    public void onScroll(ViewGroup parent, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    public static interface CycleJoinCallback {

        public void onJoinClick(ListItem<GroupInfo, CycleHolderTag> item, int position);

    }

}
