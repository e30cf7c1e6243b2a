/*
 * Lets the user pick an exam countdown date on a calendar and saves it through CountDownSaveTask.
 * loadData limits the calendar to the span from tomorrow at midnight to two years later, and
 * preselects the stored date from HomeDataHolder when it is in the future and before the end. Cell
 * taps only record selectedDate; the save button checks it against the range before sending it as
 * a formatted date. On code 100 the cached home data takes the new value in seconds and the screen
 * closes.
 */
package com.belrefen.index.fragment;

import android.view.View;

import com.belrefen.common.base.BaseTitleFragment;
import com.belrefen.common.ui.calendar.CalendarView;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.common.util.EventStats;
import com.belrefen.home.adapter.HomeDataHolder;
import com.belrefen.home.model.HomeData;
import com.belrefen.index.task.CountDownSaveTask;
import com.belrefen.util.http.RequestContext;
import com.ixberix.tiku.cfa.R;

import java.util.Calendar;
import java.util.Date;

public class CountDownFragment extends BaseTitleFragment implements CalendarView.CellClickInterceptor, RequestContext {

    private CalendarView calendarView;
    private Date startDate, endDate;
    private Date selectedDate;
    private CountDownSaveTask saveTask;
    private CalendarView.DateSelector dateSelector;//日期选择器对象
    private static final short SAVE_TYPE = 1;
    private HomeData countDownInfo;

    @Override
    public void loadData() {
        setTitle(R.string.home_countdown);
        createTextAction(com.belrefen.tiku.R.string.gen_helper).setOnClickListener(this);
        createBackButton();
        pageRoot.findViewById(R.id.btSaveCountDown).setOnClickListener(this);
        calendarView = (CalendarView) pageRoot.findViewById(R.id.calendar_view);
        calendarView.setCellClickInterceptor(this);
        countDownInfo = HomeDataHolder.getInstance().getHomeData(activity);
        if (countDownInfo != null && countDownInfo.getCountdownData() > 0) {
            // The stored value is in seconds; multiplying by 1000L makes the product a long, so
            // large second counts do not overflow int.
            long date = countDownInfo.getCountdownData() * 1000L;
            if (date > System.currentTimeMillis())
                selectedDate = new Date(date);// 转换成毫秒
        }
        Calendar calendar = Calendar.getInstance();
        // The range starts tomorrow at 00:00:00, so today cannot be chosen.
        calendar.add(Calendar.DATE, 1);//日期加一天
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        startDate = calendar.getTime();

        // Two years are added to the start; e.g. a start at 00:00 on the 10th gives an end at
        // 00:00 on the 10th two years later.
        calendar.add(Calendar.YEAR, 2);//往后延两年
        endDate = calendar.getTime();

        //设置了日期选择器
        dateSelector = calendarView.setDateRange(startDate, endDate).setSelectMode(CalendarView.SelectMode.SINGLE);
        if (selectedDate != null && endDate.after(selectedDate)) {
            dateSelector.selectDate(selectedDate);
        }
    }

    @Override
    public void onTaskComplete(short type) {
        hideLoading();
        showToast(saveTask.message);
        if (saveTask.code == 100) {
            if (countDownInfo != null && selectedDate != null) {
                // Written back in seconds, the same unit loadData reads.
                countDownInfo.setCountdownData((int) (selectedDate.getTime() / 1000));
            }
            finishActivity();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.idx_fm_countdown;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.belrefen.media.R.id.gen_btn_topleft: // 返回
                finishActivity();
                break;
            case com.belrefen.media.R.id.gen_btn_topright: // 客服QQ
                CommonUtil.openQqService(activity);
                break;
            case R.id.btSaveCountDown: // 保存日期
                // Rejects a missing choice and any date outside the open interval (startDate,
                // endDate); a tapped day passes because onCellClick has moved it 12 hours later.
                if (selectedDate == null || !selectedDate.after(startDate) || !selectedDate.before(endDate)) {
                    showToast(R.string.home_count_down_overflow);
                    return;
                }
                showLoading();
                String dateString = CommonUtil.formatDate(selectedDate.getTime() / 1000, CommonUtil.DATE_FORMAT);
                saveTask = new CountDownSaveTask(dateString, this, SAVE_TYPE);
                saveTask.start();
                EventStats.reportEvent(activity,EventStats.EVENT_SET_COUNT_DOWN);
                break;
        }
    }

    @Override
    public boolean onCellClick(Date date) {
        // Moves the tapped date 12 hours later; e.g. a cell at 00:00 tomorrow becomes 12:00
        // tomorrow, which lies strictly after startDate and so passes the save check.
        selectedDate = new Date(date.getTime() + 1000 * 60 * 60 * 12);
        return false;// 如果不想拦截事件，返回false
    }
}
