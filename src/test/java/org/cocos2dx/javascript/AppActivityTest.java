/*
 * Starts the activity with no billing, referrer or messaging binders and asks for deviceInfo under
 * callback id cb1. It expects one success script whose data carries Build.MODEL as deviceModel.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.zalmerex.viprab.VipEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startedAppAnswersDeviceInfo() throws Exception {
        Host.start();
        VipEntry.onCallNative("native", "deviceInfo", "{}", "cb1");
        List<String> scripts = Host.scripts();
        // Exactly one script means that startup itself evaluates none.
        assertEquals(1, scripts.size());
        assertTrue(scripts.get(0), scripts.get(0).contains("callScriptSuccess('cb1',ccdata)"));
        assertTrue(scripts.get(0), scripts.get(0).contains("\"deviceModel\":\"" + Build.MODEL + "\""));
    }
}
