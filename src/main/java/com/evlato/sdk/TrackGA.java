/*
 * Records analytics events and keeps a running total of time spent on pages. Each event method
 * builds a RechargeEvent stamped with the current time in epoch seconds (most also carry the
 * current access token) and passes it to the AnalyticsManager that init stored; without that
 * manager the event is skipped or dropped. onPageStart and onPageEnd must alternate. Each end adds
 * the elapsed milliseconds to the carried total and saves it to preferences with a timestamp. A
 * restart of the same page more than thirty seconds after its end posts the saved total and
 * restarts the count from zero. Most methods are synchronized on the class, so one caller at a
 * time changes the shared static fields.
 */
package com.evlato.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.evlato.sdk.analytics.AnalyticsManager;
import com.evlato.sdk.message.PageInfo;
import com.evlato.sdk.message.RechargeEvent;
import com.evlato.sdk.account.model.RoleInfo;
import com.evlato.sdk.account.AccountManager;
import com.evlato.sdk.utils.LogUtils;
import com.evlato.sdk.utils.SPUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * 上报事件
 */
public class TrackGA {

	/**
	 * All state here is static. The instance exists only so init can store the analytics manager.
	 * The event methods skip reporting until init has run with a non-null one.
	 */
	private static TrackGA sInstance = null;

	/**
	 * True between onPageStart and the next onPageEnd. onPageEnd does no timing unless it is set,
	 * and onPageStart treats a page as returning only when it is clear.
	 */
	private static boolean isPageStart = false;
	/**
	 * Wall-clock milliseconds of the last onPageStart. resetPage sets it to 0, and onPageEnd times
	 * nothing while it is 0.
	 */
	private static long mPageStartTime = 0;
	/**
	 * Name of the last started page. resetPage leaves it in place, so the next onPageStart can
	 * tell that the same page has come back. It is also the key stored in mPageTimes.
	 */
	private static String mPageName = null;
	/**
	 * Milliseconds at which the last timed visit ended; onPageStart subtracts it from the restart
	 * time to get the gap.
	 */
	private static long mPageEndTime = 0;
	/**
	 * Length in milliseconds of the last visit, end minus start.
	 */
	private static long mPageTotalTime = 0;
	private static long mPageSecondStartTime = 0;
	/**
	 * Holds at most one entry, because totalTime clears it before each put: the last page name
	 * mapped to the running total in milliseconds.
	 */
	private static LinkedHashMap<String, Long> mPageTimes = new LinkedHashMap<>();
	/**
	 * Milliseconds carried into the next total; it is zeroed when a gap of more than thirty
	 * seconds resets the timing.
	 */
	private static long mCarriedTime = 0;
	/**
	 * Carried time plus the last visit; saved to preferences under TOTAL_TIME.
	 */
	private static long mTotalTime = 0;
	private static AnalyticsManager mAnalyticsManager = null;

	/**
	 * Stored by onPageStart for preference reads and writes. onPageEnd reaches totalTime only
	 * after a start, so it is set by then.
	 */
	private static Context mContext = null;

	private static Activity mActivity = null;

	/**
	 * Only the first call's manager is kept. Later calls return the same instance and ignore their
	 * argument.
	 */
	public static TrackGA init(AnalyticsManager analyticsManager) {

		if (sInstance == null) {
			sInstance = new TrackGA(analyticsManager);
		}
		return sInstance;
	}

	private TrackGA(AnalyticsManager analyticsManager) {
		// The constructor writes a static field, so every static method sees the manager once the
		// instance exists.
		this.mAnalyticsManager = analyticsManager;
	}

	/**
	 * The shorter overloads fill the missing name and label with null.
	 */
	public synchronized static void onEvent(int eventId) {
		onEvent(eventId, null, null);
	}

	public synchronized static void onEvent(int eventId, String eventName) {
		onEvent(eventId, eventName, null);
	}

	/**
	 * @param eventId
	 * @param eventName
	 * @param label
	 */

	public synchronized static void onEvent(int eventId, String eventName, String label) {

		if (mAnalyticsManager != null) {

			// The token is read when the call is made, so events carry whichever session is
			// current.
			final RechargeEvent topEvent = new RechargeEvent(eventId, eventName, label, System.currentTimeMillis() / 1000,
					AccountManager.getAccessToken());

			// onEvent hands the event to addEvent, while the postEvent methods use the manager's
			// postEvent.
			mAnalyticsManager.addEvent(topEvent);

		}
	}

