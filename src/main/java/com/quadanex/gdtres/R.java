package com.quadanex.gdtres;

public final class R {
    public static final class array {
        private array() {}

        public static final int play_video_mute = 2130903041;
        public static final int play_video_network = 2130903042;
        public static final int pref_entries_pixel_format = 2130903043;
        public static final int pref_entries_player = 2130903044;
        public static final int pref_entry_summaries_pixel_format = 2130903045;
        public static final int pref_entry_summaries_player = 2130903046;
        public static final int pref_entry_values_pixel_format = 2130903047;
        public static final int pref_entry_values_player = 2130903048;
    }

    public static final class attr {
        private attr() {}

        public static final int adaptive_horizontal_bias = 2130968623;
        public static final int adaptive_layout_height = 2130968624;
        public static final int adaptive_layout_width = 2130968625;
        public static final int adaptive_ratio = 2130968626;
        public static final int adaptive_vertical_bias = 2130968627;
        public static final int adaptive_width_percent = 2130968628;
        public static final int xAutoSizeMaxTextSize = 2130969558;
        public static final int xAutoSizeMinTextSize = 2130969559;
        public static final int xAutoSizePresetSizes = 2130969560;
        public static final int xAutoSizeStepGranularity = 2130969561;
        public static final int xAutoSizeTextType = 2130969562;
    }

    public static final class color {
        private color() {}

        public static final int colorAccent = 2131099828;
        public static final int colorPrimary = 2131099829;
        public static final int colorPrimaryDark = 2131099830;
        public static final int colorTransparentBlack = 2131099831;
        public static final int colorTransparentWhite = 2131099832;
        public static final int colorWhite = 2131099833;
        public static final int ijk_transparent_dark = 2131099873;
        public static final int xad_color_border_yellow = 2131100177;
        public static final int xad_color_gray = 2131100178;
        public static final int xad_color_navy_blue = 2131100179;
        public static final int xad_color_orange = 2131100180;
        public static final int xad_color_transparent_black = 2131100181;
        public static final int xad_color_transparent_yellow = 2131100182;
        public static final int xad_color_yellow = 2131100183;
    }

    public static final class dimen {
        private dimen() {}

        public static final int activity_horizontal_margin = 2131165260;
        public static final int activity_vertical_margin = 2131165261;
    }

    public static final class drawable {
        private drawable() {}

        public static final int background_button = 2131230900;
        public static final int background_circle = 2131230901;
        public static final int gdt_ic_back = 2131231033;
        public static final int gdt_ic_browse = 2131231034;
        public static final int gdt_ic_download = 2131231035;
        public static final int gdt_ic_enter_fullscreen = 2131231036;
        public static final int gdt_ic_exit_fullscreen = 2131231037;
        public static final int gdt_ic_express_back_to_port = 2131231038;
        public static final int gdt_ic_express_close = 2131231039;
        public static final int gdt_ic_express_enter_fullscreen = 2131231040;
        public static final int gdt_ic_express_pause = 2131231041;
        public static final int gdt_ic_express_play = 2131231042;
        public static final int gdt_ic_express_volume_off = 2131231043;
        public static final int gdt_ic_express_volume_on = 2131231044;
        public static final int gdt_ic_pause = 2131231045;
        public static final int gdt_ic_play = 2131231046;
        public static final int gdt_ic_progress_thumb_normal = 2131231047;
        public static final int gdt_ic_replay = 2131231048;
        public static final int gdt_ic_seekbar_background = 2131231049;
        public static final int gdt_ic_seekbar_progress = 2131231050;
        public static final int gdt_ic_volume_off = 2131231051;
        public static final int gdt_ic_volume_on = 2131231052;
        public static final int gdt_union = 2131231053;
    }

    public static final class id {
        private id() {}

        public static final int banner = 2131362646;
        public static final int content = 2131362775;
        public static final int interstitial = 2131363352;
        public static final int nativeExpress = 2131364236;
        public static final int nativeSelf = 2131364237;
        public static final int nativeSelfMp = 2131364238;
        public static final int nativeVideo = 2131364239;
        public static final int ngrewardVideo = 2131364243;
        public static final int none = 2131364245;
        public static final int rewardVideo = 2131364354;
        public static final int splash = 2131364474;
        public static final int uniform = 2131364746;
    }

    public static final class string {
        private string() {}

