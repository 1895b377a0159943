/*
 * Walks the target's class chain up to the first android. or java. class, then handles those
 * classes from the top down. For each class it sets every @ViewInject field to its view, then
 * wraps each annotated method in a listener on the views of its ids. The source's type decides
 * whether views come from an Activity or from a root View. The listeners call the method by
 * reflection and rethrow whatever it throws.
 */
package com.welnotia.print.inject;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills @ViewInject fields and binds @OnClick / @OnCompoundButtonCheckedChange methods, private
 * ones included, through the target's class and its own superclasses. An id with no view is
 * skipped.
 */
public class ViewUtils {

	/**
	 * Views are looked up with activity.findViewById, so the base header ids resolve too.
	 */
	public static void injectAll(Activity activity) {
		doInject(activity, activity);
	}

	/**
	 * For a fragment or a holder: views are looked up under root.
	 */
	public static void inject(Object target, View root) {
		doInject(target, root);
	}

	private static void doInject(Object target, Object source) {
		// Superclasses first, so a subclass binding for the same id wins.
		List<Class<?>> classes = new ArrayList<Class<?>>();
		// Inserting at index 0 reverses the walk; for example, Main extends Base extends Activity
		// gives [Base, Main].
		for (Class<?> c = target.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
			classes.add(0, c);
		}
		for (Class<?> c : classes) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = findView(source, inject.value());
				if (view != null) {
					try {
						// Private fields need setAccessible; a field whose type cannot hold the
						// view throws IllegalArgumentException, which is not caught.
						field.setAccessible(true);
						field.set(target, view);
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			}
			for (Method method : c.getDeclaredMethods()) {
				OnClick click = method.getAnnotation(OnClick.class);
				if (click != null) {
					// A method may carry both annotations, and each binding replaces any listener
					// already on that view.
					bindClick(target, source, method, click.value());
				}
				OnCompoundButtonCheckedChange checked = method.getAnnotation(OnCompoundButtonCheckedChange.class);
				if (checked != null) {
					bindChecked(target, source, method, checked.value());
				}
			}
		}
	}

	private static void bindClick(final Object target, Object source, final Method method, int[] ids) {
		for (int id : ids) {
			View view = findView(source, id);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The clicked view is the only argument, so the method must take a single
						// parameter that accepts it.
						invoke(method, target, v);
					}
				});
			}
		}
	}

	private static void bindChecked(final Object target, Object source, final Method method, int[] ids) {
		for (int id : ids) {
			View view = findView(source, id);
			if (view instanceof CompoundButton) {
				((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						invoke(method, target, buttonView, isChecked);
					}
				});
			}
		}
	}

	private static void invoke(Method method, Object target, Object... args) {
		try {
			method.setAccessible(true);
			method.invoke(target, args);
		} catch (InvocationTargetException e) {
			// Unwraps the reflection wrapper so the method's own RuntimeException or Error
			// surfaces; checked exceptions come out wrapped in RuntimeException.
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static View findView(Object source, int id) {
		if (source instanceof Activity) {
			return ((Activity) source).findViewById(id);
		}
		// Any source that is not an Activity must be a View, or this cast fails.
		return source == null ? null : ((View) source).findViewById(id);
	}

	private static boolean isFramework(Class<?> c) {
		// The match is on the prefix with its dot, so classes under androidx are still scanned.
		String name = c.getName();
		return name.startsWith("android.") || name.startsWith("java.");
	}
}
