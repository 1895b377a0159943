/*
 * Parsed detail of one library document, read by LibBookDetailActivity to fill its views and
 * decide the price and free handling.
 */
package com.welnotia.print.library;

import com.welnotia.print.base.BaseBean;

import java.util.List;

public class LibBookDetailBean extends BaseBean {

	public String		author;

	public String		des;

	public String		img;

	public int			number;

	public int			pages;

	public List<String>	tag;

	public String		createTime;

	public int			point;

	public String		categroy;

	public int			state;

	public int			free;

	public int			fileSize;

	public String		fileName;

}
