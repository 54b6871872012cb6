/*
 * evalString only writes each script to the log at info level, and no script runs.
 */
package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for the Cocos2d-x engine's script bridge, which cannot run here. The engine would
 * evaluate the script in the game's JavaScript; this stand-in logs it under the tag "evalString".
 */
public class Cocos2dxJavascriptJavaBridge {

    public static void evalString(String script) {
        Log.i("evalString", script);
    }
}
