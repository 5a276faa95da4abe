/*
 * Maps style names to fixed integer identifiers held as public constants. The class has no state
 * or logic; other code reads a field to refer to a style by number. Every value here is distinct,
 * so each identifier leads back to exactly one name.
 */
package com.mx.garralia.kochava;

/**
 * Final, with only static members, so it is never subclassed and no instance is needed to read a
 * value.
 */
public final class R$style
{
    /**
     * Each field is a compile-time constant, so its value is copied into every class that reads
     * it. A changed number reaches those readers only once they are rebuilt too.
     */
    public static final int Animation_Popup = 2131361807;
    public static final int AppTheme = 2131361818;
    public static final int AutoCompleteTextView = 2131361805;
    public static final int FindDialog = 2131361806;
    public static final int FindDialogTheme = 2131361824;
    public static final int FloatControl = 2131361808;
    public static final int MxActivityTheme = 2131361802;
    public static final int MxDialog = 2131361803;
    public static final int MxDialogAnimate = 2131361816;
    public static final int MxDialogNoCloseTouchOutside = 2131361804;
    public static final int MxDialogStyle = 2131361815;
    public static final int MxEditTextWithCursor = 2131361814;
    public static final int MxProgressDialogStyle = 2131361817;
    public static final int Theme_CustomDialog = 2131361825;
    public static final int Theme_Preferences = 2131361820;
    public static final int UmengActionBarItem = 2131361801;
    public static final int UmengActionbarDefault = 2131361800;
    public static final int account_register_checkbox = 2131361812;
    public static final int bookmark_search_highlight = 2131361810;
    public static final int history_group_title = 2131361811;
    public static final int lightListView = 2131361819;
    public static final int phone = 2131361813;
    public static final int tablet10 = 2131361823;
    public static final int umeng_xp_cloud_dialog_animation = 2131361798;
    public static final int umeng_xp_dialog_animations = 2131361794;
    public static final int umeng_xp_dialog_download = 2131361792;
    public static final int umeng_xp_dialog_download_window = 2131361793;
    public static final int umeng_xp_suppose_cell_image = 2131361795;
    public static final int umeng_xp_suppose_cell_text = 2131361796;
    public static final int umeng_xp_welcome_dialog_animation = 2131361797;
    public static final int umeng_xp_welcome_dialog_style = 2131361799;
    public static final int url_suggestion_highlight = 2131361809;
    public static final int windowTitleBackgroundStyle = 2131361821;
    public static final int windowTitleStyle = 2131361822;
}
