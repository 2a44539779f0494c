/*
 * Opens the book-list screen for one series. On finish it hands the caller the page index it was
 * opened with and the series' favourite count. All the createIntent overloads lead into the one
 * taking a SeriesInfo and a page index, which starts from specialIntent and retargets that intent
 * to this class.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.pelverix.model.SeriesInfo;

import series.SeriesItem;

/**
 * A book list's detail (书单详情): the book-list screen in its series mode. It hands back the
 * page index and the list's collect count to the list that opened it.
 */
public class SpecialBookDetailsActivity extends BookListActivity {

    public static Intent createIntent(Context context, String seriesId) {
        SeriesInfo info = new SeriesInfo();
        info.setSeriesID(seriesId);
        // An id alone builds a SeriesInfo with only the id set, opened at page index 0.
        return createIntent(context, info, 0);
    }

    public static Intent createIntent(Context context, SeriesInfo seriesInfo, int pageIndex) {
        Intent intent = specialIntent(context, seriesInfo);
        intent.setClass(context, SpecialBookDetailsActivity.class);
        intent.putExtra("page_index", pageIndex);
        return intent;
    }

    public static Intent createIntent(Context context, SeriesInfo seriesInfo, boolean rewardAsSeries) {
        Intent intent = createIntent(context, seriesInfo, 0);
        intent.putExtra("reward_as_series", rewardAsSeries);
        return intent;
    }

    public static Intent createIntent(Context context, SeriesItem item, int pageIndex) {
        return createIntent(context, new SeriesInfo(item.getSeriesID(), item.getName()), pageIndex);
    }

    @Override
    public void finish() {
        // finish always sets RESULT_OK, back navigation included. A null series info reports a
        // collect count of 0.
        SeriesInfo info = getSerializableData();
        Intent data = new Intent();
        data.putExtra("page_index", getIntent().getIntExtra("page_index", 0));
        data.putExtra("collect_count", info == null ? 0 : info.getFavouritedNum());
        setResult(RESULT_OK, data);
        super.finish();
    }
}
