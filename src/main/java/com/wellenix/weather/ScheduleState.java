/*
 * Keeps an update interval in hours with a timestamp and persists them through UpdateScheduler's
 * file helpers as nine bytes: one hours byte, then a big-endian long. load or now builds an
 * instance, isDue compares its timestamp with the clock, and save or saveWithFallback writes it
 * back.
 */
package com.wellenix.weather;

import android.content.Context;
import android.text.format.DateUtils;

import java.nio.ByteBuffer;

final class ScheduleState
{
    int  hours;

    long timestampMillis;

    private ScheduleState()
    {
    }

    private ScheduleState(int hours, long timestampMillis)
    {
        this.hours = hours;
        this.timestampMillis = timestampMillis;
    }

    static ScheduleState load(Context context, boolean hoursFromPref)
    {
        ScheduleState state = new ScheduleState();

        ByteBuffer buffer = ByteBuffer.allocate(1 + 8);
        // Fields are parsed only when exactly nine bytes come back; otherwise hours stays 0, which
        // forces the preference fallback below.
        if (buffer.capacity() == UpdateScheduler.readFile(context, ScheduleState.FILE_NAME, buffer.array()))
        {
            // Masking with 0xff reads the byte as 0 to 255, because save keeps only the low 8 bits
            // of hours.
            state.hours = buffer.get() & 0xff;
            state.timestampMillis = buffer.getLong();
        }

        // Fall back to the preference when asked to, or when nothing valid was stored
        if (hoursFromPref || state.hours <= 0)
            state.hours = ThisApplication.getIntPref(R.string.pref_upd_interval_key, 12);

        return state;
    }

    static ScheduleState now()
    {
        return new ScheduleState(ThisApplication.getIntPref(R.string.pref_upd_interval_key, 12), System.currentTimeMillis());
    }

    static int defaultHours()
    {
        return ThisApplication.getIntPref(R.string.pref_upd_interval_key, 12);
    }

    final long getIntervalMillis()
    {
        return hours * DateUtils.HOUR_IN_MILLIS;
    }

    final void save(Context context)
    {
        ByteBuffer buffer = ByteBuffer.allocate(1 + 8);
        buffer.put((byte) hours).putLong(timestampMillis);

        UpdateScheduler.writeFile(context, FILE_NAME, buffer.array());
    }

    final void saveWithFallback(Context context)
    {
        long timestampMillis = this.timestampMillis;

        // A stored timestamp of 1 still passes isDue's positive check; with a 12-hour interval of
        // 43,200,000 ms, now minus 1 is far larger, so the reloaded state counts as due.
        if (timestampMillis <= 0)
            timestampMillis = 1;

        ByteBuffer buffer = ByteBuffer.allocate(1 + 8);
        buffer.put((byte) hours).putLong(timestampMillis);

        UpdateScheduler.writeFile(context, FILE_NAME, buffer.array());
    }

    final boolean isOnAppStart()
    {
        return 1 == hours;
    }

    final boolean isDue()
    {
        final long now = System.currentTimeMillis();

        // A zero or negative timestamp is never due; otherwise a timestamp ahead of the clock, or
        // older than the interval, makes it due. For example, hours 12 gives 12 × 3,600,000 =
        // 43,200,000 ms.
        return timestampMillis > 0 && (timestampMillis > now || (now - timestampMillis) > getIntervalMillis());
    }

    private final static String FILE_NAME = "schedule.tms";
}
