// Replacement for Applandeo Material-Calendar-View's CalendarView: a month grid with day picking, disabled days and event icons.
package com.applandeo.materialcalendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applandeo.materialcalendarview.listeners.OnDayClickListener;
import com.applandeo.materialcalendarview.utils.DateUtils;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CalendarView extends LinearLayout implements View.OnClickListener {

    /** Values of the layout attribute {@code app:type}. */
    public static final int CLASSIC = 0, ONE_DAY_PICKER = 1, MANY_DAYS_PICKER = 2, RANGE_PICKER = 3;

    private final int type;
    private final Calendar month = DateUtils.getCalendar();
    private final TextView title;
    private final TextView[] cells = new TextView[42];
    private final List<Calendar> selected = new ArrayList<>();
    private final List<Calendar> disabled = new ArrayList<>();
    private final List<EventDay> events = new ArrayList<>();
    private Calendar minimumDate;
    private OnDayClickListener onDayClickListener;

    /**
     * Of the layout attributes, only the type attribute is read here. Colours and the other
     * attributes that the library's view accepts are ignored.
     */
    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int typeAttr = context.getResources().getIdentifier("type", "attr", context.getPackageName());
        int t = CLASSIC;
        if (attrs != null && typeAttr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{typeAttr});
            t = a.getInt(0, CLASSIC);
            a.recycle();
        }
        type = t;
        month.set(Calendar.DAY_OF_MONTH, 1);

        // The month changes only through the arrow cells here, while the library's view also pages
        // between months by swiping.
        LinearLayout header = row();
        header.addView(cell("<", -1));
        title = cell("", 5);
        header.addView(title);
        header.addView(cell(">", 1));
        String[] names = new DateFormatSymbols().getShortWeekdays();
        LinearLayout week = row();
        for (int i = 0; i < 7; i++) {
            week.addView(cell(names[(month.getFirstDayOfWeek() - 1 + i) % 7 + 1], 0));
        }
        for (int r = 0; r < 6; r++) {
            LinearLayout days = row();
            for (int c = 0; c < 7; c++) {
                cells[r * 7 + c] = cell("", 0);
                cells[r * 7 + c].setOnClickListener(this);
                days.addView(cells[r * 7 + c]);
            }
        }
        if (type == ONE_DAY_PICKER) {
            selected.add(DateUtils.getCalendar());
        }
        render();
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    /** A cell; step -1/1 makes it a month arrow, 5 the wide title. */
    private TextView cell(String text, final int step) {
        TextView v = new TextView(getContext());
        v.setText(text);
        v.setGravity(Gravity.CENTER);
        v.setTextColor(Color.BLACK);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        v.setPadding(0, pad, 0, pad);
        v.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, step == 5 ? 5 : 1));
        if (step == -1 || step == 1) {
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    month.add(Calendar.MONTH, step);
                    render();
                }
            });
        }
        return v;
    }

    private void render() {
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime()));
        int offset = (month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + 7) % 7;
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < cells.length; i++) {
            TextView v = cells[i];
            int d = i - offset + 1;
            Calendar day = null;
            if (d >= 1 && d <= month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                day = (Calendar) month.clone();
                day.set(Calendar.DAY_OF_MONTH, d);
            }
            v.setTag(day);
            v.setText(day == null ? "" : String.valueOf(d));
            v.setTextColor(day != null && isSelectable(day) ? Color.BLACK : Color.LTGRAY);
            v.setBackgroundColor(day != null && indexOf(selected, day) >= 0 ? 0xFF4CAF50 : Color.TRANSPARENT);
            EventDay event = day == null ? null : eventOn(day);
            Drawable icon = null;
            if (event != null && event.getImageResource() != 0) {
                icon = getResources().getDrawable(event.getImageResource());
                icon.setBounds(0, 0, size, size);
            }
            v.setCompoundDrawables(null, null, null, icon);
        }
    }

    @Override
    public void onClick(View v) {
        Calendar day = (Calendar) v.getTag();
        if (day == null) {
            return;
        }
        if (isSelectable(day)) {
            select(day);
            render();
        }
        if (onDayClickListener != null) {
            EventDay event = eventOn(day);
            onDayClickListener.onDayClick(event != null ? event : new EventDay((Calendar) day.clone()));
        }
    }

    private void select(Calendar day) {
        int at = indexOf(selected, day);
        if (type == ONE_DAY_PICKER) {
            selected.clear();
            selected.add(day);
        } else if (type == MANY_DAYS_PICKER) {
            if (at >= 0) {
                selected.remove(at);
            } else {
                selected.add(day);
            }
        } else if (type == RANGE_PICKER) {
            if (selected.size() != 1) {
                selected.clear();
                selected.add(day);
                return;
            }
            Calendar from = selected.get(0).before(day) ? selected.get(0) : day;
            Calendar to = from == day ? selected.get(0) : day;
            selected.clear();
            for (Calendar c = (Calendar) from.clone(); !c.after(to); c.add(Calendar.DAY_OF_MONTH, 1)) {
                if (isSelectable(c)) {
                    selected.add((Calendar) c.clone());
                }
            }
        }
    }

    private boolean isSelectable(Calendar day) {
        return (minimumDate == null || !day.before(DateUtils.midnight(minimumDate))) && indexOf(disabled, day) < 0;
    }

    private EventDay eventOn(Calendar day) {
        for (EventDay event : events) {
            if (DateUtils.isSameDay(event.getCalendar(), day)) {
                return event;
            }
        }
        return null;
    }

    private static int indexOf(List<Calendar> days, Calendar day) {
        for (int i = 0; i < days.size(); i++) {
            if (DateUtils.isSameDay(days.get(i), day)) {
                return i;
            }
        }
        return -1;
    }

    public void setOnDayClickListener(OnDayClickListener onDayClickListener) {
        this.onDayClickListener = onDayClickListener;
    }

    /** The picked days, earliest first. */
    public List<Calendar> getSelectedDates() {
        List<Calendar> days = new ArrayList<>();
        for (Calendar c : selected) {
            days.add((Calendar) c.clone());
        }
        Collections.sort(days);
        return days;
    }

    public void setMinimumDate(Calendar calendar) {
        minimumDate = calendar;
        render();
    }

    public void setDisabledDays(List<Calendar> disabledDays) {
        disabled.clear();
        disabled.addAll(disabledDays);
        render();
    }

    public void setEvents(List<EventDay> eventDays) {
        events.clear();
        events.addAll(eventDays);
        render();
    }
}
