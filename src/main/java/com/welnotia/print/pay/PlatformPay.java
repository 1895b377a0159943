/*
 * Base class for one payment-option row. getView inflates the row once and caches it in container.
 * It tags the radio button with getTag, wires clicks to the shared PaymentTypeGroup, and fills the
 * name, icon and description from subclass hooks. setSelector may run before or after getView;
 * either way a radio click ends in selector.select. Registration with the group happens only
 * inside getView.
 */
package com.welnotia.print.pay;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welnotia.print.R;

public abstract class PlatformPay {
	/**
	 * The view fields stay null until the first getView call.
	 */
	protected Context context;
	protected ViewGroup container;
	protected View enableView;
	protected RadioButton radioButton;
	protected PaymentTypeGroup selector;

	/**
	 * 支付平台的单独处理
	 * 
	 * @param activity
	 */
	public PlatformPay(Activity activity) {
		this.context = activity;
	}

	protected abstract String getTag();

	public void setSelector(PaymentTypeGroup selector) {
		this.selector = selector;
		// If the row already exists, the listener is attached now; otherwise getView attaches it.
		if (radioButton != null) {
			radioButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v instanceof RadioButton) {
						PlatformPay.this.selector.select((RadioButton) v,
								((RadioButton) v).isChecked());
					}
				}
			});
		}

	}

	public void setDisabled(boolean isDisable) {
		if (enableView != null) {
			// true hides enable_view and false shows it. While it is visible, it swallows every
			// touch that reaches it. This does nothing before getView.
			enableView.setVisibility(isDisable ? View.GONE : View.VISIBLE);
		}
	}

	protected abstract int getNameResId();

	protected abstract String getDescription();

	protected abstract int getIconRes();

	protected abstract boolean showNameIcon();

	public View getView() {
		if (container == null) {
			container = (ViewGroup) LayoutInflater.from(context).inflate(
					R.layout.payment_type_item, null);
			radioButton = (RadioButton) container
					.findViewById(R.id.type_select_cb);
			enableView=container.findViewById(R.id.enable_view);
			enableView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning true consumes the touch, so nothing under this view receives it.
					return true;
				}
			});
			// This tag is the platform id that PaymentTypeGroup.getSelectedTag returns.
			radioButton.setTag(this.getTag());
			if (selector != null) {
				radioButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (v instanceof RadioButton) {
							selector.select((RadioButton) v,
									((RadioButton) v).isChecked());
						}
					}
				});
			}
			if (selector != null) {
				selector.register(radioButton);
			}
			((TextView) container.findViewById(R.id.type_name_tv))
					.setText(getNameResId());// 名字
			(container.findViewById(R.id.type_name_img))
					.setVisibility(showNameIcon() ? View.VISIBLE : View.INVISIBLE);// 名字后面的图标
			((TextView) container.findViewById(R.id.type_des_tv))
					.setText(getDescription());// 名字下面的文字
			((ImageView) container.findViewById(R.id.type_img))
					.setImageResource(getIconRes());// 图标
		}
		// The listener is set on every call, replacing the previous one. A tap anywhere on the row
		// clicks the radio button, which then goes through the selector listener.
		container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				radioButton.performClick();
			}
		});
		return container;
	}

	/**
	 * Selects this option from code. It does nothing before getView has built the row.
	 */
	public void select() {
		if (radioButton != null) {
			radioButton.performClick();
		}
	}
}
