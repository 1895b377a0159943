/*
 * Builds a tabbed screen. addViewIntoContent inflates the tab bar and pager layout and then calls
 * init(), where the subclass calls addViews. addViews creates each fragment by reflection, applies
 * its named setters and adds a matching title tab. mFragments backs the pager adapter. Tapping a
 * tab moves the pager, and a page change marks the matching tab selected, so the bar and the pager
 * stay in step.
 */
package com.welnotia.print.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotia.print.R;
import com.welnotia.print.inject.ViewInject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Screen of fragment tabs over a ViewPager. Subclasses build the tabs in init() with addViews.
 */
public abstract class BaseTabActivity extends BaseActivity {
	@ViewInject(R.id.base_tab_bar)
	private LinearLayout mTabBar;
	@ViewInject(R.id.base_tab_pager)
	private ViewPager mPager;

	private final List<Fragment> mFragments = new ArrayList<Fragment>();

	@Override
	public void addViewIntoContent(Bundle savedInstanceState) {
		// The layout goes in first because init() calls addViews, which uses mTabBar and mPager
		// from this layout.
		addView(R.layout.activity_base_tab);
		init();
	}

	public abstract void init();

	/**
	 * One tab per fragment class, titled titles[i]. extras.get(i) maps a method name of fragment i
	 * to the value it is called with (e.g. "setType" -> 2), before the fragment is shown.
	 */
	public void addViews(String[] titles, List<Class<?>> classes,
			Map<Integer, Map<String, Object>> extras) throws Exception {
		// Clearing both the fragments and the tab views lets addViews be called again to rebuild
		// the tabs. titles must hold at least classes.size() entries, or the loop throws.
		mFragments.clear();
		mTabBar.removeAllViews();
		for (int i = 0; i < classes.size(); i++) {
			// Each class needs a public no-argument constructor; otherwise getConstructor throws
			// out of addViews.
			Fragment fragment = (Fragment) classes.get(i).getConstructor().newInstance();
			Map<String, Object> setters = extras == null ? null : extras.get(i);
			if (setters != null) {
				for (Map.Entry<String, Object> entry : setters.entrySet()) {
					callSetter(fragment, entry.getKey(), entry.getValue());
				}
			}
			mFragments.add(fragment);

			TextView tab = (TextView) getLayoutInflater().inflate(R.layout.layout_base_tab_item, mTabBar, false);
			tab.setText(titles[i]);
			final int index = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(index);
				}
			});
			mTabBar.addView(tab);
		}
		mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}

			@Override
			public int getCount() {
				return mFragments.size();
			}
		});
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// Marks the tab for the pager's current page right away, since onPageSelected only fires
		// on later page changes.
		selectTab(mPager.getCurrentItem());
	}

	private static void callSetter(Object target, String name, Object value) throws Exception {
		// The first public method, inherited ones included, whose name matches and that takes one
		// parameter wins. Overloads are not told apart, and a value of the wrong type makes invoke
		// throw.
		for (Method method : target.getClass().getMethods()) {
			if (method.getName().equals(name) && method.getParameterTypes().length == 1) {
				method.invoke(target, value);
				return;
			}
		}
		throw new NoSuchMethodException(target.getClass().getName() + "." + name);
	}

	private void selectTab(int position) {
		for (int i = 0; i < mTabBar.getChildCount(); i++) {
			mTabBar.getChildAt(i).setSelected(i == position);
		}
	}

	public Fragment getFragment(int position) {
		return position >= 0 && position < mFragments.size() ? mFragments.get(position) : null;
	}

	public int getPos() {
		return mPager.getCurrentItem();
	}
}
