/*
 * Background service that receives command intents, routes each one to WeatherTask handlers it
 * caches, runs network-gated scheduled updates, and stops itself once all cached tasks have
 * expired. onStartCommand and onBind both pass the intent to handleIntent, which runs under the
 * service lock and makes sure a cleaner thread is running. The cleaner is this class's run method.
 * It wakes every three minutes and checks expiry under the same lock. When every task has expired,
 * it stops the tasks, clears the cache, releases the wake lock and calls stopSelf with the latest
 * start id. Creation and destruction are announced by broadcasts to registered receivers.
 */
package com.wellenix.weather;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.Log;

import com.wellenix.weather.data.DataManager;
import com.wellenix.weather.data.weather.WeatherTask;

import java.util.ArrayList;

public final class WeatherServer extends Service
                                              implements Runnable
{
    /**
     * Sent with FLAG_RECEIVER_REGISTERED_ONLY, so only receivers registered at run time get these,
     * never receivers declared in the manifest.
     */
    public static final String ACTION_SVR_CREATED   = "com.wellenix.weather.WeatherServer.SVR_CREATED";
    public static final String ACTION_SVR_GONE      = "com.wellenix.weather.WeatherServer.SVR_GONE";

    public static final String ACTION_CONFIGURE         = "com.wellenix.weather.WeatherServer.CONFIGURE";
    public static final String ACTION_SCHE_UPDATE       = "com.wellenix.weather.WeatherServer.SCHE_UPDATE";
    
    public static final String ACTION_LOAD_CITY         = "com.wellenix.weather.WeatherServer.LOAD_CITY";
    public static final String ACTION_LOAD_WEATHER      = "com.wellenix.weather.WeatherServer.LOAD_WEATHER";
    public static final String ACTION_LOAD_WEATHERMAP   = "com.wellenix.weather.WeatherServer.LOAD_WEATHERMAP";
    
    /**
     * Boolean extra that scheduleUpdate passes to UpdateScheduler.reschedule; true re-arms the
     * alarm from the update time.
     */
    public static final String PARAM_SCHE_ADJUST_KEY    = "com.wellenix.weather.WeatherServer.PARAM_SCHE_ADJUST";

    public static final String PARAM_DATA_OBJ           = "com.wellenix.weather.WeatherServer.PARAM_DATA_OBJ";
    public static final String PARAM_DATA_OBJS          = "com.wellenix.weather.WeatherServer.PARAM_DATA_OBJS";
    public static final String PARAM_CMD_STATUS         = "com.wellenix.weather.WeatherServer.PARAM_CMD_STATUS";
    
    public static final String PARAM_CMD_ID             = "com.wellenix.weather.WeatherServer.PARAM_CMD_ID";
    public static final String PARAM_CMD_ERROR          = "com.wellenix.weather.WeatherServer.PARAM_CMD_ERROR";

    public static final int RESULT_OK          = 0;
    public static final int RESULT_CODE_FOUR   = 4;
    public static final int RESULT_CODE_FIVE   = 5;
    public static final int RESULT_CODE_SIX    = 6;
    public static final int RESULT_CODE_SEVEN  = 7;
    public static final int RESULT_CODE_EIGHT  = 8;

    // values of the update network preference
    private static final int UPDATE_NET_GPRS = 1;
    private static final int UPDATE_NET_WIFI = 2;
    private static final int UPDATE_NET_WIFI_OR_MOBILE = 3;
    /**
     * ALL accepts whichever network is active, GPRS checks only mobile, WIFI only Wi-Fi, and
     * WIFI_OR_MOBILE checks Wi-Fi then mobile. An unset preference counts as WIFI, and any other
     * value never finds a network.
     */
    private static final int UPDATE_NET_ALL  = 4;

    /**
     * Written in onStartCommand under the lock and read by the cleaner; volatile keeps the cleaner
     * from reading a stale id. stopSelf(id) stops the service only when id is the most recent
     * start id, so a start arriving after the cleaner reads the id keeps the service running.
     */
    private volatile int lastStartId;
	
    /**
     * Also iterated and cleared by the cleaner thread in allExpired and releaseAll, which it calls
     * holding this service's lock, as handleIntent runs.
     */
    private final ArrayList<WeatherTask> handlers = new ArrayList<WeatherTask>();
    
    /**
     * Read and written only inside synchronized code: handleIntent starts it, and the cleaner sets
     * it to null before exiting.
     */
    private Thread cleanerThread;

    /**
     * Not reference-counted, so one release frees it however many acquires came before. onCreate
     * holds it for 8 s, and the cleaner holds it from its start until it exits.
     */
    private PowerManager.WakeLock wakeLock;
    
    /**
     * Returns the first cached task that matches the action; otherwise it creates a task with
     * WeatherTask.create and caches it. When create returns null, the shared NO_OP is returned and
     * not cached, so every later intent with that action calls create again.
     */
    private WeatherTask getWeatherHandler(String action) {
        final int n = handlers.size();
        for (int i = 0; i < n; ++i) {
            WeatherTask task = handlers.get(i);
            if (task.matchesAction(action)) {
                return task;
            }
        }
        
        
        final WeatherTask task = WeatherTask.create(action);
        if (null != task) {
            handlers.add(task);
        } else {
            return WeatherTask.NO_OP;
        }
        
        return task;
    }

    /**
     * At most one cleaner runs. A new one starts only after the previous one has released its
     * tasks and let go of cleanerThread.
     */
    private void startCleanerThread() {
        if (null == cleanerThread || !cleanerThread.isAlive()) {
            cleanerThread = new Thread(this);
            cleanerThread.start();
        }
    }

    /**
     * Synchronized, so dispatching never overlaps the cleaner's expiry check and release. A null
     * intent does nothing and starts no cleaner. Exceptions from dispatch are swallowed, and the
     * cleaner, started first, still stops the service later.
     */
    private synchronized void handleIntent(final Intent intent) {
        if (null == intent) {
            return;
        }

        startCleanerThread();

        try {
            final String action = intent.getAction();
            if (ACTION_SCHE_UPDATE.equals(action)) {
                scheduleUpdate(intent);
            } else if (ACTION_CONFIGURE.equals(action)) {
                WeatherTask.resetAll();
            } else {
                final WeatherTask task = getWeatherHandler(action);
                task.dispatch(intent);
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * The cutoff is in elapsed-realtime milliseconds. With an empty cache the result is true, so a
     * cleaner with nothing cached exits at its first check.
     */
    private boolean allExpired(final long time) {
        for (WeatherTask task : handlers) {
            if (!task.isExpired(time)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Stops each cached task and empties the cache, so the next command builds fresh tasks through
     * create or tasksFor. It also clears DataManager's cache.
     */
    private void releaseAll() {
        for (WeatherTask task : handlers) {
            task.stop();
        }

        handlers.clear();
        DataManager.clearCache();
    }

    /**
     * Checks the networks the update preference allows, in the order Wi-Fi, mobile, active
     * network. When one is connected, every cached task matching ACTION_SCHE_UPDATE gets the
     * intent, plus any task from tasksFor not already listed (compared with equals), and the new
     * ones are cached; then reschedule records the update. Without a network nothing is dispatched
     * and the schedule is not stamped, so it stays due and UpdateScheduler's connectivity branch
     * can start another try.
     */
    private void scheduleUpdate(final Intent intent) {
        final int pref = ThisApplication.getIntPref(R.string.pref_upd_network_key,
                UPDATE_NET_WIFI);
        final ConnectivityManager connManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        boolean bNeedUpdate = false;

        if (UPDATE_NET_WIFI == pref || UPDATE_NET_WIFI_OR_MOBILE == pref) {
            NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (null != networkInfo && networkInfo.isConnected()) {
                bNeedUpdate = true;
            }
        }

        if (!bNeedUpdate && (UPDATE_NET_GPRS == pref || UPDATE_NET_WIFI_OR_MOBILE == pref)) {
            NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (null != networkInfo && networkInfo.isConnected()) {
                bNeedUpdate = true;
            }
        }

        if (!bNeedUpdate && UPDATE_NET_ALL == pref) {
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (null != networkInfo && networkInfo.isConnected()) {
                bNeedUpdate = true;
            }
        }

        if (bNeedUpdate) {
            log("schedule update");

            final String action = ACTION_SCHE_UPDATE;
            final ArrayList<WeatherTask> lst = new ArrayList<WeatherTask>();
            for (WeatherTask task : handlers) {
                if (task.matchesAction(action)) {
                    lst.add(task);
                }
            }

            final WeatherTask[] tmp = WeatherTask.tasksFor(action);
            if (null != tmp) {
                for (WeatherTask task : tmp) {
                    if (!lst.contains(task)) {
                        lst.add(task);
                        handlers.add(task);
                    }
                }
            }

            for (WeatherTask task : lst.toArray(new WeatherTask[lst.size()])) {
                task.dispatch(intent);
            }

            UpdateScheduler.reschedule(this, intent.getBooleanExtra(PARAM_SCHE_ADJUST_KEY, false));
        } else {
            log("network unaccessible");
        }
    }

    /**
     * Collects cached tasks matching the action, plus tasks from tasksFor not already among them,
     * and caches the new ones. It returns an empty array when neither source has any.
     */
    private WeatherTask[] findHandlers(String action) {
        final ArrayList<WeatherTask> lst = new ArrayList<WeatherTask>();
        for (WeatherTask task : handlers) {
            if (task.matchesAction(action)) {
                lst.add(task);
            }
        }

        final WeatherTask[] tmp = WeatherTask.tasksFor(action);
        if (null != tmp) {
            for (WeatherTask task : tmp) {
                if (!lst.contains(task)) {
                    lst.add(task);
                    handlers.add(task);
                }
            }
        }

        return lst.toArray(new WeatherTask[lst.size()]);
    }

    private void broadcast(String action) {
        sendBroadcast(new Intent(action).addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY));
    }

    private static void log(String text) {
        if (BuildFlags.DEBUG) {
            Log.d("csw.server", text);
        }
    }

    /**
     * Applies the same network rules as scheduleUpdate and returns true at the first connected
     * match. It returns false when nothing allowed is connected or the preference value is
     * unknown.
     */
    private boolean isNetworkAvailable() {
        final int pref = ThisApplication.getIntPref(R.string.pref_upd_network_key,
                UPDATE_NET_WIFI);
        final ConnectivityManager connManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo;

        if (UPDATE_NET_WIFI == pref || UPDATE_NET_WIFI_OR_MOBILE == pref) {
            networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (null != networkInfo && networkInfo.isConnected()) {
                return true;
            }
        }

        if (UPDATE_NET_GPRS == pref || UPDATE_NET_WIFI_OR_MOBILE == pref) {
            networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (null != networkInfo && networkInfo.isConnected()) {
                return true;
            }
        }

        if (UPDATE_NET_ALL == pref) {
            networkInfo = connManager.getActiveNetworkInfo();
            if (null != networkInfo && networkInfo.isConnected()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Treats the bind intent as a command and returns null, so binding clients get no interface to
     * call.
     */
    @Override
    public final IBinder onBind(Intent intent) {
        handleIntent(intent);
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        // The timed 8 s hold keeps the CPU awake through startup.
        PowerManager pwrMgr = (PowerManager)getSystemService(POWER_SERVICE);
        wakeLock = pwrMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire(8000);

        // DataManager is initialised and task state is reset before any command is dispatched;
        // then ACTION_SVR_CREATED is sent to registered receivers.
        DataManager.init(this);
        WeatherTask.resetAll();
        broadcast(ACTION_SVR_CREATED);

        log("server created");
    }

    @Override
    public final void onDestroy() {
        // Only empties the cache; tasks are stopped in releaseAll, which the cleaner runs before
        // it calls stopSelf.
        handlers.clear();
        broadcast(ACTION_SVR_GONE);
        
        log("server destroyed");
        wakeLock.release();

        super.onDestroy();
        System.runFinalization();
        System.gc();
    }

    /**
     * Records startId before handling, so the cleaner stops with the newest id. With
     * START_NOT_STICKY, the system does not recreate a killed service until another start arrives.
     */
    @Override
    public final synchronized int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        handleIntent(intent);
        return START_NOT_STICKY;
    }

    /**
     * allExpired receives elapsedRealtime minus this 90 s as its cutoff.
     */
    private static final long CLEANER_TIMEOUT_MS = DateUtils.SECOND_IN_MILLIS * 90;

    /**
     * The loop sleeps three minutes, with an interrupt only shortening the wait, then tests expiry
     * under the service lock. For example, a cleaner started at t = 0 checks at about 3, 6 and 9
     * minutes with cutoffs of 1.5, 4.5 and 7.5 minutes. The service therefore lives at least three
     * minutes after its cleaner starts.
     */
    @Override
    public final void run() {
        log("cleaner running");
        wakeLock.acquire();

        int count = 0;
        int startId;
        while (true) {
            try {
                Thread.sleep(DateUtils.MINUTE_IN_MILLIS * 3);
            } catch (Exception e) {
            }

            log(String.format("cleaner check %d", ++count));

            final long timeout = SystemClock.elapsedRealtime() - CLEANER_TIMEOUT_MS;
            synchronized (this) {
                final boolean exit = allExpired(timeout);

                // Released under the lock, so an intent that arrives meanwhile caches its task
                // afterwards, finds no cleaner and starts one; stopSelf then leaves the service.
                if (exit) {
                    releaseAll();
                    wakeLock.release();
                    cleanerThread = null;
                    // Read inside the lock, so this is the id of the newest start handled before
                    // the tasks were released.
                    startId = lastStartId;
                    break;
                }
            }
        }

        System.gc();

        log("cleaner exit");
        stopSelf(startId);
    }
}
