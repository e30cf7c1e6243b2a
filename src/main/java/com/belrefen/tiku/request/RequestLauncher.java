/*
 * Starts the exam requests and reports their outcome to a Callback. Each start method calls
 * onStarted if a listener is given, builds the request around a new ResultHandler holding that
 * listener, stores it in its field, starts it and returns it. ResultHandler.onTaskComplete splits
 * the status into code and type and passes type to the finish method for that code, which calls
 * onSucceeded when type is 0 and onFailed with the request's message otherwise. Chapter, create,
 * export and repeat results also publish their questions to the main ExamState before the listener
 * runs. The preload thread bypasses this and reports through ProgressForwarder.
 */
package com.belrefen.tiku.request;

import android.content.Context;

import com.belrefen.common.base.ApiResponse;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.exam.ChargePaperRequest;
import com.belrefen.tiku.exam.CreatePaperRequest;
import com.belrefen.tiku.exam.ExportPaperRequest;
import com.belrefen.tiku.exam.FavoriteExamRequest;
import com.belrefen.tiku.exam.ItemPreloadThread;
import com.belrefen.tiku.exam.LiveListRequest;
import com.belrefen.tiku.exam.OneByOneItemsRequest;
import com.belrefen.tiku.exam.OneByOneSubmitRequest;
import com.belrefen.tiku.exam.RepeatExamRequest;
import com.belrefen.tiku.exam.SubmitPaperRequest;
import com.belrefen.tiku.fragment.QuestionFragment;
import com.belrefen.tiku.model.PathNode;
import com.belrefen.tiku.model.Question;
import com.belrefen.util.http.RequestContext;

import java.util.List;

/**
 * 请求任务启动中心
 */
public class RequestLauncher {


	/**
	 * These ids also serve as the code part of the status that ResultHandler.onTaskComplete switches
	 * on, so each must stay distinct from the others. The values 1 to 1024 are single bits; 2304
	 * and 2305 are not.
	 */
	public static final short TASK_FAVORITE = 1;
	public static final short TASK_CHAPTER_ITEMS = 2;
	public static final short TASK_ITEMS_SUBMIT = 4;
	public static final short TASK_SUBMIT_PAPER = 8;
	public static final short TASK_PRELOAD = 16;

	public final static short TASK_CREATE_PAPER = 256;
	public final static short TASK_EXPORT_PAPER = 512;
	public final static short TASK_REPEAT_PAPER = 1024;

	/**
	 * 直播列表
	 */
	public static final short TASK_LIVE_LIST = 2304;

	public static final short TASK_CHARGE_PAPERS = 2305;





	/**
	 * 创建试卷
	 */
	public CreatePaperRequest startCreatePaper(int examType, int paperId, Callback listener) {
		// onStarted runs synchronously, before the request is built or started.
		if (listener != null) {
			listener.onStarted(TASK_CREATE_PAPER);
		}
		// examType is written to the shared main ExamState before the request starts.
		ExamState.getMain().examType = examType;
		// Only the latest request of each kind is held. finishCreatePaper reads this field, not
		// the object that reported.
		createPaperTask = new CreatePaperRequest(new ResultHandler(listener), TASK_CREATE_PAPER, paperId+"");
		createPaperTask.start();

		return createPaperTask;
	}

	public LiveListRequest startLiveList(int pageNum, Callback listener){
		if (listener != null){
			listener.onStarted(TASK_LIVE_LIST);
		}
		// LiveListRequest takes the page number first and the handler last, unlike the paper
		// requests.
		liveListTask = new LiveListRequest(pageNum, TASK_LIVE_LIST, new ResultHandler(listener));
		liveListTask.start();
		return liveListTask;
	}

	public ChargePaperRequest startChargePapers(int pageNum, Callback listener){
		if (listener != null){
			listener.onStarted(TASK_CHARGE_PAPERS);
		}
		chargePapersTask = new ChargePaperRequest(pageNum, TASK_CHARGE_PAPERS, new ResultHandler(listener));
		chargePapersTask.start();
		return chargePapersTask;
	}

