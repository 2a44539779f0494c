/*
 * Looks in the clipboard for an invite code or a block of distribution info and resolves it. The
 * constructor reads the clipboard and clears it at once. run then tries the invite-code marker
 * first and tries the distribution-info marker only when no code is found. A code is resolved to
 * its user through the server API, while distribution info is parsed from JSON into the object
 * returned by getInviteInfo. When nothing valid is found, the original clipboard text is copied
 * back.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.ReadUploadInfo;
import com.pelverix.model.User;
import com.pelverix.model.UserInfo2;
import com.pelverix.util.UserManager;
import com.core.sdk.core.Logger;
import app.api.ServerApi;
import kit.ClipboardUtil;
import kit.GsonUtil;
import kit.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InviteCodeTask extends BaseRoboAsyncTask {
    private final String tag = InviteCodeTask.class.getSimpleName();
    // 邀请码
    private String inviteCode;

    // 别名
    private String codeSuffix;

    // 是否已读取有效的邀请码
    private volatile boolean hasInvite = false;

    private String from;

    // 分销信息
    private ReadUploadInfo inviteInfo;

    // 原始的剪贴板文本
    private String clipboardText;

    // 邀请码对应的用户
    private UserInfo2 inviteUser;

    @Inject
    ServerApi userService;

    public InviteCodeTask(Context context, String from) {
        super(context);
        // If paste fails, clipboardText stays null and run reports no invite. The clipboard is
        // emptied right after reading, before run executes.
        try {
            this.from = from;
            Logger.e(tag, "from=" + from);
            clipboardText = ClipboardUtil.paste(context);
            Logger.e(tag, "from=" + from + ",text=" + clipboardText);
            ClipboardUtil.clear(this.getContext()); // 读取即清空
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected Object run() throws Exception {
        return this.parseInviteCode();
    }

    protected Boolean parseInviteCode() throws Exception {
        try {
            if (StringUtil.isEmpty(clipboardText))
                return hasInvite;
            List<String> codes = extractCodes(clipboardText);
            if (codes != null && codes.size() > 0) {
                String code = codes.get(0); // 取第一条
                // An alias may follow "@": "abc@x1" gives code "abc" and alias "x1", "abc" gives
                // no alias, and "a@b@c" keeps only "a" and "b".
                String[] codeArray = code.split("@");
                inviteCode = codeArray[0]; // 不带别名
                if(codeArray.length >= 2)
                    codeSuffix = codeArray[1]; // 取别名
                // A lookup error or a null response reaches the outer catch with hasInvite still
                // false, so the clipboard is restored.
                inviteUser = userService.getUserInfoByCode(inviteCode).getUser();
                if (inviteUser != null) {
                    hasInvite = true;
                    User currUser = UserManager.getLoginUser();
                    // When the code belongs to the logged-in user (IDs compared ignoring case),
                    // inviteUser is dropped but hasInvite stays true, so the clipboard is not
                    // restored.
                    if (currUser != null && StringUtil.isNotEmpty(currUser.getUserID()) && currUser.getUserID().equalsIgnoreCase(inviteUser.getId())) {
                        inviteUser = null; // 不能是本人
                    }
                }
                // Once a code marker is found, distribution info is never checked, even if the
                // lookup found no user.
                return hasInvite; // 解析操作结束，直接返回
            }
            codes = extractInviteInfo(clipboardText);
            if (codes != null && codes.size() > 0) {
                inviteCode = codes.get(0); // 取第一条
                try {
                    Type type=new TypeToken<ReadUploadInfo>(){}.getType();
                    // A parse failure is printed and leaves hasInvite false. On success, the
                    // clipboard is cleared again.
                    inviteInfo = GsonUtil.getGson().fromJson(inviteCode, type);
                    hasInvite = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }finally {
                    if (StringUtil.isNotEmpty(clipboardText) && inviteInfo != null) {
                        clearClipboard();
                    }
                }
            }
            return hasInvite;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Puts the original text back whenever no valid invite was recognised, including after
            // an exception.
            if (StringUtil.isNotEmpty(clipboardText) && !hasInvite) {
                ClipboardUtil.copy(clipboardText, getContext());
            }
        }
        return hasInvite;
    }

    private void clearClipboard() {
        try {
            ClipboardUtil.clear(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean isOpened() {
        return false;
    }

    public ReadUploadInfo getInviteInfo() {
        return inviteInfo;
    }

    /**
     * 提取邀请码
     */
    private static List<String> extractCodes(String text) {
        // Captures the letters, digits, underscores and "@" that sit between the marker and "#".
        // Every match is collected, but the caller uses only the first.
        Pattern p = Pattern.compile("#邀请码([a-zA-Z0-9_@]+)#");
        Matcher m = p.matcher(text);
        List<String> result = new ArrayList<String>();
        while (m.find())
            result.add(m.group(1));
        return result;
    }

    /**
     * 提取分销信息
     */
    private static List<String> extractInviteInfo(String text) {
        // The greedy group runs from the brace right after the marker to the last "}#" on the same
        // line, so nested braces stay inside the captured JSON.
        Pattern p = Pattern.compile("#分销信息(\\{.*(?=\\})\\})#");
        Matcher m = p.matcher(text);
        List<String> result = new ArrayList<String>();
        while (m.find())
            result.add(m.group(1));
        return result;
    }
}
