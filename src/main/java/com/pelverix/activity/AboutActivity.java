/*
 * Builds the about screen: a name, slogan and SDK version line, the app icon, the cached device ID
 * and a rate button that opens an app-market listing. Each view setup sits in its own try block,
 * so a failure in one still leaves the others filled in. The rate row is shown or hidden from
 * DeviceInfo.getAppType(). A long press on the icon opens SelfCheckActivity.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.core.ActionBarConfig;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.util.StatUtil;
import com.umeng.analytics.AnalyticsConfig;

import app.device.DeviceInfo;
import kit.ToastUtil;

import roboguice.inject.InjectView;

public class AboutActivity extends SupperActivity implements View.OnLongClickListener {

    @InjectView(R.id.act_about_hp_layout)
    LinearLayout rateLayout;
    @InjectView(R.id.act_about_icon_iv)
    ImageView iconView;
    @InjectView(R.id.act_about_app_version_name_and_code)
    TextView versionNameView;
    @InjectView(R.id.textView)
    TextView copyrightView;
    @InjectView(R.id.act_about_local_machine_id)
    TextView localMachineIdView;
    @InjectView(R.id.act_about_hao_ping)
    Button rateButton;

    public static Intent newIntent(Context context) {
        return new Intent(context, AboutActivity.class);
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        return new ActionBarConfig("关于");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception here is only printed, so the version text simply stays at its layout
        // default.
        try {
            String txt = getResources().getString(R.string.act_name) + "\n" +
                    getResources().getString(R.string.app_slogan) + "\n v " +
                    DeviceInfo.getInstance().getSdkVersion();
            versionNameView.setText(txt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            iconView.setImageResource(R.drawable.app_icon_shuxiang);
            // The activity itself is the listener, so onLongClick must tell the icon apart from
            // other views.
            iconView.setOnLongClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            localMachineIdView.setText("本机ID:" + DeviceInfo.getCachedDeviceId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        rateButton.setOnClickListener(v -> onRateClick(v));
        // 应用类型为 28 时隐藏评分入口
        if (DeviceInfo.getAppType() == 28) {
            rateLayout.setVisibility(View.INVISIBLE);
            try {
                String channel = AnalyticsConfig.getChannel(this);
                // equalsIgnoreCase on the literal side means a null channel just fails the match
                // instead of throwing.
                if("jymfxs_qq".equalsIgnoreCase(channel)||"jymfxs_baidu".equalsIgnoreCase(channel)){
                    copyrightView.setText("示例集团保留所有权利");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            rateLayout.setVisibility(View.VISIBLE);
        }
    }

    private void onRateClick(View v) {
        openAppMarket();
    }

    @Override
    public boolean onLongClick(View v) {
        if (v == iconView) {
            startActivity(SelfCheckActivity.newIntent(this));
        }
        // Returning true consumes the long press for every view, not only the icon.
        return true;
    }

    private void openAppMarket() {
        try {
            // The market scheme lets any installed store that handles it open this package's own
            // listing.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // On Huawei devices the intent is pinned to that store's package, so other stores are
            // not offered.
            if (StatUtil.isHuaweiDevice()) { // 华为设备
                intent.setPackage("com.huawei.appmarket");
            }
            // If no store handles the URI, startActivity throws and the catch shows a "no market"
            // toast.
            startActivity(intent);
        } catch (Exception e) {
            ToastUtil.show(this, "暂无可评分的应用市场");
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.act_about;
    }
}
