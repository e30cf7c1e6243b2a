/*
 * Shows one subject's chapter tree and its handout list as two tabs in a ViewFlipper, with the
 * subject's study progress above them. loadData takes the subject from
 * ExamState.getMain().questionGroup, binds the views and starts the chapter request. Request
 * results come back through onTaskComplete, which routes on the code part of the short id to
 * onChaptersLoaded, onDocsLoaded or the record-delete handling. Picking a chapter stores it in
 * ExamState and starts an item request through RequestLauncher, whose onStarted, onSucceeded and
 * onFailed callbacks drive the loading dialog before event 5 is sent. Tapping a handout either
 * opens a cached PDF or hands the node on with currentCode 100.
 */
package com.belrefen.tiku.fragment;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrefen.a.model.UserInfo;
import com.belrefen.common.base.BaseFragment;
import com.belrefen.common.base.ApiResponse;
import com.belrefen.common.base.ConfirmDialogFragment;
import com.belrefen.common.base.EmptyViewHelper;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.common.ui.TabBar;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.common.util.EventStats;
import com.belrefen.common.util.FileUtils;
import com.belrefen.media.pdf.PDFReaderActivity;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ChapterAdapter;
import com.belrefen.tiku.adapter.DocAdapter;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.request.RequestLauncher;
import com.belrefen.tiku.model.Category;
import com.belrefen.tiku.model.PathNode;
import com.belrefen.tiku.exam.AnotherCategoryRequest;
import com.belrefen.tiku.exam.EmptyOneByOneRequest;
import com.belrefen.tiku.exam.HandoutCategoryRequest;
import com.belrefen.tiku.exam.OneByOneItemsRequest;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.ui.swipe.UIEventListener;

import java.io.File;
import java.util.List;

/**
 * 题库章节选取界面。
 * 
 */
