/*
 * Shows one fixed Toast message telling the user that reading PDF books is not supported yet.
 */
package com.pelverix.util;

import android.content.Context;

import com.pelverix.model.Book;

import kit.ToastUtil;

/**
 * 统一处理PDF阅读的提示方式：弹出“暂不支持PDF书籍~”
 */
public class PdfToastHelper {

    /**
     * 统一对PDF文件的阅读请求进行拦截，给出友好提示
     */
    public static void showPdfUnsupported(Context context, Book book) {
        ToastUtil.show(context, "暂不支持PDF书籍~", 1);
    }
}