        public static final int N_A = 2131689474;
        public static final int TrackType_audio = 2131689475;
        public static final int TrackType_metadata = 2131689476;
        public static final int TrackType_subtitle = 2131689477;
        public static final int TrackType_timedtext = 2131689478;
        public static final int TrackType_unknown = 2131689479;
        public static final int TrackType_video = 2131689480;
        public static final int VideoView_ar_16_9_fit_parent = 2131689481;
        public static final int VideoView_ar_4_3_fit_parent = 2131689482;
        public static final int VideoView_ar_aspect_fill_parent = 2131689483;
        public static final int VideoView_ar_aspect_fit_parent = 2131689484;
        public static final int VideoView_ar_aspect_wrap_content = 2131689485;
        public static final int VideoView_ar_match_parent = 2131689486;
        public static final int VideoView_error_button = 2131689487;
        public static final int VideoView_error_text_invalid_progressive_playback = 2131689488;
        public static final int VideoView_error_text_unknown = 2131689489;
        public static final int VideoView_player_AndroidMediaPlayer = 2131689490;
        public static final int VideoView_player_IjkExoMediaPlayer = 2131689491;
        public static final int VideoView_player_IjkMediaPlayer = 2131689492;
        public static final int VideoView_player_none = 2131689493;
        public static final int VideoView_render_none = 2131689494;
        public static final int VideoView_render_surface_view = 2131689495;
        public static final int VideoView_render_texture_view = 2131689496;
        public static final int a_cache = 2131689497;
        public static final int action_muid = 2131689542;
        public static final int action_settings = 2131689543;
        public static final int app_name = 2131689545;
        public static final int banner = 2131689593;
        public static final int bit_rate = 2131689594;
        public static final int click_to_skip = 2131689600;
        public static final int close = 2131689601;
        public static final int content = 2131689604;
        public static final int exit = 2131689615;
        public static final int fps = 2131689630;
        public static final int gdtslogan = 2131689631;
        public static final int hello_world = 2131689635;
        public static final int hybrid = 2131689637;
        public static final int iegrewardVideo = 2131689638;
        public static final int interstitial = 2131689640;
        public static final int load_cost = 2131689642;
        public static final int media_information = 2131689644;
        public static final int mi__selected_audio_track = 2131689645;
        public static final int mi__selected_subtitle_track = 2131689646;
        public static final int mi__selected_video_track = 2131689647;
        public static final int mi_bit_rate = 2131689648;
        public static final int mi_channels = 2131689649;
        public static final int mi_codec = 2131689650;
        public static final int mi_frame_rate = 2131689651;
        public static final int mi_language = 2131689652;
        public static final int mi_length = 2131689653;
        public static final int mi_media = 2131689654;
        public static final int mi_pixel_format = 2131689655;
        public static final int mi_player = 2131689656;
        public static final int mi_profile_level = 2131689657;
        public static final int mi_resolution = 2131689658;
        public static final int mi_sample_rate = 2131689659;
        public static final int mi_stream_fmt1 = 2131689660;
        public static final int mi_type = 2131689661;
        public static final int nativeContainer = 2131689663;
        public static final int nativeExpress = 2131689664;
        public static final int nativeSelf = 2131689665;
        public static final int nativeSelfMp = 2131689666;
        public static final int nativeVideo = 2131689667;
        public static final int pref_key_enable_background_play = 2131689686;
        public static final int pref_key_enable_detached_surface_texture = 2131689687;
        public static final int pref_key_enable_no_view = 2131689688;
        public static final int pref_key_enable_surface_view = 2131689689;
        public static final int pref_key_enable_texture_view = 2131689690;
        public static final int pref_key_last_directory = 2131689691;
        public static final int pref_key_media_codec_handle_resolution_change = 2131689692;
        public static final int pref_key_pixel_format = 2131689693;
        public static final int pref_key_player = 2131689694;
        public static final int pref_key_using_android_player = 2131689695;
        public static final int pref_key_using_media_codec = 2131689696;
        public static final int pref_key_using_media_codec_auto_rotate = 2131689697;
        public static final int pref_key_using_mediadatasource = 2131689698;
        public static final int pref_key_using_opensl_es = 2131689699;
        public static final int pref_summary_enable_background_play = 2131689700;
        public static final int pref_summary_enable_detached_surface_texture = 2131689701;
        public static final int pref_summary_enable_no_view = 2131689702;
        public static final int pref_summary_enable_surface_view = 2131689703;
        public static final int pref_summary_enable_texture_view = 2131689704;
        public static final int pref_summary_media_codec_handle_resolution_change = 2131689705;
        public static final int pref_summary_using_android_player = 2131689706;
        public static final int pref_summary_using_media_codec = 2131689707;
        public static final int pref_summary_using_media_codec_auto_rotate = 2131689708;
        public static final int pref_summary_using_mediadatasource = 2131689709;
        public static final int pref_summary_using_opensl_es = 2131689710;
        public static final int pref_title_enable_background_play = 2131689711;
        public static final int pref_title_enable_detached_surface_texture = 2131689712;
        public static final int pref_title_enable_no_view = 2131689713;
        public static final int pref_title_enable_surface_view = 2131689714;
        public static final int pref_title_enable_texture_view = 2131689715;
        public static final int pref_title_general = 2131689716;
        public static final int pref_title_ijkplayer_audio = 2131689717;
        public static final int pref_title_ijkplayer_video = 2131689718;
        public static final int pref_title_media_codec_handle_resolution_change = 2131689719;
        public static final int pref_title_misc = 2131689720;
        public static final int pref_title_pixel_format = 2131689721;
        public static final int pref_title_player = 2131689722;
        public static final int pref_title_render_view = 2131689723;
        public static final int pref_title_using_android_player = 2131689724;
        public static final int pref_title_using_media_codec = 2131689725;
        public static final int pref_title_using_media_codec_auto_rotate = 2131689726;
        public static final int pref_title_using_mediadatasource = 2131689727;
        public static final int pref_title_using_opensl_es = 2131689728;
        public static final int recent = 2131689733;
        public static final int rewardVideo = 2131689740;
        public static final int sample = 2131689742;
        public static final int seek_cost = 2131689746;
        public static final int seek_load_cost = 2131689747;
        public static final int settings = 2131689749;
        public static final int show_info = 2131689750;
        public static final int splash = 2131689753;
        public static final int stream = 2131689755;
        public static final int tcp_speed = 2131689756;
        public static final int title_activity_banner = 2131689758;
        public static final int title_activity_device_info = 2131689759;
        public static final int title_activity_gdtnative_video_ad = 2131689760;
        public static final int title_activity_interstitial_ad = 2131689761;
        public static final int title_activity_maindemo = 2131689762;
        public static final int title_activity_native_express_ad = 2131689763;
        public static final int title_activity_native_express_demo = 2131689764;
        public static final int title_activity_native_express_recycler_view = 2131689765;
        public static final int title_activity_native_unified_demo = 2131689766;
        public static final int title_activity_native_video_ad = 2131689767;
        public static final int title_activity_native_video_demo = 2131689768;
        public static final int title_activity_native_video_pre_movie = 2131689769;
        public static final int title_activity_native_video_recycler_view = 2131689770;
        public static final int title_activity_native_video_scroll_view = 2131689771;
        public static final int title_activity_splash = 2131689772;
        public static final int title_activity_unified_banner = 2131689773;
        public static final int title_activity_unified_interstitial_ad = 2131689774;
        public static final int title_contentad = 2131689775;
        public static final int title_hybrid = 2131689776;
        public static final int title_nativead = 2131689777;
        public static final int title_pause_video = 2131689778;
        public static final int title_resume_video = 2131689779;
        public static final int title_reward_video = 2131689780;
        public static final int title_start_video = 2131689782;
        public static final int title_stream = 2131689783;
        public static final int toggle_player = 2131689784;
        public static final int toggle_ratio = 2131689785;
        public static final int toggle_render = 2131689786;
        public static final int tracks = 2131689787;
        public static final int unified_banner = 2131689879;
        public static final int unified_interstitial = 2131689880;
        public static final int v_cache = 2131689884;
        public static final int vdec = 2131689885;
        public static final int xad_text_highlight_ad_ad = 2131689888;
        public static final int xad_text_highlight_ad_bring_you = 2131689889;
        public static final int xad_text_highlight_ad_immediate_view = 2131689890;
        public static final int xad_text_highlight_ad_wonderful_time = 2131689891;
        public static final int xad_text_idle_ad_ad = 2131689892;
        public static final int xad_xad_text_ad = 2131689893;
    }

    public static final class styleable {
        private styleable() {}

        public static final int AdaptiveView_adaptive_horizontal_bias = 0;
        public static final int AdaptiveView_adaptive_layout_height = 1;
        public static final int AdaptiveView_adaptive_layout_width = 2;
        public static final int AdaptiveView_adaptive_ratio = 3;
        public static final int AdaptiveView_adaptive_vertical_bias = 4;
        public static final int AdaptiveView_adaptive_width_percent = 5;
        public static final int XAutoSizeTextView_xAutoSizeMaxTextSize = 0;
        public static final int XAutoSizeTextView_xAutoSizeMinTextSize = 1;
        public static final int XAutoSizeTextView_xAutoSizePresetSizes = 2;
        public static final int XAutoSizeTextView_xAutoSizeStepGranularity = 3;
        public static final int XAutoSizeTextView_xAutoSizeTextType = 4;
        public static final int[] AdaptiveView = {2130968623, 2130968624, 2130968625, 2130968626, 2130968627, 2130968628};
        public static final int[] XAutoSizeTextView = {2130969558, 2130969559, 2130969560, 2130969561, 2130969562};
    }
}
