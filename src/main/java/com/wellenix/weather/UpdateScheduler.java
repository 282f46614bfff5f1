/*
 * Keeps periodic weather updates on time by arming a repeating AlarmManager alarm that fires back
 * into this receiver, which then starts WeatherServer with ACTION_SCHE_UPDATE. ScheduleState
 * carries the interval hours and timestampMillis and is loaded and saved through that class; a
 * one-byte notice flag lives in its own private file. onReceive also handles boot, to re-arm the
 * alarm, and connectivity changes, to catch up on a missed update. After an update, WeatherServer
 * calls reschedule to stamp the time. In on-app-start mode no alarm runs, and only
 * triggerUpdateIfDue starts updates.
 */
package com.wellenix.weather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

public final class UpdateScheduler extends BroadcastReceiver {
	private static final String SCHEDULE_FILE = "schedule.tms";

	private static final String NOTICE_FILE = "notice.flg";

	private static final byte FLAG_ON = '1';
	private static final byte FLAG_OFF = '0';
	private static final int FLAG_UNUSED = 1;

	/**
	 * Returns the number of bytes read into buf, at most buf.length from a single read. It returns
	 * 0 when the file can't be opened or read, and -1 when the file is empty.
	 */
	static int readFile(Context context, String file, byte[] buf) {
		FileInputStream fis = null;
		int ret = 0;
	
		try {
			fis = context.openFileInput(file);
			ret = fis.read(buf);
		} catch (Exception e) {
		} finally {
			if (null != fis) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}
	
		return ret;
	}

	/**
	 * Returns the first byte, or FLAG_OFF when the file is missing. For an empty file read()
	 * returns -1, which the cast turns into (byte)-1, so it counts as neither FLAG_ON nor
	 * FLAG_OFF.
	 */
	static byte readFlag(Context context, String file) {
		FileInputStream fis = null;
		int ret = FLAG_OFF;
	
		try {
			fis = context.openFileInput(file);
			ret = fis.read();
		} catch (Exception e) {
		} finally {
			if (null != fis) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}
	
		return (byte)ret;
	}

