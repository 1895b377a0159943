/*
 * Takes the fragment's content from getContainerView and then binds the fragment's annotated
 * fields and handlers against that view through ViewUtils.inject. mContext is set in onAttach,
 * which runs before onCreateView, so getContainerView can already use it.
 */
package com.welnotia.print.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welnotia.print.inject.ViewUtils;

/**
 * Fragment whose content comes from getContainerView; its annotated fields and handlers are bound
 * on that view.
 */
public abstract class BaseFragment extends Fragment {
	protected Context mContext;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = getContainerView();
		if (view != null) {
			ViewUtils.inject(this, view);
		}
		return view;
	}

	public abstract View getContainerView();
}
