package app.ui.holder;

import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.core.sdk.core.BaseApplication;
import com.pelverix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Each holder inflates the layout its adapter gives it and looks its views up (its first bind's
 * view lookup) without a missing view or a view of another type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class HoldersInflateTest {

    /** "holder class, layout name": the layout each adapter inflates for the holder. */
    private static final String[] HOLDERS = {
            "app.ui.holder.BatchBuyViewHolder item_recharge_batch_buy",
            "app.ui.holder.BookmarkViewHolder item_book_mark",
            "app.ui.holder.CategoryViewHolder item_fg_book_library_classify_list",
            "app.ui.holder.ChapterDiscussEmptyViewHolder item_chapter_discuss_empty",
            "app.ui.holder.ChapterDiscussTitleViewHolder item_chapter_discuss_title",
            "app.ui.holder.CircleManagerIconHolder item_circle_manager_img_layout",
            "app.ui.holder.CircleManagerTitleHolder item_circle_manager_img_layout",
            "app.ui.holder.CommentGroupHolder item_book_comment_group",
            "app.ui.holder.CommentHolder item_ph_comment_empty_layout",
            "app.ui.holder.CommentReplyViewHolder item_my_replay_group_list",
            "app.ui.holder.CommentTimeHolder item_ph_comment_list_layout",
            "app.ui.holder.CommentViewHolder item_book_comments",
            "app.ui.holder.CommunityHeaderViewHolder item_community_hp_post_1",
            "app.ui.holder.DataEndViewHolder layout_data_end",
            "app.ui.holder.DataLineHolder item_data_line",
            "app.ui.holder.GoldBeansHolder item_my_gold_beans_balance",
            "app.ui.holder.GroupListHolder item_group_list",
            "app.ui.holder.HotBookHolder item_hot_1",
            "app.ui.holder.HotCountdownHolder item_hot_3",
            "app.ui.holder.HotFreeFlagHolder item_free_limit_flag",
            "app.ui.holder.HotKeyViewHolder item_book_search_hot_key_layout",
            "app.ui.holder.HotTypeSeventeenHolder item_hot_17",
            "app.ui.holder.HotTypeSixteenHolder item_hot_16",
            "app.ui.holder.HotTypeTwelveHolder item_hot_12",
            "app.ui.holder.HotTypeTwentyThreeHolder item_hot_23",
            "app.ui.holder.ItemViewHolder item_user_upload_list",
            "app.ui.holder.LenovoActViewHolder item_book_search_lenovo_act",
            "app.ui.holder.LenovoDefaultViewHolder item_book_search_lenovo",
            "app.ui.holder.LocalBookSearchHolder item_book_search_lenovo_book",
            "app.ui.holder.LookAllHolder item_book_search_lenovo_look_all",
            "app.ui.holder.OpenVipDividerHolder item_open_vip_grade_divider_layout",
            "app.ui.holder.OpenVipGradeHolder item_open_vip_grade_divider_layout",
            "app.ui.holder.PermissionRequestHolder item_permission_request_layout",
            "app.ui.holder.SearchHistoryViewHolder item_book_search_history",
            "app.ui.holder.SearchItemViewHolder item_book_search_new",
            "app.ui.holder.SettingRowHolder item_common_row",
            "app.ui.holder.ShareHolder item_share_panel",
            "app.ui.holder.ShareItemHolder item_tc_share_panel",
            "app.ui.holder.SkinHolder item_toggle_skin_recycler_view",
            "app.ui.holder.TagViewHolder item_tag_list",
            "app.ui.holder.ThemeItemHolder item_font_theme",
            "app.ui.holder.TitleHolder item_ph_comment_empty_layout",
            "app.ui.holder.UserCenterCountHolder item_user_center_circle_msg",
            "app.ui.holder.UserCenterDescHolder item_user_center_invite_code",
            "app.ui.holder.UserCenterIconHolder item_user_center_circle_msg",
            "app.ui.holder.UserCenterReadPointHolder item_user_center_task",
            "app.ui.holder.UserFollowHolder item_user_friend_list_layout",
            "app.ui.holder.UserNotesDetailViewHolder item_user_notes_detail_list",
            "app.ui.holder.VipCardTypeHolder item_vip_card_type2",
            "app.ui.holder.VipPrivilegeHolder item_open_vip_privilege_layout",
            "app.ui.holder.WelfareSubTitleHolder item_welfare_center_subtitle",
            "holder.BigClassifyHolder item_fg_book_library_big_classify_list",
            "holder.BookSearchFriendHolder item_book_search_friend",
            "holder.MyVoucherDetailHolder item_my_vouchers_detail",
            "holder.MyVoucherHolder item_my_vouchers",
            "holder.ReadChoiceFontHolder item_read_choice_font",
            "holder.ReadSettingCheckHolder item_read_setting_cb",
            "holder.ReadSettingDefaultHolder item_read_setting",
            "holder.ReadSettingToggleHolder item_read_setting_toggle",
            "holder.RechargeRewardHolder item_recharge_reward",
            "holder.SettingDefaultHolder item_setting",
            "holder.SettingToggleHolder item_setting_toggle",
            "holder.SignDetailMoreHolder layout_sign_detail_more",
            "holder.SignDetailSubtitleHolder layout_sign_detail_subtitle",
            "holder.SpecialBookSearchHolder item_special_lenovo_book_item",
            "holder.WelfareMoreHolder item_newcomer_welfare_more_layout",
    };

    /** The first-bind view lookup of each holder base, by base class. */
    private static final String[][] LOOKUPS = {
            {"com.pelverix.base.BaseItemHolder", "onInitViews"},
            {"viewholder.BaseViewHolder", "onInitViews"},
            {"com.pelverix.ah3.BaseListHolder", "bindViews"},
            {"app.ui.holder.HotItemHolder", "setRootView"},
            {"cn.iwgang.familiarrecyclerview.RecyclerViewHolder", "initViews"},
            {"com.pelverix.adapterbase.BaseModelHolder", "onInitViews"},
    };

    @Test
    public void everyHolderFindsItsViewsInItsLayout() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (String row : HOLDERS) {
            String[] parts = row.split(" ");
            Class<?> cls = Class.forName(parts[0]);
            int layout = R.layout.class.getField(parts[1]).getInt(null);
            View view = LayoutInflater.from(context).inflate(layout, new FrameLayout(context), false);
            Object holder = create(cls, view, context);
            lookUp(holder, view);
            for (Class<?> c = cls; c.getName().startsWith("app.ui.holder") || c.getName().startsWith("holder."); c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (!View.class.isAssignableFrom(f.getType()) || Modifier.isStatic(f.getModifiers())) continue;
                    f.setAccessible(true);
                    assertNotNull(row + ": " + f.getName(), f.get(holder));
                }
            }
        }
    }

    private static Object create(Class<?> cls, View view, Context context) throws Exception {
        Constructor<?> k = cls.getConstructors()[0];
        Class<?>[] types = k.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            args[i] = types[i] == View.class ? view : types[i] == Context.class ? context
                    : types[i] == int.class ? (Object) 2 : types[i] == boolean.class ? (Object) false : null;
        }
        return k.newInstance(args);
    }

    private static void lookUp(Object holder, View view) throws Exception {
        for (String[] lookup : LOOKUPS) {
            Class<?> base = Class.forName(lookup[0]);
            if (!base.isInstance(holder)) continue;
            for (Method m : base.getDeclaredMethods()) {
                if (!m.getName().equals(lookup[1])) continue;
                m.setAccessible(true);
                m.invoke(holder, m.getParameterTypes().length == 0 ? new Object[0] : new Object[]{view});
                return;
            }
        }
        throw new AssertionError("no view lookup for " + holder.getClass());
    }
}
