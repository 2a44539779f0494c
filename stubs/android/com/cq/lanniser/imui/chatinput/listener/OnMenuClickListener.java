// Stand-in for the renamed Aurora IMUI chat views (com.cq.lanniser.imui, not served): what the input view's buttons ask of the host.
package com.cq.lanniser.imui.chatinput.listener;

import android.text.Spannable;

import com.cq.lanniser.imui.chatinput.model.FileItem;

import java.util.List;

public interface OnMenuClickListener {
    /** Returns true when the text was sent, so the input is cleared. */
    boolean onSendTextMessage(Spannable input);

    void onSendFiles(List<FileItem> list);

    boolean switchToMicrophoneMode();

    boolean switchToGalleryMode();

    boolean switchToCameraMode();

    boolean switchToEmojiMode();

    boolean switchToMoreMode();
}
