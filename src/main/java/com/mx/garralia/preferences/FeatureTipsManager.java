package com.mx.garralia.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.mx.garralia.AppConfig;
import com.mx.garralia.R;
import com.mx.garralia.util.DebugLog;
import com.mx.garralia.util.PrefUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Process-wide singleton. It marks unread feature preferences and their parent screens with a tip
 * icon, and removes preferences excluded by API level or device type.
 */
public class FeatureTipsManager
{
    private static FeatureTipsManager instance = null;
    private boolean legacyDevice;
    // Every parsed preference key mapped to the key of the screen containing it
    private JSONObject screenParents;
    // Preferences to remove mapped to the key of the screen containing them
    private JSONObject hiddenPreferences;
    private ArrayList <String> rootScreens;
    // Features whose tips may be shown
    private ArrayList <String> featuresToNotify;
    // Keys currently marked with a tip icon
    private ArrayList <String> featuresToMarkup;
    private Context context;

    private FeatureTipsManager (Context context)
    {
        this.screenParents = new JSONObject();
        this.hiddenPreferences = new JSONObject();
        this.featuresToNotify = new ArrayList<String>();
        this.featuresToMarkup = new ArrayList<String>();
        this.rootScreens = new ArrayList<String>();
        this.context = context;
        // Preference.setIcon exists only from API 11, so older devices skip every icon change made
        // through setPreferenceIcon.
        this.legacyDevice = AppConfig.sdkVersion < 11;
        this.featuresToNotify.addAll(Arrays.asList(context.getResources().getStringArray(R.array.preference_new_features)));

        if (this.legacyDevice)
        {
            // On legacy devices the notify list stays empty, so computeFeatureTips never marks
            // anything.
            this.featuresToNotify.clear();
        }
    }

    /**
     * The context passed on the first call is kept for the life of the process. Contexts passed
     * later are ignored.
     */
    public static FeatureTipsManager getInstance (Context context)
    {
        if (null == instance)
        {
            synchronized (FeatureTipsManager.class)
            {
                if (null == instance)
                {
                    instance = new FeatureTipsManager(context);
                }
            }
        }

        return instance;
    }

    private void setPreferenceIcon (Preference preference, int resId)
    {
        if (!this.legacyDevice)
        {
            preference.setIcon(resId);
        }
    }

    /**
     * All listed XML files are parsed before removal and marking, so screenParents and
     * hiddenPreferences cover every screen.
     */
    public final void applyFeatureTips (PreferenceManager pm)
    {
        SharedPreferences sp = pm.getSharedPreferences();
        parseXmlPreferences(sp, R.xml.preference_screen_page_display);
        parseXmlPreferences(sp, R.xml.preference_screen_security);
        parseXmlPreferences(sp, R.xml.preference_screen_advanced);
        parseXmlPreferences(sp, R.xml.preference_others);
        removeHiddenPreferences(pm);
        showPendingTips(pm);
    }

    /**
     * Parse the new preferences from the xml and remove the hidden preference in the current screen.
     * 
     * @param pm that provides the SharedPreferences store to modify
     * @param resId referencing the XML object from which the preferences should be loaded
     */
    public final void loadPreferences (PreferenceManager pm, int resId)
    {
        DebugLog.trace();
        SharedPreferences sp = pm.getSharedPreferences();
        this.parseXmlPreferences(sp, resId);
        this.removeHiddenPreferences(pm);
        this.showPendingTips(pm);
    }

