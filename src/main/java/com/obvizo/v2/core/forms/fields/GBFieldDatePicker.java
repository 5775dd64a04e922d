/*
 * Shows a tappable date field for a form. initField styles the display text, loads an optional
 * default date from Settings and sets up a click that opens a DatePickerDialog. The chosen date is
 * kept in mCurrentDate, which feeds both the visible text and the value exported by getFieldData.
 * initField must run before any other method, because it assigns mPickerDisplay, which the click
 * handler, validation, error styling and cleanField all use.
 */
package com.obvizo.v2.core.forms.fields;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.ihorror.R;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.forms.utils.FormFactory;
import com.obvizo.v2.data.Settings;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GBFieldDatePicker extends GBFieldCommon{

	private TextView mPickerDisplay;
	/**
	 * Null until a default or a picked date exists; only its year, month and day are ever read.
	 */
	private Calendar mCurrentDate;

	private TextView mTopPlaceHolder;
	private TextView mInstructionsTextView;

	public GBFieldDatePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Each constructor inflates the same layout, so initField finds the same child views
		// whichever constructor the framework calls.
		LayoutInflater.from(context).inflate(R.layout.form_field_picker, this, true);
	}

	public GBFieldDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.form_field_picker, this, true);
	}

	public GBFieldDatePicker(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.form_field_picker, this, true);
	}

	public void initField(String sectionId, String fieldId){

		super.initField(sectionId, fieldId);

		mPickerDisplay = findViewById(R.id.form_field_picker_button);
		mPickerDisplay.setBackground(FormFactory.createFieldBackground(getContext(), mFieldBackgroundColor, mFieldBorderColor, mIsFieldRounded));
		mPickerDisplay.setTextColor(mFieldInsideTextColor);
		mPickerDisplay.setTextSize(mFieldTextSize);

		mPickerDisplay.setGravity(mIsRtl ? Gravity.END : Gravity.START);

		String defaultDateDisplayStr = Settings.getGbsettingsSectionsFieldsDefaultdate(sectionId, fieldId);
		if(Utils.isStringValid(defaultDateDisplayStr)){
			try{
				// The Calendar is created before parsing, so if parsing throws, the exception is
				// swallowed and the field starts at the current date instead of staying empty.
				mCurrentDate = Calendar.getInstance();
				SimpleDateFormat defaultDateFormat = new SimpleDateFormat("yyyy'-'MM'-'dd");
				mCurrentDate.setTime(defaultDateFormat.parse(defaultDateDisplayStr));
			}catch(Exception ignored){

			}
		}

		// Runs after the default is loaded, so a valid default appears at once; with no default
		// the text stays blank.
		refreshDateDisplay();
		managePickerButtonClick(sectionId, fieldId);

		// The placeholder label is set up only when Settings returns one; otherwise
		// mTopPlaceHolder stays null, which the error-state methods check for.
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
			mInstructionsTextView.setVisibility(View.VISIBLE);
			mInstructionsTextView.setGravity(!mIsRtl ? Gravity.START : Gravity.END);
			mInstructionsTextView.setTextAlignment(!mIsRtl ? View.TEXT_ALIGNMENT_VIEW_START : View.TEXT_ALIGNMENT_VIEW_END);
		} else {
			// Without instructions, the instructions view is collapsed to zero height and zero
			// bottom margin so it leaves no gap.
			TextView instructionsDesignTextView = findViewById(R.id.form_field_instructions);
			RelativeLayout.LayoutParams desingRelativeLayoutParams =
					(RelativeLayout.LayoutParams)instructionsDesignTextView.getLayoutParams();
			desingRelativeLayoutParams.height = 0;
			desingRelativeLayoutParams.bottomMargin = 0;
			instructionsDesignTextView.setLayoutParams(desingRelativeLayoutParams);
			instructionsDesignTextView.setGravity(!mIsRtl ? Gravity.START : Gravity.END);
		}
	}

	private void refreshDateDisplay(){

		if(mCurrentDate != null){
			// Uses the device locale's date style, so the displayed text varies by locale while
			// getFieldData exports plain numbers.
			mPickerDisplay.setText(DateFormat.getDateInstance().format(new Date(mCurrentDate.getTimeInMillis())));
		}
	}

	private void refreshCalendar(int year, int monthInYear, int dayInMonth){
		if(mCurrentDate == null){
			mCurrentDate = Calendar.getInstance();
		}

		// monthInYear is zero-based, as DatePicker reports it, which matches what Calendar.set
		// expects.
		mCurrentDate.set(year, monthInYear, dayInMonth);
	}

	private void managePickerButtonClick(String sectionId, String fieldId){
		mPickerDisplay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog opens on the current selection, or on today when there is none; the
				// selection itself changes only in onDateSet.
				Calendar c = mCurrentDate != null ? mCurrentDate : Calendar.getInstance();

				DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker datePicker, int year, int monthInYear, int dayInMonth) {
						if(mCurrentDate == null){
							mCurrentDate = Calendar.getInstance();
						}
						refreshCalendar(year, monthInYear, dayInMonth);
						refreshDateDisplay();
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

				datePickerDialog.show();
			}
		});
	}


	@Override
	protected boolean isFieldFilled() {
		// Judged from the displayed text, which refreshDateDisplay sets only when a date exists
		// and cleanField empties.
		return Utils.isStringValid(mPickerDisplay.getText().toString());
	}

	@Override
	protected boolean isRegexOK() {
		return true;
	}

	@Override
	public void animateFieldError() {
		setErrorState();
		processErrorTranslateAnimationWithView(this);
		// This Handler posts to the calling thread's Looper and restores the normal styling after
		// 2500 ms, whether or not the field was corrected.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				setNormalState();
			}
		}, 2500);
	}

	private void setErrorState(){

		mPickerDisplay.setBackground(FormFactory.createFieldErrorBackground(getContext(), mFieldBackgroundColor, mIsFieldRounded));

		if(mTopPlaceHolder != null) {
			mTopPlaceHolder.setTextColor(Color.RED);
		}

		if(mInstructionsTextView != null){
			mInstructionsTextView.setTextColor(Color.RED);
		}
	}

	private void setNormalState(){

		mPickerDisplay.setBackground(FormFactory.createFieldBackground(getContext(), mFieldBackgroundColor, mFieldBorderColor, mIsFieldRounded));

		if(mTopPlaceHolder != null) {
			mTopPlaceHolder.setTextColor(mFieldTextColor);
		}

		if(mInstructionsTextView != null){
			mInstructionsTextView.setTextColor(mFieldSubtitleColor);
		}
	}

	@Override
	public void cleanField() {
		// Clearing both the date and the text keeps isFieldFilled and getFieldData in agreement:
		// the field then reads as unfilled and exports an empty value.
		mCurrentDate = null;
		mPickerDisplay.setText("");
	}

	private String formatToJson(String output){
		// Builds a single key/value fragment keyed by mId, not a whole JSON object.
		return "\"" + mId + "\":\"" + output + "\"";
	}

	@Override
	public String getFieldData() {

		if(mCurrentDate != null) {

			// Calendar.MONTH is zero-based, hence the + 1. Parts are not zero-padded, so month
			// index 2 and day 5 give 3 and 5, not 03 and 05.
			String date = mCurrentDate.get(Calendar.YEAR) + "-" +
					(mCurrentDate.get(Calendar.MONTH) + 1) +

					"-" + mCurrentDate.get(Calendar.DAY_OF_MONTH);

			return formatToJson(date);
		}

		// With no date, the key is still emitted, with an empty value.
		return formatToJson("");
	}
}
