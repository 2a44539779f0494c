/*
 * Renders one VIP zone shelf card with a title, an optional countdown, a "more" link and a body
 * whose shape depends on the card's layout number. onBindItem and onRefreshView both run bindCard,
 * which stores the ShelfSection model and its name in fields and rebuilds the body through
 * addCards. addCards inflates either a numbered list or a three-column grid, sometimes followed by
 * a list. It makes this holder the item click listener of each one and records each in listViews.
 * A click on a book or on "more" opens the matching screen with a source map under code "018" and
 * the card name, then sends a stat event and, inside VIPZoneActivity, a click log.
 */
package app.ui.holder;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.core.sdk.ui.gridview.ScrollbarGridView;
import com.core.sdk.ui.listview.ScrollbarListView;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.NewBookListActivity;
import com.pelverix.activity.VIPZoneActivity;
import com.pelverix.adapter.HotBookListAdapter;
import com.pelverix.adapter.VIPZoneCard2Adapter;
import com.pelverix.adapter.VipCardTypeListAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.model.ShelfSection;
import com.pelverix.util.StatUtil;
import com.pelverix.widget.TextTimer;

import analytics.AdStatHelper;
import analytics.StatEvent;
import app.stat.StatAction;
import drawable.DividerDrawable;
import com.pelverix.model.Book;
import com.pelverix.model.BookItem;
import kit.DensityUtil;
import kit.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VipZoneCardHolder extends BaseItemHolder2 implements AdapterView.OnItemClickListener
{
    private Context            context       = null;
    private LayoutInflater     inflater      = null;
    /**
     * Set by bindCard and read by both click handlers, which therefore depend on a bind having
     * happened first.
     */
    private ShelfSection       card          = null;
    private FrameLayout        contentContainer;
    private TextView           hobbyView;
    private TextView           moreView;
    private TextTimer          timer;
    /**
     * Holds the grid and list views built by the latest bind. bindCard clears it and addCards
     * refills it. The grid view is always added, and a list view only when it is shown.
     */
    private ArrayList<AbsListView> listViews=new ArrayList<>();
    /**
     * The card name from the last bind, used as the stat label and as the title in the source map
     * of every screen this card opens.
     */
    private String categoryName;
    /**
     * Computed once in the constructor and used as the grid's horizontal spacing, not as a column
     * width.
     */
    private final int columnWidth;

    private View.OnClickListener moreClickListener=new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(v==moreView)
            {
                String cardName=card.getName();
                // Tag type 1 opens the tag book list for the card id. Any other tag type opens the
                // VIP channel "more" list. Both intents carry the same source map.
                if(card.getTagType()==1)
                {
                    Intent intent= NewBookListActivity.createBookTagIntent(context,card.getId(),cardName);
                    SupperActivity.putSfToIntent(StatEvent.createTitleMap("018",categoryName),intent);
                    context.startActivity(intent);
                }else{
                    Intent intent= NewBookListActivity.createVipChannelMoreIntent(context,card.getId(),cardName);
                    SupperActivity.putSfToIntent(StatEvent.createTitleMap("018",categoryName),intent);
                    context.startActivity(intent);
                }
                trackEvent("VIP_More_Clicked",cardName);
                // The database click log is written only when the holder lives in VIPZoneActivity.
                // Its label is the card name followed by a fixed suffix.
                if(context instanceof VIPZoneActivity)
                {
                    AdStatHelper.addToDB(((VIPZoneActivity)context).createLog(StatAction.click,cardName+"_\u66f4\u591a"));
                }

            }
        }
    };


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id)
    {
        // The adapter type tells which view was clicked: HotBookListAdapter backs the grid,
        // VIPZoneCard2Adapter the list under it, and VipCardTypeListAdapter the numbered list of
        // layout 8.
        Adapter adapter=parent.getAdapter();
        Book book=null;

        if(adapter instanceof HotBookListAdapter)
        {
            book= ((HotBookListAdapter) adapter).getItem(position).getData();
        }
        else if(adapter instanceof VIPZoneCard2Adapter)
        {
            book= ((VIPZoneCard2Adapter) adapter).getItem(position).getData();
        }
        else if(adapter instanceof VipCardTypeListAdapter)
        {
            book= (Book) ((VipCardTypeListAdapter) adapter).getItemAt(position).getValue();
        }

        // An adapter of any other type leaves book null, and the click is then ignored.
        if(book==null) return;
        String bookName=book.getTitle();
        Intent intent=BookDetailsActivity.createIntent(context,book.getId(),bookName,VipZoneCardHolder.class.getSimpleName());
        SupperActivity.putSfToIntent(StatEvent.createTitleMap("018",categoryName),intent);
        context.startActivity(intent);
        // Item clicks are labelled with the card name plus "_item", unlike "more" clicks, which
        // use the plain card name.
        String clickedName=getCardName()+"_item";
        trackEvent("VIP_Card_Clicked",clickedName);
        if(context instanceof VIPZoneActivity)
        {
            // The book's parameter map is serialized to JSON and attached to the click log.
            String params= GsonUtil.getGson().toJson(book.buildParamsMap());
            AdStatHelper.addToDB(((VIPZoneActivity)context).createLog(StatAction.click,params,clickedName));
        }

    }

    private void trackEvent(String event,String label)
    {
        // The map has a single entry, the event name mapped to the label, and it is passed along
        // with the event name itself.
        HashMap<String,String> map=new HashMap<>();
        map.put(event,label);
        StatUtil.onEvent(getContext(), event,map);
    }


    public String getCardName(){
        return categoryName;
    }

    public ArrayList<AbsListView> getListViews(){
        return listViews;
    }
    public VipZoneCardHolder(View itemView, Context context)
    {
        super(itemView, context);
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        DensityUtil.getDisplay(context).getMetrics(dm);
        // This is the space left after two 9dp margins and three 96dp columns, split over the two
        // gaps between the columns. For example, a 360px screen at density 1 gives (360-18-288)/2
        // = 27px.
        columnWidth=(dm.widthPixels-DensityUtil.dip2px(context,9)*2-DensityUtil.dip2px(context,96)*3)/2;
    }

    @Override
    protected void onRecycleItem()
    {

    }

    @Override
    protected void initViews(View convertView)
    {
        hobbyView=(TextView)findView(R.id.item_vip_zone_card1_hobby);
        moreView=(TextView)findView(R.id.item_vip_zone_card1_more);
        timer=(TextTimer)findView(R.id.item_vip_zone_timer);
        contentContainer=(FrameLayout)findView(R.id.item_vip_zone_card1_content_container);
        moreView.setOnClickListener(moreClickListener);
    }

    @Override
    protected void onBindItem()
    {
        try
        {
            // Any exception thrown while binding is caught and dropped, so the card keeps whatever
            // state bindCard had reached.
            bindCard();
        }catch(Exception e)
        {

        }
    }

    @Override
    protected void onRefreshView()
    {
        try
        {
            bindCard();
        }catch(Exception e)
        {

        }
    }

    @Override
    protected void onDestroy()
    {
        // After this, getListViews returns null.
        listViews.clear();
        listViews=null;
    }

    private void bindCard()
    {
        card = (ShelfSection) getItem().getModel();
        categoryName = card.getName();
        // Registers the card name through a static call on VIPZoneActivity on every bind and
        // refresh.
        VIPZoneActivity.addCardPageId(categoryName);
        hobbyView.setText(card.getName());
        long leftTime=card.getResidualTime();
        // A time of zero or less hides the timer with INVISIBLE, so the header keeps its layout
        // space.
        if(leftTime>0)
        {
            timer.setVisibility(View.VISIBLE);
            timer.setRealDuration(leftTime);
        }else
        {
            timer.setVisibility(View.INVISIBLE);
        }
        // The old body and list references are removed before rebuilding, so a rebound or
        // refreshed holder does not stack a second body on top of the first.
        contentContainer.removeAllViews();
        listViews.clear();
        // With a null or empty book list the body stays empty, and addCards never sees an empty
        // list.
        if(card.getBooks()!=null&&card.getBooks().size()>0)
        {
            // BookItem entries are converted to Book in their original order, so the index-based
            // slicing in addCards follows the server's order.
            addCards(card.getLayout(),card.getBooks().stream().map(BookItem::toBook).collect(java.util.stream.Collectors.toList()));
        }
    }

    // layout 8: numbered list; 9: grid of up to nine books; others: one grid row, optionally followed by a list
    private void addCards(int type,List<Book> books)
    {
        View view=null;
        if(type==8){
            // Inflated without a parent, so the layout root's own layout attributes are not
            // applied when it is added to the container.
            view=inflater.inflate(R.layout.layout_vip_card_type,null);
            ScrollbarListView scrollbarListView=(ScrollbarListView)view;

            int padding=DensityUtil.dip2px(context,15);
            DividerDrawable drawable = new DividerDrawable(
                    DensityUtil.dip2px(context, 3),
                    DensityUtil.dip2px(context,2), 0xffe5e5e5,
                    padding,0,padding,0);
            drawable.setHeight(DensityUtil.dip2px(context,1));
            scrollbarListView.setDivider(drawable);
            scrollbarListView.setOnItemClickListener(this);
            VipCardTypeListAdapter adapter=new VipCardTypeListAdapter(context);
            for(Book book:books)
            {
                // Layout 8 lists every book with no cap and no grid.
                adapter.appendItem(book,null);
            }
            scrollbarListView.setAdapter(adapter);
            listViews.add(scrollbarListView);

        }else
        {
            view=inflater.inflate(R.layout.layout_vip_card_type2,null);

            int len=books.size();
            if(len>0){
                int size=3;
                boolean newLine=false;
                ScrollbarGridView gridView=(ScrollbarGridView)view.findViewById(R.id.layout_vip_card_type2_gridView);
                gridView.setOnItemClickListener(this);
                gridView.setHorizontalSpacing(columnWidth);
                gridView.setNumColumns(3);
                HotBookListAdapter adapter=new HotBookListAdapter(context,3);
                listViews.add(gridView);
                // Layout 9 takes at most the first nine books, which fill three rows of the
                // three-column grid, and shows no list or divider.
                if(type==9){
                    view.findViewById(R.id.layout_vip_card_type2_divider).setVisibility(View.INVISIBLE);
                    if(len>9){
                        len=9;
                    }
                    for(int i=0;i<len;i++)
                    {
                        Book book=books.get(i);
                        adapter.addItem(book,null);
                    }
                    gridView.setAdapter(adapter);


                }else
                {
                    // Every other layout puts the first three books in the grid, or all of them
                    // when there are three or fewer. Layout 6 always puts every book in the grid,
                    // for example all seven of seven.
                    if(len<=3||type==6){
                        size=len;
                    }
                    if(type==6&&size>3)
                    {
                        newLine=true;
                    }

                    for(int i=0;i<size;i++)
                    {
                        Book book=books.get(i);
                        adapter.addItem(book,null);
                    }
                    gridView.setAdapter(adapter);
                    // The list appears only when more than three books remain and the layout is
                    // neither 6 nor 7. Under layout 7, books after the third are not shown at all.
                    if((newLine==false)&&(type!=7)&&len>3)
                    {
                        view.findViewById(R.id.layout_vip_card_type2_divider).setVisibility(View.VISIBLE);
                        final ScrollbarListView listView=(ScrollbarListView)view.findViewById(R.id.layout_vip_card_type2_listView);
                        VIPZoneCard2Adapter adapter2=new VIPZoneCard2Adapter(context);
                        listView.setOnItemClickListener(this);
                        for(int j=size;j<len;j++)
                        {
                            Book book=books.get(j);
                            adapter2.addItem(book,null);
                            // Layout 5 stops after index 4, so its list holds at most two books.
                            // For example, with seven books, indices 0 to 2 go to the grid and 3
                            // and 4 go to the list.
                            if(type==5&&j==4)
                            {
                                break;
                            }
                        }
                        listView.setAdapter(adapter2);
                        listViews.add(listView);
                    }else
                    {
                        view.findViewById(R.id.layout_vip_card_type2_divider).setVisibility(View.INVISIBLE);

                    }
                }

            }

        }
        contentContainer.addView(view);

    }




    public String getCategoryName() {
        return categoryName;
    }
}
