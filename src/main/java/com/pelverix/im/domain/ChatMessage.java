/*
 * Wraps a Hyphenate EMMessage as the chat UI's IMessage. The constructor reads the sender, time,
 * direction and custom attributes once, picks a MessageType ordinal, fills text, media path or
 * book extras, and then maps the SDK status through updateStatus. Later changes to the EMMessage
 * are not reflected unless the setters or updateTimeString are called. The second constructor
 * builds a message with no EMMessage behind it, leaving emMessage null, time 0, timeString null
 * and status CREATED.
 */
package com.pelverix.im.domain;

import android.text.TextUtils;

import com.cq.lanniser.imui.commons.models.IMessage;
import com.cq.lanniser.imui.commons.models.IUser;
import com.cq.lanniser.imui.utils.DateUtil;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.util.DateUtils;
import com.pelverix.im.IMHelper;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;

public class ChatMessage implements IMessage{
	
	private String msgId;
	private EMMessage emMessage;
	private IUser fromUser;
	private long time;
	private String timeString;
	private MessageStatus messageStatus = MessageStatus.CREATED;
	private String text;
	private String mediaFilePath;
	private long duration;
	private int progress;
	private int type;
	
	private HashMap<String,String> extras;
	
	/**
	 * The custom messageType attribute is checked before the body type, so a text body tagged
	 * messageType 2 becomes EVENT rather than SEND_TEXT or RECEIVE_TEXT; a message matching no
	 * branch keeps type 0.
	 */
	public ChatMessage(EMMessage emMessage){
		this.emMessage = emMessage;
		this.msgId=emMessage.getMsgId();
		// Without a sender id the data-store lookup is skipped and fromUser stays null.
		if (!TextUtils.isEmpty(emMessage.getFrom())) {
			this.fromUser = IMHelper.getInstance().getDataStore().getContact(emMessage.getFrom());
		}
		this.time = emMessage.getMsgTime();
		updateTimeString(emMessage.getMsgTime());
		boolean isSend = EMMessage.Direct.SEND == emMessage.direct();
		// An absent attribute reads as 0, which matches none of the custom branches and falls
		// through to the body-type checks.
		int xnMsgType = emMessage.getIntAttribute("messageType", 0);

		//messageType 1: 分享书籍
		if(emMessage.getBooleanAttribute("isShareBook", false) || xnMsgType == 1){
			type = (isSend ? MessageType.SEND_BOOK : MessageType.RECEIVE_BOOK).ordinal();
			// Sized for the up to five keys put below; BookValid is only added for group chats.
			extras = new HashMap<>(5);
			extras.put("BookId", emMessage.getStringAttribute("BookId", "UnknownBookId"));
			extras.put("BookName", emMessage.getStringAttribute("BookName", "UnknownBookName"));
			extras.put("BookCover", emMessage.getStringAttribute("BookCover", ""));
			extras.put("BookAuthor", emMessage.getStringAttribute("BookAuthor", "UnknownBookAuthor"));
			if(emMessage.getChatType() == EMMessage.ChatType.GroupChat) {
				// BookValid is "0" when DateUtil.isExceedDays(msgTime, 3) is true, otherwise "1".
				extras.put("BookValid", DateUtil.isExceedDays(emMessage.getMsgTime(), 3) ? "0" : "1");
			}
		}
		//messageType 2: 文本通知事件
		else if(xnMsgType == 2)
		{
			type = MessageType.EVENT.ordinal();
			// The cast requires a messageType 2 message to carry a text body; any other body
			// throws ClassCastException.
			text = ((EMTextMessageBody) emMessage.getBody()).getMessage();
		}
		//messageType 12-15: 群成员相关事件
		else if(xnMsgType >= 12 &&
				xnMsgType <= 15)
		{
			type = MessageType.EVENT.ordinal();
			// Outside group chats the event gets no text, so getText returns null for it.
			if (EMMessage.ChatType.GroupChat == emMessage.getChatType())
			{
				try
				{
					JSONArray members = emMessage.getJSONArrayAttribute("members");
					text = IMHelper.getInstance().getDataStore().describeEventJson(members, xnMsgType, emMessage.getTo());
				}
				catch (Exception e)
				{
					e.printStackTrace();

					// If the members JSON cannot be read or described, the raw body text is shown
					// instead, or "" when the body is not text.
					text = (emMessage.getBody() instanceof EMTextMessageBody)
							? ((EMTextMessageBody) emMessage.getBody()).getMessage() : "";
				}
			}
		}
		else if(EMMessage.Type.TXT == emMessage.getType()){
			//聊天
			type = (isSend?MessageType.SEND_TEXT:MessageType.RECEIVE_TEXT).ordinal();
			text = ((EMTextMessageBody)emMessage.getBody()).getMessage();
		}else if(EMMessage.Type.IMAGE == emMessage.getType()){
			//图片
			type = (isSend?MessageType.SEND_IMAGE:MessageType.RECEIVE_IMAGE).ordinal();
			// Holds the image's remote URL, not a local path; setMediaFilePath can replace it.
			mediaFilePath = ((EMImageMessageBody)emMessage.getBody()).getRemoteUrl();
		}

		// Runs after the type is chosen; direction decides whether in-progress, success and fail
		// map to the SEND_ or RECEIVE_ status.
		updateStatus(emMessage.status(),isSend);
	}
	
