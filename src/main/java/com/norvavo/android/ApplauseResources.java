/*
 * Declares fixed int numbers grouped into nested static final classes by kind: strings, layouts,
 * drawables, dimensions, colors, integers, booleans, view ids and animations. Every field is a
 * public static final int set from a literal, so each is a compile-time constant that javac copies
 * into any class reading it. There are no methods, no mutable state and no order of calls. In most
 * groups the numbers form a gapless run that rises with the ASCII order of the field names, not
 * with declaration order. Dimens, Colors and Ids depart from this, as noted at each.
 */
package com.norvavo.android;

/**
 * Lists constants for all resources used by Applause.
 */
public final class ApplauseResources {

    /**
     * String resources.
     */
    public static final class Strings {

        /** Library Name. **/
        public static final int applause_library_name = 2131230866;
        /** Library Version. **/
        public static final int applause_library_version = 2131230867;
        /** Applause icon. **/
        public static final int applause_feedback_icon = 2131230858;
        /** Feedback title. **/
        public static final int applause_feedback_title = 2131230860;
        /** Feedback description. **/
        public static final int applause_feedback_desc = 2131230855;
        /**
         * Like the documented fields above, these are constant expressions. A class compiled
         * against this one keeps the old number inlined until it is recompiled, so editing a value
         * here without rebuilding every caller leaves the two disagreeing.
         */
        public static final int applause_feedback_header_title = 2131230856;
        public static final int applause_feedback_hint = 2131230857;
        public static final int applause_include_screenshot = 2131230865;
        /**
         * In this class the values follow the ASCII order of the names, not the order of the
         * lines. This one is 2131230859 because "feedback_no_rating_store" sorts just after
         * "feedback_icon" (2131230858) and before "feedback_title" (2131230860).
         */
        public static final int applause_feedback_no_rating_store = 2131230859;
        public static final int applause_feedback_toast_no_message = 2131230861;
        /**
         * This is the last of the eight "feedback_" names, which run from 2131230855 to
         * 2131230862. The value after it, 2131230863, belongs to applause_give_feedback, declared
         * far below.
         */
        public static final int applause_feedback_toast_no_rating = 2131230862;


        /** App version name in login page. **/
        public static final int applause_login_app_version = 2131230869;
        /** Anonymous login button text. **/
        public static final int applause_login_anon_login_button = 2131230868;
        /** A link at the bottom of the login dialog. **/
        public static final int applause_login_beta_get_passcode_label = 2131230872;
        /** Button at the bottom of the login dialog. **/
        public static final int applause_login_beta_get_passcode_button = 2131230870;
        /** Shown when getting the passcode fails. **/
        public static final int applause_login_beta_get_passcode_failure = 2131230871;
        /** Shown when getting the passcode succeeds. **/
        public static final int applause_login_beta_get_passcode_success = 2131230873;
        /** Button at the bottom of the login dialog step 2. **/
        public static final int applause_login_beta_go_back = 2131230874;
        /** Login hint. **/
        public static final int applause_login_beta_hint = 2131230875;
        /** Instructions above email field. **/
        public static final int applause_login_beta_subtitle = 2131230876;
        /** Title of the login dialog. **/
        public static final int applause_login_beta_title = 2131230877;
        /** Label of button that allows choosing account from list. **/
        public static final int applause_login_choose_from_list = 2131230878;
        /** Helpful error message. **/
        public static final int applause_login_error_API_EXCEPTION = 2131230879;
        /** Helpful error message. **/
        public static final int applause_login_error_APPLICATION_INACTIVE = 2131230880;
        /** Helpful error message. **/
        public static final int applause_login_error_BAD_APPLICATION = 2131230881;
        /** Helpful error message. **/
        public static final int applause_login_error_BAD_CREDENTIALS = 2131230882;
        /** Helpful error message. **/
        public static final int applause_login_error_BAD_ENVIRONMENT = 2131230883;
        /** Helpful error message. **/
        public static final int applause_login_error_TOO_MANY_DEVICES = 2131230884;
        /** Title of the error box. **/
        public static final int applause_login_error_box_title = 2131230885;
        /** Error Message. **/
        public static final int applause_login_failed = 2131230886;
        /** Forgot password. **/
        public static final int applause_login_forgot_passcode = 2131230887;
        /** Identify progress. **/
        public static final int applause_login_identifyProgress = 2131230888;
        /** Log in button text. **/
        public static final int applause_login_login_button = 2131230889;
        /** Password edit field hint. **/
        public static final int applause_login_password_hint = 2131230890;
        /** Progress dialog message. **/
        public static final int applause_login_progress = 2131230891;
        /** Instructions above email field preceded by previous login info. **/
        public static final int applause_login_quick_subtitle = 2131230892;
        /** Instructions above email field. **/
        public static final int applause_login_subtitle = 2131230893;
        /** Title of the login dialog. **/
        public static final int applause_login_title = 2131230894;
        /** Username edit field hint. **/
        public static final int applause_login_username_hint = 2131230895;
        /** Error Message. **/
        public static final int applause_login_wrong_credentials = 2131230896;

        /*
         * Problem
         */
        /** The actual problem report feedback title. **/
        public static final int applause_problem_bug_title_label = 2131230925;
        /** The actual problem report feedback hint. **/
        public static final int applause_problem_bug_title_hint = 2131230924;
        /** Hint to describe an action taken. **/
        public static final int applause_problem_action_performed_hint = 2131230912;
        /** Label for describing an action taken. **/
        public static final int applause_problem_action_performed_label = 2131230913;
        /** Hint for actual results section. **/
        public static final int applause_problem_actual_result_hint = 2131230914;
        /** Label for actual results section. **/
        public static final int applause_problem_actual_result_label = 2131230915;
        /** Text of dialog notice for attachment type. **/
        public static final int applause_problem_attachment_type_dialog_video_notice = 2131230921;
        /** Problem report description. **/
        public static final int applause_problem_desc = 2131230926;
        /** Hint for message area. **/
        public static final int applause_problem_hint = 2131230929;

