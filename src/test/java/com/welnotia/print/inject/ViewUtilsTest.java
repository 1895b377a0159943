/*
 * Checks that ViewUtils.injectAll binds annotated private fields and handler methods declared on
 * both a subclass and its superclass, using views built in code with fixed ids. An id with no
 * matching view leaves the field null and does not stop the other bindings.
 */
package com.welnotia.print.inject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewUtilsTest {
	/**
	 * The ids are given to the views with setId. MISSING is never attached to any view.
	 */
	static final int TITLE = 0x7f990001, BUTTON = 0x7f990002, CHECK = 0x7f990003, MISSING = 0x7f990004;

	public static class BaseScreen extends Activity {
		@ViewInject(TITLE)
		private TextView title;
		@ViewInject(MISSING)
		private View missing;
		int clicks;

		@OnClick({ BUTTON, MISSING })
		private void onClick(View v) {
			clicks++;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			LinearLayout root = new LinearLayout(this);
			root.addView(view(new TextView(this), TITLE));
			root.addView(view(new Button(this), BUTTON));
			root.addView(view(new CheckBox(this), CHECK));
			setContentView(root);
			// Called on this, whose runtime class is Screen, so Screen's annotations are bound
			// too. It runs after setContentView because the views are looked up by id.
			ViewUtils.injectAll(this);
		}

		private static View view(View v, int id) {
			v.setId(id);
			return v;
		}
	}

	public static class Screen extends BaseScreen {
		@ViewInject(BUTTON)
		private Button button;
		Boolean checked;

		@OnCompoundButtonCheckedChange(CHECK)
		private void onCheck(CompoundButton button, boolean isChecked) {
			checked = isChecked;
		}
	}

	@Test
	public void bindsPrivateMembersThroughTheSuperclass() {
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		// title and missing are private to BaseScreen, so they are read through a BaseScreen-typed
		// reference.
		BaseScreen base = screen;
		assertSame(screen.findViewById(TITLE), base.title);
		assertSame(screen.findViewById(BUTTON), screen.button);
		assertEquals(null, base.missing);

		// The click is counted once: BaseScreen's onClick is bound to BUTTON, and MISSING has no
		// view to bind.
		screen.button.performClick();
		assertEquals(1, screen.clicks);
		((CheckBox) screen.findViewById(CHECK)).setChecked(true);
		// Setting the check box fires Screen's onCheck with true.
		assertTrue(screen.checked);
	}
}
