package com.welnotia.print.widget.choosepics;

import com.welnotia.print.base.BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * One picture folder: its name and the paths of the pictures in it.
 */
public class FileTraversalBean extends BaseBean {
	private static final long serialVersionUID = 1L;

	public String filename;
	public List<String> filecontent = new ArrayList<String>();
}