	/***
	 * 上报自定义事件。
	 * 
	 * @param eventId
	 * @param eventName
	 * @param label
	 */

	public synchronized static void postEvent(int eventId, String eventName, String label) {

		// The log is written before the manager check, so it appears even when nothing is sent.
		LogUtils.i("eventName : " + eventName + " eventValue : " + label);

		if (mAnalyticsManager != null) {

			final RechargeEvent topEvent = new RechargeEvent(eventId, eventName, label, System.currentTimeMillis() / 1000,
					AccountManager.getAccessToken());

			mAnalyticsManager.postEvent(topEvent);

		}

	}

	/***
	 * 上报自定义事件。
	 * 
	 * @param eventId
	 * @param eventName 自定义事件名称
	 */

	public synchronized static void postEvent(int eventId, String eventName) {

		postEvent(eventId, eventName, null);

	}

	/***
	 * 上报自定义事件。
	 * 
	 * @param eventId
	 */

	public static void postEvent(int eventId) {

		// Not synchronized itself, but the three-argument overload it calls takes the class lock.
		postEvent(eventId, null, null);

	}

	/** 上报角色注册事件 */
	public static synchronized void roleRegister(int serverId, String roleId, String roleName,
			int roleCreateTime, int roleLevel,int vipRemain,int vipLevel, int svipRemain,
			int historyRecharge, int partyId, int freeCurrencyBalance, int rechargeCurrencyBalance) {

		long times = System.currentTimeMillis() / 1000;

		// The role info is updated even when no manager is set, so it stays current before init.
		RoleInfo.getInstance().update(serverId, roleId, roleName, roleCreateTime, roleLevel,vipRemain,
				vipLevel, svipRemain, historyRecharge, freeCurrencyBalance, rechargeCurrencyBalance);

		if (mAnalyticsManager != null) {
			// This constructor takes serverId first. partyId goes only to the event, because
			// RoleInfo.update is not given it.
			RechargeEvent event = new RechargeEvent(serverId, 112, "role_register", null, times,
					AccountManager.getAccessToken());

			event.setRoleId(roleId);
			event.setRoleLevel(roleLevel);
			event.setVipLevel(vipLevel);
			event.setPartyId(partyId);

			// Role events go through postEventPrepared rather than postEvent.
			mAnalyticsManager.postEventPrepared(event);
		}
	}

	/** 上报角色登录事件 */
	public static synchronized void roleLogin(int serverId, String roleId, String roleName,
			int roleCreateTime, int roleLevel,int vipRemain,int vipLevel, int svipRemain,
			int historyRecharge, int partyId, int freeCurrencyBalance, int rechargeCurrencyBalance) {

		RoleInfo.getInstance().update(serverId, roleId, roleName, roleCreateTime, roleLevel,vipRemain,
				vipLevel, svipRemain, historyRecharge, freeCurrencyBalance, rechargeCurrencyBalance);

		if (mAnalyticsManager != null) {
			RechargeEvent event = new RechargeEvent(serverId, 113, "role_login", null, System.currentTimeMillis() / 1000,
					AccountManager.getAccessToken());

			event.setRoleId(roleId);
			event.setRoleLevel(roleLevel);
			event.setVipLevel(vipLevel);
			event.setPartyId(partyId);

			mAnalyticsManager.postEventPrepared(event);
		}
	}

	/** 上报角色退出事件 */
	public static synchronized void roleLogout(int serverId, String roleId, int roleLevel, int vipLevel,
			int partyId) {

		// Unlike register and login, logout leaves RoleInfo unchanged.
		if (mAnalyticsManager != null) {
			RechargeEvent event = new RechargeEvent(serverId, 114, "role_logout", null, System.currentTimeMillis() / 1000,
					AccountManager.getAccessToken());

			event.setRoleId(roleId);
			event.setRoleLevel(roleLevel);
			event.setVipLevel(vipLevel);
			event.setPartyId(partyId);

			mAnalyticsManager.postEventPrepared(event);
		}
	}

	/**
	 * Sends the same id and name as roleLogin but does not touch RoleInfo.
	 */
	public static synchronized void appLogin(int serverId, String roleId, int roleLevel, int vipLevel,
			int partyId) {

		if (mAnalyticsManager != null) {
			RechargeEvent event = new RechargeEvent(serverId, 113, "role_login", null,
					System.currentTimeMillis() / 1000, AccountManager.getAccessToken());

			event.setRoleId(roleId);
			event.setRoleLevel(roleLevel);
			event.setVipLevel(vipLevel);
			event.setPartyId(partyId);

			mAnalyticsManager.postEventPrepared(event);
		}

	}

