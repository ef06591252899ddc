/*
 * Shows one Monday-to-Sunday week as a grid of seven day columns and lets the user page between
 * weeks. Each column has a date label, a weekday label, a forenoon cell and an afternoon cell.
 * setSeedDate must come first: it fixes the shown week and stores each column's Date in its date
 * label's tag, which getStartDate, getEndDate, setOrderDate and the week buttons all read. The
 * week buttons move the seed by seven days, relabel the columns, hide every cell marker and then
 * tell the button listener, which can read the new range and pass DoctorOrderItems to
 * setOrderDate. Each shown item is kept as the tag of its cell's text view and is handed to the
 * table listener when that cell is clicked.
 */
package com.belvalin.hs.g.cn.patient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.entity.DoctorOrderItem;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 选择表格
 */
public class TableView extends FrameLayout implements View.OnClickListener {

    /**
     * Receives the row, the column and the DoctorOrderItem tagged on that cell; the item is null
     * when no marker has been placed there since the last clear.
     */
    public interface OnTableClickListener<T> {
        void onTableItemClick(DayPeriod period, Weekday weekday, T item);
    }

    /**
     * Called after the shown week has already moved and the cells have been cleared, so
     * getStartDate and getEndDate already describe the new week.
     */
    public interface OnTableButtonClickListener {
        void onNextWeek();

        void onPreviousWeek();
    }

    public enum DayPeriod {
        ForeNoon, AfterNoon
    }

    /**
     * Ordinals match column positions 0 to 6, Monday first; toWeekday and setOrderDate index the
     * cell lists by ordinal, so the order of the constants must stay as it is.
     */
    public enum Weekday {
        Monday, Tuesday, Wednesday, Thursday, Friday, SaturdaySunday, Sunday;

        /**
         * Returns the constant at that ordinal; any index outside 0 to 6 throws
         * IndexOutOfBoundsException.
         */
        public static Weekday fromIndex(int index) {
            if (index < 0 || index >= Weekday.values().length) {
                throw new IndexOutOfBoundsException("Invalid ordinal");
            }

            return Weekday.values()[index];
        }
    }

    private ImageView nextButton;
    private ImageView previousButton;
    private FrameLayout forenoonCell1;
    private FrameLayout forenoonCell2;
    private FrameLayout forenoonCell3;
    private FrameLayout forenoonCell4;
    private FrameLayout forenoonCell5;
    private FrameLayout forenoonCell6;
    private FrameLayout forenoonCell7;
    private FrameLayout afternoonCell1;
    private FrameLayout afternoonCell2;
    private FrameLayout afternoonCell3;
    private FrameLayout afternoonCell4;
    private FrameLayout afternoonCell5;
    private FrameLayout afternoonCell6;
    private FrameLayout afternoonCell7;

    private TextView dateLabel1;
    private TextView dateLabel2;
    private TextView dateLabel3;
    private TextView dateLabel4;
    private TextView dateLabel5;
    private TextView dateLabel6;
    private TextView dateLabel7;

    private TextView weekLabel1;
    private TextView weekLabel2;
    private TextView weekLabel3;
    private TextView weekLabel4;
    private TextView weekLabel5;
    private TextView weekLabel6;
    private TextView weekLabel7;

    private TextView forenoonText1;
    private TextView forenoonText2;
    private TextView forenoonText3;
    private TextView forenoonText4;
    private TextView forenoonText5;
    private TextView forenoonText6;
    private TextView forenoonText7;

    private TextView afternoonText1;
    private TextView afternoonText2;
    private TextView afternoonText3;
    private TextView afternoonText4;
    private TextView afternoonText5;
    private TextView afternoonText6;
    private TextView afternoonText7;

    /**
     * These hold the per-column views in column order, index 0 being Monday, so loops can address
     * a column by number; the tags of these views carry state, see refreshDateCells and
     * setOrderDate.
     */
    private List<TextView> dateLabels = new ArrayList<>();
    private List<TextView> weekLabels = new ArrayList<>();

    private List<TextView> forenoonTexts = new ArrayList<>();
    private List<TextView> afternoonTexts = new ArrayList<>();

    /**
     * Any day of the shown week; it is null until setSeedDate, which must run before the week
     * buttons are used.
     */
    private Date seedDate;
    /**
     * Fixed when the view is built; refreshDateCells compares each column's date against it to
     * pick the highlighted column.
     */
    private Date today = new Date();

    private OnTableClickListener clickListener;
    private OnTableButtonClickListener buttonClickListener;

