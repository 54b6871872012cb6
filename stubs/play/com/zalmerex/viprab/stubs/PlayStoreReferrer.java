package com.zalmerex.viprab.stubs;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

/**
 * Stand-in for the Google Play Store's install-referrer service, which cannot run here: a Binder
 * for the install referrer client's service interface, installed as package com.android.vending.
 * It answers the install's referrer details that it is given.
 */
public class PlayStoreReferrer extends IGetInstallReferrerService.Stub {

    private final Bundle details = new Bundle();

    public static PlayStoreReferrer install(String referrer, long clickSeconds, long installBeginSeconds, String installVersion) {
        PlayStoreReferrer store = new PlayStoreReferrer();
        store.details.putString("install_referrer", referrer);
        store.details.putLong("referrer_click_timestamp_seconds", clickSeconds);
        store.details.putLong("install_begin_timestamp_seconds", installBeginSeconds);
        store.details.putLong("referrer_click_timestamp_server_seconds", clickSeconds);
        store.details.putLong("install_begin_timestamp_server_seconds", installBeginSeconds);
        store.details.putBoolean("google_play_instant", false);
        store.details.putString("install_version", installVersion);
        ComponentName service = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        Intent bind = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(service);
        Packages.installService(bind, service, 80837300, store);
        return store;
    }

    @Override
    public Bundle c(Bundle request) {
        return details;
    }
}
