/*
 * runOnGLThread posts to the main looper, while the engine queues the task on its GL render
 * thread.
 */
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;

import androidx.activity.ComponentActivity;

/**
 * Stand-in for the Cocos2d-x engine's activity, which cannot run here. The engine's GL thread is
 * played by the main looper: runOnGLThread posts the task there.
 */
public class Cocos2dxActivity extends ComponentActivity {

    private final Handler glThread = new Handler(Looper.getMainLooper());

    public void runOnGLThread(Runnable runnable) {
        glThread.post(runnable);
    }
}
