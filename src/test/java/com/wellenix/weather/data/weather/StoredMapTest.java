/*
 * Round-trips one map through WeatherFiles. Saving writes the JSON index and the picture, and
 * loading rebuilds id, name, update time and bitmap. Edits to the index file then show how a load
 * reacts to a moved picture or to broken JSON.
 */
package com.wellenix.weather.data.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.wellenix.weather.ThisApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stored map: maps/{id}.idx names the picture file maps/{id}.dat; only a whole pair loads. */
@RunWith(RobolectricTestRunner.class)
public class StoredMapTest {

    @Test
    public void indexAndPictureMakeAStoredMap() throws Exception {
        WeatherMap m = new WeatherMap(20, "降水量");
        m.bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.RGB_565);
        m.updateTime = 1720806000000L;
        WeatherFiles.saveWeatherMap(m);
        assertFalse(m.hasBitmap()); // what the service broadcasts carries no picture

        JSONObject idx = new JSONObject(ThisApplication.readFile("maps/20.idx"));
        // JSONObject.toString writes the slash of the picture path as \/.
        assertEquals("{\"t\":20,\"s\":1720806000000,\"n\":\"降水量\",\"f\":\"maps\\/20.dat\"}", idx.toString());
        WeatherMap r = WeatherFiles.loadWeatherMap(new WeatherMap(20, ""));
        assertEquals("20 降水量 1720806000000 40", r.getId() + " " + r.getName() + " " + r.updateTime + " " + r.getBitmap().getWidth());
        // Nothing was saved for id 10, so loading it gives null.
        assertNull(WeatherFiles.loadWeatherMap(new WeatherMap(10, "")));

        // the index follows "f" to the picture; a picture that is gone or an index that is no JSON
        // leave nothing stored
        ThisApplication.writeFile(idx.put("f", "maps/x.dat").toString(), "maps/20.idx");
        assertNull(WeatherFiles.loadWeatherMap(m));
        // Moving the picture to the name the index now points at makes the same index load again.
        assertTrue(ThisApplication.getFile("maps/20.dat").renameTo(ThisApplication.getFile("maps/x.dat")));
        assertEquals(40, WeatherFiles.loadWeatherMap(m).getBitmap().getWidth());
        // A cut-off JSON object.
        ThisApplication.writeFile("{\"t\":20,", "maps/20.idx");
        assertNull(WeatherFiles.loadWeatherMap(m));
    }
}
