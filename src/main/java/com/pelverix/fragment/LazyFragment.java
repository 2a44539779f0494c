/*
 * Defers data loading until the fragment both has a view and is marked visible, then calls
 * loadData2 once per view. onViewCreated and setUserVisibleHint each set their half of the
 * condition and then check shouldLoadData, so whichever arrives second starts the load. The load
 * counter makes later checks fail until onDestroyView clears it.
 */
package com.pelverix.fragment;

import android.os.Bundle;
import android.view.View;

import com.pelverix.base.SuperFragment;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class LazyFragment extends SuperFragment {

    /**
     * view是否已经创建
     */
    private final AtomicBoolean viewCreated = new AtomicBoolean(false);

    /**
     * fragment是否可见
     */
    private final AtomicBoolean userVisible = new AtomicBoolean(false);

    /**
     * 回调次数
     */
    private final AtomicInteger loadCount = new AtomicInteger(0);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.viewCreated.set(true);
        // initViews runs before the load check below, so views are set up by the time loadData2
        // runs from this path.
        initViews();
        // 需要再次判断下当前是否可见，已免不可见时加载了数据
        if (shouldLoadData()) {
            loadCount.incrementAndGet();
            loadData2();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated.set(false);
        // Keeps the current hint, so a recreated view still loads if the fragment stayed visible
        // while its view was gone.
        userVisible.set(getUserVisibleHint());
        // Clearing the view and load flags lets a recreated view load again once it becomes visible.
        loadCount.set(0);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible.set(isVisibleToUser);
        if (shouldLoadData()) {
            loadCount.incrementAndGet();
            loadData2();
        }
    }

    /**
     * 是否应该加载数据，根据view是否已经创建、是否可见和加载次数
     *
     * @return boolean
     */
    private boolean shouldLoadData() {
        return this.viewCreated.get()
                && this.userVisible.get()
                && loadCount.get() == 0;
    }

    /**
     * 初始化views
     */
    protected abstract void initViews();

    /**
     * 到这里时fragment是可见的，请在此方法中做数据加载
     */
    protected abstract void loadData2();

}
