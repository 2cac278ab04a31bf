package com.talrinex.material;

public final class R {

    public static final class attr {
        public static final int rv_alpha = 2130772298;
        public static final int rv_centered = 2130772303;
        public static final int rv_color = 2130772302;
        public static final int rv_framerate = 2130772299;
        public static final int rv_rippleDuration = 2130772300;
        public static final int rv_ripplePadding = 2130772305;
        public static final int rv_type = 2130772304;
        public static final int rv_zoom = 2130772306;
        public static final int rv_zoomDuration = 2130772301;
        public static final int rv_zoomScale = 2130772307;
    }

    public static final class color {
        public static final int black_de = 2131558414;
        public static final int card_background = 2131558425;
        public static final int card_shadow = 2131558426;
        public static final int rippleColor = 2131558527;
    }

    public static final class dimen {
        public static final int action_button_height = 2131296333;
        public static final int action_button_min_width = 2131296334;
        public static final int action_button_padding_horizontal = 2131296335;
        public static final int action_button_text_size = 2131296336;
        public static final int material_dialog_action_button_height = 2131296419;
        public static final int material_dialog_action_button_width = 2131296420;
        public static final int material_dialog_content_padding_horizontal = 2131296421;
        public static final int material_dialog_content_padding_vertical = 2131296422;
        public static final int material_dialog_padding_horizontal = 2131296423;
        public static final int material_dialog_padding_vertical = 2131296424;
    }

    public static final class drawable {
        public static final int bg_button_normal = 2130837579;
        public static final int bg_button_pressed = 2130837580;
        public static final int button = 2130837581;
        public static final int material_card = 2130837612;
        public static final int material_dialog_window = 2130837613;
    }

    public static final class id {
        public static final int btn_negative = 2131624803;
        public static final int btn_neutral = 2131624802;
        public static final int btn_positive = 2131624804;
        public static final int buttonLayout = 2131624801;
        public static final int contentView = 2131624798;
        public static final int doubleRipple = 2131624024;
        public static final int material_background = 2131624797;
        public static final int message = 2131624405;
        public static final int message_content_root = 2131624799;
        public static final int message_content_view = 2131624800;
        public static final int rectangle = 2131624025;
        public static final int simpleRipple = 2131624026;
        public static final int title = 2131624040;
    }

    public static final class layout {
        public static final int layout_material_dialog = 2130968744;
    }

    public static final class string {
        public static final int app_name = 2131165254;
    }

    public static final class style {
        public static final int ActionButton = 2131361929;
    }

    public static final class styleable {
        public static final int[] RippleView = {2130772298, 2130772299, 2130772300, 2130772301, 2130772302, 2130772303, 2130772304, 2130772305, 2130772306, 2130772307};
        public static final int RippleView_rv_alpha = 0;
        public static final int RippleView_rv_centered = 5;
        public static final int RippleView_rv_color = 4;
        public static final int RippleView_rv_framerate = 1;
        public static final int RippleView_rv_rippleDuration = 2;
        public static final int RippleView_rv_ripplePadding = 7;
        public static final int RippleView_rv_type = 6;
        public static final int RippleView_rv_zoom = 8;
        public static final int RippleView_rv_zoomDuration = 3;
        public static final int RippleView_rv_zoomScale = 9;
    }
}
