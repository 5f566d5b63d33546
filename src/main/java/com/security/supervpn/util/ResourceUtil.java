/*
 * Maps input to drawable IDs by building a resource name and looking it up with getIdentifier,
 * which returns 0 when no such drawable exists; in that case a fixed fallback drawable is
 * returned.
 */
package com.security.supervpn.util;

import android.content.Context;

import com.security.supervpn.R;

public class ResourceUtil {
    public static int getFlagFromCountryShort(Context context, String shortName) {
        // Uses the first two letters in lower case, so "US" or "usa" gives ic_flag_us; a name
        // shorter than two characters makes substring throw.
        String cutShortName = "ic_flag_" + shortName.toLowerCase().substring(0, 2);
        int resouceID = context.getResources().getIdentifier(cutShortName, "drawable", context.getPackageName());
        if (resouceID == 0) {
            resouceID = R.drawable.ic_flag_a_placeholder;
        }
        return resouceID;
    }

    public static int getMapFromLocationIndex(Context context, int index){
        String icon = "background_wm_" + index;
        int resouceID = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
        if (resouceID == 0) {
            resouceID = R.drawable.background_wm_0;
        }
        return resouceID;
    }
}
