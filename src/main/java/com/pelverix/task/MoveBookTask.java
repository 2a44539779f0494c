/*
 * Moves each top-level entry of the old books folder into the new folder one at a time, then
 * stores the new path as the books' folder through UserManager.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.util.UserManager;

import org.zeroturnaround.zip.commons.FileUtils;

import java.io.File;

/**
 * Moves the books' folder to another storage place and makes it the books' folder; true when it
 * was moved.
 */
public class MoveBookTask extends BaseRoboAsyncTask {

    private final String oldPath;

    private final String newPath;

    public MoveBookTask(Context context, String oldPath, String newPath) {
        super(context);
        this.oldPath = oldPath;
        this.newPath = newPath;
    }

    @Override
    protected Object run() throws Exception {
        File from = new File(oldPath);
        File to = new File(newPath);
        // Canonical paths catch one folder written two ways, such as "/a/b" and "/a/c/../b"; in
        // that case nothing moves and the stored path stays as it was.
        if (from.getCanonicalPath().equals(to.getCanonicalPath())) return false;
        if (from.isDirectory()) {
            to.mkdirs();
            File[] children = from.listFiles();
            if (children != null) {
                for (File child : children) {
                    File dest = new File(to, child.getName());
                    // Each entry keeps its name under the new folder. An exception from a move
                    // ends the loop, so earlier entries stay moved and the stored path is not
                    // changed.
                    if (child.isDirectory()) FileUtils.moveDirectory(child, dest);
                    else FileUtils.moveFile(child, dest);
                }
            }
        } else {
            // An old path that is not a folder moves nothing, but the new folder is still made and
            // becomes the books' folder.
            to.mkdirs();
        }
        UserManager.setBookDirPath(newPath);
        return true;
    }

    @Override
    protected int getRetryCount() {
        return 0;
    }
}
