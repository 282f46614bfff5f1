/*
 * MapView natives: a plain stand-in for the GL map renderer, not the renderer itself.
 * It draws nothing (no GL is linked) and treats the 39 regions (ids 1..39, the order of
 * theme_cnmap_cities) as the cells of a fixed 6 x 7 grid over the view: a tap on a cell
 * calls back MapView.onViewClick(false, id). Only the UI thread calls in, so the touch state
 * is one static record.
 */
#include <jni.h>

#define COLS 6
#define ROWS 7
#define REGIONS 39

enum { ACTION_DOWN = 0, ACTION_UP = 1, ACTION_MOVE = 2, ACTION_CANCEL = 3 };

static struct {
	int regions;          /* regions named by the theme, at most REGIONS */
	int down, drag;       /* a press is going on; it moved past the touch slop */
	float x, y;           /* where it started */
} touch = { REGIONS, 0, 0, 0, 0 };

#define FN(name) Java_com_wellenix_weather_ui_citypicker_MapView_##name

/* Keeps only the number of regions (MapTheme.cities); no reference to the theme. */
JNIEXPORT void JNICALL FN(setMapTheme)(JNIEnv *env, jobject self, jobject theme)
{
	(void) self;
	touch.regions = REGIONS;
	if (!theme) return;
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, theme), "cities",
			"[Ljava/lang/String;");
	jobject a = f ? (*env)->GetObjectField(env, theme, f) : NULL;
	if (a) {
		const int n = (*env)->GetArrayLength(env, (jarray) a);
		touch.regions = n < REGIONS ? n : REGIONS;
		(*env)->DeleteLocalRef(env, a);
	}
	(*env)->ExceptionClear(env);
}

/* The stand-in shows no titles: the pixels are dropped and the Bitmap is not kept. */
JNIEXPORT void JNICALL FN(setTitleBitmap)(JNIEnv *env, jobject self, jint id, jobject bitmap)
{
	(void) env; (void) self; (void) id; (void) bitmap;
}

static int call_int(JNIEnv *env, jobject o, const char *name, int *out)
{
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), name, "()I");
	if (!m) return 0;
	*out = (*env)->CallIntMethod(env, o, m);
	return !(*env)->ExceptionCheck(env);
}

static int call_float(JNIEnv *env, jobject o, const char *name, float *out)
{
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), name, "()F");
	if (!m) return 0;
	*out = (*env)->CallFloatMethod(env, o, m);
	return !(*env)->ExceptionCheck(env);
}

/* Region id under (x, y) in a w x h view, or 0 for none. */
static int cell_at(float x, float y, int w, int h)
{
	if (w <= 0 || h <= 0 || x < 0 || y < 0 || x >= w || y >= h) return 0;
	const int id = (int) (y * ROWS / h) * COLS + (int) (x * COLS / w) + 1;
	return id <= touch.regions ? id : 0;
}

JNIEXPORT jboolean JNICALL FN(dispatchTouchEvent)(JNIEnv *env, jobject self, jobject ev)
{
	int action, w, h;
	float x, y;
	if (!ev || !call_int(env, ev, "getActionMasked", &action)
			|| !call_float(env, ev, "getX", &x) || !call_float(env, ev, "getY", &y))
		return JNI_FALSE;

	switch (action) {
	case ACTION_DOWN:
		touch.down = 1;
		touch.drag = 0;
		touch.x = x;
		touch.y = y;
		return JNI_TRUE;
	case ACTION_MOVE:
		if (touch.down && !touch.drag) {
			jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "TOUCHSLOP", "I");
			if (!f) return JNI_FALSE;
			const int slop = (*env)->GetIntField(env, self, f);
			const float dx = x - touch.x, dy = y - touch.y;
			touch.drag = dx * dx + dy * dy > (float) slop * slop;
		}
		return touch.down ? JNI_TRUE : JNI_FALSE;
	case ACTION_UP: {
		if (!touch.down) return JNI_FALSE;
		touch.down = 0;
		if (touch.drag || !call_int(env, self, "getWidth", &w) || !call_int(env, self, "getHeight", &h))
			return JNI_TRUE;
		const int id = cell_at(x, y, w, h);
		if (id > 0) {   /* never a click on id <= 0 */
			jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "onViewClick", "(ZI)V");
			if (m) (*env)->CallVoidMethod(env, self, m, JNI_FALSE, id);
		}
		return JNI_TRUE;
	}
	case ACTION_CANCEL:
		touch.down = 0;
		return JNI_TRUE;
	default:
		return touch.down ? JNI_TRUE : JNI_FALSE;
	}
}

JNIEXPORT void JNICALL FN(onDrawFrame)(JNIEnv *env, jobject self, jobject gl)
{
	(void) env; (void) self; (void) gl;
}

JNIEXPORT void JNICALL FN(onSurfaceChanged)(JNIEnv *env, jobject self, jobject gl, jint w, jint h)
{
	(void) env; (void) self; (void) gl; (void) w; (void) h;
}

JNIEXPORT void JNICALL FN(onSurfaceCreated)(JNIEnv *env, jobject self, jobject gl, jobject config)
{
	(void) env; (void) self; (void) gl; (void) config;
}
