/*
 * Buffers analytics records in the local SQLite file track.db until they are sent. Events go into
 * the event table and page visits into the pages table, each row holding a JSON body and an
 * optional token. saveEvent and savePage convert a record to JSON and insert it. loadEvents and
 * loadPages read every row back together with an id bound, and deleteEventsUpTo and
 * deletePagesUpTo remove rows up to that bound. Loading, sending, then deleting with the returned
 * id removes only loaded rows, since rows added meanwhile get larger ids.
 */
package com.evlato.sdk.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.evlato.sdk.account.AccountManager;
import com.google.gson.Gson;
import com.evlato.sdk.message.EventRecord;
import com.evlato.sdk.message.MaxIdBatch;
import com.evlato.sdk.message.PageInfo;
import com.evlato.sdk.message.RechargeEvent;
import com.evlato.sdk.message.RoleSnapshot;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * SQLite 存取类
 */
public class TrackDatabase {

    private static TrackDatabase instance;
    private DatabaseHelper helper;
    /**
     * Set by DatabaseHelper's constructor to the path of track.db.
     */
    private File databaseFile;
    private Gson gson = new Gson();
    /**
     * Application context, passed to AccountManager when a stored row lacks a token.
     */
    private Context context;


    private TrackDatabase(Context context) {
        helper = new DatabaseHelper(context);
        this.context = context;

    }

    /**
     * Keeps the application context rather than the caller's, so an Activity passed here is not
     * held by the singleton. The context from the first call is the one used, and later arguments
     * are ignored. A null context throws before the instance check.
     */
    public static TrackDatabase getInstance(Context context) {
        synchronized (TrackDatabase.class) {
            Context savedContext = context.getApplicationContext();
            if (instance == null) {
                instance = new TrackDatabase(savedContext);
            }
            return instance;
        }
    }

    /**
     * 插入事件
     */
    public void saveEvent(RechargeEvent event) {
        // Each call opens the writable database and closes it after one insert, so no connection
        // stays open between saves. The token gets its own column so loadEvents can fall back when
        // it is empty.
        ContentValues contentValues = new ContentValues();
        String json = eventToJson(event);
        contentValues.put("event_content", json);
        contentValues.put("token", event.getAccessToken());
        SQLiteDatabase db = helper.getWritableDatabase();
        db.insert("event", null, contentValues);
        db.close();
    }

