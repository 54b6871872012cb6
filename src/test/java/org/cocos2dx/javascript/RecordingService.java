/*
 * Appends each SDKClass method's name to calls and ignores every argument, so the list holds the
 * exact sequence VipEntry delivered. ServiceClassTest compares that list with Android's lifecycle
 * order.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import org.cocos2dx.javascript.service.SDKClass;

import java.util.ArrayList;
import java.util.List;

/** A service class for the tests' project.json: it records each call that VipEntry hands it. */
public class RecordingService implements SDKClass {

    /**
     * The list is static, shared by every instance and every test in the process, and never
     * cleared here, so a test clears it before starting the activity, as ServiceClassTest does.
     * The ArrayList is not synchronized; in ServiceClassTest every call arrives on the main
     * thread.
     */
    static final List<String> calls = new ArrayList<>();

    public void init(Context context) { calls.add("init"); }

    public void setGLSurfaceView(GLSurfaceView view) { calls.add("setGLSurfaceView"); }

    public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("onActivityResult"); }

    public void onBackPressed() { calls.add("onBackPressed"); }

    public void onConfigurationChanged(Configuration newConfig) { calls.add("onConfigurationChanged"); }

    public void onDestroy() { calls.add("onDestroy"); }

    public void onNewIntent(Intent intent) { calls.add("onNewIntent"); }

    public void onPause() { calls.add("onPause"); }

    public void onRestart() { calls.add("onRestart"); }

    public void onRestoreInstanceState(Bundle savedInstanceState) { calls.add("onRestoreInstanceState"); }

    public void onResume() { calls.add("onResume"); }

    public void onSaveInstanceState(Bundle outState) { calls.add("onSaveInstanceState"); }

    public void onStart() { calls.add("onStart"); }

    public void onStop() { calls.add("onStop"); }
}
