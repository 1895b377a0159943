/*
 * Lets the user pick a past date on three wheels (year, month, day) in a bottom dialog, and hands
 * the chosen Calendar to a callback when OK is pressed. mCurrentDatetime is the one piece of
 * shared state. Wheel listeners shift it by the change in item index, and a year or month change
 * calls initData to rebuild the month and day ranges around it. initData detaches every listener
 * before it sets wheel positions and reattaches them afterwards, so its own setCurrentItem calls
 * do not move the date a second time. A date at or after the moment captured at construction is
 * replaced by the current time.
 */
package com.welnotia.print.widget.wheelview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.welnotia.print.R;
import com.welnotia.print.widget.BaseButtomDialog;

import java.util.Calendar;

public class DialogBirthdaySelect {
	private Context mContext;
	private BaseButtomDialog mBaseButtomDialog;
	private WheelView mYearWv;
	private WheelView mMonthWv;
	private WheelView mDayWv;

	/**
	 * Captured once at construction; it is the upper bound for every wheel and the reference point
	 * for item indexes.
	 */
	private Calendar mTodayDateTime;
	/**
	 * The date being edited. Each wheel index counts back from the largest value that wheel shows.
	 */
	private Calendar mCurrentDatetime;
	private OnDateTimeSelectListener mOnDateTimeSelectListener;

	private OnWheelChangedListener mYearListener;
	private OnWheelChangedListener mMonthListener;
	private OnWheelChangedListener mDayListener;

	public DialogBirthdaySelect(Context context,
			OnDateTimeSelectListener onDateTimeSelectListener) {
		mContext = context;
		mOnDateTimeSelectListener = onDateTimeSelectListener;

		mTodayDateTime = Calendar.getInstance();
		mCurrentDatetime = Calendar.getInstance();
		initView();
		initData();
	}

	/**
	 * 时间日期选择
	 * 
	 * @param context
	 * @param dateTime
	 *            如为默认，传入null
	 * @param onDateTimeSelectListener
	 */
	public DialogBirthdaySelect(Context context, Calendar dateTime,
			OnDateTimeSelectListener onDateTimeSelectListener) {
		mContext = context;
		mOnDateTimeSelectListener = onDateTimeSelectListener;

		mTodayDateTime = Calendar.getInstance();
		// A Calendar passed in is kept and changed in place by the wheel listeners, unless
		// initData replaces it.
		mCurrentDatetime = (dateTime == null) ? Calendar.getInstance()
				: dateTime;
		initView();
		initData();
	}