        /** List of the contents of a problem report. **/
        public static final int applause_problem_includes = 2131230930;
        /**
         * Report a bug on the problem report screen.
         **/
        public static final int applause_problem_title = 2131230934;


        /**
         * This value sits between applause_problem_add_from_gallery (2131230918) and
         * applause_problem_attachment_type_dialog_title (2131230920), declared elsewhere in this
         * class. That matches the name ordering, not the position in the file.
         */
        public static final int applause_problem_add_screenshot = 2131230919;
        /**
         * Picture selection prompt.
         **/
        public static final int applause_select_picture = 2131230938;
        /**
         * Take a video on the problem report screen.
         **/
        public static final int applause_problem_take_video = 2131230933;
        /**
         * Add Attachment
         **/
        public static final int applause_problem_add_attachment = 2131230916;
        /**
         * Label for severity widget.
         **/
        public static final int applause_problem_severity_label = 2131230932;
        /** Header Text for screenshots. **/
        public static final int applause_problem_attachments_label = 2131230922;
        /** Header Text for test cycles. **/
        public static final int applause_problem_header_test_cycle = 2131230927;
        /** Test cycle input. **/
        public static final int applause_test_cycle_hint = 2131230948;
        /** Critical severity level. **/
        public static final int applause_severity_level_critical = 2131230942;
        /** High severity level. **/
        public static final int applause_severity_level_high = 2131230943;
        /** Low severity level. **/
        public static final int applause_severity_level_low = 2131230944;
        /** Medium severity level. **/
        public static final int applause_severity_level_medium = 2131230945;

        /*
         * Report
         */
        /** Report a Bug... button text. **/
        public static final int applause_report_a_bug = 2131230937;
        /** Give us Feedback... button text. **/
        public static final int applause_give_feedback = 2131230863;
        /** Confirm text for screenshot deletion. **/
        public static final int applause_delete_screenshot_title = 2131230845;
        /** Positive button text for screenshot deletion. **/
        public static final int applause_delete_screenshot_positive = 2131230843;
        /** Negative button text for screenshot deletion. **/
        public static final int applause_delete_screenshot_negative = 2131230842;
        /**
         * Shake for the next screenshot.
         **/
        public static final int applause_shake_for_next_screenshot = 2131230946;
        /**
         * Add an attachment from the gallery on the problem report screen.
         **/
        public static final int applause_problem_add_from_gallery = 2131230918;
        /**
         * Add an attachment from the camera on the problem report screen.
         **/
        public static final int applause_problem_add_from_camera = 2131230917;

        /**
         * 2131230970 sits just below the three "video_recording_" names (2131230971 to
         * 2131230973). "display" sorts before "recording".
         */
        public static final int applause_video_display_name = 2131230970;

        /** Confirm text for video deletion. **/
        public static final int applause_delete_video_title = 2131230846;

        /**
         * The three "test_cycles_" values are declared in reverse of their numeric order. manual
         * is 2131230949, select is 2131230950 and this title is 2131230951.
         */
        public static final int applause_test_cycles_title = 2131230951;

        public static final int applause_test_cycles_select = 2131230950;

        public static final int applause_test_cycles_manual = 2131230949;

        /**
         * 2131230939 places this between applause_select_picture (2131230938) and
         * applause_send_icon (2131230940). Here "select_test" sorts after "select_picture".
         */
        public static final int applause_select_test_cycle_desc = 2131230939;

        /**
         * At 2131230977 this is the highest value in Strings. applause_accept_icon, at 2131230837,
         * is the lowest.
         */
        public static final int applause_wrong_manifest = 2131230977;

        /**
         * 2131230841 falls between applause_close_icon (2131230840) and
         * applause_delete_screenshot_negative (2131230842).
         */
        public static final int applause_default_variant = 2131230841;

        public static final int applause_problem_backward_compatibility_template = 2131230923;

        public static final int applause_problem_header_title = 2131230928;

        public static final int applause_rate_this_application = 2131230936;

        public static final int applause_dialog_info = 2131230847;

        public static final int applause_dialog_or = 2131230848;

        public static final int applause_toast_recommended_update = 2131230958;

        public static final int applause_toast_mandatory_update = 2131230957;

        /**
         * The tutorial labels run upward from step2_label1 (2131230965) through step5
         * (2131230969), while the lines here list them from step5 down.
         */
        public static final int applause_tutorial_step5_label = 2131230969;

        public static final int applause_tutorial_step4_label = 2131230968;

        public static final int applause_tutorial_step3_label = 2131230967;

        /**
         * Two fields share the "step2" label prefix: label1 is 2131230965 and label2 is
         * 2131230966. Ids declares fields with these same names but different values.
         */
        public static final int applause_tutorial_step2_label1 = 2131230965;

        public static final int applause_tutorial_step2_label2 = 2131230966;

        public static final int applause_notification_text_anonymous_user = 2131230899;

        public static final int applause_notification_text_login = 2131230901;

        public static final int applause_disabled_build_kill_button = 2131230850;

        public static final int applause_notification_update_ticker = 2131230906;

        public static final int applause_notification_update_text = 2131230905;

        public static final int applause_notification_update_title = 2131230907;

