/*
 * Checks two parsing helpers under Robolectric. ChangeDateFormat must turn server date strings
 * into readable day-month text and pass any other text through unchanged. PlaceJSONParser must
 * turn each autocomplete prediction into one map.
 */
package com.fenmelio.employer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenmelio.employer.utils.ChangeDateFormat;
import com.fenmelio.employer.utils.PlaceJSONParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

/** Robolectric only for org.json, which the Android jar stubs out. */
@RunWith(RobolectricTestRunner.class)
public class ParsingTest {

    @Test
    public void serverDatesBecomeReadableAndOtherTextIsKept() {
        assertEquals("12 Dec 2026", ChangeDateFormat.getDateMonthFromDate("2026-12-12 20:30:00"));
        assertEquals("05 Jan 2027", ChangeDateFormat.getDateMonthFromDate("2027-01-05"));
        assertEquals("12 Dec 2026, 08:30 PM", ChangeDateFormat.getNewDateTimeFromDate("2026-12-12 20:30:00"));
        // A date without a time must give the date alone, with no time part added.
        assertEquals("05 Jan 2027", ChangeDateFormat.getNewDateTimeFromDate("2027-01-05"));
        // Text that fits neither server pattern must come back unchanged from both methods. The
        // cases are empty text, a timestamp without seconds, and an out-of-range month and day.
        for (String text : new String[]{"", "soon", "2026-12-12 20:30", "2026-13-40"}) {
            assertEquals(text, ChangeDateFormat.getDateMonthFromDate(text));
            assertEquals(text, ChangeDateFormat.getNewDateTimeFromDate(text));
        }
    }

    @Test
    public void placePredictionsBecomeDescriptions() throws Exception {
        List<HashMap<String, String>> places = new PlaceJSONParser().parse(new JSONObject(
                "{\"status\":\"OK\",\"predictions\":[{\"description\":\"New York, NY, USA\",\"place_id\":\"p1\"},"
                        + "{\"description\":\"Newark, NJ, USA\"},{\"place_id\":\"p3\"}]}"));
        // Each prediction gives one map even when a field is missing. An absent place_id leaves no
        // key, while an absent description becomes an empty string.
        assertEquals(3, places.size());
        assertEquals("New York, NY, USA", places.get(0).get("description"));
        assertEquals("p1", places.get(0).get("place_id"));
        assertEquals("Newark, NJ, USA", places.get(1).get("description"));
        assertTrue(!places.get(1).containsKey("place_id"));
        assertEquals("", places.get(2).get("description"));
        // A reply with no predictions array, as with ZERO_RESULTS, must parse to an empty list.
        assertTrue(new PlaceJSONParser().parse(new JSONObject("{\"status\":\"ZERO_RESULTS\"}")).isEmpty());
    }
}
