/*
 * Lunar calendar for LunarDate: lunar months from a table, solar terms computed from the
 * sun's apparent longitude (truncated VSOP87, Meeus "Astronomical Algorithms" ch. 25/32),
 * seasonal markers (三伏, 数九, 入梅/出梅) from the terms and the day's stem/branch.
 *
 * A LunarDate keeps one int, nativeHandle: days since 1901-02-19 (lunar 1901-01-01), or -1.
 * Numbering shared with res/values/calendar_terms.xml:
 *   jieqi   1 小寒, 2 大寒, 3 立春 ... 12 夏至 ... 24 冬至 (0 = none)
 *   shiling 1 初伏, 2 中伏, 3 末伏, 4..12 一九..九九, 13 入梅, 14 出梅 (0 = none)
 */
#include <jni.h>
#include <math.h>

#ifndef M_PI
#define M_PI 3.14159265358979323846
#endif

#define FIRST_YEAR 1901         /* first lunar year in the table */
#define START_YEAR 1902         /* Gregorian years offered to Java */
#define END_YEAR   2037

/*
 * Lunar years 1901..2038: bits 15..4 are months 1..12 (set = 30 days, else 29), bits 3..0 the
 * leap month (0 = none), bit 16 set when the leap month has 30 days.
 */
static const int LUNAR_INFO[] = {
	0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, /* 1901 */
	0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977,
	0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
	0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
	0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
	0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
	0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
	0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
	0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570,
	0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0,
	0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, /* 2000 */
	0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930,
	0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530,
	0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520       /* ..2038 */
};
#define NYEARS ((int) (sizeof LUNAR_INFO / sizeof LUNAR_INFO[0]))

/* Days since 1970-01-01 of a Gregorian date (proleptic, any year). */
static int epoch_day(int y, int m, int d)
{
	y -= m <= 2;
	const int era = (y >= 0 ? y : y - 399) / 400;
	const int yoe = y - era * 400;
	const int doy = (153 * (m + (m > 2 ? -3 : 9)) + 2) / 5 + d - 1;
	return era * 146097 + yoe * 365 + yoe / 4 - yoe / 100 + doy - 719468;
}

/* Gregorian year of an epoch day. */
static int year_of(int ed)
{
	int y = 1970 + (int) floor(ed / 365.2425);
	while (epoch_day(y, 1, 1) > ed) --y;
	while (epoch_day(y + 1, 1, 1) <= ed) ++y;
	return y;
}

#define BASE_DAY epoch_day(FIRST_YEAR, 2, 19)

static int leap_month(int info) { return info & 0xf; }
static int month_days(int info, int m) { return (info & (0x10000 >> m)) ? 30 : 29; }
static int leap_days(int info) { return leap_month(info) ? ((info & 0x10000) ? 30 : 29) : 0; }

static int year_days(int info)
{
	int n = leap_days(info);
	for (int m = 1; m <= 12; ++m) n += month_days(info, m);
	return n;
}

typedef struct { int year, month, day, leap, last; } lunar_t;

/* Splits a handle into lunar year/month/day; returns 0 for -1 or past the table. */
static int lunar_of(int h, lunar_t *r)
{
	if (h < 0) return 0;
	for (int i = 0; i < NYEARS; ++i) {
		const int info = LUNAR_INFO[i], yd = year_days(info);
		if (h >= yd) { h -= yd; continue; }
		r->year = FIRST_YEAR + i;
		r->last = h == yd - 1;
		for (int m = 1; m <= 12; ++m) {
			int n = month_days(info, m);
			if (h < n) { r->month = m; r->day = h + 1; r->leap = 0; return 1; }
			h -= n;
			if (m == leap_month(info)) {
				n = leap_days(info);
				if (h < n) { r->month = m; r->day = h + 1; r->leap = 1; return 1; }
				h -= n;
			}
		}
	}
	return 0;
}

static int table_days(void)
{
	int n = 0;
	for (int i = 0; i < NYEARS; ++i) n += year_days(LUNAR_INFO[i]);
	return n;
}

/* ---- Sun ---- */