	/**
	 * Sends the same id and name as roleRegister but does not touch RoleInfo.
	 */
	public static synchronized void appRegister(int serverId, String roleId, int roleLevel, int vipLevel,
			int partyId) {

		if (mAnalyticsManager != null) {
			RechargeEvent event = new RechargeEvent(serverId, 112, "role_register", null, System
					.currentTimeMillis() / 1000, AccountManager.getAccessToken());

			event.setRoleId(roleId);
			event.setRoleLevel(roleLevel);
			event.setVipLevel(vipLevel);
			event.setPartyId(partyId);

			mAnalyticsManager.postEventPrepared(event);

		}

	}

	public static synchronized void payRequest(int serverId, String roleId, int roleLevel, int vipLevel,
			int partyId, String orderId, int realCurrencyAmount, String realCurrencyType,
			String paymentType, String iapId, int rechargeVirtualCurrencyAmount) {

		// The four payment wrappers differ only in the event id and name they pass to pay.
		pay(118, "recharge_request", serverId, roleId, roleLevel, vipLevel, partyId, orderId,
				realCurrencyAmount, realCurrencyType, paymentType, iapId, rechargeVirtualCurrencyAmount);

	}

	public static synchronized void paySuccess(int serverId, String roleId, int roleLevel, int vipLevel,
			int partyId, String orderId, int realCurrencyAmount, String realCurrencyType,
			String paymentType, String iapId, int rechargeVirtualCurrencyAmount) {

		pay(115, "recharge_success", serverId, roleId, roleLevel, vipLevel, partyId, orderId,
				realCurrencyAmount, realCurrencyType, paymentType, iapId, rechargeVirtualCurrencyAmount);

	}

	public static synchronized void payFail(int serverId, String roleId, int roleLevel, int vipLevel,
			int partyId, String orderId, int realCurrencyAmount, String realCurrencyType,
			String paymentType, String iapId, int rechargeVirtualCurrencyAmount) {

		pay(116, "recharge_failed", serverId, roleId, roleLevel, vipLevel, partyId, orderId,
				realCurrencyAmount, realCurrencyType, paymentType, iapId, rechargeVirtualCurrencyAmount);

	}

	public static synchronized void payCancel(int serverId, String roleId, int roleLevel, int vipLevel,
			int partyId, String orderId, int realCurrencyAmount, String realCurrencyType,
			String paymentType, String iapId, int rechargeVirtualCurrencyAmount) {
		pay(117, "recharge_cancel", serverId, roleId, roleLevel, vipLevel, partyId, orderId,
				realCurrencyAmount, realCurrencyType, paymentType, iapId, rechargeVirtualCurrencyAmount);
	}

	public static synchronized void pay(int eventId, String eventName, int serverId, String roleId,
			int roleLevel, int vipLevel, int partyId, String orderId, int realCurrencyAmount,
			String realCurrencyType, String paymentType, String iapId, int rechargeVirtualCurrencyAmount) {

		// The event is built before the manager check, so it is created even when it will be
		// dropped. serverId is set by a setter here, not through the constructor.
		RechargeEvent event = new RechargeEvent(eventId, eventName,
				null, System.currentTimeMillis() / 1000, AccountManager.getAccessToken());

		event.setServerId(serverId);
		event.setRoleId(roleId);
		event.setRoleLevel(roleLevel);
		event.setVipLevel(vipLevel);
		event.setPartyId(partyId);
		event.setOrderId(orderId);
		event.setRealCurrencyAmount(realCurrencyAmount);
		event.setRealCurrencyType(realCurrencyType);
		event.setPaymentType(paymentType);
		event.setIapId(iapId);
		event.setRechargeVirtualCurrencyAmount(rechargeVirtualCurrencyAmount);

		if (mAnalyticsManager != null) {
			mAnalyticsManager.postEvent(event);
		}
		
	}

	/**
	 * The caller supplies id, name and label; the currency fields are set one by one before
	 * posting.
	 */
	public static synchronized void alterCurrency(int eventId, String eventName, String label,
			int serverId, String roleId, int roleLevel, int vipLevel, int partyId, int currencyAmount,
			int currencyType, String currencyDes, int currencyBalance, String currencyReason) {
		RechargeEvent event = new RechargeEvent(eventId, eventName, label, System.currentTimeMillis() / 1000,
				AccountManager.getAccessToken());
		event.setServerId(serverId);
		event.setRoleId(roleId);
		event.setRoleLevel(roleLevel);
		event.setVipLevel(vipLevel);
		event.setPartyId(partyId);
		event.setCurrencyAmount(currencyAmount);
		event.setCurrencyType(currencyType);
		event.setCurrencyDes(currencyDes);
		event.setCurrencyBalance(currencyBalance);
		event.setCurrencyReason(currencyReason);

		if (mAnalyticsManager != null) {
			mAnalyticsManager.postEvent(event);
		}

	}

