/*
 * Holds a fixed table of int identifiers for user-facing strings, one public static final field
 * per identifier, so other code can name a string by field instead of by a raw number. No text is
 * stored or computed here; each field carries only a number. Two kinds of field sit side by side.
 * Fields with an initializer in their declaration are compile-time constants that the Java
 * compiler copies into any class that reads them. Blank finals get their value in the static block
 * at the end, which the JVM runs once when the class is initialized, before any such field can be
 * read.
 */
package com.cyvitia.core;

/**
 * String resource identifiers used by the application.
 */
public final class StringResources {
	// ActionBar
	public static final int abc_action_bar_home_description = 2131099649;
	/**
	 * An initializer in the declaration makes the field a constant variable under the Java rules.
	 * A class that reads it gets the number 2131099768 compiled into its own bytecode, so changing
	 * the number here has no effect on that class until it is recompiled as well.
	 */
	public static final int abc_action_bar_home_description_format = 2131099768;
	public static final int abc_action_bar_home_subtitle_description_format = 2131099769;
	/**
	 * Numbers do not follow the alphabetical order of the names: the entry above holds 2131099769
	 * while this one holds 2131099650. Code that looks up or compares these ids should rely on the
	 * exact field, never on a neighbouring name having a neighbouring number.
	 */
	public static final int abc_action_bar_up_description = 2131099650;
	public static final int abc_action_menu_overflow_description = 2131099651;
	public static final int abc_action_mode_done = 2131099652;
	public static final int abc_activity_chooser_view_see_all = 2131099653;
	public static final int abc_activitychooserview_choose_application = 2131099654;
	/**
	 * abc_search_hint (2131099770) and abc_toolbar_collapse_description (2131099771) carry on the
	 * run begun by the two _format entries above at 2131099768 and 2131099769, and about continues
	 * it at 2131099772 in the static block.
	 */
	public static final int abc_search_hint = 2131099770;
	public static final int abc_searchview_description_clear = 2131099655;
	public static final int abc_searchview_description_query = 2131099656;
	public static final int abc_searchview_description_search = 2131099657;
	public static final int abc_searchview_description_submit = 2131099658;
	public static final int abc_searchview_description_voice = 2131099659;
	public static final int abc_shareactionprovider_share_with = 2131099660;
	public static final int abc_shareactionprovider_share_with_application = 2131099661;
	public static final int abc_toolbar_collapse_description = 2131099771;
	/**
	 * about has no initializer, so it is a blank final: the compiler requires the static block
	 * below to assign it exactly once, and a missing or second assignment fails to compile. Since
	 * it is not a constant variable, readers fetch it at run time instead of inlining it, and it
	 * cannot be used as a switch case label, which needs a constant expression.
	 */
	public static final int about;
	public static final int about_description;
	public static final int about_description_1;
	public static final int about_description_2;
	public static final int about_title;
	public static final int about_title_1;
	public static final int about_title_2;
	/**
	 * The inline numbers carry on straight from the blank finals: about_title_2 gets 2131099778 in
	 * the static block and accept holds 2131099779 here. Both styles therefore share one number
	 * sequence, and checking a new number for clashes means searching the declarations and the
	 * static block alike.
	 */
	public static final int accept = 2131099779;
	public static final int accept_terms_and_conditions = 2131099780;
	public static final int action_new = 2131099781;
	public static final int action_search = 2131099782;
	public static final int add_comment = 2131099783;
	public static final int add_photo = 2131099784;
	/**
	 * add_post sits between add_photo (2131099784) and add_profile_picture (2131099786) and gets
	 * 2131099785 in the static block, filling that gap in the sequence.
	 */
	public static final int add_post;
	public static final int add_profile_picture = 2131099786;
	public static final int added_new_photo_fmt;
	public static final int address;
	public static final int age_confirmation = 2131099789;
	public static final int ago_fmt;
	public static final int ago_with_location_fmt;
	public static final int all_categories;
	public static final int all_sports = 2131099793;
	public static final int all_venues = 2131099794;
	/**
	 * app_name and application_settings_get_url are blank finals set to 2131099795 and 2131099796
	 * in the static block, right after all_venues at 2131099794. A read of either from another
	 * class makes the JVM initialize this class first, so the value seen is never the int default.
	 */
	public static final int app_name;
	public static final int application_settings_get_url;
	public static final int apply_filter = 2131099797;
	public static final int attended;
	public static final int auth_google_play_services_client_facebook_display_name = 2131099799;
	public static final int auth_google_play_services_client_google_display_name = 2131099800;
	public static final int book_event = 2131099801;
	public static final int bookmark;
	public static final int bookmarked;
	public static final int category_fmt;
	public static final int cd_advertiser_image = 2131099805;
	public static final int cd_application_icon = 2131099806;
	public static final int cd_bookmark_event_button = 2131099807;
	public static final int cd_click_to_add_profile_picture = 2131099808;
	public static final int cd_close_button = 2131099809;
	public static final int cd_collapse_expand_event_des = 2131099810;
	public static final int cd_discard_image = 2131099811;
	public static final int cd_follow_unfollow_button = 2131099812;
	public static final int cd_list_item_action_menu_button = 2131099813;
	public static final int cd_login_header = 2131099814;
	public static final int cd_opt_out_button = 2131099815;
	public static final int cd_player_logo = 2131099816;
	public static final int cd_post_image = 2131099817;
	public static final int cd_profile_image = 2131099818;
	public static final int cd_progress_indicator = 2131099819;
	public static final int cd_send_comment_now = 2131099820;
	public static final int cd_send_message_now = 2131099821;
	public static final int cd_video_preview = 2131099822;
	public static final int cd_your_profile_picture = 2131099823;
	public static final int check_in;
	public static final int checked_in;
	public static final int choose;
	public static final int choose_forum_category;

