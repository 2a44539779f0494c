/*
 * Abstract base for the app's fragments: it keeps view-lifecycle flags, theme registration and
 * action bar styling, and provides shared error and empty placeholder views, permission prompts
 * and navigation extras. onViewCreated registers the root view with ThemeManager and styles the
 * action bar, and onDestroyView undoes the registration and flips the flags. The error view and
 * the empty view are each inflated lazily once per fragment instance and then moved between
 * containers. The retry button on the error view detaches it and calls the overridable onRetry.
 * startActivity and startActivityForResult tag intents for the app's own classes with the calling
 * page, the page history and the params that subclasses return from getPageParams.
 */
package com.pelverix.base;

import app.stat.PageKey;
import app.stat.PageTitles;
import app.stat.StatAction;
import app.stat.StatRecord;
import analytics.AdStatHelper;
import app.device.DeviceInfo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.sdk.core.ActionBarConfig;
import com.core.sdk.core.BaseFragment;
import com.core.sdk.core.Event;
import com.core.sdk.core.EventListener;
import com.pelverix.R;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.fragment.CustomerServiceDialog;
import com.pelverix.util.ThemeUtil;

import java.util.HashMap;
import java.util.Map;

import dialog.DialogCallbacks;
import com.pelverix.core.ThemeManager;
import kit.DensityUtil;
import kit.GsonUtil;
import kit.StringUtil;

public abstract class SuperFragment extends BaseFragment implements EventListener {

    /**
     * Pixel value of 10dp, shared by all instances and computed on the first styled action bar; 0
     * means not yet computed.
     */
    private static int iconPadding = 0;

    /**
     * Set false in onViewCreated and true in onDestroyView. viewAlive always holds the opposite
     * value and is volatile, so other threads read its latest value.
     */
    protected boolean viewDestroyed = false;

    protected volatile boolean viewAlive = false;

    /**
     * Built lazily by getErrorView and then reused. showErrorAt detaches it from any earlier
     * parent before adding it again.
     */
    private volatile View errorView;

    private volatile TextView errorMessage;

    private volatile View retryButton;

    /**
     * Filled only by ensureInflater, and only while an activity is attached.
     */
    protected LayoutInflater inflater = null;

    /**
     * Current popup. dismissPopup dismisses it if it is showing and always clears the reference.
     */
    protected PopupWindow popupWindow = null;

    private View emptyView = null;

    /**
     * True between onPause and the next onResume.
     */
    protected boolean paused = false;