    /**
     * Copies a RechargeEvent into an EventRecord field by field and serializes it with Gson. The
     * client time is always copied, the event id only when above 0, strings only when
     * TextUtils.isEmpty is false, and boxed numbers only when non-null. For example, an event with
     * id 0, name "login" and a null orderId copies the time and name but leaves id and order id at
     * EventRecord's own values.
     */
    public String eventToJson(RechargeEvent event) {
        EventRecord eventRecord = new EventRecord();
        eventRecord.setEventTimeClient(event.getEventTimeClient());
        if (event.getEventId() > 0) {
            eventRecord.setEventId(event.getEventId());
        }
        if (!TextUtils.isEmpty(event.getEventName())) {
            eventRecord.setEventName(event.getEventName());
        }
        if (!TextUtils.isEmpty(event.getValue())) {
            eventRecord.setEventValue(event.getValue());
        }
        if (!TextUtils.isEmpty(event.getRoleId())) {
            eventRecord.setRoleId(event.getRoleId());
        }
        if (event.getRoleLevel() != null) {
            eventRecord.setRoleLevel(event.getRoleLevel());
        }
        if (event.getServerId() != null) {
            eventRecord.setServerId(event.getServerId());
        }
        if (event.getVipLevel() != null) {
            eventRecord.setVipLevel(event.getVipLevel());
        }
        if (event.getPartyId() != null) {
            eventRecord.setPartyId(event.getPartyId());
        }
//      支付事件
        if (!TextUtils.isEmpty(event.getOrderId())) {
            eventRecord.setOrderId(event.getOrderId());
        }
        if (!TextUtils.isEmpty(event.getPaymentAmount())) {
            eventRecord.setPaymentAmount(event.getPaymentAmount());
        }
        if (event.getRealCurrencyAmount() != null) {
            eventRecord.setRealCurrencyAmount(event.getRealCurrencyAmount());
        }
        if (!TextUtils.isEmpty(event.getRealCurrencyType())) {
            eventRecord.setRealCurrencyType(event.getRealCurrencyType());
        }
        if (!TextUtils.isEmpty(event.getIapId())) {
            eventRecord.setIapId(event.getIapId());
        }
        if (!TextUtils.isEmpty(event.getPaymentType())) {
            eventRecord.setPaymentType(event.getPaymentType());
        }
        if (event.getRechargeVirtualCurrencyAmount() != null) {
            eventRecord.setRechargeVirtualCurrencyAmount(event.getRechargeVirtualCurrencyAmount());
        }
//      货币事件
        if (event.getCurrencyAmount() != null) {
            eventRecord.setCurrencyAmount(event.getCurrencyAmount());
        }
        if (event.getCurrencyType() != null) {
            eventRecord.setCurrencyType(event.getCurrencyType());
        }
        if (!TextUtils.isEmpty(event.getCurrencyDes())) {
            eventRecord.setCurrencyDes(event.getCurrencyDes());
        }
        if (event.getCurrencyBalance() != null) {
            eventRecord.setCurrencyBalance(event.getCurrencyBalance());
        }
        if (event.getCurrencyReason() != null) {
            eventRecord.setCurrencyReason(event.getCurrencyReason());
        }

//      兑换事件
        if (!TextUtils.isEmpty(event.getGiftCode())) {
            eventRecord.setGiftCode(event.getGiftCode());
        }
//      新手引导事件
        if (event.getStepId() != null) {
            eventRecord.setStepId(event.getStepId());
        }
        if (!TextUtils.isEmpty(event.getStepName())) {
            eventRecord.setStepName(event.getStepName());
        }
        if (event.getStepUsedTime() != null) {
            eventRecord.setStepUsedTime(event.getStepUsedTime());
        }
        if (event.getTimeFromPrevious() != null) {
            eventRecord.setTimeFromPrevious(event.getTimeFromPrevious());
        }
//      获得任务事件
        if (event.getTaskId() != null) {
            eventRecord.setTaskId(event.getTaskId());
        }
        if (!TextUtils.isEmpty(event.getTaskName())) {
            eventRecord.setTaskName(event.getTaskName());
        }
        return gson.toJson(eventRecord);
    }

    /**
     * 插入页面访问时间
     */
    public void savePage(PageInfo pageInfo) {
        ContentValues contentValues = new ContentValues();
        // The duration gets its own INTEGER column beside the JSON, and loadPages reads it back
        // into sessionDuration.
        String json = pageToJson(pageInfo);
        contentValues.put("page_content", json);
        contentValues.put("page_duration", pageInfo.getSessionDuration());
        contentValues.put("token", pageInfo.getAccessToken());
        SQLiteDatabase db = helper.getWritableDatabase();
        db.insert("pages", null, contentValues);
        db.close();
    }

    /**
     * Only server id, role id, role level, VIP level and client time go into the JSON, through a
     * RoleSnapshot; duration and token travel in separate columns.
     */
    public String pageToJson(PageInfo pageInfo) {
        RoleSnapshot roleSnapshot = new RoleSnapshot();
        roleSnapshot.setServerId(pageInfo.getServerId());
        roleSnapshot.setRoleId(pageInfo.getRoleId());
        roleSnapshot.setRoleLevel(pageInfo.getRoleLevel());
        roleSnapshot.setVipLevel(pageInfo.getVipLevel());
        roleSnapshot.setEventTimeClient(pageInfo.getEventTimeClient());
        return gson.toJson(roleSnapshot);
    }

    /**
     * 删除已提交的数据 (事件)
     */
    public void deleteEventsUpTo(int maxId) {
        // Removes every row whose _id is at or below maxId. With maxId 0, as loadEvents returns
        // for an empty table, nothing matches because AUTOINCREMENT ids start at 1. maxId is an
        // int, so the concatenated SQL holds only digits.
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "DELETE FROM event WHERE _id<=" + maxId;
        db.execSQL(sql);
        db.close();
    }

    /**
     * 删除已提交的数据 (页面访问时间)
     */
    public void deletePagesUpTo(int maxId) {
        // Same rule for the pages table: ids up to and including maxId are removed.
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "DELETE FROM pages WHERE _id<=" + maxId;
        db.execSQL(sql);
        db.close();
    }


