/*
 * A string-keyed bag of event data that handlers read by key, plus a helper that joins all values
 * into one string.
 */
package com.garvetix.api;

import java.util.HashMap;
import java.util.Map;

public class EventArgs {
    /**
     * A single shared instance, so any data added to it is seen by every holder of Empty.
     */
    public static final EventArgs Empty = new EventArgs();
    private Map<String, String> args = new HashMap<String, String>();

    public void setEventData(Map<String, String> arg) {
        // Replaces the backing map with the caller's map itself, so later changes on either side
        // are visible to both.
        args = arg;
    }

    public String getEventData(String key) {
        return args.get(key);
    }

    public void addEventData(String key, String value) {
        args.put(key, value);
    }

    /**
     * Joins the values in HashMap iteration order, which is unspecified, and puts the separator
     * only between values. For example, values a and b with "," give "a,b"; an empty map gives "".
     */
    public String formatString(String lnkStr) {
        String retStr = "";
        int i = 0;
        int size = args.size();
        for (Map.Entry<String, String> entry : args.entrySet()) {
            i++;
            String value = entry.getValue();
            if (i < size) {
                retStr += value + lnkStr;
            } else {
                retStr += value;
            }
        }
        return retStr;
    }

}
