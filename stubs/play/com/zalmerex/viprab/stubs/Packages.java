/*
 * Registers the package once, with the given version only if it was absent. It then makes binding
 * bindIntent resolve to service and connect to binder.
 */
package com.zalmerex.viprab.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Puts a stand-in's service into Robolectric's package manager, as if its app were installed. */
final class Packages {

    static void installService(Intent bindIntent, ComponentName service, int versionCode, IBinder binder) {
        PackageManager manager = RuntimeEnvironment.getApplication().getPackageManager();
        ShadowPackageManager shadow = shadowOf(manager);
        try {
            manager.getPackageInfo(service.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException absent) {
            PackageInfo info = new PackageInfo();
            info.packageName = service.getPackageName();
            info.versionCode = versionCode;
            shadow.installPackage(info);
        }
        shadow.addServiceIfNotPresent(service);
        shadow.addIntentFilterForService(service, new IntentFilter(bindIntent.getAction()));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bindIntent, service, binder);
    }
}
