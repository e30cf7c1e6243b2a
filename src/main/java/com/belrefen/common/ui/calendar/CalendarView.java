/*
 * Shows one list row per month, from the start date's month to the end date's month. MonthAdapter
 * builds each row once as a title, a weekday header and six rows of seven day cells, then rebinds
 * it on reuse. Each filled day cell carries its midnight Date as the view tag; onClick reads it,
 * checks the range and interceptor, stores it in selected and rebinds so that cell draws as a
 * filled circle. setDateRange must run first, since it sets firstMonth and monthCount, which the
 * adapter and monthIndex read.
 */
package com.belrefen.common.ui.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.common.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Scrolling list of months for picking a day within a date range.
 */
public class CalendarView extends ListView implements View.OnClickListener {

	/**
	 * Sees a day click first; returning true stops the day from being selected.
	 */
	public interface CellClickInterceptor {
		boolean onCellClick(Date date);
	}

	public enum SelectMode {
		SINGLE
	}

	/**
	 * Returned by setDateRange to finish the set-up.
	 */
	public class DateSelector {

		public DateSelector setSelectMode(SelectMode mode) {
			selectMode = mode;
			return this;
		}

		/**
		 * selects the day of the date and scrolls to its month
		 */
		public void selectDate(Date date) {
			// Time is stripped so equals in bindMonth matches the cell's midnight date, and
			// setSelection scrolls to that month's row.
			Calendar day = dayOf(date);
			selected = day.getTime();
			adapter.notifyDataSetChanged();
			setSelection(monthIndex(day));
		}
	}

	private static final int TEXT_COLOR = 0xFF333333;
	private static final int DISABLED_COLOR = 0xFFCCCCCC;

	private CellClickInterceptor interceptor;
	private SelectMode selectMode = SelectMode.SINGLE;
	/** first selectable day (midnight) */
	private Date minDate;
	/** selectable days are before this */
	private Date maxDate;
	private Calendar firstMonth;
	private int monthCount;
	private Date selected;
	private final MonthAdapter adapter = new MonthAdapter();