    /**
     * Parses the preferences from the XML, adds "hidden" preferences to removed array and computes "new" preferences.
     * 
     * @param sp that provides the SharedPreferences store
     * @param resId referencing the XML object from which the preferences should be loaded
     */
    private void parseXmlPreferences (SharedPreferences sp, int resId)
    {
        XmlResourceParser xml = this.context.getResources().getXml(resId);
        Stack<String> preferenceParents = new Stack<String>();
        try
        {
            String lastScreen = null;
            String currentScreen = null;
            int event = xml.getEventType();
            // The event codes are XmlPullParser constants: 1 END_DOCUMENT, 2 START_TAG, 3 END_TAG.
            // The loop reads the current event and advances with next() at the bottom.
            while (1 != event)
            {
                event = xml.getEventType();
                String name = xml.getName();
                if (2 == event)
                {
                    // Only a key given as a string resource reference is resolved. A literal key
                    // string yields -1 and the element is treated as keyless.
                    String enclosingScreen = currentScreen;
                    int keyId = xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "key", -1);
                    String key = null;
                    if (-1 != keyId)
                    {
                        key = this.context.getString(keyId);
                        // The screen is pushed before it is recorded, so it first maps to itself.
                        // Its end tag later overwrites that entry with the enclosing screen.
                        if ("PreferenceScreen".equals(name))
                        {
                            preferenceParents.push(key);
                            currentScreen = key;
                        }
                    }
                    boolean hidden = shouldBeHidden(xml, key);
                    if (hidden)
                    {
                        this.hiddenPreferences.put(key, enclosingScreen);
                    }
                    if (null != key)
                    {
                        this.screenParents.put(key, currentScreen);
                    }
                    String summary = "analyzePreferences name=" + name + ";keyId=" + keyId + ";key=" + key + ";belongs to " + currentScreen;
                    DebugLog.trace();
                }
                else if (3 == event && "PreferenceScreen".equals(name))
                {
                    if (preferenceParents.size() > 0)
                    {
                        lastScreen = preferenceParents.pop();
                        if (!this.rootScreens.contains(lastScreen))
                        {
                            // Every closed screen is added to rootScreens once, whatever its
                            // depth.
                            this.rootScreens.add(lastScreen);
                        }
                    }
                    // With the stack empty, currentScreen keeps the popped key. The outermost
                    // screen therefore maps to itself, which is where getParentChain stops.
                    if (preferenceParents.size() > 0)
                    {
                        currentScreen = preferenceParents.lastElement();
                    }
                    this.screenParents.put(lastScreen, currentScreen);
                    String summary = "lastScreen=" + lastScreen + ";currentScreen=" + currentScreen;
                    DebugLog.trace();
                }
                xml.next();
            }
        }
        catch (XmlPullParserException e)
        {
            // A parse error is only logged. Entries collected up to that point still feed
            // computeFeatureTips.
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Resources.NotFoundException e)
        {
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        String summary = "mPreferenceToRemove=" + this.hiddenPreferences + "; allPreferences=" + this.screenParents + ";mRootChildren=" + Arrays.toString(this.rootScreens.toArray());
        DebugLog.trace();

        // Markup is recomputed after each file because screenParents may have gained parents.
        this.computeFeatureTips(sp);
    }

