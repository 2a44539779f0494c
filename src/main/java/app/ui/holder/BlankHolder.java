/*
 * An item holder whose setup, bind, recycle, refresh and destroy hooks all do nothing, so a row
 * using it shows its inflated layout exactly as it was inflated.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;

import com.pelverix.base.BaseItemHolder;

public class BlankHolder extends BaseItemHolder
{
    public BlankHolder(View view, Context context)
    {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view)
    {

    }

    @Override
    protected void onBindItem()
    {

    }

    @Override
    protected void onRecycleItem()
    {

    }

    @Override
    protected void onRefreshView()
    {

    }

    @Override
    protected void onDestroy()
    {

    }
}
