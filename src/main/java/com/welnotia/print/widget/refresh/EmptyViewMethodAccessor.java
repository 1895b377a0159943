/*
 * Declares the two setters a list view exposes for its empty view.
 */
package com.welnotia.print.widget.refresh;

import android.view.View;

/**
 * 空列表接口
 */
public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);

}
