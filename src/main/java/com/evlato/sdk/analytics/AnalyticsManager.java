/*
 * Records analytics events and page-time records, and either stores them in a local database or
 * uploads them as JSON to a tracking endpoint. Each public method wraps its input in a Message
 * with a code and hands it to MessageQueue. MessageQueue passes it to a WorkerHandler on its own
 * HandlerThread, so callers return at once and messages are handled one at a time in arrival
 * order. A send checks connectivity, stamps a signature and the current account and role, and
 * posts through NetWorkTools. postEvent and page-time sends store the record again on failure or
 * with no network; postEventPrepared re-stores only on a failed request. postData uploads
 * everything stored, and each upload that succeeds queues clearData to delete the rows it covered.
 */
package com.evlato.sdk.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.evlato.sdk.account.AccountManager;
import com.evlato.sdk.message.EventRecord;
import com.evlato.sdk.message.MaxIdBatch;
import com.evlato.sdk.message.PageInfo;
import com.evlato.sdk.message.RechargeEvent;
import com.evlato.sdk.message.RoleSnapshot;
import com.evlato.sdk.account.model.RoleInfo;
import com.evlato.sdk.storage.TrackDatabase;
import com.google.gson.Gson;
import com.evlato.sdk.http.HttpRequest;
import com.evlato.sdk.http.ResponseCallback;
import com.evlato.sdk.utils.AppUtils;
import com.evlato.sdk.utils.GsonFactory;
import com.evlato.sdk.utils.HashUtils;
import com.evlato.sdk.utils.LogUtils;
import com.evlato.sdk.utils.NetWorkTools;

import java.util.LinkedList;
import java.util.List;

/**
 * Public methods only build and enqueue a Message and never touch the database or network, so any
 * thread may call them.
 */
public class AnalyticsManager {

    /**
     * Set once under the class lock in getInstance and then kept for the life of the process.
     */
    private static AnalyticsManager instance = null;

    /**
     * Locking the class means two threads racing on first use still create one manager. The
     * application context is taken before the null check, so the stored manager never keeps an
     * Activity or Service context. After the first call, the argument is used only for that
     * lookup.
     */
    public static AnalyticsManager getInstance(Context context) {
        synchronized (AnalyticsManager.class) {
            Context app_context = context.getApplicationContext();
            if (instance == null) {
                instance = new AnalyticsManager(app_context);
            }
            return instance;
        }
    }

    /**
     * context must be assigned before createQueue, because creating the queue starts the worker
     * thread whose handler reads context. gson is ready before getInstance hands the manager out,
     * and so before any public method can enqueue.
     */
    private AnalyticsManager(Context context) {
        this.context = context;
        queue = createQueue();
        gson = GsonFactory.create();
    }

    /**
     * Overridable hook. The queue it returns starts the worker thread while it is being built.
     */
    protected MessageQueue createQueue() {
        return new MessageQueue();
    }

    /**
     * Stores the event for a later postData batch without trying the network.
     */
    public void addEvent(RechargeEvent event) {
        Message msg = Message.obtain();
        msg.what = JOIN_EVENTS;
        msg.obj = event;
        queue.enqueue(msg);
    }

    /**
     * Stores the page record for a later batch. Page-time sends that fail or find no network also
     * come back through here.
     */
    public void addPage(PageInfo pageInfo) {
        Message msg = Message.obtain();
        msg.what = JOIN_PAGES;
        msg.obj = pageInfo;
        queue.enqueue(msg);
    }

    /**
     * Tries to send a client_session_time record at once; sendPageTime holds the fallback to
     * storage.
     */
    public void postPageTime(PageInfo pageInfo) {
        Message msg = Message.obtain();
        msg.what = CLIENT_SESSION_TIME;
        msg.obj = pageInfo;
        queue.enqueue(msg);
    }

    /**
     * Uploads whatever is stored when the worker reaches this message, not what was stored at call
     * time, so saves queued earlier are included.
     */
    public void postData() {
        Message msg = Message.obtain();
        msg.what = POST_DATAS;
        queue.enqueue(msg);
    }

    /**
     * Sends the event now if online, otherwise stores it.
     */
    public void postEvent(RechargeEvent event) {
        Message msg = Message.obtain();
        msg.what = POST_EVENT;
        msg.obj = event;
        queue.enqueue(msg);
    }

