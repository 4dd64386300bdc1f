package com.evlato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Insets;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.DisplayCutout;

import com.evlato.example.GameActivity;
import com.evlato.example.Host;
import com.evlato.sdk.analytics.AnalyticsManager;
import com.evlato.sdk.message.PageInfo;
import com.evlato.sdk.utils.AppUtils;
import com.evlato.stub.StandInServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The analytics events, as a game calls TrackGA and TrackSDK: the worker thread, the SQLite queue and
 * the network run for real against the stand-in, and each test asserts what the stand-in received.
 */
public class AnalyticsTest extends SdkTestBase {

    private static final String EVENTS = "/v2/events";

    /**
     * Lower bound, in epoch seconds, for every event_time_client that assertSeconds checks.
     */
    private long startSeconds;
    /**
     * The active network captured before any test changes it, so that setNetwork(true) can restore
     * that same object.
     */
    private NetworkInfo network;

    @Before
    public void noteStart() {
        startSeconds = System.currentTimeMillis() / 1000;
        network = connectivity().getActiveNetworkInfo();
    }

    // ---- tests ----

    @Test
    public void onEventStoresUntilLoginThenGoesUpInOneBatch() throws Exception {
        startGame();
        TrackGA.onEvent(201, "stored_one", "a");
        TrackGA.onEvent(202, "stored_two");
        // Both calls must reach the event table before login, and assertNull then shows that
        // nothing was sent yet.
        Host.await(() -> storedEvents().size() == 2);
        assertNull(event(201));

        Bundle login = login();
        // Polled off the main looper, so the answer to the batch stays queued there while 203 is
        // saved.
        waitOffLooper(() -> event(201) != null && event(202) != null);
        // Saved while the batch is on its way: the answer that empties the table comes after it.
        TrackGA.onEvent(203, "saved_meanwhile");
        // Only 203 is left: handling the batch's answer removed 201 and 202 but kept the row added
        // after the batch went out.
        Host.await(() -> storedEvents().size() == 1);

        assertTrue(storedEvents().get(0).contains("saved_meanwhile"));
        // Both stored events went up in a single batch request.
        assertEquals(1, server.batches());
        JsonObject first = event(201);
        assertEvent(first, 201, "stored_one", login);
        assertEquals("a", first.get("value").getAsString());
        assertEquals(login.getString("access_token"), first.get("access_token").getAsString());
        assertEvent(event(202), 202, "stored_two", login);
        // 203 waits in the table for a later batch.
        assertNull(event(203));
    }

    @Test
    public void postEventSendsAtOnceAndStoresWhatCannotGoUp() throws Exception {
        startGame();
        // With a network, postEvent sends at once even before login, so the event carries no
        // account and is checked with login null.
        TrackGA.postEvent(211, "sent_now", "v1");
        JsonObject sent = awaitEvent(211);
        assertEvent(sent, 211, "sent_now", null);
        assertEquals("v1", sent.get("value").getAsString());

        // With no active network, postEvent stores the event instead of sending it.
        setNetwork(false);
        TrackGA.postEvent(212, "sent_offline", "v2");
        Host.await(() -> storedEvents().size() == 1);
        setNetwork(true);

        StandInServer gone = StandInServer.start(0);
        gone.stop();
        Host.declare(app, Host.settings(gone.address()));
        TrackGA.postEvent(213, "sent_unreachable");
        Host.await(() -> storedEvents().size() == 2);
        Host.declare(app, Host.settings(server.address()));
        assertNull(event(212));

        Bundle login = login();
        // Both stored events are sent after login and carry that login's account, although no one
        // was logged in when they were called.
        assertEvent(awaitEvent(212), 212, "sent_offline", login);
        assertEquals("v2", event(212).get("value").getAsString());
        assertEvent(awaitEvent(213), 213, "sent_unreachable", login);
        // Once the batch has been answered, the table is empty.
        Host.await(() -> storedEvents().isEmpty());
    }

