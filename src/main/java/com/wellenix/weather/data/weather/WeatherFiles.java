/*
 * Reads and writes the app's cached data as JSON text through ThisApplication file helpers: city
 * tree and leaf index, per-city weather, city positions, map indexes with PNG images, and
 * seen-alarm records. The loaders catch exceptions and return null, so callers see a missing file
 * and a corrupt file alike. The city index written by saveCities drives loadCityList, loadIndexes
 * and cleanOldFiles, while geo.dat, written by saveGeo, supplies the positions that loadCityList
 * and loadIndexes merge in. Paths are relative names built from the format constants at the end.
 */
package com.wellenix.weather.data.weather;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.wellenix.weather.ThisApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 持久化的工具集, 数据保存与加载
 * alarms.dat - 警报记录
 * cities.dat - 城市树
 * cities.idx - 选中城市的索引
 * geo.dat - 城市地理位置
 * weather/[code].dat - 某城市的天气数据
 * maps/[id].idx - 气象图索引
 * maps/[id].dat - 气象图
 * */
public final class WeatherFiles {

    /**
     * 读取气象数据
     * @param wi 城市
     * @return 气象数据 */
    public static WeatherCache loadWeatherCache(WeatherIndex wi) {
        // Any failure (missing file, bad JSON, or the constructor throwing) gives null, so a
        // corrupt cache looks the same as no cache. The file is keyed by wi.cityCode.
        WeatherCache wc = null;

        try {
            String filename = weatherPath(wi.cityCode);
            String json = ThisApplication.readFile(filename);
            wc = new WeatherCache(new JSONObject(json));
        } catch (Exception ex) {
            wc = null;
        }

        return wc;
    }

