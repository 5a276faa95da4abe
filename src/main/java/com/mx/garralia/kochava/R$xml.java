/*
 * Assigns each named XML resource a fixed integer identifier as a public constant. The class has
 * no logic; callers read a field to refer to that resource by number.
 */
package com.mx.garralia.kochava;

/**
 * Final, with only static members, so it is never subclassed and needs no instance.
 */
public final class R$xml
{
    /**
     * Values rise by exactly one per field in declaration order, from 2131034112 for the first to
     * 2131034147 for the thirty-sixth. The names run alphabetically, so value order and name order
     * agree; history_contextmenu and history_contextmenu2, for example, sit next to each other at
     * 2131034132 and 2131034133.
     */
    public static final int bookmark_contextmenu_folder = 2131034112;
    public static final int bookmark_contextmenu_item = 2131034113;
    public static final int bookmark_contextmenu_sort = 2131034114;
    public static final int browser_address_function_menu = 2131034115;
    public static final int browser_contextmenu_blank = 2131034116;
    public static final int browser_contextmenu_image = 2131034117;
    public static final int browser_contextmenu_link = 2131034118;
    public static final int browser_contextmenu_local_blank = 2131034119;
    public static final int browser_contextmenu_searchengine = 2131034120;
    public static final int browser_contextmenu_selected_text = 2131034121;
    public static final int browser_preferences_v8 = 2131034122;
    public static final int cloud_func_menu = 2131034123;
    public static final int cloud_wechat_menu = 2131034124;
    public static final int cm_exists_apps = 2131034125;
    public static final int cm_update_exists_apps = 2131034126;
    public static final int diy_skin_contextmenu = 2131034127;
    public static final int fragment_preference_screen_advanced = 2131034128;
    public static final int fragment_preference_screen_page_display = 2131034129;
    public static final int fragment_preference_screen_security = 2131034130;
    public static final int gestureconfig = 2131034131;
    public static final int history_contextmenu = 2131034132;
    public static final int history_contextmenu2 = 2131034133;
    public static final int homescreen_widget = 2131034134;
    public static final int more_app_contextmenu = 2131034135;
    public static final int nav_web_contextmenu_link = 2131034136;
    public static final int navigation_contextmenu = 2131034137;
    public static final int preference_headers = 2131034138;
    public static final int preference_others = 2131034139;
    public static final int preference_screen_advanced = 2131034140;
    public static final int preference_screen_page_display = 2131034141;
    public static final int preference_screen_security = 2131034142;
    public static final int quickdial_contextmenu = 2131034143;
    public static final int skin_contextmenu = 2131034144;
    public static final int sync_tab_contextmenu = 2131034145;
    public static final int tab_contextmenu = 2131034146;
    /**
     * Last and highest value; a number above it matches no field here.
     */
    public static final int toolbar_fav_menu = 2131034147;
}