    @Test
    public void storedEventsGoUpWithTheFieldsTheyWouldHaveBeenSentWith() throws Exception {
        startGame();
        login();
        // The ids produced by the calls below: recharge success, currency change, gift code, step
        // start and task processing.
        int[] ids = { 115, 119, 127, 134, 137 };
        Runnable calls = () -> {
            TrackGA.paySuccess(7, "r-100", 12, 4, 9, "order-2", 600, "CNY", "alipay", "gems_60", 60);
            TrackGA.alterCurrency(119, "currency_change", "shop", 7, "r-100", 12, 4, 9, -50, 2, "gold", 150, "sword");
            TrackGA.giftCodeGeneration("CDK-2024");
            TrackSDK.stepStart(1, "intro", 3);
            TrackSDK.taskProcessing(50, "half way", 5);
        };
        calls.run();
        // In the first, online round, each id is sent directly once.
        for (int id : ids) awaitCount(id, 1);
        setNetwork(false);
        // In the second, offline round, the same calls are stored, one row per event.
        calls.run();
        Host.await(() -> storedEvents().size() == ids.length);
        setNetwork(true);
        // relogin sends the stored rows, so each id has now arrived twice.
        relogin();
        for (int id : ids) awaitCount(id, 2);

        String[] fields = { "value", "server_id", "role_level", "vip_level", "party_id", "order_id",
                "real_currency_amount", "real_currency_type", "payment_type", "iap_id",
                "recharge_virtual_currency_amount", "currency_amount", "currency_type", "currency_des",
                "currency_balance", "currency_reason", "gift_code", "step_id", "step_name", "step_used_time",
                "task_id", "task_name" };
        for (int id : ids) {
            // Index 0 is the direct send, which arrived first, and index 1 is the stored copy sent
            // by the batch.
            JsonObject sent = all(id).get(0), stored = all(id).get(1);
            // JsonObject.get returns null for an absent field, so a field missing from both copies
            // also passes. All 22 names can therefore be checked against every event.
            for (String field : fields) assertEquals(id + " " + field, sent.get(field), stored.get(field));
        }
    }

    @Test
    public void roleEventsUpdateRoleInfoAndSendRoleFields() throws Exception {
        startGame();
        Bundle login = login();
        // Arguments as asserted below: server 7, role r-100, name Hero, create time, level 12,
        // vip_remain 3, vip 4, svip_remain 5, history_recharge 600, party 9, then the free and
        // recharge balances 70 and 80.
        TrackGA.roleRegister(7, "r-100", "Hero", 1700000000, 12, 3, 4, 5, 600, 9, 70, 80);
        JsonObject register = awaitEvent(112);
        assertEvent(register, 112, "role_register", login);
        assertRole(register, 7, "r-100", "Hero", 12, 4, 9);
        assertEquals(1700000000, register.get("role_create_time").getAsLong());
        assertEquals(3, register.get("vip_remain").getAsInt());
        assertEquals(5, register.get("svip_remain").getAsInt());
        assertEquals(600, register.get("history_recharge").getAsInt());
        assertEquals(70, register.get("free_currency_balance").getAsInt());
        assertEquals(80, register.get("recharge_currency_balance").getAsInt());

        // roleLogin with a new name and level 13 replaces what roleRegister left in RoleInfo.
        TrackGA.roleLogin(7, "r-100", "Hero II", 1700000000, 13, 3, 4, 5, 600, 9, 70, 80);
        JsonObject roleLogin = awaitEvent(113);
        assertEvent(roleLogin, 113, "role_login", login);
        assertRole(roleLogin, 7, "r-100", "Hero II", 13, 4, 9);

        // role_name and the role snapshot come from RoleInfo, as roleLogin left it.
        TrackGA.roleLogout(7, "r-100", 14, 5, 9);
        JsonObject logout = awaitEvent(114);
        assertEvent(logout, 114, "role_logout", login);
        assertRole(logout, 7, "r-100", "Hero II", 14, 5, 9);
        assertEquals(1700000000, logout.get("role_create_time").getAsLong());

        // appRegister and appLogin report under ids 112 and 113, and appLogin uses the name
        // role_login. Their role_name is still Hero II, taken from RoleInfo.
        TrackGA.appRegister(8, "r-100", 1, 0, 2);
        awaitCount(112, 2);
        assertRole(event(112), 8, "r-100", "Hero II", 1, 0, 2);
        TrackGA.appLogin(8, "r-100", 2, 1, 2);
        awaitCount(113, 2);
        assertEvent(event(113), 113, "role_login", login);
        assertRole(event(113), 8, "r-100", "Hero II", 2, 1, 2);
    }

