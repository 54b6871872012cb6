/*
 * Declares the calls a service class receives: two setup calls, then one per Activity callback
 * with that callback's arguments. RecordingService and ServiceClassTest show the order VipEntry
 * uses: setGLSurfaceView first, then init, then the callbacks in the order Android raises them,
 * with restart followed by a second onStart.
 */
package org.cocos2dx.javascript.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

/**
 * A service class named in assets/project.json serviceClassPath. VipEntry creates each one and
 * hands it the GL view, init and the activity's lifecycle calls.
 */
public interface SDKClass {

    void init(Context context);

    void setGLSurfaceView(GLSurfaceView view);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onBackPressed();

    void onConfigurationChanged(Configuration newConfig);

    void onDestroy();

    void onNewIntent(Intent intent);

    void onPause();

    void onRestart();

    void onRestoreInstanceState(Bundle savedInstanceState);

    void onResume();

    void onSaveInstanceState(Bundle outState);

    void onStart();

    void onStop();
}
