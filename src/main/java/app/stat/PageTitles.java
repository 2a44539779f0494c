/*
 * Builds a fixed lookup from page identifiers to the titles recorded in statistics. Keys are
 * either PageKey constant names or fully qualified screen class names, and values are the readable
 * titles. The static initializer fills the map once when the class loads, and the two lookup
 * methods only read it after that. getPage returns null for empty input and falls back to the
 * short class name for an unknown key, while getPageTextByAuto falls back to the input itself.
 * Many keys share one title, so a title cannot be traced back to a single key.
 */
package app.stat;

import com.pelverix.activity.AddBookFriendActivity;
import com.pelverix.activity.AuthorHomePageActivity;
import com.pelverix.activity.BarHasSharedWebActivity;
import com.pelverix.activity.BookCircleDeleteMemberActivity;
import com.pelverix.activity.BookCircleManagerActivity;
import com.pelverix.activity.BookCircleNoticeActivity;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookFriendListActivity;
import com.pelverix.activity.BookFriendRecommendListActivity;
import com.pelverix.activity.BookListActivity;
import com.pelverix.activity.BookReCommendationActivity;
import com.pelverix.activity.BookReadChapterDiscussActivity;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.GrantedUploadBookPersonActivity;
import com.pelverix.activity.BookSearchActivity;
import com.pelverix.activity.BookShelfRecommendAddActivity;
import com.pelverix.activity.CartoonReadingActivity;
import com.pelverix.activity.ClassifyDetailsActivity;
import com.pelverix.activity.DelayOpenVipActivity;
import com.pelverix.activity.GuideActivity;
import com.pelverix.activity.LoginActivityNew;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.MessageCenterActivity;
import com.pelverix.activity.MyBookFriendsActivity;
import com.pelverix.activity.MyGoldBeansActivity;
import com.pelverix.activity.MyReadingRecordActivity;
import com.pelverix.activity.NewBookListActivity;
import com.pelverix.activity.NewcomerWelfareActivity;
import com.pelverix.activity.OpenVipActivity;
import com.pelverix.activity.PersonHomePageActivityNew;
import com.pelverix.activity.PreferenceChoiceActivity;
import com.pelverix.activity.PrivateLibraryActivity;
import com.pelverix.activity.R1Activity;
import com.pelverix.activity.ReadingCircleCreateActivity;
import com.pelverix.activity.ReadingCircleInviteActivity;
import com.pelverix.activity.ReadingCircleJoinActivity;
import com.pelverix.activity.ReadingCircleSearchActivity;
import com.pelverix.activity.SettingActivity;
import com.pelverix.activity.SignDetailActivity;
import com.pelverix.activity.SignleBuyActivity;
import com.pelverix.activity.SignlePurchaseActivity;
import com.pelverix.activity.SpecialBookDetailsActivity;
import com.pelverix.activity.SpecialBookListActivity;
import com.pelverix.activity.TodayReadingActivity;
import com.pelverix.activity.UserCloudBookShelfActivity;
import com.pelverix.activity.VIPZoneActivity;
import com.pelverix.activity.VipClassifyDetailActivity;
import com.pelverix.activity.WebViewActivity;
import com.pelverix.activity.WelfareCenterActivity;
import com.pelverix.activity.WelfareCenterActivityNew;
import com.pelverix.fragment.BookCircleFragment;
import com.pelverix.fragment.BookCityFragment;
import com.pelverix.fragment.BookCityFragmentChild;
import com.pelverix.fragment.BookCityFragmentNew;
import com.pelverix.fragment.BookLibraryFragment;
import com.pelverix.fragment.BookSearchFragmentNew;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.fragment.CommunityHomePageFragment;
import com.pelverix.fragment.CommunityHomePageFragmentAll;
import com.pelverix.fragment.CommunityHomePageFragmentEssence;
import com.pelverix.fragment.PermissionRequestDialog;
import com.pelverix.fragment.UserCenterFragment;
import com.pelverix.fragment.UserUploadListFragment;
import com.pelverix.fragment.WelfareCenterFragment;
import com.pelverix.im.ChatActivity;
import com.pelverix.im.ui.GroupBookListActivity;
import com.pelverix.im.ui.GroupBookSearchActivity;
import com.pelverix.im.ui.GroupPacketActivity;
import com.pelverix.im.ui.ShareGroupBookActivity;
import com.pelverix.widget.MyAppWidgetProviderNew;

