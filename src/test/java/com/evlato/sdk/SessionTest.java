/*
 * Drives the SDK's login, session and floating-button flows end to end under Robolectric, with the
 * game activity as the caller and a local HTTP server answering every request the SDK sends. Each
 * test first sets up settings or accounts and starts the game. It then triggers login or another
 * entry point and checks two things: what the game received, and what the server recorded through
 * server.received. The private helpers at the end turn repeated steps into single calls. They
 * register and verify a guest, wait for a page to be the only one of its type in the newest
 * dialog, check that an empty field blocks its request, and convert screen points into the
 * floating button's window coordinates.
 */
package com.evlato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evlato.example.GameActivity;
import com.evlato.example.Host;
import com.evlato.sdk.account.AccountManager;
import com.evlato.sdk.account.Listeners;
import com.evlato.sdk.browser.login.AccountNextPage;
import com.evlato.sdk.browser.login.LoginMethodView;
import com.evlato.sdk.browser.login.PasswordLoginView;
import com.evlato.sdk.browser.login.RegisterPage;
import com.evlato.sdk.browser.login.UserCenterView;
import com.evlato.sdk.browser.login2.PhoneLoginPage;
import com.evlato.sdk.browser.login3.SmsLoginView;
import com.evlato.sdk.utils.ComponentConfig;
import com.evlato.sdk.view.InterceptLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The session flows, driven as a game drives them: single channel, saved session, floating button,
 * user centre, logout, mobile binding, replacement login screen, empty fields on every page.
 */
public class SessionTest extends SdkTestBase {

    @Test
    public void singleChannelLogsTheGuestInWithNoScreen() throws Exception {
        // Settings must be declared before startGame so the game starts with them; Host.settings
        // supplies the base set for this server's address and the single-channel entry is added on
        // top.
        declare("evlato.single", "1");
        startGame();

        game.login();

        // Login must end as a guest login with no activity started and exactly one anonymous
        // registration at the server.
        guestLoggedIn();
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(1, server.received("/v2/register_anonymous").size());
    }

    @Test
    public void savedSessionRefreshesTheOpenIdOnTheNextStart() throws Exception {
        startGame();
        Bundle first = quickGame();
        // The restart discards the running game, so this second login has only the session saved
        // by the first quick game to go on.
        restartGame();

        game.login();

        Bundle again = guestLoggedIn();
        // The saved token is checked once through get_open_id, and the open_id and access_token
        // equal the first login's, so no new guest or token was made.
        assertEquals(1, server.received("/v2/get_open_id").size());
        assertEquals(first.getString("open_id"), again.getString("open_id"));
        assertEquals(first.getString("access_token"), again.getString("access_token"));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void expiredSessionOpensTheChooserOnTheNextStart() throws Exception {
        startGame();
        quickGame();
        expireSavedToken();
        restartGame();

        showLogin();

        page(LoginMethodView.class);
        // With the deadline past, the chooser opens without get_open_id being called, and no
        // last(200) reaches the game.
        assertTrue(server.received("/v2/get_open_id").isEmpty());
        assertNull(game.last(200));
    }

    @Test
    public void savedSessionTheServerNoLongerHonoursReportsTheErrorAndOpensTheChooser() throws Exception {
        startGame();
        String token = quickGame().getString("access_token");
        post("/v2/logout", new JsonObject(), token); // the service ends the session meanwhile
        restartGame();

        game.login();

        // The server rejects the saved token with 401 because logout removed it. That status
        // reaches the game as error_code in the last(300) bundle. No last(200) arrives but a
        // last(400) does, and the activity the game started is then launched to show the chooser.
        Host.await(() -> game.last(300) != null);
        assertEquals(401, ((Bundle) game.last(300).obj).getInt("error_code"));
        assertNull(game.last(200));
        assertNotNull(game.last(400));
        Host.launchStarted(game);
        page(LoginMethodView.class);
    }

    @Test
    public void floatingButtonShowsAfterLoginLeavesOnPauseAndStopAndSnapsToAnEdge() throws Exception {
        // The controller lets the test pause, stop, restart and resume the game activity itself.
        ActivityController<GameActivity> life = startGameWithLifecycle();
        // No button exists before a login.
        assertTrue(floatingButtons().isEmpty());
        quickGame();
        floatingButton();

        // Pausing removes the button and resuming adds it back; a full stop and restart must do
        // the same.
        life.pause();
        assertTrue(floatingButtons().isEmpty());
        life.resume();
        floatingButton();
        life.pause().stop();
        assertTrue(floatingButtons().isEmpty());
        life.restart().resume();

        View button = floatingButton();
        shadowOf(Looper.getMainLooper()).idle(); // laid out, as the player sees it
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) button.getLayoutParams();
        // With right gravity, at.x counts from the right edge, so the left edge on screen is
        // screenWidth - at.x - width.
        int left = screenWidth() - at.x - button.getWidth(), top = at.y; // it starts at the top right
        int mid = button.getWidth() / 2;
        touch(button, MotionEvent.ACTION_DOWN, left + mid, top + mid);
        touch(button, MotionEvent.ACTION_MOVE, left + mid, top + mid + 40); // the drag takes the touch from the click
        touch(button, MotionEvent.ACTION_MOVE, 230, 300);
        touch(button, MotionEvent.ACTION_MOVE, 200, 320);
        // The expected position depends only on the last step, from (230, 300) to (200, 320),
        // which is -30 in x and +20 in y. For left - 30 to mean 30 pixels left of the start, x
        // must now count from the left edge; touch handles this by reading the gravity on every
        // event.
        assertEquals(left - 30, at.x);
        assertEquals(top + 20, at.y);
        touch(button, MotionEvent.ACTION_UP, 200, 320);
        // On release x becomes screenWidth - width, flush with the right edge, and y keeps the
        // dragged value.
        assertEquals(screenWidth() - button.getWidth(), at.x);
        assertEquals(top + 20, at.y);
        // One second later x is screenWidth - width / 2, so half the button lies past the right
        // edge, and its alpha has dropped to 0.3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(screenWidth() - button.getWidth() / 2, at.x);
        assertEquals(0.3f, button.getAlpha(), 0f);
    }