	// Facebook SDK
	public static final int com_facebook_image_download_unknown_error = 2131099662;
	/**
	 * This group rises by one per line from 2131099662 to 2131099677, well below app entries such
	 * as about at 2131099772. Sorting the ids by number therefore gives a different order from the
	 * one in which the fields are declared.
	 */
	public static final int com_facebook_internet_permission_error_message = 2131099663;
	public static final int com_facebook_internet_permission_error_title = 2131099664;
	public static final int com_facebook_like_button_liked = 2131099665;
	public static final int com_facebook_like_button_not_liked = 2131099666;
	public static final int com_facebook_loading = 2131099667;
	public static final int com_facebook_loginview_cancel_action = 2131099668;
	public static final int com_facebook_loginview_log_in_button = 2131099669;
	public static final int com_facebook_loginview_log_in_button_long = 2131099670;
	public static final int com_facebook_loginview_log_out_action = 2131099671;
	public static final int com_facebook_loginview_log_out_button = 2131099672;
	public static final int com_facebook_loginview_logged_in_as = 2131099673;
	public static final int com_facebook_loginview_logged_in_using_facebook = 2131099674;
	public static final int com_facebook_send_button_text = 2131099675;
	public static final int com_facebook_share_button_text = 2131099676;
	public static final int com_facebook_tooltip_default = 2131099677;
	/**
	 * coming_soon at 2131099828, followed by comment, comment_queued and comments at 2131099829 to
	 * 2131099831 in the static block, continues the run after cd_your_profile_picture (2131099823)
	 * and the four c- entries set in the static block to 2131099824 through 2131099827, not the
	 * lower run just above.
	 */
	public static final int coming_soon = 2131099828;
	public static final int comment;
	public static final int comment_queued;
	public static final int comments;

