/*
 * Stand-in for the OkGo HTTP library (com.lzy.okgo), written for this app. HttpParams is an
 * ordered map of request parameters; a later put replaces the earlier values of the same key
 * unless false is passed as the optional last argument, in which case the value is appended.
 */
package com.lzy.okgo.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HttpParams {

    private final LinkedHashMap<String, List<String>> values = new LinkedHashMap<>();

    public HttpParams() {
    }

    public void put(String key, String value, boolean... isReplace) {
        boolean replace = isReplace == null || isReplace.length == 0 || isReplace[0];
        List<String> list = values.get(key);
        if (list == null || replace) {
            list = new ArrayList<>();
            values.put(key, list);
        }
        list.add(value == null ? "" : value);
    }

    public void put(String key, int value, boolean... isReplace) {
        put(key, String.valueOf(value), isReplace);
    }

    /** All keys with their values, in insertion order (read by the request builder). */
    public Map<String, List<String>> entries() {
        return values;
    }
}
