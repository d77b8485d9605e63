/*
 * Builds the add or edit baby dialog on top of ExitDialog. It keeps the gender choice in mGender
 * and the birthday in three NumberPickers. Any picker change calls fixDays, so the day range
 * follows the chosen year and month. The caller reads the result through isSelectBoy and getTime
 * after one of the dialog's buttons reaches its listener.
 */
package com.zenratro.expert.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zenratro.expert.R;
import com.zenratro.expert.data.Baby;

import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 添加宝宝: a boy/girl choice and a year/month/day picker. mBtnSureBaby and mBtnCancelBaby go to the
 * caller, which reads isSelectBoy() and getTime(). When updating, the baby's gender and birthday
 * are preselected; otherwise nothing is chosen and the date is today.
 */
public class AddBabyDialog extends ExitDialog {
	private final ImageView mBoy, mGirl;
	private final NumberPicker mYear, mMonth, mDay;
	private int mGender;

	public AddBabyDialog(Context context, View.OnClickListener listener, Baby baby, boolean isUpdate) {
		super(context, listener, R.layout.add_baby_dialog, null,
				new int[] { R.id.mBtnSureBaby, R.id.mBtnCancelBaby }, "确定", "取消");
		mBoy = (ImageView) findViewById(R.id.mCIboy);
		mGirl = (ImageView) findViewById(R.id.mCIGril);
		((TextView) findViewById(R.id.mTVBoy)).setText("男孩");
		((TextView) findViewById(R.id.mTVGril)).setText("女孩");
		((LinearLayout) findViewById(R.id.ll_boy)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setGender(1);
			}
		});
		((LinearLayout) findViewById(R.id.ll_gril)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setGender(2);
			}
		});
		Calendar today = Calendar.getInstance();
		int thisYear = today.get(Calendar.YEAR);
		// Calendar months are 0-based, hence the +1, so date holds a month from 1 to 12.
		int[] date = { thisYear, today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH) };
		// The pattern accepts a four-digit year and two numbers of one or two digits, separated by
		// single non-digits, such as 2019-3-07 or 2019/03/07. For a new baby or a null birthday
		// the empty string matches nothing, and today's date stays.
		Matcher m = Pattern.compile("(\\d{4})\\D(\\d{1,2})\\D(\\d{1,2})").matcher(isUpdate && baby.birthday != null ? baby.birthday : "");
		if (m.find()) {
			for (int i = 0; i < 3; i++) {
				date[i] = Integer.parseInt(m.group(i + 1));
			}
		}
		// The year range runs from 18 years before this year, or from the stored year if that is
		// older, up to this year.
		mYear = picker(R.id.year, Math.min(date[0], thisYear - 18), thisYear, date[0]);
		mMonth = picker(R.id.month, 1, 12, date[1]);
		// The day starts with a maximum of 31 so any parsed day fits. fixDays then lowers the
		// maximum, and NumberPicker pulls a larger value down with it; for example, 31 in April
		// becomes 30.
		mDay = picker(R.id.day, 1, 31, date[2]);
		// fixDays reads all three pickers, so it runs only once they are assigned. Their listeners
		// fire only on later user changes, because setValue does not notify.
		fixDays();
		// Stored codes "1" and "2" select boy and girl. Any other code, or a new baby, leaves no
		// choice (0).
		setGender(isUpdate && "1".equals(baby.gender) ? 1 : isUpdate && "2".equals(baby.gender) ? 2 : 0);
	}

	/** 0 = no gender chosen, 1 = boy, 2 = girl. */
	public int isSelectBoy() {
		return mGender;
	}

	/** The chosen birthday as yyyy-MM-dd. */
	public String getTime() {
		// Locale.US keeps ASCII digits whatever the device language, and month and day are
		// zero-padded, so 3 and 7 become 03 and 07.
		return String.format(Locale.US, "%d-%02d-%02d", mYear.getValue(), mMonth.getValue(), mDay.getValue());
	}

	private void setGender(int gender) {
		mGender = gender;
		// Both images are set on every call, so choosing one gender also turns the other image
		// off.
		mBoy.setImageResource(gender == 1 ? R.drawable.nankaola : R.drawable.nankaola_no);
		mGirl.setImageResource(gender == 2 ? R.drawable.nvkaola : R.drawable.nvkaola_no);
	}

	/**
	 * Shared setup for the three pickers: each one calls fixDays on change.
	 * FOCUS_BLOCK_DESCENDANTS stops the inner text field from taking focus and opening the
	 * keyboard.
	 */
	private NumberPicker picker(int id, int min, int max, int value) {
		NumberPicker picker = (NumberPicker) findViewById(id);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(value);
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker p, int oldValue, int newValue) {
				fixDays();
			}
		});
		return picker;
	}

	/** Limits the day to the length of the chosen month. */
	private void fixDays() {
		Calendar month = Calendar.getInstance();
		// Using day 1 avoids rollover, since Calendar would move day 31 of a 30-day month into the
		// next month. A February then gives 28, or 29 in a leap year.
		month.set(mYear.getValue(), mMonth.getValue() - 1, 1);
		mDay.setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
	}
}
