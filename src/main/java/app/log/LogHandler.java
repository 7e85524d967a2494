/*
 * Batches log messages per topic and posts them as JSON through TdsApiClient. enqueue and
 * scheduleFlush only send messages, while addEntry and flushAll run in handleMessage on the
 * handler's looper thread, one message at a time. A topic's batch is posted as soon as it reaches
 * its config's batchSize, and leftovers or failed posts are retried by a flush queued
 * FLUSH_DELAY_MS later. Each topic keeps at most MAX_BATCH_SIZE waiting messages; past that, newer
 * messages are dropped.
 */
package app.log;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.log.model.LogConfig;
import app.log.model.LogMessage;

import com.tds.common.net.TdsApiClient;
import com.tds.common.net.TdsHttp;

import d.f.a.i.logging.LogFields;
import d.f.a.i.logging.LogHeaders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录批处理日志<br/>
 * 当批处理数量达到设置值时，清空批处理缓存<br/>
 * 当1.收到延时刷新信息 2.新数据到来 3.批处理数据不满足上传条件，则设定延时，定时flush
 */
class LogHandler extends Handler {
    /**
     * Per-topic cap checked by isBatchFull; a full topic discards new messages until a post
     * removes some.
     */
    public static final int MAX_BATCH_SIZE = 2000;
    private static final String TAG = LogHandler.class.getSimpleName();
    private static final int MSG_ADD = 1;
    private static final int MSG_FLUSH = 2;

    public static final int FLUSH_DELAY_MS = 5000;

    /**
     * Waiting messages keyed by LogConfig.topic; a list is created on a topic's first message and
     * kept even after it is emptied.
     */
    Map<String, List<LogMessage>> pending = new HashMap<>();
    Map<String, String> tags = new HashMap<>();
    Map<String, String> headers = new HashMap<>();
    TdsApiClient client;

    public LogHandler(Looper looper) {
        super(looper);
        // The headers built here are sent with every post, and tags is passed alongside them
        // starting empty.
        TdsHttp.Config config =
                TdsHttp.builder().setEnabled(false).build();
        client = new TdsApiClient.Builder()
                .httpConfig(config).baseUrl("http://sdk-logs.example/logstores/sdk-logs/track").build();
        headers.put(LogHeaders.API_VERSION, "0.6.0");
        headers.put(LogHeaders.BODY_RAW_SIZE, "3145728"); // 3*1024*1024

        headers.put("Content-Type", "application/json");
    }

    private boolean isBatchFull(List<LogMessage> messages) {
        return messages != null && messages.size() >= MAX_BATCH_SIZE;
    }

    private boolean hasPending() {
        for (Map.Entry<String, List<LogMessage>> entry : pending.entrySet()) {
            List<LogMessage> messages = entry.getValue();
            if (messages.size() > 0) {
                return true;
            }
        }
        return false;
    }
    /**
     * 批量上传完成的日志并清空
     */
    private void flushAll() {
        // Each topic is drained in chunks sized by the first waiting message's batchSize; for
        // example, 250 messages with batchSize 100 post as 100, 100 and 50. On the first failure
        // it queues a retry and returns, leaving that chunk and any topics not yet reached
        // waiting.
        for (Map.Entry<String, List<LogMessage>> entry : pending.entrySet()) {
            List<LogMessage> messages = entry.getValue();
            if (messages == null) {
                continue;
            }
            while (messages.size() > 0) {
                LogConfig config = messages.get(0).config;
                int flushSize = Math.min(messages.size(), config.batchSize);
                try {
                    List<LogMessage> batch = messages.subList(0, flushSize);
                    client.post(
                            "", tags, headers, buildPayload(batch));
                    // messages.subList 返回的是引用, 清空集合时，会将原始集合也一并清空
                    messages.removeAll(batch);
                } catch (Exception e) {
                    scheduleFlush();
                    e.printStackTrace();
                    return;
                }
            }

        }
    }