    @Test
    public void userCentreFromTheButtonShowsTheAccountSwitchesAndGoesBack() throws Exception {
        startGame();
        String name = quickGame().getString("account_name");

        // The centre shows the account name returned by the quick game; its back arrow closes the
        // dialog and finishes the activity.
        Activity centre = openUserCentre();
        text(page(UserCenterView.class), name);
        back(page(UserCenterView.class)).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(centre.isFinishing());

        centre = openUserCentre();
        // After this entry is clicked the game receives a last(400), the floating button is gone,
        // and the activity the centre started shows the chooser.
        text(page(UserCenterView.class), "切换帐号").performClick();
        Host.await(() -> game.last(400) != null);
        assertTrue(floatingButtons().isEmpty());
        assertTrue(centre.isFinishing());
        Host.launchStarted(centre);
        page(LoginMethodView.class);
    }

    @Test
    public void initBeforeThePermissionsAreGrantedIsTriedAgainAndPageTimingWaitsForIt() throws Exception {
        // With both network permissions denied, the first start and the pause and resume that
        // follow run without network access.
        shadowOf(app).denyPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        ActivityController<GameActivity> life = startGameWithLifecycle();
        life.pause();
        life.resume();
        // A page the game times itself comes back more than thirty seconds after it ended.
        TrackGA.onPageStart(app, "Menu");
        TrackGA.onPageEnd();
        set(TrackGA.class, "mPageEndTime", 0L);
        TrackGA.onPageStart(app, "Menu");

        // The chooser only appears once the permissions are granted and the game is started again.
        Host.grantPermissions(app);
        startGame();
        showLogin();
        page(LoginMethodView.class);
    }

    @Test
    public void logoutDropsTheTokenAndClearsTheSession() throws Exception {
        startGame();
        String token = quickGame().getString("access_token");

        // The server's logout removes the token, so hasToken turns false and the next login shows
        // the chooser instead of reusing the session.
        TrackSDK.logout();

        Host.await(() -> game.last(400) != null);
        assertFalse(server.hasToken(token));
        showLogin();
        page(LoginMethodView.class);
    }

    @Test
    public void bindMobileAccountLetsTheForgottenPasswordBeResetBySms() throws Exception {
        // The account starts with no mobile bound.
        prepareAccount("player1", null);
        startGame();
        AtomicBoolean bound = new AtomicBoolean();

        // onFailure does nothing, so only onResult(true) ends the wait below.
        AccountManager.getInstance(game).bindMobileAccount("player1", "13800000001", new Listeners.ToggleListener() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onResult(boolean yes) {
                bound.set(yes);
            }
        });

