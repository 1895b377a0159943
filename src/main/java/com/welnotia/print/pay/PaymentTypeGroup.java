/*
 * Keeps a single checked RadioButton across buttons that live in separate rows. register stores
 * each button's list index under a view tag, and select unchecks every other button that is
 * checked and enabled. The selected button's plain tag, which PlatformPay sets to the platform id,
 * is what getSelectedTag returns.
 */
package com.welnotia.print.pay;

import android.widget.RadioButton;

import com.welnotia.print.R;

import java.util.ArrayList;

/**
 * 支付类型单选
 */
public class PaymentTypeGroup {
	private ArrayList<RadioButton> buttons; // 外部传递进来的
	private RadioButton checkedButton;// 当前被选中的值
	/**
	 * The index is stored under this key so select can tell buttons apart without touching their
	 * plain tag.
	 */
	private final int tagKey = R.id.managerpaymenttypeselect_tg;// 用来表示第几个

	public PaymentTypeGroup() {
		this.buttons = new ArrayList<RadioButton>();
	}

	/**
	 * 返回当前选中的支付平台标识
	 * 
	 * @return
	 */
	public String getSelectedTag() {
		return checkedButton == null ? null : (String) this.checkedButton
				.getTag();
	}

	/**
	 * 注册的RadioButton
	 * 
	 * @param v
	 *            RadioButton
	 */
	public void register(RadioButton v) {
		v.setChecked(false);
		this.buttons.add(v);
		// indexOf right after add gives the new position; for example, the third registered button
		// gets 2.
		v.setTag(tagKey, buttons.indexOf(v));
	}

	/**
	 * 选择event
	 * 
	 * @param v
	 *            触发的当前RadioButton
	 * @param isChecked
	 *            RadioButton状态
	 */
	public void select(RadioButton v, boolean isChecked) {
		// Clicks that uncheck a button, or clicks on a disabled button, leave checkedButton
		// unchanged.
		if (isChecked && v.isEnabled()) {
			checkedButton = v;
			for (RadioButton b : this.buttons) {
				if (!v.getTag(tagKey).equals(b.getTag(tagKey))) {
					if (b.isChecked() && b.isEnabled()) {
						b.setChecked(false);
					}
				}
			}
		}
	}
}
