/*
 * Plain data with public fields and a fixed serialVersionUID.
 */
package com.welnotia.print.share;

import com.welnotia.print.base.BaseBean;

/**
 * Share content from /app/shareContent.
 */
public class ShareBean extends BaseBean {
	private static final long serialVersionUID = 1L;
	public String clickUrl;
	public String title;
	public String img;
	public String content;
	public boolean isTask;
}
