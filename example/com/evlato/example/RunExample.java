/*
 * Runs the example end to end on Robolectric with native graphics. It starts StandInServer,
 * declares settings that point at its address, grants permissions, builds GameActivity and presses
 * login. It then launches the screen that login started, reports three events, and waits until the
 * server has seen at least four requests on /v2/events. Finally it draws the latest dialog into a
 * PNG. The server is stopped in finally, so a failing step never leaves it running.
 */
package com.evlato.example;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.evlato.sdk.TrackGA;
import com.evlato.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the example game against the stand-in server on Robolectric, shows the login screen,
 * reports a few events and writes what is on screen to target/example-login.png.
 * Run: mvn -B test -Dtest=RunExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunExample {

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start(0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Settings go in before GameActivity is built, so they are already declared when its
            // onCreate starts the SDK.
            Host.declare(app, Host.settings(server.address()));
            Host.grantPermissions(app);

            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            game.login();
            // login only records an intent under Robolectric; this call creates the activity it
            // named.
            Activity screen = Host.launchStarted(game);
            System.out.println("login screen: " + screen.getClass().getSimpleName());

            TrackGA.onEvent(201, "example_stored", "kept until login");
            TrackGA.postEvent(202, "example_sent", "level 1");
            TrackGA.giftCodeGeneration("EXAMPLE-CDK");
            // await fails with an AssertionError after 10 s if the server has not reached four
            // event requests by then.
            Host.await(() -> server.received("/v2/events").size() >= 4);

            File png = new File("target/example-login.png");
            // Takes the latest dialog shown, which at this point is the one the login screen
            // opened.
            save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), png);
            System.out.println("screen written to " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void save(View view, File file) throws Exception {
        // AT_MOST lets the view size itself to its content, bounded by a 1080×1920 screen.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        // Laying out at the measured size gives the view a non-zero width and height; createBitmap
        // throws on zero.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The dark grey fill shows wherever the dialog is transparent.
        canvas.drawColor(Color.DKGRAY);
        view.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
