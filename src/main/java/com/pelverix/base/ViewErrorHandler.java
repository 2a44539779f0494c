package com.pelverix.base;

import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;

/**
 * view初始化异常处理
 */
public interface ViewErrorHandler extends Serializable
{
    /**
     * @param view 空位置
     * @return 返回true表示已经处理
     */
    boolean onViewError(ViewGroup parent,View view,Exception e);
}
