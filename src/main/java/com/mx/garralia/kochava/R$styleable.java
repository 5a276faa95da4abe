/*
 * Groups attribute identifiers into named int arrays and gives, for each array, index constants
 * naming the positions inside it. A field written Prefix_name holds the index of that attribute
 * within the array called Prefix. A lookup reads array Prefix at index Prefix_name, so an array
 * and its index fields must change together. There is no state or behavior beyond these constants.
 */
package com.mx.garralia.kochava;

public final class R$styleable
{
    /**
     * Indices 0 to 3 carry the same four names here as in ConfirmPreference, ExEditTextPreference
     * and ExListPreference, and all four arrays hold the same four values at those positions.
     * Indices 4 to 10 exist only in this group; for example,
     * ConfirmCheckablePreference_tipOnDisable is 10, the last slot of an eleven-element array.
     */
    public static final int ConfirmCheckablePreference_checkableOn = 4;
    public static final int ConfirmCheckablePreference_disableMessage = 8;
    public static final int ConfirmCheckablePreference_disableTitle = 7;
    public static final int ConfirmCheckablePreference_enableMessage = 6;
    public static final int ConfirmCheckablePreference_enableTitle = 5;
    public static final int ConfirmCheckablePreference_endAPI = 1;
    public static final int ConfirmCheckablePreference_excludeAPIs = 2;
    public static final int ConfirmCheckablePreference_sinceAPI = 0;
    public static final int ConfirmCheckablePreference_supportDeviceTypes = 3;
    public static final int ConfirmCheckablePreference_tipOnDisable = 10;
    public static final int ConfirmCheckablePreference_tipOnEnable = 9;
    /**
     * The three four-attribute groups share one layout, so an index such as endAPI = 1 reads the
     * same entry, 2130771988, from any of their arrays.
     */
    public static final int ConfirmPreference_endAPI = 1;
    public static final int ConfirmPreference_excludeAPIs = 2;
    public static final int ConfirmPreference_sinceAPI = 0;
    public static final int ConfirmPreference_supportDeviceTypes = 3;
    public static final int DialogCheckBoxPreference_dialogIcon = 2;
    public static final int DialogCheckBoxPreference_dialogMessage = 1;
    public static final int DialogCheckBoxPreference_dialogTitle = 0;
    public static final int DialogCheckBoxPreference_negativeButtonText = 4;
    public static final int DialogCheckBoxPreference_positiveButtonText = 3;
    public static final int ExEditTextPreference_endAPI = 1;
    public static final int ExEditTextPreference_excludeAPIs = 2;
    public static final int ExEditTextPreference_sinceAPI = 0;
    public static final int ExEditTextPreference_supportDeviceTypes = 3;
    public static final int ExListPreference_endAPI = 1;
    public static final int ExListPreference_excludeAPIs = 2;
    public static final int ExListPreference_sinceAPI = 0;
    public static final int ExListPreference_supportDeviceTypes = 3;
    /**
     * GestureInflater and MxMenu start with the same two values, and both give id index 0 and
     * title index 1. MxMenu's third slot, icon, holds a value GestureInflater lacks, while
     * GestureInflater puts name at 2 and strokes at 3.
     */
    public static final int GestureInflater_id = 0;
    public static final int GestureInflater_name = 2;
    public static final int GestureInflater_strokes = 3;
    public static final int GestureInflater_title = 1;
    /**
     * The GestureOverlayView indices cover 0 through 11 once each, matching the twelve slots of
     * its array, although the fields are listed by name rather than by index.
     */
    public static final int GestureOverlayView_eventsInterceptionEnabled = 9;
    public static final int GestureOverlayView_fadeDuration = 4;
    public static final int GestureOverlayView_fadeEnabled = 10;
    public static final int GestureOverlayView_fadeOffset = 3;
    public static final int GestureOverlayView_gestureColor = 1;
    public static final int GestureOverlayView_gestureStrokeAngleThreshold = 8;
    public static final int GestureOverlayView_gestureStrokeLengthThreshold = 6;
    public static final int GestureOverlayView_gestureStrokeSquarenessThreshold = 7;
    public static final int GestureOverlayView_gestureStrokeType = 5;
    public static final int GestureOverlayView_gestureStrokeWidth = 0;
    public static final int GestureOverlayView_orientation = 11;
    public static final int GestureOverlayView_uncertainGestureColor = 2;
    /**
     * A one-element group, so index 0 is the only valid position in HelloGallery.
     */
    public static final int HelloGallery_android_galleryItemBackground = 0;
    public static final int MultiDirectionSlidingDrawer_allowSingleTap = 5;
    public static final int MultiDirectionSlidingDrawer_animateOnClick = 6;
    public static final int MultiDirectionSlidingDrawer_bottomOffset = 3;
    public static final int MultiDirectionSlidingDrawer_content = 2;
    public static final int MultiDirectionSlidingDrawer_direction = 0;
    public static final int MultiDirectionSlidingDrawer_handle = 1;
    public static final int MultiDirectionSlidingDrawer_topOffset = 4;
    public static final int MxMenu_icon = 2;
    public static final int MxMenu_id = 0;
    public static final int MxMenu_title = 1;
    /**
     * PullToRefresh indices run from 0 to 22, one per slot of its 23-element array. Slots 0 to 18
     * hold consecutive values for the ptr-prefixed names. Slots 19 to 22, for the unprefixed
     * adapterViewBackground, headerBackground, headerTextColor and mode, hold a separate
     * consecutive run, so ptrMode (4) and mode (22) are different entries.
     */
    public static final int PullToRefresh_adapterViewBackground = 19;
    public static final int PullToRefresh_headerBackground = 20;
    public static final int PullToRefresh_headerTextColor = 21;
    public static final int PullToRefresh_mode = 22;
    public static final int PullToRefresh_ptrAdapterViewBackground = 16;
    public static final int PullToRefresh_ptrAnimationStyle = 12;
    public static final int PullToRefresh_ptrDrawable = 6;
    public static final int PullToRefresh_ptrDrawableBottom = 18;
    public static final int PullToRefresh_ptrDrawableEnd = 8;
    public static final int PullToRefresh_ptrDrawableStart = 7;
    public static final int PullToRefresh_ptrDrawableTop = 17;
    public static final int PullToRefresh_ptrHeaderBackground = 1;
    public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
    public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
    public static final int PullToRefresh_ptrHeaderTextColor = 2;
    public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
    public static final int PullToRefresh_ptrMode = 4;
    public static final int PullToRefresh_ptrOverScroll = 9;
    public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
    public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
    public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
    public static final int PullToRefresh_ptrShowIndicator = 5;
    public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
    /**
     * SearchEngineMenu uses indices 0 to 4 for its five values, so sicon at 3 reads the fourth
     * entry.
     */
    public static final int SearchEngineMenu_sicon = 3;
    public static final int SearchEngineMenu_sid = 0;
    public static final int SearchEngineMenu_sname = 1;
    public static final int SearchEngineMenu_stitle = 2;
    public static final int SearchEngineMenu_surl = 4;
    public static final int Theme_gestureOverlayViewStyle = 0;
    /**
     * Element order matters: each value's position must equal the index constant carrying its
     * name, so inserting or reordering values shifts every later index.
     */
    public static final int ConfirmCheckablePreference[] = {
        2130771987, 2130771988, 2130771989, 2130771990, 2130771991, 2130771992, 2130771993, 2130771994, 2130771995, 2130771996, 
        2130771997
    };
    public static final int ConfirmPreference[] = {
        2130771987, 2130771988, 2130771989, 2130771990
    };
    /**
     * DialogCheckBoxPreference indices 0 to 4 name the five entries in order: dialogTitle,
     * dialogMessage, dialogIcon, positiveButtonText, negativeButtonText.
     */
    public static final int DialogCheckBoxPreference[] = {
        2130772021, 2130772022, 2130772023, 2130772024, 2130772025
    };
    public static final int ExEditTextPreference[] = {
        2130771987, 2130771988, 2130771989, 2130771990
    };
    public static final int ExListPreference[] = {
        2130771987, 2130771988, 2130771989, 2130771990
    };
    public static final int GestureInflater[] = {
        2130772011, 2130772012, 2130772013, 2130772014
    };
    public static final int GestureOverlayView[] = {
        2130771999, 2130772000, 2130772001, 2130772002, 2130772003, 2130772004, 2130772005, 2130772006, 2130772007, 2130772008, 
        2130772009, 2130772010
    };
    public static final int HelloGallery[] = {
        16842828
    };
    public static final int MultiDirectionSlidingDrawer[] = {
        2130772026, 2130772027, 2130772028, 2130772029, 2130772030, 2130772031, 2130772032
    };
    public static final int MxMenu[] = {
        2130772011, 2130772012, 2130772015
    };
    public static final int PullToRefresh[] = {
        2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 
        2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986, 2130772033, 
        2130772034, 2130772035, 2130772036
    };
    public static final int SearchEngineMenu[] = {
        2130772016, 2130772017, 2130772018, 2130772019, 2130772020
    };
    public static final int Theme[] = {
        2130771998
    };

}
