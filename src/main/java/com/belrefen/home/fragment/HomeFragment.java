/*
 * Drives the home screen: loadData binds the title bar, accuracy, ranking, sign-in, countdown,
 * cover image, entrance grid and two practice tiles, then refreshHomeData fills them from
 * HomeData. Three requests report through the single RequestContext callback onTaskComplete, which
 * tells them apart by the short type each was created with and nulls each field once its result is
 * read. The subject list, kept in a field and in AppEnvironment.cachedSubjects, sets the title and
 * decides whether the knowledge section and entrance grid show. Clicks either write ExamState and
 * launch TikuActivity with a numeric page code, or send logged-out users to the login page.
 */
package com.belrefen.home.fragment;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrefen.a.model.UserInfo;
import com.belrefen.a.model.SubjectItem;
import com.belrefen.common.base.BaseFragment;
import com.belrefen.common.base.TitleBar;
import com.belrefen.common.util.AppConstants;
import com.belrefen.common.util.AppEnvironment;
import com.belrefen.common.util.EventStats;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.common.ui.AscendingTextView;
import com.belrefen.common.ui.ScrollLessGridView;
import com.belrefen.home.adapter.EntranceAdapter;
import com.belrefen.home.adapter.HomeDataHolder;
import com.belrefen.home.model.Banner;
import com.belrefen.home.model.HomeData;
import com.belrefen.home.request.BannerRequest;
import com.belrefen.home.request.SignInRequest;
import com.belrefen.home.request.SubjectListRequest;
import com.belrefen.home.widget.CountDownView;
import com.belrefen.home.widget.TitleBgChangScrollView;
import com.belrefen.home.widget.WingView;
import com.belrefen.index.fragment.AdFragment;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.model.ModuleInfo;
import com.belrefen.util.ad.AdDisplayCounter;
import com.belrefen.util.cache.LocalCache;
import com.belrefen.util.http.RequestContext;
import com.ixberix.tiku.cfa.AccountActivity;
import com.ixberix.tiku.cfa.CustomDialogActivity;
import com.ixberix.tiku.cfa.IndexActivity;
import com.ixberix.tiku.cfa.R;
import com.ixberix.tiku.cfa.TikuActivity;
import com.ixberix.tiku.cfa.WebViewActivity;

import java.util.List;

/**
 * 主页面
 */
public final class HomeFragment extends BaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        TitleBgChangScrollView.ScrollListener, RequestContext {

    // ******************************************
    // Constants
    // ******************************************
    private static final float SCALE_RATIO = 2.3148148f;

    // ******************************************
    // Fields
    // ******************************************
    private ScrollLessGridView entranceGrid;
    private EntranceAdapter entranceAdapter;
    TitleBgChangScrollView scrollView;
    private WingView rankingWing, signinWing;
    private CountDownView countDownView;
    private SubjectListRequest subjectListTask;
    private SignInRequest signInTask;
    private BannerRequest popupTask;
    private AscendingTextView accuracyView;
    private TextView titleText;
    /**
     * Read once in loadData from titleLayout.getHeight(). If the layout has not been measured yet,
     * this is 0, and any scroll above 0 switches the title background.
     */
    private int titleHeight;
    private RelativeLayout titleLayout;
    private ImageView coverImage;
    private HomeData homeData;
    private List<SubjectItem> subjects;
    /**
     * Supplied only through newInstance; the top-left button and canGoBack both call methods on
     * it.
     */
    private DrawerLayout drawerLayout;
    private View knowledgeLayout;
    private View homeworkStatusView;
    private View simulateStatusView;

    /**
     * These route results in onTaskComplete and must stay distinct.
     */
    private static final short TYPE_SUBJECT_LIST = 1;
    private static final short TYPE_SIGNIN = 2;
    private static final short TYPE_POPUP = 4;
    /**
     * Views whose only setup is the shared click listener, attached in a loop in loadData.
     */
    private static int[] CLICKABLE_IDS = {R.id.ivSmallhelp,
            R.id.gen_btn_topleft };

    /**
     * Starts at 0, so the first back press lands outside the two-second window unless the device
     * has been up for under two seconds.
     */
    private long lastBackPressTime = 0;

    // ******************************************
    // Constructors
    // ******************************************
    @Override
    protected final int getLayoutId() {
        return R.layout.home_drawer_container;
    }

