/*
 * Checks getPkgInstallAttr with and without the PlayStoreReferrer binder. With the binder, the
 * referrer details lead the answer and network Organic ends it. Without it, only network is
 * answered.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertTrue;

import com.zalmerex.viprab.VipEntry;
import com.zalmerex.viprab.stubs.PlayStoreReferrer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {

    @Test
    public void answerMergesReferrerWithAdjust() throws Exception {
        // The click and begin times reappear as the server-side times in the expected answer.
        PlayStoreReferrer.install("utm_source=ads", 1700000000, 1700000100, "2.0.1");
        Host.start();
        VipEntry.onCallNative("native", "getPkgInstallAttr", "{}", "r1");
        String answer = Host.scripts(1).get(0);
        // Gson's default HTML-safe escaping writes the = in the referrer as a unicode escape.
        assertTrue(answer, answer.contains("let ccdata={\"referrerClickTs\":1700000000,\"installReferrer\":\"utm_source\\u003dads\","
                + "\"installBeginTs\":1700000100,\"googlePlayInstant\":false,\"installVersion\":\"2.0.1\",\"installBeginServerTs\":1700000100,"
                + "\"referrerClickServerTs\":1700000000,\"network\":\"Organic\"};window.viprabJsb.callScriptSuccess('r1',ccdata)"));
    }

    @Test
    public void withoutPlayStoreOnlyAdjustIsAnswered() throws Exception {
        // With no referrer service installed, the call still answers success and carries only the
        // network.
        Host.start();
        VipEntry.onCallNative("native", "getPkgInstallAttr", "{}", "r2");
        assertTrue(Host.scripts(1).get(0).contains("let ccdata={\"network\":\"Organic\"};"));
    }
}
