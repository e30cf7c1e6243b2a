package com.belrefen.tiku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.belrefen.tiku.TikuPages.answer;
import static com.belrefen.tiku.TikuPages.nextPage;
import static com.belrefen.tiku.TikuPages.openPage;
import static com.belrefen.tiku.TikuPages.settle;
import static com.belrefen.tiku.TikuPages.signIn;
import static com.belrefen.tiku.TikuPages.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.a.model.UserInfo;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.widget.CustomViewPager;
import com.ixberix.tiku.cfa.AccountActivity;
import com.ixberix.tiku.cfa.TikuActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import localserver.State;
import localserver.TestServer;

/**
 * The exam flow (chapter list, chapter, questions, answer sheet, submit, report, error report) as
 * TikuActivity hosts it, against the local API server.
 */
@RunWith(RobolectricTestRunner.class)
public class ExamFlowTest {
	static {
		TestServer.start();
	}

	private final State st = TestServer.state();
	private State.User user;
	private final List<ActivityController<? extends Activity>> pages = new ArrayList<>();

	@Before
	public void loggedIn() {
		user = signIn("1380000");
		// HomeFragment's module entry: the module icid in main.moduleIcid, then key 101
		ExamState.getMain().moduleIcid = 261;
	}

	/** Opens a page as the app's callers do, keeping its controller. */
	private Activity open(int key) throws Exception {
		ActivityController<TikuActivity> c = openPage(key);
		pages.add(c);
		return c.get();
	}

	/** The TikuActivity page the given one started last. */
	private Activity next(Activity from, int key) throws Exception {
		ActivityController<TikuActivity> c = nextPage(from, TikuActivity.class, key);
		pages.add(c);
		return c.get();
	}