        /**
         * The "toast_" names occupy 2131230952 through 2131230960.
         * applause_toast_application_blocked takes 2131230952 just before this one, because
         * "blocked" sorts before "inactive".
         */
        public static final int applause_toast_application_inactive = 2131230953;

        public static final int applause_toast_too_many_devices = 2131230959;

        /**
         * The tutorial button texts sort done (2131230962), next (2131230963), skip (2131230964),
         * the reverse of the declaration order.
         */
        public static final int applause_tutorial_skip = 2131230964;

        public static final int applause_tutorial_next = 2131230963;

        public static final int applause_tutorial_done = 2131230962;

        /**
         * The "notification_text_" group runs from anonymous_user (2131230899) to stop_video
         * (2131230904). report is 2131230902 and report_with_feedback is 2131230903, since a
         * prefix sorts before a longer name.
         */
        public static final int applause_notification_text_report = 2131230902;

        public static final int applause_notification_text_report_with_feedback = 2131230903;

        public static final int applause_notification_text_stop_video = 2131230904;

        public static final int applause_notification_text_auto_login = 2131230900;

        public static final int applause_disabled_build_title = 2131230851;

        public static final int applause_disabled_build_body = 2131230849;

        public static final int applause_notification_upload = 2131230908;

        public static final int applause_notification_video_cancel_action = 2131230909;

        public static final int applause_notification_video_save_action = 2131230910;

        /**
         * 2131230956 falls between applause_toast_bad_credentials (2131230955) and
         * applause_toast_mandatory_update (2131230957), which are declared in other places.
         */
        public static final int applause_toast_cant_identify = 2131230956;

        public static final int applause_toast_application_blocked = 2131230952;

        public static final int applause_problem_toast_no_message = 2131230935;

        public static final int applause_send_screenshot_desc = 2131230941;

        public static final int applause_delete_screenshot_short = 2131230844;

        public static final int applause_edit_screenshot_short = 2131230853;

        public static final int applause_toast_unknown_recommended_update = 2131230960;
        
        public static final int applause_video_recording_ended = 2131230971;

        public static final int applause_video_recording_has_started = 2131230973;

        public static final int applause_video_recording_failed_to_start = 2131230972;

        /**
         * This is the lowest Strings value, 2131230837. The icon-named fields that follow are
         * scattered through the run, each at its name-sorted place.
         */
        public static final int applause_accept_icon = 2131230837;

        public static final int applause_add_screenshot_icon = 2131230838;

        public static final int applause_bug_icon = 2131230839;

        public static final int applause_close_icon = 2131230840;

        public static final int applause_edit_screenshot = 2131230852;

        public static final int applause_eraser_icon = 2131230854;

        public static final int applause_hide_icon = 2131230864;

        /**
         * 2131230897 falls just after applause_login_wrong_credentials (2131230896) and before
         * applause_next_screenshot_icon (2131230898).
         */
        public static final int applause_missing_permission = 2131230897;

        public static final int applause_next_screenshot_icon = 2131230898;

        public static final int applause_pencil_icon = 2131230911;

        public static final int applause_problem_attachment_type_dialog_title = 2131230920;

        public static final int applause_problem_play_video = 2131230931;

        public static final int applause_send_icon = 2131230940;

        public static final int applause_spray_icon = 2131230947;

        public static final int applause_toast_bad_application = 2131230954;

        public static final int applause_toast_bad_credentials = 2131230955;

        public static final int applause_trash_icon = 2131230961;

        public static final int applause_welcome_screen_confirm = 2131230974;

        public static final int applause_welcome_screen_header = 2131230975;

        /**
         * "temp_text" sorts after "header", so this is 2131230976, one above
         * applause_welcome_screen_header.
         */
        public static final int applause_welcome_screen_temp_text = 2131230976;
    }

    /**
     * Layout resources.
     */
    public static final class Layouts {

        /**
         * Layouts form one gapless run from 2130903080 (applause_beta_login_page) to 2130903120
         * (applause_welcome_screen), again in name order. This field's 2130903093 falls between
         * applause_login_error_box (2130903092) and applause_login_page_credentials (2130903094).
         */
        public static final int applause_login_normal = 2130903093;

        public static final int applause_tutorial = 2130903111;

        /**
         * The six step layouts take consecutive values 2130903112 to 2130903117, directly after
         * applause_tutorial at 2130903111. Drawables has a field with the name
         * applause_tutorial_step_2 but a different value, so callers must name the right nested
         * class.
         */
        public static final int applause_tutorial_step_1 = 2130903112;

        public static final int applause_tutorial_step_2 = 2130903113;

        public static final int applause_tutorial_step_3 = 2130903114;

        public static final int applause_tutorial_step_4 = 2130903115;

        public static final int applause_tutorial_step_5 = 2130903116;

        public static final int applause_tutorial_step_6 = 2130903117;

        /**
         * 2130903103 places this between applause_report (2130903102) and
         * applause_screenshot_loader (2130903104).
         */
        public static final int applause_screenshot_element = 2130903103;

        /**
         * The login page.
         */
        public static final int applause_login_quick = 2130903095;

        /**
         * The user page.
         */
        public static final int applause_user = 2130903118;


        /**
         * The problem report page.
         */
        public static final int applause_problem = 2130903096;

        /**
         * "problem_new" sorts after "problem_horizontal_list_tooltip" (2130903099) and before
         * "problem_sub_header" (2130903101), which gives 2130903100.
         */
        public static final int applause_problem_new = 2130903100;

        public static final int applause_editor = 2130903084;

        public static final int applause_header_beta = 2130903089;

        public static final int applause_header_normal = 2130903090;

        public static final int applause_header_quick = 2130903091;