    /**
     * 添加完成的日志，当批处理数据量到达设定值后，立马上传<br/>
     * 否则设定延时刷新<br/>
     * 如果发现当前总数据量超过最大值，抛弃后续上传的日志
     */
    private void addEntry(LogMessage newMessage) {
        // Example with batchSize 50: the 50th waiting message for a topic triggers a post of the
        // first 50, which are then removed, while the 10th leaves ten waiting and queues a flush.
        LogConfig config = newMessage.config;
        List<LogMessage> messages;
        if (pending.containsKey(config.topic)) {
            messages = pending.get(config.topic);
        } else {
            messages = new ArrayList<>();
            pending.put(config.topic, messages);
        }
        if (messages == null) {
            return;
        }
        // Drops the new message when its topic already holds MAX_BATCH_SIZE, which can happen
        // while posts keep failing.
        if (isBatchFull(messages)) {
            return;
        }
        messages.add(newMessage);
        int flushSize = messages.size();
        // Only the first batchSize messages are posted here; any extra, e.g. left after a failed
        // post, wait for flushAll.
        if (flushSize >= config.batchSize) {
            try {
                List<LogMessage> batch = messages.subList(0, config.batchSize);
                client.post(
                        "", tags, headers, buildPayload(batch));
                // messages.subList 返回的是引用, 清空集合时，会将原始集合也一并清空
                messages.removeAll(batch);
            } catch (Exception e) {
                scheduleFlush();
                e.printStackTrace();
                return;
            }
        }
        // 暂存数据不会立马刷新，如果此时依旧有未上传的数据，则准备定时上报
        if (hasPending()) {
            // Every add that leaves data waiting queues another delayed flush, so several flushes
            // can run, and later ones find empty lists and post nothing.
            scheduleFlush();
        }
    }

    /**
     * Topic, source and non-empty tags come from the first message's config only; grouping by
     * topic in pending means a batch shares its topic. Each log item gets its text, an optional
     * tag, a fixed "Debug" type and the SDK version fields, and an empty list yields an object
     * with no fields.
     */
    private JSONObject buildPayload(List<LogMessage> messages) throws JSONException {
        JSONObject data = new JSONObject();
        JSONArray logs = new JSONArray();
        for (int i = 0; i < messages.size(); i++) {
            LogMessage message = messages.get(i);
            LogConfig config = message.config;

            // 只需要再加入第一条日志时添加元数据即可
            if (i == 0) {
                data.put(LogFields.TOPIC, config.topic);
                if (!TextUtils.isEmpty(config.source)) {
                    data.put(LogFields.SOURCE, config.source);
                }
                JSONObject tags = new JSONObject();
                for (Map.Entry<String, String> entry : config.tags.entrySet()) {
                    if (!TextUtils.isEmpty(entry.getValue())) {
                        tags.put(entry.getKey(), entry.getValue());
                    }
                }
                data.put(LogFields.TAGS, tags);
            }

            JSONObject item = new JSONObject();
            item.put(LogFields.MESSAGE, message.message);
            if (!TextUtils.isEmpty(message.customTag)) {
                item.put(LogFields.LOG_TAG, message.customTag);
            }
            item.put(LogFields.LOG_TYPE, "Debug");
            item.put(LogFields.SDK_VERSION_CODE, String.valueOf(config.sdkVersionCode));
            item.put(LogFields.SDK_VERSION_NAME, config.sdkVersionName);
            logs.put(item);
        }
        if (logs.length() > 0) {
            data.put(LogFields.LOGS, logs);
        }
        return data;
    }

    // region API
    public void enqueue(LogConfig config, String msg, String tag) {
        // Only posts to the message queue; the entry is added later on the looper thread.
        sendMessage(Message.obtain(this, MSG_ADD, new LogMessage(config, msg, tag)));
    }

    public void scheduleFlush() {
        // Each call queues a separate delayed flush, and earlier ones are not removed.
        sendMessageDelayed(Message.obtain(this, MSG_FLUSH), FLUSH_DELAY_MS);
    }
    // endregion
    @Override
    public void handleMessage(Message msg) {
        // Ignores unknown message codes, as well as MSG_ADD messages whose obj is not a
        // LogMessage.
        if (msg.what != MSG_ADD && msg.what != MSG_FLUSH) {
            return;
        }
        if (msg.what == MSG_ADD) {
            if (msg.obj instanceof LogMessage) {
                addEntry((LogMessage) msg.obj);
            }
        } else {
            flushAll();
        }
    }
}
