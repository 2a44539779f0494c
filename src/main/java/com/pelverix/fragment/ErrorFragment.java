/*
 * Shows a server error message. The message is passed in the fragment's arguments under
 * "_err_msg_" and displayed below a fixed prefix.
 */
package com.pelverix.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.core.BaseFragment;
import com.pelverix.R;

import roboguice.inject.InjectView;

public class ErrorFragment extends BaseFragment {

    @InjectView(R.id.fg_error_tv)
    TextView errorView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle=getArguments();
        // getArguments() must not be null, or this line fails; a missing key gives null, which the
        // concatenation shows as the text "null".
        String errorMsg=bundle.getString("_err_msg_");
        errorView.setText("服务器出错，返回的错误如下：\n"+errorMsg);
    }

    @Override
    protected int getContentView() {
        return R.layout.fg_error;
    }
}
