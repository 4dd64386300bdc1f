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
	 * All state here is static. The instance exists only so init can store the handler. The event
	 * methods skip reporting until init has run with a non-null handler.
	 */
	private static TrackGA sInstance = null;

	/**
	 * Page timing values are in milliseconds. A start time of 0 means no page is currently open.
	 */
	private static boolean isPageStart = false;
	private static long mPageStartTime = 0;
	private static String mPageName = null;
	private static long mPageEndTime = 0;
	private static long mPageTotalTime = 0;
	private static long mPageSecondStartTime = 0;
	/**
	 * This map holds at most one entry, because totalTime clears it before each put. The entry is
	 * the last page name and its accumulated milliseconds.
	 */
	private static LinkedHashMap<String, Long> mLinkedHashMap = new LinkedHashMap<>();
	private static long value = 0;
	private static long mTotalTime = 0;
	private static AnalyticsManager mTrackMessagesHandler = null;

	private static Context mContext = null;

	private static Activity mActivity = null;

	/**
	 * Only the first call's handler is kept. Later calls return the same instance and ignore their
	 * argument.
	 */
	public static TrackGA init(AnalyticsManager trackMessages) {

		if (sInstance == null) {
			sInstance = new TrackGA(trackMessages);
		}
		return sInstance;
	}

	private TrackGA(AnalyticsManager trackMessages) {
		this.mTrackMessagesHandler = trackMessages;
	}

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

		if (mTrackMessagesHandler != null) {

			// Event times are whole seconds since the epoch, not milliseconds.
			final RechargeEvent topEvent = new RechargeEvent(eventId, eventName, label, System.currentTimeMillis() / 1000,
					AccountManager.getAccessToken());

			// Events built here go through addEvent. The postEvent methods below go through
			// postEvent instead.
			mTrackMessagesHandler.addEvent(topEvent);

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

		LogUtils.i("eventName : " + eventName + " eventValue : " + label);

		if (mTrackMessagesHandler != null) {

			final RechargeEvent topEvent = new RechargeEvent(eventId, eventName, label, System.currentTimeMillis() / 1000,
					AccountManager.getAccessToken());

			mTrackMessagesHandler.postEvent(topEvent);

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

		// This overload is not synchronized itself, but it delegates to the synchronized
		// three-argument form.
		postEvent(eventId, null, null);

	}

	/** 上报角色注册事件 */
	public static synchronized void roleRegister(int eventId, String eventName, String level,
			int roleId, int exp,int charge,int serverId, int userLevel, int suborderId, int gameRoleId,
			int coin, int jailbreak) {

		long times = System.currentTimeMillis() / 1000;

		// The role info is updated even when no handler is set, so it stays current before init.
		RoleInfo.getInstance().update(eventId, eventName, level, roleId, exp,charge, serverId, userLevel, suborderId,
				coin, jailbreak);

		if (mTrackMessagesHandler != null) {
			RechargeEvent event = new RechargeEvent(eventId, 112, "role_register", null, times,
					AccountManager.getAccessToken());

			event.setRoleId(eventName);
			event.setRoleLevel(exp);
			event.setVipLevel(serverId);
			event.setPartyId(gameRoleId);

			mTrackMessagesHandler.postEventPrepared(event);
		}
	}

	/** 上报角色登录事件 */
	public static synchronized void roleLogin(int eventId, String eventName, String level,
			int roleId, int exp,int charge,int serverId, int userLevel, int suborderId, int gameRoleId,
			int coin, int jailbreak) {

		RoleInfo.getInstance().update(eventId, eventName, level, roleId, exp,charge, serverId, userLevel, suborderId,
				coin, jailbreak);

		if (mTrackMessagesHandler != null) {
			RechargeEvent event = new RechargeEvent(eventId, 113, "role_login", null, System.currentTimeMillis() / 1000,
					AccountManager.getAccessToken());

			event.setRoleId(eventName);
			event.setRoleLevel(exp);
			event.setVipLevel(serverId);
			event.setPartyId(gameRoleId);

			mTrackMessagesHandler.postEventPrepared(event);
		}
	}

	/** 上报角色退出事件 */
	public static synchronized void roleLogout(int eventId, String eventName, int roleId, int exp,
			int serverId) {

		if (mTrackMessagesHandler != null) {
			RechargeEvent event = new RechargeEvent(eventId, 114, "role_logout", null, System.currentTimeMillis() / 1000,
					AccountManager.getAccessToken());

			event.setRoleId(eventName);
			event.setRoleLevel(roleId);
			event.setVipLevel(exp);
			event.setPartyId(serverId);

			mTrackMessagesHandler.postEventPrepared(event);
		}
	}

	public static synchronized void appLogin(int eventId, String eventName, int roleId, int exp,
			int serverId) {

		if (mTrackMessagesHandler != null) {
			RechargeEvent event = new RechargeEvent(eventId, 113, "role_login", null,
					System.currentTimeMillis() / 1000, AccountManager.getAccessToken());

			event.setRoleId(eventName);
			event.setRoleLevel(roleId);
			event.setVipLevel(exp);
			event.setPartyId(serverId);

			mTrackMessagesHandler.postEventPrepared(event);
		}

	}

	public static synchronized void appRegister(int eventId, String eventName, int roleId, int exp,
			int serverId) {

		if (mTrackMessagesHandler != null) {
			RechargeEvent event = new RechargeEvent(eventId, 112, "role_register", null, System
					.currentTimeMillis() / 1000, AccountManager.getAccessToken());

			event.setRoleId(eventName);
			event.setRoleLevel(roleId);
			event.setVipLevel(exp);
			event.setPartyId(serverId);

			mTrackMessagesHandler.postEventPrepared(event);

		}

	}

	public static synchronized void payRequest(int roleId, String level, int gold, int freecash,
			int alipay, String orderFrom, int serverNo, String cid, String mac, String characterId,
			int jailbreak) {

		String eventLabel = "recharge_request";
		pay(118, eventLabel, roleId, level, gold, freecash, alipay, orderFrom, serverNo,
				cid, mac, characterId, jailbreak);

	}

	public static synchronized void paySuccess(int roleId, String level, int gold, int freecash,
			int alipay, String orderFrom, int serverNo, String cid, String mac, String characterId,
			int jailbreak) {

		String eventLabel = "recharge_success";
		pay(115, eventLabel, roleId, level, gold, freecash, alipay, orderFrom,
				serverNo, cid, mac, characterId, jailbreak);

	}

	public static synchronized void payFail(int roleId, String level, int gold, int freecash,
			int alipay, String orderFrom, int serverNo, String cid, String mac, String characterId,
			int jailbreak) {

		String eventLabel = "recharge_failed";
		pay(116, eventLabel, roleId, level, gold, freecash, alipay, orderFrom, serverNo,
				cid, mac, characterId, jailbreak);

	}

	public static synchronized void payCancel(int roleId, String level, int gold, int freecash,
			int alipay, String orderFrom, int serverNo, String cid, String mac, String characterId,
			int jailbreak) {
		String eventLabel = "recharge_cancel";
		pay(117, eventLabel, roleId, level, gold, freecash, alipay, orderFrom,
				serverNo, cid, mac, characterId, jailbreak);
	}

	public static synchronized void pay(int eventId, String eventName, int roleId, String level,
			int gold, int freecash, int alipay, String orderFrom, int serverNo, String currency,
			String cid, String mac, int jailbreak) {

		RechargeEvent event = new RechargeEvent(eventId, eventName,
				null, System.currentTimeMillis() / 1000, AccountManager.getAccessToken());

		event.setServerId(roleId);
		event.setRoleId(level);
		event.setRoleLevel(gold);
		event.setVipLevel(freecash);
		event.setPartyId(alipay);
		event.setOrderId(orderFrom);
		event.setRealCurrencyAmount(serverNo);
		event.setRealCurrencyType(currency);
		event.setPaymentType(cid);
		event.setIapId(mac);
		event.setRechargeVirtualCurrencyAmount(jailbreak);

		if (mTrackMessagesHandler != null) {
			mTrackMessagesHandler.postEvent(event);
		}
		
	}

	public static synchronized void alterCurrency(int roleId, String level, String vip, int gold,
			String gameSys, int freecash, int bindFreecash, int alipay, int exp, int roleExp,
			String name, int power, String voucher) {
		RechargeEvent event = new RechargeEvent(roleId, level, vip, System.currentTimeMillis() / 1000,
				AccountManager.getAccessToken());
		event.setServerId(gold);
		event.setRoleId(gameSys);
		event.setRoleLevel(freecash);
		event.setVipLevel(bindFreecash);
		event.setPartyId(alipay);
		event.setCurrencyAmount(exp);
		event.setCurrencyType(roleExp);
		event.setCurrencyDes(name);
		event.setCurrencyBalance(power);
		event.setCurrencyReason(voucher);

		if (mTrackMessagesHandler != null) {
			mTrackMessagesHandler.postEvent(event);
		}

	}

	/** 激活码上报 */
	
	public static synchronized void giftCodeGeneration(String voucher) {

		final RechargeEvent topEvent = new RechargeEvent();	
		topEvent.setEventId(127);
		topEvent.setEventName("activate_cdk");
		topEvent.setEventTimeClient( System.currentTimeMillis() / 1000);
		topEvent.setGiftCode(voucher);

		if (mTrackMessagesHandler != null) {
			mTrackMessagesHandler.postEvent(topEvent);
		}

	}

	/** 页面统计 */
	public static synchronized void onPageStart(Context mContext, String pageName) {

		TrackGA.mContext = mContext;

		// The gap is checked only when the same page comes back after onPageEnd. Switching to a
		// different page never triggers it, so time keeps accumulating. pageName must not be null
		// here.
		if (!isPageStart && pageName.equals(mPageName)) {

			mPageSecondStartTime = System.currentTimeMillis();

			long intervalTime = mPageSecondStartTime - mPageEndTime;

			// 间隔超过三十秒时上报累计时长并重新计时
			// Like the event methods, this reports only once init has given the handler.
			if (intervalTime > 30 * 1000 && mTrackMessagesHandler != null) {

				// This reports the values last saved to preferences, not the in-memory ones.
				PageInfo pgStopEvent = new PageInfo();

				pgStopEvent.setSessionDuration(SPUtils.getInt(mContext, "TOTAL_TIME"));
				pgStopEvent.setAccessToken(AccountManager.getAccessToken());
				pgStopEvent.setEventTimeClient(SPUtils.getLong(mContext, "EVENT_TIME_CLIENT"));

				mTrackMessagesHandler.postPageTime(pgStopEvent);

				// Clearing the map and the carried value restarts accumulation. The next totalTime
				// then counts only the visit that starts now.
				mLinkedHashMap.clear();
				value = 0;
			}
		}

		// This runs on every call, so a repeated onPageStart without an end restarts the clock.
		isPageStart = true;
		mPageStartTime = System.currentTimeMillis();
		mPageName = pageName;

	}


	public static synchronized void onPageEnd() {

		// An onPageEnd with no matching onPageStart records nothing and only resets.
		if (isPageStart && !TextUtils.isEmpty(mPageName)) {
			if (mPageStartTime > 0) {

				mPageEndTime = System.currentTimeMillis();

				mPageTotalTime = mPageEndTime - mPageStartTime;
				
				totalTime();

			}
		}
		resetPage();

	}
	

	private static void singleTime() {
	}

	/**
	 * Adds this visit to the carried total and saves it. For example, a carried 5000 ms plus a
	 * 2000 ms visit stores 7000.
	 */
	private synchronized static void totalTime() {

		if (mLinkedHashMap.size() > 0) {
			Collection<Long> linkedColl = mLinkedHashMap.values();
			// The carried value is taken whatever page name it was stored under. When the map is
			// empty, value keeps what it last held, which is 0 after a reset.
			if (linkedColl.size() == 1) {
				Iterator<Long> iter = linkedColl.iterator();
				while (iter.hasNext()) {
					value = iter.next();
				}
			}
		}

		mLinkedHashMap.clear();

		mTotalTime = value + mPageTotalTime;
		mLinkedHashMap.put(mPageName, mTotalTime);

		// The event time is saved in seconds. The total is saved as int milliseconds, so the cast
		// truncates totals beyond Integer.MAX_VALUE.
		SPUtils.putLong(mContext, "EVENT_TIME_CLIENT", System.currentTimeMillis() / 1000);
		SPUtils.putInt(mContext, "TOTAL_TIME", (int) mTotalTime);
	}

	public synchronized static void resetPage() {
		isPageStart = false;
		mPageStartTime = 0;
	}

}
