/*
 * Runs weather loads one at a time on a per-task worker thread and reports progress through app
 * broadcasts tagged with the task's action. dispatch turns an Intent into messages, enqueue starts
 * the HandlerThread lazily and posts them, and handleMessage runs the subclass's execute on that
 * thread and broadcasts the result. lastRunTime is written by the worker and read or reset by
 * isExpired and stop from other threads, so it is only touched under the instance lock. Subclasses
 * supply the action, schedule flag, scheduled batch and the load itself; the static factories pick
 * a subclass by action.
 */
package com.wellenix.weather.data.weather;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;

import com.wellenix.weather.ThisApplication;
import com.wellenix.weather.WeatherServer;

import java.util.ArrayList;

/**
 * 天气类型异步任务的抽象基类
 * {@link CityLoadTask} 加载城市列表
 * {@link WeatherLoadTask} 加载天气
 * {@link WeatherMapTask} 加载气象图信息
 * 状态通过广播通知
 * {@link #broadcast(int, int, Parcelable, String)} */
public abstract class WeatherTask implements Handler.Callback {

    public static final WeatherTask NO_OP = new NoOpTask();

    static final int MODE_LOAD = 0;
    static final int MODE_SCHEDULE = 1;

    private HandlerThread thread;
    private Handler handler;

    /**
     * Elapsed-realtime stamp of the last handled message; 0 means no run since start or since
     * stop.
     */
    private long lastRunTime;

    protected abstract Parcelable execute(int mode, Parcelable d) throws WeatherException;

    /** @return 如果在定时调度中需要加载, 返回 true */
    protected abstract boolean isEnabled();
    /** @return 返回该类型任务的触发动作 */
    protected abstract String getAction();
    /** @return 定时加载阶段所有需要运行的任务 */
    protected abstract Parcelable[] getBatch();

    static boolean isScheduleMode(int mode) {
        return mode == MODE_SCHEDULE;
    }

    private static int modeOf(Intent i) {
        return WeatherServer.ACTION_SCHE_UPDATE.equals(i.getAction()) ? MODE_SCHEDULE : MODE_LOAD;
    }

    /** 终止该类型的任务 */
    public final void stop() {

        if (null != thread && thread.isAlive() && thread.quit()) {
            try {
                // join blocks until the message being handled finishes, so lastRunTime is reset
                // only after the last run has written it.
                thread.join();
            } catch (Exception e) {
            }

            synchronized (this) {
                lastRunTime = 0;
            }
        }
    }

    protected final void broadcast(int status, int cmdId, Parcelable pack, String error) {
        Intent i = new Intent();

        i.setAction(getAction());
        // Only receivers registered at runtime get these broadcasts.
        i.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        i.putExtra(WeatherServer.PARAM_CMD_ID, cmdId);
        i.putExtra(WeatherServer.PARAM_CMD_STATUS, status);
        if (pack != null) {
            i.putExtra(WeatherServer.PARAM_DATA_OBJ, pack);
        }
        if (error != null) {
            i.putExtra(WeatherServer.PARAM_CMD_ERROR, error);
        }
        ThisApplication.sendAppBroadcast(i);
    }

    public final void dispatch(Intent i) {
        Parcelable data;
        String action = i.getAction();
        int mode;
        if (WeatherServer.ACTION_SCHE_UPDATE.equals(action)) {
            mode = MODE_SCHEDULE;
        } else {
            mode = MODE_LOAD;
        }

        // A missing id defaults to 0 and is echoed in every broadcast for these items.
        int cmdId = i.getIntExtra(WeatherServer.PARAM_CMD_ID, 0);

        // 所有任务都进入同一个工作线程的队列, 以数据的 hashCode 作为消息类型;
        // 只有普通加载在入队失败时广播失败状态
        if (MODE_LOAD == mode) {
            Parcelable[] batch = i.getParcelableArrayExtra(WeatherServer.PARAM_DATA_OBJS);
            if (batch != null) {
                for (Parcelable d : batch) {
                    // msg.what is the item's hashCode, so equal items share a message type and
                    // handleMessage drops queued repeats.
                    if (!enqueue(d.hashCode(), cmdId, mode, d)) {
                        postStatus(false, cmdId, d);
                    }
                }
            }
        } else if (isEnabled()) {
            // getBatch may return null, in which case nothing is enqueued from it.
            Parcelable[] batch = getBatch();
            if (batch != null) {
                for (Parcelable d : batch) {
                    enqueue(d.hashCode(), cmdId, mode, d);
                }
            }
        }

        // The single item is enqueued in both modes, after any batch.
        data = i.getParcelableExtra(WeatherServer.PARAM_DATA_OBJ);
        if (data != null) {
            if (!enqueue(data.hashCode(), cmdId, mode, data) && MODE_LOAD == mode) {
                postStatus(false, cmdId, data);
            }
        }
    }

