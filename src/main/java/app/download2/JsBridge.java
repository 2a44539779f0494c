/*
 * Static methods that web pages call to reach native features. They cover sharing, opening books,
 * lists, search and login, downloading books, recording stats, account changes and payment, and
 * each reports back to the page through onJsCallback, which runs one of the host_sdk success,
 * error or cancel functions. Many requests are chains of async tasks, where each onSuccess starts
 * the next task or sends the final callback. Static state links separate calls: curStatisticInfo
 * is set by setWebStatisticsParams and used once by the next navigation, h5SourceFrom is set
 * through setShareParam and put on outgoing intents, downLoadMap holds per-book download results
 * until checkCallbackJs reports them, and mType records the navigation the page asked for. Order
 * matters: setWebStatisticsParams must run before the navigation call it should tag, because
 * putStatisticsByActivity clears it.
 */
package app.download2;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.core.sdk.core.BaseActivity;
import com.core.sdk.core.Event;
import com.core.sdk.core.Logger;
import com.core.sdk.core.UITask;
import com.google.gson.reflect.TypeToken;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookListActivity;
import com.pelverix.activity.BookSearchActivity;
import com.pelverix.activity.LoginActivityNew;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.OpenVipActivity;
import com.pelverix.activity.PersonalityRecommendCustomActivity;
import com.pelverix.activity.ShareHelper;
import com.pelverix.activity.SpecialBookDetailsActivity;
import com.pelverix.activity.VIPZoneActivity;
import com.pelverix.activity.WebViewActivity;
import com.pelverix.activity.WelfareCenterActivityNew;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.im.ui.GroupPacketActivity;
import com.pelverix.model.BookGroup;
import com.pelverix.model.Book;
import com.pelverix.model.GlobalConfig;
import com.pelverix.model.LandInfo;
import com.pelverix.model.SeriesInfo;
import com.pelverix.model.ShareInfo;
import com.pelverix.model.User;
import com.pelverix.model.VipRechargeItem;
import com.pelverix.task.AddToCartTask;
import com.pelverix.task.AliPayAuthTask;
import com.pelverix.task.BookBatchLoadTask;
import com.pelverix.task.BookDownloadTask;
import com.pelverix.task.BookGroupTask;
import com.pelverix.task.BookImportTask2;
import com.pelverix.task.BookListByIdsTask;
import com.pelverix.task.CheckLoginHighTask;
import com.pelverix.task.LoadTokenTask;
import com.pelverix.task.LoadUserTask;
import com.pelverix.task.LoginTask;
import com.pelverix.task.SaveBookGroupTask;
import com.pelverix.task.UserLogoutTask;
import com.pelverix.util.ColorUtils;
import com.pelverix.util.CustomClickableSpan;
import com.pelverix.util.LandTypeRouter;
import com.pelverix.util.PackageUtils;
import com.pelverix.util.StatUtil;
import com.pelverix.util.UserManager;
import com.qq.e.R;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import analytics.AdStatHelper;
import analytics.AuthToken;
import analytics.StatEvent;
import app.api.ApiClient;
import app.api.AppConfigLoader;
import exception.ChapterLoadException;
import app.device.DeviceInfo;
import app.download.ChapterDownloadTask;
import download.DownloadListener2;
import download.DownloadTask;
import download.TaskType;
import app.pay.PayDispatcher;
import app.pay.PayRequest;
import app.pay.PayTarget;
import app.response.UrlConfig;
import app.stat.PageStat;
import app.stat.PageTitles;
import app.stat.StatAction;
import app.stat.StatRecord;
import app.ui.holder.ActivityUtils;
import kit.GsonUtil;
import kit.StringUtil;
import kit.ToastUtil;
import webclient.JsBridgeChromeClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsBridge {

	/**
	 * Sent to the page as the "sdkVersion" entry of the getInfo result.
	 */
	public static int hostSdkVersion = 9;

	/**
	 * Set by login, getVip and openUserCategory when they start their activity.
	 */
	public static PendingActionType mType = PendingActionType.none;// 记录由H5触发的待处理跳转动作

	private static final String TAG = JsBridge.class.getSimpleName();

	/**
	 * Result codes for onJsCallback: -1 runs cancelCallback, 0 runs errorCallback and 1 runs
	 * successCallback.
	 */
	private final static int CANCEL = -1;

	private final static int FAILED = 0;

	private final static int SUCCESS = 1;

	/**
	 * Runs a host_sdk callback in the page by loading a javascript: URL that wraps params in
	 * single quotes. Backslashes are doubled first so that the later escapes of quotes and line
	 * breaks stay intact. A null params is concatenated as the text null, so the page receives
	 * 'null'. For example, it's ok becomes 'it\'s ok'.
	 */
	public static void onJsCallback(WebView web, int code, String params) {
		// 转义后再拼入JS字符串，避免参数中的引号或换行破坏脚本
		String safeParams = params == null ? null : params.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
		// Any code other than the three constants falls to default and sends nothing to the page.
		switch (code) {
		case CANCEL:
			web.loadUrl("javascript:host_sdk.cancelCallback('" + safeParams + "')");
			break;
		case FAILED:
			web.loadUrl("javascript:host_sdk.errorCallback('" + safeParams + "')");
			break;
		case SUCCESS:
			web.loadUrl("javascript:host_sdk.successCallback('" + safeParams + "')");
			break;
		default:
			break;
		}
	}

	/**
	 * 分享功能
	 * 
	 * @param web
	 * @param title
	 *            标题
	 * @param content
	 *            内容
	 * @param targetUrl
	 *            内容链接
	 * @param imageUrl
	 *            图片链接
	 * @param type
	 *            分享平台
	 */
	public static void share(final WebView web, final String title, final String content, final String targetUrl, final String imageUrl, final String type) {
		// The WebView context is cast to Activity, so this works only in a WebView hosted directly
		// by an activity.
		final ShareHelper shareHelper = new ShareHelper((Activity) web.getContext());
		// Both outcomes report to the page and then dismiss the panel. On success the page gets
		// the platform name, such as WEIXIN, and on failure an empty string.
		shareHelper.shareLink(title, targetUrl, content, imageUrl, type, new ShareCallback() {

			@Override
			public void onSuccess(SHARE_MEDIA targetMedia, ShareHelper shareHelper) {
				onJsCallback(web, SUCCESS, targetMedia.name());
				shareHelper.dismiss();
			}

			@Override
			public void onFailed(ShareHelper shareHelper) {
				onJsCallback(web, FAILED, "");
				shareHelper.dismiss();

			}
		});

		// Shows the panel after the callbacks are in place. The callbacks run later, from the
		// share flow.
		shareHelper.show();
	}

	/**
	 * 分享
	 * 
	 * @param web
	 *            webView
	 * @param json
	 *            分享信息(title, url, description, icon, platforms)
	 */
	public static void share(final WebView web, final String json) {

		// An empty or missing JSON payload is rejected before parsing, so the page gets a specific
		// error message.
		if (StringUtil.isEmpty(json)) {
			onJsCallback(web, FAILED, "json str is empty");
			return;
		}

		ShareInfo pi = null;
		try {
			// A malformed payload throws inside Gson and returns "data exception". A payload that
			// parses to null, such as the text null, is handled by the next check with the same
			// message.
			pi = GsonUtil.getGson().fromJson(json, new TypeToken<ShareInfo>() {

			}.getType());
		} catch (Exception e) {
			e.printStackTrace();
			onJsCallback(web, FAILED, "data exception");
			return;
		}

		if (pi == null) {
			onJsCallback(web, FAILED, "data exception");
			return;
		}

		final ShareHelper shareHelper = new ShareHelper((Activity) web.getContext());

		// Uses the panel variant, so the page can also choose which platforms appear and set the
		// panel title.
		shareHelper.shareLinkWithPanel(pi.getTitle(), pi.getUrl(), pi.getDescription(), pi.getIcon(), pi.getPlatforms(), pi.getPanelTitle(), new ShareCallback() {

			@Override
			public void onSuccess(SHARE_MEDIA targetMedia, ShareHelper shareHelper) {
				onJsCallback(web, SUCCESS, targetMedia.name());
				shareHelper.dismiss();
			}

			@Override
			public void onFailed(ShareHelper shareHelper) {
				onJsCallback(web, FAILED, "");
				shareHelper.dismiss();

			}
		});

		shareHelper.show();

	}

	/**
	 * Share variant chosen by the shareType field: 1 shares a link and 2 shares an image. Any
	 * other value builds the helper but starts no share and sends no callback.
	 */
	public static void postShare(final WebView web, final String json) {
		if (StringUtil.isEmpty(json)) {
			onJsCallback(web, FAILED, "json str is empty");
			return;
		}

		ShareInfo pi = null;
		try {
			pi = GsonUtil.getGson().fromJson(json, new TypeToken<ShareInfo>() {

			}.getType());
		} catch (Exception e) {
			e.printStackTrace();
			onJsCallback(web, FAILED, "data exception");
			return;
		}

		if (pi == null) {
			onJsCallback(web, FAILED, "data exception");
			return;
		}

		// The two-argument constructor with true is used only here, for the postShare flow.
		final ShareHelper shareHelper = new ShareHelper((Activity) web.getContext(), true);

		int shareType = pi.getShareType();
		String title = pi.getTitle();
		String targetUrl = pi.getUrl();
		String content = pi.getDescription();
		String imgUrlOrPath = pi.getIcon();
		String includePlatforms = pi.getPlatforms();

		// A link share passes title, URL, description and icon through unchanged, and the platform
		// filter comes from the payload.
		if (shareType == 1)// 分享H5链接
		{
			shareHelper.postShareLink(title, targetUrl, content, imgUrlOrPath, includePlatforms, new ShareCallback() {

				@Override
				public void onSuccess(SHARE_MEDIA targetMedia, ShareHelper shareHelper) {
					onJsCallback(web, SUCCESS, targetMedia.name());
					shareHelper.dismiss();
				}

				@Override
				public void onFailed(ShareHelper shareHelper) {
					onJsCallback(web, FAILED, "");
					shareHelper.dismiss();

				}
			});
		} else if (shareType == 2)// 分享图片
		{
			// Image shares need an image URL or local path, so an empty icon field fails before
			// the helper is called. The thumbnail comes from a separate field.
			if (StringUtil.isEmpty(imgUrlOrPath)) {
				onJsCallback(web, FAILED, "图片路径为空！");
				return;
			}

			shareHelper.shareImage(imgUrlOrPath, pi.getThumbUrl(), includePlatforms, new ShareCallback() {

				@Override
				public void onSuccess(SHARE_MEDIA targetMedia, ShareHelper shareHelper) {
					onJsCallback(web, SUCCESS, targetMedia.name());
					shareHelper.dismiss();
				}

				@Override
				public void onFailed(ShareHelper shareHelper) {
					onJsCallback(web, FAILED, "");
					shareHelper.dismiss();

				}
			});

		}
	}

	/**
	 * 获取设备信息
	 * 
	 * @param web
	 */
	public static void getInfo(final WebView web) {

		// Loads the auth token first and builds the reply only in onFinally, so the page gets
		// device info even when the token load fails. In that case no token entry is added.
		new LoadTokenTask(web.getContext()) {
			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				// getContext here is the WebView's context, captured when the task is created.
				handGetInfoCallBack(web, web.getContext(), true);
			}
		}.execute();
	}

	/**
	 * Same reply as getInfo but without the token, and with no async step first.
	 */
	public static void getInfoNoToken(WebView web) {
		handGetInfoCallBack(web, web.getContext(), false);
	}

	/**
	 * 获取webView设备返回参数
	 * 
	 * @param web
	 * @param context
	 * @param isNeedToken
	 *            是否需要token
	 */
	private static void handGetInfoCallBack(WebView web, Context context, boolean isNeedToken) {
		// The common API parameters start the map, and every key added below overwrites an entry
		// of the same name.
		Map<String, String> map = ApiClient.getCommonParams();
		try {
			int bgColor = ColorUtils.getBgColor(), textColor = ColorUtils.getTextColor();
			String sBgColor = Integer.toHexString(bgColor), sTextColor = Integer.toHexString(textColor);
			// toHexString of an opaque ARGB colour gives eight digits, for example 0xFF1A2B3C
			// gives "ff1a2b3c". Dropping the first two leaves the RRGGBB form "1a2b3c", which
			// becomes "#1a2b3c".
			if (sBgColor.length() != 6) {
				sBgColor = sBgColor.substring(2);
			}
			if (sTextColor.length() != 6) {
				sTextColor = sTextColor.substring(2);
			}
			map.put("bgColor", "#" + sBgColor);
			map.put("txtColor", "#" + sTextColor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// "-1" means there is no current user. Otherwise "0" marks a temporary user and "1" a
		// regular one, so the default is overwritten only when a user exists.
		map.put("isTempUser", "-1");
		User u = UserManager.getCurrentUser();
		if (u != null) {
			map.put("userId", u.getUserID());
			map.put("isTempUser", u.isTempUser() ? "0" : "1");
		}

		map.put("hobbyId", "" + UserManager.getHobbyId());
		map.put("appTypeCode", String.valueOf(DeviceInfo.getAppType()));
		String verCode = DeviceInfo.getInstance().getAppVersion();
		map.put("version", verCode);
		map.put("osver", Build.VERSION.RELEASE);
		map.put("phoneName", Build.MODEL);
		map.put("appName", context.getString(R.string.app_name));
		map.put("sdkVersion", hostSdkVersion + "");
		// The token is added only for getInfo, and only if LoadTokenTask holds one by then.
		if (isNeedToken) {
			AuthToken authToken = LoadTokenTask.getToken();
			if (authToken != null) {
				map.put("token", authToken.getToken());
			}
		}
		// If the map can't be serialized, the page gets an error callback instead of a partial
		// result.
		try {
			onJsCallback(web, SUCCESS, GsonUtil.getGson().toJson(map));
		} catch (Exception e) {
			e.printStackTrace();
			onJsCallback(web, FAILED, "to json error!");
		}
	}

	/**
	 * 打开书
	 * 
	 * @param web
	 * @param bookID
	 *            书ID
	 */
	public static void openBook(final WebView web, String bookID) {

		// An empty book id fails at once, so no lookup task is started.
		if (StringUtil.isEmpty(bookID)) {
			onJsCallback(web, FAILED, "书籍信息获取失败(id is null)!");
			return;
		}

		handOpenBook(web.getContext(), bookID, web);
	}

	/**
	 * Set by setWebStatisticsParams. Once set, pageFrom is non-empty and pageName is present,
	 * which is why callers can add pageFrom to history without a null check.
	 * putStatisticsByActivity clears it after one use; handOpenBook reads it without clearing.
	 */
	private static PageActionRecord curStatisticInfo = null;// 临时记录H5传来的统计参数

	/**
	 * 根据书籍ID打开书籍
	 * 
	 * @param bookId
	 * @param web
	 */
	private static void handOpenBook(final Context context, final String bookId, final WebView web) {

		// First checks the local book list for the id. If the book is there, the reader opens at
		// once. Otherwise the book is fetched with BookBatchLoadTask and its chapters are loaded
		// before the reader opens.
		List<String> bookIdList = new ArrayList<>();
		bookIdList.add(bookId);

		new BookListByIdsTask(context, bookIdList) {
			@Override
			protected void onSuccess(final Map<String, Book> resultMap) throws Exception {
				super.onSuccess(resultMap);

				// Reads the source event once, before any nested task, so every path below opens
				// the reader with the same value.
				final StatEvent tmpSF = JsBridge.getSF();
				final Activity srcActivity = ActivityUtils.getActivity(web);

				// If no activity can be found from the WebView, nothing happens, because the page
				// history comes from that activity's intent.
				if (srcActivity == null) {
					return;
				}

				// 书已存在
				if (resultMap != null && resultMap.containsKey(bookId)) {
					// ******stat start*******//
					ArrayList<String> history = SupperActivity.getPageHistoryListFromIntent(srcActivity.getIntent());

					// Defaults the source page to the title registered for the hosting activity's
					// class. Saved statistics from the page replace both the source page and the
					// params.
					String pageFrom = PageTitles.getPage(srcActivity.getClass().getName());

					Map<String, Object> params = null;
					if (curStatisticInfo != null) {
						history.addAll(curStatisticInfo.getPageFrom());

						pageFrom = curStatisticInfo.getPageName();
						params = curStatisticInfo.getPageParams();

					}
					// ******stat end*******//
					BookDetailsActivity.openBookReaderWithParams(resultMap.get(bookId), getContext(), tmpSF, pageFrom, params, history);
					return;
				}

				// Book not found locally: loads its metadata remotely. The id is passed alone, so
				// the batch holds at most this one book.
				new BookBatchLoadTask(getContext(), bookId) {
					@Override
					protected void onSuccess(List<Book> books) throws Exception {
						super.onSuccess(books);
						if (books == null || books.size() == 0) {
							return;
						}
						for (final Book temp : books) {
							// The empty strings are passed as the task's third and fourth
							// constructor arguments.
							ChapterDownloadTask needTask = new ChapterDownloadTask(getContext(), temp, "", "") {

								@Override
								protected void onSuccess(Boolean t) throws Exception {
									// The reader opens only if setNeedOpen(true) was applied. That
									// call happens below, before execute.
									if (!isNeedOpen()) {
										return;
									}

									ArrayList<String> history = SupperActivity.getPageHistoryListFromIntent(srcActivity.getIntent());

									String pageFrom = PageTitles.getPage(srcActivity.getClass().getName());

									Map<String, Object> params = null;
									if (curStatisticInfo != null) {
										history.addAll(curStatisticInfo.getPageFrom());

										pageFrom = curStatisticInfo.getPageName();
										params = curStatisticInfo.getPageParams();
									}

									BookDetailsActivity.openBookReaderWithParams(temp, getContext(), tmpSF, pageFrom, params, history);

								}

								@Override
								protected void onException(Exception e) throws RuntimeException {
									// A ChapterLoadException still opens the reader, with the same
									// statistics as the success path. Any other exception shows a
									// retry toast, and the page gets no callback.
									if (e instanceof ChapterLoadException) {
										ArrayList<String> history = SupperActivity.getPageHistoryListFromIntent(srcActivity.getIntent());

										String pageFrom = PageTitles.getPage(srcActivity.getClass().getName());

										Map<String, Object> params = null;
										if (curStatisticInfo != null) {
											history.addAll(curStatisticInfo.getPageFrom());

											pageFrom = curStatisticInfo.getPageName();
											params = curStatisticInfo.getPageParams();
										}
										BookDetailsActivity.openBookReaderWithParams(temp, getContext(), tmpSF, pageFrom, params, history);
									} else {
										super.onException(e);
										ToastUtil.show(getContext(), "打开失败，请点击重试!");
									}
								}
							};

							needTask.setNeedOpen(true);
							needTask.execute();
						}
					}

					@Override
					protected boolean isOpened() {
						return false;
					}

					@Override
					protected void onException(Exception e) throws RuntimeException {
						super.onException(e);

						// A failed metadata load sends the exception message to the page as the
						// error text.
						onJsCallback(web, FAILED, e.getMessage());// 直接将错误抛到上层
					}
				}.execute();
			}
		}.execute();
	}

	/**
	 * 阅读器打开指定书籍列表
	 * 
	 * @param web
	 * @param seriId
	 *            seriId系列ID
	 */
	public static void openBookList(final WebView web, String seriId) {

		// Opens a series list screen with the fixed title "专题列表" and the page-supplied series id.
		// An empty id returns an error to the page instead.
		if (StringUtil.isEmpty(seriId)) {
			onJsCallback(web, FAILED, "书籍信息获取失败(seriesId is null)!");
			return;
		}
		final Context context = web.getContext();

		SeriesInfo seriesInfo = new SeriesInfo(seriId, "专题列表");
		Intent intent = BookListActivity.specialIntent(context, seriesInfo);

		////////////// stat start////////////

		StatEvent tempSF = getSF();
		SupperActivity.putSfToIntent(tempSF, intent);

		// The WebView tag with key tag_id_by_fg_cls_name is the source page marker. When it is a
		// String, putStatisticsByActivity appends it to the page history.
		Object fgIdentify = web.getTag(com.pelverix.R.id.tag_id_by_fg_cls_name);// 用web控件的Tag对象作为来源页面标记，并且传递
		putStatisticsByActivity(ActivityUtils.getActivity(web), intent, fgIdentify);

		////////////// stat end////////////
		context.startActivity(intent);
	}

	/**
	 * 打开搜索页并自动搜索关键字
	 * 
	 * @param web
	 * @param keywords
	 *            关键字
	 */
	public static void searchBook(WebView web, String keywords) {
		final Context context = web.getContext();
		Intent intent = null;
		// With no keywords the plain search screen opens; otherwise the search screen opens with
		// the keywords filled in.
		if (StringUtil.isEmpty(keywords)) {
			intent = BookSearchActivity.createIntentSimple(context);
		} else {
			intent = BookSearchActivity.createIntentWithKeyWords(context, keywords);
		}

		//////////// stat start////////////
		intent.putExtra("isH5", true);// 用于表示是从H5跳过去的

		StatEvent tempSF = getSF();
		SupperActivity.putSfToIntent(tempSF, intent);

		Object fgIdentify = web.getTag(com.pelverix.R.id.tag_id_by_fg_cls_name);// 用web控件的Tag对象作为来源页面标记，并且传递
		putStatisticsByActivity(ActivityUtils.getActivity(web), intent, fgIdentify);
		//////////// stat end////////////
		context.startActivity(intent);

	}

	/**
	 * 打开搜索页
	 * 
	 * @param web
	 */
	public static void showSearch(WebView web) {
		final Context context = web.getContext();
		Intent intent = BookSearchActivity.createIntentSimple(context);

		//////////// stat start////////////
		StatEvent tempSF = getSF();
		SupperActivity.putSfToIntent(tempSF, intent);

		Object fgIdentify = web.getTag(com.pelverix.R.id.tag_id_by_fg_cls_name);// 用web控件的Tag对象作为来源页面标记，并且传递
		putStatisticsByActivity(ActivityUtils.getActivity(web), intent, fgIdentify);
		//////////// stat end////////////

		context.startActivity(intent);
	}

	/**
	 * 阅读器打开指定书籍详情页
	 * 
	 * @param web
	 * @param bookId
	 *            bookId书籍ID
	 */
	public static void showBookDetail(WebView web, String bookId) {
		// An empty book id fails at once. A missing activity, checked below, returns silently
		// without opening anything.
		if (StringUtil.isEmpty(bookId)) {
			onJsCallback(web, FAILED, "show book detail error:bookId is error!");
			return;
		}

		final Context context = web.getContext();
		Intent intent = BookDetailsActivity.buildBookIntent(context, bookId, "", JsBridge.class.getSimpleName());
		//////////// stat start////////////
		Activity activity = ActivityUtils.getActivity(web);
		// The intent is built first, but it is neither tagged nor started when no activity can be
		// found from the WebView.
		if (activity == null) {
			return;
		}

		StatEvent tempSF = getSF();
		SupperActivity.putSfToIntent(tempSF, intent);

		Object fgIdentify = web.getTag(com.pelverix.R.id.tag_id_by_fg_cls_name);// 用web控件的Tag对象作为来源页面标记，并且传递
		putStatisticsByActivity(activity, intent, fgIdentify);

		//////////// stat end////////////
		context.startActivity(intent);

	}

	/**
	 * 打开登录页
	 * 
	 * @param web
	 */
	public static void login(WebView web) {
		final Context context = web.getContext();
		Intent intent = LoginActivityNew.createDefaultIntent(context);

		//////////// stat start////////////
		Object fgIdentify = web.getTag(com.pelverix.R.id.tag_id_by_fg_cls_name);// 用web控件的Tag对象作为来源页面标记，并且传递
		putStatisticsByActivity(ActivityUtils.getActivity(web), intent, fgIdentify);

		//////////// stat end////////////
		context.startActivity(intent);
		// mType is written after startActivity. That call only queues the launch, so the new
		// screen is not running yet.
		mType = PendingActionType.login;
	}

	/**
	 * 关闭当前页面
	 * 
	 * @param web
	 */
	public static void exit(WebView web) {
		final Context context = web.getContext();
		// Direct cast: if the WebView context is not an Activity this throws ClassCastException.
		Activity activity = (Activity) context;
		activity.finish();
	}

	/**
	 * 设置是否可以关闭
	 * 
	 * @param web
	 * @param isCloseable
	 *            true/false
	 */
	public static void setCloseable(WebView web, String isCloseable) {
		// Writes a static field on WebViewActivity, so it affects that activity's class-wide state
		// and only applies when this WebView lives in one.
		if (web.getContext() instanceof WebViewActivity) {
			WebViewActivity.closeable = isCloseable;
		}
	}

	/**
	 * 设置是否可以关闭
	 * 
	 * @param web
	 * @param isCloseable
	 *            true/false
	 */
	public static void setCloseable(WebView web, boolean isCloseable) {
		setCloseable(web, String.valueOf(isCloseable));
	}

	/**
	 * 设置页面信息
	 * 
	 * @param web
	 * @param showTile
	 *            未使用
	 * @param title
	 *            新标题
	 */
	public static void setPageInfo(WebView web, String showTile, String title) {
		// Only the title is stored; showTile is ignored.
		if (web.getContext() instanceof WebViewActivity) {
			WebViewActivity.titleOverride = title;
		}
	}

	/**
	 * 打开特权中心
	 * 
	 * @param web
	 */
	public static void getVip(WebView web) {
		final Context context = web.getContext();
		// Here mType is set before the intent is built, while login and openUserCategory set it
		// after startActivity.
		mType = PendingActionType.vip;
		Intent intent = VIPZoneActivity.newIntent(context);

		//////////// stat start////////////
		StatEvent tempSF = getSF();
		SupperActivity.putSfToIntent(tempSF, intent);

		Object fgIdentify = web.getTag(com.pelverix.R.id.tag_id_by_fg_cls_name);// 用web控件的Tag对象作为来源页面标记，并且传递
		putStatisticsByActivity(ActivityUtils.getActivity(web), intent, fgIdentify);

		//////////// stat end////////////
		context.startActivity(intent);
	}

	/**
	 * 打开用户自定义分类
	 * 
	 * @param web
	 */
	public static void openUserCategory(WebView web) {
		final Context context = web.getContext();
		Intent intent = PersonalityRecommendCustomActivity.createIntent(context);

		//////////// stat start////////////
		Object fgIdentify = web.getTag(com.pelverix.R.id.tag_id_by_fg_cls_name);// 用web控件的Tag对象作为来源页面标记，并且传递
		putStatisticsByActivity(ActivityUtils.getActivity(web), intent, fgIdentify);
		//////////// stat end////////////

		context.startActivity(intent);
		// Marks the custom-category screen as the pending action started from the page.
		mType = PendingActionType.custom_category;
	}

	/**
	 * 跳到书架对应的文件夹中
	 * 
	 * @param web
	 * @param bagId
	 *            书包ID
	 * @param bagName
	 *            书包名称
	 */
	public static void openShelfFolder(WebView web, String bagId, String bagName) {
		// An empty bag id is rejected. An empty bag name still goes through to BookGroupTask.
		if (StringUtil.isEmpty(bagId)) {
			onJsCallback(web, FAILED, "bagId is null");
			return;
		}
		handOpenShelfFolder(web, bagId, bagName);

	}

	/**
	 * 阅读器打开指书包
	 * 
	 * @param web
	 * @param bagId
	 *            书包ID
	 * @param bagName
	 *            书包名称
	 */
	private static void handOpenShelfFolder(final WebView web, final String bagId, final String bagName) {
		// Looks up or resolves the bag group first. A null result reports "书包不存在" and opens
		// nothing.
		new BookGroupTask(web.getContext(), bagId, bagName) {
			@Override
			protected void onSuccess(BookGroup t) throws Exception {
				super.onSuccess(t);
				if (t == null) {
					onJsCallback(web, FAILED, "书包不存在");
					return;
				}

				// Tab 0 of MainActivity is opened before the event is sent, so the shelf screen is
				// being shown when the event arrives.
				Intent intent = MainActivity.getTabIntent(getContext(), 0);

				Object fgIdentify = web.getTag(com.pelverix.R.id.tag_id_by_fg_cls_name);// 用web控件的Tag对象作为来源页面标记，并且传递
				putStatisticsByActivity(ActivityUtils.getActivity(web), intent, fgIdentify);

				getContext().startActivity(intent);

				// Tells the BookShelfFragment location to open the bag, passing id and name as
				// extras, after the main screen has been started.
				Event e = new Event(BaseActivity.findLocation(BookShelfFragment.class), DeviceInfo.EVENT_SHELF_OPEN_BOOK_BAG);
				HashMap<String, String> pMap = new HashMap<>();
				pMap.put("bag_id", bagId);
				pMap.put("bag_name", bagName);
				e.setExtra(pMap);
				SupperApplication.getDefaultMessageSender().sendEvent(e);
			}
		}.execute();
	}

	/**
	 * 下载书包信息
	 * 
	 * @param web
	 * @param bookIds
	 *            书籍ID，逗号分隔
	 * @param bagName
	 *            书包名称
	 * @param bagId
	 *            书包ID
	 */
	public static void downloadBookBag(final WebView web, final String bookIds, final String bagName, final String bagId) {

		// Both the id list and the bag id are required. An empty bag name is rejected later, in
		// handDownloadBookBag.
		if (StringUtil.isEmpty(bookIds) || StringUtil.isEmpty(bagId)) {
			onJsCallback(web, FAILED, "bookIds or bagId is null");
			return;
		}

		handDownloadBookBag(web.getContext(), bookIds, bagName, bagId, web);
	}

	/**
	 * 一次下载书包所有收费书籍信息
	 * 
	 * @param context
	 * @param bookIds
	 *            书籍Id,逗号分隔
	 * @param bagName
	 *            书包名称
	 * @param bagId
	 *            书包ID
	 * @param web
	 */
	private static void handDownloadBookBag(final Context context, final String bookIds, final String bagName, String bagId, final WebView web) {

		List<String> bookIdList = new ArrayList<>();
		// Splitting on commas drops trailing empty parts: "a,b" gives two ids, "a," gives one, and
		// "," gives none.
		if (bookIds.contains(",")) {
			Collections.addAll(bookIdList, bookIds.split(","));
		} else {
			bookIdList.add(bookIds);
		}

		// Catches inputs such as "," that split to an empty list, for example a string made only
		// of commas.
		if (bookIdList.size() < 1) {
			onJsCallback(web, FAILED, "数据格式错误");
			return;
		}

		// The group needs both its name and its tag id before it can be saved.
		if (StringUtil.isEmpty(bagName) || StringUtil.isEmpty(bagId)) {
			onJsCallback(web, FAILED, "bagId or bagName is null");
			return;
		}

		final BookGroup group = new BookGroup();
		group.setGroupName(bagName);
		group.setTagId(bagId);

		// Saves the group with its book ids first. The later metadata load needs the saved group
		// id, which comes from the returned BookGroup.
		new SaveBookGroupTask(context, group, 1, bookIdList) {
			@Override
			protected void onSuccess(BookGroup t) throws Exception {
				super.onSuccess(t);

				if (t == null) {
					onJsCallback(web, FAILED, "书包分组创建失败");
					return;
				}

				// Joins the task's book ids with ":::" for BookBatchLoadTask. For example, ids a,
				// b and c become "a:::b:::c".
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < getBookIdList().size(); i++) {
					sb.append(getBookIdList().get(i));
					if (i < getBookIdList().size() - 1) {
						sb.append(":::");
					}
				}

				final int groupId = t.getGroupId();
				new BookBatchLoadTask(getContext(), sb.toString()) {

					@Override
					protected void onSuccess(List<Book> t) throws Exception {
						super.onSuccess(t);
						if (t == null || t.size() == 0) {
							onJsCallback(web, FAILED, "书籍信息获取失败");
							return;
						}

						// Only ONLINE books are grouped and sent to the cart; other types are
						// dropped. If none are ONLINE, the page gets no callback.
						List<Book> tmpList = new ArrayList<>();
						for (Book b : t) {
							if (b.getBookType() == Book.BookType.ONLINE) {
								b.setGroupId(groupId);
								tmpList.add(b);
							}
						}
						if (tmpList.size() > 0) {
							addToSelf(getContext(), tmpList, web);
						}
					}
				}.execute();
			}
		}.execute();

	}

	/**
	 * 收费书籍添加到书架并下载
	 * 
	 * @param context
	 * @param books
	 *            收费书籍
	 * @param web
	 */
	private static void addToSelf(Context context, List<Book> books, final WebView web) {
		// An empty list returns without any callback.
		if (books == null || books.size() == 0) {
			return;
		}

		new AddToCartTask(context, books) {
			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				// The page's success callback and the shelf refresh are sent from the task's
				// onFinally hook.
				onJsCallback(web, SUCCESS, "下载成功");
				BookShelfFragment.sendRefreshShelf();

			}
		}.execute();
	}

	/**
	 * 批量下载阅读器传过来的书籍
	 * 
	 * @param web
	 * @param bookIds
	 *            书籍id,逗号分隔
	 */
	public static void downloadBook(final WebView web, String bookIds) {

		if (StringUtil.isEmpty(bookIds)) {
			onJsCallback(web, FAILED, "bookIds is null");
			return;
		}

		handleDownloadBook(web.getContext(), bookIds, web);

	}

	/**
	 * 将下载失败和成功的书籍回调给阅读器
	 */
	private static Map<String, String> downLoadMap = new HashMap<>();

	/**
	 * 批量下载书籍
	 * 
	 * @param web
	 * @param bookIds
	 */
	private static void handleDownloadBook(final Context context, String bookIds, final WebView web) {

		// Outcomes are stored in downLoadMap per book id: "" means pending, "true" means done and
		// "false" means failed.
		final List<String> bookIdList = new ArrayList<>();
		if (bookIds.contains(",")) {
			Collections.addAll(bookIdList, bookIds.split(","));
		} else {
			bookIdList.add(bookIds);
		}

		// Same empty-split guard as handDownloadBookBag: input such as "," gives no ids.
		if (bookIdList.size() < 1) {
			onJsCallback(web, FAILED, "数据格式错误!");
			return;
		}

		new BookListByIdsTask(context, bookIdList) {

			@Override
			protected void onSuccess(Map<String, Book> t) throws Exception {
				super.onSuccess(t);
				// Clears results left over from any earlier batch, because downLoadMap is static
				// and shared by every caller.
				downLoadMap.clear();
				final List<String> addResult = new ArrayList<>();
				// Ids already found locally count as downloaded. The rest are marked pending and
				// queued for download. For example, with "a,b,c" and only b found, the map becomes
				// {a:"", b:"true", c:""} and a and c are queued.
				for (String bookId : getBookIds()) {
					if (t == null || !t.containsKey(bookId)) {
						addResult.add(bookId);
						downLoadMap.put(bookId, "");
					} else {
						downLoadMap.put(bookId, "true");
					}
				}
				// With nothing queued, every entry is "true", so all ids are reported as
				// downloaded at once. They come in HashMap order, joined by commas after the
				// "下载成功：" prefix.
				if (addResult.size() < 1) {
					if (downLoadMap.size() > 0) {
						StringBuilder sb = new StringBuilder();
						sb.append("下载成功：");
						int i = 0;
						for (String bookId : downLoadMap.keySet()) {
							sb.append(bookId);
							if (i < downLoadMap.size() - 1) {
								sb.append(",");
							}
							i++;
						}
						onJsCallback(web, SUCCESS, sb.toString());
					} else {
						onJsCallback(web, FAILED, "无下载书籍");
					}
					return;
				}

				// The pending ids are joined with ":::" for BookBatchLoadTask, so a and c become
				// "a:::c".
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < addResult.size(); i++) {
					sb.append(addResult.get(i));
					if (i < addResult.size() - 1) {
						sb.append(":::");
					}
				}

				// Completion is reported later by checkCallbackJs, once every pending entry in
				// downLoadMap has a result.
				downLoadBooks(getContext(), sb.toString(), web);

			}

		}.execute();
	}

	/**
	 * 批量下载阅读器传过来没有下载的书籍
	 * 
	 * @param context
	 * @param bookIds
	 *            :::拼接书籍ID
	 * @param web
	 */
	private static void downLoadBooks(final Context context, String bookIds, final WebView web) {
		// Books are split three ways. A writestatus of 0 starts a file download, reported through
		// DownloadStatusListener. Otherwise ONLINE books are imported, and any other book is
		// marked "false" at once.
		new BookBatchLoadTask(context, bookIds) {
			@Override
			protected void onSuccess(List<Book> t) throws Exception {
				super.onSuccess(t);
				if (t == null || t.size() == 0) {
					onJsCallback(web, FAILED, "书籍信息获取失败!");
					return;
				}

				List<Book> tmpList = new ArrayList<>();
				for (Book b : t) {
					if (b.getWritestatus() == 0) {
						BookDownloadTask.startDownload(SupperApplication.getDefaultMessageSender(), new DownloadStatusListener(web, getContext()), b);
					} else if (b.getBookType() == Book.BookType.ONLINE) {
						tmpList.add(b);
					} else {
						downLoadMap.put(b.getBookID(), "false");
					}
				}
				// If nothing needs importing, checks for completion now. That check returns
				// quietly while any file download is still pending, and the listener checks again
				// as each download ends.
				if (tmpList.size() > 0) {
					downloadOnlineBook(getContext(), tmpList, web);
				} else {
					checkCallbackJs(web);
				}
			}
		}.execute();
	}

	/**
	 * 下载收费书籍
	 * 
	 * @param context
	 * @param books
	 * @param web
	 */
	private static void downloadOnlineBook(final Context context, List<Book> books, final WebView web) {
		// Imports the ONLINE books. The statuses the import reports are merged into downLoadMap,
		// which turns their pending entries into results.
		new BookImportTask2(context, books) {

			@Override
			protected void onSuccess(Integer t) throws Exception {
				super.onSuccess(t);
				// The shelf is refreshed before completion is checked, so it already shows the
				// imported books when the page is told.
				BookShelfFragment.sendRefreshShelf();
				// 将同步到数据库的状态全部添加到总的回调集合中
				downLoadMap.putAll(getAddBookToDBStatus());
				checkCallbackJs(web);
			}
		}.execute();
	}

	/**
	 * 检测书籍是否全部下载完成，并返回信息
	 * 
	 * @param web
	 */
	private static void checkCallbackJs(WebView web) {
		// The WebView can be null when the weak reference held by DownloadStatusListener has been
		// cleared. In that case no report can be sent.
		if (web == null) {
			return;
		}
		// Stops at the first empty value, so nothing is reported while any book is still pending.
		boolean isDownloadFinish = true;
		List<String> success = new ArrayList<>(), faild = new ArrayList<>();
		// Values other than "true", "false" or empty are ignored and appear in neither list.
		for (String bookId : downLoadMap.keySet()) {
			String value = downLoadMap.get(bookId);
			if (StringUtil.isEmpty(value)) {
				isDownloadFinish = false;
				break;
			}

			if (value.equalsIgnoreCase("true")) {
				success.add(bookId);
			} else if (value.equalsIgnoreCase("false")) {
				faild.add(bookId);
			}
		}

		if (!isDownloadFinish) {
			return;
		}

		// Successes and failures go out as two separate callbacks, success first. A batch with
		// both results calls the page twice.
		if (success.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < success.size(); i++) {
				sb.append(success.get(i));
				if (i < success.size() - 1) {
					sb.append(",");
				}
			}
			onJsCallback(web, SUCCESS, sb.toString());
		}

		if (faild.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < faild.size(); i++) {
				sb.append(faild.get(i));
				if (i < faild.size() - 1) {
					sb.append(",");
				}
			}
			onJsCallback(web, FAILED, sb.toString());
		}
	}

	/**
	 * 设置当前view名称
	 * 
	 * @param web
	 * @param pageName
	 *            标题名称
	 */
	public static void setViewTitle(WebView web, String pageName) {
		// Any error, such as a missing titleView, is swallowed, so a failed title update is not
		// reported to the page.
		try {
			if (web.getContext() instanceof WebViewActivity) {
				((WebViewActivity) web.getContext()).titleView.setText(pageName);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 复制文本内容到剪切板
	 * 
	 * @param web
	 * @param content
	 */
	public static void copyText(WebView web, String content) {
		try {
			// Uses the older android.content.ClipboardManager API. The page gets "1" on success,
			// or "0" if the service call throws.
			ClipboardManager cm = (ClipboardManager) web.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(content);
			onJsCallback(web, SUCCESS, "1");
		} catch (Exception e) {
			onJsCallback(web, FAILED, "0");
		}

	}

	/**
	 * 打开微信
	 * 
	 * @param web
	 */
	public static void openWeixin(WebView web) {
		UMShareAPI umShareAPI = UMShareAPI.get(web.getContext());
		// The share SDK checks whether the WEIXIN app is installed. The context is cast to
		// Activity for that check.
		if (!umShareAPI.isInstall((Activity) web.getContext(), SHARE_MEDIA.WEIXIN)) {
			onJsCallback(web, FAILED, "未安装微信客户端");
			return;
		}

		Intent intent = new Intent();
		// Starts that app's launcher activity by explicit package and class name. NEW_TASK lets
		// the launch run from a context outside the task stack.
		ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
		intent.setAction(Intent.ACTION_VIEW);
		intent.setComponent(cmp);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		web.getContext().startActivity(intent);
		onJsCallback(web, SUCCESS, "跳转成功");
	}

	/**
	 * 打开app反馈页面
	 * 
	 * @param web
	 */
	public static void startLocalFeedBack(WebView web) {
		// Replaces the current page in the same WebView with the feedback URL.
		if (web == null) {
			return;
		}
		web.loadUrl(getFeedBackUrl());

	}

	/**
	 * 获取应用反馈页url
	 * 
	 * @return
	 */
	public static String getFeedBackUrl() {

		// Uses the fixed default address when no URL config has been loaded, and the configured
		// prefix otherwise.
		UrlConfig config = AppConfigLoader.getUrlInfo();
		String urlPre = "";
		if (config == null) {
			urlPre = "https://act.reader.example/feedback/dialog?hostsdk=fullscreen";
		} else {
			urlPre = config.getFeedbackPre();
		}

		// userId is included only when a user is logged in. The other keys are always present.
		Map<String, String> params = new HashMap<>();

		User user = UserManager.getCurrentUser();

		String userId = user == null ? "" : user.getUserID();
		String appVer = DeviceInfo.getInstance().getAppVersion() + "";
		String deviceId = DeviceInfo.getCachedDeviceId();
		String deviceType = Build.MODEL;
		params.put("appid", "android_reader_" + DeviceInfo.getAppType());
		params.put("appver", appVer);
		params.put("osver", Build.VERSION.RELEASE);
		params.put("deviceType", deviceType);
		if (StringUtil.isNotEmpty(userId)) {
			params.put("userId", userId);
		}
		params.put("deviceId", deviceId);

		// Each parameter is joined with "?" if the URL so far has none and "&" otherwise. A prefix
		// that already contains "?", like the default one, therefore gets only "&" joins.
		// Parameter order follows HashMap iteration.
		StringBuilder sb = new StringBuilder(urlPre);
		for (String key : params.keySet()) {
			if (sb.toString().contains("?")) {
				sb.append("&");
			} else {
				sb.append("?");
			}
			sb.append(key);
			sb.append("=");
			sb.append(params.get(key));
		}

		return sb.toString();
	}

	/**
	 * 根据专题ID打开专题详情页
	 * 
	 * @param web
	 * @param id
	 *            ID
	 */
	public static void openBookListDetail(WebView web, String id) {
		// An empty series id fails at once and nothing is opened.
		if (StringUtil.isEmpty(id)) {
			onJsCallback(web, FAILED, "seriesId is null");
			return;
		}
		final Context context = web.getContext();

		Intent intent = SpecialBookDetailsActivity.createIntent(web.getContext(), id);

		//////////// stat start////////////
		StatEvent tempSF = getSF();
		SupperActivity.putSfToIntent(tempSF, intent);

		Object fgIdentify = web.getTag(com.pelverix.R.id.tag_id_by_fg_cls_name);// 用web控件的Tag对象作为来源页面标记，并且传递
		putStatisticsByActivity(ActivityUtils.getActivity(web), intent, fgIdentify);

		//////////// stat end////////////
		context.startActivity(intent);

	}

	/**
	 * 分享图片
	 * 
	 * @param web
	 * @param url
	 *            图片链接或者本地路径
	 * @param includePlatforms
	 *            分享平台
	 */
	public static void shareImg(WebView web, String url, String includePlatforms) {
		// Sends single spaces as title, content and link, so the link share path carries the image
		// and platform filter with empty-looking text.
		share(web, " ", " ", " ", url, includePlatforms);
	}

	/**
	 * 设置状态栏颜色
	 * 
	 * @param web
	 * @param barColor
	 *            状态栏颜色
	 */
	public static void setStatusBarColor(WebView web, String barColor) {

		// An empty colour is ignored silently. Colours that Color.parseColor can't read are caught
		// below and only logged.
		if (StringUtil.isEmpty(barColor)) {
			return;
		}

		if (web.getContext() instanceof WebViewActivity) {
			try {
				// Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB". The page
				// background always takes the colour, and the status bar takes it only when
				// StatUtil allows.
				int color = Color.parseColor(barColor);
				WebViewActivity activity = (WebViewActivity) web.getContext();
				activity.setPageBackgroundColor(color);
				if (StatUtil.canSetStatusBarColor()) {
					activity.getWindow().setStatusBarColor(color);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 跳转到书籍列表
	 * 
	 * @param web
	 * @param keyWords
	 *            关键字
	 * @param name
	 *            标题名称
	 */
	public static void openBookListByHotType(WebView web, String keyWords, String name) {
		// keyWords is required; the error text refers to it as tagId.
		if (StringUtil.isEmpty(keyWords)) {
			onJsCallback(web, FAILED, "H5 Exception: tagId is name");
			return;
		}
		final Context context = web.getContext();
		Intent intent = BookListActivity.hotTypeIntent(context, keyWords, name);

		//////////// stat start////////////
		StatEvent tempSF = getSF();
		SupperActivity.putSfToIntent(tempSF, intent);

		Object fgIdentify = web.getTag(com.pelverix.R.id.tag_id_by_fg_cls_name);// 用web控件的Tag对象作为来源页面标记，并且传递
		putStatisticsByActivity(ActivityUtils.getActivity(web), intent, fgIdentify);

		//////////// stat end////////////

		context.startActivity(intent);

	}

	/**
	 * 响应H5传递过来的界面跳转
	 */
	public static void handLandFromH5(WebView web, String landInfoJson) {

		// Routing is done by LandTypeRouter using the parsed LandInfo. Empty JSON gets an error
		// callback.
		if (StringUtil.isEmpty(landInfoJson)) {
			onJsCallback(web, FAILED, "H5 Exception: landInfo is empty");
			return;
		}

		// The parse here is not wrapped in a try block. A JSON null parses to null and returns
		// below without a callback.
		LandInfo landInfo = GsonUtil.getGson().fromJson(landInfoJson, new TypeToken<LandInfo>() {
		}.getType());

		if (landInfo == null) {
			return;
		}

		LandTypeRouter.dispatchLand(web.getContext(), landInfo);
	}

	/**
	 * 设置H5是否拦截滚动
	 * 
	 * @param web
	 * @param status
	 */
	public static void isH5Scroll(WebView web, boolean status) {
		// true stops parent views from intercepting touch events, so the page itself handles
		// scrolling gestures.
		web.requestDisallowInterceptTouchEvent(status);
	}

	public static final String PARENT_URL_H5 = "PARENT_URL_H5";

	/**
	 * 启动系统浏览器
	 * 
	 * @param web
	 * @param url
	 */
	public static void loadUrlBySystemBrower(WebView web, String url) {
		// Intent.parseUri with URI_INTENT_SCHEME reads intent: URIs as well as plain URLs. Parse
		// or launch errors are only logged.
		try {
			Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			intent.addCategory("android.intent.category.BROWSABLE");
			// Clearing the component and selector, together with the BROWSABLE category, leaves
			// the choice of target to intent filters, so the page cannot name an explicit
			// component.
			intent.setComponent(null);
			intent.setSelector(null);
			web.getContext().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从微信中获取用户openId
	 * 
	 * @param webView
	 */
	public static void loadUserOpenIdFromWX(WebView webView) {
		// The SDK instance is fetched before the Activity check. A non-Activity context returns
		// silently.
		UMShareAPI umShareAPI = UMShareAPI.get(webView.getContext());
		if (!(webView.getContext() instanceof Activity)) {
			return;
		}

		Activity activity = (Activity) webView.getContext();

		// Removes any existing WEIXIN authorization first, then requests platform info only after
		// that removal completes. Errors or cancellation of the removal step send no callback to
		// the page.
		umShareAPI.deleteOauth(activity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA share_media) {

			}

			@Override
			public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
				// ShareAuthListener sends the page the openid from the returned user data.
				umShareAPI.getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, new ShareAuthListener(webView));
			}

			@Override
			public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

			}

			@Override
			public void onCancel(SHARE_MEDIA share_media, int i) {

			}
		});
	}

	/**
	 * Turns the platform-info result into page callbacks: success with the openid, failure on
	 * error or missing id, and cancel on cancel.
	 */
	private static class ShareAuthListener implements UMAuthListener {

		private WebView webView;

		public ShareAuthListener(WebView webView) {
			this.webView = webView;
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			// Empty data returns with no callback, so the page gets no answer in that case.
			if (data == null || data.size() == 0) {
				return;
			}

			// Only WEIXIN and WEIXIN_CIRCLE results are handled; results from any other platform
			// send no callback.
			if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
				String openId = data.get("openid");
				if (StringUtil.isEmpty(openId)) {
					onJsCallback(webView, FAILED, "openId is null");
					return;
				}

				onJsCallback(webView, SUCCESS, openId);
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			onJsCallback(webView, FAILED, "load openId error");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			// Uses code CANCEL, so the page's cancelCallback runs rather than errorCallback.
			onJsCallback(webView, CANCEL, "load openId cancel");
		}

		@Override
		public void onStart(SHARE_MEDIA arg0) {

		}
	}

	/**
	 * 下载状态，因可能在后台，所以应该使用弱引用。
	 */
	private static class DownloadStatusListener implements DownloadListener2<Book> {

		/**
		 * Collects the id of every task created through this listener, and returns them from
		 * getTaskIdList.
		 */
		List<String> taskIdList = new ArrayList<>();
		/**
		 * The WebView is held weakly so a running download does not keep a closed page in memory.
		 * Once it is cleared, checkCallbackJs gets null and returns.
		 */
		private WeakReference<WebView> webView;
		private Context ctx;

		public DownloadStatusListener(WebView webView, Context ctx) {
			this.webView = new WeakReference<>(webView);
			this.ctx = ctx;
		}

		@Override
		public void onCreated(DownloadTask task) {
			if (task != null) {
				taskIdList.add(task.getId());
			}
		}

		@Override
		public List<String> getTaskIdList() {
			return taskIdList;
		}

		@Override
		public void onProgressUpdate(String taskId, DownloadTask.ProgressInfo pi) {

		}

		@Override
		public void onSuccess(String taskId, Book book) {
			// Download results arrive on another thread and are posted to the UI thread, because
			// WebView calls such as loadUrl belong on the UI thread.
			SupperApplication.getInstance().postRunOnUi(new UITask(ctx, taskId) {
				@Override
				public void run() {
					BookShelfFragment.sendRefreshShelf();
					final String bid = (String) getData();
					// The entry written is keyed by the task id carried in the UITask. It clears a
					// pending entry in downLoadMap only when that id equals the book id stored
					// there.
					downLoadMap.put(bid, "true");
					checkCallbackJs(webView.get());

				}
			});
		}

		@Override
		public void onError(String taskId, Throwable e) {
			SupperApplication.getInstance().postRunOnUi(new UITask(ctx, taskId) {
				@Override
				public void run() {
					final String bid = (String) getData();
					// A failed download records "false" and checks again. The error itself is not
					// passed to the page.
					downLoadMap.put(bid, "false");
					checkCallbackJs(webView.get());
				}
			});
		}

		@Override
		public void onStatusChanged(String taskId, DownloadTask task, DownloadTask.DownloadStatus newStatus, DownloadTask.DownloadStatus oldStatus) {

		}

		@Override
		public void onCanceled(String taskId) {

		}

		@Override
		public TaskType getTaskType() {
			return TaskType.download;
		}

		@Override
		public int getType() {
			return 1;
		}

		@Override
		public boolean isDisabled() {
			return false;
		}
	}

	/**
	 * <p>
	 * 授权支付宝账号
	 * </p>
	 * 
	 * @param web
	 */
	public static void loadAuthByAlipay(final WebView web) {

		// Needs a hosting activity. Without one, the method returns with no callback.
		Activity activity = ActivityUtils.getActivity(web);

		if (activity == null) {
			return;
		}

		// Checks that the alipays URI scheme resolves to an installed app before starting the auth
		// task.
		if (!checkAliPayInstalled(activity)) {
			onJsCallback(web, FAILED, "未安装支付宝客户端");
			return;
		}

		// The activity is passed twice, in both constructor parameters.
		new AliPayAuthTask(activity, activity) {
			@Override
			protected void onSuccess(Map<String, String> t) throws Exception {
				super.onSuccess(t);
				if (t == null) {
					onJsCallback(web, FAILED, "result is null");
					return;
				}

				// The auth result map goes to the page as JSON. A serialization error or empty
				// JSON becomes "数据异常".
				String jsonStr = null;
				try {
					jsonStr = GsonUtil.getGson().toJson(t);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (StringUtil.isEmpty(jsonStr)) {

					onJsCallback(web, FAILED, "数据异常");
					return;
				}

				onJsCallback(web, SUCCESS, jsonStr);
			}
		}.execute();
	}

	public static boolean checkAliPayInstalled(Context context) {
		Uri uri = Uri.parse("alipays://platformapi/startApp");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// resolveActivity returns null when no installed app handles the scheme URI. Package
		// visibility rules on newer Android versions can also affect this lookup.
		ComponentName componentName = intent.resolveActivity(context.getPackageManager());
		return componentName != null;
	}

	/**
	 * <p>
	 * 保存H5传来的统计记录
	 * </p>
	 * 
	 * @param webView
	 * @param jsonStr
	 *            统计记录列表的json
	 */
	public static void setWebStatistics(WebView webView, final String jsonStr) {

		// Read once, before the loop, to decide whether each converted record is logged in full.
		final boolean isLog = GlobalConfig.isDebugModel();

		if (StringUtil.isEmpty(jsonStr)) {
			onJsCallback(webView, FAILED, "json str is null");
			return;
		}

		Logger.e("_setWebStatistics", "(1)jsonStr=" + jsonStr);

		// Expects a JSON array of page action records. Parse failures fall through to the null
		// check below.
		List<PageActionRecord> result = null;
		try {
			result = GsonUtil.getGson().fromJson(jsonStr, new TypeToken<List<PageActionRecord>>() {
			}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (result == null) {
			onJsCallback(webView, FAILED, "数据解析异常");

			Logger.e("_setWebStatistics", "(2)result == null");

			return;
		}

		Logger.e("_setWebStatistics", "(3)result.size()=" + result.size());

		// Without an activity, no records are stored and the page gets no callback.
		Activity activity = null;
		try {
			activity = ActivityUtils.getActivity(webView);
		} catch (Exception e1) {
			Logger.e("_setWebStatistics", "(3-1)err", e1);
		}

		if (activity == null) {

			Logger.e("_setWebStatistics", "(4)activity == null");

			return;
		}

		// parentPage为"/"的记录用当前来源页面替换
		String parentPage = null;
		{
			// The source page comes from the WebView's String tag when one is set, and otherwise
			// from the hosting activity's intent.
			Object fgIdentify = webView.getTag(com.pelverix.R.id.tag_id_by_fg_cls_name);// 用web控件的Tag对象作为来源页面标记，并且传递
			if (fgIdentify != null && fgIdentify instanceof String) {
				parentPage = (String) fgIdentify;
			} else {
				parentPage = SupperActivity.getParentPage(activity.getIntent());
			}
		}

		// Each record is handled in its own try block, so a bad record is logged and skipped while
		// the rest are still stored.
		for (int i = 0; i < result.size(); i++) {
			try {
				PageActionRecord tmpRecord = result.get(i);

				// "/" as parent page means the page did not know its parent, so the native source
				// page is filled in. For example, with the tag "ShelfFragment", a record whose
				// parent is "/" gets "ShelfFragment".
				if (tmpRecord.getParentPage().equals("/")) {
					tmpRecord.setParentPage(parentPage);
				}

				// A record that can't be converted gets its own error callback, with a 1-based
				// index: the third record reports "请检查第3条传递的参数". Several bad records produce
				// several callbacks.
				StatRecord sr = tmpRecord.toStatRecord();
				if (sr == null) {
					onJsCallback(webView, FAILED, "请检查第" + (i + 1) + "条传递的参数");
					Logger.e("_setWebStatistics", "(5)tmpRecord == null,index=" + (i + 1));
				} else {

					// 页面浏览记录附带页面历史
					if (tmpRecord.getActionType().equalsIgnoreCase(StatAction.view.name()) && tmpRecord.getTarget().equals("页面")) {
						// 拿原data
						Map<String, Object> pageMap = SupperActivity.getPageHistoryMap(activity.getIntent());
						// put新
						SupperActivity.putPageHistoryMap(pageMap, tmpRecord.getPageFrom());
						// 应用到 StatRecord
						sr.addPageHistoryMap(pageMap);
					}

					if (isLog) {
						Logger.e("_setWebStatistics", "(6)sr=" + GsonUtil.getGson().toJson(sr));
					}
					// Valid records are written to the local stat store. The page gets no success
					// callback for them.
					AdStatHelper.addToDB(sr);
				}
			} catch (Exception e) {
				Logger.e("_setWebStatistics", "(7)err", e);
			}
		}

	}

	/**
	 * 添加H5传来的额外参数
	 */
	public static void setWebStatisticsParams(WebView webView, final String statisticsJsonStr) {
		// Each call first clears any earlier value, so a rejected payload leaves no stale
		// statistics for the next navigation.
		Logger.e("_setWebStatisticsParams", "(1)----------" + statisticsJsonStr);
		curStatisticInfo = null;
		if (StringUtil.isEmpty(statisticsJsonStr)) {
			Logger.e("_setWebStatisticsParams", "(2)-----statisticsJsonStr is null");
			return;
		}

		try {
			PageActionRecord tmpInfo = GsonUtil.getGson().fromJson(statisticsJsonStr, new TypeToken<PageActionRecord>() {
			}.getType());
			if (tmpInfo == null) {
				Logger.e("_setWebStatisticsParams", "(4)-----tmpInfo is null");
				return;
			}

			// Both pageName and a non-empty pageFrom are required. The navigation helpers rely on
			// this when they add pageFrom to history without a null check.
			if (StringUtil.isEmpty(tmpInfo.getPageName()) || (tmpInfo.getPageFrom() == null || tmpInfo.getPageFrom().size() == 0)) {
				Logger.e("_setWebStatisticsParams", "(5)-----参数异常,pageName = " + tmpInfo.getPageName() + "\tpageFrom = " + tmpInfo.getPageFrom());
				return;
			}

			// Saved only after validation. It is used by the next putStatisticsByActivity call, or
			// read by handOpenBook.
			curStatisticInfo = tmpInfo;

		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("_setWebStatisticsParams", "(3)-----try exception---" + e.getMessage());
		} finally {
			// The finally block sends success even when parsing failed or the payload was
			// rejected. The page learns only that the call finished.
			onJsCallback(webView, SUCCESS, "complete");
		}

	}

	/**
	 * 界面从H5跳转时，记录跳转
	 */
	private static void putStatisticsByActivity(Activity activity, Intent nextIntent, Object fgIdentify) {
		// Without an activity, no history is written to the intent, and the saved statistics are
		// not cleared either.
		if (activity == null) {
			return;
		}

		// 拿原 history 数据
		ArrayList<String> history = null;
		// 获取tag标记，若fg标记不为空,则用fg标记
		if (fgIdentify != null && fgIdentify instanceof String) {
			// A String tag is appended to the activity's page history as the source page.
			String fgPage = (String) fgIdentify;
			history = SupperActivity.getPageHistory_append(activity.getIntent(), fgPage);
		} else {
			history = SupperActivity.getPageHistoryListFromIntent(activity.getIntent());
		}

		// The default source page name is the title registered for the hosting activity's class.
		String name = PageTitles.getPage(activity.getClass().getName());

		// 增加从H5承接的参数（若存在）
		String params = null;
		// Page-supplied statistics add to the history and replace the source page name. Their
		// params are serialized only when the map has at least one entry.
		if (curStatisticInfo != null) {
			// 合并 history
			history.addAll(curStatisticInfo.getPageFrom());
			// 复写来源页面
			name = curStatisticInfo.getPageName();
			// 若参数
			Map<String, Object> tmpParams = curStatisticInfo.getPageParams();
			if (tmpParams != null) {
				try {
					if (tmpParams.size() > 0) {
						params = GsonUtil.getGson().toJson(tmpParams);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// put新
		SupperActivity.putFromAddressToIntent_h5(nextIntent, name);
		// Writes the source page, history and params onto the intent that is about to start. The
		// caller starts the activity afterwards.
		SupperActivity.putPageHistoryToIntent_lst(nextIntent, history);
		if (StringUtil.isNotEmpty(params)) {
			SupperActivity.putPageParamsToIntent(nextIntent, params);
		}

		// Clears the saved statistics, so each setWebStatisticsParams call affects only the first
		// navigation that follows it.
		clearStatisticInfo();
	}

	/**
	 * 分享的参数:sourceType;sourceTitle;其余为baseInfos；
	 * 
	 * @param webView
	 * @param getParam
	 */
	public static void setShareParam(WebView webView, String getParam) {

		// Empty input, unparseable JSON, an empty map or a missing sourceType each return
		// silently, without changing the source event.
		if (StringUtil.isEmpty(getParam)) {
			return;
		}

		Map<String, String> params = null;
		try {
			params = GsonUtil.getGson().fromJson(getParam, new TypeToken<Map<String, String>>() {
			}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (params == null || params.size() == 0) {
			return;
		}

		String tempSourceType = params.get("sourceType");
		if (StringUtil.isEmpty(tempSourceType)) {
			return;
		}

		// The code is taken from a StatEvent built only from sourceType. The params map is added
		// only later, when the final event is created.
		String sT = StatEvent.create(tempSourceType).getCode();

		// Codes of two characters or fewer are accepted only if they appear in this list; longer
		// codes always pass. For example "62" passes, "10" is rejected and "1001" passes.
		if (sT.length() <= 2) {
			String[] valueArray = { "62", "63", "64", "67", "68", "69" };
			Map<String, String> valueMap = new HashMap<String, String>();
			for (String v : valueArray) {
				valueMap.put(v, v);
			}

			if (!valueMap.containsKey(sT)) {
				return;
			}
		}

		// sourceType and sourceTitle are removed from the params, and sourceTitle is stored again
		// as "title". The remaining entries go into the event.
		String sourceTitle = params.get("sourceTitle");
		params.remove("sourceType");
		params.remove("sourceTitle");
		params.put("title", sourceTitle);
		StatEvent sEvent = StatEvent.create(tempSourceType, params);

		// Replaces the shared source event that later navigation calls attach to their intents
		// through getSF.
		setSF(sEvent);
	}

	/**
	 * 结束页面后，并发送统计
	 *
	 * @param webView
	 * @param jsonStr
	 */
	public static void uploadPageEndStatistics(WebView webView, String jsonStr) {

		// Expects a JSON object with string values, read here for "duration" and "pageName".
		if (StringUtil.isEmpty(jsonStr)) {
			onJsCallback(webView, FAILED, "statisticsInfo is null");
			return;
		}

		Map<String, String> resultMap = null;

		try {
			resultMap = GsonUtil.getGson().fromJson(jsonStr, new TypeToken<Map<String, String>>() {
			}.getType());
		} catch (Exception e) {
			e.printStackTrace();
			onJsCallback(webView, FAILED, "data exception");
		}
		if (resultMap == null || resultMap.size() == 0) {
			onJsCallback(webView, FAILED, "data exception2");
			return;
		}

		String durationStr = resultMap.get("duration");
		String pageName = resultMap.get("pageName");

		try {
			// A missing or non-numeric duration throws at Long.valueOf and is only logged, so no
			// upload happens and the page gets no callback. On success the page gets no callback
			// either.
			long duration = Long.valueOf(durationStr);
			PageStat.upload(pageName, PageStat.get_act_sr(pageName, null).addParamForAction("duration", duration));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Source event shared by navigation calls. It is replaced only through setSF, and setSF
	 * ignores null, so a value stays until a new one is set.
	 */
	private static StatEvent h5SourceFrom = null;

	/**
	 * Lock for h5SourceFrom, which getSF and setSF read and write from different callers.
	 */
	private static final Object lock_sf = new Object();

	/**
	 * 设置H5传来的书籍来源
	 */
	public static void setSF(StatEvent sEvent) {
		// Ignores null, so the current source event is never cleared through this method.
		if (sEvent == null) {
			return;
		}
		synchronized (lock_sf) {
			h5SourceFrom = sEvent;
		}
	}

	public static StatEvent getSF() {
		synchronized (lock_sf) {
			return h5SourceFrom;
		}
	}

	/**
	 * 清空统计信息
	 */
	private static void clearStatisticInfo() {
		// Clearing this field is what limits page-supplied statistics to one navigation.
		curStatisticInfo = null;
	}

	/**
	 * 获取公共参数
	 * 
	 * @param webVew
	 * @param param
	 */
	public static void getCommonParam(WebView webVew, String param) {
		String resultStr = "";
		try {

			// The userId is added to the device params before the JWT parameter is built. It is
			// left out when no user is logged in.
			Map<String, Object> map = ApiClient.getDeviceInfoParams();
			User user = UserManager.getCurrentUser();
			if (user != null) {
				map.put("userId", user.getUserID());
			}
			Map<String, String> resultMap = ApiClient.getJwtCommonParam(map);

			// An optional JSON object from the page is encoded on its own and stored under
			// "jwtData". A parse error drops just that entry.
			if (StringUtil.isNotEmpty(param)) {
				try {
					Map<String, Object> userMap = GsonUtil.getGson().fromJson(param, new TypeToken<Map<String, Object>>() {
					}.getType());
					if (userMap != null && userMap.size() > 0) {
						String data = ApiClient.getJwtCommonParam(userMap).get("commonParam");
						if (StringUtil.isNotEmpty(data)) {
							resultMap.put("jwtData", data);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			resultStr = GsonUtil.getGson().toJson(resultMap);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally block sends exactly one callback: failure when nothing was serialized,
			// and success with the JSON otherwise.
			if (StringUtil.isEmpty(resultStr)) {
				onJsCallback(webVew, FAILED, "str is null");
			} else {
				onJsCallback(webVew, SUCCESS, resultStr);
			}

		}
	}

	/**
	 * 打开QQ
	 * 
	 * @param web
	 */
	public static void openQQ(WebView web) {
		// Checks the package with PackageUtils first, so a missing app gets a clear message before
		// any launch is tried.
		if (!PackageUtils.isAppInstalled(web.getContext(), "com.tencent.mobileqq")) {
			onJsCallback(web, FAILED, "请安装手机QQ");
			return;
		}

		try {
			// getLaunchIntentForPackage can return null. Any exception from starting the activity
			// falls to the catch and its error callback.
			Intent intent = web.getContext().getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq");
			web.getContext().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			onJsCallback(web, FAILED, "跳转QQ异常，请手动打开QQ");
		}
	}

	/**
	 * 领取 群福利
	 * 
	 * @param web
	 * @param orderNo
	 * @param status
	 */
	public static void receiveGroupWelfare(WebView web, String orderNo, int status) {
		// Opens the packet screen with the order number and status. Only a launch error reaches
		// the page.
		try {
			Intent intent = GroupPacketActivity.createIntent(web.getContext(), orderNo, status);
			web.getContext().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			onJsCallback(web, FAILED, "领取失败，请稍后再试");
		}
	}

	/**
	 * 通过包名查询应用是否存在
	 * 
	 * @param packageName
	 *            应用包名
	 * @return 是否存在应用
	 */
	private static boolean checkAppExistByPackageName(Context context, String packageName) {
		boolean result = false;
		List<PackageInfo> packageInfos = null;
		try {
			packageInfos = context.getPackageManager().getInstalledPackages(0);
			if (packageInfos != null) {
				for (int i = 0; i < packageInfos.size(); i++) {
					if (packageInfos.get(i).packageName.equals(packageName)) {
						result = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 跳转福利中心
	 * 
	 * @param web
	 */
	public static void gotoWelfareCenterAct(WebView web) {
		// CheckLoginHighTask runs first, and the welfare screen opens only from its onSuccess.
		final Context mContext = web.getContext();
		new CheckLoginHighTask(mContext) {
			@Override
			protected void onSuccess(Void t) throws Exception {
				super.onSuccess(t);

				Intent intent = WelfareCenterActivityNew.newIntent(context);
				// NEW_TASK lets startActivity work when mContext is not an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		}.execute();
	}

	/**
	 * 显示是否阅读协议PopupWindow
	 *
	 */
	public static void showCircleStatement(WebView web) {
		// The popup needs an activity window, so other contexts return silently.
		Context context = web.getContext();
		if (!(context instanceof Activity)) {
			return;
		}
		showStatementPopupWindow((Activity) context);
	}

	/**
	 * 圈子声明PopupWindow
	 *
	 * @param activity
	 */
	public static void showStatementPopupWindow(Activity activity) {
		final PopupWindow mPopupWindow;
		// Builds a full-screen statement popup. The accept button stays disabled until the page
		// inside it finishes loading, and tapping it records acceptance and closes the popup.
		View view = LayoutInflater.from(activity).inflate(com.pelverix.R.layout.popup_statement_layout, null);

		// 设置宽高
		int height = SupperApplication.getScreenHeight();

		// The label shows "关闭" once the statement has been accepted, and "阅读并同意" before that.
		final TextView tvRead = (TextView) view.findViewById(com.pelverix.R.id.popup_statement_read);
		// Disabled here and enabled in onPageFinished, so the button can't be tapped before the
		// statement is loaded.
		tvRead.setEnabled(false);
		tvRead.setText(UserManager.isStatementAccepted() ? "关闭" : "阅读并同意");

		final ProgressBar progressBar = (ProgressBar) view.findViewById(com.pelverix.R.id.popup_statement_pro);
		progressBar.setVisibility(View.VISIBLE);

		// This inner WebView has JavaScript enabled and uses JsBridgeChromeClient with this class,
		// so the statement page can call the same bridge.
		WebView mWebView = (WebView) view.findViewById(com.pelverix.R.id.popup_statement_wv);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setCacheMode(WebViewActivity.getCacheMode());
		webSettings.setJavaScriptEnabled(true);// 支持js
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setDomStorageEnabled(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webSettings.setMediaPlaybackRequiresUserGesture(false);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		webSettings.setAppCachePath(SupperApplication.getInstance().getCacheDir().getAbsolutePath());
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView webView, String s) {
				super.onPageFinished(webView, s);
				tvRead.setEnabled(true);
				progressBar.setVisibility(View.GONE);
			}

		});

		// "android_hostsdk" and JsBridge.class are the two arguments given to
		// JsBridgeChromeClient.
		mWebView.setWebChromeClient(new JsBridgeChromeClient("android_hostsdk", JsBridge.class));

		// Falls back to the fixed statement address when no URL config is loaded. The
		// about_h5_suffix string, when not empty, is added through
		// CustomClickableSpan.addAppParams.
		String urlSource = AppConfigLoader.getUrlInfo() == null ? "http://activity.reader.example/free-read/circle-statement.html" : AppConfigLoader.getUrlInfo().getCircleStatementUrl();
		String params = activity.getResources().getString(com.pelverix.R.string.about_h5_suffix);
		if (StringUtil.isNotEmpty(params)) {
			urlSource = CustomClickableSpan.addAppParams(urlSource, params);
		}
		mWebView.loadUrl(urlSource);

		// Width matches the parent and height is the screen height. The true argument makes the
		// popup focusable.
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
		// An empty click listener on the root view takes taps on the background itself, so they
		// don't reach the views behind the popup.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// On dismiss, the popup is passed to SupperActivity.clearOnDismissListener.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				SupperActivity.clearOnDismissListener(mPopupWindow);
			}
		});

		// Acceptance is saved before dismissing, so the next popup shows "关闭".
		tvRead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserManager.setStatementAccepted(true);
				mPopupWindow.dismiss();
			}
		});

		// 设置背景色
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), (Bitmap) null));
		// A BitmapDrawable with a null bitmap draws nothing, giving a transparent background.
		// Outside touches don't dismiss the popup.
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.setClippingEnabled(false);
		mPopupWindow.setOutsideTouchable(false);

		// 显示窗口
		mPopupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	/**
	 * 跳转书城
	 *
	 * @param web
	 */
	public static void gotoBookCity(WebView web) {
		// Tab 1 of MainActivity. NEW_TASK allows the start from a non-activity context.
		Intent intent = MainActivity.getTabIntent(web.getContext(), 1);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		web.getContext().startActivity(intent);
	}

	/**
	 * 重新登录
	 *
	 * @param web
	 * @param userId
	 */
	public static void reLogin(WebView web, String userId) {
		// Reloads the current user through LoadUserTask and triggers an ad refresh when it
		// succeeds. The userId argument is not passed on.
		new LoadUserTask(true) {
			@Override
			protected void onSuccess(User t) {
				super.onSuccess(t);
				MainActivity.triggerAdRefresh();
			}
		}.execute();
	}

	/**
	 * 注销
	 *
	 * @param web
	 */
	public static void logoutUser(WebView web) {
		// Logs out and then switches to a temporary account, as changeToTmpAccount does.
		changeToTmpAccount(web.getContext());
	}

	/**
	 * 注销登陆
	 *
	 * @param context
	 */
	private static void changeToTmpAccount(final Context context) {
		// After logout succeeds, a temporary user is created and the push permission prompt is
		// triggered. Failure shows "切换失败[001]".
		new UserLogoutTask(context) {
			@Override
			protected void onSuccess(Boolean aBoolean) throws Exception {
				super.onSuccess(aBoolean);
				ToastUtil.show(getContext(), "注销成功!");
				createTempUser(getContext());
				MainActivity.triggerPushPermission();
			}

			@Override
			protected void onException(Exception e) throws RuntimeException {
				super.onException(e);
				ToastUtil.show(SupperApplication.getInstance(), "切换失败[001]");
			}
		}.execute();
	}

	/**
	 * 产生虚拟用户
	 *
	 * @param context
	 */
	private static void createTempUser(final Context context) {

		// Skips creation when a user is still present. It also skips while another creation is
		// running, using the isCreatingUser flag.
		if (UserManager.getCurrentUser() != null) {
			return;
		}

		if (isCreatingUser) {
			return;
		}

		// Set before execute and cleared in onFinally, so a second call during the login attempt
		// returns early.
		isCreatingUser = true;
		new LoginTask(context, "", "", "WebViewActivity") {

			@Override
			protected void onFinally() throws RuntimeException {
				// onFinally is overridden without calling super.
				isCreatingUser = false;
			}

			@Override
			protected void onSuccess(User t) throws Exception {
				super.onSuccess(t);
			}

			@Override
			protected void onException(Exception e) throws RuntimeException {
				ToastUtil.show(SupperApplication.getInstance(), "切换失败[002]");
			}
		}.execute();
	}

	/**
	 * Guard flag for createTempUser, read and written by its calls and by the login task's
	 * onFinally hook.
	 */
	private static boolean isCreatingUser = false;

	/**
	 * 微信支付
	 *
	 * @param web
	 * @param jsonStr
	 */

	public static void wxAutoPay(WebView web, String jsonStr) {
		// The page sends a VipRechargeItem as JSON. A parse error or null result returns
		// "parameter exception".
		VipRechargeItem item = null;
		try {
			item = GsonUtil.getGson().fromJson(jsonStr, new TypeToken<VipRechargeItem>() {
			}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (item == null) {
			onJsCallback(web, FAILED, "parameter exception");
			return;
		}
		// 开始支付
		String fromClassName = JsBridge.class.getName();
		// The request's source is named by JsBridge's class name and its destination by
		// WebViewActivity's class name.
		PayTarget from = new PayTarget(fromClassName);

		fromClassName = WebViewActivity.class.getName();
		PayTarget to = new PayTarget(fromClassName);

		PayRequest payRequest = new PayRequest(from, to, item);
		int actRequestCode = 1111;
		// The request code 1111 is set on the request before PayDispatcher posts it.
		payRequest.setRequestCode(actRequestCode);
		PayDispatcher.getInstance().post(payRequest);
	}

	/**
	 * 充值，空实现
	 *
	 * @param webView
	 */
	public static void recharge(WebView webView) {

	}

	/**
	 * 跳到开通VIP界面
	 *
	 * @param web
	 */
	public static void gotoOpenVipAct(WebView web) {
		// Opens OpenVipActivity with "WebView" as its second argument.
		web.getContext().startActivity(OpenVipActivity.createIntent(web.getContext(), "WebView"));
	}

	/**
	 * 打开页面，空实现
	 *
	 * @param web
	 * @param url
	 */
	public static void openPage(WebView web, String url) {
	}

	/**
	 * H5触发的待处理动作类型
	 */
	public enum PendingActionType {
		/**
		 * Pending actions recorded in mType. login, vip and custom_category are set by this class,
		 * and none is the starting value.
		 */
		none, login, recharge, vip, custom_category
	}

}
