/*
 * Installs the billing, referrer and messaging binders, starts the activity and prints every
 * script the engine got. It asserts nothing, so it fails only on an exception.
 */
package org.cocos2dx.javascript;

import com.zalmerex.viprab.VipEntry;
import com.zalmerex.viprab.stubs.PlayServicesMessaging;
import com.zalmerex.viprab.stubs.PlayStoreBilling;
import com.zalmerex.viprab.stubs.PlayStoreReferrer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: AppActivity in Robolectric with the stand-ins installed, then the game's script asks for deviceInfo. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        PlayStoreBilling.install().addProduct("gems_100", "100 gems", 4990000, "USD");
        PlayStoreReferrer.install("utm_source=example", 1700000000, 1700000100, "1.0");
        PlayServicesMessaging.install();
        Host.start();
        VipEntry.onCallNative("native", "deviceInfo", "{}", "1");
        // Host.scripts() does not wait, so answers still running on library threads are not
        // printed.
        for (String script : Host.scripts()) {
            System.out.println("engine received: " + script);
        }
    }
}