    /**
     * The drawer is stored on the instance directly, not through fragment arguments.
     */
    public static HomeFragment newInstance(DrawerLayout layout) {
        HomeFragment result = new HomeFragment();
        result.drawerLayout = layout;
        return result;
    }

    // ******************************************
    // Public Methods
    // ******************************************
    @Override
    public final void loadData() {
        // Binds every view and listener, starts the banner and subject-list requests, fills the
        // views from HomeData, then sizes the practice tiles. The views must be bound before
        // refreshHomeData, which writes to entranceAdapter, accuracyView, countDownView,
        // signinWing and coverImage.
        titleText = (TextView) rootView.findViewById(R.id.titleText);

        titleText.setOnClickListener(this);
        Drawable drawable = ContextCompat.getDrawable(getActivity(),
                R.drawable.triangle);
        // setCompoundDrawables draws nothing without explicit bounds, so the triangle is first
        // sized to its minimum dimensions and then placed right of the title text.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        titleText.setCompoundDrawablePadding(10);
        titleText.setCompoundDrawables(null, null, drawable, null);

        titleLayout = (RelativeLayout) rootView
                .findViewById(R.id.titleLayout);
        titleHeight = titleLayout.getHeight();// 获取标题的高度
        TitleBar.addLeftButton(activity, titleLayout, R.drawable.home_ic_person)
                .setOnClickListener(this);

        scrollView = (TitleBgChangScrollView) rootView
                .findViewById(R.id.home_scrollview);
        scrollView.setOnScrollListener(this);

        accuracyView = (AscendingTextView) rootView
                .findViewById(R.id.home_accuracy);
        accuracyView.setOnClickListener(this);

        rankingWing = (WingView) rootView.findViewById(R.id.home_ranking_list);
        rankingWing.setType(WingView.TYPE_RANKING);
        rankingWing.setOnClickListener(this);

        signinWing = (WingView) rootView.findViewById(R.id.home_signin);
        signinWing.setType(WingView.TYPE_SIGN);
        signinWing.setOnClickListener(this);

        coverImage = (ImageView) rootView.findViewById(R.id.info_img);
        coverImage.setOnClickListener(this);
        TitleBar.fitByRatio(activity, coverImage, SCALE_RATIO);

        countDownView = (CountDownView) rootView
                .findViewById(R.id.home_countdown);
        countDownView.setOnClickListener(this);

        entranceGrid = (ScrollLessGridView) rootView
                .findViewById(R.id.home_entrance_grid);
        entranceGrid.setOnItemClickListener(this);
        // The adapter starts with no entries and shows its resource labels until refreshHomeData
        // passes it the modules.
        entranceAdapter = new EntranceAdapter();
        entranceGrid.setAdapter(entranceAdapter);

        knowledgeLayout = rootView.findViewById(R.id.home_ll_knowledge);

        homeworkStatusView = rootView.findViewById(R.id.home_ic_homework_status);
        simulateStatusView = rootView.findViewById(R.id.home_ic_simulate_status);

        for (int clickableId : CLICKABLE_IDS) {
            rootView.findViewById(clickableId).setOnClickListener(this);
        }

        // The banner result arrives in onTaskComplete under TYPE_POPUP, and the task is released in
        // onPause.
        popupTask = new BannerRequest(this, TYPE_POPUP, BannerRequest.PAGE_TYPE);
        popupTask.start();
        // Tagged TYPE_SUBJECT_LIST, so its result is handled in that branch of onTaskComplete.
        subjectListTask = new SubjectListRequest(this, TYPE_SUBJECT_LIST,
                UserInfo.getInstance().getProjectId());
        subjectListTask.start();

        // Called after both requests start, so the held or cached HomeData is shown while they are
        // still running.
        refreshHomeData();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Each tile is a square: half of the width left after two 12dp side margins and one 7dp
        // gap. For example, 1080 px at density 3 gives (1080 - 36*2 - 21) / 2 = 493 px.
        int size = (dm.widthPixels - (int) (dm.density * 12) * 2 - (int) (dm.density * 7)) / 2;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        // 重新设置控件大小
        View topic = rootView.findViewById(R.id.home_into_homework_topic);
        topic.setOnClickListener(this);
        topic.setLayoutParams(lp);
        topic = rootView.findViewById(R.id.home_into_simulate_topic);
        topic.setOnClickListener(this);
        topic.setLayoutParams(lp);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cached subjects are loaded only while none are held. The title is then refreshed on
        // every resume, so a change to UserInfo's subject id shows when the screen returns.
        if (subjects == null)
            subjects = LocalCache.loadSubjects(activity);
        refreshTitle();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the banner request is released here; the sign-in and subject-list requests are
        // released in release.
        CommonUtil.release(popupTask);
    }

