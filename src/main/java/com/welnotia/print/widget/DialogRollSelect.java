/*
 * Shows a bottom dialog whose layout is picked by the style passed to the constructor: a pair of
 * sex radio buttons, or one to three scrolling wheel columns, where PRINT_RANGE adds a range title
 * above two wheels. setInfo fills the wheels, and each wheel's change listener writes the new
 * index back into the shared bean list and stores the selected string as that wheel's tag. Both
 * back-listener setters install an OK click handler on the dialog that reads those tags or the
 * radio state and reports them to the caller. The expected order is to construct, then call
 * setInfo or setSex, then set a back listener, then call show.
 */
package com.welnotia.print.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welnotia.print.R;
import com.welnotia.print.widget.wheelview.ArrayWheelAdapter;
import com.welnotia.print.widget.wheelview.OnWheelChangedListener;
import com.welnotia.print.widget.wheelview.OnWheelClickedListener;
import com.welnotia.print.widget.wheelview.WheelView;

import java.util.ArrayList;

public class DialogRollSelect {

	public static final int ONE_ROW = 1;
	public static final int TWO_ROW = 2;
	public static final int THREE_ROW = 3;
	/**
	 * SEX is 0, so it is also the style mStyle holds before the constructor assigns one.
	 */
	public static final int SEX = 0;
	public static final int PRINT_RANGE = 4;

	private WheelView mOne;
	private WheelView mTwo;
	private WheelView mThree;
	/**
	 * Holds the caller's list itself, so wheel changes update currentIndex in the caller's beans;
	 * entries 0, 1 and 2 belong to mOne, mTwo and mThree.
	 */
	private ArrayList<WheelContentBean> mInfos;
	private Context mContext;
	private View mView;
	private TextView mPrintRangeTv;
	private BaseButtomDialog mBaseButtomDialog;
	private int mStyle = SEX;
	private OnRowDialogBackListener mOnRowDialogBackListener;
	private OnSexDialogBackListener mOnSexDialogBackListener;
	private OnItemChangeListener mOnItemChangeListener;
	/**
	 * Set by setSex; when true, the sex callback always reports its second value as true.
	 */
	private boolean mIsDefault = false;

	// Contents and selected index of one wheel column
	public static class WheelContentBean {
		public ArrayList<String> contents;
		public int currentIndex;
	}

