/*
 * Presents the cached subject list as a dialog-like screen and switches the user's current subject
 * when a usable one is tapped. The list comes from AppEnvironment.cachedSubjects, and the screen
 * closes at once if that is null or empty. The ARG_POSITION argument sets the container's
 * horizontal gravity. Tapping a usable subject saves its id on UserInfo and in UserStore, reports
 * the choice, opens the study screen when the user's subjects contain it, and closes; an unusable
 * subject opens a hint dialog instead.
 */
package com.belrefen.index.fragment;

import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.a.model.SubjectItem;
import com.belrefen.a.model.UserInfo;
import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.common.base.BaseFragment;
import com.belrefen.common.util.AppEnvironment;
import com.belrefen.common.util.EventStats;
import com.belrefen.session.UserStore;
import com.belrefen.tiku.fragment.SelectPathFragment;
import com.ixberix.tiku.cfa.CustomDialogActivity;
import com.ixberix.tiku.cfa.R;
import com.ixberix.tiku.cfa.TikuActivity;

import java.util.List;
import java.util.Map;

public class SelectSubjectFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private LinearLayout container;
    private ListView subjectList;
    private SubjectAdapter subjectAdapter;
    private List<SubjectItem> subjects;
    public static final String ARG_POSITION = "PARAM_POSITION";
    public static final int GRAVITY_CENTER = 1;
    public static final int GRAVITY_RIGHT = 2;
    private int position;

    @Override
    public void loadData() {
        subjects = AppEnvironment.cachedSubjects;
        // Missing or unknown values end up centered: the default is GRAVITY_CENTER and the
        // switch's default case centers too.
        position = getArguments().getInt(ARG_POSITION, GRAVITY_CENTER);
        if (null == subjects || subjects.size() == 0) {
            finishActivity();
            return;
        }
        container = (LinearLayout) rootView.findViewById(R.id.dialog_container);
        // A tap on the container itself closes the screen.
        container.setOnClickListener(this);
        switch (position) {
            case GRAVITY_CENTER:
                container.setGravity(Gravity.CENTER_HORIZONTAL);
                break;
            case GRAVITY_RIGHT:
                container.setGravity(Gravity.RIGHT);
                break;
            default:
                container.setGravity(Gravity.CENTER_HORIZONTAL);
                break;
        }

        subjectList = (ListView) rootView.findViewById(R.id.subjects_list);
        subjectList.setOnItemClickListener(this);
        subjectAdapter = new SubjectAdapter(subjects);
        subjectList.setAdapter(subjectAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_container:
                finishActivity();
                // Called right after finishing, so the exit uses a fade-out.
                activity.overridePendingTransition(android.R.anim.fade_out, android.R.anim.fade_out);
                break;
        }
    }

    /**
     * Renders each subject as a single TextView, colored COLOR_SELECTED when usable and
     * COLOR_UNSELECTED otherwise.
     */
    class SubjectAdapter extends BaseListAdapter<SubjectItem> {

        private final static int COLOR_SELECTED = 0xFF555555;
        private final static int COLOR_UNSELECTED = 0xFF999999;

        public SubjectAdapter(List<SubjectItem> items) {
            super(items);
        }

        @Override
        protected int getLayoutId(int type) {
            return R.layout.home_item_subject;
        }

        @Override
        protected void bindView(View target, int position) {
            TextView tv = (TextView) target;
            SubjectItem item = items.get(position);
            tv.setText(item.getSubjectName());
            tv.setTextColor(item.isCanUse() ? COLOR_SELECTED : COLOR_UNSELECTED);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only taps from subjects_list are handled.
        switch (parent.getId()) {
            case R.id.subjects_list:
                SubjectItem item = subjects.get(position);
                if (item.isCanUse()) {
                    // The numeric id becomes a String by concatenation, the form UserInfo and
                    // UserStore take.
                    String subjectId = "" + item.getSubjectId();
                    UserInfo info = UserInfo.getInstance();
                    info.setSubjectId(subjectId);
                    // 缓存住状态
                    UserStore.saveSubjectId(activity, subjectId);
                    Map<String, String> eventMap = new ArrayMap<>();
                    eventMap.put(EventStats.KEY_SUBJECT_NAME, item.getSubjectName());
                    EventStats.reportEventWithParams(activity, EventStats.EVENT_SELECT_SUBJECT, eventMap);
                    // Only subjects the user has open the study screen; otherwise the choice is
                    // still saved and the screen just closes.
                    if (UserInfo.getInstance().containsSubject(item.getSubjectId())) { // 如果应该有的学科中包含该学科
                        // 打开学习界面
                        SelectPathFragment.pathPicking = true;
                        TikuActivity.launch(activity, (short) 190);
                    }
                    finishActivity();
                } else {
                    // 跳转不可用学科
                    CustomDialogActivity.start(activity, CustomDialogActivity.DIALOG_TYPE_DEVELOPING_HINT);
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.idx_fm_select_subject;
    }
}