    /**
     * Publishes the list to AppEnvironment.cachedSubjects, then looks for the entry whose numeric
     * id, turned into text, equals UserInfo's subject id string (26 matches "26"). Only subject 26
     * shows the knowledge section and entrance grid. When nothing matches, the title and
     * visibility stay as they were.
     */
    private void refreshTitle() {
        if (subjects != null) {
            AppEnvironment.cachedSubjects = subjects;
            int size = subjects.size();
            SubjectItem item;
            for (int i = 0; i < size; i++) {
                item = subjects.get(i);
                if (("" + item.getSubjectId()).equals(UserInfo.getInstance().getSubjectId())) {
                    titleText.setText(item.getSubjectName());
                    if (item.getSubjectId() == 26) {
                        knowledgeLayout.setVisibility(View.VISIBLE);
                        entranceGrid.setVisibility(View.VISIBLE);
                    } else {
                        knowledgeLayout.setVisibility(View.GONE);
                        entranceGrid.setVisibility(View.GONE);
                    }
                    break;
                }
            }
        }
    }

    // ******************************************
    // Widget Methods
    // ******************************************
    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.gen_btn_topleft:
                drawerLayout.openDrawer(Gravity.LEFT);
                break;
            case R.id.titleText:
                // The subject picker opens only after a subject list has been loaded or read from
                // the cache.
                if (subjects != null) {
                    CustomDialogActivity.start(activity, CustomDialogActivity.DIALOG_TYPE_SELECT_SUBJECT);
                }
                break;
            case R.id.info_img:
                if (homeData != null && !CommonUtil.isNullOrEmpty(homeData.getBuyUrl())) {
                    WebViewActivity.start(homeData.getBuyUrl(), activity);
                }
                break;
            case R.id.home_accuracy:
                if (UserInfo.getInstance().isLoggedIn()) {
                    TikuActivity.launch(activity, (short) 152);
                } else {
                    AccountActivity.start(activity, AccountActivity.PAGE_LOGIN);
                }
                break;
            case R.id.home_ranking_list:
                IndexActivity.start(activity, IndexActivity.INDEX_PAGE_RANK);
                EventStats.reportEvent(activity, EventStats.EVENT_RANK_LIST);
                break;
            case R.id.home_countdown:
                if (UserInfo.getInstance().isLoggedIn()) {
                    IndexActivity.start(activity, IndexActivity.INDEX_PAGE_COUNT_DOWN);
                } else {
                    AccountActivity.start(activity, AccountActivity.PAGE_LOGIN);
                }
                break;
            case R.id.home_signin:
                // Sign-in requires login, and it is skipped with a toast when HomeData already
                // marks the user as signed. The request's result comes back under TYPE_SIGNIN.
                if (!UserInfo.getInstance().isLoggedIn()) {
                    AccountActivity.start(activity, AccountActivity.PAGE_LOGIN);
                    break;
                }

                if (homeData != null && homeData.isSignIn()) {
                    showToast(R.string.you_have_signed);
                    break;
                }
                EventStats.reportEvent(activity, EventStats.EVENT_DAILY_CHECK);
                signInTask = new SignInRequest(UserInfo.getInstance().getProjectId(), this,
                        TYPE_SIGNIN);
                signInTask.start();
                break;
            case R.id.ivSmallhelp:
                CommonUtil.openQqService(activity);
                break;

