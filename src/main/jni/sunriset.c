/*
 * GEO.sunriset: sunrise and sunset for a date and place, from the low-precision solar
 * coordinates of the Astronomical Almanac (good to about a minute between 1950 and 2050).
 * Pure function of its arguments, safe on any thread.
 */
#include <jni.h>
#include <math.h>

#ifndef M_PI
#define M_PI 3.14159265358979323846
#endif
#define RAD (M_PI / 180.0)

/* Days from J2000.0 (2000-01-01 12:00 UT) to 0h UT of a Gregorian date. */
static double j2000_day(int y, int m, int d)
{
	y -= m <= 2;
	const int era = (y >= 0 ? y : y - 399) / 400, yoe = y - era * 400;
	const int doy = (153 * (m + (m > 2 ? -3 : 9)) + 2) / 5 + d - 1;
	return era * 146097 + yoe * 365 + yoe / 4 - yoe / 100 + doy - 730425 - 0.5;
}

/*
 * UT hour of sunrise (dir = -1) or sunset (dir = +1) near UT hour `ut` of day d0; returns 0 and
 * leaves *ut alone when the sun stays above or below the horizon all day.
 */
static int sun_event(double d0, double lon, double lat, int dir, double *ut)
{
	double h = *ut;
	for (int i = 0; i < 4; ++i) {
		const double n = d0 + h / 24.0;
		const double g = (357.529 + 0.98560028 * n) * RAD;
		const double q = 280.459 + 0.98564736 * n;
		const double L = (q + 1.915 * sin(g) + 0.020 * sin(2 * g)) * RAD;
		const double e = (23.439 - 0.00000036 * n) * RAD;
		const double ra = atan2(cos(e) * sin(L), cos(L)) / RAD;
		const double dec = asin(sin(e) * sin(L));
		double eqt = q - ra;                    /* equation of time, degrees */
		eqt -= 360.0 * floor(eqt / 360.0 + 0.5);
		/* -0.833°: refraction and the sun's radius at the horizon */
		const double c = (sin(-0.833 * RAD) - sin(lat * RAD) * sin(dec))
				/ (cos(lat * RAD) * cos(dec));
		if (c < -1.0 || c > 1.0) return 0;
		h = (180.0 - lon - eqt + dir * acos(c) / RAD) / 15.0;
	}
	*ut = h;
	return 1;
}

JNIEXPORT jintArray JNICALL Java_com_wellenix_lib_GEO_sunriset(JNIEnv *env, jclass cls,
		jint year, jint month, jint day, jdouble lon, jdouble lat, jint set)
{
	(void) cls;
	if (!(fabs(lat) <= 90.0 && fabs(lon) <= 180.0) || month < 1 || month > 12)
		return NULL;

	/* start from local noon of that date, in UT */
	const double d0 = j2000_day(year, month, day);
	double rise = 12.0 - set, fall = rise;
	if (!sun_event(d0, lon, lat, -1, &rise) || !sun_event(d0, lon, lat, 1, &fall))
		return NULL;

	jint r[2];
	r[0] = (jint) floor((rise + set) * 60.0 + 0.5);
	r[1] = (jint) floor((fall + set) * 60.0 + 0.5);
	for (int i = 0; i < 2; ++i) r[i] = ((r[i] % 1440) + 1440) % 1440;

	jintArray a = (*env)->NewIntArray(env, 2);
	if (a) (*env)->SetIntArrayRegion(env, a, 0, 2, r);
	return a;
}
