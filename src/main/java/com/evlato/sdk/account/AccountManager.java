/*
 * Keeps one process-wide user session for the SDK and sends its account requests: device
 * activation and init reports, guest registration and login, account, phone and SMS login,
 * password reset, binding, token confirmation and logout. Each request signs the device id plus a
 * seconds timestamp and posts JSON through NetRequestManager, and login replies go to
 * updateSession, which sets the shared session fields. saveAuthData then stores authData as JSON
 * under "oauth", with the token expiry in seconds under "TOKEN_SURVIVAL_TIME". launchSession reads
 * both back to reuse a live token or open the login page, and clearSession drops the token for the
 * current mode.
 */
package com.evlato.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.evlato.sdk.browser.H5PageListener;
import com.evlato.sdk.browser.WebBrowsingActivity;
import com.evlato.sdk.message.RechargeEvent;
import com.evlato.sdk.account.model.AccountList;
import com.evlato.sdk.account.model.AnonymousLoginRequest;
import com.evlato.sdk.account.model.GuestToken;
import com.evlato.sdk.account.model.LoginRequest;
import com.evlato.sdk.account.model.PhoneUser;
import com.evlato.sdk.account.model.RoleInfo;
import com.evlato.sdk.account.model.ThirdPartyUser;
import com.evlato.sdk.account.model.TokenInfo;
import com.evlato.sdk.account.model.UserAccount;
import com.evlato.sdk.account.model.VerifyAccountResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evlato.sdk.http.HttpRequest;
import com.evlato.sdk.http.NetRequestManager;
import com.evlato.sdk.http.ResponseCallback;
import com.evlato.sdk.utils.ApiConstants;
import com.evlato.sdk.utils.AppUtils;
import com.evlato.sdk.utils.ComponentConfig;
import com.evlato.sdk.utils.CryptoHelper;
import com.evlato.sdk.utils.GsonFactory;
import com.evlato.sdk.utils.HashUtils;
import com.evlato.sdk.utils.NetWorkTools;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Singleton reached through getInstance. Most state belongs to the instance, but the token, the
 * cipher, the stored account list and the session listener are static, so they can be read without
 * holding the instance.
 */
public class AccountManager {
    /**
     * Current session fields, which updateSession overwrites together. After loginWithPhone,
     * loginAccount, registerAccount or a reset call, password holds the plain text the caller
     * gave. Once saveLoginResult or resetPassword runs updateSession, it holds the cipher text or
     * null instead, and that is what saveAuthData stores.
     */
    private String account, password, thirdPartyId, sessionKey;
    public String userId;
    private int loginType;
    /**
     * Built in init from the per-install key, and used to encrypt the current password before it
     * goes into a stored account entry.
     */
    public static CryptoHelper cipher;
    /**
     * In-memory copy of the stored "oauth" record. loadAuthData replaces it, and saveAuthData,
     * resetGuest and the clear methods change it in place; each of those re-serializes the whole
     * object.
     */
    public static AccountList authData = new AccountList();
    /**
     * Current bearer token. It is static so getAccessToken works without an instance, and it is an
     * empty string after a clear method runs.
     */
    private static String accessToken;
    /**
     * init prefixes the app name once, so an app named "Demo" gets "Demo_file".
     */
    public static String storageFile = "file",
            extraData = "";
    private NetRequestManager httpClient;
    private Context context;
    private Gson gson;
    /**
     * Static, so a listener set before getInstance is kept. It receives onReport after a session
     * is saved or confirmed, onComplete after a session is cleared or a confirmation fails, and
     * onError for failed requests.
     */
    private static ReportCallback sessionListener;
    private H5PageListener pageListener;
    private StatusCallback statusCallback;
    /**
     * Chooses which list of authData is written, read and cleared: "guest", "jinke", "third" or
     * "phone". It starts as "guest" and takes the stored mode when saved data exists. clearSession
     * calls equals on it, so it must not be null there.
     */
    private String loginMode = "guest";
    /**
     * True only when the config value "single" is exactly "1". When it is true, a failed
     * fetchOpenId logs a guest in again instead of clearing the session.
     */
    public boolean singleLogin = false;
    private static AccountManager instance;
    private boolean initPending = true;
    /**
     * True once a non-empty "oauth" record has been loaded or saveAuthData has run. launchSession
     * only tries a stored token when this is set.
     */
    public boolean hasSavedAuth = false;

    /**
     * Keeps the application context rather than the one passed in, so the static instance does not
     * hold a caller's Activity.
     */
    private AccountManager(Context context) {
        this.context = context.getApplicationContext();
        httpClient = NetRequestManager.getInstance(this.context);
        init();
    }