            case R.id.home_into_homework_topic:
                if (!UserInfo.getInstance().isLoggedIn()) {
                    AccountActivity.start(activity, AccountActivity.PAGE_LOGIN);
                    // Uses return instead of break; nothing follows the switch, so both end the
                    // click.
                    return;
                }
                if (homeData != null) {
                    ModuleInfo reading = homeData.getReadingModule();
                    // The tile opens only when the module's status is 1 and its isBuy flag is 1.
                    // Any other status shows the developing hint, and any other isBuy shows the
                    // no-permission hint. With null homeData the click does nothing.
                    if (reading != null && reading.getStatus() == 1) {
                        if (reading.getIsBuy() == 1) {
                            // The module's icid goes into the shared practice state before launch.
                            // Reading sets mockModule to 0 and mock sets it to 1.
                            ExamState.getPractice().moduleIcid = reading.getIcid();
                            ExamState.getPractice().mockModule = 0;
                            TikuActivity.launch(activity, (short) 10);
                        } else {
                            showToast(R.string.home_hint_no_permission);
                        }
                    } else {
                        showToast(R.string.home_hint_video_developing);
                    }
                }
                break;
            case R.id.home_into_simulate_topic:
                if (!UserInfo.getInstance().isLoggedIn()) {
                    AccountActivity.start(activity, AccountActivity.PAGE_LOGIN);
                    return;
                }
                if (homeData != null) {
                    ModuleInfo mock = homeData.getMockModule();
                    if (mock != null && mock.getStatus() == 1) {
                        if (mock.getIsBuy() == 1) {
                            // Same checks as the reading tile, but the mock module sets mockModule
                            // to 1 and launches with a different code.
                            ExamState.getPractice().moduleIcid = mock.getIcid();
                            ExamState.getPractice().mockModule = 1;
                            TikuActivity.launch(activity, (short) 11);
                        } else {
                            showToast(R.string.home_hint_no_permission);
                        }
                    } else {
                        showToast(R.string.home_hint_video_developing);
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onTaskComplete(short taskType) {
        switch (taskType) {

            // Status 100 counts as success. A null or empty list is ignored and the current
            // subjects are kept. On success, the response's data field is saved to LocalCache
            // rather than the parsed list. Saving and the title refresh are skipped when the
            // fragment has no activity.
            case TYPE_SUBJECT_LIST:
                if (subjectListTask != null) {
                    if (subjectListTask.status == 100) {
                        List<SubjectItem> subs = subjectListTask.subjects;
                        if (subs != null && subs.size() > 0) {
                            subjects = AppEnvironment.cachedSubjects = subjectListTask.subjects;
                            if (activity != null) {
                                LocalCache.saveSubjects(activity,
                                        subjectListTask.data);
                                refreshTitle();
                            }
                        }
                    } else {
                        showToast(subjectListTask.ret);
                    }
                    // Nulling the field marks the request as handled, so a repeated callback does
                    // nothing.
                    subjectListTask = null;
                }
                break;

            case TYPE_SIGNIN:
                if (signInTask != null) {
                    int bResult = signInTask.getStatus();
                    // On success the sign count is raised locally, for example from 4 to 5,
                    // instead of reloading HomeData. The response message is shown whether or not
                    // the sign-in succeeded.
                    if (100 == bResult && homeData != null) {
                        int times = homeData.getSignNum() + 1;
                        signinWing.updateSignState(times, true);
                        homeData.setSignNum(times);
                        homeData.setSignIn(true);
                    }
                    showToast(signInTask.getRet());
                    signInTask = null;
                }
                break;

            case TYPE_POPUP:
                if (popupTask != null) {
                    Banner banner = popupTask.banner;
                    // The ad dialog opens only when a banner came back, AdFragment.adInfo holds no
                    // banner yet, and AdDisplayCounter allows this banner id. The banner reaches
                    // the dialog through that static field.
                    if (banner != null
                            && AdFragment.adInfo == null
                            && AdDisplayCounter.shouldDisplay(activity,
                                    banner.getId())) {
                        AdFragment.adInfo = banner;
                        CustomDialogActivity.start(activity, CustomDialogActivity.DIALOG_TYPE_AD);
                    }
                    popupTask = null;
                }
                break;

            default:
                break;
        }
    }

    /**
     * 刷新仪表盘数据
     */
    public void refreshHomeData() {
        // The holder falls back to LocalCache when nothing is set. When both are empty, every view
        // keeps its current content.
        homeData = HomeDataHolder.getInstance().getHomeData(activity);
        if (homeData != null) {
            if (homeData.getModules() != null) {
                entranceAdapter.setEntries(homeData.getModules());
                // 入口数据同步到变量中,供做题用
                ExamState.getMain().modules = homeData.getModules();
            }

            ModuleInfo reading = homeData.getReadingModule();
            if (reading != null) {
                // Status 1 hides the module's status badge and any other value shows it. A null
                // module leaves its badge untouched, and the same rule applies to the mock module
                // below.
                if (reading.getStatus() == 1) {
                    homeworkStatusView.setVisibility(View.GONE);
                } else {
                    homeworkStatusView.setVisibility(View.VISIBLE);
                }
            }

            ModuleInfo mock = homeData.getMockModule();
            if (mock != null) {
                if (mock.getStatus() == 1) {
                    simulateStatusView.setVisibility(View.GONE);
                } else {
                    simulateStatusView.setVisibility(View.VISIBLE);
                }
            }

            accuracyView.setNumber(homeData.getAccuracy());
            countDownView.setCountDown(homeData.getCountdownData());
            signinWing.updateSignState(homeData.getSignNum(),
                    homeData.isSignIn());
            // The default cover is used both while the picture loads and when the load fails.
            Glide.with(this).load(homeData.getBdPic())
                    .placeholder(R.drawable.info_default_cover)
                    .error(R.drawable.info_default_cover).into(coverImage);

            // An empty QQ value keeps the previous AppConstants.serviceQq.
            if (!TextUtils.isEmpty(homeData.getServiceQq()))
                AppConstants.serviceQq = homeData.getServiceQq();

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

        // Positions match EntranceAdapter's six cells. Cells 0 to 2 open the module at that index
        // or toast not-opened, mirroring the adapter's label. Cell 3 launches without a login
        // check, while cells 4 and 5 require login.
        switch (position) {

            case 0:
            case 1:
            case 2:
                // With no HomeData or no modules, clicks on the first three cells do nothing.
                if (homeData != null && homeData.getModules() != null) {
                    if (homeData.getModules().length <= position) {
                        showToast(R.string.home_not_opened);
                    } else {
                        // Writes to ExamState.getMain(), whereas the practice tiles write to
                        // ExamState.getPractice().
                        ExamState.getMain().moduleIcid = homeData.getModules()[position]
                                .getIcid();
                        TikuActivity.launch(activity, (short) 101);
                    }
                }
                break;
            // 真题
            case 3:
                TikuActivity.launch(activity, (short) 9);
                EventStats.reportSprint(activity, EventStats.ACTION_ZHENTI);
                break;
            case 4:
                if (UserInfo.getInstance().isLoggedIn()) {
                    TikuActivity.launch(activity, (short) 160);
                } else {
                    AccountActivity.start(activity, AccountActivity.PAGE_LOGIN);
                }
                break;
            case 5:
                if (UserInfo.getInstance().isLoggedIn()) {
                    TikuActivity.launch(activity, (short) 180);
                } else {
                    AccountActivity.start(activity, AccountActivity.PAGE_LOGIN);
                }
                break;

            default:
                break;
        }
        // Cleared after every grid click, including clicks that only show a toast or open the
        // login page.
        ExamState.debugMode = false;
    }

    @Override
    public boolean canGoBack() {
        // Returning true lets the back press proceed. An open drawer is closed first and uses up
        // the press. Otherwise a second press within 2000 ms returns true: presses at 10000 and
        // 11500 ms exit, while 10000 and 12500 show the hint again and restart the window.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
            return false;
        }

        long now = SystemClock.uptimeMillis();
        if (now - lastBackPressTime <= 2000) {
            return true;
        }

        lastBackPressTime = now;
        showToast(this.getString(R.string.click_again_toexit));
        return false;
    }

    @Override
    public void release() {
        // Covers the two requests that onPause leaves alone; either field may already have been
        // set to null by onTaskComplete.
        CommonUtil.release(signInTask, subjectListTask);
    }

    @Override
    public void onScroll(int scrollY) {
        // Past the title's height the solid title_bg colour is used; at or below it, the default
        // background drawable returns.
        if (scrollY > titleHeight) {
            titleLayout.setBackgroundResource(R.color.title_bg);
        } else {
            titleLayout.setBackgroundResource(R.drawable.gen_bg_default);
        }
    }
}