        /**
         * The three dialog layouts are 2130903081 (footer), 2130903082 (generic) and 2130903083
         * (type_chooser), just above applause_beta_login_page.
         */
        public static final int applause_dialog_generic = 2130903082;

        public static final int applause_dialog_type_chooser = 2130903083;

        public static final int applause_severity_widget = 2130903105;

        public static final int applause_problem_description = 2130903097;

        public static final int applause_problem_sub_header = 2130903101;

        public static final int applause_problem_header = 2130903098;

        public static final int applause_testcycles_list = 2130903110;

        public static final int applause_testcycles_input = 2130903109;

        /**
         * "testcycle" sorts before "testcycles", so this is 2130903106. The four "testcycles"
         * layouts follow at 2130903107 through 2130903110.
         */
        public static final int applause_testcycle = 2130903106;

        public static final int applause_beta_login_page = 2130903080;

        public static final int applause_report = 2130903102;

        public static final int applause_problem_horizontal_list_tooltip = 2130903099;

        public static final int applause_testcycles = 2130903107;

        public static final int applause_testcycles_header = 2130903108;

        public static final int applause_welcome_screen = 2130903120;

        public static final int applause_dialog_footer = 2130903081;

        /**
         * Ids declares applause_screenshot_loader as well, with the value 2131689754. The two
         * same-named fields are not interchangeable.
         */
        public static final int applause_screenshot_loader = 2130903104;

        public static final int applause_feedback_copy = 2130903086;

        public static final int applause_login_page_credentials = 2130903094;

        /**
         * The value 2130903119 differs from Ids.applause_video_record_layout, which is 2131689774.
         * A static import of both nested classes' members would make the bare name ambiguous.
         */
        public static final int applause_video_record_layout = 2130903119;
        
        public static final int applause_feedback_header = 2130903087;

        public static final int applause_feedback = 2130903085;

        /**
         * Strings also has an applause_feedback_title, at 2131230860. This layout field is
         * 2130903088.
         */
        public static final int applause_feedback_title = 2130903088;

        /**
         * Declared last, yet at 2130903092 it sits mid-run between applause_header_quick
         * (2130903091) and applause_login_normal (2130903093).
         */
        public static final int applause_login_error_box = 2130903092;
    }

    /**
     * Drawable resources.
     */
    public static final class Drawables {

        /** Button style from feedback dialogs. **/
        public static final int applause_button_feedback = 2130837605;
        /**
         * Circle around the feedback icon on the report dialog.
         */
        public static final int applause_report_feedback_circle = 2130837625;

        /**
         * Circle around the bug icon on the report dialog.
         */
        public static final int applause_report_bug_circle = 2130837624;

        /**
         * Drawables run gaplessly from this field's 2130837593 up to applause_video_save_action at
         * 2130837652, in name order. applause_avatar_mask comes next at 2130837594.
         */
        public static final int applause_avatar = 2130837593;

        public static final int applause_background = 2130837595;

        public static final int applause_avatar_mask = 2130837594;

        public static final int applause_circle_button = 2130837608;

        public static final int applause_circle_button_feedback = 2130837609;

        public static final int applause_circle_button_problem = 2130837610;

        /**
         * The button drawables take 2130837603 (button), 2130837604 (dark), 2130837605 (feedback)
         * and 2130837606 (problem). The plain name comes first because a prefix sorts before
         * longer names.
         */
        public static final int applause_button = 2130837603;

        public static final int applause_button_dark = 2130837604;

        public static final int applause_input = 2130837619;

        public static final int applause_textbox = 2130837633;

        public static final int applause_screenshot_thumbnail_overlay = 2130837626;

        public static final int applause_video_play = 2130837650;

        public static final int applause_loader = 2130837620;

        public static final int applause_dialog_background = 2130837612;

        public static final int applause_dialog_button = 2130837613;

        public static final int applause_button_problem = 2130837606;

        /**
         * The six check-box states occupy 2130837597 to 2130837602: off_focused, off, off_pressed,
         * on_focused, on, on_pressed. This shows that "focused" sorts before "holo" and "pressed".
         */
        public static final int applause_btn_check_on_holo_dark = 2130837601;

        public static final int applause_btn_check_off_holo_dark = 2130837598;

        public static final int applause_btn_check_off_pressed_holo_dark = 2130837599;

        public static final int applause_btn_check_off_focused_holo_dark = 2130837597;

        public static final int applause_btn_check_on_focused_holo_dark = 2130837600;

        public static final int applause_btn_check_on_pressed_holo_dark = 2130837602;

        public static final int applause_dialog_header_background = 2130837615;

        public static final int applause_dialog_footer_background = 2130837614;

        public static final int applause_beta_dialog_header_background = 2130837596;

        /**
         * The severity slider dots are a pair, normal at 2130837627 and selected at 2130837628.
         */
        public static final int applause_severity_slider_normal_dot = 2130837627;

        public static final int applause_severity_slider_selected_dot = 2130837628;

        public static final int applause_rating = 2130837623;

        /**
         * The four star names run from 2130837629 to 2130837632 in the order star, active, normal,
         * pressed.
         */
        public static final int applause_star = 2130837629;

        public static final int applause_star_active = 2130837630;

        public static final int applause_star_normal = 2130837631;

        public static final int applause_star_pressed = 2130837632;

        public static final int applause_checkbox = 2130837607;

        public static final int applause_ic_warn = 2130837618;

        /**
         * This drawable shares its name with Layouts.applause_tutorial_step_2 but holds
         * 2130837639, not 2130903113.
         */
        public static final int applause_tutorial_step_2 = 2130837639;

        public static final int applause_tutorial_left_bar = 2130837635;

        public static final int applause_tutorial_right_bar = 2130837636;