	/**
	 * 导出试卷
	 */
	public ExportPaperRequest startExportPaper(int examType, int pdid,int paperListId, Callback listener) {
		if (listener != null) {
			listener.onStarted(TASK_EXPORT_PAPER);
		}

		// Like startCreatePaper, writes examType to the main state before starting.
		ExamState.getMain().examType = examType;
		exportPaperTask = new ExportPaperRequest(new ResultHandler(listener), TASK_EXPORT_PAPER, pdid,paperListId);
		exportPaperTask.start();

		return exportPaperTask;
	}

	/**
	 * 再做一次
	 */
	public RepeatExamRequest startRepeatPaper(int examType, int pdid, Callback listener) {
		if (listener != null) {
			listener.onStarted(TASK_REPEAT_PAPER);
		}

		// Like startCreatePaper, writes examType to the main state before starting.
		ExamState.getMain().examType = examType;
		repeatPaperTask = new RepeatExamRequest(new ResultHandler(listener), TASK_REPEAT_PAPER, pdid);
		repeatPaperTask.start();

		return repeatPaperTask;
	}

	/**
	 * 收藏或取消收藏题目
	 */
	public FavoriteExamRequest startFavorite(int itemId, boolean add, Callback listener) {
		if (listener != null) {
			listener.onStarted(TASK_FAVORITE);
		}

		// add true sends action 2, false sends action 1.
		int action = add ? 2 : 1;
		// Argument order here is item id, action, handler, then task id.
		favoriteTask = new FavoriteExamRequest(itemId, action, new ResultHandler(listener), TASK_FAVORITE);
		favoriteTask.start();

		return favoriteTask;
	}

	/**
	 * 逐题提交答案
	 */
	public OneByOneSubmitRequest startItemsSubmit(Callback listener) {
		if (listener != null) {
			listener.onStarted(TASK_ITEMS_SUBMIT);
		}
		itemsSubmitTask = new OneByOneSubmitRequest(new ResultHandler(listener), TASK_ITEMS_SUBMIT);
		itemsSubmitTask.start();
		return itemsSubmitTask;
	}

	/**
	 * 交卷
	 */
	public SubmitPaperRequest startSubmitPaper(String submitType, int elapsedTime, Callback listener) {
		if (listener != null) {
			listener.onStarted(TASK_SUBMIT_PAPER);
		}
		submitPaperTask = new SubmitPaperRequest(new ResultHandler(listener), TASK_SUBMIT_PAPER, submitType, elapsedTime);
		submitPaperTask.start();
		return submitPaperTask;
	}

	public OneByOneItemsRequest startChapterItems(PathNode path, Callback listener) {
		if (listener != null) {
			listener.onStarted(TASK_CHAPTER_ITEMS);
		}
		// On success finishChapterItems copies this request's items into the main state's
		// questions.
		chapterItemsTask = new OneByOneItemsRequest(path, new ResultHandler(listener), TASK_CHAPTER_ITEMS);
		chapterItemsTask.start();

		return chapterItemsTask;
	}

	/**
	 * The preload thread is not stored in a field and does not go through ResultHandler. Its
	 * progress is routed through ProgressForwarder.
	 */
	public ItemPreloadThread startPreload(Context context, List<Question> items, Callback listener) {
		if (listener != null) {
			listener.onStarted(TASK_PRELOAD);
		}
		// This method keeps no reference to the thread; the returned object is the only handle to
		// it.
		ItemPreloadThread preloadThread = new ItemPreloadThread(context, items, new ProgressForwarder(listener));
		preloadThread.start();
		return preloadThread;
	}

