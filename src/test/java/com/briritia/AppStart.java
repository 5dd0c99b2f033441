/*
 * Starts the app as a launcher would, on Robolectric, and prints each activity's class, whether it
 * is finishing, and the visible text of its views. The intent that each activity starts is
 * followed in turn until an activity starts none.
 */
package com.briritia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command: starts the manifest's launcher activity on Robolectric's phone,
 * follows the activities it starts, and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		standin.StandInServer.start();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.briritia");
		// The launcher activity's class name comes from the package manager, because the first
		// intent names no component.
		String launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(launch, 0).activityInfo.name;
		Intent intent = launch;
		while (intent != null) {
			// Idling three seconds lets each activity's delayed work run before its screen is
			// printed and its started intent is read.
			Activity activity = Robolectric.buildActivity(activityClass(intent, launcher), intent).setup().get();
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
			print(activity.getWindow().getDecorView(), "  ");
			intent = shadowOf(activity).getNextStartedActivity();
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent, String launcher) {
		try {
			// An intent with a component gives its class; the first intent has none and falls back
			// to the launcher.
			String name = intent.getComponent() != null ? intent.getComponent().getClassName() : launcher;
			return (Class<? extends Activity>) Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void print(View view, String indent) {
		// A view that is not visible is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty EditText shows its hint in brackets, and other views with no text print
			// nothing. Newlines become spaces so each view stays on one line, and children keep
			// the same indent.
			String shown = text.getText().length() > 0 ? text.getText().toString()
					: view instanceof EditText && text.getHint() != null ? "[" + text.getHint() + "]" : "";
			if (!shown.isEmpty()) {
				System.out.println(indent + view.getClass().getSimpleName() + ": " + shown.replace('\n', ' '));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		}
	}
}
