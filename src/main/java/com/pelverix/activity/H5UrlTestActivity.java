/*
 * Debug screen that opens whatever URL is typed in WebViewActivity with the title "测试连接".
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelverix.R;
import com.pelverix.base.SupperActivity;

import kit.StringUtil;

import roboguice.inject.InjectView;

public class H5UrlTestActivity extends SupperActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, H5UrlTestActivity.class);
    }

    @InjectView(R.id.act_h5_test_edi)
    EditText urlEdit;

    @InjectView(R.id.act_h5_test_go)
    Button goButton;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = urlEdit.getText().toString();
                // With nothing typed, the field's hint text is used as the URL, so tapping go on
                // an empty field still opens a page.
                if (StringUtil.isEmpty(url)){
                    url = urlEdit.getHint().toString();
                }
                startActivity(WebViewActivity.createIntent(H5UrlTestActivity.this,"测试连接",url,false));
            }
        });

    }

    @Override
    protected int getContentView() {
        return R.layout.act_h5_test_layout;
    }
}