	/** Chapter list → chapter → questions → answer → answer sheet submit → report of the server. */
	@Test
	public void chapterPracticeSubmitAndReport() throws Exception {
		Activity list = open((short) 101);
		ListView cats = view(list, R.id.gen_empty_data_container);
		assertEquals(1, cats.getAdapter().getCount());
		View row = cats.getAdapter().getView(0, null, cats);
		assertEquals("职业行为准则", ((TextView) row.findViewById(R.id.tk_cat_title)).getText().toString());
		cats.performItemClick(row, 0, 0);

		Activity chapter = next(list, 102);
		ExpandableListView tree = view(chapter, R.id.gen_empty_data_container);
		assertEquals(2, tree.getExpandableListAdapter().getGroupCount());
		assertEquals("0%", ((TextView) view(chapter, R.id.tk_study_percent_text)).getText().toString());
		assertEquals("共5题", ((TextView) view(chapter, R.id.tk_chapter_nums)).getText().toString());
		tree.performItemClick(null, 0, 0); // "引用与出处": questions 101 (multi) and 103 (single)
		settle();

		Activity page = next(chapter, 103);
		CustomViewPager pager = view(page, R.id.tk_question_viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("1 / 2", ((TextView) view(page, R.id.tk_qustion_serial_text)).getText().toString());
		answer(pager, 0, "BA"); // right, any order
		answer(pager, 1, "A"); // wrong: B is right
		assertTrue(ExamState.getMain().locked);

		view(page, R.id.tk_answer_sheet).performClick();
		Activity sheet = next(page, 105);
		view(sheet, R.id.tk_topic_submit_btn).performClick();
		settle();
		assertTrue(page.isFinishing()); // event 6 closed the question page
		assertTrue(sheet.isFinishing());

		// the server graded the practice and keeps it as a record (type 1)
		JSONArray recs = user.props.getJSONArray("tiku_records");
		JSONObject rec = recs.getJSONObject(recs.length() - 1);
		assertEquals(50, rec.getInt("score"));
		assertEquals(1, rec.getInt("right"));
		assertEquals(Boolean.FALSE, user.answers.get(103));

		// the report, opened as the records page does (pdid in main.paperDataId, key 7)
		ExamState.getMain().paperDataId = rec.getInt("pdid");
		Activity report = open((short) 7);
		assertEquals("50", ((TextView) view(report, R.id.tk_report_score_text)).getText().toString());
		GridView grid = view(report, R.id.tk_report_grid);
		assertEquals(2, grid.getAdapter().getCount());
		// the wrong answer counts as wrong: only it is in the wrong-analysis list
		assertTrue(view(report, R.id.tk_report_analysis_wrong).isEnabled());
		view(report, R.id.tk_report_analysis_wrong).performClick();
		Activity analysis = next(report, 103);
		List<Question> shown = ExamState.getMain().questions;
		assertEquals(1, shown.size());
		assertEquals(103, shown.get(0).getQuestionId());
		assertEquals(2, shown.get(0).getJudgement());
		assertFalse(analysis.isFinishing());

		// back on the chapter page the progress comes from the server
		ActivityController<? extends Activity> ch = pages.get(1);
		ch.pause().resume();
		settle();
		// 2 of the 3 questions under the subject answered: ceil(66.7) = 67%
		assertEquals("67%", ((TextView) view(chapter, R.id.tk_study_percent_text)).getText().toString());
	}

	/** The answer sheet jumps back to the tapped question. */
	@Test
	public void answerSheetJumpsToQuestion() throws Exception {
		Activity list = open((short) 101);
		ListView cats = view(list, R.id.gen_empty_data_container);
		cats.performItemClick(cats.getAdapter().getView(0, null, cats), 0, 0);
		Activity chapter = next(list, 102);
		((ExpandableListView) view(chapter, R.id.gen_empty_data_container)).performItemClick(null, 0, 0);
		settle();
		Activity page = next(chapter, 103);
		CustomViewPager pager = view(page, R.id.tk_question_viewpager);
		assertEquals(0, pager.getCurrentItem());

		view(page, R.id.tk_answer_sheet).performClick();
		Activity sheet = next(page, 105);
		ListView groups = view(sheet, R.id.tk_topic_list);
		assertEquals(2, groups.getAdapter().getCount()); // single and multi
		// the single-choice group holds question 2 of the page
		ViewGroup row = (ViewGroup) groups.getAdapter().getView(0, null, groups);
		GridView cells = row.findViewById(R.id.tk_item_grid);
		cells.performItemClick(cells.getAdapter().getView(0, null, cells), 0, 0);
		assertTrue(sheet.isFinishing());

		pages.get(pages.size() - 2).pause().resume(); // the question page comes back
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2 / 2", ((TextView) view(page, R.id.tk_qustion_serial_text)).getText().toString());
	}

	/** An error report goes to the server with the chosen type and text; bad input stays on the page. */
	@Test
	public void errorReportSent() throws Exception {
		Question q = new Question();
		q.setQuestionId(3);
		ExamState.getMain().currentQuestion = q;
		Activity page = open((short) 104);
		view(page, R.id.tk_err_btn).performClick();
		settle();
		assertEquals("请选择错误类型", ShadowToast.getTextOfLatestToast());

		((android.widget.RadioGroup) view(page, R.id.tk_err_group)).check(R.id.tk_err_btn2);
		((EditText) view(page, R.id.tk_err_edittext)).setText("  答案应为B  ");
		view(page, R.id.tk_err_btn).performClick();
		settle();
		JSONObject sent = user.props.getJSONArray("tiku_corrections").getJSONObject(0);
		assertEquals(3, sent.getInt("question_id"));
		assertEquals(2, sent.getInt("error_type"));
		assertEquals("答案应为B", sent.getString("error_string"));
		assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
	}

	/** A server error on a report shows its message and keeps the page (SubmitErrorFragment's code/type split). */
	@Test
	public void errorReportRefusedShowsMessage() throws Exception {
		Question q = new Question();
		q.setQuestionId(99999);
		ExamState.getMain().currentQuestion = q;
		Activity page = open((short) 104);
		((android.widget.RadioGroup) view(page, R.id.tk_err_group)).check(R.id.tk_err_btn1);
		((EditText) view(page, R.id.tk_err_edittext)).setText("无此题");
		view(page, R.id.tk_err_btn).performClick();
		settle();
		assertEquals("题目不存在", ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());
	}

	/** An expired session on the chapter list logs out (104: toast, event 100) instead of spinning. */
	@Test
	public void chapterListExpiredSessionLogsOut() throws Exception {
		st.expire(UserInfo.getInstance().getSessionId());
		Activity list = open((short) 101);
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		Intent login = shadowOf(list).getNextStartedActivity(); // event 100: the account page
		assertEquals(AccountActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(null, ((ListView) view(list, R.id.gen_empty_data_container)).getAdapter());
	}

	/** the app's own right/wrong rule, which the answer sheet, the favourite box and the paper submit rest on */
	@Test
	public void answerRules() {
		assertTrue(question(1, "B", "B").isAnswerCorrect());
		assertFalse(question(1, "B", "C").isAnswerCorrect());
		assertTrue(question(2, "A,C", "C A").isAnswerCorrect());
		assertFalse(question(2, "AC", "A").isAnswerCorrect());
		assertFalse(question(2, "AC", "AB").isAnswerCorrect());
		assertTrue(question(3, "0", null).isAnswerCorrect());
		assertFalse(question(3, "1", "null").isAnswerCorrect());
	}

	private static Question question(int type, String chosenAnswer, String correctAnswer) {
		Question q = new Question();
		q.setType(type);
		q.setChosenAnswer(chosenAnswer);
		q.setCorrectAnswer(correctAnswer);
		return q;
	}
}
