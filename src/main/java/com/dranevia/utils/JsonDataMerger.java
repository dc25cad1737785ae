/*
 * Copies every key of jsonObject, as strings, into a JSON object that dataString holds in
 * serialized form under "data", then re-serializes both levels. For actionType "AP" (any case) the
 * keys go into data.value; otherwise they go into data itself.
 */
package com.dranevia.utils;

import java.util.Iterator;

import org.json.JSONObject;

public abstract class JsonDataMerger {
    /**
     * Merges the given JSON values into the object stored as a string under the 'data' key
     */
    public static String mergeIntoData(String dataString, JSONObject jsonObject) {
        JSONObject dataObj = null;
        JSONObject data = null;
        try {
            dataObj = new JSONObject(dataString);
            String actionType = dataObj.getString("actionType");
            if (actionType.equalsIgnoreCase("AP")) {
                String dataJson = dataObj.getString("data");
                data = new JSONObject(dataJson);
                JSONObject valueObj = data.getJSONObject("value");

                for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
                    String key = it.next();
                    jsonObject.getString(key);
                    // Existing keys are overwritten. For example, data {"a":"1"} merged with
                    // {"b":"2"} becomes {"a":"1","b":"2"}, stored back as a string.
                    valueObj.put(key, jsonObject.getString(key));
                }
                dataObj.put("data", data.toString());
                return dataObj.toString();
            } else {
                String dataJson = dataObj.getString("data");
                data = new JSONObject(dataJson);
                for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
                    String key = it.next();
                    jsonObject.getString(key);
                    data.put(key, jsonObject.getString(key));
                }
                dataObj.put("data", data.toString());
                return dataObj.toString();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // On any failure, the outer object is returned re-serialized if it parsed, otherwise the
        // input is returned unchanged. dataObj is only changed by the final put, so no partial
        // merge is returned.
        return dataObj != null ? dataObj.toString() : dataString;
    }
}
