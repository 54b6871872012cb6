/*
 * Runs vipGoogleSignIn. The call launches the sign-in intent for a result; the test answers it
 * through PlayServicesSignIn or with a cancelled result, then checks the script sent to the
 * engine.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.zalmerex.viprab.VipEntry;
import com.zalmerex.viprab.stubs.PlayServicesSignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void signInAnswersTheChosenAccount() throws Exception {
        AppActivity activity = Host.start();
        VipEntry.onCallNative("native", "vipGoogleSignIn", "{}", "s1");
        PlayServicesSignIn.pickAccount(activity, "1234567890", "id-token-1", "ann@example.com", "Ann", "https://example.com/ann.png");
        String answer = Host.scripts(1).get(0);
        // The answer's keys come in this order, and a deviceInfo object follows photo_url.
        assertTrue(answer, answer.contains("let ccdata={\"id\":\"1234567890\",\"id_token\":\"id-token-1\",\"display_name\":\"Ann\","
                + "\"email\":\"ann@example.com\",\"photo_url\":\"https://example.com/ann.png\",\"deviceInfo\":{"));
        assertTrue(answer, answer.contains("callScriptSuccess('s1',ccdata)"));
    }

    @Test
    public void accountWithoutPhotoIsStillAnswered() throws Exception {
        AppActivity activity = Host.start();
        VipEntry.onCallNative("native", "vipGoogleSignIn", "{}", "s2");
        // org.json drops a key that is put with null, so the account has no photo URL and the
        // answer carries an empty photo_url.
        PlayServicesSignIn.pickAccount(activity, "1234567890", "id-token-1", "ann@example.com", "Ann", null);
        String answer = Host.scripts(1).get(0);
        assertTrue(answer, answer.contains("\"photo_url\":\"\"") && answer.contains("callScriptSuccess('s2',ccdata)"));
    }

    @Test
    public void cancelledSignInAnswersFailure() throws Exception {
        AppActivity activity = Host.start();
        VipEntry.onCallNative("native", "vipGoogleSignIn", "{}", "s3");
        // A cancel with null data only has to give a failure for s3; its message is not fixed.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        String answer = Host.scripts(1).get(0);
        assertTrue(answer, answer.contains("callScriptFailed('s3','"));
    }
}
