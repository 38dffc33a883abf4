package com.fentavik.seamless.lib;

public final class R {
    public static final class attr {
        public static final int border_color = 2130772002;
        public static final int border_width = 2130772001;
        public static final int corner_radius = 2130772000;
        public static final int mutate_background = 2130772003;
        public static final int oval = 2130772004;
    }

    public static final class color {
        public static final int darkGrey = 2131165207;
        public static final int grey = 2131165211;
        public static final int maiaCardFooterBackground = 2131165210;
        public static final int ratingBarEmpty = 2131165209;
        public static final int ratingBarFilled = 2131165208;
    }

    public static final class dimen {
        public static final int seamless_metric_large = 2131361795;
        public static final int seamless_metric_medium = 2131361794;
        public static final int seamless_metric_micro = 2131361792;
        public static final int seamless_metric_small = 2131361793;
        public static final int seamless_metric_xlarge = 2131361796;
        public static final int seamless_metric_xxlarge = 2131361797;
    }

    public static final class drawable {
        public static final int feed_fragment_item_bg = 2130837629;
        public static final int feed_item_bg = 2130837630;
        public static final int frame = 2130837634;
        public static final int ic_launcher = 2130837638;
        public static final int imageframe = 2130837645;
        public static final int maia_button = 2130837661;
        public static final int maia_button_dropdown = 2130837662;
        public static final int maia_logo = 2130837663;
        public static final int ratingbar_style = 2130837683;
        public static final int star_empty = 2130837698;
        public static final int star_filled = 2130837699;
        public static final int star_full = 2130837700;
        public static final int star_half = 2130837701;
        public static final int star_unfilled = 2130837702;
    }

    public static final class id {
        public static final int ad_view_banner_imageView = 2131230813;
        public static final int ad_view_description_textView = 2131230811;
        public static final int ad_view_header_linearLayout = 2131230808;
        public static final int ad_view_mainText_textView = 2131230812;
        public static final int ad_view_thumb_imageView = 2131230809;
        public static final int ad_view_title_textView = 2131230810;
        public static final int banner = 2131230936;
        public static final int dummyView = 2131230944;
        public static final int dummyView2 = 2131230940;
        public static final int imageView1 = 2131230905;
        public static final int liverail_fragment_layout = 2131230819;
        public static final int maiaButton = 2131230907;
        public static final int maia_card_banner_image = 2131230949;
        public static final int maia_card_bottom_button = 2131230956;
        public static final int maia_card_bottom_download = 2131230955;
        public static final int maia_card_bottom_ratingBar = 2131230954;
        public static final int maia_card_bottom_title = 2131230941;
        public static final int maia_card_description_main_text = 2131230951;
        public static final int maia_card_footer_layout = 2131230952;
        public static final int maia_card_header_main_title = 2131230958;
        public static final int maia_card_header_small_icon = 2131230957;
        public static final int maia_card_header_small_icon_container = 2131230960;
        public static final int maia_card_header_sponsor = 2131230959;
        public static final int maia_title = 2131230906;
        public static final int pager = 2131230774;
        public static final int progressLayoutBanner = 2131230950;
        public static final int progressLayoutSmallIcon = 2131230961;
        public static final int ratingBar1 = 2131230815;
        public static final int seamless_maia_card_description = 2131230937;
        public static final int seamless_maia_card_footer_container = 2131230939;
        public static final int seamless_maia_card_footer_ctabutton = 2131230945;
        public static final int seamless_maia_card_footer_quantity = 2131230943;
        public static final int seamless_maia_card_footer_rating = 2131230942;
        public static final int seamless_maia_card_header_icon = 2131230946;
        public static final int seamless_maia_card_header_sponsor = 2131230948;
        public static final int seamless_maia_card_header_title = 2131230947;
        public static final int seamless_maia_card_mainimage = 2131230938;
        public static final int seamless_maia_container = 2131230904;
        public static final int seamless_maia_main_container = 2131230903;
        public static final int textLayout = 2131230953;
        public static final int textView1 = 2131230814;
        public static final int textView2 = 2131230816;
        public static final int textView3 = 2131230817;
    }

    public static final class integer {
        public static final int max_row_size = 2131296257;
    }

    public static final class layout {
        public static final int fragment_ad_item = 2130903057;
        public static final int fragment_liverail = 2130903059;
        public static final int new_list_item = 2130903081;
        public static final int null_item = 2130903083;
        public static final int seamless_custom_banner = 2130903092;
        public static final int seamless_maia_card = 2130903093;
        public static final int seamless_maia_card_footer = 2130903094;
        public static final int seamless_maia_card_header = 2130903095;
        public static final int seamless_maia_card_internals = 2130903096;
        public static final int seamless_maiacard = 2130903097;
        public static final int seamless_maiacard_banner = 2130903098;
        public static final int seamless_maiacard_banner_old = 2130903099;
        public static final int seamless_maiacard_description = 2130903100;
        public static final int seamless_maiacard_description_old = 2130903101;
        public static final int seamless_maiacard_footer = 2130903102;
        public static final int seamless_maiacard_footer_old = 2130903103;
        public static final int seamless_maiacard_header = 2130903104;
        public static final int seamless_maiacard_header_old = 2130903105;
    }

    public static final class string {
        public static final int app_nameSeamless = 2131099680;
        public static final int layout_click_message = 2131099685;
        public static final int layout_skin_message = 2131099684;
        public static final int skip_count_down = 2131099682;
        public static final int skip_message = 2131099683;
        public static final int sponsored = 2131099681;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131034118;
        public static final int ratingbarhav = 2131034117;
    }

    public static final class styleable {
        public static final int[] RoundedImageView = {16843037, 2130772000, 2130772001, 2130772002, 2130772003, 2130772004};
        public static final int RoundedImageView_android_scaleType = 0;
        public static final int RoundedImageView_border_color = 3;
        public static final int RoundedImageView_border_width = 2;
        public static final int RoundedImageView_corner_radius = 1;
        public static final int RoundedImageView_mutate_background = 4;
        public static final int RoundedImageView_oval = 5;
    }
}
