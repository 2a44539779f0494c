package com.yq.adt;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int cardBackgroundColor = 0x7f04008e;
        public static final int cardCornerRadius = 0x7f04008f;
        public static final int cardElevation = 0x7f040090;
        public static final int cardMaxElevation = 0x7f040091;
        public static final int cardPreventCornerOverlap = 0x7f040092;
        public static final int cardUseCompatPadding = 0x7f040093;
        public static final int cardViewStyle = 0x7f040094;
        public static final int contentPadding = 0x7f0400d5;
        public static final int contentPaddingBottom = 0x7f0400d6;
        public static final int contentPaddingLeft = 0x7f0400d7;
        public static final int contentPaddingRight = 0x7f0400d8;
        public static final int contentPaddingTop = 0x7f0400d9;

        private attr() {
        }
    }

    public static final class color {
        public static final int adv_txt_col = 0x7f06001a;
        public static final int adv_txt_col_night = 0x7f06001b;
        public static final int cardview_dark_background = 0x7f060055;
        public static final int cardview_light_background = 0x7f060056;
        public static final int cardview_shadow_end_color = 0x7f060057;
        public static final int cardview_shadow_start_color = 0x7f060058;
        public static final int col_btn_adv_normal = 0x7f060086;
        public static final int col_btn_adv_normal_night = 0x7f060087;
        public static final int col_tv_adv_normal = 0x7f0600af;
        public static final int col_tv_adv_normal_night = 0x7f0600b0;
        public static final int pub_adv_bg = 0x7f06017f;

        private color() {
        }
    }

    public static final class dimen {
        public static final int cardview_compat_inset_shadow = 0x7f070089;
        public static final int cardview_default_elevation = 0x7f07008a;
        public static final int cardview_default_radius = 0x7f07008b;
        public static final int gdt_ad_min_valid_height = 0x7f0700d6;
        public static final int padding_for_adv_banner_bottom = 0x7f07012f;
        public static final int padding_for_adv_banner_bottom_normal = 0x7f070130;
        public static final int padding_for_adv_banner_left = 0x7f070131;
        public static final int padding_for_adv_banner_left_normal = 0x7f070132;
        public static final int padding_for_adv_banner_right = 0x7f070133;
        public static final int padding_for_adv_banner_right_normal = 0x7f070134;
        public static final int padding_for_adv_banner_top = 0x7f070135;
        public static final int padding_for_adv_banner_top_normal = 0x7f070136;
        public static final int padding_for_adv_chapter_end_bottom = 0x7f070137;
        public static final int padding_for_adv_chapter_end_left = 0x7f070138;
        public static final int padding_for_adv_chapter_end_right = 0x7f070139;
        public static final int padding_for_adv_chapter_end_top = 0x7f07013a;
        public static final int padding_for_adv_chapter_middle_bottom = 0x7f07013b;
        public static final int padding_for_adv_chapter_middle_left = 0x7f07013c;
        public static final int padding_for_adv_chapter_middle_right = 0x7f07013d;
        public static final int padding_for_adv_chapter_middle_top = 0x7f07013e;
        public static final int pge_card_ad_height = 0x7f070140;
        public static final int pge_ver_img_height = 0x7f070141;
        public static final int pge_ver_img_width = 0x7f070142;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int ad_logo_baidu = 0x7f08006b;
        public static final int ad_logo_baidu_big = 0x7f08006c;
        public static final int ad_logo_gdt = 0x7f08006d;
        public static final int ad_logo_gdt_big = 0x7f08006e;
        public static final int ad_logo_tt = 0x7f08006f;
        public static final int ad_logo_tt_big = 0x7f080070;
        public static final int bg_adv_page_v2 = 0x7f0800b7;
        public static final int ic_adv_qu_advert = 0x7f080158;
        public static final int icon_insert_listad_bg = 0x7f08028b;
        public static final int sh_adv_flag_bg2 = 0x7f08036d;
        public static final int sh_border_for_adv_chapter = 0x7f08038a;
        public static final int sh_border_for_adv_chapter_night = 0x7f08038b;
        public static final int sh_border_for_adv_detail = 0x7f08038c;
        public static final int sh_border_for_adv_detail_night = 0x7f08038d;
        public static final int sh_border_for_adv_detail_v2 = 0x7f08038e;
        public static final int sh_border_for_adv_detail_v2_night = 0x7f08038f;
        public static final int sh_border_for_adv_inlist = 0x7f080390;
        public static final int sh_border_for_adv_logo = 0x7f080391;

        private drawable() {
        }
    }

    public static final class id {
        public static final int adv_card_root_layout = 0x7f0a02f0;
        public static final int adv_close_dyn_for_chapter = 0x7f0a02f1;
        public static final int adv_close_dyn_for_chapter_middle = 0x7f0a02f2;
        public static final int adv_close_dyn_for_page = 0x7f0a02f3;
        public static final int item_book_list_layout = 0x7f0a067a;
        public static final int iv_adv_flag = 0x7f0a086c;
        public static final int iv_adv_flag_image = 0x7f0a086f;
        public static final int iv_adv_look_info = 0x7f0a0872;
        public static final int layout_adv_for_bd_image_view = 0x7f0a08a2;
        public static final int layout_adv_for_gdt_media = 0x7f0a08a5;
        public static final int layout_adv_for_kai_ping_image_view = 0x7f0a08a8;
        public static final int layout_adv_for_tt_bottom_layout = 0x7f0a08ad;
        public static final int layout_adv_for_tt_icon_iv = 0x7f0a08af;
        public static final int layout_adv_for_tt_image_view = 0x7f0a08b1;
        public static final int layout_adv_for_tt_image_view_layout = 0x7f0a08b2;
        public static final int layout_adv_for_tt_tv = 0x7f0a08b4;
        public static final int layout_adv_for_tt_tv_desc = 0x7f0a08b5;
        public static final int layout_adv_for_tt_tv_title = 0x7f0a08b6;
        public static final int layout_list_ad_btn = 0x7f0a08d6;
        public static final int layout_list_ad_desc = 0x7f0a08d7;
        public static final int layout_list_ad_flag = 0x7f0a08d8;
        public static final int layout_list_ad_flag_vg = 0x7f0a08d9;
        public static final int layout_list_ad_title = 0x7f0a08da;
        public static final int layout_list_img = 0x7f0a08db;
        public static final int layout_list_img_container = 0x7f0a08dc;
        public static final int rv_advert_container = 0x7f0a0a1c;
        public static final int tmp_right_bottom_layout = 0x7f0a0aad;

        private id() {
        }
    }

    public static final class layout {
        public static final int layout_adv_for_bd_kai_ping = 0x7f0d021c;
        public static final int layout_adv_for_bd_pge = 0x7f0d021d;
        public static final int layout_adv_for_bd_pge_ver = 0x7f0d021e;
        public static final int layout_insert_list_ad = 0x7f0d024f;

        private layout() {
        }
    }

    public static final class style {
        public static final int Base_CardView = 0x7f100014;
        public static final int CardView = 0x7f1000d3;
        public static final int CardView_Dark = 0x7f1000d4;
        public static final int CardView_Light = 0x7f1000d5;

        private style() {
        }
    }

    public static final class styleable {
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#minWidth}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * @attr name android:minWidth
         */
        public static final int CardView_android_minWidth = 0;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#minHeight}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * @attr name android:minHeight
         */
        public static final int CardView_android_minHeight = 1;
        /**
         * <p>This symbol is the offset where the {@link com.yq.adt.R.attr#cardBackgroundColor}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_cardBackgroundColor = 2;
        /**
         * <p>This symbol is the offset where the {@link com.yq.adt.R.attr#cardCornerRadius}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_cardCornerRadius = 3;
        /**
         * <p>This symbol is the offset where the {@link com.yq.adt.R.attr#cardElevation}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_cardElevation = 4;
        /**
         * <p>This symbol is the offset where the {@link com.yq.adt.R.attr#cardMaxElevation}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_cardMaxElevation = 5;
        /**
         * <p>This symbol is the offset where the {@link com.yq.adt.R.attr#cardPreventCornerOverlap}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_cardPreventCornerOverlap = 6;
        /**
         * <p>This symbol is the offset where the {@link com.yq.adt.R.attr#cardUseCompatPadding}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_cardUseCompatPadding = 7;
        /**
         * <p>This symbol is the offset where the {@link com.yq.adt.R.attr#contentPadding}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_contentPadding = 8;
        /**
         * <p>This symbol is the offset where the {@link com.yq.adt.R.attr#contentPaddingBottom}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_contentPaddingBottom = 9;
        /**
         * <p>This symbol is the offset where the {@link com.yq.adt.R.attr#contentPaddingLeft}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_contentPaddingLeft = 10;
        /**
         * <p>This symbol is the offset where the {@link com.yq.adt.R.attr#contentPaddingRight}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_contentPaddingRight = 11;
        /**
         * <p>This symbol is the offset where the {@link com.yq.adt.R.attr#contentPaddingTop}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_contentPaddingTop = 12;
        public static final int[] CardView = {
                0x0101013f, 0x01010140, 0x7f04008e, 0x7f04008f,
                0x7f040090, 0x7f040091, 0x7f040092, 0x7f040093,
                0x7f0400d5, 0x7f0400d6, 0x7f0400d7, 0x7f0400d8,
                0x7f0400d9
        };

        private styleable() {
        }
    }
}