    @Test
    public void paymentEventsSendOrderAmountsCurrencyAndPaymentType() throws Exception {
        startGame();
        Bundle login = login();
        // The four calls share every argument except the order id, so order_id tells the events
        // apart. Their ids are 118 request, 115 success, 116 failed and 117 cancel.
        TrackGA.payRequest(7, "r-100", 12, 4, 9, "order-1", 600, "CNY", "alipay", "gems_60", 60);
        TrackGA.paySuccess(7, "r-100", 12, 4, 9, "order-2", 600, "CNY", "alipay", "gems_60", 60);
        TrackGA.payFail(7, "r-100", 12, 4, 9, "order-3", 600, "CNY", "alipay", "gems_60", 60);
        TrackGA.payCancel(7, "r-100", 12, 4, 9, "order-4", 600, "CNY", "alipay", "gems_60", 60);

        JsonObject request = awaitEvent(118);
        assertEvent(request, 118, "recharge_request", login);
        assertRole(request, 7, "r-100", null, 12, 4, 9);
        assertEquals("order-1", request.get("order_id").getAsString());
        assertEquals(600, request.get("real_currency_amount").getAsInt());
        assertEquals("CNY", request.get("real_currency_type").getAsString());
        assertEquals("alipay", request.get("payment_type").getAsString());
        assertEquals("gems_60", request.get("iap_id").getAsString());
        assertEquals(60, request.get("recharge_virtual_currency_amount").getAsInt());
        assertEquals(login.getString("access_token"), request.get("access_token").getAsString());
        assertEvent(awaitEvent(115), 115, "recharge_success", login);
        assertEquals("order-2", event(115).get("order_id").getAsString());
        assertEvent(awaitEvent(116), 116, "recharge_failed", login);
        assertEquals("order-3", event(116).get("order_id").getAsString());
        assertEvent(awaitEvent(117), 117, "recharge_cancel", login);
        assertEquals("order-4", event(117).get("order_id").getAsString());
    }

    @Test
    public void alterCurrencyAndGiftCodeSendTheirFields() throws Exception {
        startGame();
        Bundle login = login();
        // The event id and name are arguments of this call, and the sent event must carry exactly
        // those. A currency_amount of -50 is a spend that leaves a balance of 150.
        TrackGA.alterCurrency(119, "currency_change", "shop", 7, "r-100", 12, 4, 9, -50, 2, "gold", 150, "bought a sword");
        JsonObject currency = awaitEvent(119);
        assertEvent(currency, 119, "currency_change", login);
        assertEquals("shop", currency.get("value").getAsString());
        assertRole(currency, 7, "r-100", null, 12, 4, 9);
        assertEquals(-50, currency.get("currency_amount").getAsInt());
        assertEquals(2, currency.get("currency_type").getAsInt());
        assertEquals("gold", currency.get("currency_des").getAsString());
        assertEquals(150, currency.get("currency_balance").getAsInt());
        assertEquals("bought a sword", currency.get("currency_reason").getAsString());

        TrackGA.giftCodeGeneration("CDK-2024");
        JsonObject gift = awaitEvent(127);
        assertEvent(gift, 127, "activate_cdk", login);
        assertEquals("CDK-2024", gift.get("gift_code").getAsString());
    }

    @Test
    public void guideAndTaskEventsSendStepAndTaskFields() throws Exception {
        startGame();
        Bundle login = login();
        TrackSDK.stepStart(1, "intro", 3);
        TrackSDK.stepEnd(1, "intro", 8);
        TrackSDK.taskStart(5, "slay the dragon");
        // Per the checks below, the rate 50 lands in step_id, "half way" in task_name and 5 in
        // task_id.
        TrackSDK.taskProcessing(50, "half way", 5);
        TrackSDK.taskFinish(5, "done");

        JsonObject start = awaitEvent(134);
        assertEvent(start, 134, "step_start", login);
        assertEquals(1, start.get("step_id").getAsInt());
        assertEquals("intro", start.get("step_name").getAsString());
        assertEquals(3, start.get("step_used_time").getAsInt());
        assertEvent(awaitEvent(135), 135, "step_end", login);
        assertEquals(8, event(135).get("step_used_time").getAsInt());
        JsonObject task = awaitEvent(136);
        assertEvent(task, 136, "task_start", login);
        assertEquals(5, task.get("task_id").getAsInt());
        assertEquals("slay the dragon", task.get("task_name").getAsString());
        JsonObject processing = awaitEvent(137);
        assertEvent(processing, 137, "task_processing", login);
        assertEquals(5, processing.get("task_id").getAsInt());
        assertEquals(50, processing.get("step_id").getAsInt()); // the rate
        assertEquals("half way", processing.get("task_name").getAsString());
        JsonObject finish = awaitEvent(138);
        assertEvent(finish, 138, "task_finish", login);
        assertEquals(5, finish.get("task_id").getAsInt());
        assertEquals("done", finish.get("task_name").getAsString());
    }