    /**
     * 读取数据 (事件) 待发送
     *
     * @return 事件列表
     */
    public MaxIdBatch loadEvents() {
        // Reads every event row with no ORDER BY and no limit; an empty table yields an empty list
        // and maxId 0.
        MaxIdBatch maxIdBatch = new MaxIdBatch();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from event", null);
        int maxId = 0;
        List<RechargeEvent> events = new ArrayList<>();
        while (cursor.moveToNext()) {
            RechargeEvent rechargeEvent = new RechargeEvent();
            try {
                // maxId takes the first row's _id and then grows by one for each later row, so
                // rows 5, 6, 7 give 7. Since ids only increase, it never exceeds the last loaded
                // id.
                if (maxId == 0) {
                    maxId = cursor.getInt(cursor.getColumnIndex("_id"));
                } else {
                    maxId = maxId + 1;
                }
                // The stored JSON is placed in note as a string and not parsed back into fields.
                rechargeEvent.setNote(cursor.getString(cursor.getColumnIndex("event_content")));
                rechargeEvent.setAccessToken(cursor.getString(cursor.getColumnIndex("token")));
                // Rows saved without a token take the current one:
                // AccountManager.getInstance(context) is called first, then the static
                // getAccessToken result is used.
                if (TextUtils.isEmpty(rechargeEvent.getAccessToken())) {
                    AccountManager.getInstance(context);
                    rechargeEvent.setAccessToken(AccountManager.getAccessToken());
                }
            } catch (Exception e) {
                // On any exception the stack trace is printed and the partly filled event is still
                // added, so the list has one entry per row.
                e.printStackTrace();
            }
            events.add(rechargeEvent);
        }
        cursor.close();
        maxIdBatch.setEventMaxId(maxId);
        maxIdBatch.setEvents(events);
        return maxIdBatch;
    }

    /**
     * 读取数据 (页面访问时间) 待发送
     *
     * @return 页面列表
     */
    public MaxIdBatch loadPages() {
        // Mirrors loadEvents for the pages table and also reads page_duration into
        // sessionDuration; the same maxId counting and token fallback apply.
        MaxIdBatch maxIdBatch = new MaxIdBatch();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from pages", null);
        int maxId = 0;
        List<PageInfo> pages = new ArrayList<>();
        while (cursor.moveToNext()) {
            PageInfo pageInfo = new PageInfo();
            try {
                if (maxId == 0) {
                    maxId = cursor.getInt(cursor.getColumnIndex("_id"));
                } else {
                    maxId = maxId + 1;
                }
                pageInfo.setPageContent(cursor.getString(cursor.getColumnIndex("page_content")));
                pageInfo.setSessionDuration(cursor.getInt(cursor.getColumnIndex("page_duration")));
                pageInfo.setAccessToken(cursor.getString(cursor.getColumnIndex("token")));
                if (TextUtils.isEmpty(pageInfo.getAccessToken())) {
                    AccountManager.getInstance(context);
                    pageInfo.setAccessToken(AccountManager.getAccessToken());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            pages.add(pageInfo);
        }
        cursor.close();
        maxIdBatch.setPageMaxId(maxId);
        maxIdBatch.setPages(pages);
        return maxIdBatch;
    }

    /**
     * An inner class rather than a static one, so its constructor can set the outer databaseFile.
     * SQLiteOpenHelper runs onCreate or onUpgrade when the database is first opened, comparing the
     * stored version with DATABASE_VERSION.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {
        private static final int DATABASE_VERSION = 2;
        private static final String DB_NAME = "track.db";

        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DATABASE_VERSION);
            databaseFile = context.getDatabasePath(DB_NAME);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createEventTable(db);
            createPagesTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only an upgrade from version 1 to 2 does any work, adding the pages table; any other
            // version pair leaves the schema unchanged.
            if (oldVersion == 1) {
                switch (newVersion) {
                    case 2:
                        createPagesTable(db);
                }
            }
        }

        private void createEventTable(SQLiteDatabase db) {
            // _id is AUTOINCREMENT, so ids are not reused after deletes and keep rising, which the
            // delete-up-to scheme depends on.
            String eventTableCreate = "CREATE TABLE event (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_content STRING NOT NULL, token STRING)";
            db.execSQL(eventTableCreate);
        }

        private void createPagesTable(SQLiteDatabase db) {
            // page_duration is NOT NULL, so every page insert needs a duration; token may be null.
            String pagesTableCreate = "CREATE TABLE pages (_id INTEGER PRIMARY KEY AUTOINCREMENT, page_content STRING NOT NULL, page_duration INTEGER NOT NULL, token STRING)";
            db.execSQL(pagesTableCreate);
        }
    }
}
