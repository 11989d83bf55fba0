/*
 * Collects resource ids from the generated R class into nested holder classes, so other code reads
 * them from one place. Each field copies exactly one R field and holds no logic of its own. The
 * holders come in two naming styles: capitalized ones such as Dimens, Ids and StringIds, and
 * lowercase ones named like R's own inner classes. The same R class can feed a holder of each
 * style; R.dimen, for example, feeds both Dimens and dimen. Java sets a nested holder's fields
 * when that holder is first used, so reading one group never loads the others.
 */
package com.app.resources;

import com.welvozo.R;

/** The resource names that the code reads, each pointing at the R that aapt makes. */
public final class AppResources {
    /**
     * Dimension ids from R.dimen. Each value is the resource id, not a pixel size; Resources turns
     * it into pixels for the current display. The lowercase dimen holder reads the same R class,
     * so dimension ids live in two places.
     */
    public static final class Dimens {
        /**
         * This field, like every field in this class, is static final but only as constant as the
         * R field it copies. If R's field is not a compile-time constant, this one is not either,
         * and it cannot be used as a switch case label.
         */
        public static final int _60sdp = R.dimen._60sdp;
    }
    /**
     * Drawable ids from R.drawable. An id is handed to resource loaders and is not an image
     * itself. The lowercase drawable holder further down reads the same R class.
     */
    public static final class Drawables {
        public static final int a_rounded_background_lightgreen = R.drawable.a_rounded_background_lightgreen;
    }
    /**
     * View ids from R.id, used with findViewById on an inflated view tree. The lowercase id holder
     * reads R.id too, and no name appears in both holders.
     */
    public static final class Ids {
        /**
         * btnSendFeedback and sendFeedback are separate names, so R assigns each its own id value.
         */
        public static final int btnSendFeedback = R.id.btnSendFeedback;
        public static final int btns_lay = R.id.btns_lay;
        public static final int date_text_view = R.id.date_text_view;
        public static final int delete = R.id.delete;
        public static final int edit = R.id.edit;
        public static final int feedback_total = R.id.feedback_total;
        public static final int feeds_lay = R.id.feeds_lay;
        public static final int location_address = R.id.location_address;
        public static final int location_symbol = R.id.location_symbol;
        public static final int location_text_view = R.id.location_text_view;
        public static final int message_tv = R.id.message_tv;
        public static final int nav = R.id.nav;
        public static final int sendFeedback = R.id.sendFeedback;
        public static final int share = R.id.share;
        public static final int spnCategory = R.id.spnCategory;
        public static final int top_message_viewer_lay = R.id.top_message_viewer_lay;
        public static final int txtFeedbackMessage = R.id.txtFeedbackMessage;
        public static final int txtFeedbackSubject = R.id.txtFeedbackSubject;
        public static final int welvozo_messages_lay = R.id.welvozo_messages_lay;
        public static final int welvozo_notifications_total = R.id.welvozo_notifications_total;
    }
    /**
     * Layout ids from R.layout, passed to LayoutInflater.inflate or setContentView. The lowercase
     * layout holder below is a second holder over R.layout and has different entries.
     */
    public static final class Layouts {
        public static final int bank_item = R.layout.bank_item;
        public static final int fragment_message_viewer = R.layout.fragment_message_viewer;
        public static final int fragment_messaging_center = R.layout.fragment_messaging_center;
        public static final int fragment_send_feedback = R.layout.fragment_send_feedback;
        public static final int message_item = R.layout.message_item;
    }
    /**
     * String ids from R.string. Context.getString resolves each one to text for the current
     * locale. One more R.string id sits in the lowercase string holder.
     */
    public static final class StringIds {
        public static final int FAQ_tag = R.string.FAQ_tag;
        public static final int about_us_symbol = R.string.about_us_symbol;
        public static final int action_account_balance = R.string.action_account_balance;
        public static final int action_add_to_favorites = R.string.action_add_to_favorites;
        public static final int action_change_phone_number = R.string.action_change_phone_number;
        public static final int action_drive_here = R.string.action_drive_here;
        public static final int action_finish_service = R.string.action_finish_service;
        public static final int action_map = R.string.action_map;
        public static final int action_more_options = R.string.action_more_options;
        public static final int action_my_location = R.string.action_my_location;
        public static final int action_order_cab = R.string.action_order_cab;
        public static final int action_partial_exit = R.string.action_partial_exit;
        public static final int action_pickup = R.string.action_pickup;
        public static final int action_profile = R.string.action_profile;
        public static final int action_profile_edit = R.string.action_profile_edit;
        public static final int action_share_location = R.string.action_share_location;
        public static final int action_switch_route = R.string.action_switch_route;
        public static final int action_toggle_favorites = R.string.action_toggle_favorites;
        public static final int coords_not_compatible = R.string.coords_not_compatible;
        public static final int deviation_tag = R.string.deviation_tag;
        public static final int exit_symbol = R.string.exit_symbol;
        public static final int exit_tag = R.string.exit_tag;
        public static final int faq_link = R.string.faq_link;
        public static final int faq_symbol = R.string.faq_symbol;
        public static final int fav_institution_symbol = R.string.fav_institution_symbol;
        public static final int favorite_locations_tag = R.string.favorite_locations_tag;
        public static final int feedback_symbol = R.string.feedback_symbol;
        public static final int feedback_tag = R.string.feedback_tag;
        public static final int feedback_validate = R.string.feedback_validate;
        public static final int filled_star_symbol = R.string.filled_star_symbol;
        public static final int help_tag = R.string.help_tag;
        public static final int mapHostIntent = R.string.mapHostIntent;
        public static final int mapPathIntent = R.string.mapPathIntent;
        public static final int mapSchemeIntent = R.string.mapSchemeIntent;
        public static final int map_symbol = R.string.map_symbol;
        public static final int no = R.string.no;
        public static final int response_feedback = R.string.response_feedback;
        public static final int send_apk_symbol = R.string.send_apk_symbol;
        public static final int send_app_tag = R.string.send_app_tag;
        public static final int setting_symbol = R.string.setting_symbol;
        public static final int setting_tag = R.string.setting_tag;
        /**
         * This name and the five with suffixes _1 to _5 are six independent ids. The suffix is
         * part of the resource name and not an offset, so the other five cannot be reached by
         * adding to this value.
         */
        public static final int sharing_locaiton_text = R.string.sharing_locaiton_text;
        public static final int sharing_locaiton_text_1 = R.string.sharing_locaiton_text_1;
        public static final int sharing_locaiton_text_2 = R.string.sharing_locaiton_text_2;
        public static final int sharing_locaiton_text_3 = R.string.sharing_locaiton_text_3;
        public static final int sharing_locaiton_text_4 = R.string.sharing_locaiton_text_4;
        public static final int sharing_locaiton_text_5 = R.string.sharing_locaiton_text_5;
        public static final int traffic_info_tag = R.string.traffic_info_tag;
        public static final int traffic_light_symbol = R.string.traffic_light_symbol;
        public static final int yes = R.string.yes;
    }
    /**
     * One styleable group. The int[] lists the attribute ids to pass to obtainStyledAttributes.
     * Each int after it is the position of one attribute in that array, and so also in the
     * TypedArray that call returns.
     */
    public static final class Styleable {
        /**
         * final fixes only the reference. The array object itself is the one R holds; it is
         * shared, not copied.
         */
        public static final int[] ResponsiveAutoComplete = R.styleable.ResponsiveAutoComplete;
        /**
         * Used as the index argument of TypedArray getters. For example, getFloat at this index
         * with a default of -1 returns -1 when the XML does not set the attribute.
         */
        public static final int ResponsiveAutoComplete_bottom_margin_percentage_land = R.styleable.ResponsiveAutoComplete_bottom_margin_percentage_land;
        public static final int ResponsiveAutoComplete_bottom_margin_percentage_port = R.styleable.ResponsiveAutoComplete_bottom_margin_percentage_port;
        public static final int ResponsiveAutoComplete_custom_font_family = R.styleable.ResponsiveAutoComplete_custom_font_family;
        public static final int ResponsiveAutoComplete_height_percentage_land = R.styleable.ResponsiveAutoComplete_height_percentage_land;
        public static final int ResponsiveAutoComplete_height_percentage_port = R.styleable.ResponsiveAutoComplete_height_percentage_port;
        public static final int ResponsiveAutoComplete_left_margin_percentage_land = R.styleable.ResponsiveAutoComplete_left_margin_percentage_land;
        public static final int ResponsiveAutoComplete_left_margin_percentage_port = R.styleable.ResponsiveAutoComplete_left_margin_percentage_port;
        public static final int ResponsiveAutoComplete_right_margin_percentage_land = R.styleable.ResponsiveAutoComplete_right_margin_percentage_land;
        public static final int ResponsiveAutoComplete_right_margin_percentage_port = R.styleable.ResponsiveAutoComplete_right_margin_percentage_port;
        public static final int ResponsiveAutoComplete_top_margin_percentage_land = R.styleable.ResponsiveAutoComplete_top_margin_percentage_land;
        public static final int ResponsiveAutoComplete_top_margin_percentage_port = R.styleable.ResponsiveAutoComplete_top_margin_percentage_port;
        public static final int ResponsiveAutoComplete_width_percentage_land = R.styleable.ResponsiveAutoComplete_width_percentage_land;
        public static final int ResponsiveAutoComplete_width_percentage_port = R.styleable.ResponsiveAutoComplete_width_percentage_port;
    }
    /**
     * Array resource ids from R.array. Which getter to use, such as getStringArray, depends on how
     * the array is declared in XML; the id alone does not tell.
     */
    public static final class array {
        public static final int step_hints = R.array.step_hints;
        public static final int step_messages = R.array.step_messages;
    }
    /**
     * A color resource id, not an ARGB value. It has to be resolved through Resources before it
     * can be painted.
     */
    public static final class color {
        public static final int primary = R.color.primary;
    }
    /**
     * A second holder over R.dimen next to Dimens. Neither holder refers to the other, so each new
     * dimension goes into one of them, and callers must read it from that one.
     */
    public static final class dimen {
        public static final int _200sdp = R.dimen._200sdp;
        public static final int _80sdp = R.dimen._80sdp;
    }
    /**
     * More drawable ids. They come from the same R.drawable that Drawables copies from, and are
     * kept under the lowercase naming style.
     */
    public static final class drawable {
        public static final int ic_cab = R.drawable.ic_cab;
        public static final int ic_passenger = R.drawable.ic_passenger;
    }
    /**
     * The larger of the two holders over R.id. Its names are disjoint from those in Ids, so each
     * view id lives in exactly one holder.
     */
    public static final class id {
        public static final int bottom_info = R.id.bottom_info;
        public static final int button = R.id.button;
        public static final int correction_btn = R.id.correction_btn;
        public static final int created_text_view = R.id.created_text_view;
        public static final int destination_address_text_view = R.id.destination_address_text_view;
        public static final int drawer_layout = R.id.drawer_layout;
        public static final int driver_name_text_view = R.id.driver_name_text_view;
        public static final int duration_text_view = R.id.duration_text_view;
        public static final int dynamic_reasons = R.id.dynamic_reasons;
        public static final int edit_text_car = R.id.edit_text_car;
        public static final int edit_text_email = R.id.edit_text_email;
        public static final int edit_text_first_name = R.id.edit_text_first_name;
        public static final int edit_text_last_name = R.id.edit_text_last_name;
        public static final int frame_layout = R.id.frame_layout;
        public static final int g1_checkbox = R.id.g1_checkbox;
        public static final int g2_checkbox = R.id.g2_checkbox;
        public static final int green_bottom = R.id.green_bottom;
        public static final int icon = R.id.icon;
        public static final int list_slidermenu = R.id.list_slidermenu;
        public static final int m1_checkbox = R.id.m1_checkbox;
        public static final int m2_checkbox = R.id.m2_checkbox;
        public static final int master_top_bar = R.id.master_top_bar;
        public static final int middle_lay = R.id.middle_lay;
        public static final int middle_state_tv = R.id.middle_state_tv;
        public static final int next_btn = R.id.next_btn;
        public static final int passenger_name_text_view = R.id.passenger_name_text_view;
        public static final int prev_btn = R.id.prev_btn;
        public static final int price_text_view = R.id.price_text_view;
        public static final int progress_bar = R.id.progress_bar;
        public static final int reporters_lay = R.id.reporters_lay;
        public static final int return_btn = R.id.return_btn;
        public static final int side_menu = R.id.side_menu;
        public static final int simple_text_info_edit = R.id.simple_text_info_edit;
        public static final int simple_text_message = R.id.simple_text_message;
        public static final int sound_checkBox = R.id.sound_checkBox;
        public static final int sound_checkbox_layout = R.id.sound_checkbox_layout;
        public static final int source_address_text_view = R.id.source_address_text_view;
        public static final int spinner = R.id.spinner;
        public static final int splash_logo = R.id.splash_logo;
        public static final int splash_motto = R.id.splash_motto;
        public static final int status_tv = R.id.status_tv;
        public static final int steps_num = R.id.steps_num;
        public static final int take_picture = R.id.take_picture;
        public static final int text_view = R.id.text_view;
        public static final int text_view_distance = R.id.text_view_distance;
        public static final int text_view_duration = R.id.text_view_duration;
        public static final int text_view_price = R.id.text_view_price;
        public static final int title = R.id.title;
        public static final int top_state_tv = R.id.top_state_tv;
        public static final int user_name = R.id.user_name;
        public static final int view_pager = R.id.view_pager;
        public static final int welvozo_link = R.id.welvozo_link;
    }
    /**
     * Further R.layout ids. None of them repeats an entry in Layouts.
     */
    public static final class layout {
        public static final int activity_main = R.layout.activity_main;
        public static final int fragment_registration = R.layout.fragment_registration;
        public static final int fragment_service_confirmation = R.layout.fragment_service_confirmation;
        public static final int fragment_service_history_details = R.layout.fragment_service_history_details;
        public static final int fragment_signup_status = R.layout.fragment_signup_status;
        public static final int menu_item = R.layout.menu_item;
        public static final int nav_header_main = R.layout.nav_header_main;
        public static final int nav_header_user = R.layout.nav_header_user;
        public static final int setting2 = R.layout.setting2;
        public static final int splash_screen = R.layout.splash_screen;
        public static final int step_register = R.layout.step_register;
        public static final int toast = R.layout.toast;
    }
    /**
     * Ids from R.mipmap. R keeps these apart from R.drawable, but both load as Drawable objects.
     */
    public static final class mipmap {
        public static final int pin_seek = R.mipmap.pin_seek;
        public static final int pin_source = R.mipmap.pin_source;
    }
    /**
     * The only R.string id kept outside StringIds.
     */
    public static final class string {
        public static final int welvozo_site_link = R.string.welvozo_site_link;
    }
    /**
     * Same shape as Styleable: an array for obtainStyledAttributes plus the index of its single
     * attribute in the resulting TypedArray.
     */
    public static final class styleable {
        public static final int[] TextViewPlusFont = R.styleable.TextViewPlusFont;
        public static final int TextViewPlusFont_customFont = R.styleable.TextViewPlusFont_customFont;
    }
}
