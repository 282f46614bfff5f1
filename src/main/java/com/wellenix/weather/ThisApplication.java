/*
 * Application object that stores itself in a static field on creation. This lets the static
 * helpers reach resources, default shared preferences, files, notifications and broadcasts without
 * a context, so every helper that reads instance needs onCreate to have run first. It also
 * installs itself as the default uncaught exception handler, which ends the process.
 * showNotification posts an entry that opens NotifierActivity. showAlarmNotification posts a
 * yellow LED notification under id 0 and schedules Blower, which later replaces it with a plain
 * one.
 */
package com.wellenix.weather;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

public final class ThisApplication extends Application implements Thread.UncaughtExceptionHandler {

    /**
     * Set in onCreate and never cleared.
     */
    private static ThisApplication instance;

    /**
     * Starts from the resource color and keeps it when the key is missing or any lookup throws,
     * such as for a stored value that is not an int.
     */
    public static int getColorPref(int resId, int colorId) {
        int color = instance.getResources().getColor(colorId);
        try {
            final String key = instance.getString(resId);
            final SharedPreferences m = PreferenceManager.getDefaultSharedPreferences(instance);
            color = m.getInt(key, color);
        } catch (Exception err) {
        }
        return color;
    }

    /**
     * Decodes as purgeable ARGB_4444 and returns null when decoding throws or fails. The stream is
     * closed in both cases.
     */
    public static Bitmap loadRawBitmap(int resId) {
        Bitmap ret = null;

        InputStream is = instance.getResources().openRawResource(resId);

        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPurgeable = true;
            opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
            ret = BitmapFactory.decodeStream(is, null, opts);
        } catch (Exception e) {
        }

        try {
            is.close();
        } catch (Exception e) {
        }