import java.util.HashMap;
import java.util.Map;

import kit.StringUtil;

public class PageTitles {

    /**
     * Enum names and class names share this one string key space. Class initialization finishes
     * before any static method can run, so every reader sees the full contents as long as nothing
     * adds entries after the initializer.
     */
    private static final Map<String, String> map = new HashMap<String, String>();

    /**
     * These keys are derived from the search screen's class name plus a suffix, so search results
     * and search suggestions get titles separate from the plain search screen. For example,
     * "com.pelverix.activity.BookSearchActivity_RESULT" maps to 搜索结果, while the bare class name
     * maps to 搜索. Callers must pass these constants to get the specific titles.
     */
    public static final String KEY_SEARCH_RESULT =  BookSearchActivity.class.getName()+"_RESULT";
    public static final String KEY_SEARCH_LENOVO = BookSearchActivity.class.getName()+"_LENOVO";

    static{
        // Most pages are registered twice, once by enum name and once by screen class, with the
        // same title, so either identifier gives the same text. HashMap.put replaces the value of
        // an existing key, so the last put for a key wins.
        map.put(PageKey.launcher.name(), "APP启动");
        map.put(PageKey.qi_dong_fang_shi.name(), "启动方式");
        map.put(PageKey.background.name(), "后台");
        map.put(PageKey.page_self.name(), "页面");
        map.put(PageKey.page_end.name(), "页面end");
        map.put(PageKey.xin_ren_hong_bao.name(), "现金红包");
        map.put(PageKey.cps_fen_xiao.name(), "cps分销");
        map.put(PageKey.zhi_ke_guang_gao.name(), "直客广告");
        map.put(PreferenceChoiceActivity.class.getName(), "偏好选择");
        map.put(SpecialBookListActivity.class.getName(), "书单列表");
        map.put(SettingActivity.class.getName(), "设置界面");
        map.put(PageKey.ge_ren_zhong_xin.name(), "个人中心");
        map.put(UserCenterFragment.class.getName(), "个人中心");
        map.put(PageKey.login.name(), "登录");
        map.put(LoginActivityNew.class.getName(), "登录");
        map.put(PageKey.tui_song.name(), "推送");
        map.put(PageKey.kai_pin.name(), "开屏");
        map.put(GuideActivity.class.getName(), "开屏");
        map.put(PageKey.shu_jia.name(), "书架");
        map.put(BookShelfFragment.class.getName(), "书架");
        map.put(PageKey.qian_dao.name(), "签到");
        map.put(SignDetailActivity.class.getName(), "签到");
        map.put(PageKey.qian_dao_tui_jian.name(), "签到推荐");
        map.put(PageKey.jin_xuan.name(), "精选");
        map.put(BookCityFragment.class.getName(), "精选");
        map.put(BookCityFragmentChild.class.getName(), "精选");
        map.put(BookCityFragmentNew.class.getName(), "精选");
        map.put(PageKey.mian_fei.name(), "免费");
        map.put(PageKey.xin_yuan_shu_dan.name(), "心愿书单");
        // These keys are string literals that equal the PageKey constant names. Renaming an enum
        // constant would not update them, and the enum name would then stop resolving to a title.
        map.put("xiang_qing", "书籍详情");
        map.put(BookDetailsActivity.class.getName(), "书籍详情");
        map.put("yu_du", "阅读");
        map.put(BookReadingActivityNew.class.getName(), "阅读");
        map.put("fen_lei", "分类详情");
        map.put(ClassifyDetailsActivity.class.getName(), "分类详情");
        map.put("tan_chuang", "全局弹窗");
        map.put("jin_ri_bi_du", "今日必读");
        map.put(TodayReadingActivity.class.getName(), "今日必读");
        map.put("shou_suo_jie_guo", "搜索结果");
        map.put(KEY_SEARCH_RESULT, "搜索结果");
        map.put("shou_suo_lian_xiang", "搜索联想");
        map.put(KEY_SEARCH_LENOVO, "搜索联想");
        map.put("shou_suo", "搜索");
        map.put(BookSearchActivity.class.getName(), "搜索");
        map.put("shu_dan_xiang_qing", "书单详情");
        map.put(SpecialBookDetailsActivity.class.getName(), "书单详情");
        map.put("vip_shu_ku", "VIP书库");
        map.put(VipClassifyDetailActivity.class.getName(), "VIP书库");
        map.put("vip_zhu_ye", "VIP主页");
        map.put(VIPZoneActivity.class.getName(), "VIP主页");
        map.put("vip_open", "免广告特权页");
        map.put(OpenVipActivity.class.getName(), "免广告特权页");
        map.put("xiao_xi_zhong_xin", "消息中心");
        map.put(MessageCenterActivity.class.getName(), "消息中心");
        map.put("yun_shu_jia_fen_lei", "云书架分类");
        map.put(UserCloudBookShelfActivity.class.getName(), "云书架分类");
        map.put("shu_ku", "书库");
        map.put(BookLibraryFragment.class.getName(), "书库");
        map.put("fa_xian", "发现");
        map.put(BookSearchFragmentNew.class.getName(), "发现");
        map.put("h5", "H5页面");
        map.put(WebViewActivity.class.getName(), "H5页面");
        map.put(BarHasSharedWebActivity.class.getName(), "H5页面");
        // No PageKey constant has this name, so only a caller passing this exact literal gets
        // 新手任务.
        map.put("xin_shou_ren_wu", "新手任务");
        map.put(NewcomerWelfareActivity.class.getName(), "新手任务");
        map.put("jin_ri_bi_du_added_for_book_shelf", "今日必读已加入书架列表");
        map.put(BookShelfRecommendAddActivity.class.getName(), "今日必读已加入书架列表");
        map.put("shu_wei_tui_jiang", "书尾推荐");
        map.put(BookReCommendationActivity.class.getName(), "书尾推荐");
        // The title is the same as the key, so getPageTextByAuto("widget") returns "widget"
        // whether or not this entry exists.
        map.put("widget", "widget");
        map.put(MyAppWidgetProviderNew.class.getName(), "widget");
        map.put("man_hua_yu_du", "漫画阅读");
        map.put(CartoonReadingActivity.class.getName(), "漫画阅读");
        map.put("zuo_zhe_zhu_ye","作者主页");
        map.put(AuthorHomePageActivity.class.getName(),"作者主页");

        map.put(PageKey.recharge_dialog.name(),"充值弹窗");
        map.put(PageKey.recharge.name(),"充值页面");
        map.put(R1Activity.class.getName(),"充值页面");
        map.put(PageKey.signle_buy.name(),"单章购买");
        map.put(SignleBuyActivity.class.getName(),"单章购买");
        map.put(PageKey.signle_buy_new.name(),"单章购买（看广告免费阅读）");
        map.put(SignlePurchaseActivity.class.getName(),"单章购买（看广告免费阅读）");
        map.put(PageKey.batch_buy_dialog.name(),"批量购买弹窗");

        map.put(PageKey.ting_shu_bo_fang.name(),"听书播放页");
        map.put(PageKey.bo_fang_lie_biao.name(),"播放列表");
        map.put(PageKey.ting_shu_bo_fang_ye_xuan_fu_ru_kou.name(),"听书播放页-悬浮入口");

        map.put(PageKey.mfyd_banner_advert.name(),"客户端邀请广告");
        map.put(PageKey.ke_hu_duan_yao_qing_ye.name(),"客户端邀请页");
        // The class is named by a string literal rather than a class reference. It matches only
        // when a caller passes exactly this fully qualified name.
        map.put("com.pelverix.xsmfyd.activity.InvitationFriendExplainActivity","客户端邀请页");

        map.put(PageKey.shequ.name(),"社区");
        map.put(CommunityHomePageFragment.class.getName(),"社区");
        
        map.put(PageKey.main.name(),"主界面");
        map.put(MainActivity.class.getName(),"主界面");

        map.put(PageKey.wo_de_jin_dou.name(),"我的金豆");
        map.put(MyGoldBeansActivity.class.getName(),"我的金豆");
        map.put(PageKey.zhao_shu_shen_qi.name(),"找书神器");
        // The class gets the shared book-list title, while the zhao_shu_shen_qi key on the line
        // above gets 找书神器. The two identifiers for this area therefore give different titles.
        map.put(NewBookListActivity.class.getName(),"公用书籍列表");
        map.put(PageKey.pian_hao_xuan_zhe.name(),"偏好选择");
        // The same key and value are already registered above. The second put replaces the value
        // with an identical one, so lookups are unchanged.
        map.put(PreferenceChoiceActivity.class.getName(),"偏好选择");
        map.put(PageKey.pub_book_list.name(),"公用书籍列表");
        map.put(BookListActivity.class.getName(),"公用书籍列表");
        map.put(PageKey.single_chat.name(), "聊天界面");
        map.put(PageKey.quan_zi_liao_tian.name(),"圈子聊天");
        // Looking up ChatActivity's class name always gives 聊天界面. The group-chat title 圈子聊天 is
        // reached only through the quan_zi_liao_tian key or the two group screens below.
        map.put(ChatActivity.class.getName(),"聊天界面");

        map.put(GrantedUploadBookPersonActivity.class.getName(),"书籍打赏");
        map.put(CommunityHomePageFragmentEssence.class.getName(), "社区主页-精华");
        map.put(CommunityHomePageFragmentAll.class.getName(), "社区主页-全部");
        map.put(BookReadChapterDiscussActivity.class.getName(), "章节讨论");

        map.put(UserUploadListFragment.class.getName(), "用户上传列表");

        map.put(PageKey.sou_suo_pi_pei_shang_chuan_shu_lie_biao.name(),"搜索匹配上传书列表");
        map.put(BookFriendRecommendListActivity.class.getName(),"搜索匹配上传书列表");
        map.put(PageKey.ge_ren_zhu_ye.name(),"个人主页");
        map.put(PersonHomePageActivityNew.class.getName(),"个人主页");
        map.put(PageKey.si_ren_shu_ku.name(),"私人书库");
        map.put(PrivateLibraryActivity.class.getName(),"私人书库");

        map.put(PageKey.xuan_ze_shu_you.name(),"选择书友");
        map.put(BookFriendListActivity.class.getName(),"选择书友");
        map.put(AddBookFriendActivity.class.getName(), "添加书友");
        map.put(MyBookFriendsActivity.class.getName(),"我的好友");
        map.put(PageKey.fu_li_zhong_xin.name(),"福利中心");
        map.put(WelfareCenterActivity.class.getName(),"福利中心");
        map.put(WelfareCenterActivityNew.class.getName(),"福利中心");
        map.put(WelfareCenterFragment.class.getName(),"福利中心");
        map.put(PageKey.ji_li_shi_pin.name(),"激励视频");
        map.put(PageKey.quan_zi_wen_jian.name(),"圈子文件");
        map.put(GroupBookListActivity.class.getName(),"圈子文件");
        map.put(GroupBookSearchActivity.class.getName(),"圈子文件搜索");
        map.put(ShareGroupBookActivity.class.getName(),"圈子聊天");
        map.put(GroupPacketActivity.class.getName(),"圈子聊天");
        map.put(ReadingCircleCreateActivity.class.getName(),"创建圈子");
        map.put(PageKey.rc_create.name(),"创建圈子");
        map.put(ReadingCircleJoinActivity.class.getName(),"加入圈子");
        map.put(PageKey.rc_join.name(),"加入圈子");
        // Circle search is given the same 搜索结果 title as book search results, so these two pages
        // cannot be told apart by title alone.
        map.put(ReadingCircleSearchActivity.class.getName(),"搜索结果");
        map.put(PageKey.rc_search.name(),"搜索结果");
        map.put(ReadingCircleInviteActivity.class.getName(),"邀请好友");
        map.put(PageKey.rc_invite.name(),"邀请好友");
        map.put(PageKey.rc_invite_dialog.name(),"圈子邀请弹框");
        map.put(PageKey.shu_you_quan.name(),"书友圈");
        map.put(BookCircleFragment.class.getName(),"书友圈");
        map.put(PageKey.quan_zi_xin_xi.name(),"圈子信息");
        map.put(BookCircleManagerActivity.class.getName(),"圈子信息");
        map.put(BookCircleNoticeActivity.class.getName(),"圈子公告");
        map.put(BookCircleDeleteMemberActivity.class.getName(),"删除成员");
        map.put(PageKey.my_book_reading_record.name(),"阅读历史");
        map.put(MyReadingRecordActivity.class.getName(),"阅读历史");

        map.put(PageKey.quan_xian_qing_qiu.name(),"权限请求");
        map.put(PermissionRequestDialog.class.getName(),"权限请求");

        map.put(PageKey.net_error.name(),"网络异常");
        map.put(PageKey.tong_zhi_tan_chuang.name(),"通知弹窗");

        // ClassifyDetailsActivity is registered a second time with the same 分类详情 title, so its
        // lookup result does not change. category_detail joins fen_lei as a second enum key for
        // that title.
        map.put(ClassifyDetailsActivity.class.getName(), "分类详情");
        map.put(PageKey.category_detail.name(), "分类详情");
        map.put(PageKey.tan_chuang_fu_li_zhong_xin.name(), "福利中心弹窗");
        map.put(PageKey.ling_qu_ydsc.name(), "领取阅读时长");
        map.put(PageKey.quan_pin_shi_pin.name(), "全屏视频");
        map.put(PageKey.free_recv_vip.name(), "尊享会员免费体验");
        map.put(DelayOpenVipActivity.class.getName(), "尊享会员免费体验");

    }

