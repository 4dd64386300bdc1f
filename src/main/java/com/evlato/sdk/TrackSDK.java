/*
 * Serves as the host app's entry point: it starts the SDK, opens login, receives Activity
 * lifecycle calls and reports the durations of login steps and tasks. init builds one instance,
 * and only once the permissions check passes. Its constructor stores the application context and a
 * Handler; prepare then creates the AnalyticsManager, registers mLoginListener with AccountManager
 * and passes the manager to TrackGA. Lifecycle calls drive TrackGA's page timing and show or
 * remove a floating window whose visibility follows login state through mDisplay. Login results
 * reach the host as Handler messages. Each timing pair stores a start in epoch seconds and posts
 * the difference when its end runs.
 */
package com.evlato.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.evlato.sdk.browser.H5PageListener;
import com.evlato.sdk.core.SdkManager;
import com.evlato.sdk.analytics.AnalyticsManager;
import com.evlato.sdk.message.PageInfo;
import com.evlato.sdk.message.RechargeEvent;
import com.evlato.sdk.account.ReportCallback;
import com.evlato.sdk.account.AccountManager;
import com.evlato.sdk.utils.DeviceUtils;
import com.evlato.sdk.utils.LogUtils;
import com.evlato.sdk.utils.NetWorkTools;
import com.evlato.sdk.utils.NotchUtils;
import com.evlato.sdk.utils.PermissionRequester;
import com.evlato.sdk.utils.PermissionUtils;
import com.evlato.sdk.utils.SPUtils;
import com.evlato.sdk.view.FloatingWindow;

import java.lang.ref.WeakReference;

public class TrackSDK {
	/**
	 * A weak reference, so the current activity can still be collected; get() may return null,
	 * which initFloatView and displayFloatView check for.
	 */
	public static WeakReference<Activity> sCurrentActivity;

	/**
	 * Set by the constructor and read by most static methods; null until init succeeds.
	 */
	public static Context mHostContext = null;

	private static TrackSDK sInstance = null;

	/**
	 * Set by onActivityCreate even before init; onActivityResume uses its class name as the page
	 * name.
	 */
	private static Activity mActivity;
	private static AnalyticsManager mAnalyticsManager;
	private static Handler mainHandler;
	/**
	 * Built by initFloatView and discarded by removeFloatView on every pause, stop and destroy, so
	 * each resume builds a new window.
	 */
	private static FloatingWindow mFloatView;
	/**
	 * Desired visibility of the window: VISIBLE after a login report, GONE after completion.
	 * Resume and restart rebuild the window only while it is VISIBLE.
	 */
	private static int mDisplay = View.GONE;
	/**
	 * Set when the stored "single" preference is "1". It switches login to the guest path and
	 * suppresses the floating window.
	 */
	private static boolean SINGLE = false;
	private static boolean LOGIN_SUCCESS = false;
	private static int mOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

	public static final String[] requestPermissions = { Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, };

	/**
	 * -1 means no pending start. Each end posts only when its start is set, then puts it back to
	 * -1, so one start yields at most one event.
	 */
	private static long requestLoginStartTime = -1;
	private static long requestLoginEndTime;
	private static long openLoginStartTime = -1;
	private static long openLoginEndTime;
	private static long accountAuthStartTime = -1;
	private static long accountAuthEndTime;

	/**
	 * Without permissions the constructor returns early, leaving context, handler and
	 * the analytics manager null, so init builds it only once they are granted; a later init
	 * tries again.
	 */
	private TrackSDK(Context context, Handler handler) {
		if (!PermissionUtils.hasPermissions(context)) {
			return;
		}

		// The request-login interval starts here and is closed by the first showLogin.
		requestLoginStart();

		// Keeps the application-wide context in the static field rather than the component that
		// was passed in.
		if (context instanceof Application) {
			mHostContext = context;
		} else {
			mHostContext = context.getApplicationContext();
		}

		// 初始化主线程 Handler
		if (handler == null) {
			// With no host handler, messages go to a new Handler on the main looper.
			mainHandler = new Handler(Looper.getMainLooper());
		} else {
			mainHandler = handler;
		}

		prepare();

	}

