/*
 * Displays one question page and drives answering it. bindQuestion reads the question's cached
 * info text and then shows either a type 5 question, whose children sit in an inner pager, or a
 * single question rendered in a scroll view. For a single question the stem and options are shown
 * first, and once it is marked, the answers, analysis, notes, video and tags follow. User actions
 * update the Question model and are reported upward as short event codes to the listener from
 * setUIEventListener. initViews must run before bindQuestion, and canShowAnswer and isChild must
 * be set before binding because binding reads both.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrefen.a.model.UserInfo;
import com.belrefen.common.ui.InnerWebView;
import com.belrefen.common.ui.TagGroup;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.adapter.QuestionPagerAdapter;
import com.belrefen.tiku.cache.InfoCache;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.widget.DragView;
import com.belrefen.tiku.widget.QuestionWebView;
import com.belrefen.tiku.widget.StepButton;
import com.belrefen.tiku.widget.TextSwitcher;
import com.belrefen.util.ui.swipe.UIEventListener;
import com.belrefen.util.ui.view.RoundRectButton;

public class DoQuestionItemView extends FrameLayout implements
		ViewPager.OnPageChangeListener, View.OnClickListener, TagGroup.OnTagClickListener,
		QuestionWebView.OnWebClickListener, StepButton.OnStepChangeListener, TextSwitcher.OnSwitchChangedListener,
		UIEventListener {

	/**
	 * Prepended to the composite title HTML so the web view lays it out at device width with zoom
	 * capped at 1.0.
	 */
	private static final String VIEWPORT_META = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0\">";

	private RelativeLayout compositeRoot;
	private LinearLayout compositeLayout;
	private RelativeLayout.LayoutParams compositeLayoutParams;
	private InnerWebView compositeWebView;
	private ViewPager sonsPager;
	private DragView showPullButton;

	private ScrollView alongScroll;
	private QuestionWebView stemWebView, analysisWebView;
	private StepButton stepButton;
	private TextSwitcher switcher;
	private TextView myAnswerText, correctAnswerText;

	private ImageView videoImage;
	private LinearLayout extLayout;
	private RoundRectButton noteButton;
	private TextView noteText;
	private TagGroup tagGroup;

	private Question question;
	private Question.QuestionDetail questionContent;
	/**
	 * bindSimpleView uses these to hide the step button on the last page, and bindStem numbers
	 * child questions from position.
	 */
	private int position, count;
	private UIEventListener listener;

	private boolean canShowAnswer;
	private boolean isChild;
	private Context context;

	public DoQuestionItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void setUIEventListener(UIEventListener listener) {
		this.listener = listener;
	}

	public void setCanShowAnswer(boolean canShowAnswer) {
		this.canShowAnswer = canShowAnswer;
	}

	public void setIsChild(boolean isChild) {
		this.isChild = isChild;
	}

	/**
	 * Every view field is looked up and every listener is attached here, so binding before this
	 * call fails on null fields. The step button gets two steps, 0 and 1, which onStepChanged
	 * handles.
	 */
	public void initViews() {
		compositeRoot = (RelativeLayout) findViewById(R.id.tk_composite_layout);
		compositeLayout = (LinearLayout) findViewById(R.id.tk_question_composite_layout);
		compositeWebView = (InnerWebView) findViewById(R.id.tk_question_composite_webview);
		sonsPager = (ViewPager) findViewById(R.id.tk_sons_viewpager);
		sonsPager.addOnPageChangeListener(this);

		showPullButton = (DragView) findViewById(R.id.tk_show_pull_btn);
		showPullButton.setDragTarget(this);

		alongScroll = (ScrollView) findViewById(R.id.tk_along_layout);
		stemWebView = (QuestionWebView) findViewById(R.id.tk_question_stem_webview);
		stemWebView.setEditable(false);
		stemWebView.setOnWebClickListener(this);

		myAnswerText = (TextView) findViewById(R.id.tk_my_answer_text);
		correctAnswerText = (TextView) findViewById(R.id.tk_correct_answer_text);

		analysisWebView = (QuestionWebView) findViewById(R.id.tk_question_analysis_webview);
		analysisWebView.setOnWebClickListener(this);

		switcher = (TextSwitcher) findViewById(R.id.tk_switcher);
		switcher.setOnSwitchChangedListener(this);

		stepButton = (StepButton) findViewById(R.id.tk_question_step_btn);
		int[] icons = { R.drawable.tk_step_show, R.drawable.tk_step_next };
		String[] texts = getResources().getStringArray(R.array.tk_step_btn);
		stepButton.setSteps(icons, texts);
		stepButton.setOnStepChangeListener(this);

		videoImage = (ImageView) findViewById(R.id.tk_video_image);
		videoImage.setOnClickListener(this);

		extLayout = (LinearLayout) findViewById(R.id.tk_question_ext_layout);
		noteButton = (RoundRectButton) findViewById(R.id.tk_note_btn);
		int mainColor = getResources().getColor(R.color.app_main_color);
		noteButton.setColors(mainColor, 0xFF08B0E1, mainColor);
		noteButton.setCorner(12);
		noteButton.setOnClickListener(this);
		noteText = (TextView) findViewById(R.id.tk_note_text);

		tagGroup = (TagGroup) findViewById(R.id.tk_tag_group);
		tagGroup.setOnTagClickListener(this);
	}

	public void bindQuestion(Question question, int postion, int count) {

		this.question = question;
		this.position = postion;
		this.count = count;

		// Parses the text that InfoCache stored for this id. An option count of 0 is treated as
		// unknown and filled from the number of parsed selections.
		questionContent = Question.QuestionDetail.parse(InfoCache.readInfo(context,
				this.question.getQuestionId()));
		if (this.question.getOptionCount() == 0) {
			this.question.setOptionCount(questionContent.getSelects().size());
		}

		// Type 5 uses the pager layout for child questions, and every other type uses the
		// single-question layout.
		if (this.question.getType() == 5) {
			bindCompositeView();
		} else {
			bindSimpleView();
		}

		// The stem accepts input unless the question is already marked and its answer may be
		// shown.
		if (this.question.isMarked() && canShowAnswer)
			stemWebView.setEditable(false);
		else
			stemWebView.setEditable(true);
	}

	private void bindCompositeView() {
		compositeRoot.setVisibility(View.VISIBLE);
		alongScroll.setVisibility(View.GONE);

		compositeWebView.loadHtml(VIEWPORT_META + questionContent.getTitle());

		// A new adapter is built on every bind, so rebinding replaces the previous children.
		QuestionPagerAdapter adapter = new QuestionPagerAdapter(
				question.getChildren(), DoQuestionItemView.this, canShowAnswer,
				true);
		sonsPager.setAdapter(adapter);

		showPullButton.setOnDragListener(new DragListener());

	}

	private void bindSimpleView() {
		compositeRoot.setVisibility(View.GONE);
		alongScroll.setVisibility(View.VISIBLE);

		bindStem(question.getOptionMarks(), false);
		if (question.isMarked()) {

			// A marked question shows the step button at step 1 only when answers may be shown and
			// this is not the last page. With count 10 and position 9 the button is hidden.
			if (canShowAnswer && position < count - 1) {
				stepButton.setVisibility(View.VISIBLE);
				stepButton.setStep(1);
			} else {
				stepButton.setVisibility(View.GONE);
			}

			bindAnswer(false);
		} else {
			// An unmarked question keeps the extras hidden and leaves the step button at step 0.
			// The button appears only once an answer is chosen and answers may be shown.
			extLayout.setVisibility(View.GONE);
			stepButton.setVisibility(!TextUtils.isEmpty(question.getChosenAnswer())
					&& canShowAnswer ? View.VISIBLE : View.GONE);
			stepButton.setStep(question.isMarked() ? 1 : 0);
		}
	}

	/**
	 * act is true right after the user marks the question; bindStem then updates the existing stem
	 * through showAnswer instead of re-rendering it. With act false the stem is fully rendered, as
	 * during binding.
	 */
	private void bindAnswer(boolean act) {
		if (canShowAnswer) {
			extLayout.setVisibility(View.VISIBLE);
			bindStem(question.getOptionResults(), act);
			// The switcher is reset to STATUS_LEFT so it agrees with loadAnalysis below.
			switcher.setStatus(TextSwitcher.STATUS_LEFT);
			loadAnalysis(TextSwitcher.STATUS_LEFT);
			noteText.setText(getResources().getString(R.string.tk_note_num,
					question.getNoteCount()));
			videoImage.setVisibility(questionContent.hasVideo() ? View.VISIBLE
					: View.GONE);

			String displayAnswer = question.getAnswerDisplay(context);
			myAnswerText.setText(displayAnswer);

			correctAnswerText.setText(question.getCorrectAnswerText(context));

			String[] tags = question.getKnowledgePointNames();
			if (tags == null || tags.length == 0) {
				tagGroup.setVisibility(View.GONE);
			} else {
				tagGroup.setVisibility(View.VISIBLE);
				tagGroup.setTags(tags);
			}

		} else {
			bindStem(question.getOptionMarks(), act);
			stemWebView.showAnswer(question.getOptionMarks());
		}

	}

	/**
	 * Status 0 shows the analysis. Any other status shows the translation, or a fallback string
	 * when the translation is null or empty.
	 */
	private void loadAnalysis(int status) {
		if (status == 0)
			analysisWebView.setContent(questionContent.getAnalysis()).render();
		else {
			String traslation = questionContent.getTranslation();
			if (CommonUtil.isNullOrEmpty(traslation))
				traslation = getResources().getString(R.string.tk_no_traslation);
			analysisWebView.setContent(traslation).render();
		}
	}

	/**
	 * Renders the stem with the given per-option marks. True/false questions use the judgment
	 * layout, which takes no option texts, and all other types list the parsed option texts.
	 */
	private void bindStem(int[] marks, boolean act) {
		if (act)
			stemWebView.showAnswer(marks);
		else {
			String title = questionContent.getTitle();
			if (isChild) {
				// Child questions get a 1-based prefix: position 0 becomes "1&nbsp;title".
				title = (position + 1) + "&nbsp;" + title;
			}
			// type 3 is a true/false question
			if(question.getType()==3){
				stemWebView
						.showJudgment(question.getType() == 3, marks)
						.setContent(title)
						.render();
			}else{
				stemWebView
				.setContent(title)
				.showOptions(
						question.getType(),
						true,
						questionContent.getSelectTexts(), marks).render();
			}
			
		}
	}

	@Override
	public void onPageSelected(int position) {
		question.setSelectedChildIndex(position);
	}

	@Override
	public void onStepChanged(StepButton btn, int step) {
		// Step 0 reveals the answer. A logged-out user triggers event 100 and the button goes back
		// to step 0. A logged-in user marks the question, sees the answer and gets a locked stem.
		// Event 2 goes up only from pages that are not children.
		if (step == 0) {
			if (!UserInfo.getInstance().isLoggedIn()) {

				if (listener != null)
					listener.onUIEvent((short) 100);
				stepButton.setStep(0);

			} else {
				question.setMarked(true);
				bindAnswer(true);
				stemWebView.setEditable(false);

				if (!isChild && listener != null)
					listener.onUIEvent((short) 2);
			}
		} else {
			// Step 1 sends event 1 only when an answer has been chosen or answers may be shown.
			if (listener != null
					&& (!TextUtils.isEmpty(question.getChosenAnswer()) || canShowAnswer)) {
				listener.onUIEvent((short) 1);
			}
		}
	}

	@Override
	public void onUIEvent(short state, Object... objs) {
		// Event 1 advances the inner pager and is not passed up. Events 100, 4 and 8 are
		// forwarded, and every other code is dropped.
		switch (state) {
		case 1:
			int index = sonsPager.getCurrentItem();
			// With 4 children at index 2, the pager moves to 3; at index 3, the last one, it stays
			// put.
			if (sonsPager.getAdapter() != null && index < sonsPager.getAdapter().getCount() - 1)
				sonsPager.setCurrentItem(index + 1);
			break;
		case 100:
			if (listener != null)
				listener.onUIEvent((short) 100);
			break;
		case 4:
			if (listener != null)
				listener.onUIEvent((short) 4);
			break;
		case 8:
			if (listener != null) {
				int qid = 0;
				// A missing or non-Integer first argument leaves qid at 0 because the exception is
				// swallowed.
				try {
					qid = (Integer) objs[0];
				} catch (Exception e) {
				}

				listener.onUIEvent((short) 8, qid);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onTagClick(int position, String tag) {
		if (listener != null)
			listener.onUIEvent((short) 8, position);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tk_note_btn) {
			if (listener != null)
				listener.onUIEvent((short) 4);
		} else if (id == R.id.tk_video_image) {
			if (listener != null) {
				// Event 32 carries the parsed video data; the icon is only visible when hasVideo
				// is true.
				listener.onUIEvent((short) 32,
						questionContent.getVideo());
			}
		}

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onOptionSelected(QuestionWebView web, String answer) {

		// The answer is stored on the Question first, so the delayed check below reads the latest
		// value.
		question.setChosenAnswer(answer);

		ExamState.getMain().locked = true;

		if (canShowAnswer) {
			stepButton.setVisibility(TextUtils.isEmpty(answer) ? View.GONE
					: View.VISIBLE);
		} else {
			int type = question.getType();
			// Without answer display, type 1 and type 3 questions move on by themselves after 100
			// ms. The answer is checked again when the delay ends, so an answer cleared in the
			// meantime does not advance.
			if (type == 1 || type == 3) {
				if (listener != null) {

					// move on automatically once a single or true/false answer is chosen
					postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!TextUtils.isEmpty(question.getChosenAnswer()))
								listener.onUIEvent((short) 1);
						}
					}, 100);

				}
			}
		}

	}

	@Override
	public void onImageClick(QuestionWebView web, String img) {
		if (listener != null)
			listener.onUIEvent((short) 16, img);
	}

	@Override
	public void onSwitchChanged(TextSwitcher switcher, int status) {
		loadAnalysis(status);
	}

	class DragListener implements DragView.OnDragListener {

		@Override
		public void onDragEnd(DragView dv) {

		}

		@Override
		public void onDragStart(DragView dv) {
			// The snapshot taken here is the base for every later move, so onDragStart must run
			// before onDragMove.
			compositeLayoutParams = (RelativeLayout.LayoutParams) compositeLayout
					.getLayoutParams();
		}

		@Override
		public void onDragMove(DragView dv, int delta) {
			// New params are built instead of editing the snapshot, so the snapshot keeps its
			// start height. With a start height of 300, delta 40 gives 340, and a later move with
			// delta 60 gives 360.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					compositeLayoutParams.width, compositeLayoutParams.height);
			lp.leftMargin = compositeLayoutParams.leftMargin;
			lp.topMargin = compositeLayoutParams.topMargin;
			lp.rightMargin = compositeLayoutParams.rightMargin;
			lp.bottomMargin = compositeLayoutParams.bottomMargin;
			lp.layoutAnimationParameters = compositeLayoutParams.layoutAnimationParameters;
			lp.height = compositeLayoutParams.height + delta;
			compositeLayout.setLayoutParams(lp);
		}

	}
}
