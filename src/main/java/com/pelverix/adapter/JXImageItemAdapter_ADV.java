/*
 * Drives a picture pager whose pages are built once, one per HomeItem, when the adapter is
 * constructed, and are filled each time the pager instantiates them. Both the layout and the
 * binding are chosen by the item's ad type. Gdt pages host the item's NativeExpressADView, bai_du
 * and self pages load a remote image, and every other type shows a local drawable or a cover
 * image. viewList and advList share indices, so page i always binds item i, and clear empties both
 * together. Views are reused across instantiations, so each one is detached from any earlier
 * parent before it is added.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelverix.R;
import com.pelverix.model.HomeItem;
import com.pelverix.util.ImageLoaderUtil;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.yq.adt.Adv_Type;

import java.util.ArrayList;
import java.util.List;

import kit.StringUtil;

/**
 *
 * 精选-顶部，所用图片播Pager适配器
 */
public class JXImageItemAdapter_ADV extends PagerAdapter {

    private Context context;
    /**
     * One inflated page per entry of advList, at the same index; instantiateItem reuses these
     * instead of inflating new views.
     */
    private volatile List<View> viewList;

    private int preloadCount=2;

    private volatile List<HomeItem> advList;

    /**
     * Keeps the caller's list by reference and inflates every page at once, so items must be in
     * the list before the adapter is built.
     */
    public JXImageItemAdapter_ADV(List<HomeItem> advList, Context context) {
        this.advList=advList;
        this.context=context;
        initViews();
    }

    /** The book city channel's type code (Man 1, Woman 2, Free 3, Publish 22, Featured 100). */
    private int typeCode;

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    public void setPreloadCount(int preloadCount) {
        this.preloadCount = preloadCount;
    }

    /**
     * Picks the layout from the item's ad type: gdt, bai_du and self each have their own layout,
     * and any other type gets the normal image layout. An existing list is cleared and refilled
     * rather than replaced.
     */
    private void initViews(){

        if(null==viewList){

            viewList=new ArrayList<>();
        }else{

            viewList.clear();
        }

        LayoutInflater inflater=LayoutInflater.from(context);

        for(int i=0;i<advList.size();i++){

            HomeItem homeItem = advList.get(i);

            View convertView=null;

            if(homeItem.getAdvType()==Adv_Type.gdt){
                convertView= inflater.inflate(R.layout.item_jx_img_adv_gdt,null);
            }else if(homeItem.getAdvType()==Adv_Type.bai_du){
                convertView= inflater.inflate(R.layout.item_jx_img_adv_bd,null);
            }else if(homeItem.getAdvType()==Adv_Type.self){
                convertView= inflater.inflate(R.layout.item_jx_img_adv_self,null);
            }else{
                convertView= inflater.inflate(R.layout.item_jx_img_normal,null);
            }
            viewList.add(convertView);
        }
    }

    @Override
    public int getCount() {
        return advList.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only takes the view out of the container; it stays in viewList and is reused when the
        // page is instantiated again.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key, so comparing identity is
        // enough.
        return view==o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Wraps the position into the list's range; for example, position 7 with 3 items gives
        // index 1.
        int itemPosition=position%(advList.size());

        // In Java a negative position leaves a negative remainder (-1 % 3 is -1), and such cases
        // fall back to the first item.
        if(itemPosition<0) {
            itemPosition=0;
        }

        HomeItem homeItem=advList.get(itemPosition);

        View itemView=viewList.get(itemPosition);

        if (homeItem.getAdvType() == Adv_Type.gdt){

            RelativeLayout relativeLayout=(RelativeLayout)itemView.findViewById(R.id.item_jx_img_adv_gdt_layout);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            NativeExpressADView nativeExpressADView = homeItem.getNativeExpressADView();
            // A view that still has a parent cannot be added to another layout (addView throws
            // IllegalStateException), and this ad view may remain attached from an earlier
            // instantiation.
            detachFromParent(nativeExpressADView);

            relativeLayout.addView(nativeExpressADView, params);
            nativeExpressADView.render();

            View closeIv=itemView.findViewById(R.id.item_jx_img_adv_gdt_close_iv);

            closeIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

        }else  if(homeItem.getAdvType()==Adv_Type.bai_du){
            ImageView adv_iv=(ImageView) itemView.findViewById(R.id.item_jx_img_adv_bd_iv);

            String imgUrl=homeItem.getImg();

            // With no image URL, the page shows the default horizontal cover drawable.
            if(StringUtil.isEmpty(imgUrl)){
                adv_iv.setImageResource(R.drawable.ic_book_default_hor);
            }else{
                ImageLoaderUtil.displayCoverImage(imgUrl,homeItem,adv_iv);
            }

        }else if(homeItem.getAdvType()==Adv_Type.self){

            ImageView adv_iv=(ImageView) itemView.findViewById(R.id.item_jx_img_adv_self_iv);

            String imgUrl = homeItem.getOperateAd().getImg();

            // When the self ad has no image, the view keeps whatever it showed before.
            if(!StringUtil.isEmpty(imgUrl)){
                ImageLoaderUtil.displayCoverImage(imgUrl,homeItem,adv_iv);
            }

        } else{
            ImageView imageView = (ImageView) itemView.findViewById(R.id.item_jx_img_normal_iv);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);


            // A nonzero local resource id takes priority over the remote image URL.
            if(homeItem.getLocImgId()!=0) {

                imageView.setImageResource(homeItem.getLocImgId());
            }else{

                ImageLoaderUtil.displayCoverImage(homeItem.getImg(),homeItem,imageView);
            }



        }
        // The cached page may still be attached from an earlier instantiation. This call removes
        // every child of that old parent, not only this page, before the view is added to the
        // container.
        ViewGroup parent=(ViewGroup)(itemView.getParent());
        if(null!=parent) {
            parent.removeAllViews();
        }
        container.addView(itemView);
        return itemView;
    }

    /**
     * Does nothing for a null view or for one without a parent; otherwise it removes only that
     * view.
     */
    private void detachFromParent(View view) {
        if (view == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent == null) {
            return;
        }
        parent.removeView(view);
    }

    /**
     * Returns the live list, not a copy, so changes made through it change getCount directly.
     */
    public List<HomeItem> getAdvList(){
        return advList;
    }

    /**
     * Both lists are cleared in place, which keeps their indices matched; a caller holding the
     * list from getAdvList also sees it emptied.
     */
    public void clear(){
        advList.clear();
        viewList.clear();
    }

    /**
     * POSITION_NONE makes the pager treat every page as changed, so notifyDataSetChanged destroys
     * and re-instantiates all of them.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
