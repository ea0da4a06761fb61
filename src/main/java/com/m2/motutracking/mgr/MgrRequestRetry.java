/*
 * Keeps failed POST requests in a queue, persists it to SharedPreferences and retries each entry
 * after a growing delay. The constructor reloads stored entries, drops those older than thirty
 * days and schedules one retry per remaining entry; addFailedRequest does the same for a new
 * entry. Each retry waits on the main-thread Handler, then posts from a new thread through
 * retryRequest. On a non-empty reply the entry is removed; otherwise its attempt count goes up and
 * it is rescheduled. The queue is rewritten to storage after each change, keeping only tag,
 * params, uuid and timestamp.
 */
package com.m2.motutracking.mgr;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MgrRequestRetry {
    /**
     * After three failed retries an entry is no longer rescheduled but stays queued and stored;
     * since the count is not saved, the next constructor schedules it again from zero.
     */
    private static final int MAX_ATTEMPTS = 3;
    private static final int INITIAL_INTERVAL = 5000; // 5秒
    private static final int SECOND_INTERVAL = 30000; // 30秒
    private static final int THIRD_INTERVAL = 60000;  // 60秒
    /**
     * 30*24*60*60 is 2,592,000 as an int; the 1000L makes the product the long 2,592,000,000,
     * which is above the int maximum of 2,147,483,647.
     */
    private static final long ONE_MONTH_MILLIS = 30 * 24 * 60 * 60 * 1000L; // 一个月的毫秒数

    private final Queue<HttpRequest> failedRequestsQueue;
    private final SharedPreferences sharedPreferences;
    private final Handler handler;

    private static final String PREF_NAME = "m2_request_retry_manager";
    private static final String TAG = "MgrRequestRetry";
    private static final String PREF_KEY_FAILED_REQUESTS = "failed_requests";

    public MgrRequestRetry(Context context) {
        failedRequestsQueue = new LinkedList<>();
        // Loading must come before expiry removal and scheduling so that both see the stored
        // entries.
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Delays run on the main looper, so the posted Runnable only starts a thread, keeping the
        // network call off the main thread.
        handler = new Handler(Looper.getMainLooper());

        // 从本地持久化中加载未完成的请求
        loadFailedRequestsFromPreferences();
        // 移除过期请求
        removeExpiredRequests();
        // 定时任务：重试未完成的请求
        scheduleRetryTasks();
    }

    // 添加失败的请求到队列中
    public synchronized void addFailedRequest(String url, String urlTag, JSONObject params, String uuid, long timestamp) {
        // The timestamp comes from the caller, so expiry counts from the original send rather than
        // from this call.
        HttpRequest request = new HttpRequest(url, urlTag, params, uuid, timestamp);
        failedRequestsQueue.offer(request);
        // Saving before scheduling lets the entry survive if the process dies during the first
        // delay.
        saveFailedRequestsToPreferences();
        scheduleRetryTask(request);
    }

    // 定时任务重试失败的请求
    private void scheduleRetryTasks() {
        for (HttpRequest request : failedRequestsQueue) {
            scheduleRetryTask(request);
        }
    }

    // 调度单个请求的重试任务
    private void scheduleRetryTask(final HttpRequest request) {
        // Trace: a new entry has count 0 and waits 5 s; each failure adds one, giving waits of 30
        // s and then 60 s; after the third failure the count is 3 and nothing more is posted.
        if (request.getAttemptCount() >= MAX_ATTEMPTS) {
            // 如果达到最大重试次数，不再重试
            return;
        }
        long retryInterval = calculateRetryInterval(request.getAttemptCount());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        retryRequest(request);
                    }
                };
                thread.start();
            }
        }, retryInterval);
    }

    // 重试请求
    private synchronized void retryRequest(HttpRequest request) {
        // Entries already removed by success or expiry are skipped; contains compares by identity
        // because HttpRequest keeps Object's equals. The lock is held through the network call, so
        // retries run one at a time and addFailedRequest waits meanwhile.
        if (!failedRequestsQueue.contains(request)) {
            return;
        }
        if (isRequestExpired(request)) {
            // 如果请求已过期，移除队列中的请求
            Log.i(TAG, "remove expire request:" + request.getUrl());
            failedRequestsQueue.remove(request);
            saveFailedRequestsToPreferences();
            return;
        }
        try {
            // 在此处执行具体的 HTTP 请求
            boolean success = makeHttpRequest(request);
            // Success means only a non-empty reply; the body's code is not checked here, unlike
            // the first sends.
            if (success) {
                // 请求成功，从队列中移除请求
                Log.i(TAG, "Request succeeded: " + request.getUrl());
                failedRequestsQueue.remove(request);
                saveFailedRequestsToPreferences();
            } else {
                // 请求失败，增加重试次数
                handleFailedRequest(request);
            }
        } catch (Exception e) {
            // 处理异常情况，可能是网络错误等
            e.printStackTrace();
            // Any exception from the send counts as one failed attempt, the same as an empty
            // reply.
            handleFailedRequest(request);
        }
    }

    // 处理失败的请求
    private void handleFailedRequest(HttpRequest request) {
        // Runs with the lock held from retryRequest, so the count change, rescheduling and save
        // happen together.
        request.incrementAttemptCount();
        // 如果未达到最大重试次数，重新调度任务
        scheduleRetryTask(request);
        // 更新本地持久化中的请求信息
        saveFailedRequestsToPreferences();
    }

    // 计算重试间隔时间
    private long calculateRetryInterval(int attemptCount) {
        // 根据重试次数计算重试间隔时间
        if (attemptCount == 0) {
            return INITIAL_INTERVAL;
        } else if (attemptCount == 1) {
            return SECOND_INTERVAL;
        } else {
            // Counts above 2 also map to 60 s, though scheduleRetryTask never asks for a count of
            // 3 or more.
            return THIRD_INTERVAL;
        }
    }

    // 判断请求是否过期
    private boolean isRequestExpired(HttpRequest request) {
        long currentTime = System.currentTimeMillis();
        long requestTime = request.getTimestamp();
        // The comparison is strict, so an entry exactly thirty days old is still retried.
        return currentTime - requestTime > ONE_MONTH_MILLIS;
    }

    // 移除过期的请求
    private void removeExpiredRequests() {
        // Only the constructor calls this, before any retry is scheduled, so it runs without the
        // lock; the iterator's remove avoids a ConcurrentModificationException.
        Iterator<HttpRequest> iterator = failedRequestsQueue.iterator();
        while (iterator.hasNext()) {
            HttpRequest request = iterator.next();
            if (isRequestExpired(request)) {
                Log.i(TAG, "init remove expire request:" + request.getUrl());
                iterator.remove();
            }
        }
        saveFailedRequestsToPreferences();
    }

    // 发送 HTTP 请求
    private boolean makeHttpRequest(HttpRequest request) {
        Log.i(TAG, "makeHttpRequest:" + request.getUrl());
        // 在这里执行具体的 HTTP 请求，返回请求是否成功
        String result = Utils.sendPost(request.getUrl(), request.getParams().toString());
        return !result.isEmpty();
    }


    // 将未完成的请求保存到本地持久化中
    private void saveFailedRequestsToPreferences() {
        // Rebuilds the whole array from the queue on every call; url and attemptCount are not
        // stored.
        JSONArray jsonArray = new JSONArray();
        for (HttpRequest request : failedRequestsQueue) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("uuid", request.getUuid());
                jsonObject.put("urlTag", request.getUrlTag());
                jsonObject.put("params", request.getParams());
                jsonObject.put("timestamp", request.getTimestamp());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // apply writes in the background, so a process death right after may lose the latest
        // change.
        sharedPreferences.edit().putString(PREF_KEY_FAILED_REQUESTS, jsonArray.toString()).apply();
    }

    // 从本地持久化中加载未完成的请求
    private void loadFailedRequestsFromPreferences() {
        // Defaults to an empty array when nothing has been saved.
        String jsonString = sharedPreferences.getString(PREF_KEY_FAILED_REQUESTS, "[]");
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String urlTag = jsonObject.getString("urlTag");
                // The URL is built from the tracking manager's base URL at load time, so it
                // reflects whatever that manager's start last set.
                String url = getUrlByTag(urlTag);
                JSONObject params = jsonObject.getJSONObject("params");
                String uuid = jsonObject.getString("uuid");
                // A missing timestamp is taken as now, giving such an entry a full thirty days.
                long timestamp = jsonObject.optLong("timestamp", System.currentTimeMillis());

                HttpRequest request = new HttpRequest(url, urlTag, params, uuid, timestamp);
                failedRequestsQueue.offer(request);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String getUrlByTag(String tag) {
        switch (tag) {
            case "ad_install":
                return MgrAdTracking.getInstance().getInstallUrl();
            case "ad_start":
                return MgrAdTracking.getInstance().getStartUrl();
            case "bi":
                return MgrEventTracking.getInstance().getUrl();
            default:
                // Unknown tags give an empty URL.
                return "";
        }
    }

    // HttpRequest 类
    public static class HttpRequest {
        private final String url;
        private final String uuid;
        private final String urlTag;
        private final JSONObject params;
        private final long timestamp;
        private int attemptCount;

        public HttpRequest(String url, String urlTag, JSONObject params, String uuid, long timestamp) {
            this.url = url;
            this.urlTag = urlTag;
            this.params = params;
            this.uuid = uuid;
            this.timestamp = timestamp;
            this.attemptCount = 0;
        }

        public String getUrl() {
            return url;
        }

        public String getUrlTag() {
            return urlTag;
        }

        public JSONObject getParams() {
            return params;
        }

        public String getUuid() {
            return uuid;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public int getAttemptCount() {
            return attemptCount;
        }

        public void setAttemptCount(int attemptCount) {
            this.attemptCount = attemptCount;
        }

        public void incrementAttemptCount() {
            this.attemptCount++;
        }
    }
}