    @Test
    public void loginTimingsAreReportedOnce() throws Exception {
        startGame();
        // The one-second wait before showLogin makes request_login's time_from_previous at least 1
        // second from game start.
        Thread.sleep(1000);
        showLogin();
        JsonObject request = awaitEvent(131);
        assertEvent(request, 131, "request_login", null);
        // The upper bound is the whole seconds elapsed since the test began.
        assertBetween(1, nowSeconds() - startSeconds, request.get("time_from_previous").getAsLong());
        JsonObject open = awaitEvent(132);
        assertEvent(open, 132, "open_login", null);
        // open_login may follow in the same second, so 0 is allowed.
        assertBetween(0, nowSeconds() - startSeconds, open.get("time_from_previous").getAsLong());

        TrackSDK.accountAuthEnd(); // no login yet: nothing to end
        Bundle login = quickGame();
        // loggedIn is taken after quickGame returns, so the SDK's own login moment is no later.
        // The +1 on the bound absorbs the truncation to whole seconds.
        long loggedIn = nowSeconds();
        Thread.sleep(1000);
        TrackSDK.accountAuthEnd();
        JsonObject auth = awaitEvent(133);
        assertEvent(auth, 133, "account_authentication", login);
        assertBetween(1, nowSeconds() - loggedIn + 1, auth.get("time_from_previous").getAsLong());

        relogin(); // a later showLogin with the saved token: no second request_login or open_login
        TrackSDK.accountAuthEnd();
        awaitCount(133, 2);
        // request_login and open_login stayed at one each, although two more logins followed.
        assertEquals(1, count(131));
        assertEquals(1, count(132));
    }

    @Test
    public void pageTimeAccumulatesAndPostsOnReturnAfterThirtySeconds() throws Exception {
        // The SDK times pages with System.currentTimeMillis, which Robolectric leaves real for
        // classes it does not instrument: the gap is waited for.
        long visits = System.currentTimeMillis();
        // Two visible stretches of about 300 ms each, split by a pause and resume, accumulate at
        // least 600 ms.
        ActivityController<GameActivity> controller = startGameWithLifecycle();
        Thread.sleep(300);
        controller.pause();
        controller.resume();
        Thread.sleep(300);
        controller.pause();
        // upper is the wall time from start to the last pause, the most that the two visits can
        // add up to.
        long upper = System.currentTimeMillis() - visits;
        // The activity stays paused for more than 30 seconds; the return after this gap is what
        // should post the time.
        Thread.sleep(30_500);
        // Nothing is posted while the activity is paused.
        assertNull(event(126));
        controller.resume();

        JsonObject page = awaitEvent(126);
        assertEvent(page, 126, "client_session_time", null);
        // 600 is the two 300 ms sleeps, so session_duration is in milliseconds.
        assertBetween(600, upper, page.get("session_duration").getAsLong());
    }

    @Test
    public void everyLoginAfterTheFirstPostsPageTimeAndUnsentPageTimeGoesUpLater() throws Exception {
        ActivityController<GameActivity> controller = startGameWithLifecycle();
        Thread.sleep(200);
        controller.pause();
        controller.resume();
        // The first login posts no page time.
        Bundle login = login();
        assertNull(event(126));
        // Sets RoleInfo so that the page event carries the role fields asserted below.
        // awaitEvent(113) ensures it took effect before relogin.
        TrackGA.roleLogin(7, "r-100", "Hero", 0, 12, 0, 4, 0, 0, 9, 0, 0);
        awaitEvent(113);

        relogin();
        // The second login posts the time accumulated so far, together with the current role.
        JsonObject page = awaitEvent(126);
        assertEvent(page, 126, "client_session_time", login);
        long total = page.get("session_duration").getAsLong();
        // The lower bound is the 200 ms sleep; 10 seconds is only a loose ceiling.
        assertBetween(200, 10_000, total);
        assertEquals(7, page.get("server_id").getAsInt());
        assertEquals("r-100", page.get("role_id").getAsString());
        assertEquals("Hero", page.get("role_name").getAsString());
        assertEquals(12, page.get("role_level").getAsInt());
        assertEquals(4, page.get("vip_level").getAsInt());

        // The third login's answer is handled offline: its page time is stored, then goes up in
        // the fourth login's batch, beside the fourth's own.
        int answers = server.received("/v2/get_open_id").size();
        game.login();
        waitOffLooper(() -> server.received("/v2/get_open_id").size() > answers);
        setNetwork(false);
        // With no network when that answer is handled, its page time becomes one row in the pages
        // table.
        Host.await(() -> storedPages() == 1);
        setNetwork(true);
        relogin();
        // Three page events in all: the second login's, the third login's stored one, and the
        // fourth login's own.
        awaitCount(126, 3);
        for (JsonObject sent : all(126)) {
            assertEvent(sent, 126, "client_session_time", login);
            assertEquals(total, sent.get("session_duration").getAsLong());
        }
        Host.await(() -> storedPages() == 0);
    }

