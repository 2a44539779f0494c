package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.db.UserDao;
import com.pelverix.model.User;
import app.api.ReaderApi;
import com.pelverix.util.FileUtil;

import java.io.File;

/**
 * Sends the account's new nickname, gender, intro and optional avatar file to the server. Only
 * after the server reports success does it mirror those values into the locally stored user and
 * move the avatar file to that user's icon path. Requires a high login level.
 */
public class ProfileUpdateTask extends AccountAuthenticatedTask {

    @Inject
    ReaderApi profileService;
    @Inject
    UserDao userDao;

    private String nickName;
    private String gender;
    private String intro;
    private File avatarFile;

    @Override
    protected Object run(Account account) throws Exception {
        return this.updateProfile(account);
    }

    public ProfileUpdateTask(Context context, String nickName, String gender, String intro, File avatarFile) {
        super(context);
        this.nickName = nickName;
        this.gender = gender;
        this.intro = intro;
        this.avatarFile = avatarFile;
    }

    protected Boolean updateProfile(Account account) throws Exception {
        boolean success = profileService.updateUserDetail(account.name, nickName, gender, intro, avatarFile);
        // Local changes happen only after the server accepted the update, so a failure leaves the
        // stored user untouched.
        if (success) {
            User user = userDao.getUser(account.name);
            if (user != null) {
                user.setGender(gender);
                user.setUserIntro(intro);
                user.setNickName(nickName);
                userDao.saveOrUpdateUser(user);
            }
            // The avatar is copied to the user's icon path, then the source is removed by rename.
            // Any error here is ignored, so the method still returns true when the server update
            // succeeded.
            if (avatarFile != null && user != null) {
                try {
                    String from = avatarFile.getAbsolutePath();
                    String to = com.pelverix.util.FileUtil.getUserIconPath(user.getUserID());
                    FileUtil.copyFile(from, to);
                    FileUtil.deleteFileByRename(from);
                } catch (Exception e) {
                }

            }
        }
        return success;
    }

    @Override
    public LoginLevel getCheckLoginLevel() {
        return LoginLevel.HIGH;
    }
}
