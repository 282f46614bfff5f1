/*
 * Records when each string key was last fetched, so callers can skip a refetch for 18 hours. load
 * lazily creates one shared instance from a JSON file of hash and time pairs. markFetched stamps a
 * key with the current time, and isFresh checks a key's age and evicts stale stamps. save writes
 * the fresh stamps back and drops the instance, so the next load rereads the file.
 */
package com.wellenix.weather.data.weather;

import android.os.Build;
import android.util.SparseArray;

import com.wellenix.weather.ThisApplication;
import com.wellenix.weather.data.TimeManager;

import org.json.JSONArray;
import org.json.JSONObject;

final class HashTimeCache {

    private static final int MAX_ITEMS = 50;
    private static final long CACHE_TIME = 18 * TimeManager.ONE_HOUR_MS;
    private static final String KEY_HASH = "h";
    private static final String KEY_TIME = "t";

    /**
     * SparseArray.removeAt exists only from API level 11, so older devices delete by key instead.
     */
    private static final boolean HAS_REMOVE_AT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    /**
     * Keys are String.hashCode() of the key, so two keys with the same hash share one timestamp.
     */
    private SparseArray entries;
    private HashTimeCache(SparseArray map) {
        entries = map;
    }
    private static HashTimeCache instance;
    static HashTimeCache load(String cacheFile) {
        if (null == instance) {
            // The map is created before the try, so a parse failure partway through keeps the
            // pairs already read.
            SparseArray map = new SparseArray(MAX_ITEMS / 3);
            try {
                JSONArray array = new JSONArray(ThisApplication.readFile(cacheFile));
                // Reads at most MAX_ITEMS entries, the first ones of the array, walking from the
                // last of them down to index 0.
                for (int n = Math.min(array.length(), MAX_ITEMS); --n >= 0;) {
                    JSONObject json = array.getJSONObject(n);
                    map.put(json.getInt(KEY_HASH), json.getLong(KEY_TIME));
                }
            } catch (Exception e) {
                // start with an empty cache
            }
            instance = new HashTimeCache(map);
        }
        return instance;
    }

    static void save(String cacheFile) {
        if (null != instance) {
            SparseArray cache = instance.entries;
            try {
                JSONArray array = new JSONArray();
                final long currentTime = TimeManager.currentMillis();
                // Walks from the highest key downward and stops after MAX_ITEMS items. A stamp is
                // kept only if its age is above zero and below CACHE_TIME, so future-dated stamps
                // are dropped as well.
                for (int i = cache.size(); --i >= 0 && array.length() < MAX_ITEMS;) {
                    final int key = cache.keyAt(i);
                    final long time = (Long)cache.valueAt(i);
                    final long dt = currentTime - time;
                    if (dt > 0 && dt < CACHE_TIME) {
                        JSONObject item = new JSONObject();
                        item.put(KEY_HASH, key).put(KEY_TIME, time);
                        array.put(item);
                    }
                }
                ThisApplication.writeFile(array.toString(), cacheFile);
                // The instance is cleared only after a successful write. If writing throws, the
                // in-memory instance stays in use.
                instance = null;
            } catch (Exception e) {
            }
        }
    }
    final void markFetched(String key) {
        if (null != entries) {
            entries.put(key.hashCode(), TimeManager.currentMillis());
        }
    }
    /**
     * Example: a stamp 17 hours old returns true. A stamp 19 hours old, or one dated after the
     * current time, is removed and the method returns false.
     */
    final boolean isFresh(String key) {
        if (null != entries) {
            final long currentTime = TimeManager.currentMillis();
            final int codeHash = key.hashCode();
            int index = entries.indexOfKey(codeHash);
            if  (index >= 0) {
                final long dt = currentTime - (Long)entries.valueAt(index);
                if (dt > 0 && dt < CACHE_TIME) {
                    return true;
                }
                if (HAS_REMOVE_AT) {
                    entries.removeAt(index);
                } else {
                    entries.delete(codeHash);
                }
            }
            // drop expired entries while the cache is over its limit
            prune:
            for (index = 0;;) {
                // index is set to 0 only once, and continue prune keeps its value. After a
                // removal, the element that shifted into the same slot is checked next. The loop
                // stops at the end of the array or at the limit, so fresh entries above MAX_ITEMS
                // stay.
                for (int size = entries.size(); size > MAX_ITEMS && index < size;) {
                    final long dt = currentTime - (Long)entries.valueAt(index);
                    if (dt <= 0 || dt >= CACHE_TIME) {
                        if (HAS_REMOVE_AT) {
                            entries.removeAt(index);
                            continue prune;
                        }
                        entries.delete(entries.keyAt(index));
                        continue prune;
                    }
                    ++index;
                }
                break;
            }
        }
        return false;
    }
}
