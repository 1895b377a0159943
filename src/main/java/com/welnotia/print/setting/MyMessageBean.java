/*
 * Plain data holder for one message, keeping its extra params as a raw JSONArray.
 */
package com.welnotia.print.setting;

import com.welnotia.print.base.BaseBean;

import org.json.JSONArray;

public class MyMessageBean extends BaseBean {
    public String time;
    public int id;
    public String title;
    public String content;

    public int type;
    public JSONArray params;
    public String path;
}
