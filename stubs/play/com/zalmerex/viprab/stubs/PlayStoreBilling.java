/*
 * Serves sku details, purchases, buy intents and consume from in-memory maps. It ignores
 * apiVersion, packageName and extras, and it ignores type, so in-app and subscription items are
 * not told apart as Google Play keeps them. zzb always reports billing supported, and the other
 * calls give a fixed error or null.
 */
package com.zalmerex.viprab.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import com.android.billingclient.api.ProxyBillingActivity;
import com.google.android.gms.internal.play_billing.zzd;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Google Play Store's billing service, which cannot run here: a Binder for the
 * billing client's service interface, installed as package com.android.vending. It sells the
 * products it is given, owns nothing at first, and its payment dialog answers cancelled unless a
 * test sets userPays.
 */
public class PlayStoreBilling extends Binder implements zzd {

    private static final String ACTION = "com.android.vending.billing.InAppBillingService.BIND";

    /** The user's answer at the payment dialog. */
    public boolean userPays;

    private final Map<String, String> products = new LinkedHashMap<>();
    private final Map<String, String> owned = new LinkedHashMap<>();
    private String skuBeingBought;

    public static PlayStoreBilling install() {
        PlayStoreBilling store = new PlayStoreBilling();
        ComponentName service = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        Intent bind = new Intent(ACTION).setPackage("com.android.vending").setComponent(service);
        Packages.installService(bind, service, 80837300, store);
        return store;
    }

    private PlayStoreBilling() {
        attachInterface(this, "com.android.vending.billing.IInAppBillingService");
    }

    public synchronized void addProduct(String sku, String title, long priceMicros, String currency) throws JSONException {
        // The price reads as currency code, a space and two decimals, so 4990000 micros give "USD
        // 4.99". Google Play formats prices with the user's locale and currency symbol.
        String price = String.format(Locale.US, "%s %.2f", currency, priceMicros / 1e6);
        products.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("title", title)
                .put("description", title).put("price", price).put("price_amount_micros", priceMicros)
                .put("price_currency_code", currency).toString());
    }

    /** The user already owns sku; returns the purchase's JSON. */
    public synchronized String own(String sku) throws JSONException {
        String token = UUID.randomUUID().toString();
        String json = new JSONObject().put("orderId", "GPA." + token).put("productId", sku).put("purchaseToken", token)
                .put("purchaseState", 1).put("packageName", RuntimeEnvironment.getApplication().getPackageName())
                .put("purchaseTime", System.currentTimeMillis()).toString();
        owned.put(token, json);
        return json;
    }

    /** The payment dialog that the app's billing flow opens answers: paid if userPays, else cancelled. */
    public void answerPaymentDialog(Activity app) throws Exception {
        Intent launch;
        for (int wait = 0; (launch = shadowOf(app).getNextStartedActivity()) == null && wait < 1000; wait++) {
            Thread.sleep(10); // the billing client launches the flow from its own thread
        }
        ProxyBillingActivity proxy = Robolectric.buildActivity(ProxyBillingActivity.class, launch).setup().get();
        Intent result = new Intent().putExtra("RESPONSE_CODE", userPays ? 0 : 1);
        if (userPays) {
            String json = own(skuBeingBought);
            result.putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", sign(json));
        }
        shadowOf(proxy).callOnActivityResult(100, userPays ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
    }

    private static String sign(String json) throws Exception {
        // The signature is a bare SHA-256 digest of the JSON in Base64, not an RSA signature under
        // the app's key as Google Play gives, so it fails any real signature check.
        return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(json.getBytes()), Base64.NO_WRAP);
    }

    private static Bundle answer(int responseCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", responseCode);
        return bundle;
    }

    @Override
    public int zzb(int apiVersion, String packageName, String type) {
        return 0; // isBillingSupported
    }

    @Override
    public synchronized Bundle zzl(int apiVersion, String packageName, String type, Bundle skus, Bundle extras) {
        ArrayList<String> details = new ArrayList<>(); // getSkuDetails
        for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
            if (products.containsKey(sku)) {
                details.add(products.get(sku));
            }
        }
        Bundle bundle = answer(0);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public synchronized Bundle zzj(int apiVersion, String packageName, String type, String continuationToken, Bundle extras) {
        // Every owned purchase comes back in one page; the continuation token is never read or
        // set.
        ArrayList<String> skus = new ArrayList<>(); // getPurchases
        ArrayList<String> signatures = new ArrayList<>();
        try {
            for (String json : owned.values()) {
                skus.add(new JSONObject(json).getString("productId"));
                signatures.add(sign(json));
            }
        } catch (Exception e) {
            return answer(6);
        }
        Bundle bundle = answer(0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned.values()));
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public synchronized Bundle zzg(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extras) {
        // Only the last requested sku is kept, so answerPaymentDialog grants whatever getBuyIntent
        // saw last.
        skuBeingBought = sku; // getBuyIntent
        Intent dialog = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
        Bundle bundle = answer(0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, dialog, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public synchronized Bundle zze(int apiVersion, String packageName, String purchaseToken, Bundle extras) {
        return answer(owned.remove(purchaseToken) != null ? 0 : 8); // consume: 8 is "item not owned"
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    // Calls that the app's jobs do not reach; a null bundle reads as an error.
    public int zza(int a, String b, String c) { return 3; }
    public int zzc(int a, String b, String c, Bundle d) { return 3; }
    public Bundle zzd(int a, String b, String c, Bundle d) { return null; }
    public Bundle zzf(int a, String b, String c, String d, String e) { return null; }
    public Bundle zzh(int a, String b, String c, String d, Bundle e) { return null; }
    public Bundle zzi(int a, String b, String c, String d) { return null; }
    public Bundle zzk(int a, String b, String c, Bundle d) { return null; }
    public Bundle zzm(int a, String b, String c, String d, Bundle e) { return null; }
}