	/** 激活码上报 */
	
	public static synchronized void giftCodeGeneration(String giftCode) {

		// Built with the no-argument constructor, so unlike the other events it carries no access
		// token.
		final RechargeEvent topEvent = new RechargeEvent();	
		topEvent.setEventId(127);
		topEvent.setEventName("activate_cdk");
		topEvent.setEventTimeClient( System.currentTimeMillis() / 1000);
		topEvent.setGiftCode(giftCode);

		if (mAnalyticsManager != null) {
			mAnalyticsManager.postEvent(topEvent);
		}

	}

	/** 页面统计 */
	public static synchronized void onPageStart(Context context, String pageName) {

		// The context is replaced on every call, before any check.
		TrackGA.mContext = context;

		// Runs only when the previous visit has ended and the page name matches. Example: page A
		// ends at 25000 ms and restarts at 60000 ms, so the gap of 35000 exceeds 30000 and the
		// total is reported and reset. Switching to a different page skips this check, so the
		// total keeps growing across pages.
		if (!isPageStart && pageName.equals(mPageName)) {

			mPageSecondStartTime = System.currentTimeMillis();

			long intervalTime = mPageSecondStartTime - mPageEndTime;

			// 间隔超过三十秒时上报累计时长并重新计时
			// Like the event methods, this reports only once init has given the manager.
			if (intervalTime > 30 * 1000 && mAnalyticsManager != null) {

				// This reports the values last saved to preferences, not the in-memory ones.
				PageInfo pgStopEvent = new PageInfo();

				pgStopEvent.setSessionDuration(SPUtils.getInt(mContext, "TOTAL_TIME"));
				pgStopEvent.setAccessToken(AccountManager.getAccessToken());
				pgStopEvent.setEventTimeClient(SPUtils.getLong(mContext, "EVENT_TIME_CLIENT"));

				mAnalyticsManager.postPageTime(pgStopEvent);

				// With both the map and the carried time cleared, the next totalTime counts only
				// the new visit.
				mPageTimes.clear();
				mCarriedTime = 0;
			}
		}

		isPageStart = true;
		mPageStartTime = System.currentTimeMillis();
		mPageName = pageName;

	}


	public static synchronized void onPageEnd() {

		// An end with no matching start, or with a blank page name, skips timing but still resets.
		if (isPageStart && !TextUtils.isEmpty(mPageName)) {
			if (mPageStartTime > 0) {

				mPageEndTime = System.currentTimeMillis();

				mPageTotalTime = mPageEndTime - mPageStartTime;
				
				totalTime();

			}
		}
		// Always clears the started flag, so the next onPageStart can detect a return to the same
		// page.
		resetPage();

	}
	

	private static void singleTime() {
	}

	/**
	 * Example: the map holds A→10000 and a 10000 ms visit has just ended. The carried time becomes
	 * 10000, the map is cleared, the total is 20000, and A→20000 is put back.
	 */
	private synchronized static void totalTime() {

		if (mPageTimes.size() > 0) {
			Collection<Long> linkedColl = mPageTimes.values();
			// The carried value is taken whatever page name it was stored under. When the map is
			// empty, mCarriedTime keeps what it last held, which is 0 after a reset.
			if (linkedColl.size() == 1) {
				Iterator<Long> iter = linkedColl.iterator();
				while (iter.hasNext()) {
					mCarriedTime = iter.next();
				}
			}
		}

		mPageTimes.clear();

		mTotalTime = mCarriedTime + mPageTotalTime;
		mPageTimes.put(mPageName, mTotalTime);

		// The timestamp is saved in seconds. The total is in milliseconds and is narrowed to int
		// for storage.
		SPUtils.putLong(mContext, "EVENT_TIME_CLIENT", System.currentTimeMillis() / 1000);
		SPUtils.putInt(mContext, "TOTAL_TIME", (int) mTotalTime);
	}

	/**
	 * mPageName and mPageEndTime are kept so the next onPageStart can compare against them.
	 */
	public synchronized static void resetPage() {
		isPageStart = false;
		mPageStartTime = 0;
	}

}