    @Test
    public void aFailedPageQueryAfterAnEarlierPageBatchStillSendsTheEventsAndLaterOnes() throws Exception {
        startGame();
        login();
        // A page row is stored offline and then sent, so the pages table has gone through one
        // batch before it is dropped.
        PageInfo page = new PageInfo();
        page.setSessionDuration(1000);
        setNetwork(false);
        AnalyticsManager.getInstance(app).postPageTime(page);
        Host.await(() -> storedPages() == 1);
        setNetwork(true);
        relogin();
        Host.await(() -> storedPages() == 0);
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("track.db").getPath(), null, 0)) {
            db.execSQL("DROP TABLE pages"); // the page query fails from now on
        }
        // An event stored after the pages table is gone.
        TrackGA.onEvent(231, "stored");
        Host.await(() -> storedEvents().size() == 1);

        // The next login's batch must still send 231 even though the page query fails, and
        // postEvent must keep working afterwards.
        relogin();
        awaitEvent(231);
        TrackGA.postEvent(232, "sent_after");
        awaitEvent(232);
    }

    @Test
    public void notchInfoComesFromTheDefaultDisplayCutout() {
        startGame();
        // The default shadow display reports no cutout.
        assertEquals("{\"has_notch\":false,\"notch_height\":0}", TrackSDK.getPhoneNotchInfo());

        Display display = ((DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(Display.DEFAULT_DISPLAY);
        // Safe insets are given left 0, top 84, right 0, bottom 30, so the largest, 84, becomes
        // notch_height.
        shadowOf(display).setDisplayCutout(new DisplayCutout(Insets.of(0, 84, 0, 30), null, null, null, null));
        assertEquals("{\"has_notch\":true,\"notch_height\":84}", TrackSDK.getPhoneNotchInfo());
    }

    @Test
    public void deviceIsActivatedOnceThenEachStartWithANetworkReportsInit() throws Exception {
        startGame();
        // Once init has arrived, activation is already recorded, because both go out in order on
        // one thread.
        Host.await(() -> server.received("/v2/app-init").size() == 1);
        JsonObject activation = server.received("/v2/device_activate").get(0);
        assertEquals(130, activation.get("event_id").getAsInt());
        assertEquals("activation", activation.get("event_name").getAsString());
        assertSeconds(activation);
        long time = activation.get("event_time_client").getAsLong();
        // Device requests are signed over the device id followed by the client time, whereas
        // analytics events use "ex" followed by the time.
        assertEquals(sign(AppUtils.getDeviceId() + time), activation.get("signature").getAsString());
        JsonObject init = server.received("/v2/app-init").get(0);
        assertEquals(111, init.get("event_id").getAsInt());
        assertEquals("app_initialization", init.get("event_name").getAsString());
        assertSeconds(init);
        assertEquals(sign(AppUtils.getDeviceId() + init.get("event_time_client").getAsLong()), init.get("signature").getAsString());

        // An online restart sends a second init but no second activation.
        restartGame(true);
        Host.await(() -> server.received("/v2/app-init").size() == 2);

        // An offline restart sends neither activation nor init for that start. The marker shows
        // that the queue has drained before counting.
        restartGame(false);
        TrackGA.postEvent(221, "marker");
        awaitEvent(221); // requests go out in order: an activation or init of this start came first
        assertEquals(1, server.received("/v2/device_activate").size());
        assertEquals(2, server.received("/v2/app-init").size());
    }

    // ---- driving the game ----

    /** Opens the login screen and presses the quick game button; the game's 200 message. */
    private Bundle login() throws Exception {
        showLogin();
        return quickGame();
    }

    private Bundle quickGame() throws Exception {
        choose(2); // 快速游戏
        return awaitLogin();
    }

    /** The game's login button again: the saved token logs in without a screen. */
    private void relogin() throws Exception {
        // Counting the 200 messages before pressing login means the wait ends on a new login, not
        // an earlier one.
        int before = logins();
        game.login();
        Host.await(() -> logins() > before);
    }

    private int logins() {
        int n = 0;
        // 200 is the message what that the game receives for a completed login.
        for (Message m : game.messages) if (m.what == 200) n++;
        return n;
    }

    /** A new process of the same app: the SDK's statics start over, its stored data stays. */
    private void restartGame(boolean online) throws Exception {
        resetStatics();
        // online affects only the start itself; the network is turned back on afterwards so later
        // steps run connected.
        setNetwork(online);
        startGame();
        setNetwork(true);
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void setNetwork(boolean on) {
        // A null active network is what makes isNetworkConnected report offline.
        shadowOf(connectivity()).setActiveNetworkInfo(on ? network : null);
    }

    // ---- what the stand-in received and the SDK stored ----

    private List<JsonObject> all(int id) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject e : server.received(EVENTS)) {
            if (e.has("event_id") && e.get("event_id").getAsInt() == id) found.add(e);
        }
        return found;
    }

    private int count(int id) {
        return all(id).size();
    }

    /** The last event with this id the stand-in received, or null. */
    private JsonObject event(int id) {
        // Returns the last match rather than the first, so after a resend the newest copy is
        // checked.
        List<JsonObject> found = all(id);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    private JsonObject awaitEvent(int id) throws InterruptedException {
        Host.await(() -> event(id) != null);
        return event(id);
    }

    private void awaitCount(int id, int n) throws InterruptedException {
        Host.await(() -> count(id) >= n);
    }

    private List<String> storedEvents() {
        return stored("select event_content from event order by _id");
    }

    private int storedPages() {
        return stored("select _id from pages").size();
    }

    /**
     * The first column of the rows the SDK's database holds, read on a connection of the test's own;
     * none before the SDK has made its file and tables.
     */
    private List<String> stored(String sql) {
        List<String> rows = new ArrayList<>();
        File file = app.getDatabasePath("track.db");
        // A file that does not exist yet means no rows, and openDatabase is not attempted.
        if (!file.exists()) return rows;
        // Opening read-only means the test never writes to the SDK's file.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) rows.add(c.getString(0));
        } catch (SQLiteException tablesNotMadeYet) {
            return rows;
        }
        return rows;
    }

    /** Waits without running the main looper, so answers that arrive stay queued there. */
    private static void waitOffLooper(BooleanSupplier condition) throws InterruptedException {
        // Deadline of 10 seconds, polled every 10 ms.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(10);
        }
    }

    // ---- assertions ----

    /** Id, name, time in seconds, signature, and the account of this login (none when null). */
    private void assertEvent(JsonObject e, int id, String name, Bundle login) {
        assertEquals(id, e.get("event_id").getAsInt());
        assertEquals(name, e.get("event_name").getAsString());
        assertSeconds(e);
        // Analytics events are signed over "ex" followed by their client time in seconds.
        assertEquals(sign("ex" + e.get("event_time_client").getAsLong()), e.get("signature").getAsString());
        if (login == null) {
            // Without a login, an event has no account_name and its account_type is 0.
            assertFalse(e.has("account_name"));
            assertEquals(0, e.get("account_type").getAsInt());
        } else {
            assertEquals(login.getString("account_name"), e.get("account_name").getAsString());
            assertEquals(login.getInt("account_type"), e.get("account_type").getAsInt());
        }
    }

    /**
     * A null roleName skips the role_name check, for events whose call takes no name.
     */
    private void assertRole(JsonObject e, int serverId, String roleId, String roleName, int level, int vip, int party) {
        assertEquals(serverId, e.get("server_id").getAsInt());
        assertEquals(roleId, e.get("role_id").getAsString());
        if (roleName != null) assertEquals(roleName, e.get("role_name").getAsString());
        assertEquals(level, e.get("role_level").getAsInt());
        assertEquals(vip, e.get("vip_level").getAsInt());
        assertEquals(party, e.get("party_id").getAsInt());
    }

    private void assertSeconds(JsonObject e) {
        // event_time_client is in whole seconds, between the start of the test and now.
        assertBetween(startSeconds, nowSeconds(), e.get("event_time_client").getAsLong());
    }

    private static void assertBetween(long low, long high, long value) {
        assertTrue(value + " not in [" + low + ", " + high + "]", value >= low && value <= high);
    }

    private static long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /** HMAC-SHA256 under the declared sign key, Base64. */
    private static String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec("example-sign-key".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // A missing HMAC algorithm turns into a test failure instead of a checked exception.
            throw new AssertionError(e);
        }
    }
}
