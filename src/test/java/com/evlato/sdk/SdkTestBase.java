/*
 * Base for the SDK's Robolectric tests: before each test it clears the SDK's static state, starts
 * a new server and points the example host at it, and afterwards stops the server. Subclasses
 * start the game, open the login screen, then find and drive views of the latest dialog through
 * shown, text and field, which see only visible views. post lets a test set up or query server
 * state directly, bypassing the SDK. resetStatics also serves as the new process of restartGame,
 * since preferences and server accounts are left untouched.
 */
package com.evlato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evlato.example.GameActivity;
import com.evlato.example.Host;
import com.evlato.sdk.account.AccountManager;
import com.evlato.sdk.account.model.AccountList;
import com.evlato.sdk.account.model.RoleInfo;
import com.evlato.sdk.analytics.AnalyticsManager;
import com.evlato.sdk.browser.login.LoginMethodView;
import com.evlato.sdk.http.NetRequestManager;
import com.evlato.sdk.storage.TrackDatabase;
import com.evlato.sdk.utils.HashUtils;
import com.evlato.sdk.utils.NetWorkTools;
import com.evlato.stub.StandInServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Each test is a fresh game on a fresh app against a fresh stand-in server. The SDK keeps its
 * state in statics, which outlive a Robolectric test, so they are set back to their first values.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    /**
     * server is replaced before every test; game stays null until startGame or
     * startGameWithLifecycle runs.
     */
    protected StandInServer server;
    protected Application app;
    protected GameActivity game;

    @Before
    public void startHost() throws Exception {
        // Reset first, before anything touches the SDK, because statics left by the previous test
        // in the same JVM would otherwise leak in.
        resetStatics();
        // Port 0 lets the server take any free port; its address is what the host settings point
        // the SDK at.
        server = StandInServer.start(0);
        app = RuntimeEnvironment.getApplication();
        Host.declare(app, Host.settings(server.address()));
        Host.grantPermissions(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected GameActivity startGame() {
        // setup runs the activity through create, start and resume; only the activity is kept, so
        // its lifecycle cannot be driven later.
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        return game;
    }

    /** startGame, keeping the controller that pauses and resumes the game as Android would. */
    protected ActivityController<GameActivity> startGameWithLifecycle() {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        return controller;
    }

    /** A later start of the app, a new process: the SDK's statics are gone, its preferences and the stand-in's accounts stay. */
    protected void restartGame() throws Exception {
        resetStatics();
        startGame();
    }

    /** The game's login button, then the screen the SDK starts. */
    protected Activity showLogin() throws Exception {
        game.login();
        // game.login asks the SDK to start its screen, and launchStarted returns the activity that
        // was started.
        return Host.launchStarted(game);
    }

    /** Clicks one of the chooser's three buttons: 0 account, 1 phone, 2 quick game. */
    protected static void choose(int button) {
        // The chooser is the first shown LoginMethodView; buttons are indexed in layout order.
        View chooser = shown(dialogContent(), LoginMethodView.class).get(0);
        shown(chooser, Button.class).get(button).performClick();
    }

    /** The login the host's Handler received last, once one has arrived. */
    protected Bundle awaitLogin() throws InterruptedException {
        // Returns at once if any 200 is already recorded, which is why a second login must first
        // clear the game's messages.
        Host.await(() -> game.last(200) != null);
        return (Bundle) game.last(200).obj;
    }

    /** The 200's fields, and the access token it carries is live at the stand-in. */
    protected void assertLoggedIn(Bundle login, String mode, String name, int type) {
        assertEquals(mode, login.getString("mode"));
        assertEquals(name, login.getString("account_name"));
        assertEquals(type, login.getInt("account_type"));
        assertFalse(TextUtils.isEmpty(login.getString("open_id")));
        // The token must be one the server currently holds as live, not just non-empty.
        assertTrue(server.hasToken(login.getString("access_token")));
    }

    /** An account made at the stand-in as the SDK's registration sends it (password hashed). */
    protected void registerAtStandIn(String name, String password) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("account_name", name);
        // Hashed the way the SDK's registration sends it, so a later login through the SDK
        // matches.
        body.addProperty("account_password", HashUtils.hash(password));
        post("/v2/register_account", body, null);
    }

    /** Posts to the stand-in, with this bearer token unless null, and returns its answer; a refusal fails the test. */
    protected JsonObject post(String path, JsonObject body, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.address() + path).openConnection();
        connection.setRequestMethod("POST");
        if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The path is the failure message, naming the endpoint; a non-200 fails here before any
        // body is read.
        assertEquals(path, 200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The content of the dialog shown last. */
    protected static View dialogContent() {
        return ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
    }

    /** The shown views of this type below root, in layout order. */
    protected static <T extends View> List<T> shown(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // A hidden or gone view excludes its whole subtree, even children that are visible
        // themselves; otherwise the root is listed before its children, depth first.
        if (root.getVisibility() != View.VISIBLE) return found;
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) found.addAll(shown(group.getChildAt(i), type));
        }
        return found;
    }

    /** The shown view whose text is this. */
    protected static TextView text(View root, String text) {
        for (TextView view : shown(root, TextView.class)) {
            // An exact match on the text, and the first match in layout order wins when several
            // views carry it.
            if (text.contentEquals(view.getText())) return view;
        }
        throw new AssertionError("no shown view with text " + text);
    }

    /** The shown field below root whose hint is this. */
    protected static EditText field(View root, String hint) {
        for (EditText field : shown(root, EditText.class)) {
            if (hint.contentEquals(field.getHint())) return field;
        }
        throw new AssertionError("no shown field with hint " + hint);
    }

    /**
     * Two passes: every non-final static of the listed classes is set to null, false or zero, then
     * the fields whose first value is not zero are set to it by name, so that list must follow any
     * change in those fields' initial values.
     */
    protected static void resetStatics() throws Exception {
        for (Class<?> type : new Class<?>[] { TrackSDK.class, TrackGA.class, AccountManager.class,
                AnalyticsManager.class, NetRequestManager.class, NetWorkTools.class, TrackDatabase.class,
                RoleInfo.class }) {
            for (Field field : type.getDeclaredFields()) {
                int mods = field.getModifiers();
                // Finals are skipped: they cannot be reset this way and keep their values across
                // tests anyway.
                if (Modifier.isStatic(mods) && !Modifier.isFinal(mods)) {
                    field.setAccessible(true);
                    Class<?> t = field.getType();
                    // Only boolean, int and long get a zero; a static of another primitive type
                    // would get null, which Field.set refuses.
                    Object zero = null;
                    if (t == boolean.class) zero = false;
                    else if (t == int.class) zero = 0;
                    else if (t == long.class) zero = 0L;
                    field.set(null, zero);
                }
            }
        }
        set(TrackSDK.class, "mDisplay", View.GONE);
        set(TrackSDK.class, "mOrientation", -1);
        set(TrackSDK.class, "requestLoginStartTime", -1L);
        set(TrackSDK.class, "openLoginStartTime", -1L);
        set(TrackSDK.class, "accountAuthStartTime", -1L);
        set(TrackGA.class, "mPageTimes", new LinkedHashMap<String, Long>());
        set(AccountManager.class, "authData", new AccountList());
        set(AccountManager.class, "storageFile", "file");
        set(AccountManager.class, "extraData", "");
    }

    protected static void set(Class<?> type, String name, Object value) throws Exception {
        // A renamed or removed field throws here, failing every test in setup.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
