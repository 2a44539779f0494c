/*
 * Callbacks a reader sends to its host: reading progress as an offset, auto-play toggling, and
 * auto-play start, pause and stop.
 */
package com.pelverix.core;

public interface ReaderCallback {

    /**
     * 收到操作,这个操作可能是抬手,也可能是滑动
     *
     * @param currentOffset
     *            当前的索引号
     *
     */
    public void onProgress(long currentOffset);

    public void onAutoPlayChanged(boolean isAutoPlay);

    /************** 自动播放 回调 ****************/

    public void onStart2();

    public void onPause2();

    public void onStop2();
}
