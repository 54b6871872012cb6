package com.zalmerex.viprab;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.service.SDKClass;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;

public class VipEntry implements PurchasesUpdatedListener {


    private static Gson gson;

    /**
     * getIdentifier returns 0 when no resource matches. appContext must already be set by
     * attachGlView or init.
     */
    public static int getResourceId(String name, String type) {
        Resources resources = appContext.getResources();
        return resources.getIdentifier(name, type, appContext.getPackageName());
    }


    private static VipEntry instance;
    private List<SDKClass> sdkClasses;


    /**
     * The instance is created lazily without locking, so the first call must come from a single
     * thread.
     */
    public static VipEntry getInstance() {
        if (instance == null) {
            instance = new VipEntry();
        }
        return instance;

    }


    private static Context appContext;

    private static BillingClient billingClient;
    private static ActivityResultLauncher<Intent> signInLauncher;

    private static String productsCallbackId;
    private static String purchaseCallbackId;
    private static String pendingSignInCallbackId;

    private static InstallReferrerClient installReferrerClient;

    private static int referrerRetryCount = 0;
    private static int maxReferrerRetries = 5;

    /**
     * appContext must be the AppActivity passed to attachGlView or init, or this cast throws.
     */
    public static AppActivity getActivity() {
        return ((AppActivity) appContext);
    }

    private static String logTag = "SDKWapper";


