/*
 * Checks requestPermission: with notifications off, VipEntry asks for POST_NOTIFICATIONS and
 * answers the callback once the user's result comes back. A grant gives success and a refusal
 * gives a fixed failure. A last test checks that buy with no sku answers the action's parameter
 * failure.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.pm.PackageManager;

import com.zalmerex.viprab.VipEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    /** Notifications are off, so the permission is asked for; the user answers it. */
    private static String answerAfterUserSays(int grantResult) throws Exception {
        AppActivity activity = Host.start();
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        VipEntry.onCallNative("native", "requestPermission", "{}", "n1");
        // Robolectric records the request instead of showing a dialog. Feeding the result back
        // with the same request code lets the activity route it to the launcher that asked.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {grantResult});
        return Host.scripts(1).get(0);
    }

    @Test
    public void grantedPermissionAnswersSuccess() throws Exception {
        assertTrue(answerAfterUserSays(PackageManager.PERMISSION_GRANTED).contains("callScriptSuccess('n1',ccdata)"));
    }

    @Test
    public void refusedPermissionAnswersFailure() throws Exception {
        String answer = answerAfterUserSays(PackageManager.PERMISSION_DENIED);
        assertTrue(answer, answer.contains("callScriptFailed('n1','Notifications permission is not granted')"));
    }

    @Test
    public void missingKeyAnswersTheActionsFailure() throws Exception {
        Host.start();
        // The params have no sku, and the expected message joins buy and its text with no space
        // between them.
        VipEntry.onCallNative("native", "buy", "{}", "e1");
        assertTrue(Host.scripts(1).get(0).contains("callScriptFailed('e1','buyfunction name or params is not correct')"));
    }
}
