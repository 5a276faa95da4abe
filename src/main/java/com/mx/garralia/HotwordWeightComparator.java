/*
 * Orders HotwordItem objects by ascending weight. It returns 1, -1 or 0 by direct comparison,
 * which cannot overflow the way subtracting two weights could.
 */
package com.mx.garralia;

import java.util.Comparator;

final class HotwordWeightComparator implements Comparator {
    
    final HotwordSourceV2 owner;
    
    HotwordWeightComparator(HotwordSourceV2 source) {
        super();
        owner = source;
    }

    /* (not Java doc)
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    @Override
    public final int compare(Object arg0, Object arg1) {
        // An argument that is not a HotwordItem throws ClassCastException here.
        HotwordItem first = (HotwordItem)arg0;
        HotwordItem second = (HotwordItem)arg1;
        if(first.weight > second.weight) {
            return 1;
        }
        else if(first.weight < second.weight) return -1;
        
        return 0;
    }
    
}
