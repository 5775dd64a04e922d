/*
 * Builds GradientDrawable backgrounds for form fields, with a 2 dp border and, when rounded, 8 dp
 * corners, both scaled by screen density.
 */
package com.obvizo.v2.core.forms.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

public class FormFactory {

	public static GradientDrawable createFieldBackground(Context context, int backgroundColor, int borderColor, boolean rounded) {
		GradientDrawable background = new GradientDrawable();
		background.setColor(backgroundColor);
		float density = context.getResources().getDisplayMetrics().density;
		// At density 1.5 the stroke is Math.round(3.0) = 3 px; at density 2.0 it is 4 px.
		background.setStroke(Math.round(2 * density), borderColor);
		background.setCornerRadius(rounded ? 8 * density : 0);
		return background;
	}

	public static GradientDrawable createFieldErrorBackground(Context context, int backgroundColor, boolean rounded) {
		return createFieldBackground(context, backgroundColor, Color.RED, rounded);
	}
}