	/**
	 * MODE_PRIVATE replaces any earlier content. Failures are swallowed, so callers can't tell
	 * that a write was lost.
	 */
	static void writeFile(Context context, String file, byte... bytes) {
		FileOutputStream fos = null;
		try {
			fos = context.openFileOutput(file, Context.MODE_PRIVATE);
			fos.write(bytes);
		} catch (Exception e) {
		} finally {
			if (null != fos) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * The on-app-start mode never arms the repeating alarm here. A forced call cancels it and writes
	 * the schedule file directly.
	 */
	static void updateSchedule(Context context, boolean force) {
		boolean enabled = ThisApplication.getBoolPref(R.string.pref_upd_enable_key);

		if (enabled) {
			ScheduleState state = ScheduleState.load(context, force);

			if (state.isOnAppStart()) {
				if (force) {
					cancelAlarm(context);
					long timestamp = state.timestampMillis;
					// Nine bytes: hours narrowed to one byte, then the timestamp as a big-endian
					// long, which is ByteBuffer's default order. A timestamp of zero or below is
					// written as 1.
					ByteBuffer buf = ByteBuffer.allocate(1+8);
					buf.put((byte)state.hours).putLong(timestamp > 0 ? timestamp : 1);
					writeFile(context, SCHEDULE_FILE, buf.array());
				}
			} else if (force || state.isDue()) {
				state = scheduleAlarm(context, state);
				state.save(context);
			} else {
				log("scheduler setup skiped");
			}
		} else /* not enabled */ {
			// When updates are disabled, only a forced call cancels. After an unforced call the
			// alarm may still fire, and onReceive cancels it then.
			if (force) {
				cancelAlarm(context);
			}
		}
	}

	static boolean hasNoticeFlag(Context context) {
		byte flag = readFlag(context, NOTICE_FILE);
		return FLAG_ON == flag;
	}

	static void setNoticeFlag(Context context, boolean exist) {
		writeFile(context, NOTICE_FILE, exist ? FLAG_ON : FLAG_OFF);
	}

	/**
	 * Runs after an update: sets the notice flag, replaces the state with the current time and
	 * always saves it. The alarm is re-armed from now only when schedule is true; otherwise the
	 * running alarm keeps its timing.
	 */
	static void reschedule(Context context, boolean schedule) {
		setNoticeFlag(context, true);
		ScheduleState state = ScheduleState.now();

		if (schedule) {
			scheduleAlarm(context, state);
		}

		state.save(context);
	}

	/**
	 * Converts the wall-clock timestamp into an elapsed-realtime first trigger, worked here with a
	 * 3 h interval. A last update 1 h ago gives a delay of 2 h. An update 5 h ago is overdue, so
	 * the alarm fires in 15 s and timestampMillis becomes now - 3 h + 15 s. Zero or a future stamp
	 * gives a full 3 h from now. The same schedule object is changed and returned.
	 */
	static ScheduleState scheduleAlarm(Context context, ScheduleState schedule) {
		final long now = System.currentTimeMillis();

		long timestamp = schedule.timestampMillis;
		long duration = schedule.getIntervalMillis();

		long delay;

		if (timestamp <= 0 || timestamp >= now) {
			delay = duration;
			schedule.timestampMillis = now;
		} else {
			delay = now - timestamp;

			if (delay >= duration) {
				schedule.timestampMillis = now - duration + DateUtils.SECOND_IN_MILLIS * 15;
				delay = DateUtils.SECOND_IN_MILLIS * 15;
			} else {
				delay = duration - delay;
			}
		}

		final long timeOfNext = SystemClock.elapsedRealtime() + delay;

		Intent intent = new Intent(context, UpdateScheduler.class);
		// Uses the same explicit intent and request code 0 as cancelAlarm, so both build a
		// matching PendingIntent and cancel removes this alarm. The intent has no action, so its
		// firing lands in the last branch of onReceive.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager service = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		service.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeOfNext, duration, pendingIntent);

		// Whole minutes for the log: for example, 125 minutes prints as 2h5m.
		delay /= DateUtils.MINUTE_IN_MILLIS;
		log(String.format("scheduler setuped for every %d hours after %dh%dm", schedule.hours, delay / 60, delay % 60));

		return schedule;
	}

	static void cancelAlarm(Context context) {
		Intent intent = new Intent(context, UpdateScheduler.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager service = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		service.cancel(pendingIntent);
		log("scheduler canceled");
	}

	static boolean isUpdateEnabled() {
		return ThisApplication.getBoolPref(R.string.pref_upd_enable_key);
	}

	/**
	 * Starts an update only in on-app-start mode and only when one is due; in interval mode the
	 * alarm does this work.
	 */
	static void triggerUpdateIfDue(Context context) {
		if (isUpdateEnabled()) {
			ScheduleState schedule = ScheduleState.load(context, false);
			if (schedule.isOnAppStart() && schedule.isDue()) {
				startUpdateService(context, false);
			}
		}
	}

	static void startUpdateService(Context context, boolean adjust) {
		Intent intent = new Intent(context, WeatherServer.class);
		intent.setAction(WeatherServer.ACTION_SCHE_UPDATE);
		intent.putExtra(WeatherServer.PARAM_SCHE_ADJUST_KEY, adjust);
		context.startService(intent);
	}

	static void log(String text) {
		if (BuildFlags.DEBUG) {
			Log.d("csw.server", text);
		}
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// When updates are disabled, connectivity and boot broadcasts are ignored, while any other
		// broadcast, such as the alarm firing, cancels the repeating alarm.
		if (!ThisApplication.getBoolPref(R.string.pref_upd_enable_key)) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)
			 || Intent.ACTION_BOOT_COMPLETED.equals(action))
			{
				return;
			}

			cancelAlarm(context);
			return;
		}

		boolean adjust = false;

		// When connectivity returns, an update starts only in interval mode and only when one is
		// due. adjust=true then makes reschedule re-arm the alarm from the update time.
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
				return;
			}

			ScheduleState schedule = ScheduleState.load(context, false);

			if (schedule.isOnAppStart() || !schedule.isDue()) {
				return;
			}

			adjust = true;
		} else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			// Alarms are lost on reboot, so interval mode re-arms the alarm from the saved state;
			// no update starts here.
			ScheduleState schedule = ScheduleState.load(context, false);
			if (!schedule.isOnAppStart()) {
				schedule = scheduleAlarm(context, schedule);
				schedule.save(context);
			}

			return;
		} else {
			ScheduleState schedule = ScheduleState.load(context, false);
			// In on-app-start mode a leftover repeating alarm is cancelled instead of updating.
			if (schedule.isOnAppStart()) {
				cancelAlarm(context);
				return;
			}
		}

		// Reached after a due connectivity change (adjust true) or after the alarm or any other
		// broadcast in interval mode (adjust false).
		startUpdateService(context, adjust);
	}
}
