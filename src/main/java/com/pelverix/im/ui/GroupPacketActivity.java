/*
 * Shows one group red packet: its gold amount, how many of its packets have been claimed, and the
 * claim records. onCreate reads the packet and group ids from the intent and binds views by id. It
 * then sets up the list, starts the CatalogDetailTask load and stores a page-view stat record. On
 * success, showPacketInfo fills the adapter and status line from the response; failures only run
 * the base handler. When a group id is present it is added as "circleId" to both the page
 * parameters and the stat record.
 */
package com.pelverix.im.ui;

import analytics.AdStatHelper;

import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.core.ActionBarConfig;
import com.pelverix.R;
import com.pelverix.adapter.GroupPacketListAdapter;
import com.pelverix.recyclerview.DividerDecoration;
import com.pelverix.recycler.WrapRecyclerView;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.RedPacketResponse;
import com.pelverix.task.CatalogDetailTask;
import com.pelverix.util.CollectionUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kit.DensityUtil;
import kit.GsonUtil;

public class GroupPacketActivity extends SupperActivity {

    /**
     * Read from the "id" extra; it is 0 when absent.
     */
    int packetId;                   //红包id
    String groupId;                 //圈子ID

    TextView goldText;              //金币数量
    TextView statusText;            //领取状态
    TextView finishedText;
    LinearLayout goldContainer;     //金币容器
    TextView topText;
    TextView bottomText;
    WrapRecyclerView recyclerView;           //红包领取人列表
    GroupPacketListAdapter adapter;         //列表适配器
    LinearLayout redPacketContainer;

    /**
     * The extra keys "groupId" and "id" must match the ones onCreate reads.
     */
    public static Intent createIntent(Context context, String groupId, int packetId) {
        Intent intent = new Intent(context, GroupPacketActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("id", packetId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packetId = getIntent().getIntExtra("id", 0);
        groupId = getIntent().getStringExtra("groupId");
        // Views are looked up by id rather than injected, so each must exist in
        // dialog_receive_group_packet.
        statusText = (TextView) find(R.id.received_status);
        goldText = (TextView) find(R.id.gold_num);
        finishedText = (TextView) find(R.id.already_finished);
        goldContainer = (LinearLayout) find(R.id.gold_container);
        topText=(TextView)find(R.id.top);
        bottomText=(TextView)find(R.id.bottom);
        recyclerView = (WrapRecyclerView) find(R.id.recyclerView);
        redPacketContainer = (LinearLayout) find(R.id.red_packet_container);
        DividerDecoration dividerDecoration = new DividerDecoration(ContextCompat.getColor(this,R.color.col_e5e5e5),
                DensityUtil.dip2px(this,1), DensityUtil.dip2px(this,15), DensityUtil.dip2px(this,15));
        dividerDecoration.setShowLastDivider(false);
        recyclerView.addItemDecoration(dividerDecoration);
        adapter = new GroupPacketListAdapter(this);
        recyclerView.setAdapter(adapter);
        loadPackets(packetId);
        // Logs the page view with StatAction.view, target "圈子分红" and no action params.
        AdStatHelper.addToDB(createPageEvent(StatAction.view, "圈子分红", null));
    }

    @Override
    protected int getContentView() {
        return R.layout.dialog_receive_group_packet;
    }

    @Override
    public Map<String, Object> getCurPageParams() {
        Map<String, Object> pageParams = null;
        if (CollectionUtils.hasText(groupId)) {
            pageParams = new HashMap<>();
            pageParams.put("circleId", groupId);
        }
        return pageParams;
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        return new ActionBarConfig("圈子分红");
    }

    private void showPacketInfo(RedPacketResponse info) {
        // The claimed count is the number of records returned, not a response field. For example,
        // 3 records against a total of 10 shows "共10个红包，已领取3个红包". A null record list counts as 0.
        // Rows are appended without clearing first.
        int gold = info.getGold();
        goldText.setText(String.valueOf(gold));
        int receivedCount = 0;
        List<RedPacketResponse.RedPacketRecord> packets = info.getPackets();
        if (packets != null) {
            int size = packets.size();
            for(RedPacketResponse.RedPacketRecord packet : packets) {
                adapter.addItem(packet,null);
            }
            receivedCount = size;
        }
        adapter.notifyDataSetChanged();
        int totalCount = info.getTotalNum();
        // Locale.CHINESE fixes how the numbers are formatted regardless of the device locale.
        String status = String.format(Locale.CHINESE, "共%d个红包，已领取%d个红包", totalCount, receivedCount);
        statusText.setText(status);
    }

    private void loadPackets(int id) {
        // A null response is ignored, leaving the views unfilled.
        CatalogDetailTask task = new CatalogDetailTask(this, id) {
            @Override
            protected void onSuccess(RedPacketResponse t) throws Exception {
                super.onSuccess(t);
                if (t != null) {
                    showPacketInfo(t);
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
            }
        };
        task.execute();
    }

    /**
     * Builds a record for page quan_zi_liao_tian. actionParams, when given, and the circleId map
     * are serialized to JSON with the shared Gson instance.
     */
    private StatRecord createPageEvent(StatAction action, String actionTarget, Object actionParams) {
        StatRecord sr = StatRecord.getNewInstance();
        sr.setAction(action.name());
        sr.setTarget(actionTarget);
        sr.setParentPage(getParentPage());
        if (actionParams != null) {
            sr.setActionParams(GsonUtil.getGson().toJson(actionParams));
        }
        if (CollectionUtils.hasText(groupId)) {
            Map<String, String> pageParam = new HashMap<>(1);
            pageParam.put("circleId", groupId);
            sr.setPageParams(GsonUtil.getGson().toJson(pageParam));
        }
        sr.setPage(PageKey.quan_zi_liao_tian.name());
        return sr;
    }
}