        public static final int applause_tutorial_top_left_corner = 2130837645;

        public static final int applause_tutorial_top_right_corner = 2130837646;

        public static final int applause_tutorial_button_background = 2130837634;

        public static final int applause_tutorial_screenshot_small = 2130837637;

        public static final int applause_tutorial_top_bar = 2130837644;

        /**
         * The tooltip drawables take 2130837640 (bug_message), 2130837641 (feedback_rating),
         * 2130837642 (feedback_review) and 2130837643 (horizontal_list).
         */
        public static final int applause_tutorial_tooltip_horizontal_list = 2130837643;

        public static final int applause_tutorial_shadow_overlay = 2130837638;

        public static final int applause_tutorial_tooltip_feedback_rating = 2130837641;

        public static final int applause_tutorial_tooltip_feedback_review = 2130837642;

        public static final int applause_tutorial_tooltip_bug_message = 2130837640;

        public static final int applause_user_list_background = 2130837647;

        public static final int applause_user_list_textcolor = 2130837648;

        /**
         * Ids.applause_video_play_button has the same name, with the value 2131689751. This
         * drawable is 2130837651.
         */
        public static final int applause_video_play_button = 2130837651;

        public static final int applause_header_button = 2130837617;

        public static final int applause_editor_button = 2130837616;

        public static final int applause_problem_bottom_shadow = 2130837621;

        public static final int applause_problem_top_shadow = 2130837622;

        public static final int applause_color_cursor = 2130837611;

        public static final int applause_video_save_action = 2130837652;

        /**
         * 2130837649 puts "video_cancel_action" before applause_video_play (2130837650).
         * applause_video_save_action, at 2130837652, ends the run.
         */
        public static final int applause_video_cancel_action = 2130837649;
    }

    /**
     * Dimens
     */
    public static final class Dimens {

        /**
         * Dimens values fall into three separate runs, each name-ordered only within itself. The
         * first is 2131296266 to 2131296267, the second 2131296282 to 2131296288 and the third
         * 2131296376 to 2131296388. This field, at 2131296285, belongs to the middle run.
         */
        public static final int applause_tutorial_step2_image_width = 2131296285;

        public static final int applause_tutorial_step2_label2_margin_top = 2131296286;

        public static final int applause_tutorial_step2_labels_padding = 2131296287;

        public static final int applause_tutorial_side_bar_size = 2131296284;

        public static final int applause_tutorial_top_bar_size = 2131296288;

        /**
         * The dialog margins take 2131296282 (horizontal) and 2131296283 (vertical), the start of
         * the middle run.
         */
        public static final int applause_dialog_horizontal_margin = 2131296282;

        public static final int applause_dialog_vertical_margin = 2131296283;

        /**
         * These two open the third run at 2131296376 and 2131296377. The screenshot, severity and
         * later tutorial dimensions continue it upward.
         */
        public static final int applause_default_circle_indicator_radius = 2131296376;
        public static final int applause_default_circle_indicator_stroke_width = 2131296377;
        public static final int applause_screenshot_width = 2131296380;
        public static final int applause_severity_dot_radius = 2131296381;
        /**
         * In that run screenshot_height is 2131296378, thumbnail_edit_button_height is 2131296379
         * and screenshot_width is 2131296380. The declaration order on these lines differs.
         */
        public static final int applause_screenshot_height = 2131296378;
        public static final int applause_severity_line_top_margin = 2131296384;
        public static final int applause_severity_line_height = 2131296383;

        /**
         * 2131296266 is the lowest Dimens value. Together with applause_tutorial_bottom_bar_height
         * (2131296267) it makes up the first run on its own.
         */
        public static final int applause_report_dialog_buttons_distance = 2131296266;

        public static final int applause_screenshot_thumbnail_edit_button_height = 2131296379;

        public static final int applause_severity_label_top_padding = 2131296382;

        public static final int applause_severity_slider_height = 2131296385;

        public static final int applause_tutorial_bottom_bar_height = 2131296267;

        public static final int applause_tutorial_label_padding = 2131296386;

        public static final int applause_tutorial_label_text_size = 2131296387;

        /**
         * At 2131296388 this is the highest Dimens value and the end of the third run.
         */
        public static final int applause_tutorial_step2_image_margin_top = 2131296388;
    }

    /**
     * Colors
     */
    public static final class Colors {

        /** Header background color. **/
        public static final int applause_header_bg = 2131558467;
        /** Body background color. **/
        public static final int applause_dialog_bg = 2131558442;
        /**
         * Colors form a gapless name-ordered run from 2131558407 (applause_beta_forgot_passcode)
         * to 2131558530 (applause_yellow). The one exception is noted at
         * applause_severity_color_selector.
         */
        public static final int applause_dialog_shadow = 2131558451;
        public static final int applause_report_second_text = 2131558501;
        public static final int applause_dialog_divider = 2131558447;

        public static final int applause_dialog_button_bg = 2131558443;

        public static final int applause_problem_header_bg = 2131558493;

        public static final int applause_report_dialog_bug_circle_color = 2131558499;

        public static final int applause_report_dialog_bug_circle_color_pressed = 2131558500;

        public static final int applause_report_text = 2131558502;

        public static final int applause_lightRed = 2131558480;

        public static final int applause_lightSteel = 2131558481;

        public static final int applause_grey = 2131558466;

        public static final int applause_lightBlue = 2131558477;

        public static final int applause_mediumGrey = 2131558487;

        public static final int applause_lightYellow = 2131558482;

        public static final int applause_lightGreen = 2131558478;

        public static final int applause_paleGrey = 2131558491;

        public static final int applause_paleSteel = 2131558492;

