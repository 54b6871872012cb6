package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** The Android host's part: starts AppActivity as Android would and reads what the engine got. */
public final class Host {

    public static AppActivity start() {
        prepare();
        return Robolectric.setupActivity(AppActivity.class);
    }

    /** The host's step before the activity: Android creates the manifest's FirebaseInitProvider. */
    public static void prepare() {
        FirebaseApp.clearInstancesForTest();
        RuntimeEnvironment.getApplication().getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE)
                .edit().putBoolean("auto_init", false).commit();
        Robolectric.buildContentProvider(FirebaseInitProvider.class).create();
    }

    /** Runs what waits on the main looper (the engine's GL thread here), then the scripts it evaluated. */
    public static List<String> scripts() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag("evalString").stream().map(log -> log.msg).collect(Collectors.toList());
    }
}
