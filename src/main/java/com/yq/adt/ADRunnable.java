package com.yq.adt;

import android.os.Bundle;
import android.view.View;

import java.util.List;
import java.util.Map;

/**
 * One ad placement of one platform (or a proxy over several): load it, take filled entities, build
 * and show their views, and report through the ADCallback.
 */
public interface ADRunnable {

    Adv_Type getAdvType();

    Conf getCfg();

    void load();

    void reload();

    void destroy();

    void setCallback(ADCallback adCallback);

    void removeCallBack(ADCallback adCallback);

    void removeAll();

    List<ADCallback> getCallBackList();

    NativeAdResponse getAdvertEntity(String from, Map<String, String> params);

    View getAdvertEntityView(View view, Object data);

    void show(View view, Object data);

    void click(View view, Object data);

    void showTj(ShowModel showModel);

    int getRequestCount();

    int getDataSize();

    void resume(Object extra);

    void setExtra(Bundle extra);

    Bundle getExtra();
}
