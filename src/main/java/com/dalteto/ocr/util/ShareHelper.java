package com.dalteto.ocr.util;

import android.content.Context;
import android.content.Intent;

/**
 * Hands text to other apps through the system's share sheet.
 */
public class ShareHelper {

    public void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, null));
    }
}