    /**
     * 获取页面名称；未登记时取类名的最后一段
     */
    public static String getPage(String move_className){
        // Input that StringUtil.isEmpty rejects returns null. This is the only case where this
        // method returns null, because no entry in the map has a null value and the fallback below
        // always produces a string.
        if(StringUtil.isEmpty(move_className))
            return null;
        // A registered enum name or class name returns its title directly.
        String value=map.get(move_className);
        if(value==null){
            try {
                // For an unknown key, the text after the last dot is kept. For example,
                // "com.pelverix.activity.FooActivity" gives "FooActivity". If there is no dot,
                // lastIndexOf returns -1, so the substring starts at 0 and the whole string is
                // returned; for example, "page_x" stays "page_x".
                value=move_className.substring(move_className.lastIndexOf(".")+1);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // The result is a mapped title, a short class name, or null for empty input.
        return value;
    }

    /**
     * 通过PageKey或Activity类名获取页面名称，未登记时原样返回
     */
    public static String getPageTextByAuto(String keyOrClass){
        // Unlike getPage, this method does not check for empty input. An empty string is returned
        // unchanged. A null key is absent from the map, so null goes to the else branch and is
        // returned as null.
        String value="";
        // The method uses containsKey and then get, which are two lookups. Since no value in the
        // map is null, a single get with a null check would give the same result.
        if(map.containsKey(keyOrClass)){
            value=map.get(keyOrClass);
        }else{
            // Unregistered input is returned unchanged, with no shortening. For example,
            // "com.x.FooActivity" comes back whole here, while getPage would return "FooActivity".
            // Callers that want a short name for unknown screens should use getPage instead.
            value=keyOrClass;
        }
        return value;
    }
}
