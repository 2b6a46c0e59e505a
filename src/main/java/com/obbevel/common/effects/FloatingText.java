/*
 * Adds a bold white text centred over the activity's content and moves it up by a quarter of the
 * given view's height while fading it out. It removes the text when the animation ends. The given
 * view supplies only its height, so a view not yet laid out (height 0) makes the text fade where
 * it stands.
 */
package com.obbevel.common.effects;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A short text that rises and fades over a view, then goes away. */
public final class FloatingText {

	private static final long DURATION_MS = 800;

	private FloatingText() {
	}

	public static void show(final Activity activity, final View over, final String text, final Typeface typeface) {
		final TextView view = new TextView(activity);
		view.setText(text);
		view.setTypeface(typeface, Typeface.BOLD);
		view.setTextSize(24);
		view.setTextColor(Color.WHITE);
		activity.addContentView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		view.animate().translationY(-over.getHeight() / 4f).alpha(0f).setDuration(DURATION_MS).withEndAction(new Runnable() {
			@Override
			public void run() {
				((ViewGroup) view.getParent()).removeView(view);
			}
		});
	}
}