    /**
     * 读取气象图
     * @param map 气象图简单数据
     * @return 气象图 */
    public static WeatherMap loadWeatherMap(WeatherMap map) {
        try {
            String filename = mapIndexPath(map.id);
            String json = ThisApplication.readFile(filename);
            WeatherMap result = new WeatherMap(new JSONObject(json));

            // summary holds the image path that saveWeatherMap stored in the index, so the bitmap
            // is read from the file that method wrote; a missing file or a failed decode ends at
            // return null.
            File f = ThisApplication.getFile(result.summary);
            if (f.exists()) {
                result.bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                if (result.bitmap != null) {
                    return result;
                }
            }
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * 读取城市列表
     * @return 城市列表 */
    public static ArrayList loadCityList() {
        // The geo list may be null and is handed to every session as is. An empty or unreadable
        // index gives null, not an empty list.
        CachedCityList cityList = loadGeo();
        ArrayList<CityInfo> cityIndex = loadCityIndex();
        if (cityIndex != null && cityIndex.size() > 0) {
            ArrayList r = new ArrayList(cityIndex.size());
            for (CityInfo wi : cityIndex) {
                r.add(new WeatherSession(wi, cityList));
            }
            return r;
        }
        return null;
    }

    /**
     * 保存城市列表
     * @param c 城市列表 */
    public static void saveCities(CityCache c) {

        try {
            // Any exception ends the method silently; if writing the tree fails, the index is not
            // written either.
            String filename = CITIES_FILE;
            String json = c.toJson().toString();
            ThisApplication.writeFile(json, filename);

            // 将列表索引也保存
            filename = CITIES_INDEX_FILE;
            // From here c is the sorted leaf list, not the tree passed in; only leaves whose
            // hasCount is true enter the index, each as an object with keys c (code), n (name) and
            // p (path names).
            c = c.getLeavesSorted();

            JSONArray array = new JSONArray();
            int count = c.childCount();
            for (int i = 0; i < count; ++i) {
                CityCache cc = c.getChild(i);
                if (!cc.hasCount()) {
                    continue;
                }
                JSONObject obj = new JSONObject();
                obj.put("c", cc.getCode());
                obj.put("n", cc.getName());
                obj.put("p", cc.pathNames(true));
                array.put(obj);
            }
            ThisApplication.writeFile(array.toString(), filename);
        } catch (Exception ex) {
        }
    }

    /**
     * 保存气象数据
     * @param wi 城市
     * @param w 气象数据 */
    static void saveWeatherCache(WeatherIndex wi, WeatherCache w) {
        try {
            String filename = weatherPath(wi.cityCode);
            // Overwrites the whole file; WeatherLoadTask merges the older cache into w before
            // calling this.
            ThisApplication.writeFile(w.toJson().toString(), filename);
        } catch (Exception ex) {
        }
    }

    /**
     * 警报是否已看过
     * @param key 警报键（id + 消息）
     * @return 已看过且未过期时返回 true */
    public static boolean isAlarmSeen(String key) {

        // A null or empty key is never seen. The alarm file is reloaded from disk on every
        // call.
        if (!TextUtils.isEmpty(key)) {
            HashTimeCache ht = HashTimeCache.load(ALARMS_FILE);
            if (null != ht && ht.isFresh(key))
                return true;
        }
        return false;
    }

    /**
     * 保存城市地理位置信息
     * @param wi WeatherIndex
     * */
    static void saveGeo(WeatherIndex wi) {
        // The stored list, which may be null, is passed with wi to CachedCityList.upsert, and the
        // list it returns replaces geo.dat in full.
        CachedCityList ccl = loadGeo();

        try {
            ccl = CachedCityList.upsert(ccl, wi);
            JSONArray array = new JSONArray();
            for (CityEntry e : (ArrayList<CityEntry>) ccl.entries) {
                JSONObject obj = new JSONObject();
                obj.put("c", e.code);
                // City id and station code are written only when not empty. Code and position are always
                // written.
                WeatherInfo.putIfNotEmpty(obj, "a", e.cityId);
                WeatherInfo.putIfNotEmpty(obj, "s", e.stationCode);
                obj.put("x", e.posX);
                obj.put("y", e.posY);
                array.put(obj);
            }
            ThisApplication.writeFile(array.toString(), GEO_FILE);
        }
        catch (Exception ex) { }
    }

    /**
     * 保存气象图
     * @param map 气象图管理对象 */
    static void saveWeatherMap(WeatherMap map) {

        try {
            // summary is set before the index is written, so the index records the image path that
            // loadWeatherMap later opens.
            map.summary = mapDataPath(map.id);
            ThisApplication.writeFile(map.toJson().toString(), mapIndexPath(map.id));

            if (map.bitmap != null) {
                File f = ThisApplication.getFile(map.summary);
                FileOutputStream out = new FileOutputStream(f);
                try {
                    // PNG is lossless, so the quality argument does not change the output.
                    map.bitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
                } finally {
                    out.close();
                }
            }
        }
        catch (Exception ex) { }
        finally {
            // This runs whether or not the save worked: the bitmap is recycled and cleared, so
            // after this call map carries no image and must be reloaded through loadWeatherMap.
            if (map.bitmap != null) {
                map.bitmap.recycle();
                map.bitmap = null;
                System.gc();
            }
        }
    }

    /**
     * 标记警报已看过
     * @param key 警报键（id + 消息） */
    public static void markAlarmSeen(String key) {
        if (!TextUtils.isEmpty(key)) {
            // Empty keys are skipped, as in isAlarmSeen; if the alarm file cannot be loaded,
            // nothing is marked.
            HashTimeCache a = HashTimeCache.load(ALARMS_FILE);
            if (a != null) {
                a.markFetched(key);
            }
        }
    }

    /**
     * 加载城市基本信息包括位置信息
     * @return 城市信息 */
    public static WeatherIndex[] loadIndexes() {
        CachedCityList ccl = loadGeo();
        ArrayList<CityInfo> cityIndex = WeatherFiles.loadCityIndex();
        // Only an unreadable index gives null; an empty index is still passed to
        // WeatherIndex.createAll together with the geo list, which may be null.
        if (cityIndex != null) {
            return WeatherIndex.createAll(cityIndex, ccl);
        }
        return null;
    }

    /**
     * 读取城市索引
     * @return 城市列表索引 */
    public static ArrayList loadCityIndex() {
        // Stays null when the file is missing or its JSON fails to parse.
        ArrayList cityIndex = null;

        try {
            String json = ThisApplication.readFile(CITIES_INDEX_FILE);
            cityIndex = CityInfo.parseList(new JSONArray(json));
        }
        catch (Exception ex) { }

        return cityIndex;
    }

    /**
     * 读取城市的树状信息
     * @return 城市树 */
    public static CityCache loadCities() {
        CityCache c = null;
        try {
            String json = ThisApplication.readFile(CITIES_FILE);
            c = CityCache.fromJson(new JSONObject(json));
        }
        catch (Exception ex) { }
        return c;
    }

    /**
     * 清除 weather 目录下不在城市索引中的文件
     * @return 如果清理完成, true */
    public static boolean cleanOldFiles() {
        // 读取最近一次的城市列表索引
        // 列表中的文件是需要保留的, 其它一律删除之
        ArrayList<CityInfo> cityIndex = loadCityIndex();
        // Names are matched as "<code>.dat", the form weatherPath builds. If the index cannot be
        // read, keeps stays empty and every file in the weather directory is deleted. Example:
        // index codes A and B keep A.dat and B.dat and remove anything else.
        HashSet<String> keeps = new HashSet<String>();

        if (cityIndex != null)
            for (CityInfo wi : cityIndex)
                keeps.add(String.format("%s.dat", wi.getCode()));

        // weatherPath("x") gives weather/x.dat; only its parent, the weather directory, is used.
        File d = ThisApplication.getFile(weatherPath("x")).getParentFile();
        if (d != null) {
            String[] filenames = d.list();
            if (filenames != null) {
                for (String filename : filenames) {
                    if (!keeps.contains(filename)) {
                        File f = new File(d, filename);
                        // The delete result is not checked, and the method returns true in every
                        // case.
                        f.delete();
                        Log.d("csw.server", String.format("delete old file: %s", filename));
                    }
                }
            }
        }

        return true;
    }

    /**
     * 保存警报信息（只写入未过期的记录） */
    public static void saveAlarms() {
        HashTimeCache.save(ALARMS_FILE);
    }

    /**
     * With name "101" this gives weather/101.dat.
     */
    private static String weatherPath(String name) {
        return String.format(WEATHER_FILE_FORMAT, name);
    }

    /**
     * With id 3 this gives maps/3.idx; mapDataPath gives maps/3.dat for the image.
     */
    private static String mapIndexPath(int id) {
        return String.format(MAP_INDEX_FORMAT, id);
    }

    private static String mapDataPath(int id) {
        return String.format(MAP_DATA_FORMAT, id);
    }

    /**
     * Null when geo.dat is missing or cannot be parsed; callers pass that null on.
     */
    private static CachedCityList loadGeo() {
        CachedCityList r = null;

        try {
            String json = ThisApplication.readFile(GEO_FILE);
            r = new CachedCityList(new JSONArray(json));
        } catch (Exception ex) {
        }
        return r;
    }

    private static final String ALARMS_FILE = "alarms.dat";

    private static final String CITIES_INDEX_FILE = "cities.idx";
    private static final String CITIES_FILE = "cities.dat";

    private static final String WEATHER_FILE_FORMAT = "weather/%s.dat";

    private static final String MAP_INDEX_FORMAT = "maps/%d.idx";
    private static final String MAP_DATA_FORMAT = "maps/%d.dat";

    private static final String GEO_FILE = "geo.dat";
}