/* Leading terms of VSOP87 for the Earth's heliocentric longitude: A (1e-8 rad), B, C. */
static const double L0[][3] = {
	{175347046, 0, 0}, {3341656, 4.6692568, 6283.0758500}, {34894, 4.6261, 12566.1517},
	{3497, 2.7441, 5753.3849}, {3418, 2.8289, 3.5231}, {3136, 3.6277, 77713.7715},
	{2676, 4.4181, 7860.4194}, {2343, 6.1352, 3930.2097}, {1324, 0.7425, 11506.7698},
	{1273, 2.0371, 529.6910}, {1199, 1.1096, 1577.3435}, {990, 5.233, 5884.927},
	{902, 2.045, 26.298}, {857, 3.508, 398.149}, {780, 1.179, 5223.694},
	{753, 2.533, 5507.553}, {505, 4.583, 18849.228}, {492, 4.205, 775.523},
	{357, 2.920, 0.067}, {317, 5.849, 11790.629}, {284, 1.899, 796.298},
	{271, 0.315, 10977.079}, {243, 0.345, 5486.778}, {206, 4.806, 2544.314},
	{205, 1.869, 5573.143}, {202, 2.458, 6069.777}, {156, 0.833, 213.299},
	{132, 3.411, 2942.463}, {126, 1.083, 20.775}, {115, 0.645, 0.980},
	{103, 0.636, 4694.003}, {102, 0.976, 15720.839}, {102, 4.267, 7.114},
	{99, 6.21, 2146.17}, {98, 0.68, 155.42}, {86, 5.98, 161000.69}, {85, 1.30, 6275.96},
	{85, 3.67, 71430.70}, {80, 1.81, 17260.15}, {79, 3.04, 12036.46}, {75, 1.76, 5088.63},
	{74, 3.50, 3154.69}, {74, 4.68, 801.82}, {70, 0.83, 9437.76}, {62, 3.98, 8827.39},
	{61, 1.82, 7084.90}, {57, 2.78, 6286.60}, {56, 4.39, 14143.50}, {56, 3.47, 6279.55},
	{52, 0.19, 12139.55}, {52, 1.33, 1748.02}, {51, 0.28, 5856.48}, {49, 0.49, 1194.45},
	{41, 5.37, 8429.24}, {41, 2.40, 19651.05}, {39, 6.17, 10447.39}, {37, 6.04, 10213.29},
	{37, 2.57, 1059.38}, {36, 1.71, 2352.87}, {36, 1.78, 6812.77}, {33, 0.59, 17789.85},
	{30, 0.44, 83996.85}, {30, 2.74, 1349.87}, {25, 3.16, 4690.48}
};
static const double L1[][3] = {
	{628331966747.0, 0, 0}, {206059, 2.678235, 6283.075850}, {4303, 2.6351, 12566.1517},
	{425, 1.590, 3.523}, {119, 5.796, 26.298}, {109, 2.966, 1577.344}, {93, 2.59, 18849.23}
};
static const double L2[][3] = { {52919, 0, 0}, {8720, 1.0721, 6283.0758}, {309, 0.867, 12566.152} };
static const double L3[][3] = { {289, 5.844, 6283.076}, {35, 0, 0} };

#define SERIES(s, t) series(s, (int) (sizeof s / sizeof s[0]), t)
static double series(const double (*s)[3], int n, double t)
{
	double v = 0;
	for (int i = 0; i < n; ++i) v += s[i][0] * cos(s[i][1] + s[i][2] * t);
	return v;
}

#define DEG (M_PI / 180.0)

