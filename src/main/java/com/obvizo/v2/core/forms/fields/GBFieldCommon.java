/*
 * Base view for a form field: initField loads the field's rules and the section's design values
 * from Settings, and subclasses supply the fill and regex checks, error display, clearing and data
 * output. isFieldValid combines the required flag with those checks, while the shake animation and
 * quote escaping are shared helpers for subclasses. initField has to run before validity is
 * checked, since mIsRequired stays false until then.
 */
package com.obvizo.v2.core.forms.fields;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.obvizo.v2.data.Settings;

public abstract class GBFieldCommon extends RelativeLayout {

	protected String mId;
	protected boolean mIsRequired;
	protected String mInstructions;
	protected boolean mIsRtl;

	protected int mFieldBackgroundColor;
	protected int mFieldBorderColor;
	protected boolean mIsFieldRounded;
	protected int mFieldInsideTextColor;
	protected float mFieldTextSize;
	protected int mFieldTextColor;
	protected Typeface mFieldTextTypeface;
	protected float mFieldSubtitleSize;
	protected int mFieldSubtitleColor;
	protected Typeface mFieldSubtitleTypeface;

	public GBFieldCommon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GBFieldCommon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GBFieldCommon(Context context) {
		super(context);
	}

	public void initField(String sectionId, String fieldId) {
		mId = fieldId;
		mIsRequired = Settings.getGbsettingsSectionsFieldsRequired(sectionId, fieldId);
		mInstructions = Settings.getGbsettingsSectionsFieldsInstructions(sectionId, fieldId);
		// Right-to-left is taken from the resources' configuration at the moment the field is set
		// up.
		mIsRtl = getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

		// Each design value falls back to a default when the section's design has no such key, but
		// a present malformed color or number makes parseColor or parseFloat throw.
		mFieldBackgroundColor = Color.parseColor(design(sectionId, "fieldBackgroundColor", "#FFFFFF"));
		mFieldBorderColor = Color.parseColor(design(sectionId, "fieldBorderColor", "#888888"));
		// Boolean.parseBoolean gives true only for "true" in any letter case, so any other text
		// means square corners.
		mIsFieldRounded = Boolean.parseBoolean(design(sectionId, "fieldRounded", "false"));
		mFieldInsideTextColor = Color.parseColor(design(sectionId, "fieldInsideTextColor", "#000000"));
		mFieldTextSize = Float.parseFloat(design(sectionId, "fieldTextSize", "16"));
		mFieldTextColor = Color.parseColor(design(sectionId, "fieldTextColor", "#000000"));
		mFieldTextTypeface = Typeface.create(design(sectionId, "fieldTextFont", "sans-serif"), Typeface.NORMAL);
		mFieldSubtitleSize = Float.parseFloat(design(sectionId, "fieldSubtitleSize", "12"));
		mFieldSubtitleColor = Color.parseColor(design(sectionId, "fieldSubtitleColor", "#555555"));
		mFieldSubtitleTypeface = Typeface.create(design(sectionId, "fieldSubtitleFont", "sans-serif"), Typeface.NORMAL);
	}

	private static String design(String sectionId, String key, String fallback) {
		return Settings.getGbsettingsSectionsFormDesign(sectionId, key, fallback);
	}

	protected abstract boolean isFieldFilled();

	protected abstract boolean isRegexOK();

	public abstract void animateFieldError();

	public abstract void cleanField();

	public abstract String getFieldData();

	/** The form may be sent: a required field is filled, and the field's regex is OK. */
	public boolean isFieldValid() {
		// The regex check applies even to an optional, empty field: not required and not filled
		// still fails if isRegexOK returns false.
		return (!mIsRequired || isFieldFilled()) && isRegexOK();
	}

	/** A short sideways shake. */
	protected void processErrorTranslateAnimationWithView(View view) {
		TranslateAnimation shake = new TranslateAnimation(0, 20, 0, 0);
		shake.setDuration(500);
		// CycleInterpolator(4) swings the 20-pixel offset back and forth four times within the 500
		// ms.
		shake.setInterpolator(new CycleInterpolator(4));
		view.startAnimation(shake);
	}

	/** Escapes backslashes and double quotes, so that the text stands in a JSON string. */
	protected String cleanQuotes(String text) {
		// Backslashes must be doubled first: for say "hi" this order gives say \"hi\", while
		// escaping quotes first would let the second pass double the added backslashes, giving say
		// \\"hi\\".
		return text.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
