/*
 * Shows a comic that the server delivers as a web page, inside a JavaScript-enabled web view.
 * onCreate takes the Book from the Intent, gives it to the catalogue fragment if that fragment is
 * in the layout, and loads the book's URL through UrlParams.resolveUrl. jumpToChapter reloads the
 * same URL with a chapterId parameter added. onKeyDown lets the menu key show or hide the menu,
 * and lets the back key close the menu before it steps back through web history.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.fragment.CartoonMenuFragment;
import com.pelverix.model.Book;

import kit.UrlParams;
import roboguice.inject.InjectView;

/**
 * Reads a comic that the server serves as a web page: the book's page in a web view, with the
 * comic catalogue as a menu that the menu key opens and a chapter choice closes.
 */
public class CartoonReadingH5Activity extends SupperActivity {

    @InjectView(R.id.act_cartoon_h5_web)
    WebView webView;

    @InjectView(R.id.act_cartoon_h5_menu)
    View menuLayout;

    private Book book;

    public static Intent createIntent(Context context, Book book) {
        Intent intent = new Intent(context, CartoonReadingH5Activity.class);
        intent.putExtra("book", book);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_cartoon_h5;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        book = (Book) getIntent().getSerializableExtra("book");
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a plain WebViewClient makes links load inside this web view instead of being
        // handed to an external browser.
        webView.setWebViewClient(new WebViewClient());
        // If the layout has no such fragment, no book is passed and the menu stays empty.
        CartoonMenuFragment menu = (CartoonMenuFragment) getSupportFragmentManager().findFragmentById(R.id.act_cartoon_h5_menu_frag);
        if (menu != null) {
            menu.setBook(book);
        }
        webView.loadUrl(UrlParams.resolveUrl(book.getBookURL()));
    }

    /** Opens the given chapter of the comic's page. */
    public void jumpToChapter(String chapterId) {
        String url = book.getBookURL();
        // The separator depends on whether a query exists: "p?id=1" becomes "p?id=1&chapterId=7",
        // while "p" becomes "p?chapterId=7".
        url = url + (url.contains("?") ? "&" : "?") + "chapterId=" + chapterId;
        webView.loadUrl(UrlParams.resolveUrl(url));
    }

    public void hideMenu() {
        menuLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The checks run in order: the menu key toggles the menu; back first closes an open menu,
        // then goes back in web history, and only when neither applies falls through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            menuLayout.setVisibility(menuLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && menuLayout.getVisibility() == View.VISIBLE) {
            hideMenu();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