	/**
	 * A finish method reads these fields rather than the request that reported, and a null field
	 * means the result is dropped. If startFavorite runs twice before the first reports, the first
	 * report clears favoriteTask and the second report then reaches no listener.
	 */
	private FavoriteExamRequest favoriteTask;
	private OneByOneItemsRequest chapterItemsTask;
	private OneByOneSubmitRequest itemsSubmitTask;
	private SubmitPaperRequest submitPaperTask;
	private CreatePaperRequest createPaperTask;
	private ExportPaperRequest exportPaperTask;
	private RepeatExamRequest repeatPaperTask;
	private LiveListRequest liveListTask;
	private ChargePaperRequest chargePapersTask;


	/**
	 * Every progress callback becomes onSucceeded(TASK_PRELOAD), so the listener can see it more
	 * than once. total and progress are not passed on.
	 */
	private class ProgressForwarder implements ItemPreloadThread.ProgressListener {

		/**
		 * May be null; onProgress then does nothing.
		 */
		private Callback listener;

		public ProgressForwarder(Callback listener) {
			this.listener = listener;
		}

		@Override
		public void onProgress(int total, int progress) {
			if (listener != null) {
				listener.onSucceeded(TASK_PRELOAD);
			}
		}

	}

	/**
	 * One instance per start call; it holds only that call's listener and reads the request from
	 * the outer fields.
	 */
	private class ResultHandler implements RequestContext {

		private Callback listener;

		public ResultHandler(Callback listener) {
			this.listener = listener;
		}
		@Override
		public void onTaskComplete(short status) {
			// status packs a result type and a request code; type 0 is success and every other
			// value becomes the errCode passed to onFailed.
			short type = ApiResponse.getType(status);
			switch (ApiResponse.getCode(status)) {
				case TASK_FAVORITE:
					finishFavorite(type);
					break;
				case TASK_CHAPTER_ITEMS:
					finishChapterItems(type);
					break;
				case TASK_ITEMS_SUBMIT:
					finishItemsSubmit(type);
					break;
				case TASK_SUBMIT_PAPER:
					finishSubmitPaper(type);
					break;
				case TASK_CREATE_PAPER:
					finishCreatePaper(type);
					break;
				case TASK_EXPORT_PAPER:
					finishExportPaper(type);
					break;
				case TASK_REPEAT_PAPER:
					finishRepeatPaper(type);
					break;
				case TASK_LIVE_LIST:
					finishLiveList(type);
					break;
				case TASK_CHARGE_PAPERS:
					finishChargePapers(type);
					break;
				// Unknown codes are dropped, TASK_PRELOAD included, since the preload thread never
				// reports here.
				default:
					break;
			}
		}

		/**
		 * Live-list and charge-paper results only reach the listener; no shared state changes, and
		 * the field is cleared afterwards.
		 */
		private void finishChargePapers(int type){
			if (chargePapersTask != null){
				if (type == 0){
					if (listener != null){
						listener.onSucceeded(TASK_CHARGE_PAPERS);
					}
				}else{
					if (listener != null){
						listener.onFailed(TASK_CHARGE_PAPERS, type, chargePapersTask.message);
					}
				}
				chargePapersTask = null;
			}
		}

		private void finishLiveList(int type){
			if (liveListTask != null){
				if (type == 0){
					if (listener != null){
						listener.onSucceeded(TASK_LIVE_LIST);
					}
				}else{
					if (listener != null){
						listener.onFailed(TASK_LIVE_LIST, type, liveListTask.message);
					}
				}
				liveListTask = null;
			}
		}


		/**
		 * Unlike the repeat, export and create handlers, a chapter-items success leaves the main
		 * state's status untouched.
		 */
		private void finishChapterItems(int type) {
			if (chapterItemsTask != null) {
				if (type == 0) {
					// The questions are published before onSucceeded so the listener can read them
					// from the main state.
					ExamState.getMain().questions = chapterItemsTask.items;
					if (listener != null) {
						listener.onSucceeded(TASK_CHAPTER_ITEMS);
					}
				} else {
					if (listener != null) {
						listener.onFailed(TASK_CHAPTER_ITEMS, type, chapterItemsTask.message);
					}
				}
				chapterItemsTask = null;
			}
		}