	private void addChangingListener(final WheelView wheel) {
		if (wheel == mYearWv) {
			mYearListener = new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					// Indexes run backward in time, so moving from item 0 to item 2 gives oldValue
					// - newValue = -2 and moves the date two years earlier.
					mCurrentDatetime.add(Calendar.YEAR, oldValue - newValue);
					// Rebuilding is needed because the month and day limits depend on whether the
					// year equals today's year.
					initData();
				}
			};
			wheel.addChangingListener(mYearListener);
		} else if (wheel == mMonthWv) {
			mMonthListener = new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					mCurrentDatetime.add(Calendar.MONTH, oldValue - newValue);
					initData();
				}
			};
			wheel.addChangingListener(mMonthListener);
		} else {
			mDayListener = new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					// There is no rebuild here, because a day change never alters the year or
					// month limits that initData applies.
					mCurrentDatetime.add(Calendar.DAY_OF_MONTH, oldValue - newValue);
				}
			};
			wheel.addChangingListener(mDayListener);
		}
	}

	@SuppressWarnings("deprecation")
	private void initData() {
		// This stops the setCurrentItem calls below from firing the listeners, which would shift
		// mCurrentDatetime again.
		removeChangingListener();
		// compareTo compares full instants, time included. With the first constructor the Calendar
		// is created after mTodayDateTime, so this branch resets it and puts every wheel on item
		// 0, the newest value.
		if (mCurrentDatetime.compareTo(mTodayDateTime) >= 0) {
			mCurrentDatetime = Calendar.getInstance();
			mDayWv.setViewAdapter(new NumericWheelAdapter(mContext, mTodayDateTime
					.getActualMinimum(Calendar.DAY_OF_MONTH), mTodayDateTime
					.get(Calendar.DAY_OF_MONTH), "{0}日"));
			mDayWv.setCurrentItem(0);
			addChangingListener(mDayWv);
			mMonthWv.setViewAdapter(new NumericWheelAdapter(mContext, mTodayDateTime
					.getActualMinimum(Calendar.MONTH) + 1, mTodayDateTime
					.get(Calendar.MONTH) + 1, "{0}月"));
			mMonthWv.setCurrentItem(0);
			addChangingListener(mMonthWv);
			// The year wheel spans 301 years, ending with the current year.
			mYearWv.setViewAdapter(new NumericWheelAdapter(mContext, mTodayDateTime
					.get(Calendar.YEAR) - 300, mTodayDateTime.get(Calendar.YEAR),
					"{0}年"));
			mYearWv.setCurrentItem(0);
			addChangingListener(mYearWv);
		} else {
			mYearWv.setViewAdapter(new NumericWheelAdapter(mContext, mTodayDateTime
					.get(Calendar.YEAR) - 300, mTodayDateTime.get(Calendar.YEAR),
					"{0}年"));
			// For example, a date 30 years before today's year selects item 30.
			mYearWv.setCurrentItem(mTodayDateTime.get(Calendar.YEAR)
					- mCurrentDatetime.get(Calendar.YEAR));
			addChangingListener(mYearWv);
			// In today's year, months are capped at today's month.
			if (mTodayDateTime.get(Calendar.YEAR) == mCurrentDatetime
					.get(Calendar.YEAR)) {
				mMonthWv.setViewAdapter(new NumericWheelAdapter(mContext, mCurrentDatetime
						.getActualMinimum(Calendar.MONTH) + 1, mTodayDateTime
						.get(Calendar.MONTH) + 1, "{0}月"));
				mMonthWv.setCurrentItem(mTodayDateTime.get(Calendar.MONTH)
						- mCurrentDatetime.get(Calendar.MONTH));
				addChangingListener(mMonthWv);
			} else {
				mMonthWv.setViewAdapter(new NumericWheelAdapter(mContext, mCurrentDatetime
						.getActualMinimum(Calendar.MONTH) + 1, mCurrentDatetime
						.getActualMaximum(Calendar.MONTH) + 1, "{0}月"));
				// For example, Calendar MONTH 2 with an actual maximum of 11 selects item 9.
				mMonthWv.setCurrentItem(mCurrentDatetime
						.getActualMaximum(Calendar.MONTH)
						- mCurrentDatetime.get(Calendar.MONTH));
				addChangingListener(mMonthWv);
			}
			// Days are capped at today's day only when both the year and the month match today's.
			if (mTodayDateTime.get(Calendar.YEAR) == mCurrentDatetime
					.get(Calendar.YEAR)
					&& mTodayDateTime.get(Calendar.MONTH) == mCurrentDatetime
							.get(Calendar.MONTH)) {
				mDayWv.setViewAdapter(new NumericWheelAdapter(mContext, mCurrentDatetime
						.getActualMinimum(Calendar.DAY_OF_MONTH), mTodayDateTime
						.get(Calendar.DAY_OF_MONTH), "{0}日"));
				mDayWv.setCurrentItem(mTodayDateTime.get(Calendar.DAY_OF_MONTH)
						- mCurrentDatetime.get(Calendar.DAY_OF_MONTH));
				addChangingListener(mDayWv);
			} else {
				mDayWv.setViewAdapter(new NumericWheelAdapter(mContext, mCurrentDatetime
						.getActualMinimum(Calendar.DAY_OF_MONTH), mCurrentDatetime
						.getActualMaximum(Calendar.DAY_OF_MONTH), "{0}日"));
				// For example, day 10 of a 30-day month selects item 20.
				mDayWv.setCurrentItem(mCurrentDatetime
						.getActualMaximum(Calendar.DAY_OF_MONTH)
						- mCurrentDatetime.get(Calendar.DAY_OF_MONTH));
				addChangingListener(mDayWv);
			}
		}
	}

	private void initView() {
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		View view = layoutInflater.inflate(R.layout.buttom_three_row_dialog,
				null);
		mYearWv = (WheelView) view.findViewById(R.id.one_row);
		mMonthWv = (WheelView) view.findViewById(R.id.two_row);
		mDayWv = (WheelView) view.findViewById(R.id.three_row);

		mBaseButtomDialog = new BaseButtomDialog(view);
		// The callback receives the field object itself, so later wheel changes also alter it
		// unless initData has replaced it.
		mBaseButtomDialog.setOkOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				if (mOnDateTimeSelectListener != null) {
					mOnDateTimeSelectListener.OnDateTimeSelect(mCurrentDatetime);
				}
			}
		});
	}

	private void removeChangingListener() {
		if (mYearListener != null) {
			mYearWv.removeChangingListener(mYearListener);
		}
		if (mMonthListener != null) {
			mMonthWv.removeChangingListener(mMonthListener);
		}
		if (mDayListener != null) {
			mDayWv.removeChangingListener(mDayListener);
		}
	}

	public void dismiss() {
		if (mBaseButtomDialog != null) {
			mBaseButtomDialog.dismiss();
		}
	}

	public void setTitle(int resId) {
		mBaseButtomDialog.setTitle(resId);
	}

	public void setTitle(String title) {
		mBaseButtomDialog.setTitle(title);
	}

	public void show() {
		if (mBaseButtomDialog != null) {
			mBaseButtomDialog.show();
		}
	}

	/**
	 * Called with the edited Calendar each time OK is tapped.
	 */
	public static interface OnDateTimeSelectListener {
		public void OnDateTimeSelect(Calendar calendar);
	}
}
