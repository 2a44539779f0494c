/*
 * Shows the logged-in chat user's friend requests in a list, with pending invitations first, and
 * lets the user act on each row. On view creation it registers with IMHelper as a friend listener
 * and loads requests from getFriendList. loadApplyUsers sorts the requests, fetches their profiles
 * through ImUserListTask and fills the adapter with FriendItem rows. The loading flag allows one
 * task at a time: a list that arrives mid-load waits in queuedList and is loaded from onFinally.
 * Each handled row lowers pendingCount, which drives the header count, the empty view and a badge
 * event sent to UserCenterFragment.
 */
package com.pelverix.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import analytics.AdStatHelper;
import exception.ImUserException;
import app.stat.StatAction;

import com.core.sdk.core.Event;
import com.core.sdk.core.EventTarget;
import com.core.sdk.core.UITask;
import com.pelverix.R;
import com.pelverix.activity.LoginActivityNew;
import com.pelverix.activity.PersonHomePageActivityNew;
import com.pelverix.adapter.BookFriendsAdapter;
import com.pelverix.item.ItemActionListener;
import com.pelverix.holder.ItemHolder;
import com.pelverix.ah.NewBaseViewAdapter;
import com.pelverix.im.ConversationListener;
import com.pelverix.im.IMHelper;
import com.pelverix.im.domain.ContactRequest;
import com.pelverix.im.domain.IMUser;
import com.pelverix.model.FriendItem;
import com.pelverix.task.ImUserListTask;
import dialog.DialogFactory;
import kit.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书友申请
 */