    /**
     * True before the first enqueue, as nothing waits to run, and once the thread has died.
     * Otherwise true only after at least one run with lastRunTime <= now. now must use the
     * SystemClock.elapsedRealtime base.
     */
    public final boolean isExpired(long now) {
        if (thread == null)
            return true;
        if (!thread.isAlive())
            return true;
        synchronized (this) {
            return lastRunTime != 0 && lastRunTime <= now;
        }
    }

    public final boolean matchesAction(String action) {
        // Besides its own action, a task answers the schedule action only while isEnabled is true.
        return getAction().equals(action)
            || isEnabled() && WeatherServer.ACTION_SCHE_UPDATE.equals(action);
    }

    @Override
    public boolean equals(Object o) {
        // Any two instances of the same subclass are equal, whatever their thread or state.
        return this == o || !(o == null || getClass() != o.getClass());
    }

    @Override
    public final boolean handleMessage(Message msg) {
        // pre
        int cmdId = msg.arg1, mode = msg.arg2;
        Parcelable data = (Parcelable) msg.obj, result;
        boolean isDone;
        String error = null;

        // Load mode broadcasts status 4 before execute runs; schedule mode sends nothing until the
        // end.
        if (MODE_LOAD == mode)
            postStatus(true, cmdId, data);

        // load
        try {
            // A null result counts as not done, with no error text. On an exception the input item
            // is returned instead, so receivers still learn which item failed.
            result = execute(mode, data);
            isDone = result != null;
        } catch (WeatherException e) {
            result = data;
            isDone = false;
            error = WeatherLoader.errorMessage(e);
        } catch (Exception e) {
            result = data;
            isDone = false;
            error = e.getMessage();
        }

        // post
        Handler h = msg.getTarget();
        // Still-queued messages with the same what carry equal items and are removed unrun.
        // Example: a city dispatched twice before its first run is loaded once, and that run
        // reports 7 or 8 through postDone instead of 6.
        boolean hasMore = h.hasMessages(msg.what);
        h.removeMessages(msg.what);

        synchronized (this) {
            lastRunTime = SystemClock.elapsedRealtime();
        }

        // Only a load-mode item with no queued repeat gets 6 on success; every other case uses
        // postDone, and a failure gives 8 either way.
        if (!hasMore && !isScheduleMode(mode)) {
            postStatus(isDone, cmdId, result, error);
        }
        else {
            postDone(isDone, cmdId, result, error);
        }
        return true;
    }

    private boolean enqueue(int msgId, int cmdId, int mode, Parcelable data) {
        // A missing or dead thread, such as one ended by stop, is replaced by a new one named
        // after the action, and handler is rebuilt on its looper.
        if (null == thread || !thread.isAlive()) {
            thread = new HandlerThread(getAction());
            thread.start();
            handler = new Handler(thread.getLooper(), this);
        }

        // sendMessage returns false once the looper is quitting, which dispatch reports as status
        // 5 in load mode.
        return handler.sendMessage(handler.obtainMessage(msgId, cmdId, mode, data));
    }

    private void postStatus(boolean succ, int cmdId, Parcelable data) {
        broadcast(succ ? 4 : 5, cmdId, data, null);
    }

    private void postStatus(boolean succ, int cmdId, Parcelable data, String err) {
        broadcast(succ ? 6 : 8, cmdId, data, err);
    }

    private void postDone(boolean succ, int cmdId, Parcelable data, String err) {
        broadcast(succ ? 7 : 8, cmdId, data, err);
    }

    /** 根据一个广播的内容的创建对应类型的异步任务
     * @param action 广播动作
     * @return WeatherTask*/
    public static WeatherTask create(String action) {
        // Unknown actions give null.
        if (CityLoadTask.ACTION_LOAD_CITY.equals(action)) {
            return new CityLoadTask();
        } else if (WeatherLoadTask.ACTION_LOAD_WEATHER.equals(action)) {
            return new WeatherLoadTask();
        } else if (WeatherMapTask.ACTION_LOAD_WEATHERMAP.equals(action)) {
            return new WeatherMapTask();
        }

        return null;
    }

    /** 根据一个广播的内容的创建对应类型的定时触发的异步任务
     * @param action 广播动作
     * @return WeatherTask*/
    public static WeatherTask[] tasksFor(String action){

        // Any other action gives an empty array, not null; each task is included only while its
        // static enabled flag is set.
        if (!WeatherServer.ACTION_SCHE_UPDATE.equals(action))
            return new WeatherTask[0];

        ArrayList<WeatherTask> wts = new ArrayList<WeatherTask>();

        if (CityLoadTask.enabled)
            wts.add(new CityLoadTask());
        if (WeatherLoadTask.enabled)
            wts.add(new WeatherLoadTask());
        if (WeatherMapTask.enabled)
            wts.add(new WeatherMapTask());

        return wts.toArray(new WeatherTask[wts.size()]);
    }

    /** 刷新所有类型任务的设置 */
    public static void resetAll() {
        // Task flags and the loader's user agent are read from preferences here, so this must run
        // again after those preferences change.
        CityLoadTask.refreshSettings();
        WeatherLoadTask.refreshSettings();
        WeatherMapTask.refreshSettings();
        WeatherLoader.refreshSettings();
    }
}
