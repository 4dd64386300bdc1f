/*
 * An example game screen that starts the SDK with a main-looper Handler, forwards each lifecycle
 * callback to it, and keeps a copy of every message the SDK posts so a caller can look one up with
 * last. On the way up (create, restart, resume) the SDK is called after super. On the way down
 * (pause, stop, destroy) it is called before super.
 */
package com.evlato.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evlato.sdk.TrackSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * Example host: a game's activity that starts the SDK and forwards its lifecycle, as a game does.
 * The SDK answers on the Handler: 200 login (Bundle with open_id, mode, account_name,
 * account_type, access_token), 300 error (error_code, error_message), 400 logout.
 */
public class GameActivity extends Activity {

    /** Copies of what the SDK sent, in order. */
    public final List<Message> messages = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            System.out.println("game received " + msg.what + " " + msg.obj);
            // Message.obtain(msg) stores a copy because the looper recycles msg once handleMessage
            // returns, so keeping msg itself would leave an object that gets reused.
            messages.add(Message.obtain(msg));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init hands over the handler that every later answer (200, 300, 400) is posted to, and it
        // runs before onActivityCreate reports this activity.
        TrackSDK.init(this, handler);
        TrackSDK.onActivityCreate(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        TrackSDK.onActivityRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TrackSDK.onActivityResume();
    }

    @Override
    protected void onPause() {
        TrackSDK.onActivityPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        TrackSDK.onActivityStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        TrackSDK.onActivityDestroy();
        super.onDestroy();
    }

    /** The game's login button. */
    public void login() {
        TrackSDK.showLogin(this);
    }

    /** The last message with this code, or null. */
    public Message last(int what) {
        // Scans from the end so the newest match wins: with messages 200, 300, 200, last(200)
        // returns the third one, and last(400) returns null.
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).what == what) return messages.get(i);
        }
        return null;
    }
}
