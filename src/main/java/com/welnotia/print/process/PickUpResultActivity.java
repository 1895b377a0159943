/*
 * Shows a pick-up result screen with two rings spinning in opposite directions over a full-screen
 * background and a transparent title bar. Leaving the screen, by the title's back view or the back
 * key, always opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen.
 */
package com.welnotia.print.process;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.welnotia.print.R;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.inject.OnClick;
import com.welnotia.print.main.MainActivity;

/**
 * @Filename PickUpResultActivity.java
 * @Description 取件结果
 */
public class PickUpResultActivity extends BaseActivity {

	/**
	 * Milliseconds per full turn, used for both rings.
	 */
	private final long rotateDuration = 2000;

	@Override
	public void addViewIntoContent(Bundle savedInstanceState) {
		addView(R.layout.activity_pick_up_result);
		initViews();
	}

	private void initViews() {
		// The background is set on the base layout and the head is made transparent, so the image
		// shows behind the title bar.
		mBaseLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_pick_up_result_bg));
		findViewById(R.id.head).setBackgroundColor(getResources().getColor(R.color.transparent));
		setTitle(R.string.pick_up_result);
		((TextView) findViewById(R.id.middle_view)).setTextColor(getResources().getColor(R.color.dialog_bg));
		startRotation(findViewById(R.id.printing_circle), true);
		// The second ring turns counter-clockwise, the opposite way to the first.
		startRotation(findViewById(R.id.printing_circle_mark), false);
	}

	/**
	 * Rotates the view about its own centre, clockwise if isCW, endlessly with linear speed.
	 */
	private void startRotation(View toRotation, boolean isCW) {
		RotateAnimation rotateAnim = null;
		if (isCW)
			// 顺时针
			rotateAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
		else
			// 逆时针
			rotateAnim = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnim.setDuration(rotateDuration);
		rotateAnim.setRepeatCount(Animation.INFINITE);
		rotateAnim.setFillAfter(false);
		rotateAnim.setInterpolator(new LinearInterpolator());
		toRotation.setAnimation(rotateAnim);
		// setAnimation only attaches the animation; startNow begins it at once.
		rotateAnim.startNow();
	}

	@OnClick(R.id.left_view)
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_view:
			returnToMain();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so that the default finish does not return to the previous screen.
		// Other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnToMain();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void returnToMain() {
		// CLEAR_TOP removes any activities above an existing MainActivity in the task.
		startActivity(new Intent(PickUpResultActivity.this, MainActivity.class).setFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP));
		finish();
	}
}
