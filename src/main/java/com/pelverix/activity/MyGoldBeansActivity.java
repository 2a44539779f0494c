/*
 * Shows the user's coin and coupon balance above a paged list of balance records. onCreate
 * connects the WrapRecyclerView to the adapter and to this activity as its load-more listener,
 * starts one balance task and requests page 1. Each later page comes through onLoadMore. The
 * fields page, end and loading are shared between onLoadMore and the loadPage callbacks, so only
 * one request runs at a time and none starts once the last page is reached.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.core.sdk.core.ActionBarConfig;
import com.pelverix.R;
import com.pelverix.adapter.GoldBeansBalanceAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.BalanceRecord;
import com.pelverix.model.CoinBalance;
import com.pelverix.recycler.WrapRecyclerView;
import com.pelverix.task.BookInfoListTask;
import com.pelverix.task.LoadUserBalanceTask;

import android.support.v7.widget.LinearLayoutManager;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * The user's gold and coupons, and the balance records (in and out) page by page.
 */
public class MyGoldBeansActivity extends SupperActivity implements WrapRecyclerView.OnLoadMoreListener {

    @InjectView(R.id.act_my_gold_beans_gold)
    TextView goldText;
    @InjectView(R.id.act_my_gold_beans_coupon)
    TextView couponText;
    @InjectView(R.id.act_my_gold_beans_list)
    WrapRecyclerView listView;

    private GoldBeansBalanceAdapter adapter;
    /**
     * Last page number whose records were appended. It stays 0 until the first page arrives, so if
     * the first load fails, the next onLoadMore asks for page 1 again.
     */
    private int page = 0;
    /**
     * Set by onNoData or onEnd. Once true, onLoadMore stops requesting pages, and nothing here
     * resets it.
     */
    private boolean end = false;
    private boolean loading = false;

    public static Intent newIntent(Context context, String from) {
        Intent intent = new Intent(context, MyGoldBeansActivity.class);
        intent.putExtra("from", from);
        return intent;
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        return new ActionBarConfig("我的金币");
    }

    @Override
    protected int getContentView() {
        return R.layout.act_my_gold_beans;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new GoldBeansBalanceAdapter(this);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(this);
        // The balance task runs alongside the first page request. Each fills its own views, so the
        // order in which they complete does not matter.
        new LoadUserBalanceTask(this) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                super.onSuccess(o);
                CoinBalance balance = (CoinBalance) o;
                if (balance != null) {
                    goldText.setText(String.valueOf(balance.getCoin()));
                    couponText.setText(String.valueOf(balance.getCoupon()));
                }
            }
        }.execute();
        loadPage(1);
    }

    @Override
    public boolean onLoadMore() {
        // Returns false without starting a request when the list has ended or a page is in flight.
        // True means loadPage was called for the next page.
        if (end || loading) {
            return false;
        }
        loadPage(page + 1);
        return true;
    }

    private void loadPage(final int pageNo) {
        if (loading) {
            return;
        }
        loading = true;
        new BookInfoListTask(this, pageNo) {
            @Override
            protected void onInfos(List<BalanceRecord> infos) {
                // The page counter advances only when records arrive. For example, loading page 2
                // sets page to 2, so the next onLoadMore asks for page 3.
                page = pageNo;
                for (BalanceRecord record : infos) {
                    adapter.addItem(record, null);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onNoData() {
                end = true;
            }

            @Override
            protected void onEnd() {
                end = true;
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Runs after every outcome, so the guard is released and the list's load-more
                // state is completed even when the request fails.
                loading = false;
                listView.refreshLoadMoreComplete();
            }
        }.execute();
    }
}
