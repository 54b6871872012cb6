/*
 * The account expires an hour from now and grants openid, email and profile whatever the app asked
 * for. No picker is shown, unlike Google Play services.
 */
package com.zalmerex.viprab.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for Google Play services' account picker, which cannot run here. It answers the
 * sign-in intent that the app launched with the account made from the values it is given.
 */
public final class PlayServicesSignIn {

    public static void pickAccount(Activity app, String id, String idToken, String email, String displayName, String photoUrl)
            throws Exception {
        ShadowActivity.IntentForResult launched = shadowOf(app).getNextStartedActivityForResult();
        String account = new JSONObject().put("id", id).put("tokenId", idToken).put("email", email)
                .put("displayName", displayName).put("photoUrl", photoUrl).put("obfuscatedIdentifier", id)
                .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                .put("grantedScopes", new JSONArray().put("openid").put("email").put("profile")).toString();
        Intent result = new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zab(account));
        shadowOf(app).receiveResult(launched.intent, Activity.RESULT_OK, result);
    }
}
