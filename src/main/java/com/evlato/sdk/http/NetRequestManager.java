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
     * Every request goes through the same shared NetWorkTools queue; the request and callback
     * decide how it is handled.
     */
    public void submitRequest(HttpRequest request, ResponseCallback callback) {
        NetWorkTools.getInstance(context).enqueue(request, callback);
    }
}