    /**
     * Creates the single instance on the first call. Later calls ignore their context argument.
     */
    public static AccountManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccountManager(context);
        }
        return instance;
    }

    /**
     * The order of steps matters. gson must exist before loadAuthData parses, and the cipher key
     * must be stored before CryptoHelper is built. loadAuthData restores only authData,
     * hasSavedAuth and loginMode; account and type stay unset until launchSession. With no
     * network, nothing is reported from here.
     */
    private void init() {
        String single = ComponentConfig.getString(context, "single");
        // Testing for null first means a missing "single" key gives false instead of throwing.
        singleLogin = single != null && single.equals("1");
        gson = GsonFactory.create();
        // The stored-password key is made at random once per install and kept in the SDK's store.
        if (TextUtils.isEmpty(ComponentConfig.getString(context, "cipher_key")))
            ComponentConfig.put(context, "cipher_key", UUID.randomUUID().toString());
        cipher = new CryptoHelper(ComponentConfig.getString(context, "cipher_key"));
        storageFile = AppUtils.getAppName() + "_" + storageFile;
        loadAuthData();
        // An activated device only reports init. A new device is activated first, and
        // activateDevice's success callback then marks the device and reports init, in that order.
        if (NetWorkTools.getInstance(context).isNetworkConnected()) {
            if (ComponentConfig.getBoolean(context, "isActivation")) {
                sendAppInit();
            } else {
                activateDevice();
            }
        }
    }


    /**
     * When the "oauth" string is null or empty, the static authData stays the fresh AccountList it
     * was created as and hasSavedAuth is false. Otherwise the whole list is replaced, and the
     * stored mode becomes the current loginMode.
     */
    private void loadAuthData() {
        String text = loadOauth();
        if (!TextUtils.isEmpty(text)) {
            hasSavedAuth = true;
            authData = gson.fromJson(text, AccountList.class);
            loginMode = authData.getMode();
        } else {
            hasSavedAuth = false;
        }
    }

    /**
     * Restores the session from the head of the stored list for the saved mode. It uses that token
     * only if the stored expiry, in epoch seconds, is strictly later than now. Example: expiry
     * 5000 at now 4999 reuses the token and calls fetchOpenId to confirm it; at now 5000 the login
     * page opens with dialog id 0. pageListener is saved first because openDialog passes it on,
     * both here and in fetchOpenId's failure path.
     */
    public void launchSession(Activity activity, H5PageListener pageListener) {
        this.pageListener = pageListener;
        if (AppUtils.checkActivity(activity)) {
        }
        // Each branch reads index 0, which saveAuthData keeps as the most recent entry, so the
        // list for the saved mode must not be empty. A mode other than the four leaves token
        // empty, which falls through to the login page.
        if (hasSavedAuth) {
            String token = "";
            if (authData.getMode().equals("guest")) {
                loginMode = "guest";
                GuestToken guest = authData.getGuests().get(0);
                token = guest.getAccessToken();
                setAccount(guest.getAnonymousName());
                setPassword(guest.getAnonymousPassword());
                // Guest sessions use type 1 here, as they do in resumeGuest, registerAnonymous and
                // loginAnonymous.
                setLoginType(1);
            } else if (authData.getMode().equals("jinke")) {
                UserAccount userAccount = authData.getUsers().get(0);
                token = userAccount.getAccessToken();
                setAccount(userAccount.getAccountName());
                setLoginType(userAccount.getAccountType());
            } else if (authData.getMode().equals("third")) {
                ThirdPartyUser third = authData.getThirdUsers().get(0);
                token = third.getAccessToken();
                setAccount(third.getAccountName());
                setLoginType(third.getAccountType());
                // Third-party and phone entries keep the third-party id in nickName, the same
                // field buildThirdPartyData and buildPhoneData write it to.
                setThirdPartyId(third.getNickName());
            } else if (authData.getMode().equals("phone")) {
                PhoneUser phone = authData.getPhoneUsers().get(0);
                token = phone.getAccessToken();
                setAccount(phone.getAccountName());
                setLoginType(phone.getAccountType());
                setThirdPartyId(phone.getNickName());
            }
            if (!TextUtils.isEmpty(token) && ComponentConfig.getLong(context, "TOKEN_SURVIVAL_TIME") > System.currentTimeMillis() / 1000L) {
                // Set before fetchOpenId because that call reads getAccessToken for both the
                // request body and the Authorization header.
                setAccessToken(token);
                fetchOpenId(activity); // refresh openId
            } else {
                openDialog(activity, 0);
            }
        } else {
            openDialog(activity, 0);
        }
    }

    /**
     * Opens the web login page, where id selects the dialog shown; launchSession and fetchOpenId
     * pass 0. The listener is the one stored by the last launchSession, and it is null before the
     * first one.
     */
    public void openDialog(Activity activity, int id) {
        Bundle args = new Bundle();
        args.putInt(WebBrowsingActivity.DIALOG_ID, id);
        WebBrowsingActivity.start(activity, args, pageListener);
    }

    /**
     * 上报应用初始化
     */
    public void sendAppInit() {
        // Reports app start. The text that is signed is the device id followed by the seconds
        // timestamp; for example, device "abc" at 1000 gives "abc1000". It is signed with the
        // app's sign key and trimmed, and every request below builds its signature the same way.
        // The reply is ignored, whether it succeeds or fails.
        LoginRequest requestModel = new LoginRequest();
        requestModel.setEventName("app_initialization");
        requestModel.setEventId(111);
        long timestamp = System.currentTimeMillis() / 1000L;
        requestModel.setEventTimeClient(timestamp);
        String signData = String.valueOf(AppUtils.getDeviceId()) + String.valueOf(timestamp);
        String hash = HashUtils.sign(AppUtils.getSignKey(), signData).trim();
        requestModel.setSignature(hash);
        // Cleared before the request is sent, so it is cleared whether or not the request
        // succeeds.
        initPending = false;
        String json = gson.toJson(requestModel);
        HttpRequest request = new HttpRequest.Builder("https://api.service.example/v2/app-init")
                .setContentType(ApiConstants.contentType)
                .setBody(json)
                .build();
        httpClient.submitRequest(request, new ResponseCallback() {
            @Override
            public void onSuccess(String json) {

            }

            @Override
            public void onError(String msg, int code) {

            }
        });
    }


    /**
     * 激活设备
     */
    public void activateDevice() {
        // Registers this device as activated with the service. Account name and type come from the
        // current fields, which are still unset when init calls this. On success, the
        // "isActivation" flag is stored so later starts skip this step, and the init report
        // follows. A failure leaves the flag unset, so the next start tries again.
        RechargeEvent requestModel = new RechargeEvent();
        requestModel.setEventId(130);
        requestModel.setEventName("activation");
        requestModel.setEventTimeClient(System.currentTimeMillis() / 1000L);
        String signData = String.valueOf(AppUtils.getDeviceId()) + String.valueOf(requestModel.getEventTimeClient());
        String hash = HashUtils.sign(AppUtils.getSignKey(), signData).trim();
        requestModel.setSignature(hash);
        requestModel.setAccountName(getAccount());
        requestModel.setAccountType(getLoginType());
        String json = gson.toJson(requestModel);
        HttpRequest request = new HttpRequest.Builder("https://api.service.example/v2/device_activate")
                .setContentType(ApiConstants.contentType)
                .setBody(json)
                .build();
        httpClient.submitRequest(request, new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                // Stored before sendAppInit, so the flag is set even if the init report fails.
                ComponentConfig.put(context, "isActivation", true);
                sendAppInit();
            }

            @Override
            public void onError(String msg, int code) {

            }
        });
    }


    /**
     * 恢复guest模式
     */
    public void resumeGuest() {
        // Switches to guest mode and takes one of three paths. It reuses a stored, unexpired guest
        // token and confirms it; or it logs the stored guest in again for a new token; or it
        // registers a new guest when none is stored. Results arrive through statusCallback.
        // fetchOpenId gets null here, so a failed confirmation started from this method does not
        // open the login page.
        setLoginMode("guest");
        setLoginType(1);
        loginMode = "guest";
        //判断是否有本地游客缓存
        if (authData.getGuests() != null && authData.getGuests().size() != 0) {
            GuestToken userData = authData.getGuests().get(0);
            setAccount(userData.getAnonymousName());
            setPassword(userData.getAnonymousPassword());
            if (!TextUtils.isEmpty(userData.getAccessToken()) && ComponentConfig.getLong(context, "TOKEN_SURVIVAL_TIME") > System.currentTimeMillis() / 1000L) {
                //在有效期内
                setAccessToken(userData.getAccessToken());
                fetchOpenId(null);
            } else {
                //如果已注册,调用接口换取access_token
                loginAnonymous();
            }
        } else {
            //调用游客注册接口
            registerAnonymous();
        }
    }

    /**
     * 调用游客注册接口
     */
    public void registerAnonymous() {
        // Registers a new anonymous guest. Expiry is the timestamp taken before sending plus the
        // seconds the server grants, e.g. 1000 + 7200 = 8200, so the time spent waiting for the
        // reply counts against the token. The reply supplies the name, password, token and openId.
        // They replace the session, and saveAuthData stores them as the single guest entry.
        LoginRequest requestModel = new LoginRequest();
        requestModel.setAccountType(1);
        // The name sent is whatever the session holds at call time; the guest name that is kept
        // comes from the server's reply.
        requestModel.setAccountName(getAccount());
        requestModel.setEventName("account_register");
        requestModel.setEventId(101);
        requestModel.setRoleId(RoleInfo.getInstance().getRoleId());
        requestModel.setRoleName(RoleInfo.getInstance().getRoleName());
        long timestamp = System.currentTimeMillis() / 1000L;
        requestModel.setEventTimeClient(timestamp);
        String signData = String.valueOf(AppUtils.getDeviceId()) + String.valueOf(timestamp);
        String hash = HashUtils.sign(AppUtils.getSignKey(), signData).trim();
        requestModel.setSignature(hash);
        String json = gson.toJson(requestModel);
        HttpRequest request = new HttpRequest.Builder("https://api.service.example/v2/register_anonymous")
                .setContentType(ApiConstants.contentType)
                .setBody(json)
                .build();
        httpClient.submitRequest(request, new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                GuestToken tokenInfo = gson.fromJson(json, GuestToken.class);
                long expire = timestamp + tokenInfo.getExpire();
                ComponentConfig.put(context, "TOKEN_SURVIVAL_TIME", expire);
                updateSession(
                        "guest",
                        1,
                        tokenInfo.getAnonymousName(),
                        tokenInfo.getAnonymousPassword(),
                        tokenInfo.getAccessToken(),
                        tokenInfo.getOpenId(),
                        "",
                        ""
                );
                // Must come after updateSession has set mode "guest", because saveAuthData picks
                // its branch by loginMode and reads the fields just set.
                saveAuthData();
                if (statusCallback != null)
                    statusCallback.onSuccess();
            }

            @Override
            public void onError(String msg, int code) {
                if (statusCallback != null)
                    statusCallback.onFailure();
                // Errors also go to the shared session listener, unlike the lookup calls below,
                // which tell only their own listener.
                if (sessionListener != null)
                    sessionListener.onError(code, msg);
            }
        });
    }


    /**
     * 校验手机号或账号是否注册
     */
    public void checkAccountExist(String name, Listeners.ToggleListener listener) {
        // Asks whether an account name is already registered, and reads the answer from the
        // reply's exist flag. Event id 999 is used by every request here that sets no event name;
        // only the endpoint tells them apart.
        LoginRequest requestModel = new LoginRequest();
        requestModel.setEventId(999);
        requestModel.setAccountName(name);
        requestModel.setRoleId(RoleInfo.getInstance().getRoleId());
        requestModel.setRoleName(RoleInfo.getInstance().getRoleName());
        long timestamp = System.currentTimeMillis() / 1000L;
        requestModel.setEventTimeClient(timestamp);
        String signData = String.valueOf(AppUtils.getDeviceId()) + String.valueOf(timestamp);
        String hash = HashUtils.sign(AppUtils.getSignKey(), signData).trim();
        requestModel.setSignature(hash);
        String json = gson.toJson(requestModel);
        HttpRequest request = new HttpRequest.Builder("https://api.service.example/v2/account_exist")
                .setContentType(ApiConstants.contentType)
                .setBody(json)
                .build();
        httpClient.submitRequest(request, new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                // An empty body gets no callback at all, neither onResult nor onFailure.
                if (!TextUtils.isEmpty(json)) {
                    VerifyAccountResponse response = gson.fromJson(json, VerifyAccountResponse.class);
                    if (listener != null) {
                        listener.onResult(response.isExist());
                    }
                }
            }

            @Override
            public void onError(String msg, int code) {
                // Failures are reported through onFailure, never through onResult(false).
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });

    }

    /**
     * 校验手机号或账号是否已绑定账号
     */
    public void checkMobileAccount(String name, Listeners.ToggleListener listener) {
        // Sends the same request as checkAccountExist to a different endpoint. The answer comes
        // from the reply's bind flag rather than its exist flag, so true means the name or number
        // is already bound. An empty reply again produces no callback.
        LoginRequest requestModel = new LoginRequest();
        requestModel.setEventId(999);
        requestModel.setAccountName(name);
        requestModel.setRoleId(RoleInfo.getInstance().getRoleId());
        requestModel.setRoleName(RoleInfo.getInstance().getRoleName());
        long timestamp = System.currentTimeMillis() / 1000L;
        requestModel.setEventTimeClient(timestamp);
        String signData = String.valueOf(AppUtils.getDeviceId()) + String.valueOf(timestamp);
        String hash = HashUtils.sign(AppUtils.getSignKey(), signData).trim();
        requestModel.setSignature(hash);
        String json = gson.toJson(requestModel);
        HttpRequest request = new HttpRequest.Builder("https://api.service.example/v2/mobile/account")
                .setContentType(ApiConstants.contentType)
                .setBody(json)
                .build();
        httpClient.submitRequest(request, new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                if (!TextUtils.isEmpty(json)) {
                    VerifyAccountResponse response = gson.fromJson(json, VerifyAccountResponse.class);
                    if (listener != null) {
                        listener.onResult(response.isBind());
                    }
                }
            }

            @Override
            public void onError(String msg, int code) {
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });

    }

    /**
     * 请求发送验证码
     */
    public void requestCode(String mobile, int opType, Listeners.ShowListener listener) {
        // Asks the server to send a verification code to the number, passing opType through
        // unchanged. Nothing in the session changes.
        LoginRequest requestModel = new LoginRequest();
        requestModel.setEventId(999);
        requestModel.setMobile(mobile);
        requestModel.setOpType(opType);
        requestModel.setRoleId(RoleInfo.getInstance().getRoleId());
        requestModel.setRoleName(RoleInfo.getInstance().getRoleName());
        long timestamp = System.currentTimeMillis() / 1000L;
        requestModel.setEventTimeClient(timestamp);
        String signData = String.valueOf(AppUtils.getDeviceId()) + String.valueOf(timestamp);
        String hash = HashUtils.sign(AppUtils.getSignKey(), signData).trim();
        requestModel.setSignature(hash);
        String json = gson.toJson(requestModel);
        HttpRequest request = new HttpRequest.Builder("https://api.service.example/v2/getcode")
                .setContentType(ApiConstants.contentType)
                .setBody(json)
                .build();
        httpClient.submitRequest(request, new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                // onSuccess means the server accepted the request and onFailure means it failed.
                // Neither carries the response body.
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(String msg, int code) {
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });

    }


    /**
     * 校验手机是否存在密码（已经注册）
     */
    public void checkPasswordExist(String mobile, Listeners.ToggleListener listener) {
        // Keyed by mobile rather than by account name, and answered from the exist flag: true
        // means the number already has a password. An empty reply produces no callback.
        LoginRequest requestModel = new LoginRequest();
        requestModel.setEventId(999);
        requestModel.setMobile(mobile);
        requestModel.setRoleId(RoleInfo.getInstance().getRoleId());
        requestModel.setRoleName(RoleInfo.getInstance().getRoleName());
        long timestamp = System.currentTimeMillis() / 1000L;
        requestModel.setEventTimeClient(timestamp);
        String signData = String.valueOf(AppUtils.getDeviceId()) + String.valueOf(timestamp);
        String hash = HashUtils.sign(AppUtils.getSignKey(), signData).trim();
        requestModel.setSignature(hash);
        String json = gson.toJson(requestModel);
        HttpRequest request = new HttpRequest.Builder("https://api.service.example/v2/mobile/pw_exist")
                .setContentType(ApiConstants.contentType)
                .setBody(json)
                .build();
        httpClient.submitRequest(request, new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                if (!TextUtils.isEmpty(json)) {
                    VerifyAccountResponse response = gson.fromJson(json, VerifyAccountResponse.class);
                    if (listener != null) {
                        listener.onResult(response.isExist());
                    }
                }
            }

            @Override
            public void onError(String msg, int code) {
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });

    }

    /**
     * 手机号密码登录
     */
    public void loginWithPhone(String phone, String password, int loginType, Listeners.ActionListener listener) {
        // Logs in with a phone number and password. Only HashUtils.hash of the password is sent.
        // The plain text is kept in the session so that saveLoginResult can encrypt it with the
        // install key for storage. Mode is set to "jinke" before saveLoginResult runs, because
        // saveAuthData files the entry by loginMode.
        setAccount(phone);
        setPassword(password);
        setLoginType(loginType);
        LoginRequest requestModel = new LoginRequest();
        requestModel.setEventId(999);
        requestModel.setMobile(phone);
        requestModel.setPassword(HashUtils.hash(password));
        requestModel.setAccountType(loginType);
        requestModel.setRoleId(RoleInfo.getInstance().getRoleId());
        requestModel.setRoleName(RoleInfo.getInstance().getRoleName());
        long timestamp = System.currentTimeMillis() / 1000L;
        requestModel.setEventTimeClient(timestamp);
        String signData = String.valueOf(AppUtils.getDeviceId()) + String.valueOf(timestamp);
        String hash = HashUtils.sign(AppUtils.getSignKey(), signData).trim();
        requestModel.setSignature(hash);
        String json = gson.toJson(requestModel);
        HttpRequest request = new HttpRequest.Builder("https://api.service.example/v2/mobile/login")
                .setContentType(ApiConstants.contentType)
                .setBody(json)
                .build();
        httpClient.submitRequest(request, new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                setLoginMode("jinke");
                saveLoginResult(json);
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(String msg, int code) {
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
    }


    /**
     * 手机号 + 验证码登录（快捷登录）
     */
    public void loginBySms(String phone, String smsCode, int loginType, Listeners.ActionListener listener) {
        // SMS login that stores the session at once. It does not set the password field, so
        // saveLoginResult encrypts whatever an earlier call left there, or stores null when that
        // is empty. An empty reply changes nothing and calls no listener.
        setAccount(phone);
        setLoginType(loginType);
        LoginRequest requestModel = new LoginRequest();
        requestModel.setEventId(999);
        requestModel.setMobile(phone);
        requestModel.setSmsCode(smsCode);
        requestModel.setAccountType(loginType);
        requestModel.setRoleId(RoleInfo.getInstance().getRoleId());
        requestModel.setRoleName(RoleInfo.getInstance().getRoleName());
        long timestamp = System.currentTimeMillis() / 1000L;
        requestModel.setEventTimeClient(timestamp);
        String signData = String.valueOf(AppUtils.getDeviceId()) + String.valueOf(timestamp);
        String hash = HashUtils.sign(AppUtils.getSignKey(), signData).trim();
        requestModel.setSignature(hash);
        String json = gson.toJson(requestModel);
        HttpRequest request = new HttpRequest.Builder("https://api.service.example/v2/login_sms")
                .setContentType(ApiConstants.contentType)
                .setBody(json)
                .build();
        httpClient.submitRequest(request, new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                if (!TextUtils.isEmpty(json)) {
                    setLoginMode("jinke");
                    saveLoginResult(json);
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }
            }

            @Override
            public void onError(String msg, int code) {
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
    }

    /**
     * 手机号 + 验证码登录（快捷登录），只更新会话，不保存到本地
     */
    public void loginSmsSession(String phone, String smsCode, int loginType, Listeners.ActionListener listener) {
        // Sends the same SMS request as loginBySms, but only sets the in-memory session and the
        // expiry. Nothing is written to "oauth" until finishSmsLogin runs saveAuthData. Expiry
        // here counts from when the reply arrives, not from the send time. Mode becomes "jinke"
        // even when the reply is empty, but then no listener is called.
        setAccount(phone);
        setLoginType(loginType);
        LoginRequest requestModel = new LoginRequest();
        requestModel.setEventId(999);
        requestModel.setMobile(phone);
        requestModel.setSmsCode(smsCode);
        requestModel.setAccountType(loginType);
        requestModel.setRoleId(RoleInfo.getInstance().getRoleId());
        requestModel.setRoleName(RoleInfo.getInstance().getRoleName());
        long timestamp = System.currentTimeMillis() / 1000L;
        requestModel.setEventTimeClient(timestamp);
        String signData = String.valueOf(AppUtils.getDeviceId()) + String.valueOf(timestamp);
        String hash = HashUtils.sign(AppUtils.getSignKey(), signData).trim();
        requestModel.setSignature(hash);
        String json = gson.toJson(requestModel);
        HttpRequest request = new HttpRequest.Builder("https://api.service.example/v2/login_sms")
                .setContentType(ApiConstants.contentType)
                .setBody(json)
                .build();
        httpClient.submitRequest(request, new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                setLoginMode("jinke");
                if (!TextUtils.isEmpty(json)) {
                    long nowSeconds = System.currentTimeMillis() / 1000L;
                    PhoneUser login = gson.fromJson(json, PhoneUser.class);
                    long expire = nowSeconds + login.getExpire();
                    ComponentConfig.put(context, "TOKEN_SURVIVAL_TIME", expire);
                    String encryptPassword = null;
                    try {
                        // A password that is empty, or whose encryption fails, leaves null, and
                        // the login still completes with no password in the session.
                        if (!TextUtils.isEmpty(getPassword()))
                            encryptPassword = cipher.encrypt(getPassword());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    updateSession(
                            getLoginMode(),
                            getLoginType(),
                            getAccount(),
                            encryptPassword,
                            login.getAccessToken(),
                            login.getOpenId(),
                            login.getTokenType(),
                            login.getNickName()
                    );
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }
            }

            @Override
            public void onError(String msg, int code) {
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
    }

    /**
     * Second half of the SMS flow started by loginSmsSession: it persists the session that call
     * set, under whatever loginMode is current. Called before that call succeeds, it stores
     * whatever session was there before.
     */
    public void finishSmsLogin() {
        saveAuthData();
        Log.i("LogUtils", "短信快捷登录 情况 2 下的正式登录 1");
    }


    /**
     * 找回密码接口
     */
    public void resetPassword(String phone, String password, int loginType, Listeners.ActionListener listener) {
        // Resets the password for a logged-in user. The request carries the current token as a
        // bearer header and the hashed new password. On success the token, openId, sessionKey and
        // third-party id stay as they were. Only the password is replaced, by its encrypted form,
        // and then everything is saved as a "jinke" entry.
        setAccount(phone);
        setPassword(password);
        setLoginType(loginType);
        LoginRequest requestModel = new LoginRequest();
        requestModel.setEventId(999);
        requestModel.setMobile(phone);
        requestModel.setPassword(HashUtils.hash(password));
        requestModel.setAccountType(loginType);
        requestModel.setRoleId(RoleInfo.getInstance().getRoleId());
        requestModel.setRoleName(RoleInfo.getInstance().getRoleName());
        long timestamp = System.currentTimeMillis() / 1000L;
        requestModel.setEventTimeClient(timestamp);
        String signData = String.valueOf(AppUtils.getDeviceId()) + String.valueOf(timestamp);
        String hash = HashUtils.sign(AppUtils.getSignKey(), signData).trim();
        requestModel.setSignature(hash);
        String json = gson.toJson(requestModel);
        HttpRequest request = new HttpRequest.Builder("https://api.service.example/v2/mobile/pw_reset")
                .addHeader("Authorization", "Bearer " + getAccessToken())
                .setContentType(ApiConstants.contentType)
                .setBody(json)
                .build();
        httpClient.submitRequest(request, new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                setLoginMode("jinke");
                String encryptPassword = null;
                try {
                    if (!TextUtils.isEmpty(getPassword()))
                        encryptPassword = cipher.encrypt(getPassword());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                updateSession(
                        getLoginMode(),
                        getLoginType(),
                        getAccount(),
                        encryptPassword,
                        getAccessToken(),
                        getUserId(),
                        getSessionKey(),
                        getThirdPartyId()
                );
                saveAuthData();
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(String msg, int code) {
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
    }

    /**
     * 验证短信接口（找回密码走这个）
     */
    public void resetPasswordBySms(String phone, String mobile, String password, String smsCode, int loginType, Listeners.ActionListener listener) {
        // Password reset confirmed by an SMS code. phone becomes the session account, while mobile
        // is the number the server receives; the two may differ. The reply is handled as a full
        // login result, so saveLoginResult replaces the token and stores the entry under the phone
        // argument.
        setAccount(phone);
        setPassword(password);
        setLoginType(loginType);
        LoginRequest requestModel = new LoginRequest();
        requestModel.setEventId(999);
        requestModel.setMobile(mobile);
        requestModel.setSmsCode(smsCode);
        requestModel.setPassword(HashUtils.hash(password));
        requestModel.setAccountType(loginType);
        requestModel.setRoleId(RoleInfo.getInstance().getRoleId());
        requestModel.setRoleName(RoleInfo.getInstance().getRoleName());
        long timestamp = System.currentTimeMillis() / 1000L;
        requestModel.setEventTimeClient(timestamp);
        String signData = String.valueOf(AppUtils.getDeviceId()) + String.valueOf(timestamp);
        String hash = HashUtils.sign(AppUtils.getSignKey(), signData).trim();
        requestModel.setSignature(hash);
        String json = gson.toJson(requestModel);
        HttpRequest request = new HttpRequest.Builder("https://api.service.example/v2/sms_password_reset")
                .setContentType(ApiConstants.contentType)
                .setBody(json)
                .build();
        httpClient.submitRequest(request, new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                setLoginMode("jinke");
                saveLoginResult(json);
                if (listener != null)
                    listener.onSuccess();
            }

            @Override
            public void onError(String msg, int code) {
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
    }

    /**
     * Binds a phone number to an account name. Any success reply counts as bound: onResult(true)
     * is called without reading the body, and nothing in the session changes.
     */
    public void bindMobileAccount(String name, String mobile, Listeners.ToggleListener listener) {
        LoginRequest requestModel = new LoginRequest();
        requestModel.setEventId(999);
        requestModel.setMobile(mobile);
        requestModel.setMobile(mobile);
        requestModel.setAccountName(name);
        requestModel.setRoleId(RoleInfo.getInstance().getRoleId());
        requestModel.setRoleName(RoleInfo.getInstance().getRoleName());
        long timestamp = System.currentTimeMillis() / 1000L;
        requestModel.setEventTimeClient(timestamp);
        String signData = String.valueOf(AppUtils.getDeviceId()) + String.valueOf(timestamp);
        String hash = HashUtils.sign(AppUtils.getSignKey(), signData).trim();
        requestModel.setSignature(hash);
        String json = gson.toJson(requestModel);
        HttpRequest request = new HttpRequest.Builder("https://api.service.example/v2/mobile/account_sms")
                .setContentType(ApiConstants.contentType)
                .setBody(json)
                .build();
        httpClient.submitRequest(request, new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                if (listener != null) {
                    listener.onResult(true);
                }
            }

            @Override
            public void onError(String msg, int code) {
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
    }

    /**
     * 注册账号
     */
    public void registerAccount(String name, String password, int loginType, Listeners.ActionListener listener) {
        // Registers a named account with a hashed password. On success the reply is handled as a
        // login: mode "jinke", a new token and expiry, and the entry saved at the head of the user
        // list. Failures go to both the caller's listener and the shared session listener.
        setAccount(name);
        setPassword(password);
        setLoginType(loginType);
        LoginRequest requestModel = new LoginRequest();
        requestModel.setAccountType(loginType);
        requestModel.setAccountName(name);
        requestModel.setAccountPassword(HashUtils.hash(password));
        requestModel.setEventName("account_register");
        requestModel.setEventId(101);
        requestModel.setRoleId(RoleInfo.getInstance().getRoleId());
        requestModel.setRoleName(RoleInfo.getInstance().getRoleName());
        long timestamp = System.currentTimeMillis() / 1000L;
        requestModel.setEventTimeClient(timestamp);
        String signData = String.valueOf(AppUtils.getDeviceId()) + String.valueOf(timestamp);
        String hash = HashUtils.sign(AppUtils.getSignKey(), signData).trim();
        requestModel.setSignature(hash);
        String json = gson.toJson(requestModel);
        HttpRequest request = new HttpRequest.Builder("https://api.service.example/v2/register_account")
                .setContentType(ApiConstants.contentType)
                .setBody(json)
                .build();
        httpClient.submitRequest(request, new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                setLoginMode("jinke");
                saveLoginResult(json);
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(String msg, int code) {
                if (listener != null) {
                    listener.onFailure();
                }
                if (sessionListener != null)
                    sessionListener.onError(code, msg);
            }
        });

    }

    /**
     * 登录账号
     */

    public void loginAccount(String name, String password, int loginType, Listeners.ActionListener listener) {
        // Same shape as registerAccount, with the login event and endpoint. On success the entry
        // for this name moves to the head of the stored list.
        setAccount(name);
        setPassword(password);
        setLoginType(loginType);
        LoginRequest requestModel = new LoginRequest();
        requestModel.setAccountType(loginType);
        requestModel.setAccountName(name);
        requestModel.setAccountPassword(HashUtils.hash(password));
        requestModel.setEventName("account_login");
        requestModel.setEventId(102);
        requestModel.setRoleId(RoleInfo.getInstance().getRoleId());
        requestModel.setRoleName(RoleInfo.getInstance().getRoleName());
        long timestamp = System.currentTimeMillis() / 1000L;
        requestModel.setEventTimeClient(timestamp);
        String signData = String.valueOf(AppUtils.getDeviceId()) + String.valueOf(timestamp);
        String hash = HashUtils.sign(AppUtils.getSignKey(), signData).trim();
        requestModel.setSignature(hash);
        String json = gson.toJson(requestModel);
        HttpRequest request = new HttpRequest.Builder("https://api.service.example/v2/login_account")
                .setContentType(ApiConstants.contentType)
                .setBody(json)
                .build();
        httpClient.submitRequest(request, new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                setLoginMode("jinke");
                saveLoginResult(json);
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(String msg, int code) {
                if (listener != null) {
                    listener.onFailure();
                }
                if (sessionListener != null)
                    sessionListener.onError(code, msg);
            }
        });
    }

    /**
     * 匿名用户登录
     */
    public void loginAnonymous() {
        // Gets a new token for the stored guest. Unlike the other logins, the password is sent as
        // held, not hashed. The name and password saved afterwards are read back from the first
        // stored guest, so authData must already hold a guest entry. resumeGuest calls this only
        // when one exists, and fetchOpenId calls it right after resetGuest, which keeps one.
        AnonymousLoginRequest requestModel = new AnonymousLoginRequest();
        requestModel.setAnonymousName(getAccount());
        requestModel.setAnonymousPassword(getPassword());
        requestModel.setAccountType(1);
        requestModel.setEventName("account_login");
        requestModel.setEventId(102);
        requestModel.setRoleId(RoleInfo.getInstance().getRoleId());
        requestModel.setRoleName(RoleInfo.getInstance().getRoleName());
        long timestamp = System.currentTimeMillis() / 1000L;
        requestModel.setEventTimeClient(timestamp);
        String signData = String.valueOf(AppUtils.getDeviceId()) + String.valueOf(timestamp);
        String hash = HashUtils.sign(AppUtils.getSignKey(), signData).trim();
        requestModel.setSignature(hash);
        String json = gson.toJson(requestModel);
        HttpRequest request = new HttpRequest.Builder("https://api.service.example/v2/login_anonymous")
                .setContentType(ApiConstants.contentType)
                .setBody(json)
                .build();
        httpClient.submitRequest(request, new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                TokenInfo tokenInfo = gson.fromJson(json, TokenInfo.class);
                // Expiry counts from the send timestamp, as in registerAnonymous.
                long expire = timestamp + tokenInfo.getExpire();
                ComponentConfig.put(context, "TOKEN_SURVIVAL_TIME", expire);
                // Name and password come from the stored entry rather than from the session, so
                // the saved guest keeps its stored credentials.
                GuestToken userData = authData.getGuests().get(0);
                updateSession(
                        "guest",
                        1,
                        userData.getAnonymousName(),
                        userData.getAnonymousPassword(),
                        tokenInfo.getAccessToken(),
                        tokenInfo.getOpenId(),
                        "",
                        ""
                );
                saveAuthData();
                if (statusCallback != null)
                    statusCallback.onSuccess();
            }

            @Override
            public void onError(String msg, int code) {
                if (statusCallback != null)
                    statusCallback.onFailure();
                if (sessionListener != null)
                    sessionListener.onError(code, msg);
            }
        });
    }


    /**
     * 同步账号
     */
    public void fetchOpenId(Activity activity) {

        // Confirms the current token with the server and fetches its openId. On success only
        // userId changes and sessionKey is blanked; the other fields are written back unchanged,
        // and nothing is saved to "oauth". On failure, a single-login guest drops its token and
        // logs in again at once. Any other session is cleared, and the login page opens when an
        // activity was given.
        LoginRequest requestModel = new LoginRequest();
        requestModel.setAccessToken(getAccessToken());
        requestModel.setAccountType(getLoginType());
        requestModel.setAccountName(getAccount());
        requestModel.setEventName("account_login");
        requestModel.setEventId(102);
        requestModel.setRoleId(RoleInfo.getInstance().getRoleId());
        requestModel.setRoleName(RoleInfo.getInstance().getRoleName());
        long timestamp = System.currentTimeMillis() / 1000L;
        requestModel.setEventTimeClient(timestamp);
        String signData = String.valueOf(AppUtils.getDeviceId()) + String.valueOf(timestamp);
        String hash = HashUtils.sign(AppUtils.getSignKey(), signData).trim();
        requestModel.setSignature(hash);
        String json = gson.toJson(requestModel);
        HttpRequest request = new HttpRequest.Builder("https://api.service.example/v2/get_open_id")
                .addHeader("Authorization", "Bearer  " + getAccessToken())
                .setBody(json)
                .setContentType(ApiConstants.contentType)
                .build();
        httpClient.submitRequest(request, new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                TokenInfo tokenInfo = gson.fromJson(json, TokenInfo.class);
                updateSession(
                        getLoginMode(),
                        getLoginType(),
                        getAccount(),
                        getPassword(),
                        getAccessToken(),
                        tokenInfo.getOpenId(),
                        "",
                        getThirdPartyId()
                );
                // The session listener hears about the login before statusCallback is told it
                // succeeded.
                if (sessionListener != null)
                    sessionListener.onReport(loginMode, getAccount(), getLoginType(), getUserId(), getAccessToken());
                if (statusCallback != null)
                    statusCallback.onSuccess();
            }

            @Override
            public void onError(String msg, int code) {
                // onComplete comes before onError, and both come before the session is cleared or
                // renewed below.
                if (sessionListener != null)
                    sessionListener.onComplete();
                if (sessionListener != null)
                    sessionListener.onError(code, msg);
                // resetGuest keeps the guest's stored name and password but drops the token.
                // loginAnonymous then sends the name and password held in the session fields.
                if (singleLogin && loginMode.equals("guest")) {
                    resetGuest();
                    loginAnonymous();
                } else {
                    clearSession();
                    if (activity != null) {
                        if (AppUtils.checkActivity(activity)) {
                            ;
                        }
                        openDialog(activity, 0);
                    }
                }
            }
        });
    }

    /**
     * 退出登录
     */
    public void logout() {
        // Logs out on the server with the current token. On success the local session for the
        // current mode is cleared and role info is reset. On failure the callbacks hear of it, but
        // the local session is still cleared unless the device is offline; in that case a short
        // toast is shown and the session is kept.
        LoginRequest requestModel = new LoginRequest();
        requestModel.setAccessToken(getAccessToken());
        requestModel.setAccountType(getLoginType());
        requestModel.setAccountName(getAccount());
        requestModel.setEventName("account_logout");
        requestModel.setEventId(103);
        long timestamp = System.currentTimeMillis() / 1000L;
        requestModel.setEventTimeClient(timestamp);
        String signData = String.valueOf(AppUtils.getDeviceId()) + String.valueOf(timestamp);
        String hash = HashUtils.sign(AppUtils.getSignKey(), signData).trim();
        requestModel.setSignature(hash);
        String json = gson.toJson(requestModel);
        HttpRequest request = new HttpRequest.Builder("https://api.service.example/v2/logout")
                .addHeader("Authorization", "Bearer  " + getAccessToken())
                .setBody(json)
                .setContentType(ApiConstants.contentType)
                .build();
        httpClient.submitRequest(request, new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                clearSession();
                if (statusCallback != null)
                    statusCallback.onSuccess();
                // Role info is reset after statusCallback runs, so the callback still sees the old
                // role.
                RoleInfo.getInstance().reset();
            }

            @Override
            public void onError(String msg, int code) {
                if (statusCallback != null)
                    statusCallback.onFailure();
                if (sessionListener != null)
                    sessionListener.onError(code, msg);
                // Network state is checked when the error arrives, after the failure has been
                // reported to both callbacks.
                if (!NetWorkTools.getInstance(context).isNetworkConnected()) {
                    Toast.makeText(context, "没有网络", Toast.LENGTH_SHORT).show();
                } else {
                    clearSession();
                    RoleInfo.getInstance().reset();
                }
            }
        });

    }

    /**
     * Turns a login reply into the session and stores it. Expiry is now in seconds plus the
     * granted seconds, e.g. 1000 + 3600 = 4600. The reply's token type goes into sessionKey and
     * its nickname into the third-party id. Because updateSession stores the encrypted password,
     * saveAuthData writes cipher text or null, not the plain password. Callers set loginMode
     * before calling this.
     */
    public void saveLoginResult(String result) {
        long nowSeconds = System.currentTimeMillis() / 1000L;

        // Parsed with a default Gson built here rather than the shared gson field.
        UserAccount userAccount = new GsonBuilder()
                .create().
                        fromJson(result, UserAccount.class);
        long expire = nowSeconds + userAccount.getExpire();
        ComponentConfig.put(context, "TOKEN_SURVIVAL_TIME", expire);
        String encryptPassword = null;
        try {
            if (!TextUtils.isEmpty(getPassword()))
                encryptPassword = cipher.encrypt(getPassword());
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateSession(
                getLoginMode(),
                getLoginType(),
                getAccount(),
                encryptPassword,
                userAccount.getAccessToken(),
                userAccount.getOpenId(),
                userAccount.getTokenType(),
                userAccount.getNickName()
        );
        saveAuthData();
    }

    /**
     * Returns the raw JSON stored under "oauth", which is null or empty when nothing has been
     * saved.
     */
    public String loadOauth() {
        String text = ComponentConfig.getString(context, "oauth");
        if (TextUtils.isEmpty(text)) {
        }
        return text;
    }

    /**
     * 本地缓存账号列表
     */
    public void saveAuthData() {
        // Writes the current session into the authData list for loginMode, then stores the whole
        // record as JSON and reports it. A guest keeps exactly one entry. The other modes move the
        // matching entry to the head: with users [A, B], saving B removes B and inserts it first,
        // giving [B, A], so index 0, which launchSession reads, is the latest. Entries match by
        // account name, or by third-party id for third-party entries. Any other mode saves and
        // reports without changing a list.
        hasSavedAuth = true;
        if (loginMode != null && loginMode.equals("guest")) {
            // The guest list is rebuilt from scratch, so an earlier guest is replaced rather than
            // kept alongside.
            List<GuestToken> guests = new LinkedList<>();
            GuestToken guest = new GuestToken();
            guest.setAccessToken(getAccessToken());
            guest.setAnonymousName(getAccount());
            guest.setAnonymousPassword(getPassword());
            guests.add(guest);
            authData.setGuests(guests);
            authData.setMode("guest");
        } else if (loginMode != null && loginMode.equals("jinke")) {
            authData.setMode("jinke");
            List<UserAccount> users = authData.getUsers();
            UserAccount account = null;
            if (users != null && users.size() > 0) {
                removeAccount(getAccount());
                account = buildAccountData();
                users.add(0, account);
            } else {
                users = new LinkedList<>();
                account = buildAccountData();
                users.add(0, account);
            }
            authData.setUsers(users);
        } else if (loginMode != null && loginMode.equals("third")) {
            authData.setMode("third");
            List<ThirdPartyUser> thirdParties = authData.getThirdUsers();
            ThirdPartyUser third = null;
            if (thirdParties != null && thirdParties.size() > 0) {
                removeThirdParty(getThirdPartyId());
                third = buildThirdPartyData();
                thirdParties.add(0, third);
            } else {
                thirdParties = new LinkedList<>();
                third = buildThirdPartyData();
                thirdParties.add(0, third);
            }
            authData.setThirdUsers(thirdParties);
        } else if (loginMode != null && loginMode.equals("phone")) {
            authData.setMode("phone");
            List<PhoneUser> phones = authData.getPhoneUsers();
            PhoneUser phone = null;
            if (phones != null && phones.size() > 0) {
                removePhone(getAccount());
                phone = buildPhoneData();
                phones.add(0, phone);
            } else {
                phones = new LinkedList<>();
                phone = buildPhoneData();
                phones.add(0, phone);
            }
            authData.setPhoneUsers(phones);
        }
        // The whole record is written, so the entries for other modes survive a save.
        String oauthData = gson.toJson(authData);
        ComponentConfig.put(context, "oauth", oauthData);
        if (sessionListener != null)
            sessionListener.onReport(loginMode, getAccount(), getLoginType(), getUserId(), getAccessToken());
    }


    /**
     * Drops the token for the current mode while keeping the stored name and password, then
     * signals onComplete. A mode outside the four changes nothing but still signals.
     */
    public void clearSession() {
        if (loginMode.equals("jinke")) {
            clearAccount();
        } else if (loginMode.equals("guest")) {
            resetGuest();
        } else if (loginMode.equals("third")) {
            clearThirdParty();
        } else if (loginMode.equals("phone")) {
            clearPhone();
        }

        if (sessionListener != null)
            sessionListener.onComplete();
    }

    /**
     * Blanks the token, openId and sessionKey in memory while keeping mode, type, account,
     * password and third-party id. It then marks every stored third-party entry with this id as
     * ended, with an empty token and expire set to the current time in milliseconds. The record is
     * rewritten only when the list has entries. AppUtils.resetState(null) runs first.
     */
    private void clearThirdParty() {
        AppUtils.resetState(null);
        updateSession(
                getLoginMode(),
                getLoginType(),
                getAccount(),
                getPassword(),
                "",
                "",
                "",
                getThirdPartyId()
        );
        List<ThirdPartyUser> users = authData.getThirdUsers();
        if (users != null && users.size() > 0) {
            for (ThirdPartyUser third : users) {
                if (third.getNickName().equals(getThirdPartyId())) {
                    third.setExpire(System.currentTimeMillis());
                    third.setNickName(getThirdPartyId());
                    third.setAccessToken("");
                }
            }
            String oauthData = gson.toJson(authData);
            ComponentConfig.put(context, "oauth", oauthData);
        }
    }

    /**
     * Same as clearThirdParty, but stored phone entries are matched by account name.
     */
    private void clearPhone() {
        AppUtils.resetState(null);
        updateSession(
                getLoginMode(),
                getLoginType(),
                getAccount(),
                getPassword(),
                "",
                "",
                "",
                getThirdPartyId()
        );
        List<PhoneUser> users = authData.getPhoneUsers();
        if (users != null && users.size() > 0) {
            for (PhoneUser phone : users) {
                if (phone.getAccountName().equals(getAccount())) {
                    phone.setExpire(System.currentTimeMillis());
                    phone.setAccountName(getAccount());
                    phone.setAccessToken("");
                }
            }
            String oauthData = gson.toJson(authData);
            ComponentConfig.put(context, "oauth", oauthData);
        }
    }

    /**
     * Like clearPhone, for "jinke" entries, except that the third-party id in memory is blanked
     * too. It is public, unlike the other two clear methods.
     */
    public void clearAccount() {
        AppUtils.resetState(null);
        updateSession(
                getLoginMode(),
                getLoginType(),
                getAccount(),
                getPassword(),
                "",
                "",
                "",
                ""
        );
        List<UserAccount> users = authData.getUsers();
        if (users != null && users.size() > 0) {
            for (UserAccount account : users) {
                if (account.getAccountName().equals(getAccount())) {
                    account.setExpire(System.currentTimeMillis());
                    account.setAccountName(getAccount());
                    account.setAccessToken("");
                }
            }
            String oauthData = gson.toJson(authData);
            ComponentConfig.put(context, "oauth", oauthData);
        }
    }

    /**
     * Removes the first entry with this name and returns true. Returning right after remove keeps
     * the for-each loop from reading the list after it changed, which could throw
     * ConcurrentModificationException. Returns false when nothing matches or the list is null or
     * empty.
     */
    private boolean removeAccount(String account) {
        List<UserAccount> users = authData.getUsers();
        if (users != null && users.size() > 0) {
            for (UserAccount userData : users) {
                if (userData.getAccountName().equals(account)) {
                    users.remove(userData);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same as removeAccount, matching each stored nickName against the third-party id.
     */
    private boolean removeThirdParty(String thirdPartyId) {
        List<ThirdPartyUser> users = authData.getThirdUsers();
        if (users != null && users.size() > 0) {
            for (ThirdPartyUser userData : users) {
                if (userData.getNickName().equals(thirdPartyId)) {
                    users.remove(userData);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same as removeAccount, over the phone list.
     */
    private boolean removePhone(String account) {
        List<PhoneUser> users = authData.getPhoneUsers();
        if (users != null && users.size() > 0) {
            for (PhoneUser userData : users) {
                if (userData.getAccountName().equals(account)) {
                    users.remove(userData);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets all eight session fields at once, so a caller must pass the current value of any field
     * it means to keep, as fetchOpenId and the clear methods do. openID becomes userId, and
     * callers pass a token type as sessionKey. The token is static, so this also changes what
     * getAccessToken returns everywhere.
     */
    public void updateSession(String loginMode, int loginType, String account, String password,
                              String accessToken, String openID, String sessionKey, String thirdPartyId) {
        setLoginMode(loginMode);
        setAccount(account);
        setPassword(password);
        setUserId(openID);
        setAccessToken(accessToken);
        setLoginType(loginType);
        setSessionKey(sessionKey);
        setThirdPartyId(thirdPartyId);
    }

    /**
     * Keeps only the first guest's name and password, drops its token, and rewrites "oauth". The
     * list must hold at least one guest. The in-memory session fields are left as they are.
     */
    public void resetGuest() {
        AppUtils.resetState(null);
        List<GuestToken> guests = authData.getGuests();
        GuestToken guest = new GuestToken();
        guest.setAnonymousName(guests.get(0).getAnonymousName());
        guest.setAnonymousPassword(guests.get(0).getAnonymousPassword());
        authData.getGuests().clear();
        authData.getGuests().add(guest);
        String oauthData = gson.toJson(authData);
        ComponentConfig.put(context, "oauth", oauthData);
    }

    /**
     * Snapshot of the session for the "jinke" list. The password is whatever the session holds,
     * which is encrypted when this is reached through saveLoginResult or resetPassword. expire
     * here is the save time in milliseconds, separate from the seconds-based "TOKEN_SURVIVAL_TIME"
     * that launchSession checks.
     */
    private UserAccount buildAccountData() {
        UserAccount account = new UserAccount();
        account.setAccountName(getAccount());
        account.setAccountPassword(getPassword());
        account.setAccessToken(getAccessToken());
        account.setAccountType(getLoginType());
        account.setOpenId(getUserId());
        account.setTokenType(getSessionKey());
        account.setExpire(System.currentTimeMillis());
        return account;
    }

    /**
     * Same snapshot for third-party entries, plus the mode and the third-party id in nickName,
     * which removeThirdParty and clearThirdParty match on.
     */
    private ThirdPartyUser buildThirdPartyData() {
        ThirdPartyUser account = new ThirdPartyUser();
        account.setLoginMode(getLoginMode());
        account.setAccountName(getAccount());
        account.setAccountPassword(getPassword());
        account.setAccessToken(getAccessToken());
        account.setAccountType(getLoginType());
        account.setOpenId(getUserId());
        account.setTokenType(getSessionKey());
        account.setExpire(System.currentTimeMillis());
        account.setNickName(getThirdPartyId());
        return account;
    }

    /**
     * Same snapshot for phone entries. removePhone and clearPhone match these by account name.
     */
    private PhoneUser buildPhoneData() {
        PhoneUser phone = new PhoneUser();
        phone.setLoginMode(getLoginMode());
        phone.setAccountName(getAccount());
        phone.setAccountPassword(getPassword());
        phone.setAccessToken(getAccessToken());
        phone.setAccountType(getLoginType());
        phone.setOpenId(getUserId());
        phone.setTokenType(getSessionKey());
        phone.setExpire(System.currentTimeMillis());
        phone.setNickName(getThirdPartyId());
        return phone;
    }

    /**
     * Static, so the listener can be set before the singleton exists. Only one is held, and a new
     * call replaces the old one.
     */
    public static void setSessionListener(ReportCallback listener) {
        sessionListener = listener;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static void setAccessToken(String accessToken) {
        AccountManager.accessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getLoginMode() {
        return loginMode;
    }

    public void setLoginMode(String loginMode) {
        this.loginMode = loginMode;
    }

    public String getThirdPartyId() {
        return thirdPartyId;
    }

    public void setThirdPartyId(String thirdPartyId) {
        this.thirdPartyId = thirdPartyId;
    }

    /**
     * Replaces any earlier callback; only one is held.
     */
    public void setStatusCallback(StatusCallback callback) {
        this.statusCallback = callback;
    }

    /**
     * Carries no details. onSuccess follows guest registration, guest login, a confirmed token or
     * a logout. onFailure follows a failed guest registration, guest login or logout, but not a
     * failed token confirmation. Error codes and messages go to the session listener instead.
     */
    public interface StatusCallback {
        void onSuccess();

        void onFailure();
    }

}
