/*
 * Title-bar variant of the message center: a single "清空" action bar item asks the NoticeFragment
 * to clear all messages, and the layout comes from act_msg_center_new.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.device.DeviceInfo;

import com.core.sdk.core.ActionBarConfig;
import com.core.sdk.core.Event;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.fragment.NoticeFragment;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterActivityNew extends SupperActivity {

	public static Intent createIntent(Context context) {
		return new Intent(context, MessageCenterActivityNew.class);
	}

	@Override
	protected ActionBarConfig onActionBarCreate() {
		ActionBarConfig config = new ActionBarConfig("消息中心");
		List<ActionBarConfig.ActionBarItem> itemList = new ArrayList<ActionBarConfig.ActionBarItem>();
		// The "清空" text is built at size 16 and made clickable so that taps reach
		// onActionBarClick.
		ActionBarConfig.ActionBarItem item = new ActionBarConfig.ActionBarItem(getTopTextView("清空", 16));
		item.setClickable(true);
		itemList.add(item);
		config.setItems(itemList);
		return config;
	}

	@Override
	public void onActionBarClick(View v) {
		// Every action bar click sends the clear-all event to the NoticeFragment location, since
		// the bar holds only one item.
		Event evt = new Event(findLocation(NoticeFragment.class), DeviceInfo.EVENT_CLEAR_ALL_MESSAGES_ASKED);
		sendEvent(evt);
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected int getContentView() {
		return R.layout.act_msg_center_new;
	}

}
