package app.ui.holder;

import android.content.Context;
import android.view.View;

import com.pelverix.base.BaseItemHolder2;

import kit.DateUtil2;

/** The row holder of the classify lists (BaseClassifyAdapter and the book lists that share its holders). */
public abstract class ClassifyViewHolder extends BaseItemHolder2 {

    /** The source that screens opened from a row are told (the holder's class name). */
    protected final String source = getClass().getSimpleName();

    public ClassifyViewHolder(View view, Context context) {
        super(view, context);
    }

    /** How long ago the given time was, as a row shows it: "刚刚更新", "5分钟前更新", "3小时前更新", "2天前更新" or the date. */
    protected String formatActiveTime(long millis) {
        long minutes = (System.currentTimeMillis() - millis) / 60000;
        if (minutes < 1) return "刚刚更新";
        if (minutes < 60) return minutes + "分钟前更新";
        if (minutes < 24 * 60) return minutes / 60 + "小时前更新";
        if (minutes < 30 * 24 * 60) return minutes / (24 * 60) + "天前更新";
        return DateUtil2.formatDate(millis, "yyyy-MM-dd") + "更新";
    }
}
