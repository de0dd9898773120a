/*
 * Describes an icon that may come from a resource id, a file path or a URL, and converts it to and
 * from a JSON string with the keys resId, filePath and url.
 */
package com.evrarel.lonpic.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Icon implements Serializable {

    public int resId;
    public String filePath;
    public String url;

    public Icon() {
        // -1 marks that there is no resource id; the int constructor leaves filePath and url null.
        resId = -1;
    }

    public Icon(int resId) {
        this.resId = resId;
    }


    private static final String prop_res_id = "resId";
    private static final String prop_file_path = "filePath";
    private static final String prop_url = "url";

    public static Icon fromJson(String text) {
        Icon m = null;
        try {

            m = new Icon();
            JSONObject root = new JSONObject(text);

            // optInt and optString fill in defaults for missing keys: 0 for resId, which replaces
            // the constructor's -1, and an empty string for the paths. Malformed JSON returns
            // null.
            m.resId = root.optInt(prop_res_id);
            m.filePath=root.optString(prop_file_path);
            m.url=root.optString(prop_url);

        } catch (JSONException e) {
            e.printStackTrace();
            m = null;
        }
        return m;
    }

    public static String toJson(Icon m) {

        String s = null;
        try {

            JSONObject root = new JSONObject();
            root.put(prop_res_id, m.resId);
            root.put(prop_file_path, m.filePath);
            root.put(prop_url, m.url);
            s = root.toString();


        } catch (JSONException e) {
            e.printStackTrace();

        }
        return s;
    }


}
