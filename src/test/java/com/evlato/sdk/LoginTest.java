/*
 * Drives each login flow end to end through the SDK's real pages under Robolectric. A test starts
 * the game, opens the chooser with showLogin, then clicks and types into whatever page the latest
 * dialog shows, finding views by their visible text or hint. Network steps run asynchronously, so
 * after each submit the test polls with Host.await until a page, toast, SMS code or host message
 * appears. Outcomes are checked three ways: the Bundle the game's Handler receives, the requests
 * the server recorded, and whether the dialog and screen closed. The private helpers chain pages,
 * so each one assumes the page before it is the one currently shown.
 */
package com.evlato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evlato.example.Host;
import com.evlato.sdk.account.AccountManager;
import com.evlato.sdk.account.Listeners;
import com.evlato.sdk.browser.WebBrowsingActivity;
import com.evlato.sdk.browser.login.AccountNextPage;
import com.evlato.sdk.browser.login.LoginMethodView;
import com.evlato.sdk.browser.login.PasswordLoginView;
import com.evlato.sdk.browser.login2.ContactServicePage;
import com.evlato.sdk.browser.login3.LoginModePage;
import com.evlato.sdk.browser.login3.SmsLoginView;
import com.evlato.sdk.utils.CryptoHelper;
import com.evlato.sdk.utils.SPUtils;
import com.evlato.sdk.view.RoundedTextView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The login flows, driven as a game drives them: real pages, typed fields, clicked buttons. */
public class LoginTest extends SdkTestBase {

    /** The chooser's buttons, in order. */
    private static final int ACCOUNT = 0, PHONE = 1, QUICK = 2;

    /**
     * One number serves every phone test; each test gets a new server, so it has no password and
     * no account unless a test binds it first.
     */
    private static final String MOBILE = "13800000001";

    @Test
    public void showLoginOpensTheMethodChooser() throws Exception {
        startGame();
        // showLogin returns the activity the SDK launched, but the pages live in a dialog over it,
        // which is why every lookup goes through dialogContent.
        Activity screen = showLogin();

        assertTrue(screen instanceof WebBrowsingActivity);
        List<LoginMethodView> chooser = shown(dialogContent(), LoginMethodView.class);
        assertEquals(1, chooser.size());
        // Exactly three shown buttons, in the order the ACCOUNT, PHONE and QUICK indexes passed to
        // choose depend on.
        assertEquals(3, shown(chooser.get(0), Button.class).size());
        // text throws an AssertionError when no shown view carries this text, so these lines are
        // assertions in themselves.
        text(chooser.get(0), "帐号登录");
        text(chooser.get(0), "手机号登录");
        text(chooser.get(0), "快速游戏");
    }

    @Test
    public void accountLogin() throws Exception {
        // The account is created directly at the server with a hashed password, so the test starts
        // at the login page rather than at registration.
        registerAtStandIn("alice", "secret1");
        startGame();
        Activity screen = showLogin();

        Bundle login = loginWithAccount("alice", "secret1");

        // Account logins report account_type 4; the phone tests below expect 2 and the guest test
        // 1.
        assertLoggedIn(login, "jinke", "alice", 4);
        assertClosed(screen);
        // The first request recorded at the login endpoint also carries the analytics event
        // fields.
        JsonObject sent = server.received("/v2/login_account").get(0);
        assertEquals("account_login", sent.get("event_name").getAsString());
        assertEquals(102, sent.get("event_id").getAsInt());
        // The saved password is encrypted under this install's key, and the saved entry's text shows no secret.
        String password = JsonParser.parseString(SPUtils.getString(app, "oauth")).getAsJsonObject()
                .getAsJsonArray("users").get(0).getAsJsonObject().get("account_password").getAsString();
        // The stored value differs from what a CryptoHelper on this literal key produces, so that
        // key was not the one used.
        assertNotEquals(new CryptoHelper("YOUR_CIPHER_KEY").encrypt("secret1"), password);
        // The entry's toString must contain neither the stored ciphertext nor the access token
        // from the login Bundle.
        String text = AccountManager.authData.getUsers().get(0).toString();
        assertFalse(text.contains(password) || text.contains(login.getString("access_token")));
    }

