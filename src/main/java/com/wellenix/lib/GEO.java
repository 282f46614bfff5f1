package com.wellenix.lib;

import java.net.URLEncoder;

import org.json.JSONObject;

public final class GEO {
	public static final int FULL_CIRCLE_DEGREES  =   360;

	/**
	 * Both bounds are inclusive: latitude must lie in [-90, 90] and longitude in [-180, 180].
	 */
	public static boolean isValidCoordinate(float lat, float lon) {
		return lon >= -180.0f && lon <= 180.0f
			&& lat >= -90.0f && lat <= 90.0f;
	}

	private static String userAgent = null;
	private static final String GEOCODE_URL = "http://maps.googleapis.com/maps/api/geocode/json?region=%s&address=%s&sensor=false";

	/**
	 * Returns {lat, lng} from the first result, or null on any failure. A non-empty province is
	 * prefixed as "province,address", so "A" and "B" give "A,B", sent URL-encoded.
	 */
	public static float[] geocode(String province, String address) {
		float[] coord = null;
		try {
			final String url = String.format(GEOCODE_URL, "", URLEncoder.encode(
					province.length()>0? province+","+address : address, "UTF-8"));
			final String resp = HttpUtil.fetchText(url, userAgent, null);

			final JSONObject reply = new JSONObject(resp);
			// A non-OK status is thrown into the catch below, so callers get null rather than an
			// exception.
			if (!reply.getString("status").equals("OK"))
				throw new Exception();

			final JSONObject
			loc = reply.getJSONArray("results")
			.getJSONObject(0)
			.getJSONObject("geometry")
			.getJSONObject("location");

			coord = new float[] {
					(float) loc.getDouble("lat"),
					(float) loc.getDouble("lng")
			};
		} catch (Exception ignored) {}
		return coord;
	}

	public static native int[] sunriset(int year, int month, int day, double lon, double lat, int set);

}
