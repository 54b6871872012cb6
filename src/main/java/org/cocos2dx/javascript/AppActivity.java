/*
 * Builds a GLSurfaceView as the whole screen and, during onCreate, passes it and then the activity
 * itself to the single VipEntry instance. Every later callback calls the superclass first and then
 * VipEntry with the same arguments. The order inside onCreate matters: ServiceClassTest expects
 * each service class to get setGLSurfaceView before init, and both before onStart.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.zalmerex.viprab.VipEntry;

import org.cocos2dx.lib.Cocos2dxActivity;

/** The start: the game's activity. It hands its GL view and its lifecycle to VipEntry. */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new view is made on every onCreate, so a recreated activity hands VipEntry a different
        // view from the one it got before.
        GLSurfaceView glSurfaceView = new GLSurfaceView(this);
        setContentView(glSurfaceView);
        VipEntry.getInstance().attachGlView(glSurfaceView, this);
        // init registers activity-result launchers, which androidx allows only before STARTED.
        VipEntry.getInstance().init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // VipEntry is told of every result, including results that the activity-result launchers
        // already took through super.
        super.onActivityResult(requestCode, resultCode, data);
        VipEntry.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed may finish the activity before VipEntry hears of the press, so
        // VipEntry cannot hold back the default back handling from here.
        super.onBackPressed();
        VipEntry.getInstance().onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        VipEntry.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VipEntry.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        VipEntry.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        VipEntry.getInstance().onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        VipEntry.getInstance().onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        VipEntry.getInstance().onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        VipEntry.getInstance().onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        VipEntry.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        VipEntry.getInstance().onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        VipEntry.getInstance().onStop();
    }
}
