/*
 * Adapter for string dropdowns that gives every row, both the closed spinner's row and the rows of
 * the opened list, one text colour, size and typeface, and aligns the text to the end for
 * right-to-left layouts.
 */
package com.obvizo.v2.core.common.utils.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of a form's dropdown in the form's colour, size and typeface, aligned for RTL. The first
 * entry is an empty placeholder when hasPlaceholder says so.
 */
public class FormsDrowpdownCustomAdapter extends ArrayAdapter<String> {

	private final int mTextColor;
	private final float mTextSize;
	private final Typeface mTypeface;
	private final boolean mIsRtl;

	public FormsDrowpdownCustomAdapter(Context context, int resource, List<String> items, int textColor, float textSize,
									   Typeface typeface, boolean hasPlaceholder, boolean isRtl) {
		super(context, resource, items);
		mTextColor = textColor;
		mTextSize = textSize;
		mTypeface = typeface;
		mIsRtl = isRtl;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return style(super.getView(position, convertView, parent));
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return style(super.getDropDownView(position, convertView, parent));
	}

	/**
	 * Casts the row to a TextView, so the row layout's root has to be a TextView, as in
	 * single-text layouts; any other view makes the cast throw.
	 */
	private View style(View row) {
		TextView text = (TextView) row;
		text.setTextColor(mTextColor);
		// setTextSize with a float takes scaled pixels, so mTextSize is in sp.
		text.setTextSize(mTextSize);
		text.setTypeface(mTypeface);
		// Vertical centring is kept in both directions.
		text.setGravity((mIsRtl ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL);
		return row;
	}
}
