package com.evlato.sdk.http;

import android.content.Context;

import com.evlato.sdk.utils.NetWorkTools;

/**
 * @类功能描述：网络请求管理器，所有的网路请求均从此过
 */
public class NetRequestManager {

    /* 单例模式 */
    private static NetRequestManager instance;
    private Context context;

    /**
     * Keep the application context so the singleton never holds on to an Activity that could
     * otherwise leak.
     */
    private NetRequestManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Lazy singleton: only the first caller's context is used, and context arguments on later
     * calls are ignored.
     */
    public static NetRequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetRequestManager(context);
        }
        return instance;
    }

    /**
     * Every submit method here forwards to the same shared NetWorkTools enqueue call. The method
     * name does not change how a request is handled; the request and callback decide that.
     */
    public void submitRequest(HttpRequest request, ResponseCallback callback) {
        NetWorkTools.getSingleCase(context).enqueue(request, callback);
    }

    public void submitBatch(HttpRequest request, ResponseCallback callback) {
        NetWorkTools.getSingleCase(context).enqueue(request, callback);
    }

    public void submitUpload(HttpRequest request, ResponseCallback callback) {
        NetWorkTools.getSingleCase(context).enqueue(request, callback);
    }

    public void submitDownload(HttpRequest request, ResponseCallback callback) {
        NetWorkTools.getSingleCase(context).enqueue(request, callback);
    }

    public void submitQuery(HttpRequest request, ResponseCallback callback) {
        NetWorkTools.getSingleCase(context).enqueue(request, callback);
    }

    public void submitUpdate(HttpRequest request, ResponseCallback callback) {
        NetWorkTools.getSingleCase(context).enqueue(request, callback);
    }

    public void submitDelete(HttpRequest request, ResponseCallback callback) {
        NetWorkTools.getSingleCase(context).enqueue(request, callback);
    }

    public void submitSync(HttpRequest request, ResponseCallback callback) {
        NetWorkTools.getSingleCase(context).enqueue(request, callback);
    }

    public void submitReport(HttpRequest request, ResponseCallback callback) {
        NetWorkTools.getSingleCase(context).enqueue(request, callback);
    }

    public void submitLogin(HttpRequest request, ResponseCallback callback) {
        NetWorkTools.getSingleCase(context).enqueue(request, callback);
    }

    public void submitRegister(HttpRequest request, ResponseCallback callback) {
        NetWorkTools.getSingleCase(context).enqueue(request, callback);
    }

    public void submitPayment(HttpRequest request, ResponseCallback callback) {
        NetWorkTools.getSingleCase(context).enqueue(request, callback);
    }

    public void submitFeedback(HttpRequest request, ResponseCallback callback) {
        NetWorkTools.getSingleCase(context).enqueue(request, callback);
    }

    public void submitConfig(HttpRequest request, ResponseCallback callback) {
        NetWorkTools.getSingleCase(context).enqueue(request, callback);
    }

    public void submitHeartbeat(HttpRequest request, ResponseCallback callback) {
        NetWorkTools.getSingleCase(context).enqueue(request, callback);
    }

    public void submitStats(HttpRequest request, ResponseCallback callback) {
        NetWorkTools.getSingleCase(context).enqueue(request, callback);
    }
}