    /**
     * Sends the event now and records its server id even when offline.
     */
    public void postEventPrepared(RechargeEvent event) {
        Message msg = Message.obtain();
        msg.what = POST_EVENT_PREPARED;
        msg.obj = event;
        queue.enqueue(msg);
    }

    /**
     * Deletes stored rows with ids up to the given maxima; 0 for either table leaves that table
     * alone. Uploads queue this themselves on success.
     */
    public void clearData(int eventMaxId, int pageMaxId) {
        Message msg = Message.obtain();
        msg.what = CLEAR_DATA;
        msg.arg1 = eventMaxId;
        msg.arg2 = pageMaxId;
        queue.enqueue(msg);
    }

    /**
     * Called lazily on the worker thread by the first handled message, not in the constructor.
     */
    protected TrackDatabase createDatabase(Context context) {
        return TrackDatabase.getInstance(context);
    }

    /**
     * Becomes null after SHUTDOWN, and is read or written only while holding handlerLock.
     */
    private Handler workerHandler;
    /**
     * Guards workerHandler so enqueue cannot send to the handler while SHUTDOWN is quitting its
     * looper.
     */
    private Object handlerLock = new Object();

    protected final Context context;
    private final MessageQueue queue;
    /**
     * Message codes carried in msg.what. Each maps to one case in WorkerHandler.handleMessage, and
     * a code with no case falls through the switch without effect.
     */
    private static final int JOIN_PAGES = 0;
    private static final int JOIN_EVENTS = 1;
    private static final int POST_DATAS = 2;
    private static final int CLEAR_DATA = 3;
    private static final int SHUTDOWN = 4;
    private static final int POST_EVENT = 5;
    private static final int POST_EVENT_PREPARED = 6;
    private static final int CLIENT_SESSION_TIME = 7;
    private Gson gson;

    class MessageQueue {
        /**
         * The handler is stored on the outer manager so enqueue and the shutdown step share one
         * reference.
         */
        public MessageQueue() {
            // Runs inside the manager constructor, so the worker thread is live before any public
            // method can be called.
            workerHandler = createHandler();
        }

        /**
         * Never waits for the work: sendMessage only queues the message on the worker looper. A
         * message offered after SHUTDOWN is logged at verbose level and dropped, not stored.
         */
        public void enqueue(Message msg) {
            synchronized (handlerLock) {
                if (workerHandler == null) {
                    LogUtils.v("work handler is null");
                } else {
                    workerHandler.sendMessage(msg);
                }
            }
        }

