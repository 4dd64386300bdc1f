package com.evlato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.evlato.sdk.browser.WebBrowsingActivity;
import com.evlato.sdk.browser.login.LoginMethodView;

import org.junit.Test;

import java.util.List;

/** The login jobs, driven as a game drives them: real pages, typed fields, clicked buttons. */
public class LoginTest extends SdkTestBase {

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
}
