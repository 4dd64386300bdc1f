package com.evlato.sdk;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlato.example.GameActivity;
import com.evlato.example.Host;
import com.evlato.sdk.account.AccountManager;
import com.evlato.sdk.account.model.AccountList;
import com.evlato.sdk.account.model.RoleInfo;
import com.evlato.sdk.analytics.AnalyticsManager;
import com.evlato.sdk.http.NetRequestManager;
import com.evlato.sdk.storage.TrackDatabase;
import com.evlato.sdk.utils.NetWorkTools;
import com.evlato.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Each test is a fresh game on a fresh app against a fresh stand-in server. The SDK keeps its
 * state in statics, which outlive a Robolectric test, so they are set back to their first values.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected StandInServer server;
    protected Application app;
    protected GameActivity game;

    @Before
    public void startHost() throws Exception {
        resetStatics();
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
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        return game;
    }

    /** The game's login button, then the screen the SDK starts. */
    protected Activity showLogin() throws Exception {
        game.login();
        return Host.launchStarted(game);
    }

    /** The content of the dialog shown last. */
    protected static View dialogContent() {
        return ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
    }

    /** The shown views of this type below root, in layout order. */
    protected static <T extends View> List<T> shown(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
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
            if (text.contentEquals(view.getText())) return view;
        }
        throw new AssertionError("no shown view with text " + text);
    }

    protected static void resetStatics() throws Exception {
        for (Class<?> type : new Class<?>[] { TrackSDK.class, TrackGA.class, AccountManager.class,
                AnalyticsManager.class, NetRequestManager.class, NetWorkTools.class, TrackDatabase.class,
                RoleInfo.class }) {
            for (Field field : type.getDeclaredFields()) {
                int mods = field.getModifiers();
                if (Modifier.isStatic(mods) && !Modifier.isFinal(mods)) {
                    field.setAccessible(true);
                    Class<?> t = field.getType();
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
        set(TrackGA.class, "mLinkedHashMap", new LinkedHashMap<String, Long>());
        set(AccountManager.class, "authData", new AccountList());
        set(AccountManager.class, "storageFile", "file");
        set(AccountManager.class, "extraData", "");
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