        /**
         * Starts a dedicated thread at background priority. getLooper blocks until that thread has
         * prepared its looper, so the returned handler is bound to it.
         */
        protected Handler createHandler() {
            HandlerThread thread =
                    new HandlerThread("www.tracker.example.AnalyticsWorker",
                            Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();

            return new WorkerHandler(thread.getLooper());
        }

        /**
         * All messages run one at a time on the worker thread, so storedEventMaxId,
         * storedPageMaxId and database are only touched here.
         */
        class WorkerHandler extends Handler {
            /**
             * Max ids of the latest loaded batches. 0 means the table had nothing to send, or the
             * page query failed.
             */
            private int storedEventMaxId = 0;
            private int storedPageMaxId = 0;
            /**
             * Opened on the first message, so database creation happens on the worker thread and
             * not on the caller's.
             */
            private TrackDatabase database;

            public WorkerHandler(Looper looper) {
                super(looper);
                database = null;
            }

            /**
             * Each case does its work synchronously on the worker, except network calls. Their
             * callbacks arrive later and feed back in by enqueueing new messages rather than
             * writing to the database directly.
             */
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                LogUtils.i("");

                if (database == null) {
                    database = createDatabase(context);
                }

                switch (msg.what) {
                    case JOIN_PAGES: {
                        LogUtils.i("JOIN_PAGES");
                        PageInfo pageInfo = (PageInfo) msg.obj;
                        database.savePage(pageInfo);
                        break;
                    }
                    case JOIN_EVENTS: {
                        LogUtils.i("JOIN_EVENTS");
                        RechargeEvent event = (RechargeEvent) msg.obj;
                        database.saveEvent(event);
                        break;
                    }
                    case POST_DATAS: {
                        LogUtils.i("POST_DATAS");
                        postStoredData();
                        break;
                    }
                    case CLEAR_DATA:{
                        LogUtils.i("CLEAR_DATA");
                        clearStoredData(msg.arg1, msg.arg2);
                        break;
                    }
                    // Quitting the looper discards messages still queued behind this one. Clearing
                    // workerHandler under handlerLock makes later enqueue calls log and drop
                    // their message instead of sending to a dead looper.
                    case SHUTDOWN: {
                        synchronized (handlerLock) {
                            Looper.myLooper().quit();
                            workerHandler = null;
                        }
                        break;
                    }
                    case POST_EVENT: {
                        LogUtils.i("POST_DATA");
                        RechargeEvent event = (RechargeEvent) msg.obj;
                        sendEventOrStore(event);
                        break;
                    }
                    case POST_EVENT_PREPARED: {
                        LogUtils.i("POST_DATA");
                        RechargeEvent event = (RechargeEvent) msg.obj;
                        sendEventNow(event);
                        break;
                    }
                    case CLIENT_SESSION_TIME: {
                        LogUtils.i("POST_PAGE_TIME");
                        PageInfo pageInfo = (PageInfo) msg.obj;
                        sendPageTime(pageInfo);
                        break;
                    }
                }
            }

            /**
             * When online, stamps the signature, the current account and the current RoleInfo
             * fields. It then fixes event id 126 and name client_session_time and posts one JSON
             * object. Role data is read at send time, so it reflects the role now, not when the
             * page was timed. A failed request, or no network, routes the record to addPage so it
             * goes out with the next postData.
             */
            private void sendPageTime(PageInfo pageInfo) {
                if (NetWorkTools.getInstance(context).isNetworkConnected()) {
                    pageInfo.setEventTimeClient(pageInfo.getEventTimeClient());

                    // The signed text is the app prefix followed directly by the client time, with
                    // no separator. HashUtils.sign, keyed by the app sign key, turns it into the
                    // signature, and surrounding whitespace is trimmed. Every send path in this
                    // handler builds the signature the same way.
                    StringBuilder sb = new StringBuilder(String.valueOf(AppUtils.getAppPrefix()));
                    sb.append(pageInfo.getEventTimeClient());
                    String original = sb.toString();
                    pageInfo.setSignature(HashUtils.sign(AppUtils.getSignKey(), original).trim());

                    pageInfo.setAccountName(AccountManager.getInstance(context).getAccount());
                    pageInfo.setAccountType(AccountManager.getInstance(context).getLoginType());
                    pageInfo.setServerId(RoleInfo.getInstance().getServerId());
                    pageInfo.setRoleId(RoleInfo.getInstance().getRoleId());
                    pageInfo.setRoleLevel(RoleInfo.getInstance().getRoleLevel());
                    pageInfo.setVipLevel(RoleInfo.getInstance().getVipLevel());
                    pageInfo.setRoleName(RoleInfo.getInstance().getRoleName());
                    pageInfo.setEventId(126);
                    pageInfo.setEventName("client_session_time");

                    sendRequest("https://api.tracker.example/v2/events", gson.toJson(pageInfo), new ResponseCallback() {
                        @Override
                        public void onSuccess(String res) {
                        }

                        @Override
                        public void onError(String msg, int statusCode) {
                            // Going through addPage queues a JOIN_PAGES message, so the save still
                            // runs on the worker thread whatever thread delivers this callback.
                            AnalyticsManager.getInstance(context).addPage(pageInfo);
                        }
                    });
                } else {
                    AnalyticsManager.getInstance(context).addPage(pageInfo);
                }
            }

            /**
             * Saves the event's server id through AppUtils before checking the network, so the id
             * is kept even when nothing is sent. Only roleId and roleName are taken from the
             * current RoleInfo; other role fields stay as the caller set them. There is no offline
             * branch here, and only a failed request re-stores the event through addEvent.
             */
            private void sendEventNow(RechargeEvent event) {
                AppUtils.saveServerId(event.getServerId());
                if (NetWorkTools.getInstance(context).isNetworkConnected()) {
                    event.setEventTimeClient(event.getEventTimeClient());
                    StringBuilder sb = new StringBuilder(String.valueOf(AppUtils.getAppPrefix()));
                    sb.append(event.getEventTimeClient());
                    String original = sb.toString();
                    event.setSignature(HashUtils.sign(AppUtils.getSignKey(), original).trim());

                    event.setAccountName(AccountManager.getInstance(context).getAccount());
                    event.setAccountType(AccountManager.getInstance(context).getLoginType());
                    event.setRoleId(RoleInfo.getInstance().getRoleId());
                    event.setRoleName(RoleInfo.getInstance().getRoleName());

                    sendRequest("https://api.tracker.example/v2/events", gson.toJson(event), new ResponseCallback() {
                        @Override
                        public void onSuccess(String res) {
                        }

                        @Override
                        public void onError(String msg, int statusCode) {
                            AnalyticsManager.getInstance(context).addEvent(event);
                        }
                    });
                }
            }

            /**
             * Each upload's success has CLEAR_DATA delete its own table up to the max id of its own
             * batch; rows saved while the upload runs have higher ids and survive. For example, a
             * batch whose max id is 40 leaves row 41 in place.
             */
            private void postStoredData() {
                // Nothing is loaded while offline; stored rows simply wait for a later postData.
                if (NetWorkTools.getInstance(context).isNetworkConnected()) {
                    MaxIdBatch eventMaxIdBatch = database.loadEvents();
                    storedEventMaxId = eventMaxIdBatch.getEventMaxId();

                    MaxIdBatch pageMaxIdBatch = null;

                    try {
                        // A failing page query is logged and leaves pageMaxIdBatch null with
                        // storedPageMaxId at 0. postStoredPages reads that as nothing to send, so
                        // stored events still go out.
                        pageMaxIdBatch = database.loadPages();
                        storedPageMaxId = pageMaxIdBatch.getPageMaxId();
                    } catch (Exception e) {
                        Log.e("LogUtils", "query PagesData error");
                        storedPageMaxId = 0;
                        e.printStackTrace();
                    }

                    // Events and pages go up as two separate requests, and each table is cleared
                    // only by the success of its own request.
                    if (storedEventMaxId != 0) {
                        postStoredEvents(eventMaxIdBatch);
                    }
                    postStoredPages(pageMaxIdBatch);
                }
            }

            /**
             * Rebuilds each stored event from its note, re-signs it, and stamps the current
             * account plus the current role id and name. The whole list is posted as one JSON
             * array. A failed request leaves every row in place, so the same rows are retried on
             * the next postData.
             */
            private void postStoredEvents(MaxIdBatch eventMaxIdBatch) {

                List<RechargeEvent> list = new LinkedList<>();

                for (RechargeEvent event : eventMaxIdBatch.getEvents()) {
                    RechargeEvent subEvent = fillEvent(event);

                    StringBuilder sb = new StringBuilder(String.valueOf(AppUtils.getAppPrefix()));
                    sb.append(subEvent.getEventTimeClient());
                    String original = sb.toString();
                    subEvent.setSignature(HashUtils.sign(AppUtils.getSignKey(), original).trim());

                    subEvent.setAccountName(AccountManager.getInstance(context).getAccount());
                    subEvent.setAccountType(AccountManager.getInstance(context).getLoginType());
                    subEvent.setRoleId(RoleInfo.getInstance().getRoleId());
                    subEvent.setRoleName(RoleInfo.getInstance().getRoleName());
                    list.add(subEvent);
                }
                // The callback below reads only the batch's max id, so the batch's event list is
                // no longer needed once the upload list is built.
                eventMaxIdBatch.setEvents(null);

                sendRequest("https://api.tracker.example/v2/events", gson.toJson(list), new ResponseCallback() {
                    @Override
                    public void onSuccess(String res) {
                        // Success queues CLEAR_DATA for the events of this batch only.
                        AnalyticsManager.getInstance(context).clearData(eventMaxIdBatch.getEventMaxId(), 0);
                    }

                    @Override
                    public void onError(String msg, int statusCode) {

                    }
                });
            }

            /**
             * Account fields are stamped here, while role fields come from each row's stored
             * snapshot through fillPageTime. This keeps the role as it was when the page was
             * recorded. Success clears pages through this batch's max id; failure leaves them
             * stored.
             */
            private void postStoredPages(MaxIdBatch pageMaxIdBatch) {
                if (storedPageMaxId != 0) {
                    List<PageInfo> list = new LinkedList<>();
                    for (PageInfo pageInfo : pageMaxIdBatch.getPages()) {

                        PageInfo subPageInfo = fillPageTime(pageInfo);
                        subPageInfo.setEventTimeClient(subPageInfo.getEventTimeClient());

                        StringBuilder sb = new StringBuilder(String.valueOf(AppUtils.getAppPrefix()));
                        sb.append(subPageInfo.getEventTimeClient());
                        String original = sb.toString();
                        subPageInfo.setSignature(HashUtils.sign(AppUtils.getSignKey(), original).trim());

                        subPageInfo.setAccountName(AccountManager.getInstance(context).getAccount());
                        subPageInfo.setAccountType(AccountManager.getInstance(context).getLoginType());

                        list.add(subPageInfo);
                    }

                    pageMaxIdBatch.setPages(null);

                    sendRequest("https://api.tracker.example/v2/events", gson.toJson(list), new ResponseCallback() {
                        @Override
                        public void onSuccess(String res) {
                            // Like the event upload, success clears the pages of this batch only.
                            AnalyticsManager.getInstance(context).clearData(0, pageMaxIdBatch.getPageMaxId());
                        }

                        @Override
                        public void onError(String msg, int statusCode) {

                        }
                    });
                }
            }

            // Restores the role fields kept as JSON in the stored page content.
            public PageInfo fillPageTime(PageInfo pageInfo) {

                // Server, role id, levels and client time come from the snapshot taken when the
                // page was stored, but the role name is read from the current RoleInfo. Event id
                // and name are forced to the same values sendPageTime uses, so stored and live
                // page-time records match.
                RoleSnapshot roleSnapshot = gson.fromJson(pageInfo.getPageContent(), RoleSnapshot.class);
                pageInfo.setPageContent(null);
                pageInfo.setEventTimeClient(roleSnapshot.getEventTimeClient());
                pageInfo.setServerId(roleSnapshot.getServerId());
                pageInfo.setRoleId(roleSnapshot.getRoleId());
                pageInfo.setRoleLevel(roleSnapshot.getRoleLevel());
                pageInfo.setVipLevel(roleSnapshot.getVipLevel());
                pageInfo.setRoleName(RoleInfo.getInstance().getRoleName());
                pageInfo.setEventId(126);
                pageInfo.setEventName("client_session_time");
                return pageInfo;
            }

            // Restores the event fields kept as JSON in the stored note; only set values are copied.
            public RechargeEvent fillEvent(RechargeEvent event) {

                // Client time is always taken from the record, whatever value it holds. Every
                // other field is copied only when set: objects when non-null, strings when
                // non-empty, and event id only when above zero. So a record with eventId 0 keeps
                // the row's own id, and any field the record leaves unset keeps the value the
                // stored row already had.
                EventRecord eventRecord = gson.fromJson(event.getNote(), EventRecord.class);
                event.setNote(null);
                event.setEventTimeClient(eventRecord.getEventTimeClient());
                if (eventRecord.getEventId() > 0) {
                    event.setEventId(eventRecord.getEventId());
                }
                if (!TextUtils.isEmpty(eventRecord.getEventName())) {
                    event.setEventName(eventRecord.getEventName());
                }
                if (!TextUtils.isEmpty(eventRecord.getEventValue())) {
                    event.setValue(eventRecord.getEventValue());
                }
                if (!TextUtils.isEmpty(eventRecord.getPaymentAmount())) {
                    event.setPaymentAmount(eventRecord.getPaymentAmount());
                }
                if (eventRecord.getRoleId() != null) {
                    event.setRoleId(eventRecord.getRoleId());
                }
                if (eventRecord.getRoleLevel() != null) {
                    event.setRoleLevel(eventRecord.getRoleLevel());
                }
                if (eventRecord.getServerId() != null) {
                    event.setServerId(eventRecord.getServerId());
                }
                if (eventRecord.getVipLevel() != null) {
                    event.setVipLevel(eventRecord.getVipLevel());
                }
                if (eventRecord.getPartyId() != null) {
                    event.setPartyId(eventRecord.getPartyId());
                }
                if (!TextUtils.isEmpty(eventRecord.getOrderId())) {
                    event.setOrderId(eventRecord.getOrderId());
                }
                if (eventRecord.getRealCurrencyAmount() != null) {
                    event.setRealCurrencyAmount(eventRecord.getRealCurrencyAmount());
                }
                if (!TextUtils.isEmpty(eventRecord.getRealCurrencyType())) {
                    event.setRealCurrencyType(eventRecord.getRealCurrencyType());
                }
                if (!TextUtils.isEmpty(eventRecord.getIapId())) {
                    event.setIapId(eventRecord.getIapId());
                }
                if (!TextUtils.isEmpty(eventRecord.getPaymentType())) {
                    event.setPaymentType(eventRecord.getPaymentType());
                }
                if (eventRecord.getRechargeVirtualCurrencyAmount() != null) {
                    event.setRechargeVirtualCurrencyAmount(eventRecord.getRechargeVirtualCurrencyAmount());
                }
                if (eventRecord.getCurrencyAmount() != null) {
                    event.setCurrencyAmount(eventRecord.getCurrencyAmount());
                }
                if (eventRecord.getCurrencyType() != null) {
                    event.setCurrencyType(eventRecord.getCurrencyType());
                }
                if (!TextUtils.isEmpty(eventRecord.getCurrencyDes())) {
                    event.setCurrencyDes(eventRecord.getCurrencyDes());
                }
                if (eventRecord.getCurrencyBalance() != null) {
                    event.setCurrencyBalance(eventRecord.getCurrencyBalance());
                }
                if (!TextUtils.isEmpty(eventRecord.getCurrencyReason())) {
                    event.setCurrencyReason(eventRecord.getCurrencyReason());
                }
                if (!TextUtils.isEmpty(eventRecord.getGiftCode())) {
                    event.setGiftCode(eventRecord.getGiftCode());
                }
                if (eventRecord.getStepId() != null) {
                    event.setStepId(eventRecord.getStepId());
                }
                if (!TextUtils.isEmpty(eventRecord.getStepName())) {
                    event.setStepName(eventRecord.getStepName());
                }
                if (eventRecord.getStepUsedTime() != null) {
                    event.setStepUsedTime(eventRecord.getStepUsedTime());
                }
                if (eventRecord.getTimeFromPrevious() != null) {
                    event.setTimeFromPrevious(eventRecord.getTimeFromPrevious());
                }
                if (eventRecord.getTaskId() != null) {
                    event.setTaskId(eventRecord.getTaskId());
                }
                if (!TextUtils.isEmpty(eventRecord.getTaskName())) {
                    event.setTaskName(eventRecord.getTaskName());
                }
                return event;

            }

            // Deletes the stored rows up to the max ids of the batch that went up.
            private void clearStoredData(int eventMaxId, int pageMaxId) {
                // A max id of 0 skips deletion for that table.
                if (eventMaxId > 0) database.deleteEventsUpTo(eventMaxId);
                if (pageMaxId > 0) database.deletePagesUpTo(pageMaxId);
            }

            /**
             * Unlike sendEventNow, only the signature and account are stamped here, so role fields
             * go out as the caller filled them. No network, or a failed request, stores the event
             * through addEvent for the next postData.
             */
            private void sendEventOrStore(RechargeEvent event) {
                if (NetWorkTools.getInstance(context).isNetworkConnected()) {
                    StringBuilder sb = new StringBuilder(String.valueOf(AppUtils.getAppPrefix()));
                    sb.append(event.getEventTimeClient());
                    String original = sb.toString();
                    event.setSignature(HashUtils.sign(AppUtils.getSignKey(), original).trim());

                    event.setAccountName(AccountManager.getInstance(context).getAccount());
                    event.setAccountType(AccountManager.getInstance(context).getLoginType());

                    sendRequest("https://api.tracker.example/v2/events", gson.toJson(event), new ResponseCallback() {
                        @Override
                        public void onSuccess(String res) {
                        }

                        @Override
                        public void onError(String msg, int statusCode) {
                            AnalyticsManager.getInstance(context).addEvent(event);
                        }
                    });
                } else {
                    AnalyticsManager.getInstance(context).addEvent(event);
                }
            }

            /**
             * Every upload goes to the same endpoint, with a bearer token read from AccountManager
             * at send time. NetWorkTools queues the request and calls back later, so this returns
             * before any response and the worker moves on to its next message.
             */
            private void sendRequest(String url, String json, ResponseCallback callback) {

                HttpRequest request = new HttpRequest.Builder(url)
                        .addHeader("Authorization", "Bearer " + AccountManager.getAccessToken())
                        .setBody(json)
                        .build();

                NetWorkTools.getInstance(context).enqueue(request, callback);
            }
        }
    }
}
