/*
 * Holds the context and one field per tile image, all null at first; the fields are
 * package-visible so that code in this package can fill them.
 */
package com.obbevel.tapoutxo;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** The tile images, each loaded on first use by {@link TapoutXO#getTileDrawable}. */
class DrawableCache {

	final Context context;
	Drawable trans, shadow, bonus0, bonus1, bonus2, bonus3, bonus4, selection;
	Drawable ball0, ball1, ball2, ball3, ball4, ball5, ball6, ball7, ball8, ball9, ball10, ball11;
	Drawable rock, bomb;

	DrawableCache(final Context context) {
		this.context = context;
	}
}
