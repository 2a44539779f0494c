package app.stat;

/**
 * PageTitles uses these constants as map keys through name(). Renaming a constant changes its key
 * and breaks the matching string literals there ("xiang_qing", "yu_du" and others). Every constant
 * currently has a title there. A new one without an entry is returned as its own name by both
 * lookups.
 */
public enum PageKey {
    launcher,//启动app
    background,
    page_self,
    page_end,
    ge_ren_zhong_xin,
    login,
    tui_song,
    kai_pin,
    shu_jia,
    qian_dao,//签到
    qian_dao_tui_jian,//签到推荐
    jin_xuan,
    mian_fei,
    xin_yuan_shu_dan,
    xiang_qing,
    yu_du,
    pub_book_list,//公用书籍列表
    man_hua_yu_du,//漫画阅读页
    fen_lei,
    tan_chuang,//全局弹窗
    tan_chuang_fu_li_zhong_xin,
    jin_ri_bi_du,
    shou_suo_jie_guo,
    shou_suo_lian_xiang,
    shou_suo,
    shu_dan_xiang_qing,
    vip_shu_ku,
    category_detail,
    vip_zhu_ye,//VIP主页
    vip_open,//免广告特权页
    xiao_xi_zhong_xin,//消息中心
    yun_shu_jia_fen_lei,//云书架分类
    shu_ku,
    fa_xian,
    main,//主界面
    h5,
    xin_ren_hong_bao,//现金红包
    jin_ri_bi_du_added_for_book_shelf,//今日必读已加入书架列表
    shu_wei_tui_jiang,//书尾推荐
    widget,
    zuo_zhe_zhu_ye,//作者主页

    recharge,//充值
    recharge_dialog,//充值弹窗
    signle_buy,//单章购买
    mfyd_banner_advert,//客户端邀请广告
    batch_buy_dialog,//批量购买弹窗

    ting_shu_bo_fang,//听书播放页
    bo_fang_lie_biao,//播放列表
    ting_shu_bo_fang_ye_xuan_fu_ru_kou,//听书播放页-悬浮入口

    ke_hu_duan_yao_qing_ye,//客户端邀请页
    shequ,//社区
    wo_de_jin_dou,//我的金豆
    zhao_shu_shen_qi,//找书神器
    pian_hao_xuan_zhe,//偏好选择
    sou_suo_pi_pei_shang_chuan_shu_lie_biao,//搜索匹配上传书列表
    ge_ren_zhu_ye,//个人主页
    si_ren_shu_ku,//私人书库
    single_chat,//单个聊天窗口
    xuan_ze_shu_you,//选择书友
    signle_buy_new,//单章购买
    fu_li_zhong_xin,//福利中心
    cps_fen_xiao, //cps分销
    ji_li_shi_pin,//激励视频
    quan_zi_wen_jian, //圈子文件
    quan_zi_liao_tian, //圈子聊天
    my_book_reading_record,//阅读历史
    rc_create,//创建圈子
    rc_join,//加入圈子
    rc_search,//加入圈子--搜索
    rc_invite,//圈子邀请好友
    rc_invite_dialog,//圈子邀请
    qi_dong_fang_shi,// 启动方式
    shu_you_quan,//书友圈
    quan_zi_xin_xi,//圈子信息

    net_error,//网络异常
    tong_zhi_tan_chuang,//通知弹窗
    zhi_ke_guang_gao, //直客广告
    ling_qu_ydsc, //领取阅读时长
    quan_pin_shi_pin, //全屏视频
    free_recv_vip, //尊享会员免费体验

    quan_xian_qing_qiu,//权限请求
}