	private void prepare() {
		DeviceUtils.init(mHostContext);

		// 初始化发送数据的管理类

		mAnalyticsManager = AnalyticsManager.getInstance(mHostContext);

		// 初始化登录接口
		AccountManager.getInstance(mHostContext);

		// Instance field initialisers run before the constructor body, so mLoginListener already
		// exists when it is registered here.
		AccountManager.setSessionListener(mLoginListener);
		// 初始化GA接口
		TrackGA.init(mAnalyticsManager);

		SdkManager.getInstance().init(mHostContext);

		if (SPUtils.getString(mHostContext, "single").equals("1")) {
			SINGLE = true;
		}

	}

	/**
	 * The instance is created on the first call with the permissions granted. The version is logged
	 * on every call.
	 */
	public static void init(Context context, Handler handler) {
		// When permissions are missing nothing is built, and a later init tries again.
		if (sInstance == null && PermissionUtils.hasPermissions(context)) {
			sInstance = new TrackSDK(context, handler);
		}
		LogUtils.i("version 3.9");
	}

	public static void showLogin(Activity activity) {

		// Both timing calls run before the null check. requestLoginEnd reports only on the first
		// showLogin after construction; for example, constructed at 1000 s and called at 1012 s
		// gives 12.
		requestLoginEnd();
		openLoginStart();

		LogUtils.i("showLogin");

		if (activity == null || sInstance == null) {
			return;
		}

		startOAuth(activity);

	}

	public static void onActivityCreate(Activity activity) {
		mActivity = activity;
		LogUtils.i("onActivityCreate");

		// mActivity is kept in any case; the weak reference is stored only after init.
		if (activity == null || sInstance == null) {
			return;
		}

		sCurrentActivity = new WeakReference<Activity>(activity);
	}

	public static void onActivityResume() {

		// Page timing waits for init, which gives it the context.
		if (mActivity != null && mHostContext != null) {
			// The page name is the simple class name of the last created activity.
			TrackGA.onPageStart(mHostContext, mActivity.getClass().getSimpleName());
		}

		LogUtils.i("onActivityResume");

		if (mDisplay == View.VISIBLE) {
			initFloatView();
		}    
		
	}

	public static void onActivityRestart() {
		LogUtils.i("onActivityRestart");
		if (mDisplay == View.VISIBLE) {
			
			initFloatView();
			
		}
	}

	public static void onActivityPause() {

		// Page timing ends before the window is removed; it pairs with the onPageStart in
		// onActivityResume.
		TrackGA.onPageEnd();

		LogUtils.i("onActivityPause");

		removeFloatView();
	}

	public static void onActivityStop() {
		LogUtils.i("onActivityStop");
		removeFloatView();
	}

	public static void onActivityDestroy() {
		LogUtils.i("onActivityDestroy");
		removeFloatView();

		// Clears the weak reference so the floating window is not attached to a destroyed
		// activity.
		removeActivity();

		if (sCurrentActivity != null) {
		}
	}

	private static void startOAuth(final Activity activity) {

		// In single mode the guest session resumes and permissions are requested at once;
		// open_login timing is never closed on this path.
		if (SINGLE) { // 单机渠道

			AccountManager.getInstance(mHostContext).resumeGuest();
			requestPermissions(activity);

		} else {
			// Permissions are requested only after the login page loads. open_login measures from
			// showLogin to this callback.
			AccountManager.getInstance(mHostContext).launchSession(activity, new H5PageListener() {

				@Override
				public void onPageLoaded() {

					requestPermissions(activity);

					// 渠道登录结束
					openLoginEnd();

				}

			});
		}

		// The network check runs after login has started and only shows a toast; it does not stop
		// the flow.
		if (!NetWorkTools.getInstance(mHostContext).isNetworkConnected()) {
			Toast.makeText(mHostContext, " 没有网络", Toast.LENGTH_SHORT).show();
		}

	}

