/*
 * Drives the question bank's pages end to end under Robolectric against the in-process test
 * server, and checks both what the screens show and what lands in the server's state. Each test
 * starts from a freshly signed-in student. It seeds earlier work either through the server's own
 * record calls or by setting ExamState and other static fields, then opens a page by key through
 * TikuPages. Each screen that page starts is followed by reading the started intent and building
 * that activity. Requests run off the main thread, so every click that sends one is followed by
 * settle() before the result is read.
 */
package com.belrefen.tiku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.belrefen.tiku.TikuPages.answer;
import static com.belrefen.tiku.TikuPages.nextPage;
import static com.belrefen.tiku.TikuPages.openPage;
import static com.belrefen.tiku.TikuPages.settle;
import static com.belrefen.tiku.TikuPages.signIn;
import static com.belrefen.tiku.TikuPages.started;
import static com.belrefen.tiku.TikuPages.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belrefen.a.model.SubjectItem;
import com.belrefen.common.util.AppEnvironment;
import com.belrefen.media.pdf.PDFReaderActivity;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.adapter.FavorOrWrongAdapter;
import com.belrefen.tiku.fragment.QuestionFragment;
import com.belrefen.tiku.fragment.SelectPathFragment;
import com.belrefen.tiku.model.CatalogNode;
import com.belrefen.tiku.model.ModuleInfo;
import com.belrefen.tiku.model.PathNode;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.widget.CustomViewPager;
import com.ixberix.tiku.cfa.OrderActivity;
import com.ixberix.tiku.cfa.TikuActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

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
 * The question bank's own pages (notes, records, wrong book, ability, study path, handouts, papers,
 * VIP products) as TikuActivity hosts them, against the local API server.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionBankPagesTest {
	static {
		// The server is started once for the class, before any field initializer or test asks it
		// for state or a login.
		TestServer.start();
	}

	/**
	 * Live state of the shared server; tests read users' props and stored lists from it to see
	 * what a page's request changed.
	 */
	private final State st = TestServer.state();
	private State.User user;

	/**
	 * Runs before every test, so each test gets a new student with a random phone suffix and no
	 * exam state left by the test before; tests that switch user reassign this field.
	 */
	@Before
	public void loggedIn() {
		user = signIn("1390000");
	}

	/**
	 * Only the activity is returned; the test that pauses and resumes a page calls openPage itself
	 * to keep the controller.
	 */
	private Activity open(int key) throws Exception {
		return openPage(key).get();
	}

	/** The TikuActivity page the given one started last. */
	private Activity next(Activity from, int key) throws Exception {
		return nextPage(from, TikuActivity.class, key).get();
	}

	/**
	 * Asks the adapter for a fresh row with no recycled view, so rows can be read even when the
	 * list has not been laid out.
	 */
	private static View row(ListView list, int pos) {
		return list.getAdapter().getView(pos, null, list);
	}

	/** Answers through the server as the exam flow's submit does: a finished paper record of the user. */
	private JSONObject answered(int paperId, int type, Integer[] ids, String... answers) throws Exception {
		// The record's title is "练习" followed by the paper id, which is the title the records page
		// shows (练习1 for paper 1).
		JSONObject rec = localserver.TikuActs.newRecord(st, user, type, "练习" + paperId, paperId, new JSONArray(Arrays.asList(ids)));
		// Maps each question id, as a string key, to the answer at the same index, so ids and
		// answers must be of equal length.
		JSONObject a = new JSONObject();
		for (int i = 0; i < ids.length; i++)
			a.put(String.valueOf(ids[i]), answers[i]);
		// finish is not public, so it is looked up by its exact parameter list and opened with
		// setAccessible; a change to that list makes getDeclaredMethod throw
		// NoSuchMethodException.
		java.lang.reflect.Method finish = localserver.TikuActs.class.getDeclaredMethod("finish", State.class,
				State.User.class, JSONObject.class, JSONObject.class, int.class, String.class);
		finish.setAccessible(true);
		// A static method, hence the null target.
		finish.invoke(null, st, user, rec, a, 60, "2");
		return rec;
	}

	/**
	 * Returns the first stored note whose student_id is the current user's, or null when they have
	 * none; after a user switch it finds the new user's note.
	 */
	private JSONObject note() throws Exception {
		JSONArray notes = st.list("tiku_notes");
		for (int i = 0; i < notes.length(); i++)
			if (notes.getJSONObject(i).getInt("student_id") == user.studentId)
				return notes.getJSONObject(i);
		return null;
	}

	/** A question's notes: write one (private), edit it and make it public; another user collects it, drops it from the list and adds their own. */
	@Test
	public void noteWrittenEditedMadePublicAndRemoved() throws Exception {
		Question q = new Question();
		q.setQuestionId(103);
		q.setTitle("tiku");
		// The notes pages take their question from ExamState, so it is set before the list opens.
		ExamState.getMain().currentQuestion = q;
		Activity list = open(200);
		TextView add = view(list, R.id.gen_empty_button); // no notes yet: "add the first note"
		assertEquals("还没有笔记，添加第一条笔记", add.getText().toString());
		assertEquals("添加", ((TextView) view(list, R.id.gen_btn_topright)).getText().toString());
		add.performClick();
		Activity edit = next(list, 201);
		((EditText) view(edit, R.id.tk_note_edit)).setText("礼物要披露");
		// After the five characters typed, the counter reads 495.
		assertEquals("495", ((TextView) view(edit, R.id.tk_note_input_num)).getText().toString());
		view(edit, R.id.tk_note_permiss_btn).performClick();
		Activity perm = next(edit, 202);
		((RadioButton) view(perm, R.id.tk_note_permiss_lock_radio)).setChecked(true);
		// Checking a radio closes the permission page by itself, with no confirm step.
		assertTrue(perm.isFinishing());
		view(edit, R.id.gen_btn_topright).performClick();
		// Saving sends a request; settle waits for it and its reply before the stored note is
		// read.
		settle();
		assertTrue(edit.isFinishing());
		assertEquals("礼物要披露", note().getString("content"));
		assertEquals(1, note().getInt("isself"));

		// A second open builds a new list page that now finds the user's own note, so the
		// top-right button turns from add into edit.
		list = open(200); // reopened: the own note is first and is edited
		assertEquals("编辑", ((TextView) view(list, R.id.gen_btn_topright)).getText().toString());
		view(list, R.id.gen_btn_topright).performClick();
		edit = next(list, 201);
		EditText text = view(edit, R.id.tk_note_edit);
		assertEquals("礼物要披露", text.getText().toString());
		text.setText("贵重礼物应拒绝或披露");
		view(edit, R.id.tk_note_permiss_btn).performClick();
		perm = next(edit, 202);
		((RadioButton) view(perm, R.id.tk_note_permiss_pub_radio)).setChecked(true);
		view(edit, R.id.gen_btn_topright).performClick();
		settle();
		JSONObject n = note();
		assertEquals("贵重礼物应拒绝或披露", n.getString("content"));
		assertEquals(0, n.getInt("isself"));

		// another user sees the public note, collects it, and removes it from "collected notes"
		State.User author = user;
		// Switches the current user; the suffix lies between 1000 and 9999, so the phone is new on
		// each run, and note() and the pages now act for this user.
		user = TestServer.login("1370000" + (int) (Math.random() * 9000 + 1000), "secret1", "同学");
		list = open(200);
		assertEquals("添加", ((TextView) view(list, R.id.gen_btn_topright)).getText().toString()); // not theirs
		ListView notes = view(list, R.id.gen_empty_data_container);
		// The single row is the author's public note; this user has none of their own yet.
		assertEquals(1, notes.getAdapter().getCount());
		View r = row(notes, 0);
		assertEquals("贵重礼物应拒绝或披露", ((TextView) r.findViewById(R.id.tk_note_content_text)).getText().toString());
		r.findViewById(R.id.tk_note_collect).performClick();
		settle();
		// n was fetched before the click, and this check, like the content checks further down,
		// reads the collectors through that same object.
		assertTrue(n.getJSONArray("collectors").toString().contains(String.valueOf(user.studentId)));
		Activity mine = open(203);
		view(mine, R.id.tk_radio_collect_note).performClick();
		settle();
		ViewGroup pager = view(mine, R.id.tk_collect_note_container);
		// The first pager child holds the collected-notes list.
		ListView collected = pager.getChildAt(0).findViewById(R.id.gen_empty_data_container);
		assertEquals(1, collected.getAdapter().getCount());
		TextView collect = collected.getChildAt(0).findViewById(R.id.tk_note_collect);
		assertEquals("收藏(1)", collect.getText().toString());
		assertTrue(collect.isSelected());
		collect.performClick();
		settle();
		// Uncollecting here drops the row at once and empties the note's collectors, while the
		// note stays with its author.
		assertEquals(0, collected.getAdapter().getCount());
		assertEquals("[]", n.getJSONArray("collectors").toString());
		assertEquals(author.studentId, n.getInt("student_id"));

		// the other user adds their own note: it shows first, under their name, and the author's stays
		ActivityController<TikuActivity> listCtl = openPage(200);
		view(listCtl.get(), R.id.gen_btn_topright).performClick();
		edit = next(listCtl.get(), 201);
		// The editor opens empty, since this user has no note yet.
		assertEquals("", ((EditText) view(edit, R.id.tk_note_edit)).getText().toString());
		((EditText) view(edit, R.id.tk_note_edit)).setText("我的笔记");
		view(edit, R.id.gen_btn_topright).performClick();
		settle();
		// Pausing and resuming makes the list load again, so the new note shows without opening
		// another page.
		listCtl.pause().resume();
		notes = view(listCtl.get(), R.id.gen_empty_data_container);
		assertEquals("我的笔记", ((TextView) row(notes, 0).findViewById(R.id.tk_note_content_text)).getText().toString());
		assertEquals("同学", ((TextView) row(notes, 0).findViewById(R.id.tk_note_nickname_text)).getText().toString());
		assertEquals("贵重礼物应拒绝或披露", ((TextView) row(notes, 1).findViewById(R.id.tk_note_content_text)).getText().toString());
		assertEquals("我的笔记", note().getString("content"));
		assertEquals("贵重礼物应拒绝或披露", n.getString("content"));
	}

	/** Exercise records list the papers done; "redo" reopens one as a new paper. */
	@Test
	public void recordsListAndReopen() throws Exception {
		answered(1, 2, new Integer[] { 1, 3, 5 }, "B", "A", "A");
		Activity page = open(151);
		ExpandableListView list = view(page, R.id.gen_empty_data_container);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		View group = list.getExpandableListAdapter().getGroupView(0, false, null, list);
		assertEquals("练习1", ((TextView) group.findViewById(R.id.tk_paper_title)).getText().toString());
		// The count before redo shows that redo adds a new record rather than reusing the old one.
		int before = user.props.getJSONArray("tiku_records").length();
		group.findViewById(R.id.tk_redo_btn).performClick();
		settle();
		// Redo starts the exam page with key 103; its three questions are the three ids of the
		// answered paper.
		started(page, TikuActivity.class, 103);
		assertEquals(3, ExamState.getMain().questions.size());
		assertEquals(before + 1, user.props.getJSONArray("tiku_records").length());
	}

	/** A wrongly answered question is in the wrong book and opens for practice again. */
	@Test
	public void wrongBookPracticeAgain() throws Exception {
		// Of the two answers only the one for 103 ends up in the wrong book, hence the count "1"
		// below.
		answered(0, 1, new Integer[] { 101, 103 }, "AB", "A");
		Activity page = open(180);
		ListView list = view(page, R.id.gen_empty_data_container);
		assertEquals(1, list.getAdapter().getCount());
		View top = list.getChildAt(0);
		assertEquals("职业行为准则", ((TextView) top.findViewById(R.id.tk_record_title)).getText().toString());
		assertEquals("1", ((TextView) top.findViewById(R.id.tk_record_num_text)).getText().toString());
		ViewGroup kids = top.findViewById(R.id.tk_child_group);
		assertEquals(1, kids.getChildCount()); // only "引用与出处" holds a wrong question
		// Tapping the section row starts practice with just its wrong question and turns on
		// removal from the wrong book.
		kids.getChildAt(0).findViewById(R.id.tk_record_container).performClick();
		settle();
		started(page, TikuActivity.class, 103);
		assertEquals(1, ExamState.getMain().questions.size());
		assertEquals(103, ExamState.getMain().questions.get(0).getQuestionId());
		assertTrue(QuestionFragment.removeWrongEnabled);

		// the row, reused for a chapter without sections, keeps none of the old rows
		CatalogNode bare = new CatalogNode();
		bare.setName("其他");
		((FavorOrWrongAdapter) list.getAdapter()).addItem(bare);
		// Passing the old top row as convertView makes the adapter rebuild it for position 1, the
		// chapter without sections; kids is still that row's child group.
		list.getAdapter().getView(1, top, list);
		assertEquals(0, kids.getChildCount());
	}

	/** The ability page's figures follow from the graded answers. */
	@Test
	public void abilityFiguresFromAnswers() throws Exception {
		// With the grading seen in wrongBookPracticeAgain (101 "AB" right, 103 "A" wrong), the
		// ratio 33 below is one right of three as a whole percent.
		answered(0, 1, new Integer[] { 101, 103, 102 }, "AB", "A", "1");
		Activity page = open(152);
		assertEquals("累计做题3道", ((TextView) view(page, R.id.tk_ablity_count_text)).getText().toString());
		assertEquals("33", ((TextView) view(page, R.id.tk_ablity_ratio_text)).getText().toString());
		ListView kps = view(page, R.id.tk_knowledge_listview);
		assertEquals(3, kps.getAdapter().getCount()); // two weak points and the rest ("其他")
		assertEquals("其他", ((TextView) row(kps, 2).findViewById(R.id.tk_knowledge_title_text)).getText().toString());
	}

	/** The study-path placement is answered and submitted. */
	@Test
	public void pathPlacementSubmitted() throws Exception {
		// Static caches the page reads: one subject, id 26, and the path-picking flag.
		AppEnvironment.cachedSubjects = new ArrayList<>(Arrays.asList(new SubjectItem(26, "Level-1")));
		SelectPathFragment.pathPicking = true;
		// With 26 in noPathSubjects the server treats the subject as having no study path yet, so
		// the placement is offered.
		user.noPathSubjects.add(26); // no study path yet
		Activity page = open(190);
		ListView levels = view(page, R.id.tk_sp_list);
		assertTrue(levels.getAdapter().getCount() >= 2);
		View first = levels.getChildAt(0);
		ViewGroup options = first.findViewById(R.id.tk_sp_option_layout);
		options.getChildAt(1).performClick(); // B, right
		settle();
		view(page, R.id.tk_sp_complate_btn).performClick();
		settle();
		assertTrue(page.isFinishing());
		// Submitting takes the subject out of noPathSubjects and stores B under question key "1"
		// in the user's tiku_path props for subject 26.
		assertFalse(user.noPathSubjects.contains(26));
		assertEquals("B", user.props.getJSONObject("tiku_path").getJSONObject("26").getJSONObject("answers").getString("1"));
	}

	/** A chapter handout downloads and opens in the PDF reader. */
	@Test
	public void handoutDownloadsAndOpens() throws Exception {
		PathNode doc = new PathNode();
		doc.setTitle("引用与出处");
		PathNode.PathInfo info = new PathNode.PathInfo();
		// The handout URL points at the test server's own files, so the download is real.
		info.setUrl(TestServer.start().url() + "cdn/handout/26111.pdf");
		info.setTitle("引用与出处讲义");
		doc.setInfo(info);
		ExamState.getMain().course = doc;
		Activity page = open(100);
		// The page starts the PDF reader itself once the file is downloaded; its path extra names
		// the local copy.
		Intent i = started(page, PDFReaderActivity.class, 0);
		File pdf = new File(i.getStringExtra("path"));
		// Read as ISO-8859-1 so each byte maps to one char; a PDF file begins with %PDF.
		assertTrue(new String(java.nio.file.Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
	}

	/** A free-combo paper of all points ("全部知识点") of a module, handed in: its report shows the accuracy. */
	@Test
	public void freeComboAllPointsReportsAccuracy() throws Exception {
		ModuleInfo module = new ModuleInfo(); // HomeFragment: main.modules = the subject's modules
		module.setIcid(262);
		module.setTitle("数量分析");
		// Set directly; the pages read the modules from ExamState.
		ExamState.getMain().modules = new ModuleInfo[] { module };
		Activity list = open(160);
		view(list, R.id.tk_free_combo_paper_btn).performClick();
		Activity make = next(list, 161);
		view(make, R.id.tk_free_combo_paper_new_btn).performClick(); // all points, 15 questions
		settle();
		Activity page = next(make, 103);
		JSONArray recs = user.props.getJSONArray("tiku_records");
		// The newest record holds the four question ids the server chose for this module.
		assertEquals("[3,104,4,105]", recs.getJSONObject(recs.length() - 1).getJSONArray("question_ids").toString());
		answer((CustomViewPager) view(page, R.id.tk_question_viewpager), 0, "B");
		view(page, R.id.tk_answer_sheet).performClick();
		Activity sheet = next(page, 105);
		view(sheet, R.id.tk_topic_submit_btn).performClick();
		settle();
		Activity report = next(sheet, 7);
		TextView accuracy = view(report, R.id.tk_report_score_text);
		assertTrue(accuracy.isShown());
		// Only the first of the four questions was answered, and 25% is one right of four, shown
		// as the number text followed by the unit text.
		assertEquals("25%", accuracy.getText() + ((TextView) view(report, R.id.tk_report_unit_text)).getText().toString());
	}

	/** A priced paper not bought stays closed; the VIP page offers it to buy (order page, event 103). */
	@Test
	public void unboughtPaperStaysClosedAndVipLeadsToOrder() throws Exception {
		Activity list = open(9);
		ListView papers = view(list, R.id.gen_empty_data_container);
		// Clicks the second paper, position 1, with 1 passed as its id too.
		papers.performItemClick(row(papers, 1), 1, 1);
		Activity detail = next(list, 6);
		view(detail, R.id.tk_mock_start_btn).performClick();
		settle();
		// Start on an unbought paper opens nothing and only shows a toast.
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertEquals("试卷未购买", ShadowToast.getTextOfLatestToast());

		Activity vip = open(5);
		ListView vipPapers = view(vip, R.id.tk_product_paper_list);
		assertEquals(1, vipPapers.getAdapter().getCount());
		View r = row(vipPapers, 0);
		// The row's order button is hidden; a click on the whole row leads to ordering.
		assertEquals(View.GONE, r.findViewById(R.id.btn_order).getVisibility());
		vipPapers.performItemClick(r, 0, 0);
		started(vip, OrderActivity.class, 1); // event 103: the order page
		// The row click stores the chosen paper in the report state before the order page starts.
		assertEquals(2, ExamState.getReport().paperItem.paperId);
	}
}
