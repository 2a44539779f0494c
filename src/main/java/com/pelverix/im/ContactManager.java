/*
 * Keeps an in-memory contact cache keyed by username, loaded lazily from ContactStore and written
 * through to it. It fills that cache from ContactApi calls run on the injected executor. Read
 * methods answer at once from the current user, the cache or the store, while missing profiles are
 * fetched in the background and announced to registered friends or user listeners. The volatile
 * flags decide whether loadFriends may serve from the cache, and they stop a second friend load or
 * group sync from starting while one runs. It also formats group event text and fires server-side
 * flag and message calls; reset clears the login-bound state.
 */
package com.pelverix.im;

import android.text.TextUtils;

import exception.ImException;
import app.im.db.ContactStore;
import com.core.sdk.core.Logger;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.pelverix.im.domain.IMUser;
import com.pelverix.model.User;
import com.pelverix.util.CollectionUtils;
import com.pelverix.util.UserManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;

public class ContactManager {

    /**
     * Runs every network call, so callbacks fired from those tasks run on its threads, not on the
     * caller's.
     */
    private ExecutorService executor;
    private ContactStore contactStore;
    private ContactApi contactApi;
    /**
     * These flags are volatile because executor tasks write them while other threads read them.
     * syncingGroups and loadingFriends each hold off a second run of their job while one is in
     * flight.
     */
    private volatile boolean syncingGroups = false;
    private volatile boolean loadingFriends = false;
    /**
     * Set true after a friend load, group sync or single-contact fetch succeeds. Set false when
     * loadContact starts, when a load or sync fails, and on reset. loadFriends serves from the
     * cache only while it is true.
     */
    private volatile boolean initialized = false;
    /**
     * Built once from the login record by getCurrentUser, updated by updateSelf and cleared by
     * reset.
     */
    private IMUser selfUser;
    /**
     * Keyed by username and null until first needed. It is then filled with everything
     * ContactStore.loadAll returns and kept in step with the store by cacheUser and
     * removeCachedUser.
     */
    private Map<String, IMUser> userCache;
    private List<ResultCallback<List<IMUser>>> friendsListeners;
    private List<ResultCallback<List<IMUser>>> userListeners;

    public ContactManager(ExecutorService executor) {
        this.executor = executor;
    }

    private ContactApi getContactApi() {
        if (contactApi == null) {
            contactApi = new ContactApi();
        }
        return contactApi;
    }

    private ContactStore getContactStore() {
        if (contactStore == null) {
            contactStore = new ContactStore();
        }
        return contactStore;
    }

    /**
     * The containsKey test comes first so that getContact is never reached for unknown keys, where
     * it would create a placeholder and start a network fetch.
     */
    public boolean isFriend(String userKey) {
        return getUserCache().containsKey(userKey) && getContact(userKey).isFriend();
    }

    /**
     * The result is kept in selfUser, so later changes to the login record show up only through
     * updateSelf or after reset. Returns null when no user is logged in or the record has an empty
     * user id.
     */
    public IMUser getCurrentUser() {
        if (selfUser != null) {
            return selfUser;
        }

        User record = UserManager.getLoginUser();
        if (record == null || TextUtils.isEmpty(record.getUserID())) {
            return null;
        }

        selfUser = new IMUser(record.getUserID());
        selfUser.setNickname(record.getNickName());
        selfUser.setAvatar(record.getUserIconURL());
        selfUser.setInitialLetter("#");
        return selfUser;
    }

    public boolean isCurrentUser(String userID) {
        return TextUtils.equals(userID, getCurrentUser().getUsername());
    }

    /**
     * Reads the whole store into memory once; later calls return the same map.
     */
    private Map<String, IMUser> getUserCache() {
        if (userCache == null) {
            userCache = getContactStore().loadAll();
        }
        return userCache;
    }

    /**
     * When not initialized, the callback goes to loadFriendsInternal and fires on the executor
     * with the server list, which is not written to the cache on this path. If a load is already
     * running, that call returns and this callback is never invoked. When initialized, the cached
     * friends are returned synchronously on the caller's thread.
     */
    public void loadFriends(ResultCallback<List<IMUser>> callback) {
        if (!initialized) {
            loadFriendsInternal(callback);
        } else {
            if (userCache == null) {
                userCache = getContactStore().loadAll();
            }
            callback.onSuccess(filterFriends(userCache.values()));
        }
    }

