package com.evlato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evlato.example.Host;
import com.evlato.sdk.browser.WebBrowsingActivity;
import com.evlato.sdk.browser.login.LoginMethodView;
import com.evlato.sdk.utils.HashUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The login jobs, driven as a game drives them: real pages, typed fields, clicked buttons. */
public class LoginTest extends SdkTestBase {

    /** The chooser's buttons, in order. */
    private static final int ACCOUNT = 0, PHONE = 1, QUICK = 2;

    @Test
    public void showLoginOpensTheMethodChooser() throws Exception {
        startGame();
        Activity screen = showLogin();

        assertTrue(screen instanceof WebBrowsingActivity);
        List<LoginMethodView> chooser = shown(dialogContent(), LoginMethodView.class);
        assertEquals(1, chooser.size());
        assertEquals(3, shown(chooser.get(0), Button.class).size());
        text(chooser.get(0), "帐号登录");
        text(chooser.get(0), "手机号登录");
        text(chooser.get(0), "快速游戏");
    }

    @Test
    public void accountLogin() throws Exception {
        registerAtStandIn("alice", "secret1");
        startGame();
        Activity screen = showLogin();

        Bundle login = loginWithAccount("alice", "secret1");

        assertLoggedIn(login, "jinke", "alice", 4);
        assertClosed(screen);
    }

    @Test
    public void accountLoginWithWrongPasswordIsRefusedAndTheScreenStays() throws Exception {
        registerAtStandIn("alice", "secret1");
        startGame();
        Activity screen = showLogin();

        choose(ACCOUNT);
        type("请输入帐号", "alice");
        click("下一步");
        Host.await(() -> hasField("请输入密码"));
        type("请输入密码", "wrong");
        click("登录");
        Host.await(() -> game.last(300) != null);

        Bundle error = (Bundle) game.last(300).obj;
        assertEquals(401, error.getInt("error_code"));
        assertTrue(error.getString("error_message").contains("wrong password"));
        assertNull(game.last(200));
        assertEquals("登录失败，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(hasField("请输入密码"));
    }

    // ---- helpers ----

    /** Chooser -> account name -> password -> the 200 the host receives. */
    private Bundle loginWithAccount(String name, String password) throws Exception {
        choose(ACCOUNT);
        type("请输入帐号", name);
        click("下一步");
        Host.await(() -> hasField("请输入密码"));
        type("请输入密码", password);
        click("登录");
        return awaitLogin();
    }

    private Bundle awaitLogin() throws InterruptedException {
        Host.await(() -> game.last(200) != null);
        return (Bundle) game.last(200).obj;
    }

    /** The 200's fields, and the access token it carries is live at the stand-in. */
    private void assertLoggedIn(Bundle login, String mode, String name, int type) {
        assertEquals(mode, login.getString("mode"));
        assertEquals(name, login.getString("account_name"));
        assertEquals(type, login.getInt("account_type"));
        assertNotNull(login.getString("open_id"));
        assertTrue(server.hasToken(login.getString("access_token")));
    }

    private static void assertClosed(Activity screen) {
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(screen.isFinishing());
    }

    private static void choose(int method) {
        View chooser = shown(dialogContent(), LoginMethodView.class).get(0);
        shown(chooser, Button.class).get(method).performClick();
    }

    private static void click(String label) {
        text(dialogContent(), label).performClick();
    }

    private static void type(String hint, String value) {
        field(hint).setText(value);
    }

    private static boolean hasField(String hint) {
        return findField(hint) != null;
    }

    private static EditText field(String hint) {
        EditText field = findField(hint);
        if (field == null) throw new AssertionError("no shown field with hint " + hint);
        return field;
    }

    private static EditText findField(String hint) {
        for (EditText field : shown(dialogContent(), EditText.class)) {
            if (hint.contentEquals(field.getHint())) return field;
        }
        return null;
    }

    /** An account made at the stand-in as the SDK's registration sends it (password hashed). */
    private void registerAtStandIn(String name, String password) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("account_name", name);
        body.addProperty("account_password", HashUtils.hash(password));
        post("/v2/register_account", body);
    }

    /** Posts to the stand-in and returns its answer; a refusal fails the test. */
    private JsonObject post(String path, JsonObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.address() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(path, 200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