        public static final int applause_lime = 2131558483;

        public static final int applause_lightGrey = 2131558479;

        public static final int applause_green = 2131558465;

        public static final int applause_violet = 2131558527;

        /**
         * The "dark" colors run from darkBlack (2131558429) through darkYellow (2131558438),
         * alphabetically by the suffix. darkRed is therefore 2131558435.
         */
        public static final int applause_darkRed = 2131558435;

        public static final int applause_darkSteel = 2131558436;

        public static final int applause_darkBlue = 2131558430;

        public static final int applause_steel = 2131558507;

        public static final int applause_darkYellow = 2131558438;

        public static final int applause_lightBlack = 2131558476;

        public static final int applause_black = 2131558409;

        public static final int applause_white = 2131558529;

        public static final int applause_transparent = 2131558510;

        public static final int applause_transparent_darkGrey = 2131558511;

        public static final int applause_darkGreen = 2131558431;

        public static final int applause_darkGrey = 2131558432;

        public static final int applause_darkBlack = 2131558429;

        public static final int applause_paleBlue = 2131558490;

        public static final int applause_darkWhite = 2131558437;

        public static final int applause_paleBlack = 2131558489;

        public static final int applause_orange = 2131558488;

        public static final int applause_darkOrange = 2131558434;

        public static final int applause_red = 2131558495;

        public static final int applause_darkLime = 2131558433;

        public static final int applause_transparent_grey = 2131558512;

        public static final int applause_button_text = 2131558427;

        public static final int applause_button_text_shadow = 2131558428;

        /**
         * The plain button colors go bg (2131558412), bg_disabled (2131558413), bg_pressed
         * (2131558414). The dark, feedback and problem variants follow in the same pattern up to
         * 2131558426.
         */
        public static final int applause_button_bg = 2131558412;

        public static final int applause_button_bg_pressed = 2131558414;

        public static final int applause_button_bg_disabled = 2131558413;

        public static final int applause_button_dark_text = 2131558418;

        public static final int applause_button_dark_bg = 2131558415;

        public static final int applause_button_dark_bg_pressed = 2131558417;

        public static final int applause_button_dark_bg_disabled = 2131558416;

        public static final int applause_dialog_title = 2131558453;

        public static final int applause_dialog_text = 2131558452;

        public static final int applause_header_button_bg = 2131558468;

        public static final int applause_input_bg = 2131558471;

        public static final int applause_header_button_bg_pressed = 2131558469;

        public static final int applause_input_hint = 2131558474;

        public static final int applause_input_border_active = 2131558473;

        public static final int applause_input_border = 2131558472;

        public static final int applause_error_bg = 2131558458;

        public static final int applause_error_text = 2131558459;

        public static final int applause_severity_normal_color = 2131558505;

        public static final int applause_severity_selected_color = 2131558506;

        /**
         * At 2131558720 this is 190 above applause_yellow (2131558530), the top of the Colors run.
         * It is the only Colors value outside that run.
         */
        public static final int applause_severity_color_selector = 2131558720;

        public static final int applause_subheader_bg = 2131558508;

        public static final int applause_subheader_text = 2131558509;

        public static final int applause_editor_bg = 2131558454;

        public static final int applause_editor_footer_bg = 2131558455;

        public static final int applause_editor_header_bg = 2131558456;

        public static final int applause_editor_header_text = 2131558457;

        public static final int applause_report_attachment = 2131558496;

        public static final int applause_user_list_divider = 2131558524;

        public static final int applause_user_list_bg_pressed = 2131558523;

        public static final int applause_user_list_bg = 2131558522;

        public static final int applause_user_list_text = 2131558525;

        public static final int applause_user_list_text_pressed = 2131558526;

        public static final int applause_feedback_header_bg = 2131558462;

        public static final int applause_feedback_header_text = 2131558463;

        public static final int applause_dialog_button_text = 2131558445;

        public static final int applause_dialog_button_text_primary = 2131558446;

        public static final int applause_dialog_button_bg_pressed = 2131558444;

        public static final int applause_feedback_dialog_bug_circle_color = 2131558460;

        public static final int applause_feedback_dialog_bug_circle_color_pressed = 2131558461;

        public static final int applause_report_bg_bottom = 2131558497;

        public static final int applause_report_bg_top = 2131558498;

        public static final int applause_button_feedback_text = 2131558422;

        public static final int applause_button_problem_text = 2131558426;

        public static final int applause_header_text = 2131558470;

        public static final int applause_footer_text = 2131558464;

        public static final int applause_type_chooser_dialog_text_color = 2131558521;

        public static final int applause_blue = 2131558410;

        /**
         * The tutorial colors occupy 2131558513 to 2131558520. In that range, "darkGray"
         * (2131558515) sorts before "gray" (2131558516).
         */
        public static final int applause_tutorial_next_steps_background = 2131558517;

        public static final int applause_brightRed = 2131558411;

        public static final int applause_tutorial_step2_main_font_color = 2131558518;

        public static final int applause_beta_forgot_passcode = 2131558407;

        public static final int applause_beta_title = 2131558408;

        public static final int applause_tutorial_step3_font_color = 2131558520;

        public static final int applause_tutorial_darkGray = 2131558515;

        public static final int applause_tutorial_bottom_bar_background = 2131558513;

        public static final int applause_tutorial_buttons_text = 2131558514;

        public static final int applause_material_grey = 2131558484;

        public static final int applause_material_light_grey = 2131558485;

        public static final int applause_material_line_grey = 2131558486;

        public static final int applause_tutorial_gray = 2131558516;

        public static final int applause_yellow = 2131558530;