    private List<IMUser> filterFriends(Collection<IMUser> users) {
        List<IMUser> friends = new ArrayList<>();
        for (IMUser user : users) {
            if (user.isFriend()) {
                friends.add(user);
            }
        }

        return friends;
    }

    /**
     * Returns an empty list unless the IM client reports an earlier login. When the cache is not
     * loaded yet, the store is read directly without filling userCache.
     */
    public List<IMUser> getFriends() {
        List<IMUser> friends = new ArrayList<>();
        if (EMClient.getInstance().isLoggedInBefore()) {
            Collection<IMUser> total = userCache != null
                    ? userCache.values()
                    : getContactStore().loadAll().values();
            for (IMUser user : total) {
                if (user.isFriend()) {
                    friends.add(user);
                }
            }
        }

        return friends;
    }

    /**
     * A key that is neither the current user nor cached falls back to the key itself.
     */
    public String getDisplayName(String userKey) {
        if (TextUtils.equals(userKey, getCurrentUser().getUsername())) {
            return getCurrentUser().getDisplayName();
        }
        IMUser user = getUserCache().get(userKey);
        if (user == null) {
            return userKey;
        }
        return user.getDisplayName();
    }

    /**
     * Looks in turn at the current user, the memory cache and the store. A user found only in the
     * store is returned without being cached. A key found nowhere yields a fresh IMUser holding
     * only the key. For every key except admin, that placeholder is returned at once while
     * loadContact fetches the profile, caches it and notifies user listeners.
     */
    public IMUser getContact(String userKey) {
        if (TextUtils.equals(userKey, getCurrentUser().getUsername())) {
            return selfUser;
        }
        if (getUserCache().containsKey(userKey)) {
            // getUserCache on the line above has already filled userCache, so the field can be
            // read directly.
            return userCache.get(userKey);
        }
        IMUser user = getContactStore().getUser(userKey);
        if (user == null) {
            user = new IMUser(userKey);
            // The admin key gets a fixed avatar and nickname, is marked as not a friend and is
            // cached, so it is never fetched from the server.
            if ("admin".equals(userKey)) {
                user.setAvatar("https://cdn2.jianshu.io/assets/default_avatar/9-cceda3cf5072bcdd77e8ca4f21c40998.jpg");
                user.setNickname("系统通知");
                user.setFriend(false);
                cacheUser(user);
            } else {
                loadContact(userKey, new ResultCallback<IMUser>() {

                    @Override
                    public void onSuccess(IMUser result) {
                        cacheUser(result);
                        notifyUserListeners(result);
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            }
        }

        return user;
    }

    /**
     * A cache hit calls back synchronously on the caller's thread. A miss calls back from the
     * executor through loadContact, and the fetched user is handed on without being cached here.
     */
    public void getContactAsync(String userKey, ResultCallback<IMUser> callback) {
        if (userCache == null) {
            userCache = getContactStore().loadAll();
        }
        if (userCache.containsKey(userKey)) {
            callback.onSuccess(userCache.get(userKey));
        } else {
            loadContact(userKey, callback);
        }
    }

    /**
     * Marks the user as a friend in the cache and store before any network reply, so isFriend is
     * true at once. It then fetches the full profile to replace the placeholder and separately
     * asks the server to create the friendship. The two background tasks are independent; their
     * failures are only ignored or printed, and the local friend entry stays.
     */
    public void addContact(String userKey) {
        if (isFriend(userKey)) {
            return;
        }

        IMUser user = new IMUser(userKey);
        user.setFriend(true);
        cacheUser(user);
        loadContact(userKey, new ResultCallback<IMUser>() {
            @Override
            public void onSuccess(IMUser result) {
                // The fetched profile replaces the placeholder, so the friend flag is set again
                // before it is cached.
                result.setFriend(true);
                cacheUser(result);
                notifyFriendsListeners(getFriends());
                notifyUserListeners(result);
            }

            @Override
            public void onError(Exception e) {

            }
        });

        pushAddFriend(userKey);
    }

    /**
     * Writes through to both the memory map and ContactStore, replacing any entry with the same
     * username; a null user is ignored.
     */
    private void cacheUser(IMUser user) {
        if (user == null) {
            return;
        }

        if (userCache == null) {
            userCache = getContactStore().loadAll();
        }
        userCache.put(user.getUsername(), user);
        getContactStore().saveUser(user);
    }

    private void removeCachedUser(String userID) {
        if (userCache != null) {
            userCache.remove(userID);
        }
        getContactStore().removeUser(userID);
    }

    /**
     * Does nothing for non-friends. The local conversation is deleted right away. Server removal,
     * cache and store cleanup and deletion of the user's invitations happen later on the executor,
     * and friends listeners hear about it only when all of that succeeds.
     */
    public void deleteContact(String userKey) {
        if (!isFriend(userKey)) {
            return;
        }

        EMClient.getInstance().chatManager().deleteConversation(userKey, true);
        removeFriendAsync(userKey, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    notifyFriendsListeners(getFriends());
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void pushAddFriend(final String userID) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    getContactApi().addFriend(userID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Local cleanup runs only after removeFriend returns without throwing, so a server failure
     * leaves the user cached as a friend. The callback runs on the executor thread.
     */
    private void removeFriendAsync(final String userID, final ResultCallback<Boolean> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    getContactApi().removeFriend(userID);
                    removeCachedUser(userID);
                    IMHelper.getInstance().getInvitationDao().deleteByUser(userID);
                    if (callback != null) {
                        callback.onSuccess(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(e);
                    }
                }
            }
        });
    }

    /**
     * Fire-and-forget, like the other flag and message methods below: failures are only printed
     * and no result reaches the caller.
     */
    public void markInstantMessage(final String userID) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    getContactApi().markInstantMessageFlag(userID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void clearInstantFlags() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    getContactApi().clearInstantMessageFlag();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public void markApplyFlag(final String userID) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    getContactApi().markApplyMessageFlag(userID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void clearApplyFlags() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    getContactApi().clearApplyMessageFlag();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public void sendSystemMessage(String userID, String msg) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    getContactApi().sendSystemMessage(userID, msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public void sendCircleMessage(String circleId, String message, Map<String, Object> extAttrs) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    getContactApi().sendCircleMessage(circleId, message, extAttrs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Refreshes the nickname and avatar of the cached self only when the record has the same user
     * id; does nothing before getCurrentUser has built selfUser.
     */
    protected void updateSelf(User record) {
        if (record == null || selfUser == null) {
            return;
        }

        if (TextUtils.equals(record.getUserID(), selfUser.getUsername())) {
            selfUser.setNickname(record.getNickName());
            selfUser.setAvatar(record.getUserIconURL());
        }
    }

    /**
     * Starts two independent background jobs. One reloads friends, marks and caches them, then
     * tells friends listeners; the other syncs group members. Either is skipped if the same job is
     * already running.
     */
    public void syncAll() {
        loadFriendsInternal(new ResultCallback<List<IMUser>>() {
            @Override
            public void onSuccess(List<IMUser> result) {
                if (userCache == null) {
                    userCache = getContactStore().loadAll();
                }

                for (IMUser user : result) {
                    user.setFriend(true);
                    cacheUser(user);
                }

                notifyFriendsListeners(result);
            }

            @Override
            public void onError(Exception e) {
                Logger.e("IM", e.getMessage());
            }
        });

        syncGroups(null);
    }

    /**
     * Unlike syncGroups, this fetches the given group's members every time and reports failure
     * through the callback, including when the IM client is not logged in. Fetched users are
     * cached with whatever friend flag they were decoded with.
     */
    public void loadGroupContacts(final String groupID, final ResultCallback<List<IMUser>> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (userCache == null) {
                    userCache = getContactStore().loadAll();
                }

                if (!IMHelper.getInstance().isLoggedIn()) {
                    if (callback != null) {
                        callback.onError(new ImException("data sync failed as user not login in im"));
                    }
                    return;
                }

                try {
                    List<IMUser> users = getContactApi().fetchGroupMembers(groupID);
                    for (IMUser user : users) {
                        cacheUser(user);
                    }
                    if (callback != null) {
                        callback.onSuccess(users);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(e);
                    }
                }
            }
        });
    }

    /**
     * Clears initialized before the fetch and sets it again only on success, so until a fetch
     * succeeds loadFriends goes back to the server. The requested key overwrites the decoded
     * username, which cacheUser later uses as the cache key.
     */
    private void loadContact(final String userKey, final ResultCallback<IMUser> callback) {
        initialized = false;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    IMUser user = getContactApi().fetchContact(userKey);
                    user.setUsername(userKey);
                    if (callback != null) {
                        callback.onSuccess(user);
                    }
                    initialized = true;
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(e);
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns at once while a sync is running. For each joined group fetched from the server,
     * members are requested only when isGroupSynced finds a sampled member missing. The flag is
     * cleared on both success and failure so later calls can run.
     */
    private void syncGroups(final ConversationCategory callback) {
        if (syncingGroups) {
            return;
        }

        syncingGroups = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // isGroupSynced reads userCache without a null check, so the cache has to be
                // loaded first.
                if (userCache == null) {
                    userCache = getContactStore().loadAll();
                }

                try {
                    List<EMGroup> groups = EMClient.getInstance().groupManager().getJoinedGroupsFromServer();
                    for (EMGroup group : groups) {
                        if (!isGroupSynced(group)) {
                            List<IMUser> users = getContactApi().fetchGroupMembers(group.getGroupId());
                            for (IMUser user : users) {
                                cacheUser(user);
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    initialized = true;
                    syncingGroups = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    initialized = false;
                    syncingGroups = false;
                    if (callback != null) {
                        callback.onError(e);
                    }
                }
            }
        });
    }

    // Samples two random members; the group counts as synced only if both are cached.
    private boolean isGroupSynced(EMGroup group) {
        List<String> members = group.getMembers();
        if (members == null || members.size() == 0) {
            return true;
        }

        // Draws are made with replacement and may hit the same member twice. With 10 members of
        // which 9 are cached, each draw passes with chance 0.9, so the group counts as synced
        // about 81 percent of the time and is refetched otherwise. A null or empty member list
        // counts as synced.
        Random r = new Random();
        if (!userCache.containsKey(members.get(r.nextInt(members.size())))) {
            return false;
        }

        if (!userCache.containsKey(members.get(r.nextInt(members.size())))) {
            return false;
        }
        return true;
    }

    /**
     * Returns without calling the callback if a load is already running. The empty string makes
     * fetchFriends leave out friendId. If the success callback throws, the catch block clears
     * initialized and passes that exception to onError.
     */
    private void loadFriendsInternal(final ResultCallback<List<IMUser>> callback) {
        if (loadingFriends) {
            return;
        }

        loadingFriends = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<IMUser> users = getContactApi().fetchFriends("");
                    if (callback != null) {
                        callback.onSuccess(users);
                    }
                    initialized = true;
                    loadingFriends = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    initialized = false;
                    loadingFriends = false;
                    if (callback != null) {
                        callback.onError(e);
                    }
                }
            }
        });
    }

    /**
     * Plain-text form without font tags.
     */
    public String describeEvent(List<String> usernames, int operation, String groupId) {
        return describeEventHighlighted(usernames, operation, groupId, false);
    }

    // operation: 12 invited, 13 joined, 14 left, 15 removed
    public String describeEventHighlighted(List<String> usernames, int operation, String groupId, boolean highlight) {
        // Builds an optional inviter prefix, then the names, then an action phrase. A list that
        // CollectionUtils.isNotEmpty rejects yields an empty string. Only operation 12 gets a
        // prefix, and only when the group is known locally: first person if the current IM user
        // owns it, otherwise the owner's display name.
        if (!CollectionUtils.isNotEmpty(usernames)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        if (operation == 12) {
            EMGroup group = EMClient.getInstance().groupManager().getGroup(groupId);
            if (group != null) {
                String ownerId = EMClient.getInstance().getCurrentUser();
                if (ownerId.equals(group.getOwner())) {
                    sb.append("我邀请了 ");
                } else {
                    if (highlight) {
                        sb.append("<font color='#90540A'>");
                    }
                    sb.append(getDisplayName(group.getOwner()));
                    if (highlight) {
                        sb.append("</font>");
                    }
                    sb.append(" 邀请了 ");
                }
            }
        }

        // Names are appended as given, not looked up, each wrapped in a font tag when highlight is
        // set. They are separated by 、 plus a space, with a trailing space before the action. For
        // example, names a and b with operation 14 give a、 b and then the leave phrase. An unknown
        // operation leaves just a、 b with its trailing space.
        int count = usernames.size();
        for (int i = 0; i < count; i++) {
            String username = usernames.get(i);
            if (highlight) {
                sb.append("<font color='#90540A'>");
            }
            sb.append(username);
            if (highlight) {
                sb.append("</font>");
            }
            if (i < count - 1) {
                sb.append("、 ");
            } else {
                sb.append(" ");
            }
        }

        String action = "";
        switch (operation) {
            case 12:
                action = "加入了圈子";
                break;
            case 14:
                action = "已退出圈子";
                break;
            case 15:
                action = "被踢出了圈子";
                break;
            case 13:
                action = "加入了圈子";
                break;
        }
        sb.append(action);

        return sb.toString();
    }

    public String describeEventJson(JSONArray usernames, int operation, String groupId) throws JSONException {
        return describeEventJsonHighlighted(usernames, operation, groupId, false);
    }

    /**
     * Produces the same text from a JSONArray but has no empty check, so an empty array yields
     * only the prefix and action. getString can throw JSONException for an element it cannot read.
     */
    public String describeEventJsonHighlighted(JSONArray usernames, int operation, String groupId, boolean highlight) throws JSONException {
        StringBuilder sb = new StringBuilder();

        if (operation == 12) {
            EMGroup group = EMClient.getInstance().groupManager().getGroup(groupId);
            if (group != null) {
                String ownerId = EMClient.getInstance().getCurrentUser();
                if (ownerId.equals(group.getOwner())) {
                    sb.append("我邀请了 ");
                } else {
                    if (highlight) {
                        sb.append("<font color='#90540A'>");
                    }
                    sb.append(getDisplayName(group.getOwner()));
                    if (highlight) {
                        sb.append("</font>");
                    }
                    sb.append(" 邀请了 ");
                }
            }
        }

        int count = usernames.length();
        for (int i = 0; i < count; i++) {
            String username = usernames.getString(i);
            if (highlight) {
                sb.append("<font color='#90540A'>");
            }
            sb.append(username);
            if (highlight) {
                sb.append("</font>");
            }
            if (i < count - 1) {
                sb.append("、 ");
            } else {
                sb.append(" ");
            }
        }

        String action = "";
        switch (operation) {
            case 12:
                action = "加入了圈子";
                break;
            case 13:
                action = "加入了圈子";
                break;
            case 14:
                action = "已退出圈子";
                break;
            case 15:
                action = "被踢出了圈子";
                break;
        }
        sb.append(action);

        return sb.toString();
    }

    /**
     * CopyOnWriteArrayList lets listeners add or remove themselves while a notification loop
     * iterates. Adding the same listener twice makes it called twice.
     */
    public void addFriendsListener(ResultCallback<List<IMUser>> listener) {
        if (friendsListeners == null) {
            friendsListeners = new CopyOnWriteArrayList<>();
        }
        friendsListeners.add(listener);
    }

    public void removeFriendsListener(ResultCallback<List<IMUser>> listener) {
        if (friendsListeners != null && !friendsListeners.isEmpty()) {
            friendsListeners.remove(listener);
        }
    }

    /**
     * Usually reached from executor tasks such as addContact's fetch, syncAll or deleteContact, so
     * listeners run on those threads.
     */
    private void notifyFriendsListeners(List<IMUser> users) {
        if (friendsListeners == null || friendsListeners.isEmpty()) {
            return;
        }

        for (ResultCallback<List<IMUser>> callback : friendsListeners) {
            callback.onSuccess(users);
        }
    }

    public void addUserListener(ResultCallback<List<IMUser>> listener) {
        if (userListeners == null) {
            userListeners = new CopyOnWriteArrayList<>();
        }
        userListeners.add(listener);
    }

    public void removeUserListener(ResultCallback<List<IMUser>> listener) {
        if (userListeners != null && !userListeners.isEmpty()) {
            userListeners.remove(listener);
        }
    }

    /**
     * User listeners share the list-typed callback, so each notification wraps the one user in a
     * single-element list.
     */
    private void notifyUserListeners(IMUser user) {
        if (userListeners == null || userListeners.isEmpty()) {
            return;
        }

        List<IMUser> users = new ArrayList<>(1);
        users.add(user);
        for (ResultCallback<List<IMUser>> callback : userListeners) {
            callback.onSuccess(users);
        }
    }

    /**
     * Clears login-bound state so the next access rebuilds self from UserManager and the cache
     * from the store. Listeners, loadingFriends and syncingGroups are left as they are.
     */
    public void reset() {
        initialized = false;
        selfUser = null;
        userCache = null;
    }
}
