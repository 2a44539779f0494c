/*
 * Exercises three custom views: SlidingTabLayout bound to a ViewPager, TagsView wrapping tags into
 * rows, and BriefCommentView measuring its text. Each test builds the view from the application
 * context, drives it with measure, layout or click calls, and checks children, heights or listener
 * events. The last two use native graphics so text widths come from real font measurement.
 */
package com.pelverix.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.core.sdk.core.BaseApplication;
import com.pelverix.widget.tagview.TagsView;
import com.pelverix.widget.tl.OnTabSelectListener;
import com.pelverix.widget.tl.SlidingTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The states of the tab strip and the tag cloud that their screens rely on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class TabsAndTagsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void tabStripFollowsItsPagerAndTellsSelectFromReselect() {
        final String[] titles = {"通知", "私信", "书友"};
        ViewPager pager = new ViewPager(context);
        // A minimal adapter: each page is an empty View added to the container, and getPageTitle
        // supplies the three tab labels.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        SlidingTabLayout tabs = new SlidingTabLayout(context);
        tabs.setViewPager(pager);
        final List<String> events = new ArrayList<>();
        tabs.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                events.add("select " + position);
            }

            @Override
            public void onTabReselect(int position) {
                events.add("reselect " + position);
            }
        });

        assertEquals(3, tabs.getTabCount());
        // The tab views sit inside the layout's first child, a LinearLayout, in page order.
        LinearLayout strip = (LinearLayout) tabs.getChildAt(0);
        // The first click on tab 2 moves the pager there and reports a select; the second click on
        // the now current tab reports a reselect instead.
        strip.getChildAt(2).performClick();
        strip.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(Arrays.asList("select 2", "reselect 2"), events);

        pager.setCurrentItem(0);
        assertEquals(0, tabs.getCurrentTab());
        // showMsg(1, 5) puts "5" in tab 1's badge and makes it visible; hideMsg then sets it to
        // GONE rather than INVISIBLE.
        tabs.showMsg(1, 5);
        assertEquals("5", tabs.getMsgView(1).getText().toString());
        assertEquals(View.VISIBLE, tabs.getMsgView(1).getVisibility());
        tabs.hideMsg(1);
        assertEquals(View.GONE, tabs.getMsgView(1).getVisibility());
    }

    @Test
    public void tagCloudWrapsTagsIntoRowsAndReportsTheTappedOne() {
        TagsView tags = new TagsView(context);
        final List<Integer> tapped = new ArrayList<>();
        tags.setOnTagClickListener((view, position) -> tapped.add(position));
        tags.addTagViews(Arrays.asList("都市", "玄幻", "悬疑推理", "历史", "科幻", "言情小说"));
        // 150 px is too narrow for all six tags on one row, so at least one wraps: the view is
        // taller than one tag, the last tag sits below the first, and no tag's right edge passes
        // the width.
        int width = 150;
        tags.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        tags.layout(0, 0, width, tags.getMeasuredHeight());

        View first = tags.getChildAt(0);
        View last = tags.getChildAt(5);
        assertTrue(tags.getMeasuredHeight() > first.getMeasuredHeight());
        assertTrue(last.getTop() > first.getTop());
        for (int i = 0; i < tags.getChildCount(); i++) assertTrue(tags.getChildAt(i).getRight() <= width);
        last.performClick();
        assertEquals(Arrays.asList(5), tapped);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void briefCommentTakesTheLinesItDrawsFromItsFirstMeasure() {
        BriefCommentView brief = new BriefCommentView(context);
        String text = "这本书的故事写得很好看";
        brief.setText(text);
        // a width that the text fits after the half gap alone, not after the icon that starts line one
        float density = context.getResources().getDisplayMetrics().density;
        // The paint copies the text size the width relies on, 14 dp rounded by adding 0.5, so at
        // density 1 it is 14.5 px and the width is the text's measured width plus 11 px.
        TextPaint paint = new TextPaint();
        paint.setTextSize(14 * density + 0.5f);
        int width = (int) (paint.measureText(text) + 10 * density + 1);
        int spec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measuring twice with the same specs must give one height: the first pass must already
        // count the wrapped line, and the second shows the height does not change after it.
        brief.measure(spec, unspecified);
        int first = brief.getMeasuredHeight();
        brief.requestLayout();
        brief.measure(spec, unspecified);
        // One line is descent minus ascent; the first height must exceed that plus 1 px, so the
        // text took two lines.
        assertTrue(first > paint.getFontMetrics().descent - paint.getFontMetrics().ascent + 1);
        assertEquals(brief.getMeasuredHeight(), first);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void briefCommentGrowsForTextSetAfterItsFirstLayout() {
        BriefCommentView brief = new BriefCommentView(context);
        brief.setText("好看");
        int spec = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        brief.measure(spec, unspecified);
        int oneLine = brief.getMeasuredHeight();
        brief.layout(0, 0, 300, oneLine);
        // After layout at 300 px with one short line, longer text must raise the next measured
        // height, so a text change is not held to the line count of the earlier layout.
        brief.setText("这本书的故事写得很好看，人物也写得活，一口气读到了最后一章还想再读一遍");
        brief.measure(spec, unspecified);
        assertTrue(brief.getMeasuredHeight() > oneLine);
    }
}
