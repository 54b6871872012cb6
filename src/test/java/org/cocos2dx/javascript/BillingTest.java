/*
 * Runs VipEntry's billing actions against a PlayStoreBilling binder. Before each test a fresh
 * store with two products is installed, the activity is started, and the test waits until the
 * billing client is ready. Each test then calls one action through onCallNative and reads the
 * engine's scripts with the counted Host.scripts(n), because the client answers from its own
 * threads. Scripts build up over a test, so later indexes count the earlier answers too.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonObject;
import com.zalmerex.viprab.VipEntry;
import com.zalmerex.viprab.stubs.PlayStoreBilling;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private PlayStoreBilling store;
    private AppActivity activity;

    @Before
    public void startWithStore() throws Exception {
        // The store must be bound before Host.start: the billing client connects during startup,
        // and awaitBilling only waits for that connection.
        store = PlayStoreBilling.install();
        // 4990000 micros give the price text "USD 4.99", and 500000 micros give "USD 0.50".
        store.addProduct("gems_100", "100 gems", 4990000, "USD");
        store.addProduct("gems_500", "500 gems", 500000, "USD");
        activity = Host.start();
        Host.awaitBilling();
    }

    @Test
    public void getProductsListsKnownSkusAndNotifiesOwnedOnes() throws Exception {
        // Owning gems_500 before the call makes getProducts send a pay_google_notice event for it
        // besides the product list, hence two scripts.
        store.own("gems_500");
        VipEntry.onCallNative("native", "getProducts", "{\"skus\":[\"gems_100\",\"gems_500\",\"unknown\"]}", "p1");
        List<String> scripts = Host.scripts(2);
        String products = scripts.stream().filter(s -> s.contains("callScriptSuccess('p1'")).findFirst().get();
        // The whole gems_100 entry is matched as one string, so its keys must keep this order and
        // its values this form.
        assertTrue(products, products.contains("{\"productId\":\"gems_100\",\"title\":\"100 gems\",\"description\":\"100 gems\","
                + "\"priceAsDecimal\":4.99,\"price\":\"USD 4.99\",\"priceRaw\":\"4.99\",\"currency\":\"USD\",\"country\":\"-\",\"type\":\"inapp\"}"));
        // gems_500 at 500000 micros gives a raw price with no leading zero.
        assertTrue(products, products.contains("\"priceRaw\":\".50\""));
        assertTrue(products, !products.contains("unknown"));
        String notice = scripts.stream().filter(s -> s.contains("sendNativeEvent('pay_google_notice'")).findFirst().get();
        assertTrue(notice, notice.contains("\"productId\":\"gems_500\""));
        // A further idle still finds two scripts, so no other notice or answer follows.
        assertEquals(2, Host.scripts().size());
    }

    @Test
    public void buyRunsTheBillingFlowAndAnswersThePurchase() throws Exception {
        // With userPays set, the dialog answers paid, with purchase JSON made by store.own and a
        // signature over that JSON.
        store.userPays = true;
        VipEntry.onCallNative("native", "buy", "{\"sku\":\"gems_100\"}", "b1");
        store.answerPaymentDialog(activity);
        String answer = Host.scripts(1).get(0);
        assertTrue(answer, answer.contains("callScriptSuccess('b1',ccdata)"));
        // Only the shape is fixed: receipt and signature are non-empty, and the orderId starts
        // with GPA., as own builds it from a random UUID.
        assertTrue(answer, answer.matches(".*\"productId\":\"gems_100\",\"type\":\"inapp\",\"receipt\":\"[^\"]+\",\"originalJson\":.*\"orderId\":\"GPA\\.[^\"]+\",\"signature\":\"[^\"]+\".*"));
    }

    @Test
    public void cancelledPaymentAnswersFailures() throws Exception {
        // userPays stays false, so the dialog answers cancelled, and the single call b2 gets two
        // failures in this order.
        VipEntry.onCallNative("native", "buy", "{\"sku\":\"gems_100\"}", "b2");
        store.answerPaymentDialog(activity);
        List<String> scripts = Host.scripts(2);
        assertTrue(scripts.get(0), scripts.get(0).contains("callScriptFailed('b2','pay response error')"));
        assertTrue(scripts.get(1), scripts.get(1).contains("callScriptFailed('b2','no data to pay')"));
    }

    @Test
    public void ownedProductIsAnsweredWithoutBillingFlow() throws Exception {
        store.own("gems_100");
        VipEntry.onCallNative("native", "buy", "{\"sku\":\"gems_100\"}", "b3");
        String answer = Host.scripts(1).get(0);
        assertTrue(answer, answer.contains("callScriptSuccess('b3',ccdata)") && answer.contains("\"orderId\":\"GPA."));
        // No activity was started, so an owned product never opens the billing flow.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unknownSkuAnswersNotFindSku() throws Exception {
        VipEntry.onCallNative("native", "buy", "{\"sku\":\"unknown\"}", "b4");
        assertTrue(Host.scripts(1).get(0).contains("callScriptFailed('b4','not find sku')"));
    }

    @Test
    public void consumeAnswersSuccessOnceThenFail() throws Exception {
        JsonObject params = new JsonObject();
        // own returns the purchase JSON, which consumeAction takes as originalJson. The first
        // consume removes the purchase's token from the store, so the same JSON a second time gets
        // response 8 and the answer fail.
        params.addProperty("originalJson", store.own("gems_100"));
        VipEntry.onCallNative("native", "consumeAction", params.toString(), "c1");
        assertTrue(Host.scripts(1).get(0).contains("{\"res\":\"success\"}"));
        VipEntry.onCallNative("native", "consumeAction", params.toString(), "c2");
        assertTrue(Host.scripts(2).get(1).contains("{\"res\":\"fail\"}"));
    }
}