	private static void requestPermissions(Activity activity) {
		// Runtime permissions exist from API 23 (M); below that nothing is requested.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int sdkVersion = Build.VERSION.SDK_INT;
			PermissionRequester.requestPermissions(activity, requestPermissions, sdkVersion);
		}
	}

	private static void initFloatView() {

		if (SINGLE) {
			return;
		}

		/**
		 * 当前Activity已被销毁时不做处理
		 */
		if (sCurrentActivity == null || sCurrentActivity.get() == null) {
			return;
		}

		// Built once until removeFloatView clears it. The click opens the account dialog over
		// whichever activity is current at click time.
		if (mFloatView == null) {
			mFloatView = new FloatingWindow(sCurrentActivity.get());
			mFloatView.setClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (DeviceUtils.checkStoragePermission(mHostContext)) {

					}

					AccountManager.getInstance(mHostContext);

					String tipUrl = "http://usercenter.example/index/u_center/?access_token=" + AccountManager.getAccessToken();

					AccountManager.getInstance(mHostContext).openDialog(sCurrentActivity.get(), 1);

				}
			});

		}

		mFloatView.setVisibility(mDisplay);

	}

	private static void displayFloatView(int visibility) {

		if (sCurrentActivity == null || sCurrentActivity.get() == null) {
			return;
		}

		// initFloatView runs before mDisplay changes, so it applies the old value and the next
		// lines apply the new one. In single mode no window exists, but mDisplay is still
		// recorded.
		initFloatView();

		mDisplay = visibility;

		if (mFloatView != null) {
			mFloatView.setVisibility(mDisplay);
		}

	}

	private static void removeActivity() {
		if (sCurrentActivity != null) {
			sCurrentActivity.clear();
		}
		sCurrentActivity = null;
	}

	private static void removeFloatView() {
		if (mFloatView != null) {
			mFloatView.remove();
			mFloatView = null;
		}
	}

	ReportCallback mLoginListener = new ReportCallback() {

		@Override
		public void onReport(String mode, String accountName, int accountType, String openId, String access_token) {

			// Order on a login report: mark login, show the window, start the account-auth timer,
			// flush local data, then notify the host.
			LOGIN_SUCCESS = true;

			displayFloatView(View.VISIBLE);

			// 账号鉴权开始上报
			accountAuthStart();

			// 发送本地埋点
			postLocalDataToServer();

			// 发送消息到CP
			sendOpenIdToCP(mode, accountName, accountType, openId, access_token);

		}

		@Override
		public void onComplete() {
			LOGIN_SUCCESS = false;

			displayFloatView(View.GONE);

			// 发送退出消息到CP
			sendLogoutMsgToCP();

			// After hiding, the window is removed too; with mDisplay GONE, resume will not rebuild
			// it.
			removeFloatView();

		}

		@Override
		public void onError(int errorCode, String message) {
			sendErrorMsgToCP(errorCode, message);

		}

	};

	private void postLocalDataToServer() {

		if (mAnalyticsManager != null) {

			mAnalyticsManager.postData();

			// When the flag reads false, this call only stores true, so the saved page total is
			// first posted on a later login.
			if (SPUtils.getBoolean(mHostContext, "isFirstRun")) {

				PageInfo pgEvent = new PageInfo();

				pgEvent.setSessionDuration(SPUtils.getInt(mHostContext, "TOTAL_TIME"));
				pgEvent.setAccessToken(AccountManager.getAccessToken());
				pgEvent.setEventTimeClient(SPUtils.getLong(mHostContext, "EVENT_TIME_CLIENT"));

				mAnalyticsManager.postPageTime(pgEvent);

			} else {
				SPUtils.putBoolean(mHostContext, "isFirstRun", true);
			}
		}

	}

	private void sendOpenIdToCP(String mode, String accountName, int accountType, String openId,
			String access_token) {

		// Login is sent with what = 200 and a Bundle of the session values; an error uses 300 and
		// logout an empty 400.
		if (mainHandler != null) {

			Bundle bundle = new Bundle();
			bundle.putString("open_id", openId);
			bundle.putString("mode", mode);
			bundle.putString("account_name", accountName);
			bundle.putInt("account_type", accountType);
			bundle.putString("access_token", access_token);

			Message msg = new Message();
			msg.what = 200;
			msg.obj = bundle;

			mainHandler.sendMessage(msg);
		}

	}

	private void sendLogoutMsgToCP() {
		if (mainHandler != null) {
			mainHandler.sendEmptyMessage(400);
		}

	}

	private void sendErrorMsgToCP(int errorCode, String message) {
		if (mainHandler != null) {

			Bundle bundle = new Bundle();
			bundle.putInt("error_code", errorCode);
			bundle.putString("error_message", message);

			Message msg = new Message();
			msg.what = 300;
			msg.obj = bundle;

			mainHandler.sendMessage(msg);
		}

	}

	public static Context getHostContext() {
		return mHostContext;
	}

	public static void logout() {
		AccountManager.getInstance(mHostContext).logout();
	}

	public static void stepStart(int stepId, String stepName, int stepUsedTime) {
		final RechargeEvent topEvent = new RechargeEvent(stepId, stepName, stepUsedTime);
		topEvent.setEventId(134);
		topEvent.setEventTimeClient(System.currentTimeMillis() / 1000);
		topEvent.setEventName("step_start");
		// mAnalyticsManager is used without a null check, so init must have completed with
		// permissions granted.
		mAnalyticsManager.postEvent(topEvent);
	}

	/**
	 * Same shape as stepStart, with its own id and name.
	 */
	public static void stepEnd(int stepId, String stepName, int stepUsedTime) {
		final RechargeEvent topEvent = new RechargeEvent(stepId, stepName, stepUsedTime);
		topEvent.setEventId(135);
		topEvent.setEventTimeClient(System.currentTimeMillis() / 1000);
		topEvent.setEventName("step_end");
		mAnalyticsManager.postEvent(topEvent);
	}

	private static void requestLoginStart() {
		requestLoginStartTime = System.currentTimeMillis() / 1000;
	}

	private static void requestLoginEnd() {
		if (requestLoginStartTime != -1) {
			requestLoginEndTime = System.currentTimeMillis() / 1000;
			// Whole seconds between start and end: a start at 1000 s and an end at 1012 s gives
			// 12.
			int time = (int) (requestLoginEndTime - requestLoginStartTime);
			final RechargeEvent topEvent = new RechargeEvent(time);
			topEvent.setEventId(131);
			topEvent.setEventName("request_login");
			topEvent.setEventTimeClient(requestLoginEndTime);
			mAnalyticsManager.postEvent(topEvent);
			requestLoginStartTime = -1;
		}

	}

	private static void openLoginStart() {
		openLoginStartTime = System.currentTimeMillis() / 1000;
	}

	private static void openLoginEnd() {

		if (openLoginStartTime != -1) {
			openLoginEndTime = System.currentTimeMillis() / 1000;
			int time = (int) (openLoginEndTime - openLoginStartTime);
			final RechargeEvent topEvent = new RechargeEvent(time);
			topEvent.setEventId(132);
			topEvent.setEventName("open_login");
			topEvent.setEventTimeClient(openLoginEndTime);

			// Resetting the mark means a repeated page load does not post again.
			mAnalyticsManager.postEvent(topEvent);
			openLoginStartTime = -1;
		}

	}

	private static void accountAuthStart() {
		accountAuthStartTime = System.currentTimeMillis() / 1000;
	}

	/**
	 * Public, so the caller closes the interval that onReport opened; it posts nothing unless a
	 * login report came first.
	 */
	public static void accountAuthEnd() {
		if (accountAuthStartTime != -1) {
			accountAuthEndTime = System.currentTimeMillis() / 1000;
			int time = (int) (accountAuthEndTime - accountAuthStartTime);
			final RechargeEvent topEvent = new RechargeEvent(time);
			topEvent.setEventId(133);
			topEvent.setEventName("account_authentication");
			topEvent.setEventTimeClient(accountAuthEndTime);

			mAnalyticsManager.postEvent(topEvent);
			accountAuthStartTime = -1;

		}

	}

	/**
	 * Like the step events, the task events post without a manager check.
	 */
	public static void taskStart(int taskId, String taskName) {
		final RechargeEvent topEvent = new RechargeEvent(taskId, taskName);
		topEvent.setEventId(136);
		topEvent.setEventTimeClient(System.currentTimeMillis() / 1000);
		topEvent.setEventName("task_start");
		mAnalyticsManager.postEvent(topEvent);
	}

	public static void taskProcessing(int rate, String status, int taskId) {

		final RechargeEvent topEvent = new RechargeEvent(taskId, rate, status);
		topEvent.setEventId(137);
		topEvent.setEventTimeClient(System.currentTimeMillis() / 1000);
		topEvent.setEventName("task_processing");
		mAnalyticsManager.postEvent(topEvent);
	}

	public static void taskFinish(int taskId, String status) {

		final RechargeEvent topEvent = new RechargeEvent(taskId, status);
		topEvent.setEventId(138);
		topEvent.setEventTimeClient(System.currentTimeMillis() / 1000);
		topEvent.setEventName("task_finish");
		mAnalyticsManager.postEvent(topEvent);
	}

	public static String getPhoneNotchInfo() {

		// mHostContext is null until init succeeds.
		return NotchUtils.getNotchInfo(mHostContext);

	}

}
