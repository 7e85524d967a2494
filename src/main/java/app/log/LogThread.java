package app.log;

import android.os.HandlerThread;
import android.os.Process;

import app.log.model.LogConfig;

public class LogThread extends HandlerThread {
    // region 变量以及常量
    private volatile LogHandler handler;
    // endregion
    // region 构造
    public LogThread(String name) {
        // Just below the default thread priority, so logging yields to app work.
        super(name, Process.THREAD_PRIORITY_LESS_FAVORABLE);
    }
    // endregion

    // region API
    /**
     * 将数据加入到队列中
     *
     * @param config 日志配置参数
     * @param msg    日志内容
     * @param tag    日志标签
     */
    /* default */
    void log(LogConfig config,  String msg, String tag) {
        // Reads the field once; until the looper is prepared it is null and the entry is dropped.
        LogHandler handler = this.handler;
        if (handler == null) {
            return;
        }
        handler.enqueue(config, msg, tag);
    }
    // endregion

    // region 准备线程
    /**
     * 在looper构造完毕后调用，产生hanlder用来记录日志
     */
    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        // The handler is created on the new thread after start(); entries logged before this point
        // are lost.
        handler = new LogHandler(getLooper());
    }
    // endregion
}
