/*
 * Checks getFireBaseMessageToken with the PlayServicesMessaging binder installed and without it.
 * It also checks that creating VipMessagingService makes the viprab_messages notification channel.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;

import com.zalmerex.viprab.VipEntry;
import com.zalmerex.viprab.VipMessagingService;
import com.zalmerex.viprab.stubs.PlayServicesMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    @Test
    public void tokenIsAnswered() throws Exception {
        // The binder is installed before start, so Firebase's registration finds it when the test
        // asks for a token.
        PlayServicesMessaging.install();
        Host.start();
        VipEntry.onCallNative("native", "getFireBaseMessageToken", "{}", "t1");
        String answer = Host.scripts(1).get(0);
        // The stub builds the token as app id, then :APA91, then sender, so the regex allows any
        // app id and fixes the sender part.
        assertTrue(answer, answer.matches(".*let ccdata=\\{\"token\":\"[^\"]+:APA91100000000000\"\\};window.viprabJsb.callScriptSuccess\\('t1',ccdata\\).*"));
    }

    @Test
    public void withoutPlayServicesTheFailureIsAnswered() throws Exception {
        Host.start();
        VipEntry.onCallNative("native", "getFireBaseMessageToken", "{}", "t2");
        String answer = Host.scripts(1).get(0);
        // With no binder the token task fails, and the failure message carries the
        // ExecutionException's text.
        assertTrue(answer, answer.contains("callScriptFailed('t2','java.util.concurrent.ExecutionException: java.io.IOException: MISSING_INSTANCEID_SERVICE')"));
    }

    @Test
    public void serviceCreatesTheMessageChannel() {
        // setupService runs only onCreate, so the channel must exist before any message arrives.
        VipMessagingService service = Robolectric.setupService(VipMessagingService.class);
        assertNotNull(service.getSystemService(NotificationManager.class).getNotificationChannel("viprab_messages"));
    }
}
