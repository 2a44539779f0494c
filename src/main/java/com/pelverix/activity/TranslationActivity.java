package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Translates a passage the reader selected: the translation page opened with the text.
 */
public class TranslationActivity extends WebViewActivity {

    public static Intent createIntent(Context context, String text) {
        Intent intent = new Intent(context, TranslationActivity.class);
        intent.putExtra("title", "翻译");
        intent.putExtra("url", "https://fanyi.reader.example/translate?q=" + Uri.encode(text));
        intent.putExtra("check_login", false);
        return intent;
    }
}
