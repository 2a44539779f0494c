/*
 * Styles a span of text as a link in a fixed color without underline and, when tapped, opens the
 * user agreement page in the in-app web activity. The agreement URL comes from the loaded app
 * config, or from a built-in address when no config is loaded. Two static helpers build URLs:
 * addAppParams adds the app name under two query keys, and appendUrlSuffix joins a raw query
 * string onto a URL.
 */
package com.pelverix.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.api.AppConfigLoader;
import app.response.UrlConfig;
import com.pelverix.activity.BarHasSharedWebActivity;
import kit.StringUtil;
import kit.UrlParams;

import java.util.HashMap;
import java.util.Map;

public class CustomClickableSpan extends ClickableSpan {
	private Context context;
	private View.OnClickListener clickListener;

	public CustomClickableSpan(Context context) {
		this.context = context;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setColor(Color.parseColor("#00c6ff"));
		ds.setUnderlineText(false);
	}

	@Override
	public void onClick(View widget) {
		try {
			UrlConfig urlInfo = AppConfigLoader.getUrlInfo();
			String userAgreeMentUrl = null;
			// A null config falls back to the built-in address; a non-null config is used as it
			// is, even if its agreement URL is empty.
			if(urlInfo==null){
				userAgreeMentUrl="https://act.reader.example/app-service-agreement?hostsdk=unshareable";
			}else{
				userAgreeMentUrl = urlInfo.getUserAgreement();
			}
			String title = "用户协议";
			Intent intent = BarHasSharedWebActivity.createIntent(context, title, userAgreeMentUrl, false);
			intent.putExtra("IS_USER_AGREE_MENT",true);
			context.startActivity(intent);
			// The extra listener runs only after startActivity returns without throwing; any
			// failure in the lookup or the launch is printed and swallowed.
			if(clickListener!=null){
				clickListener.onClick(widget);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public static String addAppParams(String url,String appName) {
		if(StringUtil.isNotEmpty(url)){
			url=url.trim();
		}
		Map<String, String> kvs = new HashMap<String, String>();
		kvs.put("app", appName);
		kvs.put("app2",appName);
		return UrlParams.appendParams(url, kvs);
	}

	/** Appends "key=value&..." to the URL's query ("?" or "&" as the URL needs). */
	public static String appendUrlSuffix(String url, String suffix) {
		if (StringUtil.isEmpty(suffix)) return url;
		// A leading '?' or '&' is dropped so it is not doubled: "a?x=1" with "&y=2" gives
		// "a?x=1&y=2", and "a" with "y=2" gives "a?y=2".
		suffix = suffix.replaceFirst("^[?&]", "");
		return url + (url.contains("?") ? "&" : "?") + suffix;
	}

}
