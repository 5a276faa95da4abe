/*
 * GroupManager subclass that builds client pages as WebTab objects by reflection. The class name
 * given to newClientInstance is loaded through the activity's class loader. The class is then
 * instantiated with its (MxActivity, TabListener) constructor, and the browser activity is passed
 * in both roles.
 */
package com.mx.garralia;

import com.mx.braretro.ClientPage;
import com.mx.braretro.ClientViewListener;
import com.mx.braretro.ClientViewSetter;
import com.mx.braretro.GroupManager;
import com.mx.braretro.MxActivity;

import java.lang.reflect.Constructor;

final class MxViewFactory extends GroupManager {

    final MxBrowserActivity activity2;
    
    MxViewFactory(MxBrowserActivity activity, MxActivity mxActivity, ClientViewSetter viewSetter, ClientViewListener viewListener) {
        super(mxActivity, viewSetter, viewListener);
        this.activity2 = activity;
    }

    /* (not Java doc)
     * @see com.mx.braretro.GroupManager#newClientInstance(java.lang.String)
     */
    @Override
    public final ClientPage newClientInstance(String name) {
        return createWebTab(name);
    }
    
    private WebTab createWebTab(String name) {
        
        WebTab web = null;
        Class cls = null;
        
        try {
            // The name must be a fully qualified class name that this activity's class loader can
            // find.
            cls = activity2.getClassLoader().loadClass(name);
            
            Class[] constructorTypes = {MxActivity.class, TabListener.class};
            Constructor constructor = cls.getConstructor(constructorTypes);
            
            // The same activity is passed as both arguments, so it has to be an MxActivity and a
            // TabListener; the result is cast to WebTab.
            web = (WebTab)constructor.newInstance(activity2, activity2);
        } catch (Exception e) {
            e.printStackTrace();
            web = null;
        }
        return web;
    }
}