		private void finishItemsSubmit(int type) {
			// itemsSubmitTask is kept after the result. Each later message for this code still reaches
			// the listener; finishSubmitPaper behaves the same way.
			if (itemsSubmitTask != null) {
				if (listener != null) {
					if (type == 0) {
						listener.onSucceeded(TASK_ITEMS_SUBMIT);
					} else {
						listener.onFailed(TASK_ITEMS_SUBMIT, type, itemsSubmitTask.message);
					}
				}
			}
		}

		/**
		 * Favorite results only reach the listener; the shared state is not touched.
		 */
		private void finishFavorite(int type) {
			if (favoriteTask != null) {
				if (type == 0) { // 成功
					if (listener != null) {
						listener.onSucceeded(TASK_FAVORITE);
					}
				} else { // 失败
					if (listener != null) {
						listener.onFailed(TASK_FAVORITE, type, favoriteTask.message);
					}
				}
				// Cleared after the callback, so a second report for the same code finds null and
				// is ignored.
				favoriteTask = null;
			}
		}

		private void finishSubmitPaper(int type) {
			if (submitPaperTask != null) {
				if (listener != null) {
					if (type == 0) { // 添加成功
						listener.onSucceeded(TASK_SUBMIT_PAPER);
					} else { // 添加失败
						listener.onFailed(TASK_SUBMIT_PAPER, type, submitPaperTask.message);
					}
				}
			}
		}

		private void finishRepeatPaper(int type) {
			if (repeatPaperTask != null) {
				if (type == 0) { // 成功
					// On success the questions are published and status is set to STATE_RECORD before
					// the listener runs. The export-paper and create-paper handlers follow the same
					// order.
					ExamState.getMain().questions = repeatPaperTask.items;
					ExamState.getMain().status = QuestionFragment.STATE_RECORD;
					if (listener != null) {
						listener.onSucceeded(TASK_REPEAT_PAPER);
					}
				} else { // 失败
					if (listener != null) {
						listener.onFailed(TASK_REPEAT_PAPER, type, repeatPaperTask.message);
					}
				}
				repeatPaperTask = null;
			}
		}

		private void finishExportPaper(int type) {
			if (exportPaperTask != null) {
				if (type == 0) { // 成功
					ExamState.getMain().questions = exportPaperTask.items;
					ExamState.getMain().status = QuestionFragment.STATE_RECORD;
					if (listener != null) {
						listener.onSucceeded(TASK_EXPORT_PAPER);
					}
				} else { // 失败
					if (listener != null) {
						listener.onFailed(TASK_EXPORT_PAPER, type, exportPaperTask.message);
					}
				}
				exportPaperTask = null;

			}
		}

		private void finishCreatePaper(int type) {
			if (createPaperTask != null) {
				if (type == 0) { // 成功
					ExamState.getMain().questions = createPaperTask.items;
					ExamState.getMain().status = QuestionFragment.STATE_RECORD;
					if (listener != null) {
						listener.onSucceeded(TASK_CREATE_PAPER);
					}
				} else { // 失败
					if (listener != null) {
						listener.onFailed(TASK_CREATE_PAPER, type, createPaperTask.message);
					}
				}
				createPaperTask = null;
			}

		}

	}

	public interface Callback {

		/**
		 * Called before the request starts, with the same id that later reaches onSucceeded or
		 * onFailed.
		 */
		void onStarted(short type);

		/**
		 * For TASK_PRELOAD this fires on each progress step; for the other ids at most once per
		 * report.
		 */
		void onSucceeded(short type);

		/**
		 * errCode is the ApiResponse type of the status, never 0 when it comes from ResultHandler;
		 * msg is the message field of the stored request.
		 */
		void onFailed(short type, int errCode, String msg);

	}

}