	public ChatMessage(String msgId,String text,int type) {
		this.msgId = msgId;
		this.text = text;
		this.type = type;
	}
	
	private void updateStatus(EMMessage.Status emStatus,boolean isSend){
		switch (emStatus) {
		case CREATE:
			this.messageStatus = MessageStatus.CREATED;
			break;
		case INPROGRESS:
			this.messageStatus = isSend?MessageStatus.SEND_GOING:MessageStatus.RECEIVE_GOING;
			break;
		case SUCCESS:
			this.messageStatus = isSend?MessageStatus.SEND_SUCCEED:MessageStatus.RECEIVE_SUCCEED;
			break;
		case FAIL:
			this.messageStatus = isSend?MessageStatus.SEND_FAILED:MessageStatus.RECEIVE_FAILED;
			break;
		default:
			this.messageStatus = MessageStatus.CREATED;
			break;
		}
	}

	public EMMessage getEmMessage() {
		return emMessage;
	}
	
	@Override
	public String getMsgId() {
		return msgId;
	}

	public void setFromUser(IUser fromUser) {
		this.fromUser = fromUser;
	}
	@Override
	public IUser getFromUser() {
		// Never returns null: a message without a known sender yields a new IMUser with id "0" on
		// each call.
		return fromUser==null?new IMUser("0"):fromUser;
	}

	@Override
	public int getType() {
		return type;
	}

	public void setTimeString(String timeString) {
		this.timeString = timeString;
	}
	
	/**
	 * setTime does not call this, so callers changing the time must refresh the string themselves.
	 */
	public void updateTimeString(long time){
		this.timeString = DateUtils.getTimestampString(new Date(time));
	}
	@Override
	public String getTimeString() {
		return timeString;
	}

	@Override
	public long getTime() {
		return time;
	}
	
	public void setTime(long time) {
		this.time = time;
	}

	@Override
	public MessageStatus getMessageStatus() {
		return messageStatus;
	}
	
	public void setMessageStatus(MessageStatus messageStatus) {
		this.messageStatus = messageStatus;
	}


	@Override
	public String getText() {
		return text;
	}

	public void setMediaFilePath(String mediaFilePath) {
		this.mediaFilePath = mediaFilePath;
	}
	@Override
	public String getMediaFilePath() {
		return mediaFilePath;
	}

	@Override
	public long getDuration() {
		return duration;
	}
	
	public void setProgress(int progress) {
		this.progress = progress;
	}

	@Override
	public int getProgress() {
		return progress;
	}

	@Override
	public HashMap<String, String> getExtras() {
		// Null for messages that are not shared books unless setExtras was called.
		return extras;
	}

	public void setExtras(HashMap<String, String> extras) {
		this.extras = extras;
	}

	
}