    private static void requestNotificationPermission(final String callbackId) {
        // If this check passes, no permission request is made.
        if (NotificationManagerCompat.from(getActivity().getApplicationContext()).areNotificationsEnabled()) {

            callScriptSuccess(callbackId, new JsonObject());
            return;
        }


        // POST_NOTIFICATIONS is a runtime permission only from API 33. Below that it cannot be
        // requested, so failure is reported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int permissionState = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS);
            if (permissionState == PackageManager.PERMISSION_GRANTED) {

                callScriptSuccess(callbackId, new JsonObject());
                return;
            }

            // Each request registers a new launcher, keyed by this callback id, whose result is routed
            // to it. The registry's keyed register works after the activity has started.
            ActivityResultLauncher<String> requestPermissionLauncher = getActivity().getActivityResultRegistry().register("requestPermission" + callbackId, new ActivityResultContracts.RequestPermission(), (isGranted) -> {
                onNotificationPermissionResult(callbackId, isGranted);
            });
            requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        } else {
            notifyFailure(callbackId, "Notifications permission is not granted");
        }


    }

    private static JsonObject buildDeviceInfo() {
        String model = Build.MODEL;
        String osVersion = Build.VERSION.RELEASE;
        String countryCode = Locale.getDefault().getCountry();
        String brand = Build.BRAND;
        String deviceId = "";

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("deviceModel", model);
        jsonObject.addProperty("osVersion", osVersion);
        jsonObject.addProperty("deviceId", deviceId);
        jsonObject.addProperty("country", countryCode);
        jsonObject.addProperty("deviceBrand", brand);
        return jsonObject;


    }

    private static void requestFcmToken(String callbackId) {

        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> onFcmTokenReceived(callbackId, token))
                .addOnFailureListener(exception -> onFcmTokenFailed(callbackId, exception));


    }


    public static void startGoogleSignIn() {

        Log.e(logTag, "vipGoogleSignIn function invoked");
        // getResourceId returns 0 when google_client_id is absent, and getString then throws
        // Resources.NotFoundException.
        String clientId = appContext.getResources().getString(getResourceId("google_client_id", "string"));

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(clientId).requestEmail().build();


        GoogleSignInClient signInClient = GoogleSignIn.getClient(appContext, gso);
        Intent signInIntent = signInClient.getSignInIntent();

        // signInLauncher is registered in initBilling, so init must run before the first sign-in.
        signInLauncher.launch(signInIntent);


    }


    public static void onCallNative(String type, String action, String argsJson, String callbackId) {
        try {
            // If the JSON is malformed, or a key the chosen action needs is missing or has the
            // wrong type, an exception is thrown and reported as a failure by the catch. An action
            // matching no branch returns without any callback.
            JsonObject params = gson.fromJson(argsJson, JsonObject.class);


            if (action.equals("vipGoogleSignIn")) {
                Log.e(logTag, "callNative function vipGoogleSignIn");
                // The sign-in outcome is delivered to this id from onSignInResult.
                pendingSignInCallbackId = callbackId;
                startGoogleSignIn();
            } else if (action.equals("deviceInfo")) {
                JsonObject deviceInfo = buildDeviceInfo();
                JsonObject result = new JsonObject();
                result.add("deviceInfo", deviceInfo);
                callScriptSuccess(callbackId, result);
            } else if (action.equals("getPkgInstallAttr")) {

                // Adjust keys are merged into the referrer object. JsonObject.add replaces an
                // existing key, so Adjust values win on a clash.
                JsonObject referrerInfo = getInstallReferrerInfo();
                JsonObject adjustAttribution = getAdjustAttribution();
                for (String key : adjustAttribution.keySet()) {

                    referrerInfo.add(key, adjustAttribution.get(key));
                }


                callScriptSuccess(callbackId, referrerInfo);

            } else if (action.equals("requestPermission")) {
                requestNotificationPermission(callbackId);

            } else if (action.equals("getFireBaseMessageToken")) {
                requestFcmToken(callbackId);
            } else if (action.equals("buy")) {
                // Only one buy callback id is kept. A later buy replaces it, and every
                // onPurchasesUpdated result is addressed to the latest id.
                purchaseCallbackId = callbackId;
                buyProduct(params.get("sku").getAsString());
            } else if (action.equals("getProducts")) {

                // Only one products callback id is kept. A later query replaces it.
                productsCallbackId = callbackId;

                JsonArray skusArray = params.getAsJsonArray("skus");


                List<String> skuList = new ArrayList<>();
                int size = skusArray.size();

                for (int i = 0; i < size; i++) {

                    skuList.add(skusArray.get(i).getAsString());
                }

                querySkuDetails(skuList);
            } else if (action.equals("consumeAction")) {
                consumePurchase(params, callbackId);
            }

        } catch (Exception exception) {

            Log.e(logTag, "callNative function exception" + exception);
            // The action name is joined directly to the message text.
            notifyFailure(callbackId, action + "function name or params is not correct");
        }

    }

    private static void onNotificationPermissionResult(String callbackId, Boolean granted) {


        if (granted) {
            callScriptSuccess(callbackId, new JsonObject());


        } else {
            notifyFailure(callbackId, "Notifications permission is not granted");
        }


    }


    private static void onSignInResult(ActivityResult result) {


        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
        try {
            JsonObject deviceInfo = buildDeviceInfo();
            // getResult throws ApiException when sign-in is cancelled or fails. The catch answers
            // the pending sign-in callback with the failure.
            GoogleSignInAccount account = task.getResult(ApiException.class);

            JsonObject params = new JsonObject();
            params.addProperty("id", account.getId());
            params.addProperty("id_token", account.getIdToken());


            params.addProperty("display_name", account.getDisplayName());
            params.addProperty("email", account.getEmail());
            params.addProperty("photo_url", account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString());

            // deviceInfo 字段加入 params
            params.add("deviceInfo", deviceInfo);

            System.out.println("googlel signin success" + params);


            callScriptSuccess(pendingSignInCallbackId, params);

        } catch (Exception e) {

            System.out.println("googlel signin failed" + e);
            notifyFailure(pendingSignInCallbackId, e.getMessage());

        }


    }


    public static void callScriptSuccess(String callbackId, JsonObject result) {

        String resultString = "{}";
        if (result != null) {
            resultString = gson.toJson(result);
        }

        StringBuilder sb = new StringBuilder();
        sb.append("(function(){");
        sb.append("let ccdata=");
        sb.append(resultString);
        sb.append(";");
        // The callback id goes between single quotes inside the script, so it must not contain a
        // quote, backslash or line break. The result is inserted as Gson JSON text, which is valid
        // as a JavaScript object literal.
        sb.append(String.format("window.viprabJsb.callScriptSuccess('%s',ccdata);", callbackId));
        sb.append("ccdata=null;");
        sb.append("})()");


        ((Cocos2dxActivity) appContext).runOnGLThread(() -> evalScriptSuccess(sb));


    }

    public static void sendNativeEvent(String event, JsonObject data) {


        String dataString = gson.toJson(data);

        StringBuilder sb = new StringBuilder();

        sb.append("(function(){");
        sb.append("let ccdata=");
        sb.append(dataString);
        sb.append(";");
        sb.append(String.format("window.viprabJsb.sendNativeEvent('%s',ccdata);", event));
        sb.append("ccdata=null;");

        sb.append("})()");


        ((Cocos2dxActivity) appContext).runOnGLThread(() -> evalNativeEvent(sb));


    }

    private static void evalScriptSuccess(StringBuilder sb) {
        Cocos2dxJavascriptJavaBridge.evalString(sb.toString());
    }

    private static void evalNativeEvent(StringBuilder sb) {
        Cocos2dxJavascriptJavaBridge.evalString(sb.toString());

    }

    public static void notifyFailure(String callbackId, String reason) {

        ((Cocos2dxActivity) appContext).runOnGLThread(() -> callScriptFailed(callbackId, reason));


    }

    private static void evalFailed(StringBuilder sb) {
        Cocos2dxJavascriptJavaBridge.evalString(sb.toString());

    }

    /**
     * This evaluates the script directly, so it must only run on the GL thread. notifyFailure
     * posts it there.
     */
    private static void callScriptFailed(String callbackId, String reason) {

        StringBuilder sb = new StringBuilder();

        sb.append("(function () {");

        // Both the callback id and the reason are placed unescaped between single quotes, so
        // neither may contain a quote, backslash or line break.
        sb.append(String.format("window.viprabJsb.callScriptFailed('%s','%s')", callbackId, reason));

        sb.append("})()");

        evalFailed(sb);


    }

    private static void sendPurchaseResult(Purchase purchase, boolean isResult) {

        JsonObject data = new JsonObject();

        String originalJson = purchase.getOriginalJson();


        JsonObject jsonInfo = gson.fromJson(originalJson, JsonObject.class);

        data.addProperty("productId", jsonInfo.get("productId").getAsString());

        data.addProperty("type", "inapp");

        data.addProperty("receipt", purchase.getPurchaseToken());
        data.addProperty("originalJson", originalJson);


        data.addProperty("orderId", purchase.getOrderId());

        data.addProperty("signature", purchase.getSignature());

        // If there is no pending buy callback id, or the call is not a direct result, the purchase
        // is broadcast as the pay_google_notice event.
        if (isResult && VipEntry.purchaseCallbackId != null) {


            callScriptSuccess(VipEntry.purchaseCallbackId, data);
        } else {


            sendNativeEvent("pay_google_notice", data);

        }


    }

    private static void buyProduct(String sku) {


        // Owned in-app purchases are checked before any billing flow starts. If one matches the
        // sku, it is returned to the buy callback and no flow is launched.
        billingClient.queryPurchasesAsync("inapp", new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {

                for (Purchase item : list) {

                    String originalJson = item.getOriginalJson();

                    JsonObject jsonInfo = gson.fromJson(originalJson, JsonObject.class);

                    String productId = jsonInfo.get("productId").getAsString();

                    if (productId.equals(sku)) {

                        sendPurchaseResult(item, true);
                        // Only the first owned purchase whose productId equals the sku is
                        // reported.
                        return;
                    }
                }


                List<String> skuList = new ArrayList<>();
                skuList.add(sku);
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

                params.setSkusList(skuList).setType("inapp");
                billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@NonNull BillingResult detailsResult, List<SkuDetails> detailsList) {

                        boolean findSku = false;

                        // Each details entry whose id equals the sku launches a flow. The purchase
                        // outcome arrives later in onPurchasesUpdated, not here.
                        for (SkuDetails details : detailsList) {

                            if (sku.equals(details.getSku())) {
                                findSku = true;
                                Log.d(logTag, "got sku: " + details);

                                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(details).build();

                                billingClient.launchBillingFlow((Activity) appContext, flowParams);
                            }

                        }

                        // An empty or non-matching details list is reported as a failure on the
                        // buy callback.
                        if (!findSku) {

                            notifyFailure(purchaseCallbackId, "not find sku");
                        }


                    }
                });
            }
        });


    }

    private static JsonObject getAdjustAttribution() {

        AdjustAttribution adjustAttribution = Adjust.getAttribution();
        JsonObject referrer = new JsonObject();


        // without attribution the network is reported as organic
        String key = "network";
        String value = "Organic";
        if (adjustAttribution != null) {

            referrer.addProperty("trackerToken", adjustAttribution.trackerToken);
            referrer.addProperty("trackerName", adjustAttribution.trackerName);
            referrer.addProperty("network", adjustAttribution.network);
            referrer.addProperty("campaign", adjustAttribution.campaign);
            referrer.addProperty("adgroup", adjustAttribution.adgroup);
            referrer.addProperty("creative", adjustAttribution.creative);
            referrer.addProperty("clickLabel", adjustAttribution.clickLabel);
            referrer.addProperty("adid", adjustAttribution.adid);

            referrer.addProperty("costType", adjustAttribution.costType);
            referrer.addProperty("costAmount", adjustAttribution.costAmount);
            // With attribution, the final write is costCurrency instead of network, so network
            // keeps the Adjust value. Without attribution, network is "Organic".
            key = "costCurrency";
            value = adjustAttribution.costCurrency;

        }

        referrer.addProperty(key, value);
        return referrer;


    }

    private static JsonObject getInstallReferrerInfo() {
        // The client stays null only until init runs. An empty object keeps the merge working.
        if (installReferrerClient == null) {
            return new JsonObject();
        }

        try {
            // If the referrer call throws, the catch returns an empty object, so the merge in
            // onCallNative still proceeds.
            ReferrerDetails response = installReferrerClient.getInstallReferrer();

            JsonObject referrer = new JsonObject();

            referrer.addProperty("referrerClickTs", response.getReferrerClickTimestampSeconds());
            referrer.addProperty("installReferrer", response.getInstallReferrer());
            referrer.addProperty("installBeginTs", response.getInstallBeginTimestampSeconds());
            referrer.addProperty("googlePlayInstant", response.getGooglePlayInstantParam());
            referrer.addProperty("installVersion", response.getInstallVersion());

            referrer.addProperty("installBeginServerTs", response.getInstallBeginTimestampServerSeconds());
            referrer.addProperty("referrerClickServerTs", response.getReferrerClickTimestampServerSeconds());

            return referrer;

        } catch (Exception exception) {
            exception.printStackTrace();

            return new JsonObject();

        }

    }

    private static void querySkuDetails(List<String> skus) {

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

        params.setSkusList(skus).setType("inapp");
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                JsonArray res = new JsonArray();

                for (SkuDetails skuDetail : skuDetailsList) {
                    JsonObject json = new JsonObject();


                    long microPrice = skuDetail.getPriceAmountMicros();

                    // The pattern gives two to six decimals, and the English symbols keep '.' as
                    // the separator in any device locale. For example, 4990000 micros gives "4.99"
                    // and 1234567 gives "1.234567". 500000 gives ".50", because '#' prints no
                    // integer digit for zero.
                    DecimalFormat df = new DecimalFormat("#.00####");
                    df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                    String priceRaw = df.format(microPrice / 1000000.0);


                    String productId = skuDetail.getSku();

                    json.addProperty("productId", productId);
                    json.addProperty("title", skuDetail.getTitle());
                    json.addProperty("description", skuDetail.getDescription());
                    // The same micro value is divided as a double, so 4990000 gives 4.99.
                    json.addProperty("priceAsDecimal", microPrice / 1000000.0);
                    json.addProperty("price", skuDetail.getPrice());
                    json.addProperty("priceRaw", priceRaw);
                    json.addProperty("currency", skuDetail.getPriceCurrencyCode());
                    json.addProperty("country", "-");
                    json.addProperty("type", skuDetail.getType());
                    res.add(json);


                    // Each returned product starts its own owned-purchase query. Any match is sent
                    // as an event, independently of and possibly after the products callback.
                    VipEntry.sendExistingPurchase(productId);

                }


                JsonObject jsonDict = new JsonObject();
                jsonDict.add("result", res);
                // The product list is answered once, after the loop, so an empty details list
                // gives result [].
                VipEntry.callScriptSuccess(productsCallbackId, jsonDict);


            }
        });
    }


    private static void sendExistingPurchase(String productId) {


        billingClient.queryPurchasesAsync("inapp", new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {

                for (Purchase item : list) {

                    String originalJson = item.getOriginalJson();

                    JsonObject jsonInfo = gson.fromJson(originalJson, JsonObject.class);

                    String existingProductId = jsonInfo.get("productId").getAsString();

                    // Only the first match is sent. It uses isResult false, so it always goes out
                    // as an event.
                    if (existingProductId.equals(productId)) {

                        sendPurchaseResult(item, false);

                        break;
                    }
                }


            }
        });

    }


    private static void consumePurchase(JsonObject params, String callbackId) {

        // params must carry originalJson as a string, the same text sent in purchase results. The
        // token is read from inside that text.
        String originalJson = params.get("originalJson").getAsString();
        JsonObject jsonInfo = gson.fromJson(originalJson, JsonObject.class);
        String token = jsonInfo.get("purchaseToken").getAsString();
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(token).build();

        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {


                JsonObject res = new JsonObject();
                String resultString = "fail";
                // Only OK counts as success. Every other value still goes through callScriptSuccess
                // with res set to "fail", so script must inspect res.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    resultString = "success";
                }
                res.addProperty("res", resultString);

                VipEntry.callScriptSuccess(callbackId, res);

            }
        });
    }

    private static void onFcmTokenFailed(String callbackId, Exception exception) {
        notifyFailure(callbackId, exception.getMessage());
    }

    private static void onFcmTokenReceived(String callbackId, String token) {


        JsonObject params = new JsonObject();
        params.addProperty("token", token);
        callScriptSuccess(callbackId, params);

    }


    /**
     * Lines are joined without separators. On IOException the partial text is dropped and "" is
     * returned, so JSONObject throws in loadServiceClasses.
     */
    private String readAssetFile(Context context, String fileName) {

        StringBuilder sb = new StringBuilder();

        AssetManager assetManager = context.getAssets();

        try (BufferedReader br = new BufferedReader(new InputStreamReader(assetManager.open(fileName)))) {

            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);

            }

        } catch (IOException e) {
            e.printStackTrace();
            sb.delete(0, sb.length());
        }


        return sb.toString().trim();
    }


    private void initFirebase() {


        // This only obtains the instance. Tokens are requested later by requestFcmToken.
        FirebaseMessaging.getInstance();


    }


    /**
     * appContext and gson must be set before initBilling, which uses both. sdkClasses must already
     * be loaded by attachGlView, or this loop hits null.
     */
    public void init(final Context context) {

        appContext = context;
        gson = new Gson();
        initBilling();
        initFirebase();
        startInstallReferrerConnection();

        for (final SDKClass sdk : sdkClasses) {
            sdk.init(context);
        }
    }


    private void initBilling() {

        billingClient = BillingClient.newBuilder(appContext)
                .setListener(this)
                .enablePendingPurchases()
                .build();


        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(logTag, "billing servece disconnected");


            }
        });


        // AndroidX requires registerForActivityResult before the activity reaches STARTED, so init
        // has to run during activity creation.
        signInLauncher = getActivity().registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result -> {
            onSignInResult(result);


        }));


    }

    private void startInstallReferrerConnection() {


        // The client is built once and reused for every reconnect.
        if (installReferrerClient == null) {

            installReferrerClient = InstallReferrerClient.newBuilder(getActivity()).build();
        }


        installReferrerClient.startConnection(new InstallReferrerStateListener() {


            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {

            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // The counter is never reset. With maxReferrerRetries at 5, there are at most four
                // reconnects after the first connection.
                referrerRetryCount++;
                if (referrerRetryCount < maxReferrerRetries) {
                    startInstallReferrerConnection();

                }
            }
        });
    }


    /**
     * Each serviceClassPath entry must name a class that has a public no-argument constructor and
     * implements SDKClass.
     */
    public void loadServiceClasses() {
        List<SDKClass> sdkClasses = new ArrayList<>();

        try {
            final String jsonString = readAssetFile(appContext, "project.json");
            final JSONObject projectJson = new JSONObject(jsonString);
            final JSONArray serviceClassPath = projectJson.getJSONArray("serviceClassPath");
            if (serviceClassPath == null) {
                return;
            }
            final int size = serviceClassPath.length();
            for (int i = 0; i < size; i++) {
                final String clazzString = serviceClassPath.getString(i);
                final Class<?> clazz = Class.forName(clazzString);
                sdkClasses.add((SDKClass) clazz.newInstance());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.sdkClasses = sdkClasses;
    }

    /**
     * All forwarders call the service classes in serviceClassPath order and need sdkClasses to be
     * loaded.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (final SDKClass sdk : sdkClasses) {
            sdk.onActivityResult(requestCode, resultCode, data);
        }
    }


    public void onBackPressed() {
        for (final SDKClass sdk : sdkClasses) {
            sdk.onBackPressed();
        }
    }


    public void onConfigurationChanged(Configuration newConfig) {
        for (final SDKClass sdk : sdkClasses) {
            sdk.onConfigurationChanged(newConfig);
        }
    }


    public void onDestroy() {
        for (final SDKClass sdk : sdkClasses) {
            sdk.onDestroy();
        }
    }


    public void onNewIntent(Intent intent) {
        for (final SDKClass sdk : sdkClasses) {
            sdk.onNewIntent(intent);
        }
    }

    public void onPause() {
        for (final SDKClass sdk : sdkClasses) {
            sdk.onPause();
        }
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        // A result other than OK reports failure without returning, so a non-null list that comes
        // with it is still sent below.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {

            notifyFailure(purchaseCallbackId, "pay response error");


        }

        if (purchases == null) {

            notifyFailure(purchaseCallbackId, "no data to pay");
            return;
        }


        // Each purchase goes to the buy callback if one is stored, otherwise it goes out as an
        // event.
        for (Purchase item : purchases) {

            sendPurchaseResult(item, true);

        }


    }


    public void onRestart() {
        for (final SDKClass sdk : sdkClasses) {
            sdk.onRestart();
        }
    }


    public void onRestoreInstanceState(Bundle savedInstanceState) {
        for (final SDKClass sdk : sdkClasses) {
            sdk.onRestoreInstanceState(savedInstanceState);
        }
    }


    public void onResume() {
        for (final SDKClass sdk : sdkClasses) {
            sdk.onResume();
        }
    }


    public void onSaveInstanceState(Bundle outState) {
        for (final SDKClass sdk : sdkClasses) {
            sdk.onSaveInstanceState(outState);
        }
    }


    public void onStart() {
        for (final SDKClass sdk : sdkClasses) {
            sdk.onStart();
        }
    }


    public void onStop() {
        for (final SDKClass sdk : sdkClasses) {
            sdk.onStop();
        }
    }

    /**
     * This sets appContext and loads sdkClasses. It must run before init and before any lifecycle
     * forwarding.
     */
    public void attachGlView(final GLSurfaceView glSurfaceView, final Context context) {
        appContext = context;

        this.loadServiceClasses();

        for (final SDKClass sdk : sdkClasses) {
            sdk.setGLSurfaceView(glSurfaceView);
        }
    }


}