	// Google Play services
	public static final int common_android_wear_notification_needs_update_text = 2131099678;
	/**
	 * This run rises by one per line from 2131099678 to 2131099709. It joins directly onto the
	 * group above, which ends at 2131099677, and is followed at 2131099710 by
	 * messenger_send_button_text, declared much further down.
	 */
	public static final int common_android_wear_update_text = 2131099679;
	public static final int common_android_wear_update_title = 2131099680;
	public static final int common_google_play_services_api_unavailable_text = 2131099681;
	public static final int common_google_play_services_enable_button = 2131099682;
	public static final int common_google_play_services_enable_text = 2131099683;
	public static final int common_google_play_services_enable_title = 2131099684;
	public static final int common_google_play_services_error_notification_requested_by_msg = 2131099685;
	public static final int common_google_play_services_install_button = 2131099686;
	public static final int common_google_play_services_install_text_phone = 2131099687;
	public static final int common_google_play_services_install_text_tablet = 2131099688;
	public static final int common_google_play_services_install_title = 2131099689;
	public static final int common_google_play_services_invalid_account_text = 2131099690;
	public static final int common_google_play_services_invalid_account_title = 2131099691;
	public static final int common_google_play_services_needs_enabling_title = 2131099692;
	public static final int common_google_play_services_network_error_text = 2131099693;
	public static final int common_google_play_services_network_error_title = 2131099694;
	public static final int common_google_play_services_notification_needs_update_title = 2131099695;
	public static final int common_google_play_services_notification_ticker = 2131099696;
	public static final int common_google_play_services_sign_in_failed_text = 2131099697;
	public static final int common_google_play_services_sign_in_failed_title = 2131099698;
	public static final int common_google_play_services_unknown_issue = 2131099699;
	public static final int common_google_play_services_unsupported_text = 2131099700;
	public static final int common_google_play_services_unsupported_title = 2131099701;
	public static final int common_google_play_services_update_button = 2131099702;
	public static final int common_google_play_services_update_text = 2131099703;
	public static final int common_google_play_services_update_title = 2131099704;
	public static final int common_google_play_services_updating_text = 2131099705;
	public static final int common_google_play_services_updating_title = 2131099706;
	public static final int common_open_on_phone = 2131099707;
	public static final int common_signin_button_text = 2131099708;
	public static final int common_signin_button_text_long = 2131099709;
	public static final int connection_encryption_label = 2131099832;
	public static final int connection_encryption_secrete = 2131099833;
	/**
	 * Fields named after keys, secrets or ids, such as these and the token fields further down,
	 * hold only an identifier number like any other field here. Whatever text they resolve to is
	 * not part of this class.
	 */
	public static final int consumer_key;
	public static final int consumer_secret;
	public static final int create_calendar_message = 2131099836;
	public static final int create_calendar_title = 2131099837;
	public static final int create_photo_post = 2131099838;
	public static final int create_text_post = 2131099839;
	public static final int customer_id;
	public static final int decline = 2131099841;
	public static final int defender;
	public static final int description;
	/**
	 * The dgts entries form one run from 2131099711 to 2131099754, starting right after
	 * messenger_send_button_text at 2131099710. The exception is noted at
	 * dgts__country_spinner_format.
	 */
	public static final int dgts__cancel = 2131099711;
	public static final int dgts__communication_error = 2131099712;
	public static final int dgts__confirmation_code = 2131099713;
	public static final int dgts__confirmation_edit_hint = 2131099714;
	public static final int dgts__confirmation_error = 2131099715;
	public static final int dgts__confirmation_error_alternative = 2131099716;
	public static final int dgts__confirmation_expired = 2131099717;
	public static final int dgts__confirmation_send_text = 2131099718;
	public static final int dgts__confirmation_sending_text = 2131099719;
	public static final int dgts__confirmation_sent_text = 2131099720;
	public static final int dgts__confirmation_sms = 2131099721;
	/**
	 * dgts__country_spinner_format holds 2131099844, outside its neighbours' run. That number
	 * falls in the app sequence between description (2131099843) and download_app_name
	 * (2131099845), both set in the static block, so the prefix of a name says nothing reliable
	 * about where its number lies.
	 */
	public static final int dgts__country_spinner_format = 2131099844;
	public static final int dgts__create_account_text = 2131099722;
	public static final int dgts__creating_account_text = 2131099723;
	public static final int dgts__digits_logo_desc = 2131099724;
	public static final int dgts__digits_logo_name_desc = 2131099725;
	public static final int dgts__dismiss = 2131099726;
	public static final int dgts__find_your_friends = 2131099727;
	public static final int dgts__image_header_description = 2131099728;
	public static final int dgts__login_digits_text = 2131099729;
	public static final int dgts__network_error = 2131099730;
	public static final int dgts__not_now = 2131099731;
	public static final int dgts__okay = 2131099732;
	public static final int dgts__phone_number_edit_hint = 2131099733;
	public static final int dgts__phone_number_text = 2131099734;
	public static final int dgts__pin_code_verification_title = 2131099735;
	public static final int dgts__resend = 2131099736;
	public static final int dgts__resend_confirmation_text = 2131099737;
	public static final int dgts__sign_in = 2131099738;
	public static final int dgts__sign_in_error = 2131099739;
	public static final int dgts__sign_in_twitter = 2131099740;
	public static final int dgts__signing_in = 2131099741;
	public static final int dgts__success_desc = 2131099742;
	public static final int dgts__terms_text = 2131099743;
	public static final int dgts__terms_text_create = 2131099744;
	public static final int dgts__terms_text_sign_in = 2131099745;
	public static final int dgts__try_again = 2131099746;
	public static final int dgts__try_again_confirmation = 2131099747;
	public static final int dgts__try_again_phone_number = 2131099748;
	public static final int dgts__try_another_phone = 2131099749;
	public static final int dgts__upload_contacts = 2131099750;
	public static final int dgts__verification_code = 2131099751;
	public static final int dgts_pin_code_terms = 2131099752;
	public static final int dgts_verify = 2131099753;
	public static final int dgts_verifying = 2131099754;
	public static final int download_app_name;
	public static final int edit_profile = 2131099846;
	public static final int email_invitation_sent_fmt;
	public static final int empty_video_list;
	public static final int enter_forum_message;
	public static final int enter_forum_title;
	public static final int enter_post_image;
	public static final int enter_post_message;
	/**
	 * The error_ fields from here to error_something_went_wrong are all blank finals. The static
	 * block gives them 2131099853 through 2131099883, one apart in declaration order: 31 fields
	 * and 31 numbers. Adding an error_ field therefore means choosing a fresh number rather than
	 * shifting this run.
	 */
	public static final int error_accept_tc;
	public static final int error_account_not_found;
	public static final int error_age_required;
	public static final int error_checkin_needed;
	public static final int error_comment_queue_failed;
	public static final int error_couldnt_process_image;
	public static final int error_email_required;
	public static final int error_fb_authentication;
	public static final int error_fb_user_cannot_load_fmt;
	public static final int error_first_name_required;
	public static final int error_incorrect_password;
	public static final int error_invalid_email;
	public static final int error_invitation_too_soon;
	public static final int error_last_name_required;
	public static final int error_loading_latest_comments;
	public static final int error_loading_older_comments;
	public static final int error_logging_in;
	public static final int error_login_parameters_missing;
	public static final int error_message_queue_failed;
	public static final int error_no_google_play;
	public static final int error_no_net_to_read_article;
	public static final int error_no_profile_image;
	public static final int error_password_match;
	public static final int error_password_minimum_fmt;
	public static final int error_password_required;
	public static final int error_post_queue_failed;
	public static final int error_profile_photo_upload_failed;
	public static final int error_registration_failed;
	public static final int error_reset_email_missing;
	public static final int error_reset_password;
	public static final int error_something_went_wrong;
	/**
	 * event_more_info, inline at 2131099884, picks up right after error_something_went_wrong at
	 * 2131099883 in the static block. event_time_fmt then follows at 2131099885, assigned back in
	 * the static block again.
	 */
	public static final int event_more_info = 2131099884;
	public static final int event_time_fmt;
	public static final int facebook_app_id = 2131099886;
	public static final int facebook_event_share_message_fmt;
	public static final int facebook_forum_topic_share_message_fmt;
	public static final int facebook_invite_to_app_fmt;
	public static final int facebook_post_share_message_fmt;
	public static final int featured_profiles = 2131099891;
	public static final int filter = 2131099892;
	public static final int finish_time_abbreviation = 2131099893;
	/**
	 * follow gets 2131099894 and followers 2131099898 in the static block, and no field here holds
	 * 2131099895 to 2131099897. The range between the lowest and highest id is therefore not a
	 * count of the fields.
	 */
	public static final int follow;
	public static final int followers;
	public static final int following;
	public static final int forgotten_password = 2131099900;
	public static final int forums = 2131099901;
	public static final int forums_get_involved;
	public static final int forward;
	public static final int from_camera = 2131099904;
	public static final int from_sd_card = 2131099905;
	public static final int full_time;
	public static final int gd = 2131099907;
	public static final int gender_female;
	public static final int gender_male;
	public static final int gender_unspecified;
	public static final int goalkeeper;
	public static final int google_api_map_key = 2131099913;
	public static final int half_time_abbreviation = 2131099914;
	public static final int help_only_event_images_selectable;
	public static final int hint_add_post = 2131099916;
	public static final int hint_add_topic_text = 2131099917;
	public static final int hint_add_topic_title = 2131099918;
	public static final int hint_confirm_password = 2131099919;
	public static final int hint_email = 2131099920;
	public static final int hint_name = 2131099921;
	public static final int hint_password = 2131099922;
	public static final int hint_registered_email = 2131099923;
	/**
	 * hint_search is the only hint_ entry without an inline value. It receives 2131099924 in the
	 * static block, in sequence between hint_registered_email (2131099923) and
	 * hint_secondary_email (2131099925).
	 */
	public static final int hint_search;
	public static final int hint_secondary_email = 2131099925;
	public static final int hint_select_forum_category = 2131099926;
	public static final int hint_sex = 2131099927;
	public static final int hint_surname = 2131099928;
	public static final int hint_tap_to_select_groups = 2131099929;
	public static final int hint_terms_and_conditions = 2131099930;
	public static final int hint_type_a_forum_topic_comment = 2131099931;
	public static final int hint_type_a_message = 2131099932;
	public static final int how_are_you_involved = 2131099933;
	public static final int image_chooser_title;
	public static final int info;
	public static final int inmobi_property_id;
	public static final int invite_app_note = 2131099937;
	public static final int invite_to_app;
	public static final int kick_off_abbreviation = 2131099939;
	public static final int kick_off_fmt;
	public static final int kissmetrics_api_key;
	public static final int kit_name = 2131099942;
	public static final int latest = 2131099943;
	public static final int latest_stories;
	public static final int latest_stream_note;
	public static final int latest_topics;
	public static final int like;

