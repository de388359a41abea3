/*
 * Each method looks up a service through UGCServiceManager with the nested token class, ignores
 * the result, and returns a fixed value: false for isInUgcStory, zero for the two ids.
 */
package com.bytedance.ugc.glue.model;

import com.bytedance.ugc.ugcwidget.UGCServiceManager;

public class UgcCellRefUtils {
    public static boolean isInUgcStory(Object data) {
        UGCServiceManager.getService(UgcServiceToken.class);
        return false;
    }

    public static long getUserId(Object data) {
        UGCServiceManager.getService(UgcServiceToken.class);
        return 0;
    }

    public static long getId(Object data) {
        UGCServiceManager.getService(UgcServiceToken.class);
        return 0;
    }


    /**
     * Serves only as the lookup key passed to UGCServiceManager.getService by the methods above.
     */
    public static class UgcServiceToken {
    }
}
