/*
 * Reads the bundled asset tokens.json into a String and reorders JSONArrays of objects, either by
 * case-insensitive text or by reversing them. Each method catches its own exceptions and returns
 * null instead of throwing.
 */
package com.util.classes;

import android.app.Activity;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads values from tokens.json and orders JSON arrays
 * */
public class JSON {

    public static String loadFile(Activity activity) { // e.g. tokens.json

        try {

            InputStream inputStream= activity.getAssets().open("tokens.json"); // loads file

            // The buffer is sized from available() and filled by a single read call, then decoded
            // as UTF-8.
            byte[] buffer= new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();

            return new String(buffer, "UTF-8");

        } catch(Exception exception){

            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Compares whole serialised objects, so order is decided by the JSON text from its first
     * character: {"a":"Bob"} sorts before {"a":"carl"} because b comes before c when case is
     * ignored. A null array gives an empty array. Any element that does not re-parse as a
     * JSONObject makes the method return null.
     */
    public static JSONArray sortJSONArrayAlphabetically(JSONArray array) { // sorts json values in order

        try {

            JSONArray sortedJson= new JSONArray();

            if (array != null) {

                List<String> JSONObjects= new ArrayList<String>();
                for (int i= 0; i < array.length(); i++) {

                    JSONObjects.add(array.get(i).toString());
                }

                Collections.sort(JSONObjects, new Comparator<String>(){

                    @Override
                    public int compare(String so1, String so2) {
                        return so1.compareToIgnoreCase(so2);
                    }
                });

                for (int i= 0; i < JSONObjects.size(); i++) {
                    sortedJson.put(new JSONObject(JSONObjects.get(i)));
                }
            }
            return sortedJson;
        }
        catch (Exception e) { }
        return null;
    }

    public static JSONArray reverse(JSONArray original) {

        try {

            JSONArray reversed= new JSONArray();

            // Walks from the last index down to 0. An element that is not an object, or a null
            // original, ends in the catch and returns null.
            for(int i= original.length() -1; i>= 0; i--) {

                reversed.put(original.getJSONObject(i));
            }
            return reversed;

        } catch(Exception exception) { Log.e("::_JSONArray", "reverse exception " + exception.toString()); }

        return null;

    }



}
