package org.cocos2dx.javascript;

import com.zalmerex.viprab.VipEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: AppActivity in Robolectric, then the game's script asks for deviceInfo. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        Host.start();
        VipEntry.onCallNative("native", "deviceInfo", "{}", "1");
        for (String script : Host.scripts()) {
            System.out.println("engine received: " + script);
        }
    }
}
