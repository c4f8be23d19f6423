/*
 * Drives PayFunction's Google Play Billing calls after init and reads the JS callbacks.
 * queryAllSku sends googlePlayDetails with the prices of known SKUs, and apply sends
 * googlePlayPayRes with either pid and err or the purchase. queryPurchases lists owned purchases,
 * and consume frees one. Purchase answers arrive after a delay, so answers idles the looper 600
 * ms. The paid case sets BillingClient's static paid field by reflection and resets it afterwards.
 */
package com.ss.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.billingclient.api.BillingClient;
import com.ss.JsBridge;
import com.ss.MainActivity;
import com.ss.common.base.util.Base64Util;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

@RunWith(RobolectricTestRunner.class)
public class PayFunctionTest {

    @Before
    public void setUp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // init connects the billing client; its start-up scripts are dropped right after.
        PayFunction.init();
        JsBridge.idle(0);
        JsBridge.take();
    }

    /** Runs the main looper past the 500 ms delay of purchase answers. */
    private static List<String> answers() {
        JsBridge.idle(600);
        return JsBridge.take();
    }

    @Test
    public void queryAllSkuSendsThePricesOfListedSkusOnly() {
        // no_such_sku is left out of the JSON rather than sent with an empty price.
        PayFunction.queryAllSku("coins_100,coins_600,no_such_sku");
        assertEquals(Collections.singletonList("window.jsb_callbacks.googlePlayDetails('{\"coins_100\":\"$0.99\",\"coins_600\":\"$4.99\"}')"), answers());
    }

    @Test
    public void aFailedSetupLeavesTheClientFreeToConnectLater() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(manager);
        // With no network the setup fails; restoring the network before queryAllSku shows the
        // client can still connect and answer.
        network.setActiveNetworkInfo(null);
        PayFunction.init();
        JsBridge.idle(0);
        network.setActiveNetworkInfo(online);
        PayFunction.queryAllSku("coins_100");
        assertEquals(List.of("window.jsb_callbacks.googlePlayDetails('{\"coins_100\":\"$0.99\"}')"), answers());
    }

    @Test
    public void applyWithoutDetailsOrPidFailsAndTheUnpaidStoreCancels() {
        // Without details for the SKU, apply first sends an empty details object and then a pay
        // result whose err starts with OK.
        PayFunction.apply("{\"sku\":\"no_such_sku\",\"pid\":\"p0\",\"mid\":\"m0\"}");
        assertEquals(List.of("window.jsb_callbacks.googlePlayDetails('{}')",
                "window.jsb_callbacks.googlePlayPayRes('{\"pid\":\"p0\",\"err\":\"OK:没找到skuDetails\"}')"), answers());

        PayFunction.queryAllSku("coins_100");
        answers();
        // An empty pid makes apply send nothing at all.
        PayFunction.apply("{\"sku\":\"coins_100\",\"pid\":\"\",\"mid\":\"m1\"}");
        assertEquals(List.of(), answers());

        // With details and a pid, an unpaid purchase ends as USER_CANCELED, and err joins the code
        // and message with a colon.
        PayFunction.apply("{\"sku\":\"coins_100\",\"pid\":\"p1\",\"mid\":\"m1\"}");
        assertEquals(List.of("window.jsb_callbacks.googlePlayPayRes('{\"pid\":\"p1\",\"err\":\"USER_CANCELED:User canceled.\"}')"), answers());
    }

    @Test
    public void aPaidPurchaseIsSentStaysOwnedAndIsFreedByConsume() throws Exception {
        Field paid = BillingClient.class.getDeclaredField("paid");
        paid.setAccessible(true);
        // Makes purchases come back paid for this test only.
        paid.set(null, true);
        try {
            PayFunction.queryAllSku("coins_600");
            answers();
            PayFunction.apply("{\"sku\":\"coins_600\",\"pid\":\"p2\",\"mid\":\"it's me\"}");
            List<String> scripts = answers();
            assertEquals(1, scripts.size());
            // The apostrophe in mid arrives escaped with a backslash in the script, and arg
            // removes that escape before the JSON is parsed.
            assertTrue(scripts.get(0).contains("\"mid\":\"it\\'s me\""));
            JSONObject json = new JSONObject(JsBridge.arg(scripts.get(0)));
            assertEquals("p2", json.getString("pid"));
            assertEquals("coins_600", json.getString("sku"));
            assertTrue(json.getString("sign").length() > 0);
            // data is the Base64 of the purchase JSON, whose productId and orderId must match the
            // top-level fields.
            JSONObject data = new JSONObject(new String(Base64Util.decode(json.getString("data"))));
            assertEquals("coins_600", data.getString("productId"));
            assertEquals(json.getString("orderId"), data.getString("orderId"));

            // Buying the same SKU again before consume fails as already owned.
            PayFunction.apply("{\"sku\":\"coins_600\",\"pid\":\"p3\",\"mid\":\"m3\"}");
            assertEquals(List.of("window.jsb_callbacks.googlePlayPayRes('{\"pid\":\"p3\",\"err\":\"ITEM_ALREADY_OWNED:Item is already owned.\"}')"), answers());
            PayFunction.queryPurchases();
            // The first script from queryPurchases contains the owned order's id.
            assertTrue(answers().get(0).contains(json.getString("orderId")));

            // After consume and a looper run, queryPurchases sends no script at all.
            PayFunction.consume(json.getString("orderId"));
            JsBridge.idle(0);
            PayFunction.queryPurchases();
            assertEquals(List.of(), answers());
        } finally {
            // Reset even on failure, since the static flag would otherwise carry into later tests.
            paid.set(null, false);
        }
    }
}
