/*
 * Checks under Robolectric that the running application is MyApplication and is what getInstance
 * returns. It also checks that the float window registered as "float_window" already holds its
 * translation edit and edit-button views, and that KeyValueStore stores, returns and clears a
 * value.
 */
package com.dalteto.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalteto.ocr.util.KeyValueStore;
import com.yhao.floatwindow.FloatWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void theApplicationSetsUpEveryLibraryAndTheFloatWindow() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertEquals(RuntimeEnvironment.getApplication(), MyApplication.getInstance());

        assertNotNull(FloatWindow.get("float_window").getView().findViewById(R.id.translation_edit_infloat));
        assertNotNull(FloatWindow.get("float_window").getView().findViewById(R.id.result_btn_edit));

        KeyValueStore.putValue("token", "abc");
        assertEquals("abc", KeyValueStore.getValue("token"));
        // After clearValues the key reads back as null, not the old value.
        KeyValueStore.clearValues();
        assertNull(KeyValueStore.getValue("token"));
    }
}
