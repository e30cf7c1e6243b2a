package com.belrefen.tiku;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.media.activity.FullScreenMediaActivity;
import com.belrefen.media.control.AbsVideoPlayerController;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.adapter.SimulationAdapter;
import com.belrefen.tiku.model.KnowledgeNode;
import com.belrefen.tiku.model.ModuleInfo;
import com.belrefen.tiku.widget.CustomViewPager;
import com.belrefen.tiku.widget.MarkedSeekBar;
import com.ixberix.tiku.cfa.CustomDialogActivity;
import com.ixberix.tiku.cfa.ReadingDetialsMediaActivty;
import com.ixberix.tiku.cfa.TikuActivity;

import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import localserver.State;
import localserver.TestServer;

/**
 * The question bank's paper modules: a mock paper to its report, a free-combo paper (made,
 * continued, redone), the reading module and the simulation module, as TikuActivity hosts them,
 * against the local API server.
 */
@RunWith(RobolectricTestRunner.class)
public class PaperModulesTest {
	static {
		TestServer.start();
	}

	private State.User user;

	@Before
	public void loggedIn() {
		user = signIn("1360000");
	}

	private Activity open(int key) throws Exception {
		return openPage(key).get();
	}

	private Activity next(Activity from, int key) throws Exception {
		return nextPage(from, TikuActivity.class, key).get();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Submits through the answer sheet (key 105) of a question page. */
	private Activity submitBySheet(Activity page) throws Exception {
		view(page, R.id.tk_answer_sheet).performClick();
		Activity sheet = next(page, 105);
		view(sheet, R.id.tk_topic_submit_btn).performClick();
		settle();
		return sheet;
	}

	private JSONObject lastRecord() throws Exception {
		JSONArray recs = user.props.getJSONArray("tiku_records");
		return recs.getJSONObject(recs.length() - 1);
	}

	/** A mock paper: list → detail → start → answers → answer sheet submit → the server's report. */
	@Test
	public void mockPaperDoneToReport() throws Exception {
		Activity list = open(9);
		ListView papers = view(list, R.id.gen_empty_data_container);
		assertEquals(2, papers.getAdapter().getCount());
		papers.performItemClick(papers.getAdapter().getView(0, null, papers), 0, 0);
		Activity detail = next(list, 6);
		assertEquals("Level-1 真题精选", ((TextView) view(detail, R.id.tk_mock_title)).getText().toString());
		assertEquals("30分钟", ((TextView) view(detail, R.id.tk_mock_total_time)).getText().toString());
		view(detail, R.id.tk_mock_start_btn).performClick();
		settle();
		Activity page = next(detail, 103);
		assertEquals(1800, ExamState.getMain().runtime);
		CustomViewPager pager = view(page, R.id.tk_question_viewpager);
		assertEquals(3, pager.getAdapter().getCount()); // questions 1, 3, 5: B, B, B
		answer(pager, 0, "B");
		answer(pager, 1, "B");
		answer(pager, 2, "A");
		Activity sheet = submitBySheet(page);
		assertTrue(page.isFinishing());

		JSONObject rec = lastRecord();
		assertEquals(1, rec.getInt("paper_id"));
		assertEquals(1, rec.getInt("status"));
		assertEquals(67, rec.getInt("score"));
		Activity report = next(sheet, 7);
		assertEquals("67", text(report.getWindow().getDecorView(), R.id.tk_report_score_text));
		assertEquals(3, ((GridView) view(report, R.id.tk_report_grid)).getAdapter().getCount());
	}

	/** The mock paper's detail page survives being recreated (its paper was handed over only once). */
	@Test
	public void mockDetailRecreated() throws Exception {
		Activity list = open(9);
		ListView papers = view(list, R.id.gen_empty_data_container);
		papers.performItemClick(papers.getAdapter().getView(0, null, papers), 0, 0);
		ActivityController<TikuActivity> detail = nextPage(list, TikuActivity.class, 6);
		assertEquals("Level-1 真题精选", ((TextView) view(detail.get(), R.id.tk_mock_title)).getText().toString());
		detail.recreate();
		settle();
	}

	/** Taps a seek bar at a value, as a finger held on the track does. */
	private static void tap(MarkedSeekBar bar, int value) throws Exception {
		Field start = MarkedSeekBar.class.getDeclaredField("trackStartX"), unit = MarkedSeekBar.class
				.getDeclaredField("pixelsPerUnit");
		start.setAccessible(true);
		unit.setAccessible(true);
		float x = start.getInt(bar) + unit.getFloat(bar) * (value - 1);
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 5, 0));
	}

	/** A free-combo paper from two knowledge points and a count; continued from the list, then redone. */
	@Test
	public void freeComboMadeContinuedRedone() throws Exception {
		ModuleInfo[] modules = new ModuleInfo[3]; // HomeFragment: main.modules = the subject's modules
		String[] names = { "道德与职业准则", "数量分析", "经济学" };
		for (int i = 0; i < 3; i++) {
			modules[i] = new ModuleInfo();
			modules[i].setIcid(261 + i);
			modules[i].setTitle(names[i]);
		}
		ExamState.getMain().modules = modules;
		ActivityController<? extends Activity> listCtl = openPage(160);
		Activity list = listCtl.get();
		view(list, R.id.tk_free_combo_paper_btn).performClick();
		ActivityController<? extends Activity> makeCtl = nextPage(list, TikuActivity.class, 161);
		Activity make = makeCtl.get();
		((EditText) view(make, R.id.tk_fcp_name_edit_text)).setText("利率练习");
		((ViewGroup) view(make, R.id.tk_fcp_type_group)).getChildAt(1).performClick(); // 数量分析
		((ViewGroup) view(make, R.id.tk_fcp_subjuect_group)).getChildAt(1).performClick(); // pick points
		settle();
		Activity picker = nextPage(make, CustomDialogActivity.class, 32).get(); // event 107
		ListView points = view(picker, R.id.tk_fc_select_listview);
		assertEquals(2, points.getAdapter().getCount());
		points.getChildAt(0).performClick();
		points.getChildAt(1).performClick();
		view(picker, R.id.tk_fc_sure_btn).performClick();
		assertTrue(picker.isFinishing());
		makeCtl.pause().resume();
		tap((MarkedSeekBar) view(make, R.id.tk_fcp_seek_bar), 3);
		view(make, R.id.tk_free_combo_paper_new_btn).performClick();
		settle();
		Activity page = next(make, 103);
		assertEquals(3, ((CustomViewPager) view(page, R.id.tk_question_viewpager)).getAdapter().getCount());
		JSONObject made = lastRecord();
		assertEquals(20, made.getInt("type"));
		assertEquals("利率练习", made.getString("title"));
		assertEquals("[3,104,4]", made.getJSONArray("question_ids").toString()); // both points in turn
		assertEquals(1800, made.getInt("runtime"));

		// back on the list (reloaded, main.dirty), continued: the same paper, then answered and handed in
		listCtl.pause().resume();
		settle();
		ListView history = view(list, R.id.gen_empty_data_container);
		assertEquals(1, history.getAdapter().getCount());
		history.getChildAt(0).findViewById(R.id.tk_continue_btn).performClick();
		settle();
		page = next(list, 103);
		assertEquals(made.getInt("pdid"), ExamState.getMain().paperDataId);
		answer((CustomViewPager) view(page, R.id.tk_question_viewpager), 0, "B");
		submitBySheet(page);
		assertEquals(1, made.getInt("status"));
		assertEquals(33, made.getInt("score"));

		// redone: a new paper with the same questions
		int before = user.props.getJSONArray("tiku_records").length();
		list = open(160);
		history = view(list, R.id.gen_empty_data_container);
		history.getChildAt(0).findViewById(R.id.tk_redo_btn).performClick();
		settle();
		next(list, 103);
		assertEquals(before + 1, user.props.getJSONArray("tiku_records").length());
		JSONObject redo = lastRecord();
		assertEquals("[3,104,4]", redo.getJSONArray("question_ids").toString());
		assertEquals(0, redo.getInt("status"));
		assertEquals(redo.getInt("pdid"), ExamState.getMain().paperDataId);
	}

	/** The reading module (key 10, practice.moduleIcid = module icid): topics as tabs, one question opened. */
	@Test
	public void readingTopicsShownAndOneOpened() throws Exception {
		ExamState.getPractice().moduleIcid = 268; // HomeFragment's reading entry
		ExamState.getPractice().mockModule = 0;
		Activity page = open(10);
		ViewGroup tabs = view(page, R.id.tk_gb_group);
		assertEquals(2, tabs.getChildCount());
		assertEquals("阅读一", ((TextView) tabs.getChildAt(0)).getText().toString()); // cut at "："
		CustomViewPager pager = view(page, R.id.tk_vp_homework);
		assertEquals(2, pager.getAdapter().getCount());
		GridView grid = pager.getChildAt(0).findViewById(R.id.gen_empty_data_container);
		assertEquals(2, grid.getAdapter().getCount()); // questions 111, 112
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("1", text(cell, R.id.tk_tv_item_title)); // numbered, not the question text
		grid.performItemClick(cell, 0, 0);
		assertEquals(111, ExamState.getPractice().currentQuestion.getQuestionId());

		Activity detail = nextPage(page, ReadingDetialsMediaActivty.class, 0).get(); // event 137
		String material = "阅读材料：某分析师在报告中引用了同事的模型。该分析师应当：";
		assertEquals(material, ExamState.getPractice().currentQuestion.getMaterial());
		// material loaded (event 142): the explanation title reloads with it
		assertEquals(material, text(view(detail, R.id.media_fm_title), R.id.titleText));
		WebView analysis = view(detail, R.id.tk_question_analysis_webview);
		assertTrue(shadowOf(analysis).getLastLoadDataWithBaseURL().data.contains("引用他人成果应注明出处。"));
		ViewGroup recommend = view(detail, R.id.tk_ll_recommend_video);
		assertEquals(1, recommend.getChildCount()); // the other question of the topic
		assertEquals("阅读材料：分析师获悉客户的大额订单后抢先交易，违反了：",
				text(recommend.getChildAt(0), R.id.tk_tv_recommend_video_name));
	}

	/** The reading topics expanded to their grid: tapping the topic shown closes the grid on its page. */
	@Test
	public void readingTopicPickedFromGrid() throws Exception {
		ExamState.getPractice().moduleIcid = 268; // HomeFragment's reading entry
		ExamState.getPractice().mockModule = 0;
		Activity page = openPage(10).visible().get();
		CustomViewPager pager = view(page, R.id.tk_vp_homework);
		GridView topics = view(page, R.id.tk_lv_topic);
		view(page, R.id.tk_iv_expand_itemtopic_list).performClick();
		assertEquals(View.VISIBLE, topics.getVisibility());
		assertEquals(View.GONE, pager.getVisibility());
		topics.performItemClick(topics.getAdapter().getView(0, null, topics), 0, 0); // 阅读一, the page shown
		assertEquals(View.GONE, topics.getVisibility());
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals(0, pager.getCurrentItem());
	}

	/** The simulation module (key 11): its tree opened to a paper (key 12) and a question tapped. */
	@Test
	public void simulationTreeOpenedToPaper() throws Exception {
		ExamState.getPractice().moduleIcid = 269; // HomeFragment's mock entry
		ExamState.getPractice().mockModule = 1;
		Activity page = open(11);
		ListView tree = view(page, R.id.gen_empty_data_container);
		assertEquals(1, tree.getAdapter().getCount());
		View top = tree.getChildAt(0);
		assertEquals("模拟考试一", text(top, R.id.tk_tv_simulation_item_title));
		top.findViewById(R.id.tk_rl_first_click).performClick();
		settle();
		ViewGroup second = tree.getChildAt(0).findViewById(R.id.tk_ll_simulation_second);
		assertEquals(View.VISIBLE, second.getVisibility());
		assertEquals(2, second.getChildCount());
		TextView am = second.getChildAt(0).findViewById(0xFF00);
		assertEquals("上午卷", am.getText().toString());
		am.performClick();

		Activity paper = next(page, 12);
		ViewGroup catalogue = view(paper, R.id.tk_simulation_catalogue);
		assertEquals("上午卷", ((TextView) catalogue.getChildAt(0)).getText().toString());
		GridView grid = view(paper, R.id.gen_empty_data_container);
		assertEquals(2, grid.getAdapter().getCount()); // questions 121, 122
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		started(paper, ReadingDetialsMediaActivty.class, 0); // event 137
		assertEquals(122, ExamState.getPractice().currentQuestion.getQuestionId());

		// the row, reused for an opened node without papers, keeps none of the old rows
		KnowledgeNode bare = new KnowledgeNode(new JSONObject("{\"title\":\"模拟考试二\"}"));
		bare.setSelected(true);
		((SimulationAdapter) tree.getAdapter()).addItem(bare);
		tree.getAdapter().getView(1, tree.getChildAt(0), tree);
		assertEquals(0, second.getChildCount());
	}

	/** The source the player has opened, a second after it was asked to play. */
	private static String played() throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return AbsVideoPlayerController.getPlayerCtrl().playUrl;
	}

	/** An answered question with a video has the button that plays its own file full screen; one without has none. */
	@Test
	public void questionVideoPlaysItsOwnFile() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ExamState.getMain().moduleIcid = 261; // HomeFragment's module entry
		Activity list = open(101);
		ListView cats = view(list, R.id.gen_empty_data_container);
		cats.performItemClick(cats.getAdapter().getView(0, null, cats), 0, 0);
		Activity chapter = next(list, 102);
		((ExpandableListView) view(chapter, R.id.gen_empty_data_container)).performItemClick(null, 0, 0);
		settle();
		Activity page = next(chapter, 103); // questions 101 (with a video) and 103 (without)
		CustomViewPager pager = view(page, R.id.tk_question_viewpager);
		answer(pager, 1, "B");
		answer(pager, 0, "AB");
		View button = null;
		int hidden = 0;
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).findViewById(R.id.tk_question_step_btn).performClick(); // shows the answer
			View b = pager.getChildAt(i).findViewById(R.id.tk_video_image);
			if (b.getVisibility() == View.VISIBLE)
				button = b;
			else
				hidden++;
		}
		assertEquals(1, hidden);
		button.performClick();
		nextPage(page, FullScreenMediaActivity.class, 0); // event 133
		String url = played();
		assertTrue(url, url.endsWith("cc/video/q_101.mp4"));
		assertArrayEquals(TestServer.state().files.get("video/q_101.mp4"), new URL(url).openStream().readAllBytes());
	}

	/** A question's reading page: its translation, its own video; for a question without one, the toast. */
	@Test
	public void readingTranslationAndVideo() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ExamState.getPractice().moduleIcid = 268; // HomeFragment's reading entry
		ExamState.getPractice().mockModule = 0;
		Activity page = open(10);
		GridView grid = ((CustomViewPager) view(page, R.id.tk_vp_homework)).getChildAt(0)
				.findViewById(R.id.gen_empty_data_container);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0); // question 111
		Activity detail = nextPage(page, ReadingDetialsMediaActivty.class, 0).get();

		// the switcher dragged to the translation
		View switcher = view(detail, R.id.tk_switcher);
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			switcher.dispatchTouchEvent(MotionEvent.obtain(t, t, action, action == MotionEvent.ACTION_DOWN ? 5 : 80, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		WebView analysis = view(detail, R.id.tk_question_analysis_webview);
		assertTrue(shadowOf(analysis).getLastLoadDataWithBaseURL().data.contains("An analyst quotes a colleague's model"));

		view(detail, R.id.iv_play).performClick();
		String url = played();
		assertTrue(url, url.endsWith("cc/video/q_111.mp4"));

		// the other question of the topic (112) has no video
		ViewGroup recommend = view(detail, R.id.tk_ll_recommend_video);
		recommend.getChildAt(0).findViewById(R.id.tk_rl_recommend_video).performClick();
		Activity other = nextPage(detail, ReadingDetialsMediaActivty.class, 0).get();
		view(other, R.id.iv_play).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("本题暂无视频", ShadowToast.getTextOfLatestToast());
	}
}