    /**
     * Determine if the given preference should be hidden from the user based on several criteria.
     * 
     * @param xml that provides the XML object with the preferences
     * @param key that references some preference in the XML data
     * @return true if the preference should be hidden in the current device
     */
    private boolean shouldBeHidden (XmlResourceParser xml, String key)
    {
        // A keyless element cannot be found in the hierarchy, so it is never hidden.
        if (TextUtils.isEmpty(key))
        {
            return false;
        }
        // Filter by API
        int sinceAPI = xml.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "sinceAPI", -1);
        int endAPI = xml.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "endAPI", -1);
        // Filter by exact APIs
        int excludeAPIsResId = xml.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "excludeAPIs", -1);
        int[] excludedAPIs = null;
        if (-1 != excludeAPIsResId)
        {
            excludedAPIs = this.context.getResources().getIntArray(excludeAPIsResId);
        }
        // Filter by device type
        int supportDeviceTypesResId = xml.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "supportDeviceTypes", -1);
        String[] supportDeviceTypes = null;
        if (-1 != supportDeviceTypesResId)
        {
            supportDeviceTypes = this.context.getResources().getStringArray(supportDeviceTypesResId);
        }
        return isPreferenceExcluded(sinceAPI, endAPI, excludedAPIs, supportDeviceTypes);
    }

    /**
     * Based on the current preferences and the feature tips to notify, determines what "new" preferences should be shown.
     * Includes all parents to mark as "new" if it were unchecked.
     * 
     * @param sp that provides the SharedPreferences store
     * @see #getParentChain
     */
    private void computeFeatureTips (SharedPreferences sp)
    {
        // featuresToMarkup is rebuilt from scratch. A feature is marked while its "feature_<key>"
        // flag is false or missing, and so is every screen above it. A screen shared by several
        // features is listed more than once, which only sets the same icon again.
        Iterator <String> iterator = this.featuresToNotify.iterator();
        this.featuresToMarkup.clear();
        while (iterator.hasNext())
        {
            String feature = iterator.next();
            boolean checked = sp.getBoolean("feature_" + feature, false);
            if (!checked)
            {
                this.featuresToMarkup.add(feature);
                this.featuresToMarkup.addAll(this.getParentChain(feature));
            }
        }
        String summary = "addPreferencesToMarkup=" + Arrays.toString(this.featuresToMarkup.toArray());
        DebugLog.trace();
    }

    /**
     * Gives the given feature a parents chain to mark it as "new".
     * 
     * @param feature basic name as defined in the preferences array
     * @return an array of parents of the given feature until root has reached
     */
    private ArrayList <String> getParentChain (String feature)
    {
        ArrayList <String> result = new ArrayList<String>();
        String parentKey;
        String feature2 = feature;
        // Walks up screenParents until a key has no entry or maps to itself. Example: a→s2, s2→s1,
        // s1→s1 yields [s2, s1].
        while ((parentKey = this.screenParents.optString(feature2, null)) != null && !TextUtils.equals(feature2, parentKey))
        {
            String summary = "parentKey=" + parentKey + ";feature=" + feature2;
            DebugLog.trace();
            result.add(parentKey);
            feature2 = parentKey;
        }
        return result;
    }

    /**
     * Determines if the given range of values and device type denotes an excluded preference.
     * 如果返回true,preference会被排除在设置中
     * 
     * @param sinceAPI int that represents the lower bound in API versioning
     * @param endAPI int that represents the upper bound in API versioning
     * @param excludedAPIs int[] that matches the API values to exclude
     * @param supportDeviceTypes String[] that matches the DeviceTypes values to support
     * @return if be excluded
     */
    private static boolean isPreferenceExcluded (int sinceAPI, int endAPI, int[] excludedAPIs, String[] supportDeviceTypes)
    {
        // The checks run in order: device type, then exact API match, then range. Both bounds are
        // inclusive. With sinceAPI 14, API 13 is hidden and 14 is shown. With endAPI 19, API 21 is
        // hidden and 19 is shown.
        if (supportDeviceTypes != null && !Arrays.asList(supportDeviceTypes).contains(AppConfig.deviceType))
        {
            return true;
        }

        int currentApi = AppConfig.sdkVersion;
        if (null != excludedAPIs)
        {
            for (int i = 0; i < excludedAPIs.length; i++)
            {
                if (currentApi == excludedAPIs[i])
                {
                    return true;
                }
            }
        }

        if (-1 != sinceAPI && sinceAPI > currentApi)
        {
            return true;
        }
        else if (-1 != endAPI && endAPI < currentApi)
        {
            return true;
        }

        return false;
    }

    /**
     * Remove previously computed preferences from the manager
     * 
     * @param pm that provides the SharedPreferences store
     */
    private void removeHiddenPreferences (PreferenceManager pm)
    {
        // With a null manager nothing is removed, but the entries stay recorded for a later call.
        // A preference stays in place when its recorded screen is missing or is not a
        // PreferenceGroup.
        if (null != pm)
        {
            Iterator <String> it = this.hiddenPreferences.keys();
            while (it.hasNext())
            {
                String current = it.next();
                Preference toRemove = pm.findPreference(current);
                if (null != toRemove)
                {
                    String parentScreen = this.hiddenPreferences.optString(current);
                    if (!TextUtils.isEmpty(parentScreen))
                    {
                        Preference readyRemove = pm.findPreference(parentScreen);
                        if (null != readyRemove && readyRemove instanceof PreferenceGroup)
                        {
                            removeNested((PreferenceGroup) readyRemove, toRemove);
                        }
                    }
                }
            }
        }
    }

    private static boolean removeNested (PreferenceGroup group, Preference toRemove)
    {
        for (int i = 0; i < group.getPreferenceCount(); i++)
        {
            Preference child = group.getPreference(i);
            if (child == toRemove)
            {
                return group.removePreference(toRemove);
            }
            if (child instanceof PreferenceGroup && removeNested((PreferenceGroup) child, toRemove))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows information of new features as available in the manager.
     * 
     * @param pm that provides the SharedPreferences store
     * @see #setPreferenceWithTips
     */
    private void showPendingTips (PreferenceManager pm)
    {
        // Keys not present in this manager's hierarchy are skipped, so one list serves every
        // screen.
        Iterator <String> iterator = this.featuresToMarkup.iterator();
        while (iterator.hasNext())
        {
            String preferenceKey = iterator.next();
            this.setPreferenceWithTips(pm, preferenceKey);
        }
    }

    /**
     * Search the pending tips for the given preferenceKey in the provided PreferenceManager
     * 
     * @param pm that references the preferences hierarchy to look into
     * @param preferenceKey that matches the preference name as defined in the XML definition
     */
    private void setPreferenceWithTips (PreferenceManager pm, String preferenceKey)
    {
        Preference parent = pm.findPreference(preferenceKey);
        if (null != parent)
        {
            String summary = "setPreferenceWithTips key=" + preferenceKey;
            DebugLog.trace();
            this.setPreferenceIcon(parent, R.drawable.preference_new_tip);
        }
    }

    /**
     * Marks the tip of the given feature as read in its SharedPreferences, then traverses its parents, marking them as read
     * and clearing their tip icons.
     * 
     * @param preference that changes between read and unread state
     */
    public final void markTipAsRead (Preference preference)
    {
        // Only features still in featuresToNotify are handled. The persisted flag keeps
        // computeFeatureTips from marking the feature again.
        String preferenceKey = preference.getKey();
        SharedPreferences sp = preference.getSharedPreferences();
        PreferenceManager pm = preference.getPreferenceManager();
        String summary = "markTipsAsRead Before mFeaturesToNotify=" + Arrays.toString(this.featuresToNotify.toArray());
        DebugLog.trace();
        if (this.featuresToNotify.contains(preferenceKey))
        {
            PrefUtils.putBoolean(sp, "feature_" + preferenceKey, true);
            this.featuresToNotify.remove(preferenceKey);
            this.featuresToMarkup.remove(preferenceKey);
            String notifySummary = "markTipsAsRead mFeaturesToNotify=" + Arrays.toString(this.featuresToNotify.toArray());
            DebugLog.trace();
            // Every screen in the chain is flagged read and unmarked, whatever other features sit
            // beneath it.
            ArrayList <String> parents = this.getParentChain(preferenceKey);
            Iterator <String> iterator = parents.iterator();
            while (iterator.hasNext())
            {
                String parentKey = iterator.next();
                String parentSummary = "markTipsAsRead parentKey=" + parentKey;
                DebugLog.trace();
                if (this.rootScreens.contains(parentKey))
                {
                    Preference readyPreference = pm.findPreference(parentKey);
                    if (!this.legacyDevice)
                    {
                        readyPreference.setIcon(R.color.preference_tip_read);
                        this.rootScreens.remove(readyPreference.getKey());
                        if (0 != this.rootScreens.size())
                        {
                            Preference nextPreference = readyPreference.getPreferenceManager().findPreference(this.rootScreens.get(0));
                            if (null != nextPreference)
                            {
                                // A screen without an icon gets a transparent drawable, so the
                                // re-set below always has a drawable to assign.
                                Drawable readyDrawable = nextPreference.getIcon();
                                if (null == readyDrawable)
                                {
                                    Resources res = readyPreference.getContext().getResources();
                                    readyDrawable = res.getDrawable(android.R.color.transparent);
                                }
                                // set another icon and then the previous one on the next root screen
                                nextPreference.setIcon(android.R.color.white);
                                nextPreference.setIcon(readyDrawable);
                            }
                        }
                    }
                }
                else
                {
                    Preference readyParent = pm.findPreference(parentKey);
                    this.setPreferenceIcon(readyParent, android.R.color.transparent);
                }
                PrefUtils.putBoolean(sp, "feature_" + parentKey, true);
                this.featuresToMarkup.remove(parentKey);
            }
            
            preference.setIcon(android.R.color.transparent);
            this.setPreferenceIcon(preference, android.R.color.transparent);
        }
    }

    /**
     * Marks the tip of the preference with the given key as read, if it is a feature to notify.
     * 
     * @param pm that references the preferences hierarchy to look into
     */
    public final void markTipAsReadByKey (String key, PreferenceManager pm)
    {
        // Keys already read, or never notified, are ignored.
        if (this.featuresToNotify.contains(key))
        {
            Preference preference = pm.findPreference(key);
            this.markTipAsRead(preference);
        }
    }

}
