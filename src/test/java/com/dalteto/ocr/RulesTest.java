/*
 * Checks two pieces of app-wide logic under Robolectric. The first is UsageCounter's daily count:
 * it is kept as "date=count" lines in a file and reported through a static callback. The second is
 * AnalyticsTracker's handling of event values, read back from the log lines under the
 * FirebaseAnalytics tag.
 */
package com.dalteto.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.dalteto.ocr.util.AnalyticsTracker;
import com.dalteto.ocr.util.UsageCounter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The rules the app rests on: the daily count and the analytics events. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void theCountGrowsOrShrinksByTheChangeAndANewDayStartsAtTen() throws Exception {
        // Marks external storage as mounted before the counter file is created or read.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        List<Integer> counts = new ArrayList<>();
        UsageCounter.setCallback(counts::add);
        File file = new File(UsageCounter.getCounterFilePath());
        file.getParentFile().mkdirs();
        // Seeds today's line with 7; adding 2 and then taking 3 should report 9 and then 6, so
        // true adds and false subtracts.
        Files.write(file.toPath(), (UsageCounter.getTodayDate() + "=7").getBytes("UTF-8"));
        UsageCounter.changeUseCount(2, true);
        UsageCounter.changeUseCount(3, false);
        assertEquals(9, (int) counts.get(0));
        assertEquals(6, (int) counts.get(1));

        // The file now has only an old date, so refreshing finds no line for today and reports 10
        // as the new day's start.
        Files.write(file.toPath(), "19990101=4".getBytes("UTF-8"));
        UsageCounter.refreshUseCount();
        assertEquals(10, (int) counts.get(2));
        UsageCounter.changeUseCount(1, false);
        assertEquals(9, (int) counts.get(3));
        // The old line is kept and today's line is appended with 10 - 1 = 9, each line ending in a
        // newline.
        assertEquals("19990101=4\n" + UsageCounter.getTodayDate() + "=9\n",
                new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        // Clears the static callback so later tests do not add to this list.
        UsageCounter.setCallback(null);
    }

    @Test
    public void longEventValuesAreShortenedAndNullValuesLeftOut() {
        AnalyticsTracker.logViewShow("MainActivity", null);
        // A fresh char array holds NUL characters, so replacing them gives 150 'x' characters.
        String longText = new String(new char[150]).replace('\0', 'x');
        AnalyticsTracker.logError("ocr", longText);
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            events.add(item.msg);
        }
        // The last two log lines are the two events just sent, in the order they were sent.
        String shown = events.get(events.size() - 2);
        assertTrue(shown, shown.startsWith("ViewShow") && shown.contains("viewName=MainActivity") && !shown.contains("label"));
        String error = events.get(events.size() - 1);
        // The value must end right after its first 99 characters, followed by a closing brace or
        // comma, so the 150-character text is cut to 99.
        assertTrue(error, error.contains("msg=" + longText.substring(0, 99) + "}") || error.contains("msg=" + longText.substring(0, 99) + ","));
    }
}
