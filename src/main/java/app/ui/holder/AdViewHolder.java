/*
 * Places an advertisement view taken from the bound item into this row; only bindData does any
 * work, and every other lifecycle hook is empty.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pelverix.model.AdvItem;

/**
 * 广告项holder
 */
public class AdViewHolder extends ClassifyViewHolder {


    /**
     * The row's root view, cast to ViewGroup in the constructor, so the item layout's root must be
     * a ViewGroup.
     */
    private ViewGroup container;

    public AdViewHolder(View itemView, Context myContext) {
        super(itemView, myContext);
        this.container = (ViewGroup) itemView;
    }

    @Override
    protected void onRecycle() {

    }

    @Override
    protected void onRelease() {

    }

    @Override
    protected void refreshData() {

    }

    @Override
    protected void initViews(View view) {

    }

    @Override
    protected void bindData() {
        Object dataObj = getItem().getData();
        if (dataObj instanceof AdvItem) {
                View advView=((AdvItem)dataObj).getAdvView();
                // A view can have only one parent, so the ad view is first detached by clearing
                // every child of its previous parent, and this container is emptied before the ad
                // view is added.
                if(advView!=null){
                    // 处理advView旧的parent
                    if(advView.getParent() instanceof ViewGroup){
                        ((ViewGroup) advView.getParent()).removeAllViews();
                    }
                    // 处理此容器
                    if(container.getChildCount()>0){
                        container.removeAllViews();
                    }
                    container.addView(advView);
                }
        }
    }

}
