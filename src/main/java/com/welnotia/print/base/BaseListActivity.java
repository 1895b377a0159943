/*
 * Screen base that fills the content with a pull-to-refresh list layout, then calls init once the
 * list field has been injected.
 */
package com.welnotia.print.base;

import android.os.Bundle;

import com.welnotia.print.R;
import com.welnotia.print.inject.ViewInject;
import com.welnotia.print.widget.refresh.PullToRefreshListView;

public abstract class BaseListActivity extends BaseActivity {

	//pull to refresh list
	@ViewInject(R.id.pull_to_refresh_list)
    public PullToRefreshListView mListView;
    
    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        addView(R.layout.activity_list);
        init();
    }
    
    public abstract void init();

}