    @Test
    public void roundedButtonMadeWithAttributesDraws() {
        // Built with a null attribute set; the test passes as long as layout and drawing into a
        // 100 by 40 bitmap throw nothing.
        RoundedTextView button = new RoundedTextView(app, null);
        button.layout(0, 0, 100, 40);
        button.draw(new Canvas(Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void accountLoginOfAnUnknownNameOrWithAWrongPasswordIsRefusedAndTheScreenStays() throws Exception {
        registerAtStandIn("alice", "secret1");
        startGame();
        Activity screen = showLogin();

        choose(ACCOUNT);
        // An unknown name is refused only by a toast; the account-name page stays shown for
        // another try.
        submitAccountName("nobody");
        Host.await(() -> "帐号不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(onPage(AccountNextPage.class));

        submitAccountName("alice");
        Host.await(() -> onPage(PasswordLoginView.class));
        type("请输入密码", "wrong");
        click("登录");
        // A wrong password reaches the host as a 300 message with an error Bundle, not as a 200,
        // so the wait is on 300.
        Host.await(() -> game.last(300) != null);

        Bundle error = (Bundle) game.last(300).obj;
        assertEquals(401, error.getInt("error_code"));
        assertTrue(error.getString("error_message").contains("wrong password"));
        // No login was delivered, and the toast, the open dialog and the unfinished screen show
        // the user can simply retry.
        assertNull(game.last(200));
        assertEquals("登录失败，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(onPage(PasswordLoginView.class));
    }

    @Test
    public void accountRegistration() throws Exception {
        startGame();
        Activity screen = showLogin();

        choose(ACCOUNT);
        // The register button on the account page both registers and logs in, so awaitLogin alone
        // is enough afterwards.
        click("帐号注册");
        type("请输入帐号", "bob");
        type("请输入密码", "bobpass");
        click("注册并登录");

        assertLoggedIn(awaitLogin(), "jinke", "bob", 4);
        assertClosed(screen);
        // Logging in again from scratch with the new name proves the server stored the password
        // sent at registration.
        logoutAndShowLogin();
        assertLoggedIn(loginWithAccount("bob", "bobpass"), "jinke", "bob", 4);
    }

    @Test
    public void forgotPasswordResetsItBySmsToTheBoundMobile() throws Exception {
        registerAtStandIn("carol", "oldpass");
        startGame();
        // Bound after startGame and before the chooser opens, so the reset page can send its code
        // to this mobile.
        bindMobile("carol", MOBILE);
        Activity screen = showLogin();

        toPasswordPage("carol");
        click("忘记密码");
        Host.await(() -> onPage(com.evlato.sdk.browser.login2.PhoneLoginPage.class));
        type("请输入手机号码", MOBILE);
        click("获取验证码");
        // The code is read back from what the server recorded as sent, polled until the getcode
        // request has been handled.
        Host.await(() -> server.lastCode(MOBILE) != null);
        type("请输入短信验证码", server.lastCode(MOBILE));
        type("请输入密码", "newpass");
        click("修改并登录");

        assertLoggedIn(awaitLogin(), "jinke", "carol", 4);
        assertClosed(screen);
        logoutAndShowLogin();
        // The second login uses the new password, which shows the reset replaced the old one.
        assertLoggedIn(loginWithAccount("carol", "newpass"), "jinke", "carol", 4);
    }

    @Test
    public void forgotPasswordWithoutABoundMobileOpensContactService() throws Exception {
        registerAtStandIn("dave", "davepass");
        startGame();
        showLogin();

        toPasswordPage("dave");
        click("忘记密码");
        // Without a bound mobile the same button leads to the contact-service page instead of the
        // SMS reset page.
        Host.await(() -> onPage(ContactServicePage.class));

        text(dialogContent(), "请联系人工客服");
        assertFalse(onPage(PasswordLoginView.class));
        // No code was requested, since there is no mobile to send it to.
        assertTrue(server.received("/v2/getcode").isEmpty());
    }

    @Test
    public void phoneLoginWithAPasswordByThePasswordTab() throws Exception {
        // The helper leaves the test on LoginModePage, reached because this mobile is bound to an
        // account with a password.
        Activity screen = showLoginModePageForABoundMobile();

        click("密码登录");
        type("请输入登录密码", "erinpass");
        click("登录");

        // The login names the mobile, not "erin", and reports account_type 2 although the account
        // was registered by name.
        assertLoggedIn(awaitLogin(), "jinke", MOBILE, 2);
        assertClosed(screen);
    }

    @Test
    public void phoneLoginWithAPasswordByTheSmsCodeTab() throws Exception {
        Activity screen = showLoginModePageForABoundMobile();

        // No tab is clicked first: the code fields are already shown when the page opens.
        click("获取验证码");
        Host.await(() -> server.lastCode(MOBILE) != null);
        type("请输入短信验证码", server.lastCode(MOBILE));
        click("登录");

        assertLoggedIn(awaitLogin(), "jinke", MOBILE, 2);
        assertClosed(screen);
    }

    @Test
    public void phoneLoginWithoutAPasswordSetsOneAfterTheSmsLogin() throws Exception {
        startGame();
        Activity screen = showLogin();
        // A mobile with no account has no password, so after the SMS login the flow stops on the
        // set-password page.
        toSetPasswordPage(MOBILE);

        type("请输入登录密码", "newpass");
        click("确认并登录");

        assertLoggedIn(awaitLogin(), "jinke", MOBILE, 2);
        assertClosed(screen);
        // passwordExists asks the server directly, independent of what the SDK shows.
        assertTrue(passwordExists(MOBILE));
    }

    @Test
    public void phoneLoginWithoutAPasswordKeepsTheSmsLoginOnNo() throws Exception {
        startGame();
        Activity screen = showLogin();
        toSetPasswordPage(MOBILE);

        click("下次再说");

        assertLoggedIn(awaitLogin(), "jinke", MOBILE, 2);
        assertClosed(screen);
        // Declining still completes the login, but no password is stored for the mobile.
        assertFalse(passwordExists(MOBILE));
    }

    @Test
    public void requestSmsCode() throws Exception {
        startGame();
        showLogin();
        toSmsCodePage(MOBILE);
        TextView button = text(dialogContent(), "获取验证码");
        ShadowChoreographer.setFrameDelay(Duration.ZERO); // drawing a frame does not move the clock

        // The button is kept as a reference because its label turns into the countdown, after
        // which text() could no longer find it by label.
        button.performClick();
        Host.await(() -> server.lastCode(MOBILE) != null);

        JsonObject request = server.received("/v2/getcode").get(0);
        assertEquals(MOBILE, request.get("mobile").getAsString());
        assertEquals(2, request.get("op_type").getAsInt());
        assertFalse(button.isEnabled());
        // The countdown starts at 60: one idle second shows 59, and 59 more (60 in all) restore
        // the label and re-enable the button.
        assertEquals("60秒", button.getText().toString());
        idleFor(1);
        assertEquals("59秒", button.getText().toString());
        idleFor(59);
        assertEquals("获取验证码", button.getText().toString());
        assertTrue(button.isEnabled());
    }

    @Test
    public void smsCodeNeverRequestedExpiredOrWrongIsRefusedOnThePage() throws Exception {
        startGame();
        showLogin();
        toSmsCodePage(MOBILE);

        // Submitting before any code was requested is refused on the page by a toast.
        click("下一步");
        assertEquals("请获取验证码", ShadowToast.getTextOfLatestToast());

        click("获取验证码");
        Host.await(() -> server.lastCode(MOBILE) != null);
        type("请输入短信验证码", server.lastCode(MOBILE));
        // Sixty idle seconds make the requested code expire on the page, so the next submit is
        // refused locally.
        idleFor(60);
        click("下一步");
        assertEquals("验证码超时，请重新获取", ShadowToast.getTextOfLatestToast());
        // Draining the main looper runs anything already posted, so an empty login_sms record
        // really means no request was made.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.received("/v2/login_sms").isEmpty());

        click("获取验证码");
        // A new code is requested; the wait is for the server to record the second getcode
        // request.
        Host.await(() -> server.received("/v2/getcode").size() == 2);
        // A wrong but unexpired code does reach the server: exactly one login_sms request, a
        // refusal toast, no 200, and the page stays.
        type("请输入短信验证码", "wrong");
        click("下一步");
        Host.await(() -> "登录失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.received("/v2/login_sms").size());
        assertNull(game.last(200));
        assertTrue(onPage(SmsLoginView.class));
    }

    /**
     * The next start is a new process: the SDK's statics are gone, its preferences and the
     * stand-in's accounts stay. The first token has expired, so the chooser opens again.
     */
    @Test
    public void quickGameRegistersAGuestFirstAndLogsTheStoredGuestInNextTime() throws Exception {
        // A zero first argument makes the first token already expired by the restart, so the
        // chooser opens again instead of an automatic login.
        server.ttl(0, 300);
        startGame();
        Activity first = showLogin();
        choose(QUICK);
        String guest = awaitLogin().getString("account_name");
        assertTrue(guest.startsWith("guest_"));
        assertClosed(first);
        // Set back before the restart so that the second login's token is still live when
        // assertLoggedIn checks it at the server.
        server.ttl(7200, 300);

        // restartGame clears only the statics; the preferences holding the guest survive, as they
        // would across processes.
        restartGame();
        Activity screen = showLogin();
        choose(QUICK);

        assertLoggedIn(awaitLogin(), "guest", guest, 1);
        assertClosed(screen);
        // One registration over both starts: the second quick game logs in the stored guest by its
        // name instead of registering again.
        assertEquals(1, server.received("/v2/register_anonymous").size());
        assertEquals(guest, server.received("/v2/login_anonymous").get(0).get("anonymous_name").getAsString());
    }

    // ---- helpers ----

    /** Chooser -> account name (it must exist) -> the password page. */
    private void toPasswordPage(String name) throws InterruptedException {
        // Starts from the chooser; the name must exist, or the account-name page stays and the
        // wait for the password page never ends.
        choose(ACCOUNT);
        submitAccountName(name);
        Host.await(() -> onPage(PasswordLoginView.class));
    }

    /**
     * Acts on whichever dialog is shown last, so it serves both the first and a retried
     * submission.
     */
    private static void submitAccountName(String name) {
        type("请输入帐号", name);
        click("下一步");
    }

    /** An account with a password whose mobile is bound, then chooser -> its mobile -> page 11. */
    private Activity showLoginModePageForABoundMobile() throws Exception {
        registerAtStandIn("erin", "erinpass");
        startGame();
        // The order matters: the SDK must be started before binding, and the mobile bound before
        // the chooser opens.
        bindMobile("erin", MOBILE);
        Activity screen = showLogin();
        enterPhoneNumber(MOBILE);
        Host.await(() -> onPage(LoginModePage.class));
        text(dialogContent(), "即将登录手机号: " + MOBILE);
        return screen;
    }

    private static void enterPhoneNumber(String mobile) {
        choose(PHONE);
        type("请输入手机号码", mobile);
        click("下一步");
    }

    /** Chooser -> a mobile without a password -> the SMS-code page (9). */
    private void toSmsCodePage(String mobile) throws InterruptedException {
        enterPhoneNumber(mobile);
        Host.await(() -> onPage(SmsLoginView.class));
        // The page must show the number being logged in, which also checks the page received it.
        text(dialogContent(), "即将登录手机号: " + mobile);
    }

    /** The SMS-code page, a code requested and sent -> the set-password page (10). */
    private void toSetPasswordPage(String mobile) throws InterruptedException {
        toSmsCodePage(mobile);
        click("获取验证码");
        Host.await(() -> server.lastCode(mobile) != null);
        type("请输入短信验证码", server.lastCode(mobile));
        click("下一步");
        // Fully qualified because the imported PasswordLoginView is the one from the login
        // package.
        Host.await(() -> onPage(com.evlato.sdk.browser.login3.PasswordLoginView.class));
        // No 200 yet: the set-password page comes before the host learns of the login.
        assertNull(game.last(200));
    }

    private boolean passwordExists(String mobile) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("mobile", mobile);
        // post fails the test unless the server answers 200, then reads is_exist from its body.
        return post("/v2/mobile/pw_exist", body, null).get("is_exist").getAsBoolean();
    }

    private static void idleFor(int seconds) {
        // Advances the main looper's clock and runs every task that falls due, such as each
        // countdown tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The game logs out, then presses its login button again: the chooser opens. */
    private void logoutAndShowLogin() throws Exception {
        TrackSDK.logout();
        // Waits for the logout's 400 message, then clears the messages so the next awaitLogin
        // cannot return the first login's 200.
        Host.await(() -> game.last(400) != null);
        game.messages.clear();
        showLogin();
    }

    /** Binds the mobile to the account at the stand-in, as the SDK does. */
    private void bindMobile(String name, String mobile) throws InterruptedException {
        // An array so the anonymous listener can write the result; a refusal throws inside the
        // callback.
        boolean[] bound = new boolean[1];
        AccountManager.getInstance(app).bindMobileAccount(name, mobile, new Listeners.ToggleListener() {
            @Override
            public void onFailure() {
                throw new AssertionError("binding refused");
            }

            @Override
            public void onResult(boolean yes) {
                bound[0] = yes;
            }
        });
        // Waits for onResult(true); a false result leaves bound unset and the wait runs on.
        Host.await(() -> bound[0]);
    }

    /** Chooser -> account name -> password -> the 200 the host receives. */
    private Bundle loginWithAccount(String name, String password) throws Exception {
        toPasswordPage(name);
        type("请输入密码", password);
        click("登录");
        return awaitLogin();
    }

    private static void assertClosed(Activity screen) {
        // Both must hold: the dialog hidden and the activity finishing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(screen.isFinishing());
    }

    private static void click(String label) {
        // text throws when no shown view carries the label, so clicking a missing button fails the
        // test at once.
        text(dialogContent(), label).performClick();
    }

    private static void type(String hint, String value) {
        field(dialogContent(), hint).setText(value);
    }

    /** The page of this type is the one shown. */
    private static boolean onPage(Class<? extends View> page) {
        // shown skips views that are not visible and their subtrees, so a hidden page does not
        // count as shown.
        return !shown(dialogContent(), page).isEmpty();
    }

}
