/*
 * Public-field record of one file in the print chooser; handlePickedFile treats a type of -1 as
 * unsupported and checks size against upload limits.
 */
package com.welnotia.print.process;

import com.welnotia.print.base.BaseBean;

public class ChooseFileBean extends BaseBean {
    public int id;
    public int type;
    public int pages;
    public String localPath;
    public String name;
    public long size;
    public long modify;
    public String createTime;
    public boolean isCheck;
    public String thumb;
    public boolean scan;
    public boolean ready;
    public boolean isFavorite;

}
