package androidx.media3.ui.compose.material3;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int media3_icon_next = 2131231088;
        public static final int media3_icon_pause = 2131231089;
        public static final int media3_icon_play = 2131231090;
        public static final int media3_icon_previous = 2131231091;
        public static final int media3_icon_repeat_all = 2131231092;
        public static final int media3_icon_repeat_all_filled = 2131231093;
        public static final int media3_icon_repeat_off = 2131231094;
        public static final int media3_icon_repeat_one = 2131231095;
        public static final int media3_icon_repeat_one_filled = 2131231096;
        public static final int media3_icon_shuffle_off = 2131231097;
        public static final int media3_icon_shuffle_on = 2131231098;
        public static final int media3_icon_shuffle_on_filled = 2131231099;
        public static final int media3_icon_skip_back = 2131231100;
        public static final int media3_icon_skip_back_10 = 2131231101;
        public static final int media3_icon_skip_back_15 = 2131231102;
        public static final int media3_icon_skip_back_30 = 2131231103;
        public static final int media3_icon_skip_back_5 = 2131231104;
        public static final int media3_icon_skip_forward = 2131231105;
        public static final int media3_icon_skip_forward_10 = 2131231106;
        public static final int media3_icon_skip_forward_15 = 2131231107;
        public static final int media3_icon_skip_forward_30 = 2131231108;
        public static final int media3_icon_skip_forward_5 = 2131231109;
        public static final int media3_icon_volume_off = 2131231110;
        public static final int media3_icon_volume_up = 2131231111;

        private drawable() {}
    }

    public static final class plurals {
        public static final int seek_back_by_amount_button = 2131820546;
        public static final int seek_forward_by_amount_button = 2131820547;

        private plurals() {}
    }

    public static final class string {
        public static final int mute_button_shown_muted = 2131952045;
        public static final int mute_button_shown_unmuted = 2131952046;
        public static final int next_button = 2131952055;
        public static final int playpause_button_pause = 2131952136;
        public static final int playpause_button_play = 2131952137;
        public static final int previous_button = 2131952143;
        public static final int repeat_button_repeat_all = 2131952164;
        public static final int repeat_button_repeat_off = 2131952165;
        public static final int repeat_button_repeat_one = 2131952166;
        public static final int seek_back_button = 2131952186;
        public static final int seek_forward_button = 2131952187;
        public static final int shuffle_button_shuffle_off = 2131952194;
        public static final int shuffle_button_shuffle_on = 2131952195;

        private string() {}
    }
}
