/*
 * Keeps one process-wide IMHelper that wraps the Hyphenate EMClient chat SDK: it sets the SDK up,
 * logs the current app user in under their user ID, and offers contact, friend-request,
 * conversation, group-notice and book-sharing operations. Requests made before login are stored as
 * ConversationKey entries in pendingOperations and replayed by drainQueue once the login callback
 * succeeds. The loggedIn/loggingIn flags, a small background executor, a main-thread
 * CallbackDispatcher, the ContactManager built in initSdk and two lazily created DAOs are shared
 * by all of these paths. The nested SDK listener classes turn incoming contact, group and message
 * events into invitation-table rows and push fresh lists to registered listeners. initSdk must
 * have run before any method that touches dataStore.
 */
package com.pelverix.im;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.Event;
import com.core.sdk.core.EventTarget;
import com.core.sdk.core.Logger;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMContactListener;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMucSharedFile;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.pelverix.base.SupperApplication;
import com.pelverix.im.domain.ChatUserEntry;
import com.pelverix.im.domain.ContactRecord;
import com.pelverix.im.domain.ContactRequest;
import com.pelverix.im.domain.ConversationKey;
import com.pelverix.im.domain.GroupPacketSchedule;
import com.pelverix.im.domain.IMUser;
import com.pelverix.im.domain.Packet;
import com.pelverix.model.User;
import com.pelverix.util.CollectionUtils;
import com.pelverix.util.UserManager;
import app.im.db.ConversationDao;
import db.ImDatabase;
import app.im.db.InvitationDao;
import events.EventCodes;
import exception.ImException;
import exception.ImUserException;
import com.pelverix.model.Book;
import app.api.ApiClient;
import app.api.ServerApi;
import kit.GsonUtil;
import kit.NetworkUtil;
import exception.LoadException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

/**
 * Reached only through getInstance; the private constructor and the holder class below allow a
 * single instance.
 */
public class IMHelper
{
    /**
     * Background executor that runs blocking SDK calls, queued operations and server lookups;
     * ContactManager is handed the same executor in initSdk.
     */
    private ExecutorService executor;
    /**
     * Wraps a Handler on the main looper; dispatch and post are how results are sent back to
     * UI-thread listeners.
     */
    private CallbackDispatcher mainThread;
    /**
     * Stays null until initSdk runs, and several methods below use it without a null check, so
     * callers must wait for initSdk.
     */
    private ContactManager dataStore;

    /**
     * Operations requested while not logged in; enqueue adds a key only if an equal key is not
     * already present, and drainQueue empties it after a successful login.
     */
    private Queue<ConversationKey> pendingOperations;

    /**
     * Volatile because the flag is written by SDK callbacks and ConnectionListener and read from
     * the executor and UI threads; it is true after login success or onConnected and false after a
     * disconnect or resetSession.
     */
    private volatile boolean loggedIn = false;
    /**
     * True only while an EMClient.login call is in flight; it is set just before the call and
     * cleared in both of its callbacks, and callers check it to avoid starting a second login.
     */
    private volatile boolean loggingIn = false;

    /**
     * Each of these listener lists is created on the first add call, so every notify method checks
     * for null before iterating.
     */
    private List<ConversationListener<List<ContactRequest>>> invitationListeners;
    private List<ConversationListener<List<ContactRequest>>> friendListeners;
    private List<ConversationListener<List<ChatUserEntry>>> conversationListeners;
    private List<ConversationListener<Integer>> unreadListeners;

    /**
     * Prevents registerGroupListeners from adding the group and contact listeners more than once.
     */
    private boolean listenersRegistered;

    /**
     * Use getConversationDao and getInvitationDao instead of these fields; they are null until the
     * getter first creates them.
     */
    private ConversationDao conversationDao;
    private InvitationDao invitationDao;

    /**
     * Receives (conversationId, notice) pairs from dispatchNotification on the main thread; null
     * means those notices are dropped.
     */
    private ResultListener notifier;

