package com.dalteto.ocr.util;

import com.dalteto.ocr.data.RecentPathStore;

/**
 * Ends the current working session: the remembered image path is cleared.
 */
public class SessionHelper {

    public static void reset() {
        RecentPathStore.getInstance().setPath(null);
    }
}
