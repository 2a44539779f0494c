/*
 * Shows one red-packet claim record: the claimer's nickname and avatar, the claim time and the
 * amount of gold received. Data of any other type leaves the row untouched, and the refresh,
 * recycle and destroy hooks do nothing.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cq.lanniser.imui.utils.DateUtil;
import com.pelverix.R;
import com.pelverix.model.RedPacketResponse;
import com.pelverix.util.ImageLoaderUtil;

import java.util.Locale;

public class UserGoldHolder extends com.pelverix.base.BaseItemHolder2 {

    TextView nameText;

    TextView timeText;

    TextView goldText;

    ImageView avatarImage;

    public UserGoldHolder(View itemView, Context myContext) {
        super(itemView, myContext);

    }

    @Override
    protected void onInitViews(View root) {
        this.nameText = (TextView) findView(R.id.name);
        // The time view id comes from the core SDK's R class.
        this.timeText = (TextView) findView(com.core.sdk.R.id.time);
        this.goldText = (TextView) findView(R.id.gold);
        this.avatarImage = (ImageView) findView(R.id.avatar);
    }

    @Override
    protected void onBindItem() {
        Object target = getItem().getData();
        if (target instanceof RedPacketResponse.RedPacketRecord) {
            RedPacketResponse.RedPacketRecord record = (RedPacketResponse.RedPacketRecord) target;
            this.nameText.setText(record.getNickName());
            // The raw create date is turned into display text by DateUtil.getTimeFromDate.
            this.timeText.setText(DateUtil.getTimeFromDate(record.getCreateDate()));
            // Formatted with %d under a fixed Chinese locale, so 50 becomes 50金币.
            this.goldText.setText(String.format(Locale.CHINESE, "%d金币", record.getGold()));
            ImageLoaderUtil.displayImage2(record.getIconUrl(), this.avatarImage);
        }
    }

    @Override
    protected void onRecycleItem() {
    }

    @Override
    protected void onRefreshView() {
    }

    @Override
    protected void onDestroy() {
    }
}
