/*
 * Maps drawable resource names to their integer ids as static int fields, so other code can pass a
 * drawable by name wherever an id is expected. Most fields have a constant initializer, which the
 * Java compiler copies into each class that reads them. A changed value there therefore takes
 * effect in a reader only after that reader is recompiled. The two fields filled in the static
 * block are instead read at run time, after this class is initialized.
 */
package app.resources;

/**
 * Android resource references to all integer fields of the 'R.drawable'
 * resources of the application.
 */
final public class DrawableIds 
{
  // Assigned in the static block below, so these two are not compile-time constants
  public final static int ic_action_place_48dp;
  
  /**
   * This is a blank final like the field above, so Java requires the static block to assign it
   * exactly once or the class does not compile. Neither of the two can serve as a switch case
   * label, unlike the initialized fields further down.
   */
  public final static int position_pin;
  
  static {
    // Both assignments run once, when the class is first initialized. Readers outside the class
    // see these values once that initialization has finished.
    ic_action_place_48dp = 2131230923;
    position_pin = 2131231067;
  }
  
  
  /**
   * The values are listed as given and are not computed from position. The sequence jumps in
   * places, for example between abc_vector_test and common_full_open_on_phone. A new or changed
   * entry must have its exact id copied in, not inferred from its neighbours.
   */
  public final static int abc_ab_share_pack_mtrl_alpha          = 2131230726;
  public final static int abc_action_bar_item_background_material= 2131230727;
  public final static int abc_btn_borderless_material           = 2131230728;
  public final static int abc_btn_check_material                = 2131230729;
  public final static int abc_btn_check_to_on_mtrl_000          = 2131230730;
  public final static int abc_btn_check_to_on_mtrl_015          = 2131230731;
  public final static int abc_btn_colored_material              = 2131230732;
  public final static int abc_btn_default_mtrl_shape            = 2131230733;
  public final static int abc_btn_radio_material                = 2131230734;
  public final static int abc_btn_radio_to_on_mtrl_000          = 2131230735;
  public final static int abc_btn_radio_to_on_mtrl_015          = 2131230736;
  public final static int abc_btn_switch_to_on_mtrl_00001       = 2131230737;
  public final static int abc_btn_switch_to_on_mtrl_00012       = 2131230738;
  public final static int abc_cab_background_internal_bg        = 2131230739;
  public final static int abc_cab_background_top_material       = 2131230740;
  public final static int abc_cab_background_top_mtrl_alpha     = 2131230741;
  public final static int abc_control_background_material       = 2131230742;
  public final static int abc_dialog_material_background        = 2131230743;
  public final static int abc_edit_text_material                = 2131230744;
  public final static int abc_ic_ab_back_material               = 2131230745;
  public final static int abc_ic_arrow_drop_right_black_24dp    = 2131230746;
  public final static int abc_ic_clear_material                 = 2131230747;
  public final static int abc_ic_commit_search_api_mtrl_alpha   = 2131230748;
  public final static int abc_ic_go_search_api_material         = 2131230749;
  public final static int abc_ic_menu_copy_mtrl_am_alpha        = 2131230750;
  public final static int abc_ic_menu_cut_mtrl_alpha            = 2131230751;
  public final static int abc_ic_menu_overflow_material         = 2131230752;
  public final static int abc_ic_menu_paste_mtrl_am_alpha       = 2131230753;
  public final static int abc_ic_menu_selectall_mtrl_alpha      = 2131230754;
  public final static int abc_ic_menu_share_mtrl_alpha          = 2131230755;
  public final static int abc_ic_search_api_material            = 2131230756;
  public final static int abc_ic_star_black_16dp                = 2131230757;
  public final static int abc_ic_star_black_36dp                = 2131230758;
  public final static int abc_ic_star_black_48dp                = 2131230759;
  public final static int abc_ic_star_half_black_16dp           = 2131230760;
  public final static int abc_ic_star_half_black_36dp           = 2131230761;
  public final static int abc_ic_star_half_black_48dp           = 2131230762;
  public final static int abc_ic_voice_search_api_material      = 2131230763;
  public final static int abc_item_background_holo_dark         = 2131230764;
  public final static int abc_item_background_holo_light        = 2131230765;
  public final static int abc_list_divider_material             = 2131230766;
  public final static int abc_list_divider_mtrl_alpha           = 2131230767;
  public final static int abc_list_focused_holo                 = 2131230768;
  public final static int abc_list_longpressed_holo             = 2131230769;
  public final static int abc_list_pressed_holo_dark            = 2131230770;
  public final static int abc_list_pressed_holo_light           = 2131230771;
  public final static int abc_list_selector_background_transition_holo_dark     = 2131230772;
  public final static int abc_list_selector_background_transition_holo_light    = 2131230773;
  public final static int abc_list_selector_disabled_holo_dark                  = 2131230774;
  public final static int abc_list_selector_disabled_holo_light                 = 2131230775;
  public final static int abc_list_selector_holo_dark                           = 2131230776;
  public final static int abc_list_selector_holo_light                          = 2131230777;
  public final static int abc_menu_hardkey_panel_mtrl_mult      = 2131230778;
  public final static int abc_popup_background_mtrl_mult        = 2131230779;
  public final static int abc_ratingbar_indicator_material      = 2131230780;
  public final static int abc_ratingbar_material                = 2131230781;
  public final static int abc_ratingbar_small_material          = 2131230782;
  public final static int abc_scrubber_control_off_mtrl_alpha            = 2131230783;
  public final static int abc_scrubber_control_to_pressed_mtrl_000       = 2131230784;
  public final static int abc_scrubber_control_to_pressed_mtrl_005       = 2131230785;
  public final static int abc_scrubber_primary_mtrl_alpha       = 2131230786;
  public final static int abc_scrubber_track_mtrl_alpha         = 2131230787;
  public final static int abc_seekbar_thumb_material             = 2131230788;
  public final static int abc_seekbar_tick_mark_material         = 2131230789;
  public final static int abc_seekbar_track_material             = 2131230790;
  public final static int abc_spinner_mtrl_am_alpha             = 2131230791;
  public final static int abc_spinner_textfield_background_material = 2131230792;
  public final static int abc_switch_thumb_material             = 2131230793;
  public final static int abc_switch_track_mtrl_alpha           = 2131230794;
  public final static int abc_tab_indicator_material            = 2131230795;
  public final static int abc_tab_indicator_mtrl_alpha          = 2131230796;
  public final static int abc_text_cursor_material              = 2131230797;
  public final static int abc_text_select_handle_left_mtrl_dark         = 2131230798;
  public final static int abc_text_select_handle_left_mtrl_light        = 2131230799;
  public final static int abc_text_select_handle_middle_mtrl_dark       = 2131230800;
  public final static int abc_text_select_handle_middle_mtrl_light      = 2131230801;
  public final static int abc_text_select_handle_right_mtrl_dark        = 2131230802;
  public final static int abc_text_select_handle_right_mtrl_light       = 2131230803;
  public final static int abc_textfield_activated_mtrl_alpha    = 2131230804;
  public final static int abc_textfield_default_mtrl_alpha      = 2131230805;
  public final static int abc_textfield_search_activated_mtrl_alpha      = 2131230806;
  public final static int abc_textfield_search_default_mtrl_alpha        = 2131230807;
  public final static int abc_textfield_search_material          = 2131230808;
  public final static int abc_vector_test                       = 2131230809;
  /**
   * Each field stands alone, with names used exactly as they are written. Removing or renaming one
   * breaks only the code that refers to that name.
   */
  public final static int common_full_open_on_phone             = 2131230861;
  public final static int common_google_signin_btn_icon_dark                    = 2131230862;
  public final static int common_google_signin_btn_icon_dark_focused             = 2131230863;
  public final static int common_google_signin_btn_icon_dark_normal              = 2131230864;
  public final static int common_google_signin_btn_icon_dark_normal_background   = 2131230865;
  public final static int common_google_signin_btn_icon_disabled                 = 2131230866;
  public final static int common_google_signin_btn_icon_light                    = 2131230867;
  public final static int common_google_signin_btn_icon_light_focused             = 2131230868;
  public final static int common_google_signin_btn_icon_light_normal              = 2131230869;
  public final static int common_google_signin_btn_icon_light_normal_background   = 2131230870;
  public final static int common_google_signin_btn_text_dark                    = 2131230871;
  public final static int common_google_signin_btn_text_dark_focused             = 2131230872;
  public final static int common_google_signin_btn_text_dark_normal              = 2131230873;
  public final static int common_google_signin_btn_text_dark_normal_background   = 2131230874;
  public final static int common_google_signin_btn_text_disabled                 = 2131230875;
  public final static int common_google_signin_btn_text_light                    = 2131230876;
  public final static int common_google_signin_btn_text_light_focused             = 2131230877;
  public final static int common_google_signin_btn_text_light_normal              = 2131230878;
  public final static int common_google_signin_btn_text_light_normal_background   = 2131230879;
  /**
   * Another jump in the values occurs here and again at ic_action_navigation_48dp, so the entries
   * stay keyed by name, not by their order in the list.
   */
  public final static int googleg_disabled_color_18             = 2131230913;
  public final static int googleg_standard_color_18             = 2131230914;
  public final static int ic_action_navigation_48dp             = 2131230922;
  /**
   * The values also skip between notification_icon_background and notification_template_icon_bg,
   * and again before notify_panel_notification_icon_bg.
   */
  public final static int notification_action_background        = 2131231046;
  public final static int notification_bg                       = 2131231047;
  public final static int notification_bg_low                   = 2131231048;
  public final static int notification_bg_low_normal            = 2131231049;
  public final static int notification_bg_low_pressed           = 2131231050;
  public final static int notification_bg_normal                = 2131231051;
  public final static int notification_bg_normal_pressed        = 2131231052;
  public final static int notification_icon_background          = 2131231053;
  public final static int notification_template_icon_bg        = 2131231055;
  public final static int notification_template_icon_low_bg    = 2131231056;
  public final static int notification_tile_bg                  = 2131231057;
  public final static int notify_panel_notification_icon_bg     = 2131231059;
  /**
   * Each id used here is distinct, so a switch can list any of these constants as separate cases.
   * A switch that listed two constants with equal values would fail to compile, and == comparisons
   * could not tell such fields apart.
   */
  public final static int tooltip_frame_dark                    = 2131231090;
  public final static int tooltip_frame_light                   = 2131231091;
  
}