	/**
	 * Placeholders to display when any of the below are empty lists
	 */
	public static final int list_empty_attended_events;
	/**
	 * The list_empty_ fields are blank finals, set in the static block to 2131099949 through
	 * 2131099965 in declaration order: 17 fields and 17 numbers.
	 */
	public static final int list_empty_bookmarked_events;
	public static final int list_empty_event_stream;
	public static final int list_empty_featured_profiles;
	public static final int list_empty_followees;
	public static final int list_empty_followers;
	public static final int list_empty_latest;
	public static final int list_empty_my_bookmarked_events;
	public static final int list_empty_news;
	public static final int list_empty_no_info;
	public static final int list_empty_notifications;
	public static final int list_empty_outbox;
	public static final int list_empty_past_events;
	public static final int list_empty_team_league;
	public static final int list_empty_team_profile;
	public static final int list_empty_upcoming_events;
	public static final int list_empty_user_biography;
	public static final int live;
	public static final int load_older_comments;
	/**
	 * loaded_new_comments_fmt is inline at 2131099968, one above load_older_comments, whose
	 * 2131099967 is assigned in the static block. The two fields stay adjacent by number even
	 * though they use different styles.
	 */
	public static final int loaded_new_comments_fmt = 2131099968;
	public static final int location = 2131099969;
	public static final int log_out;
	public static final int login = 2131099971;
	public static final int login_details = 2131099972;
	public static final int login_with_facebook = 2131099973;
	public static final int match_overview;
	public static final int message;
	public static final int message_queued;
	/**
	 * messenger_send_button_text holds 2131099710, the number between
	 * common_signin_button_text_long (2131099709) and dgts__cancel (2131099711). It belongs to
	 * that lower run although it is declared among the app's m- entries.
	 */
	public static final int messenger_send_button_text = 2131099710;
	public static final int midfielder;
	public static final int mins;
	/**
	 * The five _native_ad fields get 2131099980 to 2131099984 in the static block. The next number
	 * used is new_forum_topic at 2131100003, so the 18 numbers from 2131099985 to 2131100002
	 * belong to no field in this class.
	 */
	public static final int mopub_fixture_all_native_ad;
	public static final int mopub_fixtures_native_ad;
	public static final int mopub_forum_list_native_ad;
	public static final int mopub_forum_native_ad;
	public static final int mopub_news_native_ad;
	public static final int new_forum_topic = 2131100003;
	public static final int new_message = 2131100004;
	public static final int new_topic;
	public static final int news;
	public static final int no;
	public static final int no_bookmarked_users;
	public static final int no_checked_in_users;
	public static final int no_event_images;
	public static final int no_forum_posts;
	public static final int no_info_available;
	public static final int no_location;
	public static final int no_message_recipients;
	public static final int no_private_messages;
	public static final int nothing_to_display = 2131100016;
	public static final int ok_gotit;
	public static final int or = 2131100018;
	public static final int outbox_note;
	public static final int overlay_event_move = 2131100020;
	public static final int overlay_event_post = 2131100021;
	public static final int parse_app_id;
	public static final int parse_client_key;
	public static final int pld = 2131100024;
	public static final int please_connect;
	public static final int please_enable_gps = 2131100026;
	public static final int poll_title_fmt;
	public static final int pos = 2131100028;
	public static final int post = 2131100029;
	public static final int post_queued;
	public static final int posted_in_fmt;
	public static final int posted_to_fmt;
	public static final int posts;
	public static final int presented_by = 2131100034;
	public static final int profile_updated;
	public static final int pts = 2131100036;
	public static final int refine = 2131100037;
	public static final int register = 2131100038;
	public static final int replies;
	public static final int report = 2131100040;
	public static final int reset_password = 2131100041;
	public static final int reset_password_success;
	public static final int responses;
	public static final int result_name_fmt;
	public static final int results_elsewhere;
	public static final int said_fmt;
	public static final int score_fmt;
	public static final int sending;
	public static final int share;
	public static final int share_experience;
	public static final int share_fixture;
	public static final int share_via_facebook = 2131100054;
	public static final int share_via_twitter = 2131100055;
	public static final int shares;
	public static final int splash_text_bottom;
	public static final int sponsored = 2131100058;
	public static final int sponsored_by = 2131100059;
	public static final int started_by;
	public static final int started_by_suffix_fmt;
	public static final int status_bar_notification_info_overflow = 2131100063;
	public static final int store_picture_message = 2131100064;
	public static final int store_picture_title = 2131100065;
	public static final int success;
	/**
	 * tab_profile_attending is inline at 2131100068, while tab_profile_biography and
	 * tab_profile_bookmarked get 2131100069 and 2131100070 in the static block. Related fields can
	 * mix styles, so a reader cannot tell from the group which ones get inlined.
	 */
	public static final int tab_profile_attending = 2131100068;
	public static final int tab_profile_biography;
	public static final int tab_profile_bookmarked;
	public static final int tap_add_image = 2131100071;
	public static final int team = 2131100072;
	public static final int team_id;
	public static final int team_league;
	public static final int team_profile;
	public static final int terms_and_conditions = 2131100076;
	public static final int thank_you_report_forum_post;
	public static final int thank_you_report_forum_topic;
	public static final int title_events;
	public static final int title_fixtures;
	public static final int title_fixtures_bookmarked;
	public static final int title_fixtures_commentary;
	/**
	 * title_fixtures_elsewhere is the one inline value among the title_fixtures_ fields. Its
	 * 2131100084 sits between title_fixtures_commentary (2131100083) and title_fixtures_followees
	 * (2131100085), both assigned in the static block. Moving a field from one style to the other
	 * must carry its number over unchanged.
	 */
	public static final int title_fixtures_elsewhere = 2131100084;
	public static final int title_fixtures_followees;
	public static final int title_fixtures_overview;
	public static final int title_fixtures_past;
	public static final int title_fixtures_stream;
	public static final int title_fixtures_upcoming;
	public static final int title_forums;
	public static final int title_inbox;
	public static final int title_inbox_messages;
	public static final int title_inbox_notifications;
	public static final int title_inbox_outbox;
	public static final int title_latest;
	public static final int title_more;
	public static final int title_news = 2131100097;
	/**
	 * The tw__ run goes from 2131099755 to 2131099767, directly after dgts_verifying at
	 * 2131099754. It is continued by abc_action_bar_home_description_format at 2131099768 near the
	 * top of the class.
	 */
	public static final int tw__allow_btn_txt = 2131099755;
	public static final int tw__loading_tweet = 2131099756;
	public static final int tw__login_btn_txt = 2131099757;
	public static final int tw__not_now_btn_txt = 2131099758;
	public static final int tw__relative_date_format_long = 2131099759;
	public static final int tw__relative_date_format_short = 2131099760;
	public static final int tw__retweeted_by_format = 2131099761;
	public static final int tw__share_content_format = 2131099762;
	public static final int tw__share_email_desc = 2131099763;
	public static final int tw__share_email_title = 2131099764;
	public static final int tw__share_subject_format = 2131099765;
	public static final int tw__share_tweet = 2131099766;
	public static final int tw__tweet_content_description = 2131099767;
	public static final int twitter_event_share_message_fmt;
	public static final int twitter_forum_topic_share_message_fmt;
	public static final int twitter_invite_to_app_fmt;
	public static final int twitter_post_share_message_fmt;
	public static final int twitter_token;
	public static final int twitter_token_secrete;
	public static final int type_a_comment = 2131100104;
	public static final int type_a_message = 2131100105;
	public static final int unfollow;
	public static final int unlike;
	public static final int upcoming = 2131100108;
	public static final int update = 2131100109;
	public static final int via_facebook = 2131100111;
	public static final int via_twitter = 2131100112;
	public static final int video_html = 2131100113;
	public static final int videos;
	public static final int view_profile = 2131100115;
	public static final int vote = 2131100116;
	public static final int wait_image_processing;
	public static final int warning;
	public static final int warning_checkin_event_not_open;
	public static final int warning_checkin_event_past;
	public static final int warning_internet_needed;
	public static final int warning_no_checked_in_event = 2131100122;
	public static final int write_fist_message;
	public static final int yes;
	public static final int your_details = 2131100125;
	public static final int your_name = 2131100126;
	public static final int youtube_html = 2131100127;
	/**
	 * zero is declared last and gets 2131100128 in the static block, the largest number in this
	 * class.
	 */
	public static final int zero;

