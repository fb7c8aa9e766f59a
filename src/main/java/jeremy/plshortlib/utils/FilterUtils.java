/*
 * Drops each built-in filter whose name contains the text none and returns the rest in their
 * original order, as a list or as an array.
 */
package jeremy.plshortlib.utils;

import com.qiniu.pili.droid.shortvideo.PLBuiltinFilter;

import java.util.ArrayList;

public class FilterUtils {
    public static ArrayList<PLBuiltinFilter> changeFilterArray(PLBuiltinFilter[] mFilters) {
        ArrayList<PLBuiltinFilter> nfilters = new ArrayList<>();
        for (PLBuiltinFilter f : mFilters) {
            // The match is a case-sensitive substring test, so any name with none anywhere inside
            // it is dropped.
            if (!f.getName().contains("none"))
                nfilters.add(f);
        }
        return nfilters;
    }

    public static PLBuiltinFilter[] changeFilters(PLBuiltinFilter[] mFilters) {
        ArrayList<PLBuiltinFilter> nfilterArray = changeFilterArray(mFilters);
        PLBuiltinFilter[] nfilters = new PLBuiltinFilter[nfilterArray.size()];
        // toArray fills the presized array, so its length equals the number of filters kept.
        nfilters = nfilterArray.toArray(nfilters);
        return nfilters;
    }
}