        Host.await(bound::get);
        showLogin();
        choose(0); // 帐号登录
        // With player1 bound, the forgotten-password link leads to the login2 PhoneLoginPage.
        View name = page(AccountNextPage.class);
        field(name, "请输入帐号").setText("player1");
        text(name, "下一步").performClick();
        text(page(PasswordLoginView.class), "忘记密码").performClick();
        page(PhoneLoginPage.class);
    }

    @Test
    public void replacementLoginActivityIsStartedInsteadOfTheSdkScreen() throws Exception {
        declare("evlato.component.0", "com.example.game.OwnLoginActivity");
        startGame();

        game.login();

        // Login starts the declared class instead of the SDK's screen and passes dialog_id 0 in
        // the intent.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals("com.example.game.OwnLoginActivity", started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra("dialog_id", -1));
    }

    @Test
    public void emptyRequiredFieldsGetTheirToastAndNoRequest() throws Exception {
        // A bound mobile is needed so the forgotten-password page can be reached below.
        prepareAccount("player2", "13800000002");
        startGame();
        showLogin();
        choose(0); // 帐号登录
        View name = page(AccountNextPage.class);
        refused(text(name, "下一步"), "请输入帐号", "/v2/account_exist");
        text(name, "帐号注册").performClick();
        View register = page(RegisterPage.class);
        refused(text(register, "注册并登录"), "请输入帐号", "/v2/register_account");
        // Once the name is filled, the same button stops at the empty password instead.
        field(register, "请输入帐号").setText("player3");
        refused(text(register, "注册并登录"), "请输入密码", "/v2/register_account");
        // The back arrow returns to the account-name page, which still takes input.
        back(register).performClick();
        field(name, "请输入帐号").setText("player2");
        text(name, "下一步").performClick();
        View password = page(PasswordLoginView.class);
        refused(text(password, "登录"), "请输入密码", "/v2/login_account");
        text(password, "忘记密码").performClick();
        View reset = page(PhoneLoginPage.class);
        refused(text(reset, "获取验证码"), "请输入手机号", "/v2/getcode");
        refused(text(reset, "修改并登录"), "请输入手机号", "/v2/sms_password_reset");

        showLogin();
        choose(1); // 手机号登录
        // This PhoneLoginPage is the login3 one, a different class from the login2 page above.
        View phone = page(com.evlato.sdk.browser.login3.PhoneLoginPage.class);
        refused(text(phone, "下一步"), "请输入手机号", "/v2/mobile/pw_exist");
        field(phone, "请输入手机号码").setText("13900000003");
        text(phone, "下一步").performClick();
        View sms = page(SmsLoginView.class);
        // A code is requested first, so only the empty code field stops the next click.
        text(sms, "获取验证码").performClick();
        refused(text(sms, "下一步"), "请输入验证码", "/v2/login_sms");
        text(sms, "获取验证码").performClick(); // a submitted code is spent: a new one
        // Waiting for both getcode requests ensures lastCode returns the second code, not the
        // first.
        Host.await(() -> server.received("/v2/getcode").size() == 2);
        field(sms, "请输入短信验证码").setText(server.lastCode("13900000003"));
        // 13900000003 has no account, so the server's login_sms creates a phone account with no
        // password, and the set-password page follows.
        text(sms, "下一步").performClick();
        View setPassword = page(com.evlato.sdk.browser.login3.PasswordLoginView.class);
        refused(text(setPassword, "确认并登录"), "请输入密码", "/v2/mobile/pw_reset");
    }

    // ---- helpers ----

    /** The host's settings with this one added. */
    private void declare(String setting, String value) throws Exception {
        // The base settings come from Host for this server's address; the new entry overrides any
        // value of the same key.
        Bundle settings = Host.settings(server.address());
        settings.putString(setting, value);
        Host.declare(app, settings);
    }

    /** The saved token's deadline, kept in the SDK's store, is past. */
    private void expireSavedToken() {
        // The deadline is in epoch seconds, one second before now, so it is already past when the
        // game restarts.
        ComponentConfig.put(app, "TOKEN_SURVIVAL_TIME", System.currentTimeMillis() / 1000 - 1);
    }

    /** The quick game on the chooser registers a guest; the host's login bundle. */
    private Bundle quickGame() throws Exception {
        showLogin();
        choose(2); // 快速游戏
        return guestLoggedIn();
    }

    /** The host got a guest login whose token the stand-in honours; its bundle. */
    private Bundle guestLoggedIn() throws InterruptedException {
        // The server names every guest guest_ followed by random hex, so the prefix shows that
        // this login came from an anonymous registration.
        Bundle login = awaitLogin();
        assertTrue(login.getString("account_name").startsWith("guest_"));
        assertLoggedIn(login, "guest", login.getString("account_name"), 1);
        return login;
    }

    /** The one shown page of this type in the latest dialog, once it is there. */
    private static <T extends View> T page(Class<T> type) throws InterruptedException {
        // The wait passes only when exactly one match exists; the lookup is then repeated to
        // return that view.
        Host.await(() -> shown(dialogContent(), type).size() == 1);
        return shown(dialogContent(), type).get(0);
    }
    /** A page's back arrow, its first image. */
    private static View back(View page) {
        // The first ImageView found under the page is taken as its back arrow.
        return shown(page, ImageView.class).get(0);
    }

    /** Clicking with a required field empty shows this toast and sends nothing to path. */
    private void refused(View button, String toast, String path) throws InterruptedException {
        // The count is taken before the click so that earlier requests on the path do not affect
        // the comparison.
        int before = server.received(path).size();
        // Clearing the toast record keeps an older toast with the same text from passing the
        // check.
        ShadowToast.reset();
        button.performClick();
        // Without settling, a request the click did send might not have arrived yet, and the count
        // check would pass wrongly.
        settle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // The path is the assertion message, so a failure names the request that went out.
        assertEquals(path, before, server.received(path).size());
    }

    /**
     * Requests go out one at a time in order, so once a game event sent now has arrived, any
     * request made before it has arrived too.
     */
    private void settle() throws InterruptedException {
        // nanoTime makes the mark unique, so an event from an earlier settle cannot end this wait.
        String mark = "settle_" + System.nanoTime();
        TrackGA.postEvent(900, mark, null);
        // The server records /v2/events one entry per event, so the mark is found by its
        // event_name.
        Host.await(() -> server.received("/v2/events").stream()
                .anyMatch(e -> e.has("event_name") && mark.equals(e.get("event_name").getAsString())));
    }

    /** The SDK's views in the game's window manager: the floating button. */
    private List<View> floatingButtons() {
        List<View> found = new ArrayList<>();
        // Robolectric's shadow of the window manager lists the views added to it; only
        // InterceptLayout views count as the button.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
            if (view instanceof InterceptLayout) found.add(view);
        }
        return found;
    }

    private View floatingButton() {
        List<View> buttons = floatingButtons();
        // Exactly one visible button is required, so a duplicate left by pause and resume would
        // fail here.
        assertEquals(1, buttons.size());
        assertEquals(View.VISIBLE, buttons.get(0).getVisibility());
        return buttons.get(0);
    }

    private int screenWidth() {
        return game.getResources().getDisplayMetrics().widthPixels;
    }

    /** A touch at this screen point, as the button's own window sees it where the window manager has put it. */
    private void touch(View button, int action, int x, int y) {
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) button.getLayoutParams();
        // The gravity is read on every call because it decides which edge at.x counts from.
        boolean fromRight = (at.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT;
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        // Screen points become window points by subtracting the window's left and top edges.
        // Example: with right gravity, a screen width of 480, at.x of 0 and a width of 60, the
        // window's left edge is 420, so a touch at x 450 becomes 30.
        event.offsetLocation(-(fromRight ? screenWidth() - at.x - button.getWidth() : at.x), -at.y);
        button.dispatchTouchEvent(event);
        // The event came from the pool through obtain, so it is handed back once dispatched.
        event.recycle();
    }

    /** Clicks the floating button and shows the screen it starts. */
    private Activity openUserCentre() throws Exception {
        // The first image inside the button is what receives the click; the activity it starts is
        // then launched and returned.
        shown(floatingButton(), ImageView.class).get(0).performClick();
        return Host.launchStarted(game);
    }

    /** An account made at the stand-in, with this mobile bound unless null. */
    private void prepareAccount(String name, String mobile) throws Exception {
        registerAtStandIn(name, "secret");
        // The server's account_sms binds the mobile to the named account, which must already
        // exist; no token is sent.
        if (mobile != null) {
            JsonObject account = new JsonObject();
            account.addProperty("account_name", name);
            account.addProperty("mobile", mobile);
            post("/v2/mobile/account_sms", account, null);
        }
    }
}
