/*
 * Fetches the C-type and U-type server message lists for the logged-in user, or for the cached
 * device id when there is none, merges them and sorts them with DateTimeComparator. Each list
 * fetch is guarded separately, so one failing source still yields the other's messages. When asked
 * to, it also queries for new IM messages and stores the answer in imEnabled. The static part
 * keeps a map of message id to status, loaded once from the version-specific data file and written
 * back whole after each saveStatus call.
 */
package servermessage;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.AdvSwitch;
import com.pelverix.model.Message2;
import com.pelverix.model.User;
import com.pelverix.util.DateTimeComparator;
import com.pelverix.util.FileUtil;
import com.pelverix.util.UserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.api.ReaderApi;
import app.device.DeviceInfo;
import kit.GsonUtil;
import kit.StringUtil;
import kit.TextFileUtil;

public class ServerMessageTask extends BaseRoboAsyncTask<List<Message2>> {

    @Inject
    ReaderApi messageService;

    /**
     * Stays false with the protected constructor, which skips the IM check.
     */
    private boolean checkIm;
    private boolean imEnabled;

    public ServerMessageTask(Context context, boolean checkIm) {
        super(context);
        this.checkIm = checkIm;
    }

    protected ServerMessageTask(Context context) {
        super(context);
    }

    @Override
    protected List<Message2> run() throws Exception {
        return loadMessages();
    }

    protected List<Message2> loadMessages() throws Exception {
        // Device id is the fallback when no user or an empty user id is present.
        String userId = DeviceInfo.getCachedDeviceId();

        User user = UserManager.getUser();
        if (user != null && StringUtil.isNotEmpty(user.getUserID())) {
            userId = user.getUserID();
        }

        List<Message2> messagesC = null;
        List<Message2> messagesU = null;
        try {
            /**
             * 会存在读取C类型消息和U类型消息出现异常的情况，需要catch住
             */
            messagesC = messageService.getMessageListC(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            messagesU = messageService.getMessageListU(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // C messages go in before U messages; the sort below then orders them by
        // DateTimeComparator.
        List<Message2> messages = new ArrayList<Message2>();

        if (messagesC != null) {
            messages.addAll(messagesC);
        }
        if (messagesU != null) {
            messages.addAll(messagesU);
        }

        if (messages.size() != 0) {
            Collections.sort(messages, new DateTimeComparator());
        }

        // Requires both the constructor flag and the IM switch; a failure leaves imEnabled
        // unchanged.
        if (checkIm && AdvSwitch.im_is_opened()) {
            try {
                imEnabled = messageService.checkNewImMsg();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return messages;
    }

    @Override
    protected boolean isOpened() {
        return false;
    }


    /**
     * Shared by all instances; after the first load it is never reread from disk, so it reflects
     * only this class's own writes.
     */
    private static Map<String, String> handedCache;

    private static String cacheFilePath() {
        // This is the same file that HandedMessageStore reads again on each lookup. This class
        // keeps its own in-memory map, loaded once.
        return FileUtil.getDataDir() + "server_message_handed_" + DeviceInfo.getVersionCode() + ".data";
    }

    private static void loadHandedCache() {

        if (handedCache != null) return;

        handedCache = new LinkedHashMap<String, String>();

        Map<String, String> cacheMap = new HashMap<String, String>();

        try {
            String json = TextFileUtil.getTextByFilePath(cacheFilePath());
            if (StringUtil.isNotEmpty(json)) {
                Gson gson = GsonUtil.getGson();
                cacheMap = gson.fromJson(json, new TypeToken<Map<String, String>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cacheMap.size() > 0) {
            handedCache.putAll(cacheMap);
        }
    }

    public static void saveStatus(String messageId, String status) {
        loadHandedCache();
        // Compound ids are split and each part gets the same status; "a:::b" with "readed" stores
        // both "a" and "b".
        if (messageId.contains(":::")) {
            String[] temp = messageId.split(":::");
            for (String m : temp) {
                handedCache.put(m, status);
            }
        } else {
            handedCache.put(messageId, status);
        }

        try {
            // The whole map is serialized and written each time; a write failure is printed and
            // the in-memory map keeps the change.
            String json = GsonUtil.getGson().toJson(handedCache);
            TextFileUtil.saveTextToFilePath(cacheFilePath(), json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isHanded(String messageId) {
        loadHandedCache();
        return handedCache.containsKey(messageId);
    }

    public static boolean isReaded(String messageId) {
        loadHandedCache();
        // Status matches ignoring case, so "Readed" also counts; an id absent from the map returns
        // false.
        return handedCache.containsKey(messageId) && handedCache.get(messageId).equalsIgnoreCase("readed");
    }

    public static boolean isDeleted(String messageId) {
        loadHandedCache();
        return handedCache.containsKey(messageId) && handedCache.get(messageId).equalsIgnoreCase("delete");
    }
}