public class ChapterFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,
		SwipeRefreshLayout.OnRefreshListener, TabBar.OnTabCheckedChangeListener,
		RequestLauncher.Callback, RequestContext, UIEventListener {

	/**
	 * The doc request's result code travels in the same short and is read back with
	 * ApiResponse.getType in onDocsLoaded.
	 */
	private static final short TASK_CHAPTER = 0x01;
	/**
	 * Each request id is a separate bit (0x01, 0x02, 0x04), and onTaskComplete compares
	 * ApiResponse.getCode(taskId) against these values.
	 */
	private static final short TASK_DELETE = 0x02;
	private static final short TASK_DOC = 0x04;

	private TextView chapterTitle, chapterNums, percentText;
	private ProgressBar percentProgress;
	private ImageButton deleteButton;
	private TabBar tabBar;
	private ViewFlipper flipper;

	private EmptyViewHelper examListHelper;
	private SwipeRefreshLayout examRefresh;
	private ExpandableListView examList;
	private ChapterAdapter chapterAdapter;

	private EmptyViewHelper docListHelper;
	private SwipeRefreshLayout docRefresh;
	private ListView docList;
	private DocAdapter docAdapter;
	/**
	 * Kept so that onItemClick can map a list position back to its node; it is assigned only in
	 * onDocsLoaded.
	 */
	private List<PathNode> docChapters;

	/**
	 * Each request is released and replaced on reload, so only the latest instance reports back,
	 * and release() frees all of them.
	 */
	private AnotherCategoryRequest chapterTask;
	private HandoutCategoryRequest docTask;
	private EmptyOneByOneRequest deleteTask;

	/**
	 * Its getIcid() is the key for the chapter, handout and delete requests.
	 */
	private Category subject;

	@Override
	public void loadData() {

		// Nothing else can be shown without a subject, so the activity is finished before any view
		// is bound.
		subject = ExamState.getMain().questionGroup;
		if (subject == null) {
			finishActivity();
			return;
		}

		rootView.findViewById(R.id.gen_btn_topleft).setOnClickListener(this);

		rootView.findViewById(R.id.gen_btn_topright).setOnClickListener(this);

		chapterTitle = (TextView) rootView.findViewById(R.id.tk_chapter_title);
		chapterNums = (TextView) rootView.findViewById(R.id.tk_chapter_nums);
		percentText = (TextView) rootView.findViewById(R.id.tk_study_percent_text);
		percentProgress = (ProgressBar) rootView.findViewById(R.id.tk_study_percent_progress);
		// A max of 100 lets both subject.getRate() and the ratio computed in onChaptersLoaded be
		// used directly as percentages.
		percentProgress.setMax(100);

		deleteButton = (ImageButton) rootView.findViewById(R.id.tk_del_record_btn);
		deleteButton.setOnClickListener(this);

		tabBar = (TabBar) rootView.findViewById(R.id.tk_tabbar);
		tabBar.setTabs(getResources().getStringArray(R.array.tk_tabs));
		tabBar.setOnTabCheckedChangeListener(this);

		flipper = (ViewFlipper) rootView.findViewById(R.id.tk_pick_chapter_flipper);

		examListHelper = new EmptyViewHelper();
		examListHelper.bindExpandable(rootView.findViewById(R.id.tk_exam_layout));
		examRefresh = examListHelper.getRefreshLayout();
		examRefresh.setDirection(1);
		examRefresh.setOnRefreshListener(this);
		examList = examListHelper.getExpandableListView();
		examList.setOnGroupClickListener(this);
		examList.setOnChildClickListener(this);
		chapterAdapter = new ChapterAdapter();
		chapterAdapter.setListener(this);
		// ChapterAdapter is cast so that it can be passed to ExpandableListView.setAdapter.
		examList.setAdapter((android.widget.ExpandableListAdapter) chapterAdapter);

		docListHelper = new EmptyViewHelper();
		docListHelper.bindList(rootView.findViewById(R.id.tk_doc_layout));
		docRefresh = docListHelper.getRefreshLayout();
		docRefresh.setDirection(1);
		docRefresh.setOnRefreshListener(this);
		docList = docListHelper.getListView();
		docList.setOnItemClickListener(this);

		chapterTitle.setText(subject.getTitle());
		chapterNums.setText(getString(R.string.tk_chapter_nums, subject.getNum() + ""));

		// The delete button appears only when some progress exists (rate above 0), because there
		// is nothing to delete at 0%.
		deleteButton.setVisibility((subject.getRate() > 0) ? View.VISIBLE : View.INVISIBLE);
		percentProgress.setProgress(subject.getRate());
		percentText.setText(subject.getRate() + "%");

		loadChapters();
	}

	private void loadChapters() {
		// The indicator is started before the old request is released, and onChaptersLoaded stops
		// it again on every outcome.
		examRefresh.startRefreshing(activity);
		CommonUtil.release(chapterTask);
		chapterTask = new AnotherCategoryRequest(this, TASK_CHAPTER, subject.getIcid(), "normal");
		chapterTask.start();
	}

	private void loadDocs() {
		docRefresh.setRefreshing(true);
		// Releasing the previous handout request first keeps two responses from racing to fill
		// docChapters.
		CommonUtil.release(docTask);
		docTask = new HandoutCategoryRequest(this, TASK_DOC, subject.getIcid());
		docTask.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears the item list left over from a previously opened chapter; onSucceeded fills it
		// again before the next exam screen is opened.
		ExamState.getMain().questions = null;

		// The dirty flag is set after a delete; chapters reload only while tab 0 is showing, and
		// the flag is not cleared here.
		if (ExamState.getMain().dirty) {
			deleteButton.setVisibility(View.VISIBLE);
			if (tabBar.getCurrentDisplayIndex() == 0) {
				loadChapters();
			}
		}
	}

	@Override
	public void release() {
		CommonUtil.release(docTask, deleteTask, chapterTask, questionTask);
		// Only questionTask is nulled; the other tasks are released but keep their references.
		questionTask = null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tk_fm_pick_chapter;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.gen_btn_topleft) {
			finishActivity();
		} else if (id == R.id.tk_del_record_btn) {
			// The record is deleted only after confirmation, because onConfirm is the only path to
			// deleteRecord and cancel does nothing.
			int msgId = R.string.tk_chapter_del_default_record;
			new ConfirmDialogFragment().setMessage(getString(msgId))
					.setCallback(new ConfirmDialogFragment.ConfirmCallback() {

						@Override
						public void onConfirm() {
							deleteRecord();
						}

						@Override
						public void onCancel() {
						}
					}).show(getChildFragmentManager());
		} else if (id == R.id.gen_btn_topright) {
			CommonUtil.openQqService(activity);
		}
	}

	private void deleteRecord() {
		// The loading dialog is hidden again in the TASK_DELETE branch of onTaskComplete, whatever
		// the status.
		showLoading();
		deleteTask = new EmptyOneByOneRequest(this, TASK_DELETE, subject.getIcid(), "");
		deleteTask.start();
	}

	@Override
	public void onRefresh(SwipeRefreshLayout view, int direction) {
		if (view == examRefresh) {
			loadChapters();
		} else if (view == docRefresh) {
			loadDocs();
		}
	}

	@Override
	public void onTaskComplete(short taskId) {
		// The short carries both a request code and a result type; only the code is used here, and
		// onDocsLoaded reads the type itself.
		switch (ApiResponse.getCode(taskId)) {
		case TASK_CHAPTER:
			onChaptersLoaded();
			break;
		case TASK_DOC:
			onDocsLoaded(taskId);
			break;
		case TASK_DELETE:
			hideLoading();
			// On status 100 the progress header is reset to 0%, the dirty flag is set and the
			// chapters are reloaded; any other status only shows retMessage.
			if (deleteTask.status == 100) {
				deleteButton.setVisibility(View.INVISIBLE);
				percentProgress.setProgress(0);
				percentText.setText("0%");
				ExamState.getMain().dirty = true;
				loadChapters();
			} else {
				showToast(deleteTask.retMessage);
			}
			break;
		}
	}

	private void onChaptersLoaded() {

		// The indicator is stopped before the null check, so it never stays spinning after a
		// request that has been released.
		examRefresh.setRefreshing(false);
		if (chapterTask == null)
			return;

		int status = chapterTask.status;
		switch (status) {
		case 100:
			// Here the header is recomputed from the server's done/total counts instead of
			// subject.getRate().
			int total = chapterTask.totalNum;
			int done = chapterTask.doneNum;
			int progress = 0;
			if (total > 0) {
				// Rounding up means any finished item shows at least 1%; for example done 1 of 3
				// gives 33.33, which becomes 34. A total of 0 keeps the value at 0 and avoids
				// dividing by zero.
				progress = (int) Math.ceil((done * 100.0f / total));
			}
			percentProgress.setProgress(progress);
			percentText.setText(progress + "%");
			deleteButton.setVisibility((done > 0) ? View.VISIBLE : View.INVISIBLE);
			chapterAdapter.setChapters(chapterTask.categories);
			// The empty view appears when the category list is null or has no entries.
			if (chapterTask.categories == null || chapterTask.categories.size() == 0) {
				examListHelper.setVisible(true);
			} else {
				examListHelper.setVisible(false);
			}
			break;
		// Statuses 104 and 105 are handled as a lost login: a toast is shown and event 100 is
		// sent, the same event the handout tab sends for a logged-out user.
		case 104:
		case 105:
			showToast(R.string.gen_logout);
			sendEvent((short) 100);
			break;
		default:
			// For any other status the old tree is cleared, so stale chapters are not left under
			// an error toast.
			chapterAdapter.setChapters((List<PathNode>) null);
			showToast(chapterTask.responseMessage);
			examListHelper.setVisible(true);
			break;
		}
	}

	private void onDocsLoaded(short stateId) {
		// The type part of the id decides the branch, and type 0 is the path that reads
		// docTask.handouts.
		int resState = ApiResponse.getType(stateId);
		docRefresh.setRefreshing(false);

		if (docTask == null)
			return;

		switch (resState) {
		case 0:
			docChapters = docTask.handouts;
			if (docChapters != null && docChapters.size() > 0) {
				// A new adapter is built on each successful load; once docAdapter is non-null,
				// onTabCheckedChanged stops reloading on tab switches.
				docAdapter = new DocAdapter(docChapters);
				docList.setAdapter(docAdapter);
				docListHelper.setVisible(false);
			} else {
				docListHelper.setVisible(true);
				showToast(docTask.message);
			}
			break;
		// TYPE_NET_ERROR shows the server message, TYPE_SERVER_ERROR is treated as logged out, and
		// TYPE_DATA_ERROR is a network error.
		case ApiResponse.TYPE_NET_ERROR:
			docListHelper.setVisible(true);
			showToast(docTask.message);
			break;
		case ApiResponse.TYPE_SERVER_ERROR:
			docListHelper.setVisible(true);
			showToast(R.string.gen_logout);
			sendEvent((short) 100);
			break;
		case ApiResponse.TYPE_DATA_ERROR:
			docListHelper.setVisible(true);
			showToast(R.string.gen_network_error);
			break;
		}

		// Clearing the reference makes any later call for this task return early at the null check
		// above.
		docTask = null;
	}

	@Override
	public void onUIEvent(short what, Object... args) {
		switch (what) {
		// Event 130 comes from ChapterAdapter, registered through setListener in loadData, and
		// carries the chosen PathNode in args[0].
		case 130:
			PathNode chapter = (PathNode) args[0];
			openChapter(chapter);
			break;
		}
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

		PathNode cat = null;
		if (parent == examList) {
			cat = (PathNode) chapterAdapter.getGroup(groupPosition);
		}
		List<PathNode> children = null;
		if (cat != null) {
			children = cat.getChildren();
		}
		boolean consumed = false;
		// A group that has children returns false, so the list expands it; a leaf group opens as a
		// chapter and the click is consumed.
		if (children == null || children.size() == 0) {
			openChapter(cat);
			consumed = true;
		}
		return consumed;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
			long id) {
		PathNode cat = null;
		if (parent == examList) {
			cat = (PathNode) chapterAdapter.getChild(groupPosition, childPosition);
		}
		boolean consumed = false;
		// The click is consumed only when a child node was found in the chapter adapter.
		if (cat != null) {
			openChapter(cat);
			consumed = true;
		}
		return consumed;
	}

	private void openChapter(PathNode chapter) {
		// examType and course are written before the request starts, so they are already in place
		// when onSucceeded sends event 5.
		ExamState.getMain().examType = 0;
		ExamState.getMain().course = chapter;
		// The launcher is created once and reused for each later chapter.
		if (questionLoader == null) {
			questionLoader = new RequestLauncher();
		}
		// The returned request is kept so that onSucceeded can read its items and release() can
		// free it.
		questionTask = questionLoader.startChapterItems(chapter, this);
	}

	private OneByOneItemsRequest questionTask;
	private RequestLauncher questionLoader;

	@Override
	public void onStarted(short taskType) {
		// Only the chapter-items task is handled. Other types are ignored.
		if (taskType == RequestLauncher.TASK_CHAPTER_ITEMS) {
			showLoading();
		}
	}

	@Override
	public void onSucceeded(short taskType) {
		if (taskType == RequestLauncher.TASK_CHAPTER_ITEMS) {
			hideLoading();
			// The items are stored in ExamState before the delayed event, and questionTask is then
			// dropped.
			ExamState.getMain().questions = questionTask.items;
			questionTask = null;
			// The Handler posts to the current thread's looper, so currentCode 103 and event 5
			// follow 300 ms after the dialog is hidden.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					ExamState.currentCode = 103;
					sendEvent((short) 5);
				}
			}, 300L);
		}
	}

	@Override
	public void onFailed(short taskType, int errorId, String msg) {
		if (taskType == RequestLauncher.TASK_CHAPTER_ITEMS) {
			hideLoading();
			// The same codes as for docs: TYPE_SERVER_ERROR means logged out, while TYPE_NET_ERROR
			// and TYPE_AUTH_ERROR carry a server message.
			if (errorId == ApiResponse.TYPE_SERVER_ERROR) {
				showToast(R.string.gen_logout);
				sendEvent((short) 100);
			} else if (errorId == ApiResponse.TYPE_NET_ERROR || errorId == ApiResponse.TYPE_AUTH_ERROR) {
				showToast(msg);
			} else {
				showToast(R.string.gen_network_error);
			}
		}
	}

	@Override
	public void onTabCheckedChanged(TabBar bar, int newChosen) {
		// Tab 1 is the handout list and needs a login; without one, event 100 is sent and the tab
		// bar moves back to 0 while the flipper stays unchanged.
		if (newChosen == 1) {
			if (!UserInfo.getInstance().isLoggedIn()) {
				sendEvent((short) 100);
				tabBar.setSelectionIndex(0);
			} else {
				flipper.setDisplayedChild(1);
				if (docAdapter == null) {
					loadDocs();
				}
			}
		} else {
			// Other tabs show the flipper child with the same index.
			flipper.setDisplayedChild(newChosen);
			if (chapterAdapter == null) {
				loadChapters();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == docList) {
			// The position indexes docChapters, which is the list the current DocAdapter was built
			// from.
			PathNode node = docChapters.get(position);
			PathNode.PathInfo info = node.getInfo();

			if (info == null) {
				showToast(R.string.tk_chapter_no_doc);
				return;
			}

			// Cached handouts live at handout/pdf/<fileName>.pdf under the app's disk files
			// directory.
			File folder = FileUtils.getDiskFilesDir(activity, "handout/pdf");
			File file = new File(folder, node.getFileName() + ".pdf");
			// A cached PDF is opened only if it exists and its byte size equals info.getTime().
			// Otherwise the node is passed on with code 100.
			if (file.exists() && file.length() == info.getSize()) {
				// The cached file is opened only when it exists and its length equals
				// info.getSize(); a partial or stale download fails this check and takes the else
				// branch.
				PDFReaderActivity.open(activity, file.getAbsolutePath(), info.getTitle());
			} else {
				// The node is passed through ExamState.course together with currentCode 100 and
				// event 5.
				ExamState.getMain().course = node;
				ExamState.currentCode = 100;
				sendEvent((short) 5);
			}
			// 统计：PDF阅读
			EventStats.reportEvent(activity, EventStats.EVENT_READ_PDF);
		}

	}
}
