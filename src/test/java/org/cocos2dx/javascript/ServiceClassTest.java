/*
 * Drives AppActivity through each lifecycle step with an ActivityController. It checks that
 * RecordingService saw every call once and in order.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)

public class ServiceClassTest {

    @Test
    public void serviceClassGetsInitAndEveryLifecycleCall() throws Exception {
        // Only prepare runs here, because the test builds the activity itself instead of calling
        // Host.start.
        Host.prepare();
        RecordingService.calls.clear();
        // setup with a Bundle also restores state, which is why onRestoreInstanceState falls
        // between onStart and onResume.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup(new Bundle());
        controller.get().onActivityResult(1, 0, null);
        controller.get().onBackPressed();
        // The expected list has onConfigurationChanged and no destroy-create pair, so the activity
        // handles this change without being recreated.
        controller.configurationChange(new Configuration());
        // restart raises onRestart and then onStart, so onStart appears twice in the list.
        controller.newIntent(new Intent()).pause().saveInstanceState(new Bundle()).stop().restart().destroy();
        assertEquals(Arrays.asList("setGLSurfaceView", "init", "onStart", "onRestoreInstanceState", "onResume",
                "onActivityResult", "onBackPressed", "onConfigurationChanged", "onNewIntent", "onPause",
                "onSaveInstanceState", "onStop", "onRestart", "onStart", "onDestroy"), RecordingService.calls);
    }
}
