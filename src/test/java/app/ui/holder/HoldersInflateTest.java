/*
 * Goes through every row of HOLDERS in one test. For each row it loads the holder class and the
 * R.layout field by name and inflates that layout. It then builds the holder reflectively in
 * create and runs its base class's view lookup in lookUp. After that it asserts that every
 * non-static View field declared on the holder, and on its superclasses in the app.ui.holder and
 * holder. packages, is non-null. lookUp takes the first base in LOOKUPS that the holder is an
 * instance of, so the order of that table decides which method runs. A view of the wrong type or a
 * missing id inside a lookup escapes as an exception from the reflective call. A null field fails
 * with a message naming the row and the field.
 */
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

    /**
     * "holder class, layout name": the layout each adapter inflates for the holder (every concrete
     * holder that an adapter creates; inner holders by their binary name).
     */
    private static final String[] HOLDERS = {
            "app.ui.holder.ActivityUtils item_hot_4",
            "app.ui.holder.AdvHolder item_bs_adv",
            "app.ui.holder.AwardRecordViewHolder item_award_record_layout",
            "app.ui.holder.BatchBuyViewHolder item_recharge_batch_buy",
            "app.ui.holder.BatchDownloadChildHolder item_batch_down_child",
            "app.ui.holder.BatchDownloadGroupViewHolder item_batch_down_group",
            "app.ui.holder.BookBodyViewHolder item_fg_book_library_body_list",
            "app.ui.holder.BookCircleNoticeHolder item_book_circle_fg_msg_layout",
            "app.ui.holder.BookCoverHolder item_other_user_bf_layout",
            "app.ui.holder.BookItemViewHolder item_book_list",
            "app.ui.holder.BookListHolder item_book_list",
            "app.ui.holder.BookListHolder2 item_book_list",
            "app.ui.holder.BookPicViewHolder item_fg_book_library_pic_list",
            "app.ui.holder.BookRecommendHolder item_book_friend_list_layout",
            "app.ui.holder.BookSeriesHolder item_book_special_list",
            "app.ui.holder.BookShelfHolder item_bs_normal",
            "app.ui.holder.BookShelfRecommendViewHolder item_bfr_add_layout",
            "app.ui.holder.BookSinglePicViewHolder item_fg_book_library_singlepic_list",
            "app.ui.holder.BookmarkViewHolder item_book_mark",
            "app.ui.holder.CartoonRecommendViewHolder item_cartoon_recommend_recycler",
            "app.ui.holder.CategoryGridViewHolder item_fg_book_lib_classify_grid",
            "app.ui.holder.CategoryHolder item_user_cloud_bf_category_list",
            "app.ui.holder.CategoryViewHolder item_fg_book_library_classify_list",
            "app.ui.holder.ChapterDiscussEmptyViewHolder item_chapter_discuss_empty",
            "app.ui.holder.ChapterDiscussTitleViewHolder item_chapter_discuss_title",
            "app.ui.holder.ChapterDiscussViewHolder item_chapter_discuss",
            "app.ui.holder.ChapterInfoHolder item_chapter_info",
            "app.ui.holder.ChapterInfoHolder2 item_chapter_info",
            "app.ui.holder.CircleApplyHolder item_circle_apply_recycler",
            "app.ui.holder.CircleManagerIconHolder item_circle_manager_img_layout",
            "app.ui.holder.CircleManagerTitleHolder item_circle_manager_img_layout",
            "app.ui.holder.CircleMemberHolder item_circle_manager_img_layout",
            "app.ui.holder.ClassifyHolder item_prc_classify_list",
            "app.ui.holder.CloudBookHolder item_user_cloud_bf_list",
            "app.ui.holder.CommentBannerHolder item_bcc_frag_list",
            "app.ui.holder.CommentBoutiqueViewHolder item_book_comment_boutique_list",
            "app.ui.holder.CommentGroupHolder item_book_comment_group",
            "app.ui.holder.CommentHolder item_ph_comment_empty_layout",
            "app.ui.holder.CommentItemHolder item_book_club_replies_list",
            "app.ui.holder.CommentReplyViewHolder item_my_replay_group_list",
            "app.ui.holder.CommentTimeHolder item_ph_comment_list_layout",
            "app.ui.holder.CommentViewHolder item_book_comments",
            "app.ui.holder.CommunityHeaderViewHolder item_community_hp_post_1",
            "app.ui.holder.CommunityPostImg1ViewHolder item_community_hp_post_2",
            "app.ui.holder.CommunityPostImg3ViewHolder item_community_hp_post_3",
            "app.ui.holder.CommunityPostImg4ViewHolder item_community_hp_post_4",
            "app.ui.holder.CycleHolder item_hot_cycle_list_layout",
            "app.ui.holder.DataEndViewHolder layout_data_end",
            "app.ui.holder.DataLineHolder item_data_line",
            "app.ui.holder.DeleteMemberViewHolder item_circle_manager_delete_member_layout",
            "app.ui.holder.DownloadTaskHolder item_act_main_task_list",
            "app.ui.holder.FileBrowserHolder item_file_browser",
            "app.ui.holder.FriendRequestHolder item_circle_apply_recycler",
            "app.ui.holder.GoldBeansHolder item_my_gold_beans_balance",
            "app.ui.holder.GrantedViewHolder item_special_book_granted_list2",
            "app.ui.holder.GroupListHolder item_group_list",
            "app.ui.holder.GroupShareBookHolder item_group_book_history",
            "app.ui.holder.GroupTitleHolder item_choice_book_group",
            "app.ui.holder.HobbyChoiceHolder item_hobby_choice_recycler",
            "app.ui.holder.HotBookHolder item_hot_1",
            "app.ui.holder.HotBookListHolder item_book_hot_list",
            "app.ui.holder.HotCountdownHolder item_hot_3",
            "app.ui.holder.HotFreeFlagHolder item_free_limit_flag",
            "app.ui.holder.HotFreeListHolder item_free_limit_list",
            "app.ui.holder.HotKeyViewHolder item_book_search_hot_key_layout",
            "app.ui.holder.HotListHolder item_hot_6",
            "app.ui.holder.HotPairHolder item_hot_2",
            "app.ui.holder.HotStripHolder item_hot_9",
            "app.ui.holder.HotTileHolder item_hot_8",
            "app.ui.holder.HotTripleHolder item_hot_0",
            "app.ui.holder.HotTypeFifteenHolder item_hot_15",
            "app.ui.holder.HotTypeSeventeenHolder item_hot_17",
            "app.ui.holder.HotTypeSixteenHolder item_hot_16",
            "app.ui.holder.HotTypeThirteenHolder item_hot_13",
            "app.ui.holder.HotTypeTwelveHolder item_hot_12",
            "app.ui.holder.HotTypeTwentyOneHolder item_hot_21",
            "app.ui.holder.HotTypeTwentyThreeHolder item_hot_23",
            "app.ui.holder.HotTypeTwentyTwoHolder item_hot_22",
            "app.ui.holder.IMUserHolder item_user_choose_list_layout",
            "app.ui.holder.ItemViewHolder item_user_upload_list",
            "app.ui.holder.LenovoActViewHolder item_book_search_lenovo_act",
            "app.ui.holder.LenovoDefaultViewHolder item_book_search_lenovo",
            "app.ui.holder.LocalBookSearchHolder item_book_search_lenovo_book",
            "app.ui.holder.LookAllHolder item_book_search_lenovo_look_all",
            "app.ui.holder.MessageNoticeHolder item_book_circle_fg_msg_layout",
            "app.ui.holder.MyCommentHolder item_book_club_my_comment_list",
            "app.ui.holder.MyFriendHolder item_circle_apply_recycler",
            "app.ui.holder.NoteHolder item_note",
            "app.ui.holder.OpenVipDividerHolder item_open_vip_grade_divider_layout",
            "app.ui.holder.OpenVipGradeHolder item_open_vip_grade_divider_layout",
            "app.ui.holder.PermissionRequestHolder item_permission_request_layout",
            "app.ui.holder.PersonHomeHolder item_person_home_page",
            "app.ui.holder.RecommendEndViewHolder item_br_end_more_layout",
            "app.ui.holder.RecommendGridHolder item_book_search_recommend_grid",
            "app.ui.holder.RollingBannerHolder item_hot_11",
            "app.ui.holder.SearchHistoryViewHolder item_book_search_history",
            "app.ui.holder.SearchItemViewHolder item_book_search_new",
            "app.ui.holder.SearchResultHolder item_search",
            "app.ui.holder.SettingRowHolder item_common_row",
            "app.ui.holder.ShareBookHolder item_group_share_book",
            "app.ui.holder.ShareHolder item_share_panel",
            "app.ui.holder.ShareItemHolder item_tc_share_panel",
            "app.ui.holder.SkinHolder item_toggle_skin_recycler_view",
            "app.ui.holder.SpecialNewHolder item_book_special_list_new",
            "app.ui.holder.SystemMessageHolder item_book_circle_fg_msg_layout",
            "app.ui.holder.TagViewHolder item_tag_list",
            "app.ui.holder.TaskCenterHolder item_tc_list_layout",
            "app.ui.holder.ThemeItemHolder item_font_theme",
            "app.ui.holder.TitleHolder item_ph_comment_empty_layout",
            "app.ui.holder.TodayReadHolder item_today_read_layout",
            "app.ui.holder.UserCenterCountHolder item_user_center_circle_msg",
            "app.ui.holder.UserCenterDescHolder item_user_center_invite_code",
            "app.ui.holder.UserCenterIconHolder item_user_center_circle_msg",
            "app.ui.holder.UserCenterReadPointHolder item_user_center_task",
            "app.ui.holder.UserFollowHolder item_user_friend_list_layout",
            "app.ui.holder.UserGoldHolder item_group_packet_list",
            "app.ui.holder.UserNotesDetailViewHolder item_user_notes_detail_list",
            "app.ui.holder.UserNotesListViewHolder item_user_notes_list",
            "app.ui.holder.UserOtherLikeViewHolder item_book_everybody_look_list",
            "app.ui.holder.VIPZoneCard2ViewHolder item_book_hot_style_2_layout_2",
            "app.ui.holder.VipBannerHolder item_user_center_vip",
            "app.ui.holder.VipCardTypeHolder item_vip_card_type2",
            "app.ui.holder.VipCardTypeViewHolder item_book_list",
            "app.ui.holder.VipPrivilegeHolder item_open_vip_privilege_layout",
            "app.ui.holder.WelfareCenterHolder item_welfare_center_task_group",
            "app.ui.holder.WelfareItemHolder item_welfare_center_task",
            "app.ui.holder.WelfareSubTitleHolder item_welfare_center_subtitle",
            "app.ui.holder.WelfareTaskHolder item_welfare_center_task_item",
            "holder.BigClassifyHolder item_fg_book_library_big_classify_list",
            "holder.BookSearchAdvHolder item_book_search_adv_layout",
            "holder.BookSearchAuthorHolder item_book_search_author",
            "holder.BookSearchBanner2Holder item_book_search_banner2",
            "holder.BookSearchBannerHolder item_book_search_banner",
            "holder.BookSearchBookHolder item_book_search_recommend",
            "holder.BookSearchDefaultHolder item_book_list_search",
            "holder.BookSearchFriendHolder item_book_search_friend",
            "holder.CartoonChapterHolder item_cartoon_chapter_info",
            "holder.CartoonChapterInfoHolder item_cartoon_list_chapter_info",
            "holder.Comment item_reading_record",
            "holder.InviteUserHolder item_user_invite_list_layout",
            "holder.MessageCenterHolder item_msg_center_list",
            "holder.MyVoucherDetailHolder item_my_vouchers_detail",
            "holder.MyVoucherHolder item_my_vouchers",
            "holder.NoticeMessageHolder item_msg_center_list_new",
            "holder.PrcTagHolder item_pr_custom_grid",
            "holder.PrivateLetterHolder item_private_letter_layout",
            "holder.PrivateLibraryHolder item_private_library_layout",
            "holder.ReadChoiceFontHolder item_read_choice_font",
            "holder.ReadSettingCheckHolder item_read_setting_cb",
            "holder.ReadSettingDefaultHolder item_read_setting",
            "holder.ReadSettingToggleHolder item_read_setting_toggle",
            "holder.RechargeR1Holder item_recharge_r1",
            "holder.RechargeR1StyleHolder item_recharge_r1_style2",
            "holder.RechargeRewardHolder item_recharge_reward",
            "holder.SearchCardHolder item_search_fg_card_long_layout",
            "holder.SettingDefaultHolder item_setting",
            "holder.SettingToggleHolder item_setting_toggle",
            "holder.SignDetailCardHolder item_sign_detail_card_list",
            "holder.SignDetailHolder layout_sign_detail_active_item",
            "holder.SignDetailMoreHolder layout_sign_detail_more",
            "holder.SignDetailSubtitleHolder layout_sign_detail_subtitle",
            "holder.SignDetailTaskHolder layout_sign_detail_task_item",
            "holder.SignRecommendHolder item_sign_award_recommend_recycler",
            "holder.SpecialBookHolder item_book_special_list_new",
            "holder.SpecialBookNewHolder item_special_book_new_list",
            "holder.SpecialBookSearchHolder item_special_lenovo_book_item",
            "holder.WelfareHolder item_newcomer_welfare_layout",
            "holder.WelfareMoreHolder item_newcomer_welfare_more_layout",
            "app.ui.holder.AdViewHolder item_adv_classify_recycler",
            "app.ui.holder.AdvViewHolder item_adv_classify_recycler",
            "app.ui.holder.BlankHolder item_ph_look_all",
            "app.ui.holder.CircleManagerMemberHolder layout_5dp_divider",
            "app.ui.holder.CommunityNavViewHolder item_community_hp_nav",
            "app.ui.holder.CommunityPostViewHolder item_community_hp_post",
            "app.ui.holder.DividerViewHolder layout_1dp_divider",
            "app.ui.holder.EmptyHolder item_hot_7",
            "app.ui.holder.HotCarouselHolder item_hot_7",
            "app.ui.holder.HotIconListHolder item_hot_10",
            "app.ui.holder.HotRankHolder item_hot_5",
            "app.ui.holder.HotTypeTwentyFiveHolder item_hot_25",
            "app.ui.holder.HotTypeTwentyFourHolder item_hot_24",
            "app.ui.holder.PayTypeHolder item_pay_type_r1",
            "app.ui.holder.PlaceholderHolder item_hot_5",
            "app.ui.holder.PlaceholderHolder2 item_ph_comment_empty_layout",
            "app.ui.holder.RewardViewHolder item_br_award_layout",
            "app.ui.holder.UserCenterSpacerHolder item_user_center_empty",
            "app.ui.holder.UserCenterSpacerHolder item_user_center_empty_max",
            "app.ui.holder.UserCenterSpacerHolder item_user_center_empty_item",
            "app.ui.holder.VipZoneCardHolder item_vip_zone_card1",
            "holder.BookAdvHolder item_adv_classify_recycler",
            "holder.BookSearchCategoryHolder item_book_search_category_tag",
            "holder.CartoonChapterLandHolder item_cartoon_chapter_info_land",
            "holder.CategoryItem layout_5dp_divider",
            "holder.LoginHistoryHolder item_login_history_list",
            "holder.PrcListHolder item_pr_list",
            "holder.ReadSettingBHolder item_read_setting_b",
            "holder.ReadSettingLHolder item_read_setting_l",
            "holder.SearchBannerCardHolder item_search_fg_layout",
            "holder.SettingLineBHolder item_setting_line_b",
            "holder.SettingLineSHolder item_setting_line_s",
            "holder.SignDetailDividerHolder layout_sign_detail_s_divider",
            "com.pelverix.activity.OpenVipActivity$FooterHolder item_open_vip_footer_recycler",
            "com.pelverix.cartoon.CartoonAdapter$BuyHolder item_cartoon_buy",
            "com.pelverix.cartoon.CartoonPageHolder item_cartoon_pager",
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

    /**
     * All rows run inside this single test, so the first failing row ends it and the rows after it
     * are not checked in that run.
     */
    @Test
    public void everyHolderFindsItsViewsInItsLayout() throws Exception {
        // The application, which @Config makes a BaseApplication, supplies the resources for
        // inflation and is handed to any constructor that asks for a Context.
        Context context = RuntimeEnvironment.getApplication();
        // Each row is checked on its own. A class listed more than once, such as
        // UserCenterSpacerHolder with three layouts, is built and checked once per layout.
        for (String row : HOLDERS) {
            // Splitting on a single space gives two parts because neither class nor layout names
            // contain spaces: parts[0] is the binary class name and parts[1] a field name in
            // R.layout.
            String[] parts = row.split(" ");
            // Class.forName needs binary names, which is why the inner holders appear with a
            // dollar sign, e.g. OpenVipActivity$FooterHolder. A wrong name throws
            // ClassNotFoundException and stops the test.
            Class<?> cls = Class.forName(parts[0]);
            // getInt(null) reads the static int layout id; a layout name with no field in R.layout
            // throws NoSuchFieldException rather than an assertion message.
            int layout = R.layout.class.getField(parts[1]).getInt(null);
            // Inflating against a fresh FrameLayout with attachToRoot false gives the root view
            // layout params from that parent without adding it to the parent.
            View view = LayoutInflater.from(context).inflate(layout, new FrameLayout(context), false);
            Object holder = create(cls, view, context);
            // View fields are checked only after this call, so views found by the base's lookup
            // method count as present.
            lookUp(holder, view);
            // Climbs from the holder to its superclasses while the class name starts with
            // app.ui.holder or holder., and stops at the first class outside those prefixes. For
            // the three com.pelverix rows the holder class itself fails the condition, so for them
            // only the lookup call is exercised.
            for (Class<?> c = cls; c.getName().startsWith("app.ui.holder") || c.getName().startsWith("holder."); c = c.getSuperclass()) {
                // getDeclaredFields returns only fields declared on c itself, private ones
                // included, so each class in the chain is inspected separately.
                for (Field f : c.getDeclaredFields()) {
                    // Only instance fields of type View or any View subclass are checked; static
                    // views and non-view fields are skipped.
                    if (!View.class.isAssignableFrom(f.getType()) || Modifier.isStatic(f.getModifiers())) continue;
                    // Needed to read private fields.
                    f.setAccessible(true);
                    // The message is the whole row plus the field name, so a failure shows both
                    // the holder and the layout it was built with.
                    assertNotNull(row + ": " + f.getName(), f.get(holder));
                }
            }
        }
    }

    /**
     * Builds a holder from one of its constructors, filling each parameter by its exact type.
     */
    private static Object create(Class<?> cls, View view, Context context) throws Exception {
        // Takes the first public constructor, or the first declared one when none is public. With
        // several constructors, the pick follows the order reflection returns, which is not
        // specified.
        Constructor<?> k = cls.getConstructors().length > 0 ? cls.getConstructors()[0] : cls.getDeclaredConstructors()[0];
        // Needed when the fallback picked a private or package-private constructor.
        k.setAccessible(true);
        Class<?>[] types = k.getParameterTypes();
        // Each parameter slot gets one value, with the same length and order as the constructor's
        // parameter types.
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            // Types are compared with == and not assignability, so only exactly View, Context, int
            // and boolean are filled; anything else gets null. That includes View or Context
            // subclasses and the enclosing-instance parameter of a non-static inner class. For
            // example, a (Context, View, int) constructor receives (context, view, 2).
            args[i] = types[i] == View.class ? view : types[i] == Context.class ? context
                    : types[i] == int.class ? (Object) 2 : types[i] == boolean.class ? (Object) false : null;
        }
        // An exception thrown by the constructor arrives wrapped in InvocationTargetException and
        // fails the test.
        return k.newInstance(args);
    }

    /**
     * Runs the first matching base's lookup method on the holder, or fails when no row of LOOKUPS
     * applies.
     */
    private static void lookUp(Object holder, View view) throws Exception {
        // Rows are tried in table order, so a holder that is an instance of two listed bases uses
        // the one listed first.
        for (String[] lookup : LOOKUPS) {
            // Each base is loaded before its instance check. A base that cannot be loaded
            // therefore throws for every holder that reaches its row, meaning any holder that
            // matches a later row or none.
            Class<?> base = Class.forName(lookup[0]);
            // isInstance also matches subclasses at any depth, so a holder several classes below
            // HotItemHolder still uses setRootView.
            if (!base.isInstance(holder)) continue;
            // Only methods declared on the base class itself are searched. Invoking one still
            // dispatches to the holder's override if it has one.
            for (Method m : base.getDeclaredMethods()) {
                // Methods are matched by name only, so among overloads the first in reflection
                // order is called.
                if (!m.getName().equals(lookup[1])) continue;
                m.setAccessible(true);
                // A no-argument method gets none, and any other gets exactly one argument, the
                // inflated view. A method with more parameters therefore fails with
                // IllegalArgumentException, and an exception thrown inside arrives as
                // InvocationTargetException.
                m.invoke(holder, m.getParameterTypes().length == 0 ? new Object[0] : new Object[]{view});
                // Returns after the first call, so each holder gets exactly one lookup.
                return;
            }
        }
        // Reached when no listed base fits the holder, or when the matching base declares no
        // method of that name.
        throw new AssertionError("no view lookup for " + holder.getClass());
    }
}