	/**
	 * Finds the column by comparing the wheel reference, so setInfo must have run first or
	 * mInfos.get fails. For example, mTwo moving from 3 to 5 sets entry 1's currentIndex to 5,
	 * sets the tag to contents.get(5) and reports OnItemChange(1, 3, 5).
	 */
	private void addChangingListener(WheelView wheel) {
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (wheel == mOne) {
					mInfos.get(0).currentIndex = newValue;
					setWheelInfo(mOne, mInfos.get(0));
					if (mOnItemChangeListener != null) {
						mOnItemChangeListener.OnItemChange(0, oldValue, newValue);
					}
				} else if (wheel == mTwo) {
					mInfos.get(1).currentIndex = newValue;
					setWheelInfo(mTwo, mInfos.get(1));
					if (mOnItemChangeListener != null) {
						mOnItemChangeListener.OnItemChange(1, oldValue, newValue);
					}
				} else if (wheel == mThree) {
					mInfos.get(2).currentIndex = newValue;
					setWheelInfo(mThree, mInfos.get(2));
					if (mOnItemChangeListener != null) {
						mOnItemChangeListener.OnItemChange(2, oldValue, newValue);
					}
				}
			}

		});
	}

	public DialogRollSelect(Context context, int style) {
		mContext = context;
		mStyle = style;
		initView(style);
	}

	private void addClickingListener(final WheelView wheel) {
		wheel.addClickingListener(new OnWheelClickedListener() {
			@Override
			public void onItemClicked(WheelView wheel, int itemIndex) {
				// Tapping an item scrolls that wheel to it with animation.
				wheel.setCurrentItem(itemIndex, true);
			}
		});
	}

	/**
	 * Only the wheels that the chosen layout contains are looked up; the others stay null, which
	 * setCurrentItem checks for.
	 */
	private void initView(int style) {
		switch (style) {
			case SEX:
				mView = LayoutInflater.from(mContext).inflate(R.layout.buttom_sex_dialog, null);
				break;
			case ONE_ROW:
				mView = LayoutInflater.from(mContext).inflate(R.layout.buttom_one_row_dialog, null);
				mOne = (WheelView) mView.findViewById(R.id.one_row);
				addClickingListener(mOne);
				addChangingListener(mOne);
				break;
			case TWO_ROW:
				mView = LayoutInflater.from(mContext).inflate(R.layout.buttom_two_row_dialog, null);
				mOne = (WheelView) mView.findViewById(R.id.one_row);
				mTwo = (WheelView) mView.findViewById(R.id.two_row);
				addClickingListener(mOne);
				addClickingListener(mTwo);
				addChangingListener(mOne);
				addChangingListener(mTwo);
				break;
			case THREE_ROW:
				mView = LayoutInflater.from(mContext).inflate(R.layout.buttom_three_row_dialog, null);
				mOne = (WheelView) mView.findViewById(R.id.one_row);
				mTwo = (WheelView) mView.findViewById(R.id.two_row);
				mThree = (WheelView) mView.findViewById(R.id.three_row);
				addClickingListener(mOne);
				addClickingListener(mTwo);
				addClickingListener(mThree);
				addChangingListener(mOne);
				addChangingListener(mTwo);
				addChangingListener(mThree);
				break;
			case PRINT_RANGE:
				mView = LayoutInflater.from(mContext).inflate(R.layout.buttom_print_range_dialog, null);
				mPrintRangeTv = (TextView) mView.findViewById(R.id.range_title);
				mOne = (WheelView) mView.findViewById(R.id.one_row);
				mTwo = (WheelView) mView.findViewById(R.id.two_row);
				addClickingListener(mOne);
				addClickingListener(mTwo);
				addChangingListener(mOne);
				addChangingListener(mTwo);
				break;
		}
		// The dialog wraps whichever view was inflated above, so it is built once per instance.
		mBaseButtomDialog = new BaseButtomDialog(mView);
	}

	private void setWheelInfo(WheelView wheel, WheelContentBean bean) {
		// Null or empty beans are skipped, leaving the wheel's adapter and tag as they were.
		if (bean != null && bean.contents != null && bean.contents.size() > 0) {
			wheel.setViewAdapter(new ArrayWheelAdapter<String>(mContext, bean.contents));
			wheel.setCurrentItem(bean.currentIndex);
			// currentIndex must lie inside contents, or get throws; this tag is the value the OK
			// handler later reads.
			wheel.setTag(bean.contents.get(bean.currentIndex));
		}
	}

	public void dismiss() {
		if (mBaseButtomDialog != null) {
			mBaseButtomDialog.dismiss();
		}
	}

	public OnRowDialogBackListener getOnRowDialogBackListener() {
		return mOnRowDialogBackListener;
	}

	public OnSexDialogBackListener getOnSexDialogBackListener() {
		return mOnSexDialogBackListener;
	}

	public OnItemChangeListener getmOnItemChangeListener() {
		return mOnItemChangeListener;
	}

	/**
	 * positions[i] moves wheel i, working from the last column to the first; extra entries are
	 * ignored and absent wheels skipped. For example, {2, 7} moves mTwo to 7 and then mOne to 2.
	 */
	public void setCurrentItem(int[] positions, boolean animated) {
		if (positions != null) {
			if (positions.length > 2) {
				if (mThree != null) {
					mThree.setCurrentItem(positions[2], animated);
				}
			}
			if (positions.length > 1) {
				if (mTwo != null) {
					mTwo.setCurrentItem(positions[1], animated);
				}
			}
			if (positions.length > 0) {
				if (mOne != null) {
					mOne.setCurrentItem(positions[0], animated);
				}
			}
		}
	}

	/**
	 * Reads as many beans as the style has columns, so TWO_ROW and PRINT_RANGE need at least two
	 * entries and THREE_ROW three; the SEX style loads nothing.
	 */
	public void setInfo(ArrayList<WheelContentBean> infos) {
		mInfos = infos;
		if (mInfos != null && mInfos.size() > 0) {
			switch (mStyle) {
				case ONE_ROW:
					setWheelInfo(mOne, mInfos.get(0));
					break;
				case TWO_ROW:
					setWheelInfo(mOne, mInfos.get(0));
					setWheelInfo(mTwo, mInfos.get(1));
					break;
				case THREE_ROW:
					setWheelInfo(mOne, mInfos.get(0));
					setWheelInfo(mTwo, mInfos.get(1));
					setWheelInfo(mThree, mInfos.get(2));
					break;
				case PRINT_RANGE:
					setWheelInfo(mOne, mInfos.get(0));
					setWheelInfo(mTwo, mInfos.get(1));
					break;
			}

		}
	}

	public void setOnItemChangeListener(OnItemChangeListener l) {
		this.mOnItemChangeListener = l;
	}

	public void setOnRowDialogBackListener(OnRowDialogBackListener l) {
		this.mOnRowDialogBackListener = l;
		// Both this setter and setOnSexDialogBackListener install an OK click handler on the same
		// dialog.
		mBaseButtomDialog.setOkOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Values are added in column order from each wheel's tag; a wheel whose info was
				// never loaded contributes a null entry.
				ArrayList<String> list = new ArrayList<String>();
				switch (mStyle) {
					case ONE_ROW:
						list.add(0, (String) mOne.getTag());
						break;
					case TWO_ROW:
						list.add(0, (String) mOne.getTag());
						list.add(1, (String) mTwo.getTag());
						break;
					case THREE_ROW:
						list.add(0, (String) mOne.getTag());
						list.add(1, (String) mTwo.getTag());
						list.add(2, (String) mThree.getTag());
						break;
					case PRINT_RANGE:
						list.add(0, (String) mOne.getTag());
						list.add(1, (String) mTwo.getTag());
						break;
				}
				// The listener is called without a null check, so l must not be null.
				mOnRowDialogBackListener.OnRowDialogBack(list);
			}
		});
	}

	public void setOnSexDialogBackListener(OnSexDialogBackListener l) {
		this.mOnSexDialogBackListener = l;
		mBaseButtomDialog.setOkOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnSexDialogBackListener != null) {
					// The nan tag holds the Boolean stored by setSex, so setSex must run before OK
					// is pressed or the unboxing fails.
					if (((RadioButton) mView.findViewById(R.id.nan)).isChecked()) {
						// Unless mIsDefault is set, the second value is whether the choice differs
						// from the initial one: after setSex(true, false), keeping nan gives !true
						// = false, while picking nv gives true.
						mOnSexDialogBackListener.OnSexDialogBack(true, mIsDefault ? true : !((Boolean) ((RadioButton) mView
								.findViewById(R.id.nan)).getTag()));
					} else {
						mOnSexDialogBackListener.OnSexDialogBack(false, mIsDefault ? true : ((Boolean) ((RadioButton) mView
								.findViewById(R.id.nan)).getTag()));
					}
				}
			}
		});
	}

	/**
	 * mPrintRangeTv exists only in the PRINT_RANGE style.
	 */
	public void setPrintRange(int id) {
		mPrintRangeTv.setText(id);
	}

	public void setPrintRange(String text) {
		mPrintRangeTv.setText(text);
	}

	/**
	 * The tag records the starting choice so that the OK handler can tell whether the user changed
	 * it.
	 */
	public void setSex(boolean isMan, boolean isDefault) {
		((RadioButton) mView.findViewById(R.id.nan)).setTag(isMan);
		((RadioButton) mView.findViewById(R.id.nan)).setChecked(isMan);
		((RadioButton) mView.findViewById(R.id.nv)).setChecked(!isMan);
		mIsDefault = isDefault;
	}

	public void setTitle(int id) {
		mBaseButtomDialog.setTitle(id);
	}

	public void setTitle(String text) {
		mBaseButtomDialog.setTitle(text);
	}

	public void show() {
		if (mBaseButtomDialog != null) {
			mBaseButtomDialog.show();
		}
	}

	/**
	 * rowIndex is the column, 0 to 2, and the other two values are wheel item indexes.
	 */
	public interface OnItemChangeListener {
		public void OnItemChange(int rowIndex, int oldValue, int newValue);
	}

	public interface OnRowDialogBackListener {
		public void OnRowDialogBack(ArrayList<String> values);
	}

	public interface OnSexDialogBackListener {
		/**
		 * isMan comes from the nan radio button; isDefault carries the changed-or-default flag
		 * worked out in the OK handler.
		 */
		public void OnSexDialogBack(boolean isMan, boolean isDefault);

	}

}
