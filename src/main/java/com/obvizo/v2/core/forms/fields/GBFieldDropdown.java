/*
 * Shows a form field whose answer is picked from a spinner filled with the choices Settings holds
 * for this section and field. generateSpinnerElements puts an empty entry at position 0 as a
 * placeholder, and both isFieldFilled and getFieldData treat position 0 as no answer. initField
 * must run first, because it assigns mSpinner and mAdapter. Error feedback only turns the
 * placeholder and instructions labels red, then restores their colors after a delay.
 */
package com.obvizo.v2.core.forms.fields;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvizo.ihorror.R;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.FormsDrowpdownCustomAdapter;
import com.obvizo.v2.core.forms.utils.FormFactory;
import com.obvizo.v2.data.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GBFieldDropdown extends GBFieldCommon{

	/**
	 * Holds the choice list with the blank placeholder at index 0; getFieldData reads the selected
	 * text from it.
	 */
	private FormsDrowpdownCustomAdapter mAdapter;
	private Spinner mSpinner;

	private TextView mTopPlaceHolder;
	private TextView mInstructionsTextView;

	public GBFieldDropdown(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.form_field_dropdown, this, true);
	}

	public GBFieldDropdown(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.form_field_dropdown, this, true);
	}

	public GBFieldDropdown(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.form_field_dropdown, this, true);
	}

	public void initField(String sectionId, String fieldId){

		super.initField(sectionId, fieldId);

		mSpinner = findViewById(R.id.form_field_spinner);
		mSpinner.setBackground(FormFactory.createFieldBackground(getContext(), mFieldBackgroundColor, mFieldBorderColor, mIsFieldRounded));

		generateSpinnerElements(sectionId, fieldId);

		if(Utils.isStringValid(Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired))){
			mTopPlaceHolder = findViewById(R.id.form_field_top_placeholder);
			mTopPlaceHolder.setTextSize(mFieldTextSize);
			mTopPlaceHolder.setTextColor(mFieldTextColor);
			mTopPlaceHolder.setTypeface(mFieldTextTypeface);
			mTopPlaceHolder.setText(Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired));
			mTopPlaceHolder.setVisibility(View.VISIBLE);
			mTopPlaceHolder.setGravity(mIsRtl ? Gravity.END : Gravity.START);
			mTopPlaceHolder.setTextAlignment(mIsRtl ? View.TEXT_ALIGNMENT_VIEW_END : View.TEXT_ALIGNMENT_VIEW_START);
		}

		if(Utils.isStringValid(mInstructions)){
			mInstructionsTextView = findViewById(R.id.form_field_instructions);
			mInstructionsTextView.setTextSize(mFieldSubtitleSize);
			mInstructionsTextView.setTextColor(mFieldSubtitleColor);
			mInstructionsTextView.setTypeface(mFieldSubtitleTypeface);
			mInstructionsTextView.setText(mInstructions);
			mInstructionsTextView.setGravity(!mIsRtl ? Gravity.START : Gravity.END);
			mInstructionsTextView.setTextAlignment(!mIsRtl ? View.TEXT_ALIGNMENT_VIEW_START : View.TEXT_ALIGNMENT_VIEW_END);
		} else {
			TextView instructionsDesignTextView = findViewById(R.id.form_field_instructions);
			RelativeLayout.LayoutParams desingRelativeLayoutParams =
					(RelativeLayout.LayoutParams)instructionsDesignTextView.getLayoutParams();
			// Without instructions, the instructions view is collapsed to zero height and zero
			// bottom margin so it leaves no gap.
			desingRelativeLayoutParams.height = 0;
			desingRelativeLayoutParams.bottomMargin = 0;
			instructionsDesignTextView.setLayoutParams(desingRelativeLayoutParams);
		}

	}

	private void generateSpinnerElements(String sectionId, String fieldId){

		String[] choices = Settings.getGbsettingsSectionsFieldsChoices(sectionId, fieldId);

		// Arrays.asList returns a fixed-size list, so the copy into an ArrayList is what makes the
		// insert below possible.
		List<String> list = new ArrayList<String>(Arrays.asList(choices)); //Feeding an array list from this String table
		list.add(0, ""); //Adding a first empty to simulate a placeholder

		mAdapter = new FormsDrowpdownCustomAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, list,
				mFieldInsideTextColor, mFieldTextSize, mFieldTextTypeface, true, mIsRtl);
		mSpinner.setAdapter(mAdapter);
		// The field starts on the blank placeholder entry.
		mSpinner.setSelection(0);
	}

	@Override
	protected boolean isFieldFilled() {
		// A required field counts as filled only past the placeholder: position 0 gives false,
		// position 2 gives true. An optional field always counts as filled, even on the blank
		// entry.
		if(mIsRequired && mSpinner.getSelectedItemPosition() > 0){
			return true;
		} else {
			return !mIsRequired;
		}
	}

	@Override
	protected boolean isRegexOK() {
		return true;
	}

	@Override
	public void animateFieldError() {
		setErrorState();
		processErrorTranslateAnimationWithView(this);
		// After 2500 ms on this thread's Looper, the labels return to their normal colors.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				setNormalState();
			}
		}, 2500);
	}

	@Override
	public void cleanField() {
		// Index 0 is the blank placeholder, so a required field reads as unfilled again.
		mSpinner.setSelection(0);
	}

	private void setErrorState(){

		if(mTopPlaceHolder != null) {
			mTopPlaceHolder.setTextColor(Color.RED);
		}

		if(mInstructionsTextView != null){
			mInstructionsTextView.setTextColor(Color.RED);
		}
	}

	private void setNormalState(){

		if(mTopPlaceHolder != null) {
			mTopPlaceHolder.setTextColor(mFieldTextColor);
		}

		if(mInstructionsTextView != null){
			mInstructionsTextView.setTextColor(mFieldSubtitleColor);
		}
	}

	private String formatToJson(String output){
		// The text passes through the inherited cleanQuotes before being wrapped as a single
		// key/value fragment keyed by mId.
		output = cleanQuotes(output);
		return "\"" + mId + "\":\"" + output + "\"";
	}

	@Override
	public String getFieldData() {
		// Spinner reports -1 when nothing is selected, and an empty adapter has no item to read;
		// either case returns an empty string with no key. The placeholder at position 0 instead
		// yields the key with an empty value.
		return mSpinner.getSelectedItemPosition() >= 0 && mAdapter.getCount() > 0 ? formatToJson(mAdapter.getItem(mSpinner.getSelectedItemPosition())) : "";
	}
}