public class BookFriendsApplyFragment extends BookFriendsFragment<NewBaseViewAdapter>
        implements  ConversationListener<List<ContactRequest>>
{

    /**
     * Number of BEINVITED requests in the current list. sortPendingFirst sets it, and
     * acceptListener lowers it by one for each handled row.
     */
    private int pendingCount=0;

    /**
     * Makes refreshAll run only the first time the fragment becomes visible, not on every later
     * visibility change.
     */
    private boolean hasLoaded=false;

    /**
     * Handler attached to every row. It acts only when the tapped view is an AppCompatTextView
     * whose tag is the Integer 1.
     */
    private ItemActionListener acceptListener=new ItemActionListener()
    {

        @Override
        public void onItemAction(ItemHolder holder, View view, int... params)
        {
            if(view.getTag()!=null&&((Integer)view.getTag()==1)&&view instanceof AppCompatTextView)
            {
                // Only a button reading "接受" forwards the user: a new IMUser is built from the
                // username, avatar and display name (as nickname) and sent as an event with code 0
                // to the BookFriendsHasFragment target.
                if("接受".contentEquals(((AppCompatTextView)view).getText()))
                {
                    Object obj=holder.getData();
                    if(obj instanceof FriendItem)
                    {
                        IMUser user=((FriendItem)obj).getUser();
                        IMUser imUser=new IMUser(user.getUsername());
                        imUser.setAvatar(user.getAvatar());
                        imUser.setNickname(user.getDisplayName());
                        Event event=new Event(new EventTarget(BookFriendsHasFragment.class.getName()), 0);
                        event.setData(imUser);
                        sendEvent(event);
                    }
                }
                // Whatever the button text, the row is removed and the count drops. At zero the
                // empty view takes over; otherwise the header count is redrawn.
                friendsAdapter.removeItem(holder);
                friendsAdapter.notifyDataSetChanged();
                pendingCount--;
                if(pendingCount==0)
                {
                    showEmptyView();
                }else
                {
                    showPendingCount(pendingCount);
                }
                // Badge state is re-sent after every count change, so the badge turns off once the
                // last pending row is handled.
                updateBadge();
            }
        }
    };

    @Override
    protected NewBaseViewAdapter createAdapter()
    {
        return new BookFriendsAdapter(getActivity(),1);
    }

    /**
     * With no search adapter, the base class hides the header's search box, and its text watcher
     * never filters.
     */
    @Override
    protected NewBaseViewAdapter createSearchAdapter()
    {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Registered before the first load so that later IM changes reach onSuccess; onDestroyView
        // removes the registration.
        IMHelper.getInstance().addFriendListener(this);
        loadRequests(1);
        AdStatHelper.addToDB(this.createPageEvent(StatAction.view,null,"页面").addPageHistoryMap(getPageHistory()));
    }

    /**
     * loadTag is never read, so the initial load, a retry and the delayed reload all behave the
     * same.
     */
    private void loadRequests(int loadTag)
    {
        try
        {
            // getFriendList throws ImUserException when nobody is logged in, which leads to
            // the login dialog instead of a load.
            loadApplyUsers(IMHelper.getInstance().getFriendList());
        } catch (ImUserException ex)
        {
            showTipDialog(getActivity(), "即时聊天需登录！", true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if(!hasLoaded&&isVisibleToUser)
        {
            hasLoaded=true;
            IMHelper.getInstance().refreshAll();
        }
    }

    @Override
    protected void onRetry()
    {
        // The error view that showErrorIn placed in frameRoot is removed before the reload, so
        // that the list can show again.
        removeErrorView();
        frameRoot.setVisibility(View.VISIBLE);
        loadRequests(2);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        IMUser imUser=null;
        if(parent==friendsList)
        {
            // Header views come before adapter rows, so subtracting their count turns a list
            // position into an adapter index. With one header, position 1 becomes index 0, and a
            // tap on the header gives -1, which is ignored.
            position-=friendsList.getHeaderViewsCount();
            if(position>=0)
            {
                ItemHolder itemHolder=friendsAdapter.getHolder(position);
                Object obj=itemHolder.getData();
                if(obj instanceof FriendItem)
                {
                    imUser=((FriendItem)obj).getUser();
                }
            }
        } else if(parent==searchResultList)
        {
            position-=searchResultList.getHeaderViewsCount();
            if(position>=0)
            {
                ItemHolder itemHolder=searchAdapter.getHolder(position);
                Object obj=itemHolder.getData();
                if(obj instanceof FriendItem)
                {
                    imUser=((FriendItem)obj).getUser();
                }
            }
        }
        if(imUser!=null&&getActivity()!=null)
        {
            // Only rows whose data is a FriendItem open the profile page, which is keyed by
            // username.
            getActivity().startActivity(PersonHomePageActivityNew.getStartIntent(getActivity(),imUser.getUsername()));
        }

    }

    @Override
    public void onSuccess(List<ContactRequest> list)
    {
        // The list passed in is ignored. Any change schedules message 1001 three seconds later,
        // and executeMessage turns it into a fresh read from getFriendList.
        postRunOnUi(new UITask()
        {
            @Override
            public void run()
            {
                BookFriendsApplyFragment.this.sendEmptyMessageDelayed(1001,3000L);
            }
        });
    }

    @Override
    public void onError(Exception e)
    {

    }

    @Override
    public void executeMessage(Message msg)
    {
        super.executeMessage(msg);
        if(msg.what==1001)
        {
            loadRequests(3);
        }

    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Teardown resets the IM friend badge and unregisters the listener, so no delayed reload
        // targets a destroyed view. It then sends the badge state for the current pendingCount.
        IMHelper.getInstance().resetFriendBadge();
        IMHelper.getInstance().removeFriendListener(this);
        updateBadge();
        if(friendsAdapter!=null)
        {
            friendsAdapter.destroy();
        }
        if(searchAdapter!=null)
        {
            searchAdapter.destroy();
        }
    }

    private void updateBadge()
    {
        // The event goes from this fragment to UserCenterFragment and carries true while any
        // pending request remains, false at zero.
        Event event=new Event(new EventTarget(BookFriendsApplyFragment.class.getName()), new EventTarget(UserCenterFragment.class.getName()));
        if(pendingCount==0)
        {
            event.setData(false);
        }else
        {
            event.setData(true);
        }
        sendEvent(event);
    }

    private void showEmptyView()
    {
        showEmptyView(frameRoot);
        // The empty view uses the placeholder icon and the gray text color with 12 px padding, and
        // its last flag is set to false.
        int paddingPX=12;
        styleEmptyViewWithColor(R.drawable.icon_book_circle_normal_user_bg,"暂无好友申请","", Color.parseColor("#9d9d9d"),
                paddingPX,false);
    }

    /**
     * Sorted list of the current load. The task's onUsersLoaded reads it to build rows, which is
     * why it is replaced only when no task is running.
     */
    private List<ContactRequest> applyList=null;

    private boolean loading=false;

    /**
     * Holds only the newest list that arrived during a load. Earlier waiting lists are
     * overwritten, not stacked.
     */
    private List<ContactRequest> queuedList=null;

    /**
     * 加载申请用户
     */
    private void loadApplyUsers(List<ContactRequest> requestList)
    {
        // A call during a running task is kept and loaded once that task finishes; otherwise
        // applyList and pendingCount are replaced here. requestList
        // must not be null, and sortPendingFirst never returns null.
        if(loading){queuedList=requestList;return;}
        applyList= sortPendingFirst(requestList);
        loading=true;
        removeEmptyView();
        // No task starts on this path, so loading is cleared here instead of in onFinally.
        if(applyList==null||applyList.size()==0)
        {
            showEmptyView();
            loading=false;
            return ;
        }
        List<String> usernameList=new ArrayList<>();
        for (ContactRequest request:applyList)
        {
            usernameList.add(request.getUsername());
        }
        if(usernameList.size()==0)
        {
            if(friendsAdapter.getCount()==0)
            {
                showEmptyView();
            }
            loading=false;
            return ;
        }

        // onFinally closes this dialog whether the lookup succeeds or fails.
        showProgressDialog("");
        new ImUserListTask(getActivity(),usernameList){
            @Override
            protected void onSuccess(List<IMUser> userList) throws Exception
            {
                onUsersLoaded(userList);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // The error is shown inside frameRoot; onRetry removes it and loads again.
                showErrorIn(frameRoot, e);
            }

            protected void onUsersLoaded(List<IMUser> userList) throws Exception
            {
                super.onSuccess(userList);
                // An empty lookup leaves any existing rows in place and shows the empty view only
                // when there are none.
                if(userList==null||userList.size()==0)
                {
                    if(friendsAdapter.getCount()==0)
                    {
                        showEmptyView();
                    }
                    return ;
                }
                // Rows are rebuilt in applyList order, so pending requests stay on top and the
                // header count matches them.
                addHeader();
                showPendingCount(pendingCount);
                friendsAdapter.clearItems();
                for (ContactRequest request:applyList)
                {
                    // The lookup compares the request username with IMUser ids, ignoring case.
                    // With no match the item gets a user that carries the request username alone.
                    IMUser user=findUserById(request.getUsername(),userList);
                    if(user==null)user=new IMUser(request.getUsername());
                    FriendItem friendItem=new FriendItem(user,request);
                    friendsAdapter.addItem(friendItem,null,acceptListener);
                }
                friendsAdapter.notifyDataSetChanged();

            }

            @Override
            protected void onFinally() throws RuntimeException
            {
                // loading is cleared before the waiting list is loaded. Otherwise loadApplyUsers
                // would just queue it again, and it would never load.
                super.onFinally();
                closeProgressDialog();
                loading=false;
                if(queuedList!=null)
                {
                    List<ContactRequest> next=queuedList;
                    queuedList=null;
                    loadApplyUsers(next);
                }
            }
        }.execute();

    }
    /**
     * Stable split into BEINVITED requests and the rest, with pending ones placed first and
     * pendingCount set as a side effect. Example: [A other, B invited, C other, D invited] gives
     * [B, D, A, C] and pendingCount 2.
     */
    private List<ContactRequest> sortPendingFirst(List<ContactRequest> requestList) {
        List<ContactRequest> pendingList = new ArrayList<>();
        List<ContactRequest> otherList = new ArrayList<>();
        for (ContactRequest request : requestList) {
            if (ContactRequest.ContactEventType.BEINVITED == request.getEventType()) {
                pendingList.add(request);
            } else {
                otherList.add(request);
            }
        }
        pendingCount = pendingList.size();
        otherList.addAll(0, pendingList);
        return otherList;
    }

    /**
     * Linear scan that returns the first user whose id equals userId, ignoring case, or null when
     * none matches. userId must be non-null.
     */
    private IMUser findUserById(String userId,List<IMUser> users)
    {
        for (IMUser user:users)
        {
            if(userId.equalsIgnoreCase(user.getId()))
            {
                return user;
            }
        }
        return null;
    }

    protected void showPendingCount(int pendingCount)
    {
        // HTML markup puts the label and the count in separate font colors. It goes through
        // Html.fromHtml so that the Spanned overload of showTips keeps the styling.
        String tips="<font color='#353C46'>待处理 </font> <font color='#F74C30'> (" +
                pendingCount+") <font>";
        super.showTips(Html.fromHtml(tips));
    }

    @Override
    protected String getPageParams2()
    {
        // The base class's createPageEvent stores this JSON, a single pageName entry, as the page
        // params of each stat record.
        Map<String,String> params=new HashMap<>(1);
        params.put("pageName","书友申请");
        return GsonUtil.getGson().toJson(params);
    }

    /**
     * 显示登录
     */
    private void showTipDialog(Context context, String title, boolean needFinish) {
        // context must be an Activity because of the casts below; loadRequests passes
        // getActivity() with needFinish true.
        AlertDialog dialog = DialogFactory.create(context);

        View v = LayoutInflater.from(context).inflate(R.layout.dialog_share_book_to_friend, null);
        View placeholderView = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_share_book_to_friend, null);
        // The dialog is shown with a placeholder view, and its window content is then set to v.
        // The click handlers are therefore bound on v, the layout that ends up on screen.
        dialog.setView(placeholderView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.getWindow().setContentView(v);

        TextView tv_title = (TextView) v.findViewById(R.id.dialog_share_book_friend_title_tv);
        tv_title.setText(title);
        // 取消
        final View dialog_share_book_friend_cancel = v.findViewById(R.id.dialog_share_book_friend_cancel);
        // With needFinish, cancel dismisses the dialog and finishes the host activity. Without it,
        // cancel is made INVISIBLE, so it still takes up its space in the layout.
        if (needFinish) {
            dialog_share_book_friend_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (needFinish) {
                        ((Activity) context).finish();
                    }
                }
            });
        } else {
            dialog_share_book_friend_cancel.setVisibility(View.INVISIBLE);
        }

//        确定
        v.findViewById(R.id.dialog_share_book_friend_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (needFinish) {
                    context.startActivity(LoginActivityNew
                            .createDefaultIntent(context));
                    ((Activity) context).finish();
                }
            }
        });
    }
}
