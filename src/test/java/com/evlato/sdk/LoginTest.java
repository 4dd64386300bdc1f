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
import com.evlato.sdk.account.AccountManager;
import com.evlato.sdk.account.Listeners;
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

        toPasswordPage("alice");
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

    @Test
    public void accountRegistration() throws Exception {
        startGame();
        Activity screen = showLogin();

        choose(ACCOUNT);
        click("帐号注册");
        type("请输入帐号", "bob");
        type("请输入密码", "bobpass");
        click("注册并登录");

        assertLoggedIn(awaitLogin(), "jinke", "bob", 4);
        assertClosed(screen);
        logoutAndShowLogin();
        assertLoggedIn(loginWithAccount("bob", "bobpass"), "jinke", "bob", 4);
    }

    @Test
    public void forgotPasswordResetsItBySmsToTheBoundMobile() throws Exception {
        registerAtStandIn("carol", "oldpass");
        startGame();
        bindMobile("carol", MOBILE);
        Activity screen = showLogin();

        toPasswordPage("carol");
        click("忘记密码");
        Host.await(() -> hasField("请输入短信验证码"));
        type("请输入手机号码", MOBILE);
        click("获取验证码");
        Host.await(() -> server.lastCode(MOBILE) != null);
        type("请输入短信验证码", server.lastCode(MOBILE));
        type("请输入密码", "newpass");
        click("修改并登录");

        assertLoggedIn(awaitLogin(), "jinke", "carol", 4);
        assertClosed(screen);
        logoutAndShowLogin();
        assertLoggedIn(loginWithAccount("carol", "newpass"), "jinke", "carol", 4);
    }

    @Test
    public void forgotPasswordWithoutABoundMobileOpensContactService() throws Exception {
        registerAtStandIn("dave", "davepass");
        startGame();
        showLogin();

        toPasswordPage("dave");
        click("忘记密码");
        Host.await(() -> hasText("请联系人工客服"));

        assertFalse(hasField("请输入密码"));
        assertFalse(hasField("请输入短信验证码"));
        assertTrue(server.received("/v2/getcode").isEmpty());
    }

    // ---- helpers ----

    private static final String MOBILE = "13800000001";

    /** Chooser -> account name (it must exist) -> the password page. */
    private void toPasswordPage(String name) throws InterruptedException {
        choose(ACCOUNT);
        type("请输入帐号", name);
        click("下一步");
        Host.await(() -> hasField("请输入密码"));
    }

    /** The game logs out, then presses its login button again: the chooser opens. */
    private Activity logoutAndShowLogin() throws Exception {
        TrackSDK.logout();
        Host.await(() -> game.last(400) != null);
        game.messages.clear();
        return showLogin();
    }

    /** Binds the mobile to the account at the stand-in, as the SDK does. */
    private void bindMobile(String name, String mobile) throws InterruptedException {
        boolean[] bound = new boolean[1];
        AccountManager.getInstance(app).bindMobileAccount(name, mobile, new Listeners.ToggleListener() {
            @Override
            public void onOpen() {
                throw new AssertionError("binding refused");
            }

            @Override
            public void onToggle(boolean yes) {
                bound[0] = yes;
            }
        });
        Host.await(() -> bound[0]);
    }

    /** Chooser -> account name -> password -> the 200 the host receives. */
    private Bundle loginWithAccount(String name, String password) throws Exception {
        toPasswordPage(name);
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

    private static boolean hasText(String text) {
        for (android.widget.TextView view : shown(dialogContent(), android.widget.TextView.class)) {
            if (text.contentEquals(view.getText())) return true;
        }
        return false;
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