        return ret;

    }

    public static Bitmap decodeScaledBitmap(byte[] data) {
        // The target width is capped at 1.5× the screen width and at 960 px; at 720 px wide, 1080
        // is capped to 960.
        final int maxW = (int) (1.5f * instance.getResources().getDisplayMetrics().widthPixels);

        Bitmap ret = null;

        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        // This pass decodes bounds only, filling outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);

        // A failed bounds decode sets outWidth to -1, so w is not positive and null is returned.
        final int w = Math.min(opts.outWidth, Math.min(maxW, 960));

        if (w <= 0)
            return null;

        // The sample size is an integer ratio; a 3000 px image at w 960 gives 3. The decoder may
        // round that down to a power of two, here 2 for 1500 px, so the final scale uses the
        // actual decoded width.
        opts.inSampleSize = opts.outWidth / w;
        opts.inJustDecodeBounds = false;
        opts.inDither = true;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inPurgeable = true;

        Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length, opts);

        final float a = b.getWidth();

        if (a < 1)
            return null;

        // For example, 960 / 1500 = 0.64 scales down. Any s of 0.99 or more, including upscales,
        // keeps the decoded bitmap unchanged.
        final float s = w / a;
        if (s < 0.99) {
            Matrix m = new Matrix();
            m.postScale(s, s);
            ret = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
            // The intermediate bitmap is recycled once the filtered, scaled copy exists.
            b.recycle();
        } else {
            ret = b;
        }

        return ret;
    }

    public static View inflateLayout(Context context, int id) {
        // Inflates with no parent, so the root element's layout params from the XML are not
        // applied.
        return ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(id, null);
    }

    public static String getVersionName() {
        // Returned when the package lookup fails.
        String ret = "1.0";
        try {
            PackageManager m = instance.getPackageManager();
            PackageInfo p = m.getPackageInfo(instance.getPackageName(), 0);
            ret = p.versionName;
        } catch (Exception err) {
        }

        return ret;
    }

    public static String getStringPref(int resId, String v) {
        final String key = instance.getString(resId);
        final SharedPreferences m = PreferenceManager.getDefaultSharedPreferences(instance);
        return m.getString(key, v);
    }

    static void showNotification(int id, String title, Intent data, Notification n) {
        final ThisApplication ctx = ThisApplication.instance;
        data.setClass(ctx, NotifierActivity.class);
        // Request code 0 is shared by every alert. FLAG_CANCEL_CURRENT replaces a matching pending
        // intent, and because the caller's intent type is part of the match, alerts with different
        // keys keep separate intents.
        PendingIntent i = PendingIntent.getActivity(ctx, 0, data,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
        // The ticker text is also used as the expanded content text.
        n.setLatestEventInfo(instance, title, n.tickerText, i);
        ((NotificationManager) ctx.getSystemService(NOTIFICATION_SERVICE)).notify(id, n);
    }

    public static void setGcTime(long time) {
        final String key = instance.getString(R.string.pref_gc_key);
        final SharedPreferences m = PreferenceManager.getDefaultSharedPreferences(instance);
        // commit writes synchronously before returning.
        m.edit().putLong(key, time).commit();
    }

    public static void startCityManage(Activity context, int code) {
        context.startActivityForResult(new Intent(context, CityManageActivity.class), code);
    }

    public static void startWeatherService(Intent command) {
        command.setClass(instance, WeatherServer.class);
        instance.startService(command);
    }

    public static void setStartPage(String value) {
        final String key = instance.getString(R.string.pref_sp_key);
        final SharedPreferences m = PreferenceManager.getDefaultSharedPreferences(instance);
        m.edit().putString(key, value).commit();
    }

    /**
     * Overwrites any existing file, and getFile creates the parent folders. PrintStream swallows
     * write errors, so only a failure to open the file throws.
     */
    public static void writeFile(String text, String path) throws FileNotFoundException {
        final File f = getFile(path);
        final PrintStream i = new PrintStream(f);
        try {
            i.print(text);
            i.flush();
        } finally {
            i.close();
        }
    }

    public static void setReceiverRegistered(boolean registered, BroadcastReceiver receiver, IntentFilter filter) {
        // Registration uses the application context, so a receiver outlives any single activity
        // and must be unregistered with the same instance.
        if (registered)
            instance.registerReceiver(receiver, filter);
        else
            instance.unregisterReceiver(receiver);

    }

    public static void sendAppBroadcast(Intent event) {
        // Only receivers registered at runtime, for example through setReceiverRegistered, get
        // these broadcasts, and manifest receivers are skipped.
        event.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        instance.sendBroadcast(event);
    }

    public static File getFile(String path) {
        // The path is relative to the app's files directory and may contain subfolders, which are
        // created here.
        File f = new File(instance.getFilesDir() + File.separator + path);
        f.getParentFile().mkdirs();
        return f;
    }

    public static String getStringRes(int resId) {
        return instance.getString(resId);
    }

    public static void startConfigure(Activity context, int code) {
        context.startActivityForResult(new Intent(context, ConfigureActivity.class), code);
    }

    public static long getGcTime() {
        long l = 0;
        try {
            final String key = instance.getString(R.string.pref_gc_key);
            final SharedPreferences m = PreferenceManager.getDefaultSharedPreferences(instance);
            // A missing value leaves the result at 0. Callers treat that as no time stored.
            l = m.getLong(key, 0);
        } catch (Exception err) {
        }

        return l;
    }

    public static String readFile(String path) throws IOException {
        String text = null;
        // Unlike getFile, this creates no folders. It returns null when the file is missing or
        // unreadable.
        final File f = new File(instance.getFilesDir(), path);
        if (f.exists() && f.canRead()) {
            // The length in bytes serves only as an initial capacity.
            final StringBuilder s = new StringBuilder((int) f.length());
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(f));

                String b;

                while ((b = br.readLine()) != null) {
                    // Every line, including the last, gets a '\n', so a file holding "a\nb" is
                    // read back as "a\nb\n".
                    s.append(b).append('\n');
                }
            } finally {
                if (br != null)
                    br.close();

            }

            text = s.toString();
        }

        return text;
    }

    public static void setIntPref(int resId, int v) {
        final String key = instance.getString(resId);
        final SharedPreferences m = PreferenceManager.getDefaultSharedPreferences(instance);
        m.edit().putInt(key, v).commit();
    }

    public static boolean getBoolPref(int resId) {
        final String key = instance.getString(resId);
        final SharedPreferences m = PreferenceManager.getDefaultSharedPreferences(instance);
        // A missing key reads as false.
        return m.getBoolean(key, false);
    }

    public static int getBorderPadding() {
        return instance.getResources().getDimensionPixelSize(R.dimen.padding_border_window);
    }

    /**
     * The value is stored as a string and parsed. A missing key gives "", which fails to parse, so
     * def is returned, as it is for non-numeric text or a value stored as another type.
     */
    public static int getIntPref(int resId, int def) {
        int ret = def;

        try {
            final String key = instance.getString(resId);
            final SharedPreferences m = PreferenceManager.getDefaultSharedPreferences(instance);

            final String v = m.getString(key, "");

            ret = Integer.parseInt(v);
        } catch (Exception err) {
        }

        return ret;
    }

    public static SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(instance);
    }

    public static String getStringPrefOrNull(int resId) {
        final String key = instance.getString(resId);
        final SharedPreferences m = PreferenceManager.getDefaultSharedPreferences(instance);
        // Returns null when the key has never been written.
        return m.getString(key, null);
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {

        // An uncaught exception on any thread ends the process at once with status 0.
        System.exit(0);

    }

    /**
     * Non-positive minutes skip the LED setup and the alarm, so the notification posted under id 0
     * carries no flags; Blower passes -1 to get this variant.
     */
    static void showAlarmNotification(int minutes) {
        final ThisApplication ctx = ThisApplication.instance;

        final Notification n = new Notification();

        if (minutes > 0) {
            n.flags = Notification.FLAG_SHOW_LIGHTS;
            n.ledARGB = Color.YELLOW;
            n.ledOffMS = 1000;
            // The LED stays on for 2 s and off for 1 s.
            n.ledOnMS = 2000;

            // One-shot broadcast to Blower. FLAG_CANCEL_CURRENT means a later call replaces the
            // earlier pending one, so only the most recent delay counts.
            PendingIntent i = PendingIntent.getBroadcast(ctx, 0, new Intent(ctx, ThisApplication.Blower.class),
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);

            final AlarmManager m = (AlarmManager) ctx.getSystemService(ALARM_SERVICE);
            // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the
            // device. The default delay is 60 × 1000 × 120 = 7,200,000 ms.
            m.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60 * 1000 * minutes, i);
        }

        final NotificationManager nm = (NotificationManager) ctx.getSystemService(NOTIFICATION_SERVICE);
        nm.notify(0, n);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // Assigned before the process's activities, services and receivers are created.
        instance = this;
    }

    /**
     * Fired by the alarm that showAlarmNotification sets. It posts the -1 variant, which ends the
     * LED blinking.
     */
    public static final class Blower extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            ThisApplication.showAlarmNotification(-1);
        }
    }
}
