/*
 * Runs LoginFunction's Facebook sign-in through Robolectric, answering the sign-in screen each
 * login starts with account extras. The function sends one onFacebookLogin script whose JSON
 * argument is checked. Success carries uuid, token, name and a head picture URL, while cancel and
 * error send success false with err. A token made invalid before the profile arrives sends a
 * failure that still has uuid and token.
 */
package com.ss.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.ss.JsBridge;
import com.ss.MainActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginFunctionTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The sign-in stand-in keeps its account for the whole run, as the SDK does.
        LoginManager.getInstance().logOut();
        JsBridge.take();
    }

    /** Starts a login as JS does and answers the sign-in screen with resultCode and data. */
    private void login(int resultCode, Intent data) {
        LoginFunction.apply("");
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(screen, resultCode, data);
    }

    private static Intent account(String userId, String token, String name) {
        return new Intent().putExtra(CallbackManagerImpl.EXTRA_USER_ID, userId)
                .putExtra(CallbackManagerImpl.EXTRA_TOKEN, token)
                .putExtra(CallbackManagerImpl.EXTRA_APPLICATION_ID, "app-1")
                .putExtra(CallbackManagerImpl.EXTRA_NAME, name);
    }

    private static JSONObject sent() throws Exception {
        List<String> scripts = JsBridge.take();
        assertEquals(1, scripts.size());
        // Requires exactly one script, and it must start with the onFacebookLogin call; arg then
        // undoes the JS quoting so the JSON can be parsed.
        assertEquals(0, scripts.get(0).indexOf("window.jsb_callbacks.onFacebookLogin('"));
        return new JSONObject(JsBridge.arg(scripts.get(0)));
    }

    @Test
    public void loginSendsTheAccountAndALaterLoginTakesTheFetchedProfile() throws Exception {
        login(Activity.RESULT_OK, account("1001", "tok-a", "Ann"));
        JsBridge.idle(0);
        JSONObject json = sent();
        assertEquals(true, json.getBoolean("success"));
        assertEquals("1001", json.getString("uuid"));
        assertEquals("tok-a", json.getString("token"));
        assertEquals("Ann", json.getString("name"));
        // The head URL is built from user id 1001 and token tok-a, with a fixed size of 400 by
        // 400.
        assertEquals("https://graph.facebook.com/1001/picture?width=400&height=400&access_token=tok-a", json.getString("head"));

        // The profile fetched after the first login answers the second one, so the account's new
        // name is not asked for.
        login(Activity.RESULT_OK, account("1001", "tok-b", "Ann B"));
        JsBridge.idle(0);
        json = sent();
        assertEquals("tok-b", json.getString("token"));
        // The token and the head URL follow the new token tok-b.
        assertEquals("Ann", json.getString("name"));
        assertEquals("https://graph.facebook.com/1001/picture?width=400&height=400&access_token=tok-b", json.getString("head"));
    }

    @Test
    public void cancelAndErrorSendFailuresAndAnErrorLogsOut() throws Exception {
        // A cancel with no data sends err cancel and carries no uuid.
        login(Activity.RESULT_CANCELED, null);
        JsBridge.idle(0);
        assertEquals("{\"success\":false,\"err\":\"cancel\"}", sent().toString());

        login(Activity.RESULT_OK, account("1002", "tok-c", "Bob"));
        JsBridge.idle(0);
        // Discards the success script so that sent sees only the error's script.
        JsBridge.take();
        // An EXTRA_ERROR on the result makes err carry its text, and it also logs the user out,
        // leaving no current access token.
        login(Activity.RESULT_CANCELED, new Intent().putExtra(CallbackManagerImpl.EXTRA_ERROR, "net down"));
        JsBridge.idle(0);
        assertEquals("{\"success\":false,\"err\":\"net down\"}", sent().toString());
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void aFailedProfileFetchSendsFailureWithUuidAndToken() throws Exception {
        login(Activity.RESULT_OK, account("1003", "tok-d", "Cy"));
        // The token is no longer valid when the Graph answers.
        LoginManager.getInstance().logOut();
        // The failure still carries the uuid and token taken from the sign-in result.
        JsBridge.idle(0);
        assertEquals("{\"success\":false,\"uuid\":\"1003\",\"token\":\"tok-d\",\"err\":\"fetch profile failed\"}", sent().toString());
    }
}
