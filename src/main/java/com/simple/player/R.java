package com.simple.player;

public final class R {
    public static final class color {
        public static final int item_background_focus_color=2131361793;
        public static final int item_background_natural_color=2131361792;
    }
    public static final class dimen {
        public static final int item_title_textSize=2131099655;
        public static final int playmusic_top_songsize=2131099656;
    }
    public static final class drawable {
        public static final int all_bg2=2130837555;
        public static final int back_selector=2130837563;
        public static final int bofang=2130837568;
        public static final int btn_bg_normal_m=2130837573;
        public static final int btn_bg_press_m=2130837575;
        public static final int cycleall_selector=2130837598;
        public static final int cycleone_selector=2130837599;
        public static final int fast_seek_progress=2130837612;
        public static final int im_btn_bg_m=2130837633;
        public static final int list_item_focus=2130837641;
        public static final int list_item_natural=2130837642;
        public static final int list_item_selector=2130837643;
        public static final int mainview_top_focus=2130837696;
        public static final int mainview_top_natural=2130837697;
        public static final int mainview_top_selector=2130837698;
        public static final int media_player_progress_bg=2130837699;
        public static final int media_player_progress_button=2130837700;
        public static final int mediap_back_focus=2130837701;
        public static final int mediap_back_natural=2130837702;
        public static final int mediap_cycleall_focus=2130837703;
        public static final int mediap_cycleall_natural=2130837704;
        public static final int mediap_cycleone_focus=2130837705;
        public static final int mediap_cycleone_natural=2130837706;
        public static final int mediap_menu_focus=2130837707;
        public static final int mediap_menu_natural=2130837708;
        public static final int mediap_next_focus=2130837709;
        public static final int mediap_next_natural=2130837710;
        public static final int mediap_order_focus=2130837711;
        public static final int mediap_order_natural=2130837712;
        public static final int mediap_pause_focus=2130837713;
        public static final int mediap_pause_natural=2130837714;
        public static final int mediap_play_focus=2130837715;
        public static final int mediap_play_natural=2130837716;
        public static final int mediap_previous_focus=2130837717;
        public static final int mediap_previous_natural=2130837718;
        public static final int mediap_random_focus=2130837719;
        public static final int mediap_random_natural=2130837720;
        public static final int mediap_seekbar_thumb=2130837721;
        public static final int menu_selector=2130837747;
        public static final int music=2130837753;
        public static final int next_selector=2130837758;
        public static final int order_selector=2130837778;
        public static final int pause_selector=2130837780;
        public static final int play_selector=2130837785;
        public static final int previous_selector=2130837790;
        public static final int random_selector=2130837793;
        public static final int seekbar_img=2130837805;
        public static final int seekbar_img1=2130837806;
        public static final int v_fast_seek_progress=2130837917;
        public static final int v_media_player_progress_bg=2130837918;
        public static final int v_mediap_seekbar_thumb=2130837919;
        public static final int v_music_bg=2130837922;
        public static final int v_music_close=2130837923;
        public static final int v_music_menu=2130837924;
        public static final int v_music_next=2130837925;
        public static final int v_music_pause=2130837926;
        public static final int v_music_play=2130837927;
        public static final int v_music_pre=2130837928;
        public static final int v_music_refresh=2130837929;
    }
    public static final class id {
        public static final int btn_playMusic_back=2131165594;
        public static final int btn_playMusic_next=2131165597;
        public static final int btn_playMusic_play=2131165596;
        public static final int btn_playMusic_playModle=2131165598;
        public static final int btn_playMusic_previous=2131165595;
        public static final int music_close=2131165601;
        public static final int music_list=2131165599;
        public static final int music_menu_list=2131165600;
        public static final int music_refresh_list_btn=2131165603;
        public static final int sb_playmusic_sb=2131165592;
        public static final int tvArtistAlbum=2131165565;
        public static final int tvSongName=2131165563;
        public static final int tvTotal=2131165564;
        public static final int tx_playMusic_artist=2131165590;
        public static final int tx_playMusic_currTime=2131165591;
        public static final int tx_playMusic_title=2131165589;
        public static final int tx_playMusic_total=2131165593;
        public static final int v_music_list_div=2131165602;
    }
    public static final class layout {
        public static final int item_allmusic=2130903105;
        public static final int main_play_music=2130903114;
        public static final int playmusic=2130903117;
        public static final int playmusic2=2130903118;
    }
    public static final class string {
        public static final int app_name=2131230726;
        public static final int music_artist=2131230733;
        public static final int music_list=2131230734;
        public static final int music_name=2131230732;
    }
    public static final class style {
        public static final int playmusic_buttom_button=2131296259;
        public static final int playmusic_buttom_button2=2131296260;
        public static final int playmusic_buttom_button3=2131296261;
        public static final int playmusic_buttom_time_weight=2131296258;
    }
}
