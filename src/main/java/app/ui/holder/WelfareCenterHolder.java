/*
 * Shows one welfare group as a titled, vertical RecyclerView of welfare entries. The holder
 * creates its adapter once and attaches it in initViews. onBindItem refills the adapter from a
 * WelfareGroup model, attaching the action listener passed to the constructor when one is given.
 */
package app.ui.holder;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.R;
import com.pelverix.adapter.NewWelfareCenterAdapter;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.item.ItemActionListener;
import com.pelverix.model.Welfare;
import com.pelverix.model.WelfareResponse;

import java.util.List;

public class WelfareCenterHolder extends BaseItemHolder2 {

    TextView titleView;

    RecyclerView recyclerView;

    NewWelfareCenterAdapter adapter;

    ItemActionListener listener;

    /**
     * An optional pool shared with other holders, so their inner lists can reuse each other's item
     * views.
     */
    RecyclerView.RecycledViewPool viewPool;

    public WelfareCenterHolder(View itemView, Context context, ItemActionListener listener, RecyclerView.RecycledViewPool viewPool) {
        super(itemView, context);
        adapter=new NewWelfareCenterAdapter(context);
        this.listener=listener;
        this.viewPool=viewPool;
    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void initViews(View convertView) {
        // The title id comes from com.core.sdk.R and the list id from com.pelverix.R.
        titleView=(TextView)findView(R.id.title);
        recyclerView=(RecyclerView)findView(com.pelverix.R.id.recyclerView);
        // A view cache size of 0 sends item views that scroll off straight to the recycled pool,
        // where any list sharing that pool can reuse them.
        recyclerView.setItemViewCacheSize(0);

        if (viewPool!=null) {
            recyclerView.setRecycledViewPool(viewPool);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onBindItem() {
        Object o=getItem().getModel();
        if(o instanceof WelfareResponse.WelfareGroup)
        {
            WelfareResponse.WelfareGroup group=(WelfareResponse.WelfareGroup)o;
            List<Welfare> welfareList=group.getWelfares();
            String title=group.getName();
            titleView.setText(title);
            // The list is cleared and rebuilt on each bind, so a recycled holder never keeps the
            // previous group's entries. A single full refresh follows.
            adapter.clearItems();
            for(Welfare welfare:welfareList)
            {
                // Without a listener, entries are added through the plain method, so their clicks
                // reach no listener from this holder.
                if(listener==null)
                {
                    adapter.addWelfare(welfare,null);
                }else{
                    adapter.addWelfareWithListener(welfare,null,listener);
                }

            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onRefreshView() {

    }

    @Override
    protected void onDestroy() {

    }
}
