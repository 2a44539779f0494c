// Stand-in for the renamed Aurora IMUI chat views (com.cq.lanniser.imui, not served): a message the list shows. getType() is a MessageType ordinal.
package com.cq.lanniser.imui.commons.models;

import java.util.HashMap;

public interface IMessage {
    enum MessageType { EVENT, SEND_TEXT, RECEIVE_TEXT, SEND_IMAGE, RECEIVE_IMAGE, SEND_BOOK, RECEIVE_BOOK }

    enum MessageStatus { CREATED, SEND_GOING, SEND_SUCCEED, SEND_FAILED, RECEIVE_GOING, RECEIVE_SUCCEED, RECEIVE_FAILED }

    String getMsgId();

    IUser getFromUser();

    int getType();

    String getTimeString();

    long getTime();

    MessageStatus getMessageStatus();

    String getText();

    String getMediaFilePath();

    long getDuration();

    int getProgress();

    HashMap<String, String> getExtras();
}
