/*
 * Holds three process-wide JSON objects that the registration screens read and write as shared
 * state.
 */
package com.sf.monarch.java.a.Jauntin;

import org.json.JSONObject;

public class Jauntin {
    public static JSONObject objectApplicationInApp = new JSONObject();
    public static JSONObject objectApplicationJauntin = new JSONObject();
    public static JSONObject objectSubscribeJauntin = new JSONObject();

}
