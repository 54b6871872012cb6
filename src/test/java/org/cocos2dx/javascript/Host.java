/*
 * Gives the tests one way to start AppActivity and to see what VipEntry sent the engine. start
 * calls prepare, which resets Firebase state left in the process by earlier tests, and then runs
 * the activity up to resumed. Scripts are read back from the evalString log tag. Every read first
 * idles the main looper, where runOnGLThread posts, and await polls for answers that come from
 * library threads.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.provider.FirebaseInitProvider;
import com.zalmerex.viprab.VipEntry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** The Android host's part: starts AppActivity as Android would and reads what the engine got. */
public final class Host {

    public static AppActivity start() throws Exception {
        prepare();
        // setupActivity takes the activity through create, start and resume, so VipEntry's init
        // has run by the time this returns.
        return Robolectric.setupActivity(AppActivity.class);
    }

    /** The host's step before the activity: Android creates the manifest's FirebaseInitProvider. */
    public static void prepare() throws Exception {
        // Drops the FirebaseApp instances of earlier tests, so the provider below makes a fresh
        // default app.
        FirebaseApp.clearInstancesForTest();
        Field tokenStore = FirebaseMessaging.class.getDeclaredField("store"); // static, kept between tests
        tokenStore.setAccessible(true);
        tokenStore.set(null, null);
        // With messaging auto-init off, Firebase fetches no token at startup, only when a test
        // asks for one. commit writes the setting before the provider reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE)
                .edit().putBoolean("auto_init", false).commit();
        Robolectric.buildContentProvider(FirebaseInitProvider.class).create();
    }

    /** Runs what waits on the main looper (the engine's GL thread here), then the scripts it evaluated. */
    public static List<String> scripts() {
        shadowOf(Looper.getMainLooper()).idle();
        // ShadowLog keeps every entry since the test began, so the list is cumulative and in
        // evaluation order.
        return ShadowLog.getLogsForTag("evalString").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /** The scripts once there are count of them: answers may come from the libraries' threads. */
    public static List<String> scripts(int count) throws InterruptedException {
        await(() -> scripts().size() >= count);
        return scripts();
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is tested before each wait, so a condition that already holds returns at
        // once; otherwise it polls every 10 ms.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; the engine got " + scripts());
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until VipEntry's billing client has connected to the Play Store. */
    public static void awaitBilling() throws Exception {
        // getDeclaredField ties this to VipEntry's private name billingClient, and get(null) works
        // only because the field is static.
        Field client = VipEntry.class.getDeclaredField("billingClient");
        client.setAccessible(true);
        await(() -> {
            try {
                return ((BillingClient) client.get(null)).isReady();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }
}