    /**
     * dataStore is not created here; that happens in initSdk once the SDK has been initialised.
     */
    private IMHelper()
    {
        this.pendingOperations = new LinkedBlockingQueue<>();
        this.mainThread = new CallbackDispatcher(new Handler(Looper.getMainLooper()));
        // Because the work queue is an unbounded LinkedBlockingQueue, ThreadPoolExecutor only adds
        // threads beyond the core size when the queue is full, so this pool stays at one thread
        // and runs its tasks one after another in submission order.
        this.executor = new ThreadPoolExecutor(1, 3, 60,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    public static IMHelper getInstance()
    {
        // The holder class is loaded on first access, so the instance is built lazily, and the
        // JVM's class-initialisation locking builds it only once.
        return InstanceHolder.INSTANCE;
    }

    public void cacheUser(User user)
    {
        // Requires initSdk to have created dataStore first.
        dataStore.updateSelf(user);
    }

    public InvitationDao getInvitationDao()
    {
        // Created on first use and then reused for the rest of the process.
        if (invitationDao == null)
        {
            invitationDao = new InvitationDao();
        }
        return invitationDao;
    }

    public ConversationDao getConversationDao()
    {
        if (conversationDao == null)
        {
            conversationDao = new ConversationDao();
        }
        return conversationDao;
    }

    /**
     * Moves SDK initialisation and the first login attempt onto the executor so the calling thread
     * does not block.
     */
    public void init2(final Context context)
    {
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                initSdk(context);
            }
        });
    }

    /**
     * Order matters: the SDK is initialised before anything uses EMClient, dataStore exists before
     * the login callback calls dataStore.syncAll, and the listeners are registered before the
     * login so no early events are missed. Any exception is printed and swallowed, which can leave
     * dataStore null.
     */
    public void initSdk(Context context)
    {
        try
        {
            EMOptions options = createOptions();
            EMClient.getInstance().init(context, options);
            // Turns on the SDK's debug mode for this client.
            EMClient.getInstance().setDebugMode(true);
            dataStore = new ContactManager(executor);
            registerListeners();
            ensureLoggedIn();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private EMOptions createOptions()
    {
        EMOptions options = new EMOptions();
        // Friend invitations are not accepted automatically, so they arrive through
        // ContactListener.onContactInvited and wait for acceptFriendRequest or
        // declineFriendRequest.
        options.setAcceptInvitationAlways(false);
        // Auto-login is off, so the login method below is the only way this client signs in.
        options.setAutoLogin(false);
        // Asks the SDK for read and delivery acknowledgements.
        options.setRequireAck(true);
        options.setRequireDeliveryAck(true);
        options.setAutoTransferMessageAttachments(true);
        options.setAutoDownloadThumbnail(true);
        return options;
    }

    /**
     * Stores the key once and then starts a login that carries this key's callback, but only when
     * no login is already running. If one is running, the key waits for that login's success. A
     * failed login reports only to the callback it was started with, and queued keys stay queued
     * until a later successful login drains them.
     */
    private void enqueue(ConversationKey key)
    {
        if (!pendingOperations.contains(key))
        {
            pendingOperations.add(key);
        }
        if (!loggingIn)
        {
            // If login returns early because the user is temporary or has no ID, this callback
            // gets the error but the key stays in pendingOperations.
            login(key.getCategory());
        }
    }

    /**
     * Called from the login success callback; each key is polled and submitted as its own task, so
     * the queued operations run in their original order on the single-threaded executor.
     */
    private void drainQueue()
    {
        while (!pendingOperations.isEmpty())
        {
            final ConversationKey key = pendingOperations.poll();
            // poll can still return null if another thread emptied the queue after the isEmpty
            // check.
            if (key == null)
            {
                continue;
            }

            executor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    String conversationId = key.getConversationId();
                    // 0 add, 1 delete, 2 accept, 3 decline, 4 share book, 5/6 only wait for login
                    switch (key.getChatType())
                    {
                        case 0:
                            IMHelper.this.doAddContact(conversationId, key.getCategory());
                            break;
                        case 1:
                            IMHelper.this.doDeleteContact(conversationId, key.getCategory());
                            break;
                        case 2:
                            IMHelper.this.doAcceptInvitation(conversationId, key.getCategory());
                            break;
                        case 3:
                            IMHelper.this.doDeclineInvitation(conversationId, key.getCategory());
                            break;
                        case 4:
                            // Without attributes the share is skipped and the key's callback is
                            // never called.
                            if (key.getAttributes() != null)
                            {
                                String bookId = key.getAttributes().get("BookId");
                                String bookName = key.getAttributes().get("BookName");
                                String bookAuthor = key.getAttributes().get("BookAuthor");
                                String bookCover = key.getAttributes().get("BookCover");
                                String chatTypeValue = key.getAttributes().get("ChatType");
                                // A missing ChatType falls back to 1, a single chat.
                                // shareBookToUser never stores ChatType, so every share queued
                                // there is sent as a single chat.
                                int chatType = chatTypeValue != null ? Integer.parseInt(chatTypeValue) : 1;
                                IMHelper.this.shareBook(chatType, conversationId, bookId, bookName,
                                        bookCover, bookAuthor, key.getCategory());
                            }
                            break;
                        case 5:
                        case 6:
                            // Codes 5 and 6 only wait for login; getContacts queues code 5 and its
                            // callback loads the friends list here.
                            key.getCategory().onSuccess();
                            break;
                        default:
                            // Any other code reports an error to its callback when one is present.
                            ConversationCategory category = key.getCategory();
                            if (category != null)
                            {
                                category.onError(new Exception("not valid im operation"));
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Makes a blocking SDK call, so it runs only inside executor tasks. The friend request goes
     * out with an empty greeting, and the outgoing request is recorded locally only when the SDK
     * call returns without an exception.
     */
    private void doAddContact(String username, ConversationCategory callback)
    {
        try
        {
            EMClient.getInstance().contactManager().addContact(username, "");
            saveFriend(username);
            if (callback != null)
            {
                callback.onSuccess();
            }
        }
        catch (com.hyphenate.exceptions.HyphenateException e)
        {
            e.printStackTrace();
            if (callback != null)
            {
                callback.onError(e);
            }
        }
    }

    /**
     * Only removes the contact on the server side; dataStore is updated only in
     * ContactListener.onContactDeleted.
     */
    private void doDeleteContact(String username, ConversationCategory callback)
    {
        try
        {
            EMClient.getInstance().contactManager().deleteContact(username);
            if (callback != null)
            {
                callback.onSuccess();
            }
        }
        catch (com.hyphenate.exceptions.HyphenateException e)
        {
            e.printStackTrace();
            if (callback != null)
            {
                callback.onError(e);
            }
        }
    }

    /**
     * Blocking SDK accept; the local follow-up in afterAccept runs only if the SDK call does not
     * throw.
     */
    private void doAcceptInvitation(String username, ConversationCategory callback)
    {
        try
        {
            EMClient.getInstance().contactManager().acceptInvitation(username);
            afterAccept(username);
            if (callback != null)
            {
                callback.onSuccess();
            }
        }
        catch (com.hyphenate.exceptions.HyphenateException e)
        {
            e.printStackTrace();
            if (callback != null)
            {
                callback.onError(e);
            }
        }
    }

    /**
     * Sends a greeting, marks the invitation row AGREED and read, clears the apply flags if no
     * requests remain pending, and pushes the invitation rows to the friend listeners. The row is
     * updated before resetFriendBadge so the count it reads sees the new status.
     */
    private void afterAccept(String username)
    {
        sendAcceptGreeting(username);
        getInvitationDao().updateStatus(username, ContactRequest.ContactEventType.AGREED, ContactRequest.ContactReadStatus.USER_READ);
        resetFriendBadge();
        notifyFriendListeners(cachedFriends());
    }

    /**
     * Same sequence as afterAccept, except the row becomes REFUSED and a system message is
     * recorded instead of a greeting.
     */
    private void afterRefuse(String username)
    {
        sendRefuseNotice(username);
        getInvitationDao().updateStatus(username, ContactRequest.ContactEventType.REFUSED, ContactRequest.ContactReadStatus.USER_READ);
        resetFriendBadge();
        notifyFriendListeners(cachedFriends());
    }

    /**
     * getFriendRequestCount also returns 0 when the current user fails the validity check, so in
     * that case the flags are cleared as well.
     */
    public void resetFriendBadge()
    {
        if (getFriendRequestCount() == 0)
        {
            dataStore.clearApplyFlags();
        }
    }

    /**
     * Reads only the local conversation. A single chat is answered at once on the caller's thread.
     * A group first asks the server for its packet schedule on the executor and then answers
     * through the main-thread dispatcher, and a server error falls back to the plain entry.
     */
    public void loadConversation(final String conversationId, final ConversationListener<ChatUserEntry> listener)
    {
        final EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
        if (conversation == null)
        {
            // Reported synchronously on the caller's thread; nothing is fetched from the server.
            listener.onError(new IllegalArgumentException("can`t find this conversation in local"));
            return;
        }
        if (!conversation.isGroup())
        {
            listener.onSuccess(buildConversationItem(conversation));
            return;
        }

        hasUnopenedRedPacket(conversationId, new ConversationListener<Boolean>()
        {
            @Override
            public void onSuccess(Boolean hasUnopened)
            {
                ChatUserEntry entry = IMHelper.this.buildConversationItem(conversation);
                if (hasUnopened != null && hasUnopened)
                {
                    // Overrides the label and the sort order that buildConversationItem took from
                    // the last message, so any unopened packet outranks the message preview.
                    entry.setLabel("你有新的红包待领取");
                    entry.setSortOrder(16);
                    IMHelper.this.mainThread.dispatch(listener, entry);
                }
                else
                {
                    IMHelper.this.mainThread.dispatch(listener, entry);
                }
            }

            @Override
            public void onError(Exception e)
            {
                IMHelper.this.mainThread.dispatch(listener, IMHelper.this.buildConversationItem(conversation));
            }
        });
    }

    /**
     * Sent without a status callback, so a failed send is not reported back.
     */
    private void sendAcceptGreeting(String username)
    {
        EMMessage message = EMMessage.createTxtSendMessage("我通过了你的好友请求，期待与你共游书海~", username);
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    private void sendRefuseNotice(String username)
    {
        // Needs dataStore to hold a current user, since its display name is put into the notice.
        String text = "@" + getCurrentUser2().getDisplayName() + "拒绝了我的好友申请";
        dataStore.sendSystemMessage(username, text);
        dataStore.markInstantMessage(username);
    }

    private void doDeclineInvitation(String username, ConversationCategory callback)
    {
        try
        {
            // Blocking SDK decline; afterRefuse runs only if this call does not throw.
            EMClient.getInstance().contactManager().declineInvitation(username);
            afterRefuse(username);
            if (callback != null)
            {
                callback.onSuccess();
            }
        }
        catch (com.hyphenate.exceptions.HyphenateException e)
        {
            e.printStackTrace();
            if (callback != null)
            {
                callback.onError(e);
            }
        }
    }

    /**
     * Runs on the executor and calls the listener on that executor thread, not on the main thread.
     * It answers true when at least one packet reports isReceive() false. For example, three
     * packets with one not received give unopened = 1 and true. A null schedule or an empty packet
     * list gives false, and any exception goes to onError.
     */
    public void hasUnopenedRedPacket(final String groupId, final ConversationListener<Boolean> listener)
    {
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    GroupPacketSchedule schedule = ServerApi.getInstance().loadSchedule(groupId);
                    boolean hasUnopened = false;
                    if (schedule != null && CollectionUtils.isNotEmpty(schedule.getRedPackets()))
                    {
                        Iterator<Packet> iterator = schedule.getRedPackets().iterator();
                        int unopened = 0;
                        while (iterator.hasNext())
                        {
                            if (!iterator.next().isReceive())
                            {
                                unopened++;
                            }
                        }
                        if (unopened > 0)
                        {
                            hasUnopened = true;
                        }
                    }
                    listener.onSuccess(hasUnopened);
                }
                catch (Exception e)
                {
                    listener.onError(e);
                }
            }
        });
    }

    public boolean isLoggedIn()
    {
        return loggedIn;
    }

    public void logout2()
    {
        // Skipped when not logged in or while a login is in flight.
        if (!loggedIn || loggingIn)
        {
            return;
        }
        EMClient.getInstance().logout(false, new EMCallBack()
        {
            @Override
            public void onSuccess()
            {
                // resetSession runs on both success and error, so local session state is cleared
                // whatever the server replies.
                IMHelper.this.resetSession();
            }

            @Override
            public void onError(int code, String message)
            {
                IMHelper.this.resetSession();
                Logger.e("IMHelper", "code:" + code + message);
            }

            @Override
            public void onProgress(int progress, String status)
            {
            }
        });
    }

    public ContactManager getDataStore()
    {
        return dataStore;
    }

    /**
     * Loads all conversations from local storage into the SDK's memory before building items from
     * them. Conversation listeners then get the groups-first list, which also keeps empty groups,
     * unlike notifyConversations, which sends only non-empty conversations by time. Runs after
     * loggedIn is set, so the unread count it pushes is not forced to 0.
     */
    private void syncAll()
    {
        EMClient.getInstance().chatManager().loadAllConversations();
        notifyConversationListeners(getConversationItems());
        notifyFriendListeners(cachedFriends());
        notifyInvitationListeners(getInvitations());
        notifyUnreadCount();
    }

    /**
     * The connection and message listeners are added on every call; only the group and contact
     * listeners are protected by listenersRegistered.
     */
    private void registerListeners()
    {
        EMClient.getInstance().addConnectionListener(new ConnectionListener());
        EMClient.getInstance().chatManager().addMessageListener(new MessageListener());
        registerGroupListeners();
    }

    private void registerGroupListeners()
    {
        if (!listenersRegistered)
        {
            EMClient.getInstance().groupManager().addGroupChangeListener(new GroupChangeListener());
            EMClient.getInstance().contactManager().setContactListener(new ContactListener());
            listenersRegistered = true;
        }
    }

    /**
     * Throws for a missing or temporary user. When not logged in, it starts a login if none is
     * running and returns an empty list straight away; the real rows reach friend listeners later
     * through syncAll.
     */
    public List<ContactRequest> getFriendList() throws ImUserException
    {
        checkUserValid();
        if (!loggedIn)
        {
            if (!loggingIn)
            {
                login(null);
            }
            return Collections.emptyList();
        }
        return cachedFriends();
    }

    /**
     * Returns every row of the invitation table through loadAll; these ContactRequest rows are
     * what the friend listeners receive.
     */
    private List<ContactRequest> cachedFriends()
    {
        return getInvitationDao().loadAll();
    }

    public ContactRequest getLatestInvitation()
    {
        return getInvitationDao().getLatest();
    }

    /**
     * Marks group messages whose messageType attribute is 13 or more as read and saves them, so
     * they do not count as unread. For example, a type 12 notice stays unread and a type 13 notice
     * does not. A message without the attribute reads as 0 and stays unread.
     */
    private void markSystemMessagesRead(List<EMMessage> messages)
    {
        for (EMMessage message : messages)
        {
            if (message.getChatType() == EMMessage.ChatType.GroupChat)
            {
                int messageType = message.getIntAttribute("messageType", 0);
                if (messageType >= 13)
                {
                    message.setUnread(false);
                    EMClient.getInstance().chatManager().updateMessage(message);
                }
            }
        }
    }

    /**
     * Deletes the ContactRecord rows written by recordFriendAdd for this username, which ends the
     * pending state that getContactStatus reports as 1.
     */
    private void removeInvitationsFor(String username)
    {
        for (ContactRecord record : getConversationDao().findAll())
        {
            if (username.equals(record.getUsername()))
            {
                getConversationDao().remove(record.getUsername());
            }
        }
    }

    public void deleteConversation2(String conversationId) throws ImUserException
    {
        checkUserValid();
        // The true argument asks the SDK to delete the stored messages along with the
        // conversation; no listener is notified here.
        EMClient.getInstance().chatManager().deleteConversation(conversationId, true);
    }

    public void clearAllMessages() throws ImUserException
    {
        checkUserValid();
        // Only conversations that still hold messages are cleared, and the conversation entries
        // themselves remain.
        List<EMConversation> conversations = loadNonEmptyConversations();
        for (EMConversation conversation : conversations)
        {
            conversation.clearAllMessages();
        }
    }

    /**
     * Throws if the user is invalid, if not logged in, if userId is null, or if no local
     * conversation has that ID. On success the new total unread count goes to the unread listeners
     * on the calling thread.
     */
    public void markConversationRead(String userId) throws Exception
    {
        checkUserValid();
        checkLoggedIn();
        if (userId == null)
        {
            throw new IllegalArgumentException("userId is nll");
        }

        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(userId);
        if (conversation == null)
        {
            throw new IllegalArgumentException("can`t find conversation for userId = " + userId);
        }

        conversation.markAllMessagesAsRead();
        notifyUnreadListeners(getUnreadMessageCount2());
    }

    public int getFriendRequestCount()
    {
        try
        {
            checkUserValid();
            // Returns 0 instead of throwing when the current user is missing or temporary; the
            // same holds for the counters below.
            return getInvitationDao().countPending();
        }
        catch (ImUserException e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    public int getInvitationCount()
    {
        try
        {
            checkUserValid();
            return getInvitationDao().countUnread();
        }
        catch (ImUserException e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns 0 while not logged in and, unlike the next method, does not start a login.
     */
    public int getUnreadMessageCount2()
    {
        try
        {
            checkUserValid();
            if (loggedIn)
            {
                return EMClient.getInstance().chatManager().getUnreadMessageCount();
            }
        }
        catch (ImUserException e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Adds up unread counts of single chats only. For example, single chats with 3 and 2 unread
     * and a group with 5 give 5. When neither logged in nor logging in, it starts a login and
     * still returns 0 this time.
     */
    public int getUnreadCountNonGroup()
    {
        try
        {
            checkUserValid();
            if (loggedIn)
            {
                int count = 0;
                Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
                for (EMConversation conversation : conversations.values())
                {
                    if (!conversation.isGroup())
                    {
                        count += conversation.getUnreadMsgCount();
                    }
                }
                return count;
            }
            else if (!loggingIn)
            {
                login(null);
            }
        }
        catch (ImUserException e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    public int getUnreadCount(String conversationId)
    {
        try
        {
            checkUserValid();
            if (loggedIn)
            {
                // A conversation ID with no local conversation counts as 0.
                EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
                if (conversation != null)
                {
                    return conversation.getUnreadMsgCount();
                }
            }
        }
        catch (ImUserException e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    public void clearIfRead()
    {
        // Clears the flags only when logged in and the SDK reports no unread messages at all.
        if (loggedIn && EMClient.getInstance().chatManager().getUnreadMessageCount() == 0)
        {
            clearNewMessages();
        }
    }

    /**
     * Only the "conflict" and "kicked_by_another_device" reasons post the ACCOUNT_KICKED event,
     * addressed to any target; all other reasons are ignored here.
     */
    private void notifyKicked(String reason)
    {
        if ("conflict".equals(reason) || "kicked_by_another_device".equals(reason))
        {
            Event event = new Event(EventTarget.any);
            event.setWhat(EventCodes.ACCOUNT_KICKED);
            BaseApplication.getDefaultMessageSender().sendEvent(event);
        }
    }

    /**
     * Returns -1 for the current user, 2 for a friend, 1 for a pending request and 0 otherwise.
     */
    public int getContactStatus(String username)
    {
        try
        {
            // A missing or temporary user yields 0 before dataStore is touched.
            checkUserValid();
        }
        catch (ImUserException e)
        {
            e.printStackTrace();
            return 0;
        }
        // The login starts in the background; the answer below is still taken from local data
        // right away.
        if (!loggedIn && !loggingIn)
        {
            login(null);
        }

        // Checks run in this order: the current user, then an accepted friend, then a stored
        // outgoing request record written by recordFriendAdd. A name matching an earlier test
        // never reaches the later ones.
        if (dataStore.isCurrentUser(username))
        {
            return -1;
        }

        if (dataStore.isFriend(username))
        {
            return 2;
        }
        if (getConversationDao().contains(username))
        {
            return 1;
        }
        return 0;
    }

    public IMUser getCurrentUser2()
    {
        return dataStore.getCurrentUser();
    }

    /**
     * Builds the list row for one conversation. A group gets an IMUser named after the locally
     * cached group, or after the group ID if it is not cached, and a fixed avatar. A single chat
     * takes its contact from dataStore. The label comes from the last message: text, an event
     * description, or a fixed image label.
     */
    private ChatUserEntry buildConversationItem(EMConversation conversation)
    {
        IMUser user;
        if (conversation.isGroup())
        {
            user = new IMUser(conversation.conversationId());
            EMGroup group = EMClient.getInstance().groupManager().getGroup(conversation.conversationId());
            user.setNickname(group == null ? conversation.conversationId() : group.getGroupName());
            user.setAvatar("https://cdn2.jianshu.io/assets/default_avatar/9-cceda3cf5072bcdd77e8ca4f21c40998.jpg");
        }
        else
        {
            user = dataStore.getContact(conversation.conversationId());
        }

        ChatUserEntry entry = new ChatUserEntry(user);
        // Group conversations are pinned and single chats are not.
        entry.setPinned(conversation.isGroup());
        entry.setUnreadCount(conversation.getUnreadMsgCount());

        EMMessage lastMessage = conversation.getLastMessage();
        // An empty conversation gets a last time of 0.
        entry.setLastTime(lastMessage == null ? 0L : lastMessage.getMsgTime());

        String label = "";
        EMMessage latestMessage = conversation.getLastMessage();
        if (latestMessage != null)
        {
            if (EMMessage.Type.TXT == conversation.getLastMessage().getType())
            {
                EMTextMessageBody body = (EMTextMessageBody) conversation.getLastMessage().getBody();
                int messageType = latestMessage.getIntAttribute("messageType", 0);
                // The sort order is the message's messageType attribute, 0 when missing, for both
                // single and group text messages.
                entry.setSortOrder(messageType);
                if (latestMessage.getChatType() == EMMessage.ChatType.GroupChat)
                {
                    // Types 12 through 15 are the ones sent by inviteMembers, kickMembers,
                    // sendMemberJoinNotice and sendMemberExit. For those, the label is built from
                    // the message's members array instead of its body text.
                    if (messageType >= 12 && messageType <= 15)
                    {
                        try
                        {
                            JSONArray members = latestMessage.getJSONArrayAttribute("members");
                            // If reading the members attribute or building the description throws,
                            // the label stays empty.
                            label = dataStore.describeEventJson(members, messageType, conversation.conversationId());
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else if (messageType == 16)
                    {
                        label = body.getMessage();
                    }
                    else if (messageType == 17)
                    {
                        label = body.getMessage();
                        // Muted is true only when the @ list is exactly "ALL" and the current user
                        // is not the owner. isGroupOwner returns false for a group not cached
                        // locally, so such a group also comes out muted.
                        entry.setMuted(TextUtils.equals(latestMessage.getStringAttribute("em_at_list", ""), "ALL") ?
                                !isGroupOwner(conversation.conversationId(), EMClient.getInstance().getCurrentUser()) : false);
                    }
                    else
                    {
                        label = body.getMessage();
                    }
                }
                else
                {
                    label = body.getMessage();
                }
            }
            else if (EMMessage.Type.IMAGE == conversation.getLastMessage().getType())
            {
                // Image messages get a fixed label; any other message type leaves the label empty.
                label = "[图片]";
            }
        }

        entry.setLabel(label);
        return entry;
    }

    private List<ChatUserEntry> toConversationItems(List<EMConversation> conversations)
    {
        List<ChatUserEntry> result = new ArrayList<>();
        for (EMConversation conversation : conversations)
        {
            result.add(buildConversationItem(conversation));
        }
        return result;
    }

    /**
     * Groups first, then newest first, and groups with no messages are kept.
     */
    private List<ChatUserEntry> getConversationItems()
    {
        return toConversationItems(loadSortedConversations());
    }

    /**
     * Only conversations with messages, newest first, with no group preference.
     */
    private List<ChatUserEntry> getNonEmptyConversationItems()
    {
        return toConversationItems(loadNonEmptyConversations());
    }

    /**
     * Returns an empty list, not an exception, for an invalid user. While not logged in it starts
     * a login if none is running and also returns an empty list.
     */
    public List<ChatUserEntry> getConversationList()
    {
        try
        {
            checkUserValid();
        }
        catch (ImUserException e)
        {
            e.printStackTrace();
            return Collections.emptyList();
        }
        if (!loggedIn)
        {
            if (!loggingIn)
            {
                login(null);
            }
            return Collections.emptyList();
        }
        return getNonEmptyConversationItems();
    }

    /**
     * Single chats without messages are dropped, but groups are kept even when empty. An empty
     * group gets time 0, so it sorts after the other groups. Iteration holds the map's monitor
     * while the pairs are copied out.
     */
    private List<EMConversation> loadSortedConversations()
    {
        Map<String, EMConversation> allConversations = EMClient.getInstance().chatManager().getAllConversations();
        List<Pair<Long, EMConversation>> expandList = new ArrayList<>();
        synchronized (allConversations)
        {
            for (EMConversation conversation : allConversations.values())
            {
                if (!conversation.isGroup() && conversation.getAllMessages().size() == 0)
                {
                    continue;
                }

                EMMessage lastMessage = conversation.getLastMessage();
                expandList.add(new Pair<>(lastMessage == null ? 0L : lastMessage.getMsgTime(), conversation));
            }
        }

        try
        {
            // If sorting throws, the exception is printed and the list keeps the map's iteration
            // order.
            sortGroupsFirst(expandList);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        List<EMConversation> result = new ArrayList<>();
        for (Pair<Long, EMConversation> pair : expandList)
        {
            result.add(pair.second);
        }
        return result;
    }

    /**
     * Only conversations with at least one message are taken, which guarantees getLastMessage is
     * non-null when its time is read.
     */
    private List<EMConversation> loadNonEmptyConversations()
    {
        Map<String, EMConversation> allConversations = EMClient.getInstance().chatManager().getAllConversations();
        List<Pair<Long, EMConversation>> expandList = new ArrayList<>();
        synchronized (allConversations)
        {
            for (EMConversation conversation : allConversations.values())
            {
                if (conversation.getAllMessages().size() != 0)
                {
                    expandList.add(new Pair<>(conversation.getLastMessage().getMsgTime(), conversation));
                }
            }
        }

        try
        {
            sortByTime(expandList);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        List<EMConversation> result = new ArrayList<>();
        for (Pair<Long, EMConversation> pair : expandList)
        {
            result.add(pair.second);
        }
        return result;
    }

    /**
     * Sorts newest first: the comparator returns 1 when the right time is later, which puts the
     * right element earlier. For example, times 100 and 200 sort as 200 then 100. Long.equals
     * compares values, so equal times give 0.
     */
    private void sortByTime(List<Pair<Long, EMConversation>> list)
    {
        Collections.sort(list, new Comparator<Pair<Long, EMConversation>>()
        {
            @Override
            public int compare(Pair<Long, EMConversation> left, Pair<Long, EMConversation> right)
            {
                if (left.first.equals(right.first))
                {
                    return 0;
                }
                else if (right.first.longValue() > left.first.longValue())
                {
                    return 1;
                }
                else
                {
                    return -1;
                }
            }
        });
    }

    /**
     * Any group comes before any single chat; inside each block the order is newest first as in
     * sortByTime. For example, a group at 50, a single at 300 and a group at 90 sort as group 90,
     * group 50, single 300.
     */
    private void sortGroupsFirst(List<Pair<Long, EMConversation>> list)
    {
        Collections.sort(list, new Comparator<Pair<Long, EMConversation>>()
        {
            @Override
            public int compare(Pair<Long, EMConversation> left, Pair<Long, EMConversation> right)
            {
                if (left.second.isGroup() && !right.second.isGroup())
                {
                    return -1;
                }
                if (!left.second.isGroup() && right.second.isGroup())
                {
                    return 1;
                }
                if (left.first.equals(right.first))
                {
                    return 0;
                }
                else if (right.first.longValue() > left.first.longValue())
                {
                    return 1;
                }
                else
                {
                    return -1;
                }
            }
        });
    }

    /**
     * Stamped with the current time; this row makes getContactStatus report 1 until onContactAdded
     * or the accepted/declined handlers remove it.
     */
    private void recordFriendAdd(String username)
    {
        ContactRecord record = new ContactRecord();
        record.setUsername(username);
        record.setTime(System.currentTimeMillis());
        getConversationDao().insert(record);
    }

    public void clearFriendCache(String username)
    {
        dataStore.markInstantMessage(username);
    }

    public void clearNewMessages()
    {
        dataStore.clearInstantFlags();
    }

    /**
     * A missing user or no network is reported synchronously. When logged in, the friends load
     * straight away. Otherwise a code 5 key is queued, and its callback loads the friends once
     * drainQueue runs after login.
     */
    public void getContacts(final ConversationListener<List<IMUser>> listener)
    {
        try
        {
            checkUserValid();
            checkNetwork();
        }
        catch (Exception e)
        {
            listener.onError(e);
            return;
        }

        if (loggedIn)
        {
            getDataStore().loadFriends(listener);
        }
        else
        {
            // drainQueue's case 5 never reads the conversation ID; only the code and the callback
            // matter.
            ConversationKey key = new ConversationKey("myself", 5);
            key.setCategory(new ConversationCategory()
            {
                @Override
                public void onSuccess()
                {
                    IMHelper.this.getDataStore().loadFriends(listener);
                }

                @Override
                public void onError(Exception e)
                {
                    listener.onError(e);
                }
            });
            enqueue(key);
        }
    }

    private void checkUserValid() throws ImUserException
    {
        // Accepts only a present, non-temporary user.
        User user = UserManager.getCurrentUser();
        if (user == null)
        {
            throw new ImUserException("currentUser is null");
        }
        if (user.isTempUser())
        {
            throw new ImUserException("currentUser is tempUser");
        }
    }

    private void checkLoggedIn() throws ImException
    {
        if (!isLoggedIn())
        {
            throw new ImException("data sync failed as user not login in im");
        }
    }

    private void checkNetwork() throws LoadException
    {
        // Throws LoadException when NetworkUtil reports that no network is available.
        if (!NetworkUtil.isAvailable(SupperApplication.getInstance()))
        {
            throw new LoadException();
        }
    }

    public void ensureLoggedIn()
    {
        // Starts a login with no callback whenever loggedIn is false.
        if (!loggedIn)
        {
            login(null);
        }
    }

    /**
     * Checks that a usable user exists, then signs in with the user ID as both arguments of
     * EMClient.login. The callback passed in is used only for errors; on success it is reached
     * only through its queued key in drainQueue.
     */
    private void login(final ConversationCategory callback)
    {
        User user = UserManager.getCurrentUser();
        if (user == null || user.isTempUser())
        {
            if (callback != null)
            {
                callback.onError(new IllegalArgumentException("temp user is valid im user"));
            }
            return;
        }
        final String userId = user.getUserID();
        if (TextUtils.isEmpty(userId))
        {
            if (callback != null)
            {
                callback.onError(new ImUserException("invalid user as userId is null"));
            }
            return;
        }

        // Set before the asynchronous call so that callers checking loggingIn do not start another
        // login while this one runs.
        this.loggingIn = true;
        EMClient.getInstance().login(userId, userId, new EMCallBack()
        {
            @Override
            public void onSuccess()
            {
                Logger.e("IMHelper", "login im success");
                // The flags change first so the sync calls below see a logged-in state; for
                // example, getUnreadMessageCount2 would otherwise return 0. dataStore syncs before
                // the listener refresh, and queued operations run last.
                IMHelper.this.loggedIn = true;
                IMHelper.this.loggingIn = false;
                IMHelper.this.dataStore.syncAll();
                IMHelper.this.syncAll();
                IMHelper.this.drainQueue();
            }

            @Override
            public void onError(int code, String message)
            {
                Logger.e("IMHelper", "login im error cause->" + message + "|code->" + code);
                // Only the callback passed to this login hears about the failure; keys already in
                // pendingOperations remain queued.
                IMHelper.this.loggingIn = false;
                if (callback != null)
                {
                    callback.onError(new Exception("code=" + code + message));
                }
            }

            @Override
            public void onProgress(int progress, String status)
            {
            }
        });
    }

    /**
     * Records the outgoing request locally and sets the apply flag for that user.
     */
    private void saveFriend(String username)
    {
        recordFriendAdd(username);
        dataStore.markApplyFlag(username);
    }

    /**
     * An empty username is reported to the callback, so the callback must be non-null on that
     * path. When not logged in, the add is queued as code 0 and the greeting is dropped, because
     * doAddContact sends an empty reason. When logged in, the SDK's asynchronous add is used and
     * saveFriend runs only on its success.
     */
    public void addContact2(final String username, String greeting, final ConversationCategory callback)
    {
        if (TextUtils.isEmpty(username))
        {
            callback.onError(new NullPointerException("username is invalid"));
            return;
        }

        if (!loggedIn)
        {
            ConversationKey key = new ConversationKey(username, 0);
            key.setCategory(callback);
            enqueue(key);
        }
        else
        {
            EMClient.getInstance().contactManager().aysncAddContact(username, greeting, new EMCallBack()
            {
                @Override
                public void onSuccess()
                {
                    IMHelper.this.saveFriend(username);
                    if (callback != null)
                    {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onError(int code, String message)
                {
                    Logger.e("IMHelper", message + "|code=" + code);
                    if (callback != null)
                    {
                        callback.onError(new Exception(message));
                    }
                }

                @Override
                public void onProgress(int progress, String status)
                {
                }
            });
        }
    }

    /**
     * Same structure as addContact2: code 0 is replaced by code 1, and on success no local record
     * is written here.
     */
    public void deleteContact2(final String username, final ConversationCategory callback)
    {
        if (TextUtils.isEmpty(username))
        {
            callback.onError(new NullPointerException("username is invalid"));
            return;
        }
        if (!loggedIn)
        {
            ConversationKey key = new ConversationKey(username, 1);
            key.setCategory(callback);
            enqueue(key);
        }
        else
        {
            EMClient.getInstance().contactManager().aysncDeleteContact(username, new EMCallBack()
            {
                @Override
                public void onSuccess()
                {
                    if (callback != null)
                    {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onError(int code, String message)
                {
                    Logger.e("IMHelper", message + "|code=" + code);
                    if (callback != null)
                    {
                        callback.onError(new Exception(message));
                    }
                }

                @Override
                public void onProgress(int progress, String status)
                {
                }
            });
        }
    }

    /**
     * Checks the user and the login state synchronously, then fetches the group from the server on
     * the executor. Success is dispatched to the main thread, while an SDK exception goes to
     * onError on the executor thread.
     */
    public void fetchGroup(final String groupId, final ConversationListener<EMGroup> listener)
    {
        try
        {
            checkUserValid();
            checkLoggedIn();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (listener != null)
            {
                listener.onError(e);
            }
            return;
        }

        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    final EMGroup group = EMClient.getInstance().groupManager().getGroupFromServer(groupId, true);
                    if (listener != null)
                    {
                        IMHelper.this.mainThread.dispatch(listener, group);
                    }
                }
                catch (HyphenateException e)
                {
                    e.printStackTrace();
                    if (listener != null)
                    {
                        listener.onError(e);
                    }
                }
            }
        });
    }

    /**
     * Queued as code 2 when not logged in; otherwise the blocking accept runs on the executor.
     */
    public void acceptFriendRequest(final String username, final ConversationCategory callback)
    {
        if (TextUtils.isEmpty(username))
        {
            callback.onError(new NullPointerException("username is invalid"));
            return;
        }
        if (!loggedIn)
        {
            ConversationKey key = new ConversationKey(username, 2);
            key.setCategory(callback);
            enqueue(key);
        }
        else
        {
            executor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    IMHelper.this.doAcceptInvitation(username, callback);
                }
            });
        }
    }

    /**
     * Queued as code 3 when not logged in; otherwise the blocking decline runs on the executor.
     */
    public void declineFriendRequest(final String username, final ConversationCategory callback)
    {
        if (TextUtils.isEmpty(username))
        {
            callback.onError(new NullPointerException("username is invalid"));
            return;
        }

        if (!loggedIn)
        {
            ConversationKey key = new ConversationKey(username, 3);
            key.setCategory(callback);
            enqueue(key);
        }
        else
        {
            executor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    IMHelper.this.doDeclineInvitation(username, callback);
                }
            });
        }
    }

    /**
     * Sends a text message whose body is only a short book label, while the book details travel as
     * message attributes. The cover is turned into a CDN URL first. The target must be a friend
     * whenever dataStore exists. chatType 2 makes it a group message, and any other value leaves
     * it a single chat. Conversation listeners are refreshed right after the message is handed to
     * the SDK.
     */
    private void shareBook(int chatType, String userId, String bookId, String bookName, String bookCover, String bookAuthor,
                           ConversationCategory callback)
    {
        if (TextUtils.isEmpty(userId))
        {
            callback.onError(new IllegalArgumentException("userId is invalid"));
            return;
        }
        if (dataStore != null && !dataStore.isFriend(userId))
        {
            callback.onError(new ImUserException("user not in your available contact"));
            return;
        }
        String cdnCover = ApiClient.getCdnUrl(bookCover);
        EMMessage message = EMMessage.createTxtSendMessage("[书籍]《" + bookName + "》", userId);
        message.setAttribute("isShareBook", true);
        message.setAttribute("BookId", bookId);
        message.setAttribute("BookName", bookName);
        message.setAttribute("BookCover", cdnCover);
        message.setAttribute("BookAuthor", bookAuthor);
        if (chatType == 2)
        {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        // The callback is attached to the message's delivery status, so success means the SDK
        // reports the send as done, not that the call returned.
        if (callback != null)
        {
            message.setMessageStatusCallback(new EMCallBack()
            {
                @Override
                public void onSuccess()
                {
                    callback.onSuccess();
                }

                @Override
                public void onError(int code, String errorMessage)
                {
                    callback.onError(new Exception("errorMsg=" + errorMessage + " | code=" + code));
                }

                @Override
                public void onProgress(int progress, String status)
                {
                }
            });
        }
        EMClient.getInstance().chatManager().sendMessage(message);
        notifyConversations();
    }

    /**
     * Validation errors are reported through the category. When logged in, the book is shared at
     * once as a single chat. Otherwise a code 4 key is queued with the book fields, and drainQueue
     * rebuilds the call from them.
     */
    public void shareBookToUser(String username, Book book, ConversationCategory category)
    {
        try
        {
            checkUserValid();
            checkNetwork();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            category.onError(e);
            return;
        }
        if (TextUtils.isEmpty(username))
        {
            if (category != null)
            {
                category.onError(new ImUserException("invalid userId"));
            }
            return;
        }
        if (book == null)
        {
            if (category != null)
            {
                category.onError(new NullPointerException("null book object"));
            }
            return;
        }
        if (loggedIn)
        {
            shareBook(1, username, book.getId(), book.getTitle(), book.getImg(),
                    book.getAuthor(), category);
        }
        else
        {
            ConversationKey key = new ConversationKey(username, 4);
            // The map keys must match the names drainQueue reads back; no ChatType is stored, so
            // the queued share defaults to 1.
            Map<String, String> attributes = new HashMap<>();
            attributes.put("BookId", book.getId());
            attributes.put("BookName", book.getTitle());
            attributes.put("BookCover", book.getImg());
            attributes.put("BookAuthor", book.getAuthor());
            key.setAttributes(attributes);
            key.setCategory(category);
            enqueue(key);
        }
    }

    /**
     * Writes the USER_READ ordinal into the "opt" column of the invitation row with this ID.
     */
    private void markInvitationAsRead(int id)
    {
        ContentValues values = new ContentValues();
        values.put("opt", Integer.valueOf(ContactRequest.ContactReadStatus.USER_READ.ordinal()));
        getInvitationDao().update(id, values);
    }

    private void markAllRead(Collection<ContactRequest> requests)
    {
        if (CollectionUtils.isNotEmpty(requests))
        {
            for (ContactRequest request : requests)
            {
                // getCount is used as the row ID passed to markInvitationAsRead.
                markInvitationAsRead(request.getCount());
            }
        }
    }

    /**
     * Marks every invitation row read on the executor, then posts notifyUnreadCount to the main
     * thread. That method reports the SDK's chat unread count, not an invitation count.
     */
    public void refreshAll()
    {
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                List<ContactRequest> requests = IMHelper.this.cachedFriends();
                IMHelper.this.markAllRead(requests);
                IMHelper.this.mainThread.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        IMHelper.this.notifyUnreadCount();
                    }
                });
            }
        });
    }

    public List<ContactRequest> getInvitations()
    {
        return getInvitationDao().findAll();
    }

    /**
     * CopyOnWriteArrayList lets the notify loops iterate while listeners are added or removed.
     * Nothing stops duplicates, so a listener added twice is called twice.
     */
    public void addInvitationListener(ConversationListener<List<ContactRequest>> listener)
    {
        if (invitationListeners == null)
        {
            invitationListeners = new CopyOnWriteArrayList<>();
        }
        invitationListeners.add(listener);
    }

    public void removeInvitationListener(ConversationListener<List<ContactRequest>> listener)
    {
        // remove takes out only the first occurrence of a listener that was added more than once.
        if (invitationListeners != null && !invitationListeners.isEmpty() && invitationListeners.contains(listener))
        {
            invitationListeners.remove(listener);
        }
    }

    private void notifyInvitationListeners(List<ContactRequest> list)
    {
        if (invitationListeners != null && !invitationListeners.isEmpty())
        {
            for (ConversationListener<List<ContactRequest>> listener : invitationListeners)
            {
                // Each invitation listener is called on the main thread through the dispatcher.
                mainThread.dispatch(listener, list);
            }
        }
    }

    public void addFriendListener(ConversationListener<List<ContactRequest>> listener)
    {
        if (friendListeners == null)
        {
            friendListeners = new CopyOnWriteArrayList<>();
        }
        friendListeners.add(listener);
    }

    public void removeFriendListener(ConversationListener<List<ContactRequest>> listener)
    {
        if (friendListeners != null && !friendListeners.isEmpty() && friendListeners.contains(listener))
        {
            friendListeners.remove(listener);
        }
    }

    /**
     * Unlike invitation and conversation listeners, friend listeners are called directly on
     * whatever thread runs this method, such as an SDK callback thread or the executor.
     */
    private void notifyFriendListeners(List<ContactRequest> list)
    {
        if (friendListeners != null && !friendListeners.isEmpty())
        {
            for (ConversationListener<List<ContactRequest>> listener : friendListeners)
            {
                listener.onSuccess(list);
            }
        }
    }

    /**
     * Starts a login when not logged in. The listener is registered only when dataStore already
     * exists; before initSdk it is not stored anywhere.
     */
    public void addContactListener(ConversationListener<List<IMUser>> listener)
    {
        if (!loggedIn)
        {
            login(null);
        }
        if (dataStore != null)
        {
            dataStore.addFriendsListener(listener);
        }
    }

    public void removeContactListener(ConversationListener<List<IMUser>> listener)
    {
        if (dataStore != null)
        {
            dataStore.removeFriendsListener(listener);
        }
    }

    public void addConversationListener(ConversationListener<List<ChatUserEntry>> listener)
    {
        if (conversationListeners == null)
        {
            conversationListeners = new CopyOnWriteArrayList<>();
        }
        conversationListeners.add(listener);
    }

    public void removeConversationListener(ConversationListener<List<ChatUserEntry>> listener)
    {
        if (conversationListeners != null && !conversationListeners.isEmpty() && conversationListeners.contains(listener))
        {
            conversationListeners.remove(listener);
        }
    }

    private void notifyConversationListeners(List<ChatUserEntry> list)
    {
        if (conversationListeners != null && !conversationListeners.isEmpty())
        {
            for (ConversationListener<List<ChatUserEntry>> listener : conversationListeners)
            {
                // Each conversation listener is called on the main thread through the dispatcher.
                mainThread.dispatch(listener, list);
            }
        }
    }

    /**
     * Unlike the other listener lists, this one is a plain ArrayList.
     */
    public void addUnreadListener(ConversationListener<Integer> listerner)
    {
        if (unreadListeners == null)
        {
            unreadListeners = new ArrayList<>();
        }
        unreadListeners.add(listerner);
    }

    public void removeUnreadListener(ConversationListener<Integer> listener)
    {
        if (unreadListeners != null && !unreadListeners.isEmpty() && unreadListeners.contains(listener))
        {
            unreadListeners.remove(listener);
        }
    }

    /**
     * Unread listeners are called on the calling thread, not through mainThread.
     */
    private void notifyUnreadListeners(int unreadCount)
    {
        if (unreadListeners != null && !unreadListeners.isEmpty())
        {
            for (ConversationListener<Integer> listener : unreadListeners)
            {
                listener.onSuccess(unreadCount);
            }
        }
    }

    public void notifyUnreadCount()
    {
        notifyUnreadListeners(getUnreadMessageCount2());
    }

    public void notifyConversations()
    {
        notifyConversationListeners(getNonEmptyConversationItems());
    }

    /**
     * Returns false when either ID fails the emptiness check or the group is not in the SDK's
     * local cache; otherwise it compares the cached owner with the given user.
     */
    public boolean isGroupOwner(String conversationId, String currentUserId)
    {
        if (!CollectionUtils.isNotEmpty(conversationId) ||
                !CollectionUtils.isNotEmpty(currentUserId))
        {
            return false;
        }
        EMGroup group = EMClient.getInstance().groupManager().getGroup(conversationId);
        if (group != null)
        {
            return group.getOwner().equals(currentUserId);
        }
        return false;
    }

    /**
     * Drops the group conversation together with its stored messages, then refreshes conversation
     * listeners.
     */
    private void deleteGroupConversation(String conversationId)
    {
        EMClient.getInstance().chatManager().deleteConversation(conversationId, true);
        notifyConversations();
    }

    /**
     * The notifier gets the locally built notice before the group message is sent, so it fires
     * even if the send later fails. Type 12 marks the message as an invite notice, and
     * buildConversationItem rebuilds the label from it.
     */
    public void inviteMembers(String conversationId, List<String> members, ConversationCategory category)
    {
        String notice = dataStore.describeEvent(members, 12, conversationId);
        dispatchNotification(conversationId, notice);
        sendGroupNotice(conversationId, members, 12, category);
    }

    /**
     * Same flow as inviteMembers with message type 13.
     */
    public void kickMembers(String conversationId, List<String> members, ConversationCategory category)
    {
        String notice = dataStore.describeEvent(members, 13, conversationId);
        dispatchNotification(conversationId, notice);
        sendGroupNotice(conversationId, members, 13, category);
    }

    public void kickMember(String conversationId, String username, ConversationCategory category)
    {
        List<String> list = new ArrayList<>(1);
        list.add(username);
        kickMembers(conversationId, list, category);
    }

    /**
     * Uses the current user's display name, not the user ID, as the single member entry.
     */
    public void announceSelfJoin(String conversationId)
    {
        sendSingleJoinNotice(conversationId, getCurrentUser2().getDisplayName());
    }

    /**
     * Sends a type 14 notice through dataStore.sendCircleMessage. Unlike the other group notices
     * it does not call the notifier and does not check the user or login state. Members are stored
     * here as a Gson JSON string, whereas sendGroupNotice stores a JSONArray.
     */
    public void sendMemberJoinNotice(String conversationId, List<String> username)
    {
        String notice = dataStore.describeEvent(username, 14, conversationId);
        // An empty description falls back to the same fixed body text that sendGroupNotice sends.
        if (!CollectionUtils.isNotEmpty(notice))
        {
            notice = "fake content";
        }

        Map<String, Object> data = new HashMap<>();
        data.put("messageType", 14);
        data.put("members", GsonUtil.getGson().toJson(username));
        dataStore.sendCircleMessage(conversationId, notice, data);
    }

    public void sendSingleJoinNotice(String conversationId, String username)
    {
        List<String> list = new ArrayList<>(1);
        list.add(username);
        sendMemberJoinNotice(conversationId, list);
    }

    /**
     * Same flow as inviteMembers with message type 15.
     */
    public void sendMemberExit(String conversationId, List<String> username, ConversationCategory category)
    {
        String notice = dataStore.describeEvent(username, 15, conversationId);
        dispatchNotification(conversationId, notice);
        sendGroupNotice(conversationId, username, 15, category);
    }

    /**
     * Sends a group text message whose body is fixed text; its meaning lies in the messageType and
     * members attributes, which buildConversationItem reads back. A null or empty member list is
     * reported as an error and nothing is sent. On delivery the category hears first, then
     * conversation listeners refresh. A failure code is wrapped in a HyphenateException.
     */
    private void sendGroupNotice(final String conversationId, final List<String> members, int messageType,
                                 final ConversationCategory category)
    {
        try
        {
            checkUserValid();
            checkLoggedIn();
        }
        catch (Exception e)
        {
            if (category != null)
            {
                category.onError(e);
            }
            return;
        }
        if (members != null && !members.isEmpty())
        {
            EMMessage message = EMMessage.createTxtSendMessage("fake content", conversationId);
            message.setChatType(EMMessage.ChatType.GroupChat);
            message.setAttribute("messageType", messageType);
            message.setAttribute("members", new JSONArray(members));
            message.setMessageStatusCallback(new EMCallBack()
            {
                @Override
                public void onSuccess()
                {
                    if (category != null)
                    {
                        category.onSuccess();
                    }
                    IMHelper.this.notifyConversations();
                }

                @Override
                public void onError(int code, String error)
                {
                    if (category != null)
                    {
                        category.onError(new HyphenateException(code, error));
                    }
                }

                @Override
                public void onProgress(int progress, String status)
                {
                }
            });
            EMClient.getInstance().chatManager().sendMessage(message);
        }
        else
        {
            if (category != null)
            {
                category.onError(new IllegalArgumentException("members must not be null"));
            }
        }
    }

    private void onRequestChanged(ContactRequest request)
    {
    }

    /**
     * Ignores its argument and reloads the whole invitation table for the invitation listeners.
     */
    private void onInvitationChanged(ContactRequest request)
    {
        notifyInvitationListeners(getInvitations());
    }

    public void setNotifier(ResultListener notifier)
    {
        this.notifier = notifier;
    }

    private void dispatchNotification(final String conversationId, final String notice)
    {
        if (notifier != null)
        {
            // Runs the notifier at once on the main thread; from any other thread it is posted
            // there, and the field is read again when the post runs.
            if (Looper.myLooper() == Looper.getMainLooper())
            {
                notifier.onResult(conversationId, notice);
            }
            else
            {
                mainThread.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        IMHelper.this.notifier.onResult(conversationId, notice);
                    }
                });
            }
        }
    }

    /**
     * Clears both flags, resets dataStore if it exists and closes the database. pendingOperations
     * is not cleared, so queued operations survive and run after the next successful login.
     */
    public void resetSession()
    {
        this.loggedIn = false;
        this.loggingIn = false;
        if (dataStore != null)
        {
            dataStore.reset();
        }
        ImDatabase.getInstance().close();
    }

    private static class InstanceHolder
    {
        private static final IMHelper INSTANCE = new IMHelper();
    }

    /**
     * Stores group invitations and join requests as ContactRequest rows, then refreshes invitation
     * listeners; removal or destruction of a group deletes its conversation. The remaining
     * callbacks do nothing.
     */
    class GroupChangeListener implements EMGroupChangeListener
    {
        @Override
        public void onInvitationReceived(String groupId, String groupName, String inviter, String reason)
        {
            ContactRequest request = new ContactRequest();
            request.setUsername(groupId);
            request.setTime(System.currentTimeMillis());
            request.setGroupId(groupId);
            request.setGroupName(groupName);
            request.setReason(reason);
            request.setApplyMessage(inviter);
            request.setEventType(ContactRequest.ContactEventType.GROUP_RECEIVED_INVITATION);
            request.setReadStatus(ContactRequest.ContactReadStatus.USER_UNREAD);
            getInvitationDao().insert(request);
            IMHelper.this.onInvitationChanged(request);
        }

        @Override
        public void onInvitationAccepted(String groupId, String invitee, String reason)
        {
            EMGroup group = null;
            boolean res = false;
            List<EMGroup> groups = EMClient.getInstance().groupManager().getAllGroups();
            for (EMGroup _group : groups)
            {
                if (_group.getGroupId().equals(groupId))
                {
                    res = true;
                    group = _group;
                    break;
                }
            }
            if (!res)
            {
                return;
            }

            ContactRequest request = new ContactRequest();
            request.setUsername(groupId);
            request.setTime(System.currentTimeMillis());
            request.setGroupId(groupId);
            request.setGroupName(group != null ? group.getGroupName() : groupId);
            request.setReason(reason);
            request.setApplyMessage(invitee);
            request.setEventType(ContactRequest.ContactEventType.GROUP_INVITATION_ACCEPTED);
            request.setReadStatus(ContactRequest.ContactReadStatus.USER_UNREAD);
            getInvitationDao().insert(request);
            IMHelper.this.onInvitationChanged(request);
        }

        @Override
        public void onInvitationDeclined(String groupId, String invitee, String reason)
        {
            EMGroup group = null;
            List<EMGroup> groups = EMClient.getInstance().groupManager().getAllGroups();
            for (EMGroup _group : groups)
            {
                if (_group.getGroupId().equals(groupId))
                {
                    group = _group;
                    break;
                }
            }
            if (group == null)
            {
                return;
            }

            ContactRequest request = new ContactRequest();
            request.setUsername(groupId);
            request.setTime(System.currentTimeMillis());
            request.setGroupId(groupId);
            request.setGroupName(group.getGroupName());
            request.setReason(reason);
            request.setApplyMessage(invitee);
            request.setEventType(ContactRequest.ContactEventType.GROUP_INVITATION_DECLINED);
            request.setReadStatus(ContactRequest.ContactReadStatus.USER_UNREAD);
            getInvitationDao().insert(request);
            IMHelper.this.onInvitationChanged(request);
        }

        @Override
        public void onUserRemoved(String groupId, String groupName)
        {
            IMHelper.this.deleteGroupConversation(groupId);
        }

        @Override
        public void onGroupDestroyed(String groupId, String groupName)
        {
            IMHelper.this.deleteGroupConversation(groupId);
            if (CollectionUtils.isNotEmpty(groupName))
            {
                String notice = String.format("圈子“%s ”已被解散。", groupName);
                IMHelper.this.dataStore.sendSystemMessage(EMClient.getInstance().getCurrentUser(), notice);
            }
        }

        @Override
        public void onRequestToJoinReceived(String groupId, String groupName, String applyer, String reason)
        {
            ContactRequest cachedRequest = null;
            List<ContactRequest> requests = IMHelper.this.getInvitationDao().loadRequests();
            for (ContactRequest request : requests)
            {
                if (groupId.equals(request.getGroupId()) &&
                        request.getEventType() == ContactRequest.ContactEventType.GROUP_BEAPPLYED)
                {
                    cachedRequest = request;
                    break;
                }
            }
            long now = System.currentTimeMillis();
            if (cachedRequest != null)
            {
                cachedRequest.setTime(now);
                ContentValues values = new ContentValues();
                values.put("time", Long.valueOf(now));
                // Only the time column changes; the row is addressed by its getCount ID.
                IMHelper.this.getInvitationDao().update(cachedRequest.getCount(), values);
            }
            else
            {
                ContactRequest request = new ContactRequest();
                request.setUsername(applyer);
                request.setTime(System.currentTimeMillis());
                request.setGroupId(groupId);
                request.setGroupName(groupName);
                request.setReason(reason);
                request.setEventType(ContactRequest.ContactEventType.GROUP_BEAPPLYED);
                request.setReadStatus(ContactRequest.ContactReadStatus.USER_UNREAD);
                IMHelper.this.getInvitationDao().insert(request);
                cachedRequest = request;
            }
            IMHelper.this.onInvitationChanged(cachedRequest);
        }

        @Override
        public void onRequestToJoinAccepted(String groupId, String groupName, String accepter)
        {
            IMHelper.this.dataStore.loadGroupContacts(groupId, null);
            ContactRequest cachedRequest = null;
            List<ContactRequest> requests = IMHelper.this.getInvitationDao().loadRequests();
            for (ContactRequest request : requests)
            {
                if (groupId.equals(request.getGroupId()) &&
                        request.getEventType() == ContactRequest.ContactEventType.BEAGREED)
                {
                    cachedRequest = request;
                    break;
                }
            }

            long now = System.currentTimeMillis();
            if (cachedRequest != null)
            {
                cachedRequest.setTime(now);
                ContentValues values = new ContentValues();
                values.put("time", Long.valueOf(now));
                values.put("status", Integer.valueOf(ContactRequest.ContactEventType.GROUP_APPLY_ACCEPTED.ordinal()));
                IMHelper.this.getInvitationDao().update(cachedRequest.getCount(), values);
            }
            else
            {
                ContactRequest request = new ContactRequest();
                request.setUsername(accepter);
                request.setTime(System.currentTimeMillis());
                request.setGroupId(groupId);
                request.setGroupName(groupName);
                request.setEventType(ContactRequest.ContactEventType.GROUP_APPLY_ACCEPTED);
                request.setReadStatus(ContactRequest.ContactReadStatus.USER_UNREAD);
                IMHelper.this.getInvitationDao().insert(request);
                cachedRequest = request;
            }
            IMHelper.this.onInvitationChanged(cachedRequest);
        }

        @Override
        public void onRequestToJoinDeclined(String groupId, String groupName, String decliner, String reason)
        {
            ContactRequest cachedRequest = null;
            List<ContactRequest> requests = IMHelper.this.getInvitationDao().loadRequests();
            for (ContactRequest request : requests)
            {
                if (groupId.equals(request.getGroupId()) &&
                        request.getEventType() == ContactRequest.ContactEventType.BEAGREED)
                {
                    cachedRequest = request;
                    break;
                }
            }
            long now = System.currentTimeMillis();
            if (cachedRequest != null)
            {
                cachedRequest.setTime(now);
                ContentValues values = new ContentValues();
                values.put("time", Long.valueOf(now));
                values.put("status", Integer.valueOf(ContactRequest.ContactEventType.GROUP_APPLY_DECLINED.ordinal()));
                IMHelper.this.getInvitationDao().update(cachedRequest.getCount(), values);
            }
            else
            {
                ContactRequest request = new ContactRequest();
                request.setUsername(decliner);
                request.setTime(System.currentTimeMillis());
                request.setGroupId(groupId);
                request.setGroupName(groupName);
                request.setReason(reason);
                request.setEventType(ContactRequest.ContactEventType.GROUP_APPLY_DECLINED);
                request.setReadStatus(ContactRequest.ContactReadStatus.USER_UNREAD);
                IMHelper.this.getInvitationDao().insert(request);
                cachedRequest = request;
            }
            IMHelper.this.onInvitationChanged(cachedRequest);
        }

        @Override
        public void onAutoAcceptInvitationFromGroup(String groupId, String inviter, String inviteMessage)
        {
        }

        @Override
        public void onMuteListAdded(String groupId, List<String> mutes, long muteExpire)
        {
        }

        @Override
        public void onMuteListRemoved(String groupId, List<String> mutes)
        {
        }

        @Override
        public void onAdminAdded(String groupId, String administrator)
        {
        }

        @Override
        public void onAdminRemoved(String groupId, String administrator)
        {
        }

        @Override
        public void onOwnerChanged(String groupId, String newOwner, String oldOwner)
        {
        }

        @Override
        public void onMemberJoined(String groupId, String member)
        {
        }

        @Override
        public void onMemberExited(String groupId, String member)
        {
        }

        @Override
        public void onAnnouncementChanged(String groupId, String announcement)
        {
        }

        @Override
        public void onSharedFileAdded(String groupId, EMMucSharedFile sharedFile)
        {
        }

        @Override
        public void onSharedFileDeleted(String groupId, String fileId)
        {
        }
    }

    /**
     * On each batch of received messages, group event notices are marked read first so the unread
     * count that follows leaves them out; then the non-empty conversation list is pushed. The
     * other callbacks do nothing.
     */
    public class MessageListener implements EMMessageListener
    {
        @Override
        public void onMessageReceived(List<EMMessage> list)
        {
            IMHelper.this.markSystemMessagesRead(list);
            IMHelper.this.notifyUnreadCount();
            IMHelper.this.notifyConversationListeners(IMHelper.this.getNonEmptyConversationItems());
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> list)
        {
        }

        @Override
        public void onMessageRead(List<EMMessage> list)
        {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> list)
        {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change)
        {
        }

        @Override
        public void onMessageRecalled(List<EMMessage> list)
        {
        }
    }

    /**
     * Keeps loggedIn in step with the connection but leaves loggingIn untouched. Each listed
     * disconnect code is mapped to a reason string, and notifyKicked acts only on "conflict" and
     * "kicked_by_another_device", so only 206 and 217 raise the kicked event.
     */
    public class ConnectionListener implements EMConnectionListener
    {
        @Override
        public void onConnected()
        {
            IMHelper.this.loggedIn = true;
        }

        @Override
        public void onDisconnected(int error)
        {
            IMHelper.this.loggedIn = false;
            if (error == 207)
            {
                notifyKicked("account_removed");
            }
            else if (error == 206)
            {
                notifyKicked("conflict");
            }
            else if (error == 305)
            {
                notifyKicked("user_forbidden");
            }
            else if (error == 216)
            {
                notifyKicked("kicked_by_change_password");
            }
            else if (error == 217)
            {
                notifyKicked("kicked_by_another_device");
            }
        }
    }

    public class ContactListener implements EMContactListener
    {
        @Override
        public void onContactAdded(String username)
        {
            IMHelper.this.dataStore.addContact(username);
            IMHelper.this.removeInvitationsFor(username);
        }

        @Override
        public void onContactDeleted(String username)
        {
            IMHelper.this.dataStore.deleteContact(username);
        }

        @Override
        public void onContactInvited(String username, String reason)
        {
            List<ContactRequest> result = IMHelper.this.getInvitationDao().loadAll();
            ContactRequest cachedRequest = null;
            for (ContactRequest request : result)
            {
                if (username.equals(request.getUsername()))
                {
                    cachedRequest = request;
                    break;
                }
            }
            long now = System.currentTimeMillis();
            if (cachedRequest != null)
            {
                cachedRequest.setTime(now);
                cachedRequest.setEventType(ContactRequest.ContactEventType.BEINVITED);
                ContentValues values = new ContentValues();
                values.put("time", Long.valueOf(now));
                values.put("status", Integer.valueOf(cachedRequest.getEventType().ordinal()));
                IMHelper.this.getInvitationDao().update(cachedRequest.getCount(), values);
            }
            else
            {
                ContactRequest request = new ContactRequest();
                request.setUsername(username);
                request.setTime(now);
                request.setReason(reason);
                request.setReadStatus(ContactRequest.ContactReadStatus.USER_UNREAD);
                request.setEventType(ContactRequest.ContactEventType.BEINVITED);
                result.add(request);
                IMHelper.this.getInvitationDao().insert(request);
                cachedRequest = request;
            }
            IMHelper.this.onRequestChanged(cachedRequest);
            IMHelper.this.notifyFriendListeners(result);
        }

        @Override
        public void onFriendRequestAccepted(String username)
        {
            IMHelper.this.getConversationDao().remove(username);
            List<ContactRequest> result = IMHelper.this.getInvitationDao().loadAll();
            ContactRequest cachedRequest = null;
            for (ContactRequest request : result)
            {
                if (request.getUsername().equals(username))
                {
                    cachedRequest = request;
                    break;
                }
            }
            long now = System.currentTimeMillis();
            if (cachedRequest != null)
            {
                cachedRequest.setTime(now);
                cachedRequest.setEventType(ContactRequest.ContactEventType.BEAGREED);
                ContentValues values = new ContentValues();
                values.put("time", Long.valueOf(now));
                values.put("status", Integer.valueOf(cachedRequest.getEventType().ordinal()));
                IMHelper.this.getInvitationDao().update(cachedRequest.getCount(), values);
            }
            else
            {
                ContactRequest request = new ContactRequest();
                request.setUsername(username);
                request.setTime(now);
                request.setReadStatus(ContactRequest.ContactReadStatus.USER_UNREAD);
                request.setEventType(ContactRequest.ContactEventType.BEAGREED);
                request.setReason("");
                IMHelper.this.getInvitationDao().insert(request);
                cachedRequest = request;
            }
            IMHelper.this.onRequestChanged(cachedRequest);
            IMHelper.this.notifyFriendListeners(result);
        }

        @Override
        public void onFriendRequestDeclined(String username)
        {
            IMHelper.this.getConversationDao().remove(username);
            List<ContactRequest> result = IMHelper.this.getInvitationDao().loadAll();
            ContactRequest cachedRequest = null;
            for (ContactRequest request : result)
            {
                if (request.getUsername().equals(username))
                {
                    cachedRequest = request;
                    break;
                }
            }
            long now = System.currentTimeMillis();
            if (cachedRequest != null)
            {
                ContentValues values = new ContentValues();
                cachedRequest.setEventType(ContactRequest.ContactEventType.BEREFUSED);
                values.put("status", Integer.valueOf(cachedRequest.getEventType().ordinal()));
                values.put("time", Long.valueOf(now));
                IMHelper.this.getInvitationDao().update(cachedRequest.getCount(), values);
            }
            else
            {
                ContactRequest request = new ContactRequest();
                request.setUsername(username);
                request.setTime(now);
                request.setReason("");
                request.setReadStatus(ContactRequest.ContactReadStatus.USER_UNREAD);
                request.setEventType(ContactRequest.ContactEventType.BEREFUSED);
                IMHelper.this.getInvitationDao().insert(request);
                cachedRequest = request;
            }
            IMHelper.this.onRequestChanged(cachedRequest);
            IMHelper.this.notifyFriendListeners(result);
        }
    }
}
