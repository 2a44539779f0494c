package app.download2;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import kit.ToastUtil;

public class WechatUrlHandler implements UrlHandler {

    @Override
    public boolean handUrl(WebView view, String url, Activity act, Map<String, String> ext) {
        if (url.startsWith("protocol://wechat")) {
            UMShareAPI mShareAPI = UMShareAPI.get(act);
            // When the app is not installed only a toast is shown, but the URL still counts as
            // handled.
            if (!mShareAPI.isInstall(act, SHARE_MEDIA.WEIXIN)) {
                ToastUtil.show(act, "请先安装微信客户端!");
                return true;
            }
            ClipboardManager clipboard = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText("示例阅读");
            ToastUtil.show(act, "已复制示例阅读,进入微信粘贴进行搜索");
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
            intent.setAction(Intent.ACTION_VIEW);
            // NEW_TASK starts the other app's launcher activity in a task of its own rather than
            // on top of this activity's stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            act.startActivity(intent);
            return true;
        }
        return false;
    }
}
