/*
 * Static helpers that drive the app under Robolectric. The StubServer class is started and stopped
 * through reflection. Service intents queued on the application shadow are delivered to one
 * ServiceController per service class, kept in a map shared by all tests. settle alternates that
 * delivery with running the main looper until both have been quiet for a while. reset destroys the
 * controllers and clears the map, so every test must call it after destroying its activity, or the
 * next test reuses old service instances. The view helpers collect the texts on screen, reading a
 * private text field for views that are not TextViews.
 */
package com.wellenix.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellenix.lib.widget.Label;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The host's part under Robolectric: starts the servers' stand-in, delivers the services the app
 * starts to one live instance each, and runs the main looper until the app's loads are done.
 */
public final class Host {

    /**
     * Holds one controller per service class. A controller is replaced when its service has
     * stopped itself, and the map keeps its entries across tests until reset clears them.
     */
    private static final HashMap<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Start ids keep growing across all services and tests, so every startCommand gets a fresh id.
     */
    private static int startId;

    /** The device clock starts at the real time, as the stand-in's answers do. */
    public static void clockToNow() {
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /** A private field's value, for state the app keeps no getter for. */
    public static Object field(Object o, String name) throws Exception {
        // getDeclaredField searches only the object's own runtime class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** WeatherServer's cleaner thread, which stops the service once its tasks expire. */
    public static Thread cleaner(WeatherServer s) throws Exception {
        // The cast yields null when the field holds null; reset checks for that case.
        return (Thread) field(s, "cleanerThread");
    }

    public static void startStub() throws Exception {
        // The class is loaded by name, so the tests need no compile-time link to it; its static
        // start method is passed 80.
        Class.forName("StubServer").getMethod("start", int.class).invoke(null, 80);
    }

    public static void stopStub() throws Exception {
        Class.forName("StubServer").getMethod("stop").invoke(null);
    }

    /** Hands each started service intent to its service, creating the service once. */
    @SuppressWarnings("unchecked")
    public static boolean deliverServices() throws Exception {
        boolean any = false;
        Intent i;
        // This drains the queue. getNextStartedService removes each intent, so every intent is
        // delivered once, and intents queued while the loop runs are picked up before it ends.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // The intent must name its component explicitly; a null component throws here.
            Class<? extends Service> c = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
            ServiceController<? extends Service> s = services.get(c);
            // A service that called stopSelf is treated as gone, so the next intent creates a
            // fresh instance. Otherwise the live instance receives the intent.
            if (s == null || shadowOf(s.get()).isStoppedBySelf()) {
                s = Robolectric.buildService(c, i).create();
                services.put(c, s);
            }
            // Runs with flags 0 and the next start id. Delivering even one intent makes the result
            // true, which settle counts as activity.
            s.withIntent(i).startCommand(0, ++startId);
            any = true;
        }
        return any;
    }

    /**
     * Returns null when no intent for that class has been delivered since the last reset. The
     * instance returned may already have stopped itself.
     */
    public static Service service(Class<? extends Service> c) {
        ServiceController<? extends Service> s = services.get(c);
        return s == null ? null : s.get();
    }

    /**
     * Ends the live services as the system would, so the next test starts them anew. A destroyed
     * WeatherServer's cleaner thread is woken so it ends now rather than minutes into a later test.
     */
    public static void reset() throws Exception {
        for (ServiceController<? extends Service> s : services.values()) {
            // onDestroy runs before the cleaner is woken. join waits at most 10 s and returns
            // quietly if the thread is still alive.
            s.destroy();
            if (s.get() instanceof WeatherServer) {
                Thread t = cleaner((WeatherServer) s.get());
                if (t != null) {
                    t.interrupt();
                    t.join(10000);
                }
            }
        }
        // With the map empty, the next deliverServices creates new instances. Idling then runs
        // whatever the destroyed services posted to the main looper.
        services.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper and the services until nothing has happened for quietMs. */
    public static void settle(long quietMs, long maxMs) throws Exception {
        // Example with the defaults 1500 and 30000: if the last activity happens at t=2000 ms, the
        // loop polls every 20 ms and returns at the first check after t=3500. If work never stops,
        // it gives up at 30 s without failing.
        final long end = System.currentTimeMillis() + maxMs;
        long lastBusy = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            boolean busy = deliverServices();
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                busy = true;
            }
            if (busy)
                lastBusy = System.currentTimeMillis();
            else if (System.currentTimeMillis() - lastBusy > quietMs)
                return;
            // The sleep gives the services' own threads time to work between checks.
            Thread.sleep(20);
        }
    }

    public static void settle() throws Exception {
        settle(1500, 30000);
    }

    /** The page view with this id in either of a PageSlider's two holders, or null. */
    public static View page(ViewGroup slider, int id) {
        for (int i = 0; i < slider.getChildCount(); i++) {
            // Each child of the slider is a holder whose first child is the page. An empty holder
            // yields null and is skipped.
            final View v = ((ViewGroup) slider.getChildAt(i)).getChildAt(0);
            if (v != null && v.getId() == id)
                return v;
        }
        return null;
    }

    /** The texts a person sees in a view tree: TextViews and Labels that are shown. */
    public static List<String> texts(View v) {
        final ArrayList<String> r = new ArrayList<>();
        collect(v, r);
        return r;
    }

    public static String text(View v) {
        if (v instanceof TextView)
            return ((TextView) v).getText().toString();
        try {
            // Any other view is read through a private String field named text, declared in its
            // own class. A missing field or a value of the wrong type becomes an
            // IllegalStateException.
            return (String) field(v, "text");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void collect(View v, List<String> r) {
        // A view counts only if isShown is true and part of it lies on screen. When either fails,
        // its whole subtree is skipped.
        if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect()))
            return;
        if (v instanceof TextView || v instanceof Label) {
            String t = text(v);
            // Null and empty texts are left out.
            if (t != null && t.length() > 0)
                r.add(t);
        }
        // Children are visited in order, so the texts come out in pre-order.
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int k = 0; k < g.getChildCount(); k++)
                collect(g.getChildAt(k), r);
        }
    }
}