    /**
     * The layout is inflated into this FrameLayout before initViews, which looks every child up by
     * id.
     */
    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.layout_table_view, this);
        initViews();
    }

    /**
     * Maps a date to its column. DAY_OF_WEEK runs Sunday=1 to Saturday=7, so Monday 2 gives 1 and
     * then index 0, Saturday 7 gives index 5, and Sunday 1 gives 0, is moved to 7 and lands on
     * index 6. setFirstDayOfWeek does not change DAY_OF_WEEK values.
     */
    private Weekday toWeekday(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.setFirstDayOfWeek(Calendar.MONDAY);

        // Sunday maps to the last column
        int val = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (0 == val) {
            val = 7;
        }
        return Weekday.fromIndex(val - 1);
    }

    /**
     * Returns the date dayOffset days after the Monday of from's week, moved seven days on; with
     * offset 0, a seed on a Wednesday gives the following Monday.
     */
    private Date nextWeekDate(Date from, int dayOffset) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(getDayOfWeekDate(from, dayOffset));
        cal.add(Calendar.DAY_OF_YEAR, 7);
        return cal.getTime();
    }

    /**
     * Both buttons and all fourteen cells share this view as click listener, and onClick tells
     * them apart by id. Each list is filled in column order, 1 to 7.
     */
    private void initViews() {
        nextButton = (ImageView) findViewById(R.id.but_next);
        previousButton = (ImageView) findViewById(R.id.but_previous);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);

        dateLabel1 = (TextView) findViewById(R.id.tv_date1);
        dateLabel2 = (TextView) findViewById(R.id.tv_date2);
        dateLabel3 = (TextView) findViewById(R.id.tv_date3);
        dateLabel4 = (TextView) findViewById(R.id.tv_date4);
        dateLabel5 = (TextView) findViewById(R.id.tv_date5);
        dateLabel6 = (TextView) findViewById(R.id.tv_date6);
        dateLabel7 = (TextView) findViewById(R.id.tv_date7);
        dateLabels.add(dateLabel1);
        dateLabels.add(dateLabel2);
        dateLabels.add(dateLabel3);
        dateLabels.add(dateLabel4);
        dateLabels.add(dateLabel5);
        dateLabels.add(dateLabel6);
        dateLabels.add(dateLabel7);

        weekLabel1 = (TextView) findViewById(R.id.tv_week1);
        weekLabel2 = (TextView) findViewById(R.id.tv_week2);
        weekLabel3 = (TextView) findViewById(R.id.tv_week3);
        weekLabel4 = (TextView) findViewById(R.id.tv_week4);
        weekLabel5 = (TextView) findViewById(R.id.tv_week5);
        weekLabel6 = (TextView) findViewById(R.id.tv_week6);
        weekLabel7 = (TextView) findViewById(R.id.tv_week7);
        weekLabels.add(weekLabel1);
        weekLabels.add(weekLabel2);
        weekLabels.add(weekLabel3);
        weekLabels.add(weekLabel4);
        weekLabels.add(weekLabel5);
        weekLabels.add(weekLabel6);
        weekLabels.add(weekLabel7);

        forenoonCell1 = (FrameLayout) findViewById(R.id.fl_forenoon1);
        forenoonCell2 = (FrameLayout) findViewById(R.id.fl_forenoon2);
        forenoonCell3 = (FrameLayout) findViewById(R.id.fl_forenoon3);
        forenoonCell4 = (FrameLayout) findViewById(R.id.fl_forenoon4);
        forenoonCell5 = (FrameLayout) findViewById(R.id.fl_forenoon5);
        forenoonCell6 = (FrameLayout) findViewById(R.id.fl_forenoon6);
        forenoonCell7 = (FrameLayout) findViewById(R.id.fl_forenoon7);

        afternoonCell1 = (FrameLayout) findViewById(R.id.fl_afternoon1);
        afternoonCell2 = (FrameLayout) findViewById(R.id.fl_afternoon2);
        afternoonCell3 = (FrameLayout) findViewById(R.id.fl_afternoon3);
        afternoonCell4 = (FrameLayout) findViewById(R.id.fl_afternoon4);
        afternoonCell5 = (FrameLayout) findViewById(R.id.fl_afternoon5);
        afternoonCell6 = (FrameLayout) findViewById(R.id.fl_afternoon6);
        afternoonCell7 = (FrameLayout) findViewById(R.id.fl_afternoon7);

        forenoonCell1.setOnClickListener(this);
        forenoonCell2.setOnClickListener(this);
        forenoonCell3.setOnClickListener(this);
        forenoonCell4.setOnClickListener(this);
        forenoonCell5.setOnClickListener(this);
        forenoonCell6.setOnClickListener(this);
        forenoonCell7.setOnClickListener(this);

        afternoonCell1.setOnClickListener(this);
        afternoonCell2.setOnClickListener(this);
        afternoonCell3.setOnClickListener(this);
        afternoonCell4.setOnClickListener(this);
        afternoonCell5.setOnClickListener(this);
        afternoonCell6.setOnClickListener(this);
        afternoonCell7.setOnClickListener(this);

        forenoonText1 = (TextView) findViewById(R.id.tv_forenoon1);
        forenoonText2 = (TextView) findViewById(R.id.tv_forenoon2);
        forenoonText3 = (TextView) findViewById(R.id.tv_forenoon3);
        forenoonText4 = (TextView) findViewById(R.id.tv_forenoon4);
        forenoonText5 = (TextView) findViewById(R.id.tv_forenoon5);
        forenoonText6 = (TextView) findViewById(R.id.tv_forenoon6);
        forenoonText7 = (TextView) findViewById(R.id.tv_forenoon7);
        forenoonTexts.add(forenoonText1);
        forenoonTexts.add(forenoonText2);
        forenoonTexts.add(forenoonText3);
        forenoonTexts.add(forenoonText4);
        forenoonTexts.add(forenoonText5);
        forenoonTexts.add(forenoonText6);
        forenoonTexts.add(forenoonText7);

        afternoonText1 = (TextView) findViewById(R.id.tv_afternoon1);
        afternoonText2 = (TextView) findViewById(R.id.tv_afternoon2);
        afternoonText3 = (TextView) findViewById(R.id.tv_afternoon3);
        afternoonText4 = (TextView) findViewById(R.id.tv_afternoon4);
        afternoonText5 = (TextView) findViewById(R.id.tv_afternoon5);
        afternoonText6 = (TextView) findViewById(R.id.tv_afternoon6);
        afternoonText7 = (TextView) findViewById(R.id.tv_afternoon7);
        afternoonTexts.add(afternoonText1);
        afternoonTexts.add(afternoonText2);
        afternoonTexts.add(afternoonText3);
        afternoonTexts.add(afternoonText4);
        afternoonTexts.add(afternoonText5);
        afternoonTexts.add(afternoonText6);
        afternoonTexts.add(afternoonText7);
    }

    /**
     * Moves a Sunday d1 back one day, then compares WEEK_OF_YEAR from default-locale calendars. On
     * the 1st of a month the day becomes 0, which the lenient calendar rolls into the last day of
     * the month before. setOrderDate passes the Saturday column as d2: whether the locale's week
     * starts on Sunday or Monday, Monday to Saturday share one week number and the shifted Sunday
     * joins them, so all seven columns match.
     */
    private boolean isSameWeek(Date d1, Date d2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(d1);

        if (cal1.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            cal1.set(Calendar.DAY_OF_MONTH, cal1.get(Calendar.DAY_OF_MONTH) - 1);
        }

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(d2);
        return cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * Short text for the date labels: two-digit month and day joined by a hyphen.
     */
    private String formatMonthDay(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd");
        return formatter.format(date);
    }

    /**
     * Mirror of nextWeekDate: the Monday-based day seven days earlier, so with offset 0 the seed
     * becomes the previous Monday.
     */
    private Date previousWeekDate(Date from, int dayOffset) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(getDayOfWeekDate(from, dayOffset));
        cal.add(Calendar.DAY_OF_YEAR, -7);
        return cal.getTime();
    }

    /**
     * Relabels all seven columns from the Monday of seedDate's week. A week label's tag marks the
     * column showing today: its weekday text is saved there before being replaced, and when that
     * column later shows another date the colours and saved text come back and the tag is cleared.
     * Each date label's tag receives its column's Date, which the public getters and setOrderDate
     * read.
     */
    private void refreshDateCells() {
        for (int i = 0; i < 7; ++i) {
            Date date = getDayOfWeekDate(seedDate, i);

            // Comparing day strings ignores the time of day held in both today and the computed
            // date.
            if (formatDate(today).equals(formatDate(date))) {
                dateLabels.get(i).setTextColor(getResources().getColor(R.color.gtc18));
                weekLabels.get(i).setTextColor(getResources().getColor(R.color.gtc18));

                // The text is saved only the first time; otherwise a second refresh of the same
                // week would save the replaced text instead of the weekday.
                if (null == weekLabels.get(i).getTag()) {
                    weekLabels.get(i).setTag(weekLabels.get(i).getText());
                }
                weekLabels.get(i).setText("今天");
            } else {
                // Unmarked columns keep their layout colours, so only a column that was
                // highlighted before is restored.
                if (null != weekLabels.get(i).getTag()) {
                    dateLabels.get(i).setTextColor(getResources().getColor(R.color.gtc6));
                    weekLabels.get(i).setTextColor(getResources().getColor(R.color.gtc3));

                    weekLabels.get(i).setText((String)weekLabels.get(i).getTag());
                    weekLabels.get(i).setTag(null);
                }
            }

            String dateStr = formatMonthDay(date);
            dateLabels.get(i).setTag(date);
            dateLabels.get(i).setText(dateStr);
        }
    }

    private String formatDate(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(date);
    }

    /**
     * Returns the date dayOffset days after the Monday of date's week, treating Sunday as the end
     * of the week before. DAY_OF_WEEK runs Sunday=1 to Saturday=7 and the first day is MONDAY=2,
     * so a Wednesday (4) with offset 0 moves by 2-4=-2 to Monday, and offset 6 reaches Sunday.
     */
    private Date getDayOfWeekDate(Date date, int dayOffset) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // Without this step a Sunday (1) would move by 2-1=+1 to the next Monday; stepping back to
        // Saturday (7) moves by 2-7=-5 to the Monday before.
        if (Calendar.SUNDAY == cal.get(Calendar.DAY_OF_WEEK)) {
            cal.add(Calendar.DAY_OF_YEAR, -1);
        }

        cal.setFirstDayOfWeek(Calendar.MONDAY);
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

        // 取该周星期一（星期日算作前一周）之后第 dayOffset 天的日期
        cal.add(Calendar.DATE, cal.getFirstDayOfWeek() - dayOfWeek + dayOffset);
        return cal.getTime();
    }

    /**
     * Hides every marker and drops its item, so clicking an emptied cell reports a null item until
     * setOrderDate fills it again.
     */
    private void clearCells() {
        for (int i = 0; i < afternoonTexts.size(); ++i) {
            afternoonTexts.get(i).setTag(null);
            afternoonTexts.get(i).setVisibility(View.GONE);
        }

        for (int i = 0; i < forenoonTexts.size(); ++i) {
            forenoonTexts.get(i).setTag(null);
            forenoonTexts.get(i).setVisibility(View.GONE);
        }
    }

    /**
     * Date of the Sunday column as yyyy-MM-dd; the tag is null until setSeedDate has run.
     */
    public String getEndDate() {
        Date date = (Date) dateLabels.get(6).getTag();
        return formatDate(date);
    }

    /**
     * Returns the Monday column's date, except when today is shown: then it returns the day after
     * today's column. Today in the Wednesday column gives Thursday's date, and today in the Sunday
     * column gives null.
     */
    public String getStartDate() {
        String ret = null;

        for (int i = 0; i < weekLabels.size(); ++i) {
            // Only the column that refreshDateCells marked as today has a non-null week label tag.
            if (null != weekLabels.get(i).getTag()) {
                if ((i + 1) < weekLabels.size()) {
                    Date date = (Date) dateLabels.get(i + 1).getTag();
                    ret = formatDate(date);
                }

                return ret;
            }
        }

        Date date = (Date) dateLabels.get(0).getTag();
        ret = formatDate(date);

        return ret;
    }

    /**
     * Previous and next move seedDate to the Monday of the adjacent week, relabel, clear the cells
     * and only then notify, so the listener sees the new range. Each cell id passes its fixed row
     * and column together with the item tagged on that cell's text view.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.but_previous:
                seedDate = previousWeekDate(seedDate, 0);
                refreshDateCells();
                clearCells();

                if (null != buttonClickListener) {
                    buttonClickListener.onPreviousWeek();
                }
                break;

            case R.id.but_next:
                seedDate = nextWeekDate(seedDate, 0);
                refreshDateCells();
                clearCells();

                if (null != buttonClickListener) {
                    buttonClickListener.onNextWeek();
                }
                break;

            case R.id.fl_forenoon1:
                if (null != clickListener) {
                    clickListener.onTableItemClick(DayPeriod.ForeNoon, Weekday.Monday,
                            (DoctorOrderItem) forenoonText1.getTag());
                }
                break;
            case R.id.fl_forenoon2:
                if (null != clickListener) {
                    clickListener.onTableItemClick(DayPeriod.ForeNoon, Weekday.Tuesday,
                            (DoctorOrderItem) forenoonText2.getTag());
                }
                break;
            case R.id.fl_forenoon3:
                if (null != clickListener) {
                    clickListener.onTableItemClick(DayPeriod.ForeNoon, Weekday.Wednesday,
                            (DoctorOrderItem) forenoonText3.getTag());
                }
                break;
            case R.id.fl_forenoon4:
                if (null != clickListener) {
                    clickListener.onTableItemClick(DayPeriod.ForeNoon, Weekday.Thursday,
                            (DoctorOrderItem) forenoonText4.getTag());
                }
                break;
            case R.id.fl_forenoon5:
                if (null != clickListener) {
                    clickListener.onTableItemClick(DayPeriod.ForeNoon, Weekday.Friday,
                            (DoctorOrderItem) forenoonText5.getTag());
                }
                break;
            case R.id.fl_forenoon6:
                if (null != clickListener) {
                    clickListener.onTableItemClick(DayPeriod.ForeNoon, Weekday.SaturdaySunday,
                            (DoctorOrderItem) forenoonText6.getTag());
                }
                break;
            case R.id.fl_forenoon7:
                if (null != clickListener) {
                    clickListener.onTableItemClick(DayPeriod.ForeNoon, Weekday.Sunday,
                            (DoctorOrderItem) forenoonText7.getTag());
                }
                break;

            case R.id.fl_afternoon1:
                if (null != clickListener) {
                    clickListener.onTableItemClick(DayPeriod.AfterNoon, Weekday.Monday,
                            (DoctorOrderItem) afternoonText1.getTag());
                }
                break;
            case R.id.fl_afternoon2:
                if (null != clickListener) {
                    clickListener.onTableItemClick(DayPeriod.AfterNoon, Weekday.Tuesday,
                            (DoctorOrderItem) afternoonText2.getTag());
                }
                break;
            case R.id.fl_afternoon3:
                if (null != clickListener) {
                    clickListener.onTableItemClick(DayPeriod.AfterNoon, Weekday.Wednesday,
                            (DoctorOrderItem) afternoonText3.getTag());
                }
                break;
            case R.id.fl_afternoon4:
                if (null != clickListener) {
                    clickListener.onTableItemClick(DayPeriod.AfterNoon, Weekday.Thursday,
                            (DoctorOrderItem) afternoonText4.getTag());
                }
                break;
            case R.id.fl_afternoon5:
                if (null != clickListener) {
                    clickListener.onTableItemClick(DayPeriod.AfterNoon, Weekday.Friday,
                            (DoctorOrderItem) afternoonText5.getTag());
                }
                break;
            case R.id.fl_afternoon6:
                if (null != clickListener) {
                    clickListener.onTableItemClick(DayPeriod.AfterNoon, Weekday.SaturdaySunday,
                            (DoctorOrderItem) afternoonText6.getTag());
                }
                break;
            case R.id.fl_afternoon7:
                if (null != clickListener) {
                    clickListener.onTableItemClick(DayPeriod.AfterNoon, Weekday.Sunday,
                            (DoctorOrderItem) afternoonText7.getTag());
                }
                break;
        }
    }

    public void setOnTableButtonClickListener(OnTableButtonClickListener listener) {
        buttonClickListener = listener;
    }

    public void setOnTableClickListener(OnTableClickListener listener) {
        clickListener = listener;
    }

    /**
     * Marks cells for items whose scheduleDate, parsed as yyyy-MM-dd, lies in the shown week. A
     * timeRange of "1" fills the forenoon row and "2" the afternoon row; any other value is
     * skipped. Markers already shown stay, and a later item for the same cell replaces the earlier
     * tag.
     */
    public void setOrderDate(List<DoctorOrderItem> orderDate) {
        for (int i = 0; i < orderDate.size(); ++i) {
            DoctorOrderItem item = orderDate.get(i);

            Date date = null;
            DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");

            try {
                date = fmt.parse(item.getScheduleDate());
            } catch (ParseException e) {
                // An unparseable date ends the whole call: items already placed stay, and the rest
                // of the list is skipped.
                return;
            }

            // Compared against the Saturday column; see isSameWeek for why every day of the shown
            // week matches.
            if (isSameWeek(date, (Date) dateLabels.get(5).getTag())) {
                Weekday weekday = toWeekday(date);
                if ("1".equals(item.getTimeRange())) {
                    // The ordinal doubles as the column index into the cell lists.
                    TextView text = forenoonTexts.get(weekday.ordinal());
                    text.setTag(item);
                    text.setVisibility(VISIBLE);
                } else if ("2".equals(item.getTimeRange())) {
                    TextView text = afternoonTexts.get(weekday.ordinal());
                    text.setTag(item);
                    text.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * Any day of the target week works, since refreshDateCells derives the Monday itself. Call
     * this before setOrderDate or the getters, which read the tags it sets.
     */
    public void setSeedDate(Date seedDate) {
        this.seedDate = seedDate;
        this.refreshDateCells();
    }
}