/* Apparent geocentric longitude of the sun in degrees [0, 360) at Julian ephemeris day jde. */
static double sun_longitude(double jde)
{
	const double t = (jde - 2451545.0) / 365250.0, T = t * 10;
	const double L = (SERIES(L0, t) + t * (SERIES(L1, t) + t * (SERIES(L2, t)
			+ t * SERIES(L3, t)))) * 1e-8;
	const double R = 1.00014 + 0.016707 * cos(3.0984635 + 6283.07585 * t)
			+ 0.00014 * cos(3.05525 + 12566.1517 * t);
	/* nutation in longitude (leading IAU 1980 terms, 1e-4"); below, arcseconds: IAU 2000
	 * precession-rate correction and aberration */
	const double D = (297.85036 + 445267.11148 * T) * DEG, M = (357.52772 + 35999.05034 * T) * DEG;
	const double Mm = (134.96298 + 477198.867398 * T) * DEG, F = (93.27191 + 483202.017538 * T) * DEG;
	const double om = (125.04452 - 1934.136261 * T) * DEG;
	const double dpsi = ((-171996 - 174.2 * T) * sin(om) + (-13187 - 1.6 * T) * sin(2 * (F - D + om))
			+ (-2274 - 0.2 * T) * sin(2 * (F + om)) + 2062 * sin(2 * om) + (1426 - 3.4 * T) * sin(M)
			+ 712 * sin(Mm) - 517 * sin(2 * (F - D + om) + M) - 386 * sin(2 * F + om)
			- 301 * sin(Mm + 2 * (F + om)) + 217 * sin(2 * (F - D + om) - M) - 158 * sin(Mm - 2 * D)
			+ 129 * sin(2 * (F - D) + om) + 123 * sin(2 * (F + om) - Mm)) * 1e-4;
	const double lon = L / DEG + 180.0 + (dpsi - 0.29965 * T - 20.4898 / R) / 3600.0;
	return fmod(fmod(lon, 360.0) + 360.0, 360.0);
}

/* TT - UT in seconds: Espenak & Meeus polynomials to 2005, then near the observed values. */
static double delta_t(double y)
{
	double t;
	if (y < 1920) { t = y - 1900; return -2.79 + t * (1.494119 + t * (-0.0598939 + t * (0.0061966 - 0.000197 * t))); }
	if (y < 1941) { t = y - 1920; return 21.20 + t * (0.84493 + t * (-0.0761 + t * 0.0020936)); }
	if (y < 1961) { t = y - 1950; return 29.07 + 0.407 * t - t * t / 233 + t * t * t / 2547; }
	if (y < 1986) { t = y - 1975; return 45.45 + 1.067 * t - t * t / 260 - t * t * t / 718; }
	if (y < 2005) { t = y - 2000; return 63.86 + t * (0.3345 + t * (-0.060374 + t * (0.0017275 + t * (0.000651814 + t * 0.00002373599)))); }
	if (y < 2020) return 64.7 + 0.31 * (y - 2005);
	return 69.35 + 0.1 * (y - 2020);
}

/* Epoch day (UTC+8) of solar term k (1 = 小寒 at 285° ... 24 = 冬至 at 270°) of Gregorian year y. */
static int term_day(int y, int k)
{
	const double target = fmod(285.0 + 15.0 * (k - 1), 360.0);
	double jd = epoch_day(y, 1, 6) + 2440587.5 + 15.22 * (k - 1);
	for (int i = 0; i < 10; ++i) {
		double d = target - sun_longitude(jd);
		d -= 360.0 * floor(d / 360.0 + 0.5);
		jd += d / 0.9856;
		if (fabs(d) < 1e-7) break;
	}
	jd -= delta_t(y + (k - 0.5) / 24.0) / 86400.0;
	return (int) floor(jd - 2440587.5 + 8.0 / 24.0);
}

/* Solar term (1..24) falling on epoch day ed, or 0. */
static int jieqi_of(int ed)
{
	const int y = year_of(ed);
	int k = (int) ((ed - epoch_day(y, 1, 6)) / 15.22) + 1;
	for (int j = k - 1; j <= k + 1; ++j)
		if (j >= 1 && j <= 24 && term_day(y, j) == ed) return j;
	return 0;
}

/* Sexagenary index of an epoch day: 2000-01-01 was 戊午 (54). */
static int gz_day(int ed)
{
	int g = (ed - epoch_day(2000, 1, 1) + 54) % 60;
	return g < 0 ? g + 60 : g;
}

/* First day on or after ed whose stem is s (0 = 甲) or, with s < 0, whose branch is -1-s. */
static int next_gz(int ed, int s)
{
	while (s >= 0 ? gz_day(ed) % 10 != s : gz_day(ed) % 12 != -1 - s) ++ed;
	return ed;
}

#define GENG 6   /* 庚 */
#define BING 2   /* 丙 */
#define WEI  (-1 - 7)  /* 未 */

