/*
 * Starts an activity described by a JSON object, where "path" names the activity class and
 * "params" is an array of objects whose keys become intent extras. Single values go through
 * putExtraValue, and non-empty arrays go through putArrayExtra, which picks one array type from
 * the first element. The intent always carries FLAG_ACTIVITY_NEW_TASK, so a non-activity context
 * can start it.
 */
package com.welnotia.print.web;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据 JSON 描述启动 Activity
 */
public class IntentLauncher {

    /**
     * Does nothing for a null or empty object. Example:
     * {"path":"a.b.C","params":[{"n":3},{"tags":["x","y"]}]} starts a.b.C with extra n set to 3
     * and tags as a string list.
     */
    public static void launchFromJson(Context context, JSONObject intentObj) {
        try {
            if (intentObj != null && intentObj.length() > 0) {

                String activityPath = intentObj.optString("path");
                // A name that does not resolve to a class throws, and the catch at the end absorbs
                // it, so no activity starts.
                Class toClass = Class.forName(activityPath);// 根据类路径，获取类对象
                if (toClass != null) {
                    Intent intent = new Intent(context, toClass);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // activity栈的放置方式

                    // params is read as text and parsed again. A missing params key yields an
                    // empty array, so the activity starts without extras.
                    String paramsJson = intentObj.optString("params", "[]");
                    JSONArray arr = new JSONArray(paramsJson);
                    if (arr != null) {
                        for (int i = 0, len = arr.length(); i < len; i++) {
                            JSONObject param = arr.optJSONObject(i);
                            for (Iterator<String> it = param.keys(); it != null && it.hasNext(); ) {

                                String key = it.next();
                                Object appendVal = param.opt(key);
                                // Empty arrays are skipped entirely. JSONObject.NULL and nested
                                // objects pass the null check but match no type in putExtraValue,
                                // so they add no extra.
                                if (appendVal != null && appendVal instanceof JSONArray) {
                                    JSONArray array = (JSONArray) appendVal;
                                    if (array.length() > 0) {
                                        putArrayExtra(intent, key, array);
                                    }
                                    continue;
                                }
                                if (appendVal != null) {
                                    putExtraValue(intent, key, appendVal);
                                }
                            }
                        }
                    }
                    context.startActivity(intent);
                }

            }
        } catch (Exception e) {
            // Any exception, whether from a bad class name, bad params text or a failed start, is
            // printed and swallowed, and the caller gets no signal.
            e.printStackTrace();
        }
    }

    /**
     * Checks the types in a fixed order and stores the first match; a value of any other type is
     * ignored without error.
     */
    private static void putExtraValue(Intent intent, String key, Object appendVal) {
        if (appendVal instanceof Boolean) {
            intent.putExtra(key, (Boolean) appendVal);
            return;
        }
        if (appendVal instanceof Integer) {
            intent.putExtra(key, (Integer) appendVal);
            return;
        }
        if (appendVal instanceof String) {
            intent.putExtra(key, (String) appendVal);
            return;
        }
        if (appendVal instanceof Long) {
            intent.putExtra(key, (Long) appendVal);
            return;
        }
        if (appendVal instanceof Float) {
            intent.putExtra(key, (Float) appendVal);
            return;
        }
        if (appendVal instanceof Double) {
            intent.putExtra(key, (Double) appendVal);
            return;
        }
    }

    /**
     * The first element decides the type of the whole array. Example: [1, 2.5] becomes int[] {1,
     * 2} because getInt truncates. ["a", 1] throws a ClassCastException at the second cast, which
     * reaches the catch in launchFromJson and cancels the launch.
     */
    private static void putArrayExtra(Intent intent, String key, JSONArray appendVal) {
        int lenght = appendVal.length();
        if (lenght >= 1) {
            Object object = null;
            try {
                object = appendVal.get(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (object instanceof String) {
                ArrayList<String> arrayList = new ArrayList<String>(appendVal.length());
                for (int i = 0; i < lenght; i++) {
                    try {
                        arrayList.add((String) appendVal.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                intent.putStringArrayListExtra(key, arrayList);
                return;
            }
            if (object instanceof Boolean) {
                boolean[] array = new boolean[appendVal.length()];
                for (int i = 0; i < lenght; i++) {
                    try {
                        array[i] = (Boolean) appendVal.get(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                intent.putExtra(key, array);
                return;
            }
            if (object instanceof Integer) {
                int[] array = new int[appendVal.length()];
                for (int i = 0; i < lenght; i++) {
                    try {
                        // getInt, getLong and getDouble coerce numbers and numeric strings. A slot
                        // whose value cannot be coerced stays 0 after its JSONException is
                        // printed.
                        array[i] = appendVal.getInt(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                intent.putExtra(key, array);
                return;
            }
            if (object instanceof Long) {
                long[] array = new long[appendVal.length()];
                for (int i = 0; i < lenght; i++) {
                    try {
                        array[i] = appendVal.getLong(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                intent.putExtra(key, array);
                return;
            }
            if (object instanceof Float) {
                float[] array = new float[appendVal.length()];
                for (int i = 0; i < lenght; i++) {
                    try {
                        array[i] = (Float) appendVal.get(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                intent.putExtra(key, array);
                return;
            }
            if (object instanceof Double) {
                double[] array = new double[appendVal.length()];
                for (int i = 0; i < lenght; i++) {
                    try {
                        array[i] = appendVal.getDouble(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A first element of any other type, such as a nested object or array, adds no
                // extra.
                intent.putExtra(key, array);
            }
        }
    }
}
