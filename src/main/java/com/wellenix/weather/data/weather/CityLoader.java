/*
 * Implements the WeatherLoader operations. City lists are downloaded here and parsed into a
 * one-level CityCache tree. Weather, maps and alarms are passed on to WeatherCacheLoader,
 * WeatherImages and AlarmFetcher, each with this loader's user agent.
 */
package com.wellenix.weather.data.weather;

import com.wellenix.lib.HttpUtil;

import java.util.StringTokenizer;
import java.util.regex.Pattern;

final class CityLoader extends WeatherLoader
{
	static int mapAttemptCount()
	{
		return 3;
	}

	static String buildCityUrl(String cityCode)
	{

		return String.format("http://m.weather.com.cn/data5/city%s.xml", cityCode);

	}

	@Override
	protected final CityCache loadCity(City city) throws WeatherException
	{
		try
		{
			String response = HttpUtil.fetchText(buildCityUrl(city.getCode()), this.userAgent, null);
			Pattern separatorPattern = Pattern.compile("[|]");
			// The response is a list of comma-separated entries, and each is split once on '|'. So
			// "01|A" gives "01" and "A", "01|A|B" gives "01" and "A|B", and an entry without '|'
			// is skipped. A null response throws in the tokenizer and is reported as the
			// WeatherException below.
			StringTokenizer entries = new StringTokenizer(response, ",");
			// Children sit one level below the requested city.
			int childLevel = city.getLevel() + 1;
			CityCache parent = new CityCache(city);

			while (entries.hasMoreTokens())
			{
				String[] parts = separatorPattern.split(entries.nextToken(), 2);
				if (parts != null && parts.length == 2)
				{
					parent.addChild(new CityCache(childLevel, parts[0], parts[1]));
				}
			}

			return parent;
		}
		catch (Exception e)
		{

			throw new WeatherException("更新城市信息时出错", e);

		}
	}

	@Override
	protected final WeatherCache loadWeather(WeatherIndex index) throws WeatherException
	{
		return WeatherCacheLoader.fetchWeather(index, this.userAgent);

	}

	@Override
	protected final WeatherMap loadMap(WeatherMap map) throws WeatherException
	{
		return WeatherImages.fetchLatestMap(map, this.userAgent);

	}

	@Override
	protected final WeatherAlarm[] loadAlarms(WeatherIndex index)
	{
		return AlarmFetcher.getAlarms(index, this.userAgent);
	}
}