	public CalendarView(Context context) {
		super(context);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCellClickInterceptor(CellClickInterceptor interceptor) {
		this.interceptor = interceptor;
	}

	/**
	 * shows the months from min to max; days from min up to (not including) max can be picked
	 */
	public DateSelector setDateRange(Date min, Date max) {
		// Both bounds drop to midnight and max is exclusive: min on the 10th at 14:00 and max on
		// the 20th at 09:00 allow the 10th through the 19th.
		minDate = dayOf(min).getTime();
		maxDate = dayOf(max).getTime();
		// First day of min's month at midnight, the origin for monthIndex and getItem.
		firstMonth = dayOf(min);
		firstMonth.set(Calendar.DAY_OF_MONTH, 1);
		// Counts months inclusively: min in November and max in February of the next year give 12
		// + 1 - 10 = 3, so 4 months.
		monthCount = monthIndex(dayOf(max)) + 1;
		// A new range drops any earlier selection.
		selected = null;
		setAdapter(adapter);
		return new DateSelector();
	}

	private static Calendar dayOf(Date date) {
		// Uses the default time zone, so all day boundaries follow the device settings.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private int monthIndex(Calendar day) {
		return (day.get(Calendar.YEAR) - firstMonth.get(Calendar.YEAR)) * 12
				+ day.get(Calendar.MONTH) - firstMonth.get(Calendar.MONTH);
	}

	private boolean selectable(Date day) {
		// Half-open range: minDate itself passes, maxDate does not.
		return !day.before(minDate) && day.before(maxDate);
	}

	@Override
	public void onClick(View v) {
		Date day = (Date) v.getTag();
		// Blank padding cells have a null tag, so taps on them do nothing.
		if (day == null || !selectable(day)) {
			return;
		}
		// The interceptor runs only for days in range, and can veto the selection.
		if (interceptor != null && interceptor.onCellClick(day)) {
			return;
		}
		// SINGLE: the new day replaces the old one
		selected = day;
		adapter.notifyDataSetChanged();
	}

	private int dp(int dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	private class MonthAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return monthCount;
		}

		@Override
		public Object getItem(int position) {
			// Cloned because add would otherwise shift firstMonth for every later call.
			Calendar month = (Calendar) firstMonth.clone();
			month.add(Calendar.MONTH, position);
			return month;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is always a month built by createMonth, and bindMonth rewrites every
			// cell, so nothing from its old month survives.
			LinearLayout view = convertView != null ? (LinearLayout) convertView : createMonth();
			bindMonth(view, (Calendar) getItem(position));
			return view;
		}

		/**
		 * title, week-day row, then 6 rows of 7 day cells
		 */
		private LinearLayout createMonth() {
			Context context = getContext();
			LinearLayout month = new LinearLayout(context);
			month.setOrientation(LinearLayout.VERTICAL);
			month.setPadding(0, dp(8), 0, dp(8));
			TextView title = new TextView(context);
			title.setGravity(Gravity.CENTER);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			title.setTextColor(TEXT_COLOR);
			title.setPadding(0, dp(8), 0, dp(8));
			month.addView(title);
			String[] weeks = getResources().getStringArray(R.array.gen_calendar_weeks);
			int first = Calendar.getInstance().getFirstDayOfWeek();
			LinearLayout header = new LinearLayout(context);
			for (int i = 0; i < 7; i++) {
				// Rotates the names to start at the locale's first weekday; the array's index 0
				// must name Calendar.SUNDAY, e.g. Monday first (2) starts at weeks[1].
				header.addView(cell(context, weeks[(first - 1 + i) % 7]), cellParams());
			}
			month.addView(header);
			// Six rows cover the most weeks any month can span.
			for (int r = 0; r < 6; r++) {
				LinearLayout row = new LinearLayout(context);
				for (int i = 0; i < 7; i++) {
					TextView day = cell(context, null);
					day.setOnClickListener(CalendarView.this);
					row.addView(day, cellParams());
				}
				month.addView(row);
			}
			return month;
		}

		private TextView cell(Context context, String text) {
			TextView cell = new TextView(context);
			cell.setGravity(Gravity.CENTER);
			cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			cell.setTextColor(TEXT_COLOR);
			cell.setText(text);
			return cell;
		}

		private LinearLayout.LayoutParams cellParams() {
			return new LinearLayout.LayoutParams(0, dp(40), 1);
		}

		private void bindMonth(LinearLayout view, Calendar month) {
			((TextView) view.getChildAt(0)).setText(getResources().getString(R.string.gen_calendar_month,
					month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1));
			int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
			// Blank cells before day 1: a month starting Wednesday (4) with Sunday first (1) gives
			// (4 - 1 + 7) % 7 = 3.
			int lead = (month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + 7) % 7;
			// One clone is reused for every cell, only its day changing.
			Calendar day = (Calendar) month.clone();
			int selectedColor = getResources().getColor(R.color.gen_default);
			for (int r = 0; r < 6; r++) {
				// Offset 2 skips the title and weekday header.
				LinearLayout row = (LinearLayout) view.getChildAt(r + 2);
				// Rows that begin past the last day are hidden: 28 days with lead 0 hide rows 4
				// and 5.
				row.setVisibility(r * 7 - lead < days ? View.VISIBLE : View.GONE);
				for (int i = 0; i < 7; i++) {
					TextView cell = (TextView) row.getChildAt(i);
					// Cell position minus the leading blanks, counted from 1.
					int number = r * 7 + i - lead + 1;
					if (number < 1 || number > days) {
						cell.setText(null);
						// Clearing the tag keeps onClick from acting on a recycled blank cell.
						cell.setTag(null);
						cell.setBackground(null);
						continue;
					}
					day.set(Calendar.DAY_OF_MONTH, number);
					Date date = day.getTime();
					boolean isSelected = date.equals(selected);
					cell.setText(String.valueOf(number));
					cell.setTag(date);
					cell.setSelected(isSelected);
					// Selection wins, then range: out-of-range days are greyed but still shown.
					cell.setTextColor(isSelected ? Color.WHITE : selectable(date) ? TEXT_COLOR : DISABLED_COLOR);
					if (isSelected) {
						GradientDrawable bg = new GradientDrawable();
						bg.setShape(GradientDrawable.OVAL);
						bg.setColor(selectedColor);
						cell.setBackground(bg);
					} else {
						cell.setBackground(null);
					}
				}
			}
		}
	}
}
