/*
 * Fetches weather alarms for one area. getAlarms stamps the current time into the request, and
 * fetchAlarms downloads the alarm list, then downloads and parses a detail record for each listed
 * alarm into a WeatherAlarm. Both responses are wrapped text: the JSON inside them is pulled out
 * with WeatherCacheLoader's shared jsonPattern before parsing. Failures never throw; they end in
 * null or in the alarms gathered so far.
 */
package com.wellenix.weather.data.weather;

import com.wellenix.lib.HttpUtil;
import com.wellenix.weather.data.TimeManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONObject;

final class AlarmFetcher
{
	private static final String[] REQUEST_HEADERS = { "Accept-Encoding", "gzip", "Referer", "http://www.weather.com.cn/" };

	private static final int RETRY_LIMIT = 7;

	private static String buildAlarmUrl(String areaId, long rand)
	{
		return String.format("http://product.weather.com.cn/alarm/grepalarm.php?areaid=%s&_=%d", areaId, rand);
	}

	private static String buildDataUrl(String alarmId, long rand)
	{
		return String.format("http://www.weather.com.cn/data/alarm/%s?_=%d", alarmId, rand);
	}

	/**
	 * Maps the four signal level names (blue, yellow, orange, red) to 1 through 4. Any other text,
	 * including null, gives 0, which getAlarmColor treats as its default.
	 */
	private static int alarmLevelCode(String levelText)
	{
		if ("蓝色".equals(levelText))
		{
			return 1;
		}
		if ("黄色".equals(levelText))
		{
			return 2;
		}
		if ("橙色".equals(levelText))
		{
			return 3;
		}
		if ("红色".equals(levelText))
		{
			return 4;
		}
		return 0;
	}

	private static ArrayList<WeatherAlarm> fetchAlarms(ArrayList<WeatherAlarm> alarmList, String areaId, long randomId, String userAgent)
	{
		try
		{
			String rawJson = HttpUtil.fetchText(buildAlarmUrl(areaId, randomId), userAgent, REQUEST_HEADERS);
			if (rawJson == null) return null;

			// 从返回的JSON中提取括号内的数据数组
			Matcher matcher = WeatherCacheLoader.jsonPattern.matcher(rawJson);
			// With no match the caller's alarmList is returned. getAlarms passes null, so this
			// also ends with no result.
			if (!matcher.find()) return alarmList;

			JSONObject jsonResponse = new JSONObject(matcher.group(1));
			JSONArray dataArray = jsonResponse.getJSONArray("data");
			int alarmCount = dataArray.length();
			// An empty data array yields null rather than an empty list, so getAlarms returns null
			// too.
			if (alarmCount <= 0) return null;

			ArrayList<WeatherAlarm> alarms = new ArrayList<WeatherAlarm>(alarmCount);

			for (int i = 0; i < alarmCount; i++)
			{
				try
				{
					JSONArray entry = dataArray.getJSONArray(i);
					// Each data entry is itself an array, and its element 1 names the detail file
					// fetched next.
					String dataId = entry.getString(1);

					String detailJson = HttpUtil.fetchText(buildDataUrl(dataId, randomId), userAgent, REQUEST_HEADERS);
					if (detailJson == null) continue;

					Matcher detailMatcher = WeatherCacheLoader.jsonPattern.matcher(detailJson);
					if (!detailMatcher.find()) continue;

					JSONObject alarmObj = new JSONObject(detailMatcher.group(1));
					WeatherAlarm alarm = new WeatherAlarm();
					String city = alarmObj.getString("CITY");
					String province = alarmObj.getString("PROVINCE");
					// An empty CITY falls back to PROVINCE, so CITY "" with PROVINCE "P" gives the
					// title prefix "[P]".
					String prefixName = city.length() > 0 ? city : province;
					alarm.id = alarmObj.getString("ALERTID").hashCode();
					alarm.level = alarmLevelCode(alarmObj.getString("SIGNALLEVEL"));
					alarm.content = alarmObj.getString("ISSUECONTENT");
					alarm.source = province + city + alarmObj.getString("STATIONNAME");
					alarm.title = String.format("[%s] %s%s预警信号", prefixName, alarmObj.getString("SIGNALTYPE"), alarmObj.getString("SIGNALLEVEL"));
					// The time is parsed in the device's default time zone.
					alarm.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(alarmObj.getString("ISSUETIME")).getTime();
					alarms.add(alarm);
				}
				catch (Exception e)
				{
					// A malformed entry stops the loop and returns what was parsed before it;
					// later entries are dropped.
					return alarms;
				}
			}
			return alarms;
		}
		catch (Exception e)
		{
			return alarmList;
		}
	}

	static WeatherAlarm[] getAlarms(WeatherIndex index, String userAgent)
	{
		// The current time goes into the "_" query parameter of both the list URL and every detail
		// URL.
		long rand = TimeManager.currentMillis();
		ArrayList<WeatherAlarm> result = fetchAlarms(null, index.getAlarmAreaId(), rand, userAgent);
		return result != null ? result.toArray(new WeatherAlarm[result.size()]) : null;
	}
}