        public static final int applause_button_problem_bg = 2131558423;

        public static final int applause_button_problem_bg_pressed = 2131558425;

        public static final int applause_button_problem_bg_disabled = 2131558424;

        public static final int applause_button_feedback_bg = 2131558419;

        public static final int applause_button_feedback_bg_pressed = 2131558421;

        public static final int applause_button_feedback_bg_disabled = 2131558420;

        public static final int applause_default_circle_indicator_fill_color = 2131558439;

        public static final int applause_default_circle_indicator_page_color = 2131558440;

        public static final int applause_default_circle_indicator_stroke_color = 2131558441;

        public static final int applause_dialog_panel_bg = 2131558448;

        public static final int applause_dialog_panel_header = 2131558449;

        public static final int applause_dialog_panel_text = 2131558450;

        public static final int applause_input_text = 2131558475;

        public static final int applause_problem_header_text = 2131558494;

        public static final int applause_severity_inner_circle = 2131558503;

        public static final int applause_severity_line_color = 2131558504;

        public static final int applause_tutorial_step2_secondary_font_color = 2131558519;

        /**
         * 2131558528 falls between applause_violet (2131558527) and applause_white (2131558529).
         */
        public static final int applause_welcome_content_text = 2131558528;
    }
    

    /**
     * This group holds a single field. Like every field in this file, it is a constant expression,
     * so it can serve as a case label in a switch.
     */
    public static final class Integers{
        
        public static final int applause_default_circle_indicator_orientation = 2131492867;
    }
    
    /**
     * The two booleans are declared snap then centered, but their values run centered (2131427334)
     * then snap (2131427335).
     */
    public static final class Bools{
    	
    	public static final int applause_default_circle_indicator_snap = 2131427335;
    	
    	public static final int applause_default_circle_indicator_centered = 2131427334;
    }
    
    /**
     * Ids cover 2131689693 to 2131689777 without gaps, but unlike the other groups they are not in
     * name order. applause_login_dialog_password_auth_view (2131689693) lies below
     * applause_generic_dialog_title (2131689696), though "login" sorts after "generic".
     */
    public static final class Ids{
    	
    	/**
    	 * The rating bar and its tooltip hook are adjacent, at 2131689713 and 2131689714.
    	 */
    	public static final int applause_feedback_rating_bar = 2131689713;
    	
    	public static final int applause_feedback_rating_bar_tooltip_hook = 2131689714;
    	
    	public static final int applause_severity_slider = 2131689755;
    	
    	public static final int applause_test_cycle_name = 2131689756;
    	
    	public static final int applause_test_cycles_layouts_flipper = 2131689757;
    	
    	public static final int applause_test_cycles_select_cycle_btn = 2131689759;
    	
    	public static final int applause_test_cycles_manual_edit = 2131689758;
    	
    	public static final int applause_testcycles_users_list = 2131689760;

    	public static final int applause_report_take_video_notice = 2131689703;
    	
    	public static final int applause_problem_horizontal_list_sample = 2131689731;
    	
    	public static final int applause_problem_horizontal_list_tooltip_hook = 2131689735;
    	
    	public static final int applause_feedback_include_screenshot_check_box = 2131689715;
    	
    	/**
    	 * Drawables.applause_video_play_button has the same name but the value 2130837651. Which
    	 * nested class is used decides which number is passed.
    	 */
    	public static final int applause_video_play_button = 2131689751;
    	
    	public static final int applause_overlay = 2131689705;
    	
    	public static final int applause_report_add_button = 2131689741;
    	
    	public static final int applause_overlay_header = 2131689706;
    	
    	public static final int applause_report_take_video = 2131689704;
    	
    	public static final int applause_screenshot_container = 2131689748;
    	
    	public static final int applause_screenshot_small = 2131689749;
    	
    	public static final int applause_show_info = 2131689745;
    	
    	public static final int applause_send_report = 2131689717;
    	
    	public static final int applause_header_quick_subheader = 2131689719;
    	
    	public static final int applause_welcome_screen_container = 2131689775;
    	
    	public static final int applause_welcome_screen_content = 2131689776;
    	
    	public static final int applause_welcome_screen_confirm_btn = 2131689777;
    	
    	public static final int applause_login_error_container = 2131689720;
    	
    	public static final int applause_container = 2131689744;
    	
    	/**
    	 * The tutorial ids run in a block from this 2131689761 to applause_tutorial_layout at
    	 * 2131689771.
    	 */
    	public static final int applause_tutorial_container = 2131689761;
    	public static final int applause_tutorial_bottom_bar = 2131689762;
    	
    	public static final int applause_tutorial_skip_button = 2131689763;
    	
    	public static final int applause_tutorial_page_indicator = 2131689764;
    	
    	public static final int applause_tutorial_next_button = 2131689765;
    	
    	public static final int applause_tutorial_step1_progressbar = 2131689766;
    	
    	public static final int applause_tutorial_step1_web_view = 2131689767;
    	
    	public static final int applause_tutorial_step2_image = 2131689768;
    	
    	/**
    	 * Strings.applause_tutorial_step2_label1 has the same name but is 2131230965.
    	 */
    	public static final int applause_tutorial_step2_label1 = 2131689769;
    	
    	public static final int applause_tutorial_step2_label2 = 2131689770;
    	
    	public static final int applause_generic_dialog_title = 2131689696;
    	
    	public static final int applause_generic_dialog_body = 2131689697;
    	
    	/**
    	 * In the generic dialog block, negative_btn (2131689698) takes a lower value than
    	 * positive_btn (2131689699), the reverse of the declaration order.
    	 */
    	public static final int applause_generic_dialog_positive_btn = 2131689699;
    	
