/*
 * Places a caller-supplied content view in a dialog anchored to the bottom of the screen, with a
 * title and cancel/OK buttons from the base_buttom_dialog layout. Each constructor builds the
 * whole dialog at once through init; the setters store listeners and flags, and show binds the
 * button handlers, which read those fields on each click. Cancel always closes the dialog, while
 * OK closes it only while auto-dismiss is on. Cancelling and dismissing both report through the
 * one onDismissListener.
 */
package com.welnotia.print.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welnotia.print.R;

/**
 * 弹出底部 类型的对话框
 */
public class BaseButtomDialog {
    private String mTitleText;
    private View mContentView;
    private Button mBtnNegative, mBtnPositive;
    private View.OnClickListener negativeListener;
    private View.OnClickListener positiveListener;
    private onDismissListener mOnDismisListener;
    private Dialog mDialog;
    private boolean mAutoDismiss = true;// 默认true

    public BaseButtomDialog(View view) {
        mContentView = view;
        init();
    }

    public BaseButtomDialog(View view, int titleIds) {
        mContentView = view;
        mTitleText = mContentView.getContext().getString(titleIds);
        init();
    }

    public BaseButtomDialog(View view, String text) {
        mContentView = view;
        mTitleText = text;
        init();
    }

    /**
     * The content view is added to the dialog's frame, so it must not already have a parent;
     * ViewGroup.addView throws otherwise.
     */
    private void init() {
        mDialog = new Dialog(mContentView.getContext(), R.style.common_dialog);

        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setContentView(R.layout.base_buttom_dialog);

        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.wheelDialogWindowAnim);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.dimAmount = 0.5f;// 背景透明度
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialogWindow.setAttributes(lp);
        // Full-width, content-height window, pinned to the bottom by gravity.
        dialogWindow.setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.BOTTOM);
        FrameLayout content = (FrameLayout) dialogWindow.findViewById(R.id.content_dialog);
        content.addView(mContentView);
        TextView title = (TextView) dialogWindow.findViewById(R.id.title_dialog);
        title.setText(mTitleText);
        mBtnNegative = (Button) dialogWindow.findViewById(R.id.cancle_dialog);
        mBtnPositive = (Button) dialogWindow.findViewById(R.id.ok_dialog);

        // Cancelling (back key or a touch outside) runs this listener and then, because a cancel
        // also dismisses, the dismiss listener below as well.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (mOnDismisListener != null) {
                    mOnDismisListener.onDismiss();
                }
            }
        });
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mOnDismisListener != null) {
                    mOnDismisListener.onDismiss();
                }
            }
        });
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    // 设置点击确定后是否自动关闭
    public void needAutoDismiss(boolean b) {
        mAutoDismiss = b;
    }

    public void setCancelOnClickListener(View.OnClickListener l) {
        negativeListener = l;
    }

    public void setOkOnClickListener(View.OnClickListener l) {
        positiveListener = l;
    }

    public void setOnDismissListener(onDismissListener listener) {
        mOnDismisListener = listener;
    }

    public void setTitle(int titleIds) {
        if (mContentView != null) {
            mTitleText = mContentView.getContext().getString(titleIds);
            // The title view is looked up again through the window rather than kept from init.
            Window dialogWindow = mDialog.getWindow();
            TextView title = (TextView) dialogWindow.findViewById(R.id.title_dialog);
            title.setText(mTitleText);
        }
    }

    public void setTitle(String text) {
        mTitleText = text;
        Window dialogWindow = mDialog.getWindow();
        TextView title = (TextView) dialogWindow.findViewById(R.id.title_dialog);
        title.setText(mTitleText);
    }

    /**
     * The handlers read the listener fields at click time, so listeners set after show still
     * apply.
     */
    public void show() {
        mBtnPositive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismiss runs before the caller's listener; with auto-dismiss off, the caller
                // must call dismiss itself.
                if (mAutoDismiss) {
                    dismiss();
                }
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                }
            }
        });

        mBtnNegative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel ignores mAutoDismiss and always closes the dialog before calling the
                // listener.
                dismiss();
                if (negativeListener != null) {
                    negativeListener.onClick(v);
                }
            }
        });
        mDialog.show();
    }

    public interface onDismissListener {
        void onDismiss();
    }
}