	static {
		// The JVM runs this block once, during class initialization, which the first read of any
		// blank final above triggers. Reads of the inline constants from other classes do not
		// trigger it, because those values are already compiled into the reader. Every name
		// assigned here must be a blank final declared above; a misspelt name, or a field that
		// already has an inline value, fails to compile.
		about = 2131099772;
		about_description = 2131099773;
		about_description_1 = 2131099774;
		about_description_2 = 2131099775;
		about_title = 2131099776;
		about_title_1 = 2131099777;
		about_title_2 = 2131099778;
		add_post = 2131099785;
		added_new_photo_fmt = 2131099787;
		address = 2131099788;
		ago_fmt = 2131099790;
		ago_with_location_fmt = 2131099791;
		all_categories = 2131099792;
		app_name = 2131099795;
		application_settings_get_url = 2131099796;
		attended = 2131099798;
		bookmark = 2131099802;
		bookmarked = 2131099803;
		category_fmt = 2131099804;
		check_in = 2131099824;
		checked_in = 2131099825;
		choose = 2131099826;
		choose_forum_category = 2131099827;
		comment = 2131099829;
		comment_queued = 2131099830;
		comments = 2131099831;
		consumer_key = 2131099834;
		consumer_secret = 2131099835;
		customer_id = 2131099840;
		defender = 2131099842;
		description = 2131099843;
		download_app_name = 2131099845;
		email_invitation_sent_fmt = 2131099847;
		empty_video_list = 2131099848;
		enter_forum_message = 2131099849;
		enter_forum_title = 2131099850;
		enter_post_image = 2131099851;
		enter_post_message = 2131099852;
		// These 31 assignments give the error_ fields consecutive numbers, 2131099853 through
		// 2131099883, matching their declaration order. A number inserted among them would collide
		// with a neighbour unless the rest were moved as well.
		error_accept_tc = 2131099853;
		error_account_not_found = 2131099854;
		error_age_required = 2131099855;
		error_checkin_needed = 2131099856;
		error_comment_queue_failed = 2131099857;
		error_couldnt_process_image = 2131099858;
		error_email_required = 2131099859;
		error_fb_authentication = 2131099860;
		error_fb_user_cannot_load_fmt = 2131099861;
		error_first_name_required = 2131099862;
		error_incorrect_password = 2131099863;
		error_invalid_email = 2131099864;
		error_invitation_too_soon = 2131099865;
		error_last_name_required = 2131099866;
		error_loading_latest_comments = 2131099867;
		error_loading_older_comments = 2131099868;
		error_logging_in = 2131099869;
		error_login_parameters_missing = 2131099870;
		error_message_queue_failed = 2131099871;
		error_no_google_play = 2131099872;
		error_no_net_to_read_article = 2131099873;
		error_no_profile_image = 2131099874;
		error_password_match = 2131099875;
		error_password_minimum_fmt = 2131099876;
		error_password_required = 2131099877;
		error_post_queue_failed = 2131099878;
		error_profile_photo_upload_failed = 2131099879;
		error_registration_failed = 2131099880;
		error_reset_email_missing = 2131099881;
		error_reset_password = 2131099882;
		error_something_went_wrong = 2131099883;
		event_time_fmt = 2131099885;
		facebook_event_share_message_fmt = 2131099887;
		facebook_forum_topic_share_message_fmt = 2131099888;
		facebook_invite_to_app_fmt = 2131099889;
		facebook_post_share_message_fmt = 2131099890;
		follow = 2131099894;
		followers = 2131099898;
		following = 2131099899;
		forums_get_involved = 2131099902;
		forward = 2131099903;
		full_time = 2131099906;
		gender_female = 2131099908;
		gender_male = 2131099909;
		gender_unspecified = 2131099910;
		goalkeeper = 2131099912;
		help_only_event_images_selectable = 2131099915;
		hint_search = 2131099924;
		image_chooser_title = 2131099934;
		info = 2131099935;
		inmobi_property_id = 2131099936;
		invite_to_app = 2131099938;
		kick_off_fmt = 2131099940;
		kissmetrics_api_key = 2131099941;
		latest_stories = 2131099944;
		latest_stream_note = 2131099945;
		latest_topics = 2131099946;
		like = 2131099947;
		// The list_empty_ assignments run from 2131099949 to 2131099965.
		// list_empty_attended_events starts one above 2131099948, which no field in this class
		// holds, and live follows at 2131099966.
		list_empty_attended_events = 2131099949;
		list_empty_bookmarked_events = 2131099950;
		list_empty_event_stream = 2131099951;
		list_empty_featured_profiles = 2131099952;
		list_empty_followees = 2131099953;
		list_empty_followers = 2131099954;
		list_empty_latest = 2131099955;
		list_empty_my_bookmarked_events = 2131099956;
		list_empty_news = 2131099957;
		list_empty_no_info = 2131099958;
		list_empty_notifications = 2131099959;
		list_empty_outbox = 2131099960;
		list_empty_past_events = 2131099961;
		list_empty_team_league = 2131099962;
		list_empty_team_profile = 2131099963;
		list_empty_upcoming_events = 2131099964;
		list_empty_user_biography = 2131099965;
		live = 2131099966;
		load_older_comments = 2131099967;
		log_out = 2131099970;
		match_overview = 2131099975;
		message = 2131099976;
		message_queued = 2131099977;
		midfielder = 2131099978;
		mins = 2131099979;
		mopub_fixture_all_native_ad = 2131099980;
		mopub_fixtures_native_ad = 2131099981;
		mopub_forum_list_native_ad = 2131099982;
		mopub_forum_native_ad = 2131099983;
		mopub_news_native_ad = 2131099984;
		// new_topic at 2131100005 and news at 2131100006 follow new_forum_topic (2131100003) and
		// new_message (2131100004), which are inline in the declarations. This is where the
		// numbers resume after the gap that ends the _native_ad run at 2131099984.
		new_topic = 2131100005;
		news = 2131100006;
		no = 2131100007;
		no_bookmarked_users = 2131100008;
		no_checked_in_users = 2131100009;
		no_event_images = 2131100010;
		no_forum_posts = 2131100011;
		no_info_available = 2131100012;
		no_location = 2131100013;
		no_message_recipients = 2131100014;
		no_private_messages = 2131100015;
		ok_gotit = 2131100017;
		outbox_note = 2131100019;
		parse_app_id = 2131100022;
		parse_client_key = 2131100023;
		please_connect = 2131100025;
		poll_title_fmt = 2131100027;
		post_queued = 2131100030;
		posted_in_fmt = 2131100031;
		posted_to_fmt = 2131100032;
		posts = 2131100033;
		profile_updated = 2131100035;
		replies = 2131100039;
		reset_password_success = 2131100042;
		responses = 2131100043;
		result_name_fmt = 2131100044;
		results_elsewhere = 2131100045;
		said_fmt = 2131100046;
		score_fmt = 2131100047;
		sending = 2131100050;
		share = 2131100051;
		share_experience = 2131100052;
		share_fixture = 2131100053;
		shares = 2131100056;
		splash_text_bottom = 2131100057;
		started_by = 2131100061;
		started_by_suffix_fmt = 2131100062;
		success = 2131100067;
		tab_profile_biography = 2131100069;
		tab_profile_bookmarked = 2131100070;
		team_id = 2131100073;
		team_league = 2131100074;
		team_profile = 2131100075;
		thank_you_report_forum_post = 2131100077;
		thank_you_report_forum_topic = 2131100078;
		title_events = 2131100079;
		title_fixtures = 2131100081;
		title_fixtures_bookmarked = 2131100082;
		title_fixtures_commentary = 2131100083;
		title_fixtures_followees = 2131100085;
		title_fixtures_overview = 2131100086;
		title_fixtures_past = 2131100087;
		title_fixtures_stream = 2131100088;
		title_fixtures_upcoming = 2131100089;
		title_forums = 2131100090;
		title_inbox = 2131100091;
		title_inbox_messages = 2131100092;
		title_inbox_notifications = 2131100093;
		title_inbox_outbox = 2131100094;
		title_latest = 2131100095;
		title_more = 2131100096;
		twitter_event_share_message_fmt = 2131100098;
		twitter_forum_topic_share_message_fmt = 2131100099;
		twitter_invite_to_app_fmt = 2131100100;
		twitter_post_share_message_fmt = 2131100101;
		// twitter_token and twitter_token_secrete receive 2131100102 and 2131100103 like any other
		// entry. Only the identifier is set here; no token text is held in this class.
		twitter_token = 2131100102;
		twitter_token_secrete = 2131100103;
		unfollow = 2131100106;
		unlike = 2131100107;
		videos = 2131100114;
		wait_image_processing = 2131100117;
		warning = 2131100118;
		warning_checkin_event_not_open = 2131100119;
		warning_checkin_event_past = 2131100120;
		warning_internet_needed = 2131100121;
		write_fist_message = 2131100123;
		yes = 2131100124;
		// This is the last assignment, so class initialization ends here. Any field that the
		// compiler accepted as a blank final has been given its number by this point.
		zero = 2131100128;
	}
}