/* Seasonal marker starting on epoch day ed (see the numbering at the top), or 0. */
static int shiling_of(int ed)
{
	const int y = year_of(ed);
	/* 数九: 一九 on 冬至 (of this or last year), then every 9 days */
	for (int yy = y - 1; yy <= y; ++yy) {
		const int n = ed - term_day(yy, 24);
		if (n >= 0 && n < 81 && n % 9 == 0) return 4 + n / 9;
	}
	const int m = (ed - epoch_day(y, 1, 1)) / 30;   /* rough month, 0-based */
	if (m >= 5 && m <= 8) {
		const int xz = term_day(y, 12), chufu = next_gz(xz, GENG) + 20;  /* 3rd 庚 from 夏至 */
		if (ed == chufu) return 1;
		if (ed == chufu + 10) return 2;
		if (ed == next_gz(term_day(y, 15), GENG)) return 3;     /* 1st 庚 from 立秋 */
		if (ed == next_gz(term_day(y, 11) + 1, BING)) return 13; /* 1st 丙 after 芒种 */
		if (ed == next_gz(term_day(y, 13) + 1, WEI)) return 14;  /* 1st 未 after 小暑 */
	}
	return 0;
}

/* ---- JNI ---- */

static int handle(JNIEnv *env, jobject self)
{
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "nativeHandle", "I");
	return f ? (*env)->GetIntField(env, self, f) : -1;
}

static int lunar(JNIEnv *env, jobject self, lunar_t *r)
{
	return lunar_of(handle(env, self), r);
}

#define FN(name) Java_com_wellenix_weather_data_calendar_LunarDate_##name

JNIEXPORT void JNICALL FN(nativeAttach)(JNIEnv *env, jobject self, jint year, jint yearday)
{
	int h = -1;
	if (year >= FIRST_YEAR && year <= FIRST_YEAR + NYEARS) {
		h = epoch_day(year, 1, 1) + yearday - BASE_DAY;
		if (h < 0 || h >= table_days()) h = -1;
	}
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "nativeHandle", "I");
	if (f) (*env)->SetIntField(env, self, f, h);
}

JNIEXPORT jint JNICALL FN(nativeGetGZYear)(JNIEnv *env, jobject self)
{
	lunar_t l;
	return lunar(env, self, &l) ? (l.year - 4) % 60 : -1;   /* 1984 was 甲子 */
}

JNIEXPORT jint JNICALL FN(nativeGetGZDay)(JNIEnv *env, jobject self)
{
	const int h = handle(env, self);
	return h < 0 ? -1 : gz_day(h + BASE_DAY);
}

JNIEXPORT jint JNICALL FN(nativeGetLunarMonth)(JNIEnv *env, jobject self)
{
	lunar_t l;
	return lunar(env, self, &l) ? l.month : -1;
}

JNIEXPORT jint JNICALL FN(nativeGetLunarDayOfMonth)(JNIEnv *env, jobject self)
{
	lunar_t l;
	return lunar(env, self, &l) ? l.day : -1;
}

/* The 15th, the usual full-moon day (the true full moon falls on the 14th..17th). */
JNIEXPORT jboolean JNICALL FN(nativeIsFullMoon)(JNIEnv *env, jobject self)
{
	lunar_t l;
	return lunar(env, self, &l) && l.day == 15;
}

JNIEXPORT jboolean JNICALL FN(nativeIsLastDayOfLunarYear)(JNIEnv *env, jobject self)
{
	lunar_t l;
	return lunar(env, self, &l) && l.last;
}

JNIEXPORT jboolean JNICALL FN(nativeIsLeapMonth)(JNIEnv *env, jobject self)
{
	lunar_t l;
	return lunar(env, self, &l) && l.leap;
}

JNIEXPORT jint JNICALL FN(nativegetJieqi)(JNIEnv *env, jobject self)
{
	const int h = handle(env, self);
	return h < 0 ? 0 : jieqi_of(h + BASE_DAY);
}

JNIEXPORT jint JNICALL FN(nativegetShiling)(JNIEnv *env, jobject self)
{
	const int h = handle(env, self);
	return h < 0 ? 0 : shiling_of(h + BASE_DAY);
}

JNIEXPORT jint JNICALL FN(nativeGetStartYear)(JNIEnv *env, jclass cls)
{
	(void) env; (void) cls;
	return START_YEAR;
}

JNIEXPORT jint JNICALL FN(nativeGetEndYear)(JNIEnv *env, jclass cls)
{
	(void) env; (void) cls;
	return END_YEAR;
}
