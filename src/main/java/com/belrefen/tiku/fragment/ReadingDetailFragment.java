/*
 * Shows the analysis or translation of a reading-comprehension question in a web view, next to
 * FAQ, note and video entries and a row of recommended questions. loadData lays out the views and
 * starts an ItemVideoRequest. When it completes under tag 178, the question field is filled, the
 * material is copied into the shared practice question, the analysis is rendered and the
 * recommendations are added. A CorrectRequest under tag 179 applies for a video when the question
 * has none. Clicks and image taps report to the parent listener with short event codes, and data
 * is handed over through ExamState.
 */
package com.belrefen.tiku.fragment;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrefen.common.base.ApiResponse;
import com.belrefen.common.base.BaseFragment;
import com.belrefen.common.util.AppEnvironment;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.exam.CorrectRequest;
import com.belrefen.tiku.exam.ItemVideoRequest;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.view.ReadingContentItemView;
import com.belrefen.tiku.widget.QuestionWebView;
import com.belrefen.tiku.widget.TextSwitcher;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.ui.swipe.UIEventListener;

import java.util.List;

/**
 * 阅读理解-材料分析
 */
@SuppressLint("ValidFragment")
public class ReadingDetailFragment extends BaseFragment implements
		View.OnClickListener, QuestionWebView.OnWebClickListener,
		TextSwitcher.OnSwitchChangedListener, RequestContext {

	public ReadingDetailFragment(UIEventListener l) {
		parentListener = l;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tk_fm_reading_details;
	}

	private UIEventListener parentListener;
	// 试题详情视频
	private ItemVideoRequest detailTask;
	// 申请视频
	private CorrectRequest applyTask;

	private QuestionWebView webView;
	// 试题详情
	private Question question;

	// 内容列表
	private final int[] itemIds = { R.id.tk_reading_item_faq,
			R.id.tk_reading_item_note, R.id.tk_reading_item_video };
	// 图片列表
	private final int[] itemIcons = { R.drawable.tk_ic_video_faq,
			R.drawable.tk_ic_video_note, R.drawable.tk_ic_no_video };

	private ReadingContentItemView videoItem;
	private String videoTitle;
	// 有疑必答
	private ReadingContentItemView faqItem;
	// 按钮切换控件
	private TextSwitcher switcher;

	private ViewFlipper flipper;

	private Point screenSize;

	private LinearLayout recommendLayout;

	/**
	 * Tracks whether flipper child 1 is shown; each FAQ click inverts it.
	 */
	private boolean faqExpanded = false;

	@Override
	public void loadData() {
		super.loadData();
		// This local only checks that a current question exists before the page is built; the
		// question field is filled later from the request result.
		Question question = ExamState.getPractice().currentQuestion;

		if (question == null) {
			finishActivity();
			return;
		}
		View contentGroup = rootView.findViewById(R.id.tk_ll_content_group);
		screenSize = CommonUtil.getScreenSize(activity);

		// The content group is a full-width strip one third of the screen width tall, for example
		// 360 px on a 1080 px wide screen.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, screenSize.x / 3);
		contentGroup.setLayoutParams(lp);
		String[] contents = getResources().getStringArray(
				R.array.tk_reading_content);
		for (int i = 0; i < itemIds.length; i++) {
			ReadingContentItemView item = (ReadingContentItemView) rootView
					.findViewById(itemIds[i]);
			item.setContent(contents[i], itemIcons[i]);
			if (i == itemIds.length - 1) {
				videoItem = item;
				videoTitle = contents[i];
			}
			if (i == 0) {
				faqItem = item;
			}
			item.setOnClickListener(this);
		}
		recommendLayout = (LinearLayout) rootView
				.findViewById(R.id.tk_ll_recommend_video);

		flipper = (ViewFlipper) rootView
				.findViewById(R.id.tk_vf_reading_details);
		flipper.setDisplayedChild(0);

		switcher = (TextSwitcher) rootView.findViewById(R.id.tk_switcher);
		switcher.setStatus(TextSwitcher.STATUS_LEFT);
		switcher.setOnSwitchChangedListener(this);

		webView = (QuestionWebView) rootView
				.findViewById(R.id.tk_question_analysis_webview);
		webView.setOnWebClickListener(this);
		showLoading();
		// Tag 178 comes back through onTaskComplete, which splits the event into a code and a result
		// type.
		detailTask = new ItemVideoRequest(this, (short) 178, question);
		detailTask.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clicking a recommendation replaces the practice state's current question with the child
		// question. Coming back to this page therefore resends the detail with code 140 and
		// restores this question.
		if (question != null && parentListener != null) {
			parentListener.onUIEvent((short) 140, question.getDetail());
			ExamState.getPractice().currentQuestion = question;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tk_reading_item_faq) {
			if (question != null) {
				faqExpanded = !faqExpanded;
				if (faqExpanded) {
					flipper.setDisplayedChild(1);
					faqItem.setGroupBackgroundColor(SELECTED_COLOR);
				} else {
					flipper.setDisplayedChild(0);
					faqItem.setGroupBackgroundColor(getResources().getColor(
							R.color.app_main_color));
				}
			}
		} else if (id == R.id.tk_reading_item_note) {
			if (question != null && parentListener != null) {
				// The question is tagged and placed in the main state before event 200, so the
				// receiver of that event can read it from there.
				question.setTitle("tiku_video");
				ExamState.getMain().currentQuestion = question;
				parentListener.onUIEvent((short) 200);
			}
		} else if (id == R.id.tk_reading_item_video) {
			requestVideo();
		} else if (id == R.id.tk_rl_recommend_video) {
			Object tag = v.getTag();
			// The tag is the recommended Question attached in showRecommend. The submitted flag
			// makes the explanation page show a close button instead of the back arrow.
			if (tag != null && tag instanceof Question) {
				Question child = (Question) tag;
				ExamState.getPractice().currentQuestion = child;
				ExamState.getPractice().submitted = true;
				parentListener.onUIEvent((short) 137);
			}
		}
	}

	private void requestVideo() {
		// Applies only for a positive question id and a loaded detail that has no video. The id is
		// passed twice, and the video item's label is sent as the title.
		if (question != null) {
			int qid = question.getQuestionId();
			if (qid < 1) {
				return;
			}
			Question.QuestionDetail detail = question.getDetail();
			if (detail == null || detail.hasVideo()) {
				return;
			}
			showLoading();
			applyTask = new CorrectRequest(qid, qid, CorrectRequest.ERROR_TYPE_APPLY_VIDEO,
					videoTitle, this, (short) 179);
			applyTask.start();
		}
	}

	@Override
	public void release() {
		// Releases only the detail request, and clears the main-state question that the note click
		// set.
		super.release();
		CommonUtil.release(detailTask);
		ExamState.getMain().currentQuestion = null;
	}

	/**
	 * The reading page's host never calls release, so the requests are released with the view.
	 */
	@Override
	public void onDestroyView() {
		CommonUtil.release(detailTask, applyTask);
		super.onDestroyView();
	}

	@Override
	public void onTaskComplete(short type) {
		// The event packs a task tag and a result type. The tag selects the branch; the type is
		// used only for the video application.
		short taskNo = ApiResponse.getCode(type);
		type = ApiResponse.getType(type);
		switch (taskNo) {
			case 178:
				hideLoading();
				if (detailTask != null) {
					question = detailTask.getItemVideo();
					if (question != null) {
						if (parentListener != null) {
							// The loaded material is copied onto the practice state's current
							// question, which the explanation page uses as its title, before event
							// 142 is sent.
							ExamState.getPractice().currentQuestion
									.setMaterial(question.getMaterial());
							parentListener.onUIEvent((short) 142);
						}
						// The video item is the apply entry, so it is shown only when the question
						// has no video. When a video exists, the detail goes to the parent with
						// code 140 instead.
						if (!question.getDetail().hasVideo()) {
							videoItem.setVisibility(View.VISIBLE);
						} else {
							videoItem.setVisibility(View.GONE);
							if (parentListener != null) {
								parentListener.onUIEvent((short) 140, question.getDetail());
							}
						}
						// STATUS_LEFT matches the switcher's initial status set in loadData.
						showAnalysis(question.getDetail(), TextSwitcher.STATUS_LEFT);
					}
					List<Question> recommends = detailTask.getRecommendList();
					if (recommends != null) {
						showRecommend(recommends);
					}
				}
				break;

			case 179:
				hideLoading();
				if (applyTask != null) {
					switch (type) {
						// success
						case 0:
							// On result type 0 the item is disabled and relabelled, so it cannot
							// be applied for twice; any other result only shows the server
							// message.
							videoItem.setEnabled(false);
							videoItem.setTitleAndBackground(SELECTED_COLOR, R.string.tk_yet_apply);
							showToast(applyTask.message);
							break;

						default:
							showToast(applyTask.message);
							break;
					}
				}
				break;

		}
	}

	private void showRecommend(List<Question> items) {
		// Two recommendations fit per row: the screen width minus 18 dp of margins, halved. At
		// density 3 on a 1080 px screen that is (1080 - 54) / 2 = 513 px wide and 255 px tall.
		int itemWidth = ((int) (screenSize.x - 18 * AppEnvironment.density)) / 2;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth,
				(int) (85 * AppEnvironment.density));
		for (int i = 0; i < items.size(); i++) {
			Question item = items.get(i);
			// The item is inflated without a parent, so it gets the shared layout params
			// explicitly before it is added.
			View v = LayoutInflater.from(activity).inflate(
					R.layout.tk_item_recmmend_video, null);
			TextView nameView = (TextView) v
					.findViewById(R.id.tk_tv_recommend_video_name);
			View innerView = v.findViewById(R.id.tk_rl_recommend_video);
			innerView.setOnClickListener(this);
			innerView.setTag(item);
			nameView.setText(item.getMaterial());
			v.setLayoutParams(lp);
			recommendLayout.addView(v);
		}
	}

	/**
	 * Switcher state 0 shows the analysis; any other state shows the translation. Changes are
	 * ignored until the question is loaded.
	 */
	@Override
	public void onSwitchChanged(TextSwitcher switcher, int state) {
		if (question != null) {
			showAnalysis(question.getDetail(), state);
		}
	}

	@Override
	public void onOptionSelected(QuestionWebView view, String option) {
	}

	@Override
	public void onImageClick(QuestionWebView view, String uri) {
		// The tapped image address goes into the main state for the receiver of event 132.
		ExamState.getMain().imageUrl = uri;
		parentListener.onUIEvent((short) 132);
	}

	private void showAnalysis(Question.QuestionDetail detail, int index) {
		if (index == 0) {
			webView.setContent(detail.getAnalysis()).render();
		} else {
			String translation = detail.getTranslation();
			// A null or empty translation falls back to the tk_no_traslation string resource.
			if (CommonUtil.isNullOrEmpty(translation)) {
				translation = getResources().getString(R.string.tk_no_traslation);
			}
			webView.setContent(translation).render();
		}
	}

	private static final int SELECTED_COLOR = 0xff04aacf;
}
