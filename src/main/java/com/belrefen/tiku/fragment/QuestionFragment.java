/*
 * Runs a paged question-practice screen over the question list held in ExamState. loadData copies
 * the mode, status and list out of ExamState and starts a preload through RequestLauncher; its
 * success builds the pager, after which onPageSelected and showCurrent keep the header and tips in
 * step with the shown question. Favourite, item submit and paper submit run as RequestLauncher
 * tasks reported through onStarted, onSucceeded and onFailed, while removing a wrong question
 * reports through onTaskComplete. Leaving goes through confirmLeave, whose dialog submits or
 * leaves without saving, and release clears the shared lock and flags.
 */
package com.belrefen.tiku.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belrefen.a.model.UserInfo;
import com.belrefen.common.base.ApiResponse;
import com.belrefen.common.base.BaseFragment;
import com.belrefen.common.base.ConfirmDialogFragment;
import com.belrefen.common.ui.TimerTextView;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.adapter.QuestionPagerAdapter;
import com.belrefen.tiku.cache.InfoCache;
import com.belrefen.tiku.exam.CancelErrorItemRequest;
import com.belrefen.tiku.exam.FavoriteExamRequest;
import com.belrefen.tiku.exam.ItemPreloadThread;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.request.RequestLauncher;
import com.belrefen.tiku.widget.CustomViewPager;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.ui.swipe.ActionListener;
import com.belrefen.util.ui.swipe.UIEventListener;

import java.util.List;

/**
 * 做题
 */