    /**
     * Set the first time isUserVisiableAndFirstLoading returns true. It is never reset, so it
     * stays set when the view is recreated.
     */
    private boolean firstLoadingDone = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The flags are reset here because the same fragment instance can get a new view after
        // onDestroyView.
        this.viewDestroyed = false;
        this.viewAlive = true;
        // Register the root view so it follows theme changes
        ThemeManager.getInstance().register(ThemeManager.getKey(this), getGlobalView());
        // Styling runs after theme registration; a null config is skipped inside
        // applyActionBarStyle.
        applyActionBarStyle(getActionBarMenu());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters with the same key used in onViewCreated, before the flags mark the view as
        // gone.
        ThemeManager.getInstance().unregister(ThemeManager.getKey(this));
        this.viewDestroyed = true;
        this.viewAlive = false;
    }

    @Override
    protected View inflateActionBarView() {
        // Every subclass gets this same action bar layout, which applyActionBarStyle styles
        // afterwards.
        return LayoutInflater.from(getActivity()).inflate(R.layout.layout_actionbar_new, null);
    }

    /**
     * Does nothing below Android M. permissions must hold at least one entry, and only the first
     * entry decides whether the rationale dialog is shown. Cancelling the dialog requests nothing,
     * and results arrive in onRequestPermissionsResult with requestCode.
     */
    protected void requestPermissionsWithRationale(final int requestCode, String message, final String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (shouldShowRequestPermissionRationale(permissions[0])) {
                SupperActivity.showChoiceDialog(getActivity(), "提示", message, null, new DialogCallbacks.ChoiceDialogListener() {
                    @Override
                    public void onOK(Bundle arg) {
                        requestPermissions(permissions, requestCode);
                    }

                    @Override
                    public void onCancel(Bundle arg) {

                    }
                }, "取消", "去授权");
            } else {
                requestPermissions(permissions, requestCode);
            }
        }
    }

    protected boolean hasPermission(String permission) {
        // Needs an attached activity, because getActivity() is passed as the context.
        return ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void applyActionBarStyle(ActionBarConfig actionBarMenu) {
        if (actionBarMenu == null) return;
        // A non-positive icon hides the icon view but keeps its space (INVISIBLE). Any positive
        // icon is replaced by the white back arrow, tinted with the theme icon colour.
        if (actionBarMenu.getIcon() <= 0) {
            actionBarMenu.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ImageView view = actionBarMenu.getIconView();
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                view.setImageResource(R.drawable.back_arrow_ffffff);
                if (iconPadding == 0) {
                    iconPadding = DensityUtil.dip2px(getActivity(), 10.0f);
                }
                view.setPadding(0, iconPadding, 0, iconPadding);
                view.setColorFilter(ThemeUtil.getIconColor());
            }
        }
        actionBarMenu.getTitleView().setTextColor(getResources().getColor(R.color.col_565656));
        actionBarMenu.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        actionBarMenu.getLeftLayout().setBackgroundResource(R.drawable.sl_back_bg);
    }

    protected void ensureInflater() {
        // Skipped while detached, which leaves inflater null for callers to check.
        if (inflater == null && getActivity() != null) {
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    protected void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }

    protected final void jumpToBookShelf() {
        // The reload event is addressed to the location found for BookShelfFragment, not to this
        // fragment.
        sendEvent(new Event(findLocation(BookShelfFragment.class), DeviceInfo.GROUP_RELOAD));
    }

    public final void showGlobalError(Exception e) {
        // The boolean result is dropped. mGlobalView must be a LinearLayout, RelativeLayout or
        // FrameLayout, or the call throws.
        showErrorIn(mGlobalView, e);
    }

    public final boolean showErrorIn(ViewGroup layout, Exception e) {
        return showErrorAt(layout, e, 0);
    }

    /**
     * The index is used only for a LinearLayout; RelativeLayout and FrameLayout add the view on
     * top of their children. Any other container type throws a RuntimeException, and by then the
     * view has already been removed from its old parent. Otherwise it makes the container visible,
     * records a view statistic and always returns true.
     */
    public final boolean showErrorAt(ViewGroup layout, Exception e, int index) {
        if (errorView != null && (ViewGroup) errorView.getParent() != null) {
            removeErrorView();
        }
        if (errorView == null) {
            // Called for its side effect of building and caching errorView; the returned view is
            // not needed here.
            getErrorView();
        }
        if (layout instanceof LinearLayout) {
            layout.addView(errorView, index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (layout instanceof RelativeLayout) {
            layout.addView(errorView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (layout instanceof FrameLayout) {
            layout.addView(errorView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            throw new RuntimeException("not support " + layout.getClass().getSimpleName());
        }
        // removeErrorView may have set this container to GONE, so it is made visible again.
        if (layout.getVisibility() != View.VISIBLE) {
            layout.setVisibility(View.VISIBLE);
        }
        AdStatHelper.addToDB(buildPageInfo(StatAction.view, "页面"));
        return true;
    }

    // Builds a statistics record for the network error page
    private StatRecord buildPageInfo(StatAction target, String title) {
        // The page is always net_error. The source param is the title looked up for this class
        // name and is left out when that lookup is empty. The map is reused: it is cleared after
        // the page params are turned into a JSON string, then holds only the fixed title for the
        // action params.
        StatRecord record = StatRecord.getNewInstance();
        PageKey pageKey = PageKey.net_error;
        record.setPage(pageKey.name());
        String page = getClass().getName();
        String pageName = PageTitles.getPage(page);
        Map<String, String> data = new HashMap<>(1);
        if (StringUtil.isNotEmpty(pageName)) {
            data.put("source", pageName);
            String gsonStr = GsonUtil.getGson().toJson(data);
            record.setPageParams(gsonStr);
        }
        record.setAction(target.name());
        record.setTarget(title);
        data.clear();
        data.put("title", "点击重试");
        String gsonStr = GsonUtil.getGson().toJson(data);
        record.setActionParams(gsonStr);
        return record;
    }

    /**
     * Any parent other than mGlobalView is also set to GONE. showErrorAt makes a container visible
     * again when the view is next added.
     */
    public final void removeErrorView() {
        if (errorView == null) return;
        ViewGroup parent = (ViewGroup) errorView.getParent();
        if (parent != null) {
            parent.removeView(errorView);
            if (parent != mGlobalView) {
                parent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True before the first error view is built, or while it sits in no container.
     */
    public final boolean isErrorViewDetached() {
        return errorView == null || errorView.getParent() == null;
    }

    /**
     * The first call inflates the view and wires both buttons; later calls only force it visible.
     */
    protected View getErrorView() {
        if (errorView == null) {
            errorView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_error_on_retry_view, null);
            errorMessage = (TextView) errorView.findViewById(R.id.layout_error_on_retry_view_err_msg);
            retryButton = errorView.findViewById(R.id.layout_error_on_retry_view_btn_ok);
            errorView.findViewById(R.id.layout_error_on_retry_view_customer_service).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click statistic is recorded before the customer service dialog opens.
                    AdStatHelper.addToDB(buildPageInfo(StatAction.click, "联系客服_button"));
                    CustomerServiceDialog.newInstance(getFragmentManager()).showDialog();
                }
            });
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The view is detached before onRetry runs. Any exception from logging,
                        // removal or onRetry is printed and not rethrown.
                        AdStatHelper.addToDB(buildPageInfo(StatAction.click, "点击_button"));
                        removeErrorView();
                        onRetry();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        if (errorView.getVisibility() != View.VISIBLE) {
            errorView.setVisibility(View.VISIBLE);
        }
        return errorView;
    }

    public final void showGlobalEmptyView() {
        showEmptyView(mGlobalView);
    }

    /**
     * Unlike showErrorAt, this returns false and does nothing when the empty view already has a
     * parent, even a different container. It also returns false, instead of throwing, for
     * unsupported container types. In a LinearLayout the view goes first (index 0), and the
     * container's visibility is not changed.
     */
    public final boolean showEmptyView(ViewGroup layout) {
        if (emptyView != null && (ViewGroup) emptyView.getParent() != null) {
            return false;
        }
        if (emptyView == null) {
            getEmptyView();
        }
        if (layout instanceof LinearLayout) {
            layout.addView(emptyView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (layout instanceof RelativeLayout) {
            layout.addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (layout instanceof FrameLayout) {
            layout.addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            return false;
        }
        return true;
    }

    /**
     * Leaves the visibility of the former parent unchanged.
     */
    public final void removeEmptyView() {
        if (emptyView == null) return;
        ViewGroup parent = (ViewGroup) emptyView.getParent();
        if (parent != null) {
            parent.removeView(emptyView);
        }
    }

    /**
     * Sets both texts only; visibility, image and colours stay as styleEmptyView last set them.
     */
    protected View setEmptyViewText(String emptyTitle, String emptyMsg) {
        if (emptyView == null) {
            getEmptyView();
        }
        TextView tvEmptyTitle = (TextView) emptyView.findViewById(R.id.tv_without_data_msg);
        TextView tvEmptyMsg = (TextView) emptyView.findViewById(R.id.tv_with_out_data_desc);
        tvEmptyTitle.setText(emptyTitle);
        tvEmptyMsg.setText(emptyMsg);
        return emptyView;
    }

    /**
     * An empty or null title or message hides its TextView instead of showing blank text. The dark
     * palette is used only when isTheme is true and the current theme name equals "night"; in
     * every other case the light palette applies.
     */
    protected View styleEmptyView(int emptyRid, String emptyTitle, String emptyMsg, boolean isTheme) {
        if (emptyView == null) {
            getEmptyView();
        }
        LinearLayout ll_empty = (LinearLayout) emptyView.findViewById(R.id.tv_without_root_layout);
        ImageView ivEmpty = (ImageView) emptyView.findViewById(R.id.tv_without_data_img);
        TextView tvEmptyTitle = (TextView) emptyView.findViewById(R.id.tv_without_data_msg);
        TextView tvEmptyMsg = (TextView) emptyView.findViewById(R.id.tv_with_out_data_desc);
        ivEmpty.setImageResource(emptyRid);
        if (StringUtil.isEmpty(emptyTitle)) {
            tvEmptyTitle.setVisibility(View.GONE);
        } else {
            tvEmptyTitle.setVisibility(View.VISIBLE);
            tvEmptyTitle.setText(emptyTitle);
        }
        if (StringUtil.isEmpty(emptyMsg)) {
            tvEmptyMsg.setVisibility(View.GONE);
        } else {
            tvEmptyMsg.setVisibility(View.VISIBLE);
            tvEmptyMsg.setText(emptyMsg);
        }
        // getCurrentTheme() must return a non-null name here.
        boolean isNightTheme = ThemeManager.getInstance().getCurrentTheme().equals("night") ? true : false;
        if (isTheme && isNightTheme) {
            ll_empty.setBackgroundColor(getResources().getColor(R.color.col_101418));
            int color = getResources().getColor(R.color.col_1c232c);
            tvEmptyTitle.setTextColor(color);
            tvEmptyMsg.setTextColor(color);
        } else {
            ll_empty.setBackgroundColor(getResources().getColor(R.color.white));
            int color = getResources().getColor(R.color.col_a8cdff);
            tvEmptyTitle.setTextColor(color);
            tvEmptyMsg.setTextColor(color);
        }
        return emptyView;
    }

    protected View styleEmptyViewWithColor(int emptyRid, String emptyTitle, String emptyMsg, int emptyColor, int emptySize, boolean isTheme) {
        // Applies the full styling first, then overrides both text colours and sizes. setTextSize
        // with a bare number reads emptySize as sp.
        View empty = styleEmptyView(emptyRid, emptyTitle, emptyMsg, isTheme);
        TextView tvEmptyTitle = (TextView) empty.findViewById(R.id.tv_without_data_msg);
        TextView tvEmptyMsg = (TextView) empty.findViewById(R.id.tv_with_out_data_desc);
        tvEmptyTitle.setTextColor(emptyColor);
        tvEmptyMsg.setTextColor(emptyColor);
        tvEmptyTitle.setTextSize(emptySize);
        tvEmptyMsg.setTextSize(emptySize);
        return empty;
    }

    protected View getEmptyView() {
        if (emptyView != null) {
            return emptyView;
        }
        // Inflated without a parent, so the layout params come from the container it is later
        // added to.
        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_with_out_data, null);
        // Swallow clicks so they do not reach the views underneath
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return emptyView;
    }

    /**
     * Called by the retry button after the error view is detached; the default does nothing.
     */
    protected void onRetry() {
    }

    /**
     * True for the first load asked while the page is shown to the user; every later call is false.
     */
    protected boolean isUserVisiableAndFirstLoading() {
        // While the user-visible hint is false the flag is not consumed, so a later call made
        // while visible still returns true.
        if (firstLoadingDone || !getUserVisibleHint()) {
            return false;
        }
        firstLoadingDone = true;
        return true;
    }

    @Override
    public boolean onDismiss(int resultCode, DialogInterface dialog, Bundle params) {
        return false;
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        // Only intents with an explicit component whose class name contains the app's package word
        // are tagged. The source extra is this fragment's class name unless the intent already has
        // one. The page history is built from the host activity's own intent, so an attached
        // activity is required.
        if (intent != null && intent.getComponent() != null) {
            String name = intent.getComponent().getClassName();
            if (StringUtil.isNotEmpty(name) && name.contains("pelverix")) {
                if (!intent.hasExtra("_s_from_m_address_e_")) {
                    intent.putExtra("_s_from_m_address_e_", this.getClass().getName());
                }
                SupperActivity.putPageHistoryToIntent_fragment(intent, getActivity().getIntent(), this.getClass().getName());
                // Page params are added as JSON only when the intent carries no URL params and
                // getPageParams is non-null.
                if (!intent.hasExtra("KEY_FROM_URL_PARAMS") && getPageParams() != null) {
                    SupperActivity.putPageParamsToIntent(intent, getPageParamsJson());
                }
            }
        }
        super.startActivity(intent, options);
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Same tagging as startActivity, so both launch paths carry the same extras.
        if (intent != null && intent.getComponent() != null) {
            String name = intent.getComponent().getClassName();
            if (StringUtil.isNotEmpty(name) && name.contains("pelverix")) {
                if (!intent.hasExtra("_s_from_m_address_e_")) {
                    intent.putExtra("_s_from_m_address_e_", this.getClass().getName());
                }
                SupperActivity.putPageHistoryToIntent_fragment(intent, getActivity().getIntent(), this.getClass().getName());
                if (!intent.hasExtra("KEY_FROM_URL_PARAMS") && getPageParams() != null) {
                    SupperActivity.putPageParamsToIntent(intent, getPageParamsJson());
                }
            }
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * The default null makes both start methods skip page params and makes getPageParamsJson
     * return null.
     */
    public Map<String, Object> getPageParams() {
        return null;
    }

    /**
     * Returns null while the fragment is detached from its activity.
     */
    public String getParentPage() {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        } else {
            return SupperActivity.getParentPage(activity.getIntent());
        }
    }

    public final String getPageParamsJson() {
        // getPageParams is evaluated twice; the JSON comes from the second call.
        if (getPageParams() != null) {
            return GsonUtil.getGson().toJson(getPageParams());
        } else {
            return null;
        }
    }

    public Map<String, Object> getPageHistory() {
        // Unlike getParentPage, this has no detached check, so getActivity() must be non-null.
        return SupperActivity.getPageHistoryMap(getActivity().getIntent());
    }
}
