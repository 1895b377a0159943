/*
 * Vertical list whose rows come from a CanInScrollviewListView.Adapter and are rebuilt in full
 * each time that adapter calls notifyDataSetChanged. setAdapter registers this view as the
 * adapter's observer and builds the rows; notifyDataSetChanged then calls dataChange, which
 * removes all children and builds them again. Optional dividers go between rows, built from the
 * colour, size and margin fields, which are read only while rows are built.
 */
package com.welnotia.print.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welnotia.print.R;

/**
 * 可放在ScrollView中使用的自定义列表(只支持纵向排列)
 * LinearLayout that creates one child per adapter item at once, with no recycling. Every row
 * is measured, so it can sit inside a ScrollView.
 */
public class CanInScrollviewListView extends LinearLayout implements CanInScrollviewListViewDataNotify {

    private boolean mNeedDivider;// 是否需要分割线

    private String mDividerColor;// 默认浅灰色 #ebebeb
    private int mDividerHeight;// 分割线高度 默认1px
    private int mDividerWidth;// 分割线宽度 默认填充
    private int mDividerLeftMargin, mDividerRightMargin;// 分割线左右边距 默认0

    private BaseAdapter mAdapter;// 必须继承自Adapter

    public CanInScrollviewListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Defaults: a light grey divider one px-dimension high across the full width with no
        // margins; the orientation is forced vertical so rows stack.
        if (getChildCount() <= 0) {
            mDividerColor = "#ebebeb";
            mDividerHeight = getContext().getResources().getDimensionPixelSize(R.dimen.px1);
            mDividerWidth = LayoutParams.MATCH_PARENT;
            mDividerLeftMargin = 0;
            mDividerRightMargin = 0;
            setOrientation(LinearLayout.VERTICAL);
        }
    }

    @TargetApi(11)
    public CanInScrollviewListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (getChildCount() <= 0) {
            mDividerColor = "#ebebeb";
            mDividerHeight = getContext().getResources().getDimensionPixelSize(R.dimen.px1);
            mDividerWidth = LayoutParams.MATCH_PARENT;
            mDividerLeftMargin = 0;
            mDividerRightMargin = 0;
            setOrientation(LinearLayout.VERTICAL);
        }
    }

    public CanInScrollviewListView(Context context) {
        super(context);
        if (getChildCount() <= 0) {
            mDividerColor = "#ebebeb";
            mDividerHeight = getContext().getResources().getDimensionPixelSize(R.dimen.px1);
            mDividerWidth = LayoutParams.MATCH_PARENT;
            mDividerLeftMargin = 0;
            mDividerRightMargin = 0;
            setOrientation(LinearLayout.VERTICAL);
        }
    }

    /**
     * A new ImageView for each divider; Color.parseColor throws IllegalArgumentException for a
     * string it cannot read, so setDividerColor needs a form such as #RRGGBB.
     */
    private View buildDivider() {
        ImageView divider = new ImageView(getContext());
        divider.setBackgroundColor(Color.parseColor(mDividerColor));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mDividerWidth, mDividerHeight);
        layoutParams.leftMargin = mDividerLeftMargin;
        layoutParams.rightMargin = mDividerRightMargin;
        divider.setLayoutParams(layoutParams);
        return divider;
    }

    private void initView() {
        if (mAdapter != null) {
            // getView always gets a null convertView, so each row is created fresh. Example: 3
            // items with dividers give row, divider, row, divider, row, which is 5 children with
            // none after the last. A null row view is skipped along with its divider.
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View view = mAdapter.getView(i, null, this);
                if (view != null) {
                    addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    if (mNeedDivider && i != mAdapter.getCount() - 1) {
                        addView(buildDivider());
                    }
                }
            }
        }
    }

    @Override
    public void dataChange() {
        // A full rebuild: every child is removed, so row views held elsewhere end up detached.
        removeAllViews();
        initView();
    }

    public Adapter getAdapter() {
        // mAdapter is assigned only in setAdapter, from an Adapter, so the cast holds; it is null
        // before setAdapter.
        return (Adapter) mAdapter;
    }



    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void setAdapter(Adapter adapter) {
        // Registering this view before building means later notifyDataSetChanged calls rebuild it.
        mAdapter = adapter;
        ((DataSetObserverAdapter) mAdapter).setDataSetObserver(this);
        initView();
    }

    /**
     * The divider setters only change fields and return this for chaining; they show on the next
     * build, so call them before setAdapter.
     */
    public CanInScrollviewListView setDividerColor(String dividerColorStr) {
        this.mDividerColor = dividerColorStr;
        return this;
    }

    public CanInScrollviewListView setDividerHeight(int height) {
        this.mDividerHeight = height;
        return this;
    }

    public CanInScrollviewListView setDividerLeftRightMargin(int left, int right) {
        this.mDividerLeftMargin = left;
        this.mDividerRightMargin = right;
        return this;
    }

    public CanInScrollviewListView setNeedDivider(boolean needDivider) {
        this.mNeedDivider = needDivider;
        return this;
    }

    /**
     * 自定义适配器，必须继承
     */
    abstract public static class Adapter extends BaseAdapter implements DataSetObserverAdapter {

        private CanInScrollviewListViewDataNotify mDataSetObserver;

        @Override
        public void notifyDataSetChanged() {
            if (mDataSetObserver != null) {
                mDataSetObserver.dataChange();
            }
        }

        @Override
        public void setDataSetObserver(CanInScrollviewListViewDataNotify notify) {
            mDataSetObserver = notify;
        }
    }

    public interface DataSetObserverAdapter {
        public void setDataSetObserver(CanInScrollviewListViewDataNotify notify);
    }
}
