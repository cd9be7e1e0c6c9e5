/*
 * Turns the "predictions" array of a JSON reply into a list of string maps, one per entry and in
 * array order, as rows for an autocomplete adapter.
 */
package com.fenmelio.employer.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a place-autocomplete reply into one map per suggestion, holding its "description" and,
 * when present, its "place_id".
 */
public class PlaceJSONParser {

    public List<HashMap<String, String>> parse(JSONObject jObject) {
        List<HashMap<String, String>> places = new ArrayList<>();
        try {
            // A missing "predictions" key or a non-object entry throws JSONException. The catch
            // returns what was built so far, so an absent key gives an empty list and a bad third
            // entry gives the first two rows.
            JSONArray jPlaces = jObject.getJSONArray("predictions");
            for (int i = 0; i < jPlaces.length(); i++) {
                JSONObject jPlace = jPlaces.getJSONObject(i);
                HashMap<String, String> place = new HashMap<>();
                place.put("description", jPlace.optString("description", ""));
                // Rows without "place_id" have no such key at all, so readers must check for it.
                if (jPlace.has("place_id")) {
                    place.put("place_id", jPlace.optString("place_id", ""));
                }
                places.add(place);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return places;
    }
}
