/*
 * Base for the friend-list tabs. It injects a main list, a search-result list and a root frame,
 * builds both adapters from the subclass factories in onViewCreated, and sends clicks from both
 * lists to onItemClick. A header with a tips line and a search box is added once, lazily, through
 * addHeader or showTips when rows exist. Typing in the box filters the main adapter's IMUser rows
 * by display name into the search adapter. createPageEvent builds stat records from the page name
 * and params that subclasses override.
 */
package com.pelverix.fragment;

import app.stat.StatAction;
import app.stat.StatRecord;

import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.pelverix.R;
import com.pelverix.activity.MainActivity;
import com.pelverix.holder.ItemHolder;
import com.pelverix.ah.NewBaseViewAdapter;
import com.pelverix.base.SuperFragment;
import com.pelverix.base.SupperActivity;
import com.pelverix.im.domain.IMUser;

import kit.GsonUtil;
import kit.StringUtil;
import kit.ToastUtil;

import java.util.Map;

import roboguice.inject.InjectView;

public abstract class BookFriendsFragment<FAdapter extends NewBaseViewAdapter> extends SuperFragment
        implements AdapterView.OnItemClickListener {

    @InjectView(R.id.frag_book_friends_list)
    ListView friendsList;

    @InjectView(R.id.frag_book_friends_search_ret)
    ListView searchResultList;
    @InjectView(R.id.frag_book_friends_root)
    FrameLayout frameRoot;

    /**
     * A factory may return null, as the apply tab does for search, so most uses check the adapters
     * for null first.
     */
    protected FAdapter friendsAdapter;
    protected FAdapter searchAdapter;

    private AppCompatTextView tipsView;

    /**
     * Together with the header-count check in addHeader, this keeps the header from being inflated
     * twice.
     */
    private boolean headerAdded=false;

    private AppCompatEditText searchEdit;

    protected abstract FAdapter createAdapter();

    protected abstract FAdapter createSearchAdapter();

    protected String getPageName(){
        return "我的好友";
    }
    protected String getPageParams2(){
        return "";
    }

    @Override
    protected int getContentView() {
        return R.layout.frag_book_friends;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        friendsAdapter = createAdapter();
        searchAdapter=createSearchAdapter();
        // The spacer footer is added to both lists only when the host is a MainActivity.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            friendsList.addFooterView(MainActivity.createSpacerView(getActivity()));
            searchResultList.addFooterView(MainActivity.createSpacerView(getActivity()));
        }
        if (friendsAdapter != null) {
            friendsList.setAdapter(friendsAdapter);
        }
        if (searchAdapter != null) {
            searchResultList.setAdapter(searchAdapter);
        }
        this.friendsList.setOnItemClickListener(this);
        this.searchResultList.setOnItemClickListener(this);
    }



    /**
     * Idempotent: it returns early once a header exists. The search box is wired only when a
     * search adapter exists; otherwise the whole search layout is hidden.
     */
    protected void addHeader() {
        if(headerAdded)return;
        if(friendsList.getHeaderViewsCount()>0)
        { //防止重复初始化
            return;
        }
        ensureInflater();
        View header = inflater.inflate(R.layout.header_frag_book_friends, friendsList, false);
        tipsView=((AppCompatTextView) header.findViewById(R.id.header_frag_book_friends_tips));
        if(searchAdapter!=null)
        {
            searchEdit = ((AppCompatEditText) header.findViewById(R.id.header_frag_book_friends_edit));
            searchEdit.addTextChangedListener(this.searchWatcher);
        }else
        {
            header.findViewById(R.id.header_frag_book_friends_search_layout).setVisibility(View.GONE);
        }

        friendsList.addHeaderView(header);
        headerAdded = true;
    }


   /**
    * The header is added only when rows exist, so on an empty list tips are dropped unless a
    * header was already added.
    */
   protected void showTips(String tips)
   {
       if(friendsAdapter.getCount()>0)
       {
           addHeader();
       }
       if(tipsView!=null)
       {
           tipsView.setText(tips);
       }
   }

    protected void showTips(Spanned tips)
    {
        if(friendsAdapter.getCount()>0)
        {
            addHeader();
        }
        if(tipsView!=null)
        {
            tipsView.setText(tips);
        }
    }


    private TextWatcher searchWatcher=new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Runs after each edit. It needs both adapters, at least one friend row and a non-empty
        // query; an empty query hides the result list.
        @Override
        public void afterTextChanged(Editable editable) {
            if (friendsAdapter == null||searchAdapter==null) return ;
            if(friendsAdapter.getCount()==0){
                ToastUtil.show(getActivity(),"你还没好友哟～");
                return ;
            }

            if(StringUtil.isEmpty(searchEdit.getText().toString())){
                searchResultList.setVisibility(View.GONE);
                return ;
            }
            // Earlier results are cleared so that each keystroke rebuilds the matches from
            // scratch.
            if(searchAdapter.getCount()>0)
            {
                searchAdapter.clearItems();
                searchAdapter.notifyDataSetChanged();
            }
            int friendNum = friendsAdapter.getCount();
            for (int i = 0; i < friendNum; i++) {
                ItemHolder holder = friendsAdapter.getHolder(i);
                Object obj = holder.getData();
                // Only rows holding an IMUser can match, and the test is a case-sensitive
                // substring match on the display name: "ab" matches "Cabd" but not "AB".
                if (obj instanceof IMUser) {
                    IMUser user = (IMUser) obj;
                    if (user.getDisplayName().contains(editable)) {
                        searchAdapter.addItem(user,null);
                    }
                }
            }
            searchAdapter.notifyDataSetChanged();
            if (searchAdapter.getCount() > 0) {
                searchResultList.setVisibility(View.VISIBLE);
            }else
            {
                // When nothing matches, a toast appears and the result list keeps its previous
                // visibility.
                ToastUtil.show(getActivity(),"没有相关用户！");
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {

    }

    /** The params of the page that hosts this list. */
    protected Map<String, Object> getParentPageParams() {
        // Returns null when the host is not a SupperActivity; createPageEvent passes that value on
        // to addParamForPage.
        return getActivity() instanceof SupperActivity ? ((SupperActivity) getActivity()).getCurPageParams() : null;
    }

    /**
     * The action is stored by its enum name. obj is serialized to JSON as action params only when
     * it is non-null, so a null obj leaves the action params unset.
     */
    protected StatRecord createPageEvent(StatAction action, Object obj, String target)
    {
        StatRecord record= StatRecord.getNewInstance();
        record.setPage(getPageName());
        record.setPageParams(getPageParams2());
        record.addParamForPage(getParentPageParams());
        record.setParentPage(getParentPage());
        record.setAction(action.name());
        if(obj!=null)
        {
            record.setActionParams(GsonUtil.getGson().toJson(obj));
        }
        record.setTarget(target);
        return record;
    }
}