    	public static final int applause_generic_dialog_negative_btn = 2131689698;
    	
    	/**
    	 * This is the view id, 2131689774. Layouts.applause_video_record_layout, with the same
    	 * name, is 2130903119.
    	 */
    	public static final int applause_video_record_layout = 2131689774;
    	
    	public static final int applause_problem_scroll_view = 2131689716;
    	
    	public static final int applause_report_dialog_feedback = 2131689747;
    	
    	public static final int applause_report_dialog_bug = 2131689746;
    	
    	public static final int applause_problem_horizontal_list = 2131689730;
    	
    	public static final int applause_user_avatar = 2131689772;
    	
    	public static final int applause_user_name = 2131689773;
    	
    	public static final int applause_gallery_next = 2131689753;
    	
    	public static final int applause_screenshot_label = 2131689752;
    	
    	/**
    	 * Layouts.applause_screenshot_loader, with the same name, is 2130903104. This id is
    	 * 2131689754.
    	 */
    	public static final int applause_screenshot_loader = 2131689754;
    	
    	public static final int applause_screenshot_overlay = 2131689750;
    	
    	public static final int applause_login_error_text = 2131689721;
    	
    	public static final int applause_login_error_close = 2131689722;
    	
    	public static final int applause_login_btn_anon_login = 2131689718;
    	
    	public static final int applause_login_email_edit = 2131689723;
    	
    	public static final int applause_login_password_edit = 2131689724;
    	
    	public static final int applause_login_btn_login = 2131689725;
    	
    	public static final int applause_login_anonymous_layout = 2131689726;
    	
    	public static final int applause_login_users_list = 2131689727;
    	
    	public static final int applause_login_progress_container = 2131689728;
    	
    	public static final int applause_login_progress_user = 2131689729;
    	
    	/**
    	 * The login block begins below the generic dialog: password_auth_view is 2131689693, this
    	 * loading page is 2131689694 and app_version is 2131689695.
    	 */
    	public static final int applause_login_loading_page = 2131689694;
    	
    	public static final int applause_login_dialog_password_auth_view = 2131689693;
    	
    	public static final int applause_report_add_screenshot = 2131689700;
    	
    	public static final int applause_report_add_from_gallery = 2131689701;
    	
    	public static final int applause_report_add_from_camera = 2131689702;
    	
    	/**
    	 * Strings.applause_login_app_version has the same name but the value 2131230869.
    	 */
    	public static final int applause_login_app_version = 2131689695;
    	
    	public static final int applause_report_bug_title = 2131689742;
    	
    	public static final int applause_report_bug_edit_tooltip_hook = 2131689733;
    	
    	public static final int applause_report_feedback_edit_tooltip_hook = 2131689734;
    	
    	/**
    	 * The message fields of the report are interleaved. actual_result is 2131689737 and its
    	 * bar 2131689738, then action_performed is 2131689739 and its bar 2131689740.
    	 */
    	public static final int applause_report_message_action_performed = 2131689739;
    	
    	public static final int applause_report_message_action_performed_bar = 2131689740;
    	
    	public static final int applause_report_message_actual_result = 2131689737;
    	
    	public static final int applause_report_message_actual_result_bar = 2131689738;
    	
    	public static final int applause_report_message_edit_bar = 2131689736;
    	
    	public static final int applause_report_message_edit = 2131689732;
    	
    	public static final int applause_report_bug_test_cycle_name = 2131689743;
    	
    	/**
    	 * The overlay tools take pencil 2131689710, spray 2131689711 and eraser 2131689712, after
    	 * applause_overlay_toolbar at 2131689709.
    	 */
    	public static final int applause_overlay_pencil = 2131689710;
    	
    	public static final int applause_overlay_spray = 2131689711;
    	
    	public static final int applause_overlay_eraser = 2131689712;
    	
    	public static final int applause_overlay_delete_screenshot = 2131689707;
    	
    	public static final int applause_overlay_go_report = 2131689708;
    	
    	public static final int applause_overlay_toolbar = 2131689709;
    	
    	/**
    	 * Though declared last, this id is 2131689771. The user and welcome-screen ids above run
    	 * higher, up to 2131689777.
    	 */
    	public static final int applause_tutorial_layout = 2131689771;

    }
    
    /**
     * Animation values run gaplessly from 2130968586 to 2130968595 in name order. The "login" pair
     * sorts between the "forgot_passcode" group and the "slide" pair.
     */
    public static final class Animations{
    	
    	public static final int applause_slide_in = 2130968594;
    	
    	public static final int applause_slide_out = 2130968595;
    	
    	/**
    	 * The fade-in and fade-out pair take 2130968586 and 2130968587, the lowest values in
    	 * Animations.
    	 */
    	public static final int applause_edit_screeshot_fadein = 2130968586;
    	
    	public static final int applause_edit_screeshot_fadeout = 2130968587;
    	
    	public static final int applause_login_fadein = 2130968592;
    	
    	public static final int applause_login_fadeout = 2130968593;
    	
    	/**
    	 * The four "forgot_passcode_" values run 2130968588 to 2130968591: hide_to_left,
    	 * hide_to_right, show_from_left, show_from_right.
    	 */
    	public static final int applause_forgot_passcode_hide_to_left = 2130968588;
    	
    	public static final int applause_forgot_passcode_hide_to_right = 2130968589;
    	
    	public static final int applause_forgot_passcode_show_from_left = 2130968590;
    	
    	/**
    	 * At 2130968591 this ends the forgot_passcode block. applause_login_fadein follows at
    	 * 2130968592.
    	 */
    	public static final int applause_forgot_passcode_show_from_right = 2130968591;
    }

}