public class QuestionFragment extends BaseFragment implements
		ViewPager.OnPageChangeListener, View.OnClickListener, RequestLauncher.Callback,
		CustomViewPager.OnEdgeTouchListener, // 左右滑动的事件
		RequestContext, UIEventListener, // 自定义控件事件
		ActionListener // 子页面驱动的事件
{

	public static final short STATE_ONE = 1;
	public static final short STATE_TWO = 2;
	public static final short STATE_FOUR = 4;
	public static final short STATE_EIGHT = 8;
	public static final short STATE_SIXTEEN = 16;
	public static final short STATE_THIRTY_TWO = 32;

	/**
	 * STATE_SUBMIT hides the answer sheet, skips the leave prompt and the edge toast, and makes
	 * the preload build the pager through setupPager; STATE_RECORD hides done tips and, in the
	 * modes isRecordMode lists, runs the timer; STATE_HIDE_TIPS makes onResume restore the saved
	 * page.
	 */
	public static final short STATE_HIDE_TIPS = 129;
	public static final short STATE_SUBMIT = 130;
	public static final short STATE_RECORD = 132;
	public static final short STATE_NOTE = 133;

	/** 时间到时交卷的类型 */
	public static final String SUBMIT_TYPE_TIME_UP = "1";
	/** 主动交卷的类型 */
	public static final String SUBMIT_TYPE_MANUAL = "2";
	/** 删除错题 */
	private static final short REMOVE_WRONG_TYPE = 17;

	/** 是否显示删除错误题目按钮 */
	public static boolean removeWrongEnabled = false;

	/** 需要点击监听的按钮 */
	private static final int[] CLICK_IDS = { R.id.gen_btn_topleft,
			R.id.tk_submit_err };
	/** 某一页题目已做过 */
	private TextView doneTipsText;
	/** 题目 */
	private CustomViewPager viewPager;
	/** 题目适配器 */
	private QuestionPagerAdapter pagerAdapter;
	/** 题目列表 */
	private List<Question> questions;

	/** 当前的题目 */
	private Question currentQuestion;
	/** 当前的下标 */
	private int currentIndex;

	/**
	 * Copied from ExamState.examType. The value -1 hides the answer sheet, skips the leave prompt and
	 * restores the main state on release.
	 */
	private int practiceMode;

	/** 请求的调度 */
	private RequestLauncher presenter;
	/** 收藏任务 */
	private FavoriteExamRequest favorTask;
	/**
	 * Preload task returned by RequestLauncher.startPreload; release cancels it if it has not
	 * stopped.
	 */
	private ItemPreloadThread submitTask;
	/** 删除错题的任务 */
	private CancelErrorItemRequest removeWrongTask;

	/** 做题状态 */
	public short state;
	/** 倒计时 */
	private TimerTextView countDown;
	/** 收藏 */
	private CheckBox favorBox;
	/** 答题卡 */
	private TextView answerSheetBtn;
	/** 删除错题的按钮 */
	private TextView removeWrongBtn;
	/** 题目序列号 */
	private TextView serialText;
	/** 题目类型 */
	private TextView typeText;

	/** 时间是否走完 */
	private boolean timeUp = false;

	@Override
	public void loadData() {

		presenter = new RequestLauncher();

		// Mode, status and list are read from ExamState at load; the shared status is then reset
		// to CODE_NONE, and onResume later takes the shared status only when it is positive.
		practiceMode = ExamState.getMain().examType;
		state = ExamState.getMain().status;
		ExamState.getMain().status = ExamState.CODE_NONE;
		questions = ExamState.getMain().questions;

		answerSheetBtn = (TextView) rootView
				.findViewById(R.id.tk_answer_sheet);
		answerSheetBtn.setOnClickListener(this);
		answerSheetBtn.setVisibility(practiceMode == -1
				|| state == STATE_SUBMIT ? View.GONE : View.VISIBLE);

		favorBox = (CheckBox) rootView.findViewById(R.id.tk_favor);
		favorBox.setOnClickListener(this);

		removeWrongBtn = (TextView) rootView.findViewById(R.id.tk_remove_wrong);
		// removeWrongEnabled is static and release sets it back to false, so it has to be set
		// again before each page that should show the button.
		removeWrongBtn.setVisibility(removeWrongEnabled ? View.VISIBLE
				: View.GONE);
		removeWrongBtn.setOnClickListener(this);

		serialText = (TextView) rootView.findViewById(R.id.tk_qustion_serial_text);
		typeText = (TextView) rootView.findViewById(R.id.tk_question_type_text);

		doneTipsText = (TextView) rootView.findViewById(R.id.tk_isdone_tips_text);

		viewPager = (CustomViewPager) rootView
				.findViewById(R.id.tk_question_viewpager);
		viewPager.setOnEdgeTouchListener(this);
		viewPager.addOnPageChangeListener(this);

		for (int id : CLICK_IDS) {
			rootView.findViewById(id).setOnClickListener(this);
		}

		// Null or empty questions close the page. Otherwise the preload task's success builds the
		// pager.
		if (questions != null && questions.size() > 0) {
			showLoading();
			submitTask = presenter.startPreload(activity, questions, this);
		} else {
			finishActivity();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A positive shared status replaces the local state on every resume; when that is
		// STATE_HIDE_TIPS the saved page is restored.
		if (ExamState.getMain().status > 0)
			state = ExamState.getMain().status;
		if (state == STATE_HIDE_TIPS)
			restoreCurrentItem();

		// In record mode the timer is created with the shared runtime on the first resume and
		// restarted afterwards; otherwise an existing countdown is just started again.
		if (isRecordMode())
			startTimer(ExamState.getMain().runtime);
		else if (countDown != null) {
			countDown.start();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		if (isRecordMode())
			pauseTimer();
	}

	/**
	 * Record mode needs both STATE_RECORD and practice mode 3, 4, 6 or 20; only then does resume
	 * start the timer and pause stop it.
	 */
	private boolean isRecordMode() {
		return state == STATE_RECORD
				&& (practiceMode == 3
						|| practiceMode == 4
						|| practiceMode == 6 || practiceMode == 20);
	}

	/**
	 * 从答题的其它页面返回，恢复原有的题目
	 */
	private void restoreCurrentItem() {
		// The saved index is consumed, set back to -1 so a later resume does not jump again, and
		// an index past the list end is ignored.
		if (ExamState.getMain().index >= 0) {
			int i = ExamState.getMain().index;
			ExamState.getMain().index = -1;
			if (questions != null && questions.size() > i) {
				viewPager.setCurrentItem(i, false);
			}
		}
	}

	/**
	 * 调出题目页
	 */
	private void setupPager() {
		// Also consumes the shared index, but an out-of-range value falls back to 0, e.g. index 12
		// with 10 questions opens the first question.
		int index = ExamState.getMain().index;
		ExamState.getMain().index = -1;
		if (index < 0 || index >= questions.size())
			index = 0;

		// The third adapter argument is true here, while refreshPager passes state !=
		// STATE_RECORD.
		pagerAdapter = new QuestionPagerAdapter(questions, this,
				true, false);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(index);
		// 因为setCurrentItem(index)在index为0的时候，onPageSelected()不会调用
		currentQuestion = questions.get(index);
		showCurrent();

	}

	@Override
	public void release() {
		removeWrongEnabled = false;
		CommonUtil.release(favorTask);
		removeWrongTask = null;
		if (submitTask != null && !submitTask.isStopped())
			submitTask.cancel();

		// Clearing locked means confirmLeave on a later page does not prompt until locked is set
		// again; practiceMode -1 pages also call restoreMain.
		ExamState.getMain().locked = false;
		if (practiceMode == -1) {
			ExamState.getMain().restoreMain();
		}
		questions = null;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.gen_btn_topleft) {
			if (confirmLeave())
				finishActivity();
		} else if (id == R.id.tk_submit_err) {
			
			// Logged out, the login tip is shown; logged in with no current question, the click
			// does nothing.
			boolean isLogin = UserInfo.getInstance().isLoggedIn();
			if (currentQuestion != null
					&& isLogin) {
				ExamState.currentCode = 104;
				sendEvent((short) 5);
			} else if (!isLogin) {
				showLoginTip();
			}
		} else if (id == R.id.tk_answer_sheet) {
			if (countDown != null) {
				// The elapsed time is handed to the answer sheet through elapsedTime.
				ExamState.getMain().elapsedTime = countDown.getElapsedSeconds();
			}
			ExamState.getMain().questions = questions;
			ExamState.currentCode = 105;
			sendEvent((short) 5);
		} else if (id == R.id.tk_favor) {
			boolean isLogin = UserInfo.getInstance().isLoggedIn();
			if (currentQuestion != null
					&& isLogin) {
				// The box stays disabled until the favourite task reports success or failure.
				favorBox.setEnabled(false);
				// isFavorite() is what the favourite box shows (see showCurrent), so the request
				// asks for the opposite of the current state.
				favorTask = presenter.startFavorite(
						currentQuestion.getQuestionId(), !currentQuestion.isFavorite(), this);
			} else if (!isLogin) {
				// The CheckBox has already toggled itself on the click, so for a logged-out user
				// it is forced back to unchecked.
				favorBox.setChecked(false);
				showLoginTip();
			}
		} else if (id == R.id.tk_remove_wrong) {
			if (currentQuestion != null) {
				showLoading();
				// Removal reports through onTaskComplete with REMOVE_WRONG_TYPE rather than
				// through the RequestLauncher callbacks.
				removeWrongTask = new CancelErrorItemRequest(this, REMOVE_WRONG_TYPE, currentQuestion);
				removeWrongTask.start();
			}
		}
	}

	/**
	 * 提示用户去登录
	 */
	private void showLoginTip() {
		showToast(getString(R.string.tk_need_login));
		sendEvent((short) 100);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tk_fm_do_question;
	}

	@Override
	public boolean canGoBack() {
		return confirmLeave();
	}

	/**
	 * 确认是否要离开这一页<br>
	 * 有未提交的改动时弹出框提示
	 */
	private boolean confirmLeave() {
		// No prompt is needed for practiceMode -1, after submission, or when ExamState is not
		// locked; returning true lets the caller close the page.
		if (practiceMode == -1 || state == STATE_SUBMIT)
			return true;
		if (ExamState.getMain().locked) {
			String cancelString = "";
			String message;
			String suretext;
			ConfirmDialogFragment confirmDialog = new ConfirmDialogFragment();
			// On time-up the dialog is made non-cancelable and its cancel button is hidden,
			// leaving confirm, which submits, as the offered action.
			if (timeUp) {
				// 时间到
				message = getString(R.string.tk_submit_time_up_alert);
				suretext = getString(R.string.tk_submit_page);
				confirmDialog.setCancelable(false);
				confirmDialog
						.setHideCancel(1);
			} else {
				message = getString(R.string.tk_submit_page_alert);
				cancelString = getString(R.string.tk_unsave);
				suretext = getString(R.string.tk_save);
			}
			confirmDialog.setMessage(message).setConfirmText(suretext)
					.setCancelText(cancelString)
					.setCallback(new ConfirmDialogFragment.ConfirmCallback() {

						@Override
						public void onConfirm() {
							submitAnswers();
						}

						@Override
						public void onCancel() {
							finishActivity();
						}
					}).show(getChildFragmentManager());
			// Returning false keeps the page open while the dialog is up; confirm submits and
			// cancel finishes the activity without submitting.
			return false;
		}
		return true;
	}

	/**
	 * 交卷/返回保存
	 */
	private void submitAnswers() {
		if (!isAdded())
			return;

		boolean isLogin = UserInfo.getInstance().isLoggedIn();
		if (!isLogin) {
			showLoginTip();
			return;
		}

		// 检查是否有已答案
		boolean hasAnswer = timeUp;
		// A time-up submit goes ahead with no answers; otherwise one answered question is needed,
		// e.g. 0 of 20 answered only shows the nothing-to-submit toast.
		if (!hasAnswer) {
			for (Question qInfo : questions) {
				if (qInfo.isAnswered()) {
					hasAnswer = true;
					break;
				}
			}
		}

		if (!hasAnswer) {
			showToast(getString(R.string.tk_nothing_to_submit));
			return;
		}

		// Reads ExamState's examType at submit time, not the practiceMode copied at load: type 0
		// submits items, any other type submits the paper with elapsed seconds and the time-up or
		// manual submit type.
		if (ExamState.getMain().examType == 0) {
			presenter.startItemsSubmit(this);
		} else {
			showLoading();
			// speed is 0 when no countdown was ever created.
			int speed = countDown != null ? countDown.getElapsedSeconds() : 0;
			String subType = (timeUp) ? QuestionFragment.SUBMIT_TYPE_TIME_UP
					: QuestionFragment.SUBMIT_TYPE_MANUAL;
			presenter.startSubmitPaper(subType, speed, this);
		}
	}

	/**
	 * 重新加载题目页
	 */
	private void refreshPager() {
		// When the fragment is not visible, e.g. a remove-wrong result arriving while hidden, the
		// pager keeps its old adapter.
		if (!isVisible())
			return;

		// The rebuilt pager always restarts at the first question, e.g. after a remove-wrong the
		// question after the removed one is not kept.
		boolean isDone = state != STATE_RECORD;
		pagerAdapter = new QuestionPagerAdapter(questions, this,
				isDone, false);
		viewPager.setAdapter(pagerAdapter);
		if (questions != null && questions.size() > 0) {
			currentIndex = 0;
			viewPager.setCurrentItem(currentIndex);
			currentQuestion = questions.get(currentIndex);
			showCurrent();
		}

		// The guide is sent only for practiceMode 0 and only while QuestionGuideFragment reports a
		// first run.
		if (practiceMode == 0
				&& QuestionGuideFragment.isFirstDoQuestion(activity)) {
			QuestionGuideFragment.mode = QuestionGuideFragment.MODE_GUIDE;
			sendEvent((short) 106);
		}
	}

	private void showCurrent() {
		if (currentQuestion == null)
			return;

		// Publishes the shown question to ExamState and fills the header, e.g. currentIndex 2 with
		// 10 questions reads 3 / 10.
		ExamState.getMain().currentQuestion = currentQuestion;
		String s = (currentIndex + 1) + " / " + questions.size();
		serialText.setText(s);
		typeText.setText(InfoCache.getTypeName(currentQuestion.getType()));
		// Box and label follow the question's flag on every page change, overwriting any toggle
		// left by a click.
		favorBox.setChecked(currentQuestion.isFavorite());
		favorBox.setText(getString(currentQuestion.isFavorite() ? R.string.tk_favored
				: R.string.tk_favor));

		if (state != STATE_RECORD)
			updateDoneTips();
	}

	/**
	 * 更新题目答题状态提示
	 */
	private void updateDoneTips() {
		// A marked question shows a right or wrong tip, with the selected state true for right; an
		// unmarked one hides the tip.
		if (currentQuestion.isMarked()) {
			doneTipsText.setVisibility(View.VISIBLE);
			boolean yes = currentQuestion.isCorrectForType();
			doneTipsText.setSelected(yes);
			doneTipsText.setText(yes ? R.string.tk_right : R.string.tk_wrong);
		} else {
			doneTipsText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		currentIndex = position;
		if (questions != null && questions.size() > 0) {
			currentQuestion = questions.get(position);
			showCurrent();
		}
	}

	@Override
	public void onUIEvent(short code, Object... params) {
		// Code 1 moves one page on, 2 refreshes the tip and sends a right or wrong guide, 4 sets
		// the question title and sends event 5, 8 opens the tag display, 16 and 32 store an image
		// URL or video before their events, and 100 is passed on.
		switch (code) {
		case 1:
			if (viewPager.getCurrentItem() < questions.size())
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);

			break;
		case 2:
			updateDoneTips();
			QuestionGuideFragment.mode = currentQuestion.isAnswerCorrect()
					? QuestionGuideFragment.MODE_RIGHT : QuestionGuideFragment.MODE_WRONG;
			sendEvent((short) 106);
			break;
		case 4:
			currentQuestion.setTitle("tiku");
			ExamState.currentCode = 200;
			sendEvent((short) 5);
			break;
		case 8:
			int id = 0;
			if (params != null && params.length > 0)
				id = (Integer) params[0];
			TagDisplayFragment.show(this, id);
			break;
		case 16:
			// Cases 16 and 32 cast params[0] unchecked, so the sender must pass a String or a
			// VideoInfo there.
			ExamState.getMain().imageUrl = (String) params[0];
			sendEvent((short) 132);
			break;
		case 32:
			ExamState.getMain().video = (Question.VideoInfo) params[0];
			sendEvent((short) 133);
			break;
		case 100:
			sendEvent((short) 100);
			break;
		}
	}

	/**
	 * 开始倒计时
	 */
	private void startTimer(int secs) {
		// The timer view is found and set up once; secs only counts on that first call, and later
		// calls restart the same countdown.
		if (countDown == null) {
			countDown = (TimerTextView) rootView
					.findViewById(R.id.tk_count_down);
			countDown.setTimeListener(this);
			countDown.setVisibility(View.VISIBLE);
			countDown.setTime(secs);
		}
		countDown.start();
	}

	/**
	 * 暂停倒计时
	 */
	private void pauseTimer() {
		if (countDown != null && !countDown.isPaused())
			countDown.pause();
	}

	@Override
	public void onAction(View view, int state) {
		// Countdown action 1 locks the exam, marks time up and calls canGoBack, which shows the
		// non-cancelable submit dialog unless practiceMode is -1 or the state is STATE_SUBMIT; the
		// returned value is ignored.
		if (view.getId() == R.id.tk_count_down) {
			switch (state) {
			case 1:
				ExamState.getMain().locked = true;
				timeUp = true;
				canGoBack();
				break;
			}
		}
	}

	@Override
	public void onEdgeTouch(CustomViewPager viewPager, int index) {
		// The last-item toast needs edge index 2 on this pager and a page that is neither
		// practiceMode -1 nor submitted.
		if (practiceMode != -1 && viewPager == this.viewPager
				&& state != QuestionFragment.STATE_SUBMIT
				&& index == 2)
			showToast(getString(R.string.tk_last_item_tips));

	}

	@Override
	public void onTaskComplete(short eventType) {
		switch (eventType) {
		case REMOVE_WRONG_TYPE:
			hideLoading();
			if (removeWrongTask != null) {
				if (removeWrongTask.success) {
					// The current question is removed from the list object shared with ExamState;
					// an emptied list closes the page, otherwise the pager is rebuilt.
					questions.remove(currentIndex);
					if (questions.size() == 0) {
						showToast(R.string.tk_remove_wrong_success);
						finishActivity();
					} else {
						refreshPager();
					}
				} else {
					showToast(removeWrongTask.message);
				}
				// Clearing the task makes a repeated callback do nothing beyond hiding the loading
				// view.
				removeWrongTask = null;
			}
			break;
		}

	}

	@Override
	public void onStarted(short taskType) {
		// The preload task gets no loading call here, since loadData already showed it before
		// starting the preload.
		switch (taskType) {
		case RequestLauncher.TASK_FAVORITE:
		case RequestLauncher.TASK_ITEMS_SUBMIT:
		case RequestLauncher.TASK_SUBMIT_PAPER:
			showLoading();
			break;
		}

	}

	@Override
	public void onSucceeded(short taskType) {
		switch (taskType) {
		// Only a task code of 100 changes the question's flag, with isAdd choosing favourite or
		// not; any other code keeps the old flag and shows the network error text.
		case RequestLauncher.TASK_FAVORITE:
			hideLoading();

			favorBox.setEnabled(true);
			int strId = R.string.gen_network_error;
			if (favorTask.code == 100) {
				if (favorTask.isAdd) {
					strId = R.string.tk_favor_succ;
					currentQuestion.setFavorite(true);
					favorBox.setText(getString(R.string.tk_favored));
				} else {
					strId = R.string.tk_unfavor_succ;
					currentQuestion.setFavorite(false);
					favorBox.setText(getString(R.string.tk_favor));
				}
			}
			// The box is then forced to match the question's flag, which undoes the click's toggle
			// when nothing changed.
			favorBox.setChecked(currentQuestion.isFavorite());
			showToast(getString(strId));
			break;
		case RequestLauncher.TASK_ITEMS_SUBMIT:
			hideLoading();
			// A finished submit clears the lock so the leave prompt no longer appears.
			ExamState.getMain().locked = false;
			finishActivity();
			break;
		case RequestLauncher.TASK_SUBMIT_PAPER:
			hideLoading();
			ExamState.getMain().locked = false;
			// After a time-up paper submit the elapsed seconds are stored and event 5 is sent with
			// code 7 before the page closes; a manual submit just closes.
			if (timeUp) {
				if (countDown != null) {
					ExamState.getMain().elapsedTime = countDown.getElapsedSeconds();
				}

				ExamState.currentCode = 7;
				sendEvent((short) 5);
			}
			finishActivity();
			break;
		case RequestLauncher.TASK_PRELOAD:
			hideLoading();
			// A submitted page restores the saved index through setupPager; any other state starts
			// at the first question and may show the first-run guide.
			if (state == STATE_SUBMIT)
				setupPager();
			else
				refreshPager();

			break;
		}

	}

	@Override
	public void onFailed(short taskType, int errorType, String message) {
		// The three failures share one toast rule: a server error shows the logout text and sends
		// event 100, a network error shows the given message, anything else the generic network
		// error.
		switch (taskType) {
		case RequestLauncher.TASK_FAVORITE:
			hideLoading();
			favorBox.setEnabled(true);
			// The box is re-enabled and its checked state is reset from the task's isAdd flag.
			favorBox.setChecked(!favorTask.isAdd);
			if (errorType == ApiResponse.TYPE_SERVER_ERROR) {
				showToast(R.string.gen_logout);
				sendEvent((short) 100);
			} else if (errorType == ApiResponse.TYPE_NET_ERROR) {
				showToast(message);
			} else {
				showToast(R.string.gen_network_error);
			}

			break;
		case RequestLauncher.TASK_ITEMS_SUBMIT:
			hideLoading();

			if (errorType == ApiResponse.TYPE_SERVER_ERROR) {
				showToast(R.string.gen_logout);
				sendEvent((short) 100);
			} else if (errorType == ApiResponse.TYPE_NET_ERROR) {
				showToast(message);
			} else {
				showToast(R.string.gen_network_error);
			}
			break;
		case RequestLauncher.TASK_SUBMIT_PAPER:
			hideLoading();

			if (errorType == ApiResponse.TYPE_SERVER_ERROR) {
				showToast(R.string.gen_logout);
				sendEvent((short) 100);
			} else if (errorType == ApiResponse.TYPE_NET_ERROR) {
				showToast(message);
			} else {
				showToast(R.string.gen_network_error);
			}

			break;
		}

	}
}
