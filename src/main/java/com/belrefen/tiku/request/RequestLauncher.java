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
	public static final short TASK_LOGIN = 1;
	public static final short TASK_REGISTER = 2;
	public static final short TASK_PROFILE = 4;
	public static final short TASK_EXAM = 8;
	public static final short TASK_REPORT = 16;

	public final static short TASK_ANSWER_RECORD = 256;
	public final static short TASK_ERROR_REPORT = 512;
	public final static short TASK_CHAPTER = 1024;

	/**
	 * 智能刷题
	 */
	public static final short TASK_PRACTICE = 2304;

	public static final short TASK_PRACTICE_SUBMIT = 2305;





	/**
	 * 答题卡数据加载
	 */
	public CreatePaperRequest startAnswerRecord(int done, int paperListId, Callback listener) {
		// onStarted fires on the caller's thread before the request object exists, so it fires
		// even if construction throws.
		if (listener != null) {
			listener.onStarted(TASK_ANSWER_RECORD);
		}
		// done is written to the shared main ExamState before the request starts.
		ExamState.getMain().done = done;
		// Only the latest request of each kind is held. finishAnswerRecord reads this field, not
		// the object that reported.
		answerRecordTask = new CreatePaperRequest(new ResultHandler(listener), TASK_ANSWER_RECORD, paperListId+"");
		answerRecordTask.start();

		return answerRecordTask;
	}

	public LiveListRequest startPractice(int done, Callback listener){
		if (listener != null){
			listener.onStarted(TASK_PRACTICE);
		}
		practiceTask = new LiveListRequest(done, TASK_PRACTICE, new ResultHandler(listener));
		practiceTask.start();
		return practiceTask;
	}

	public ChargePaperRequest startPracticeSubmit(int done, Callback listener){
		if (listener != null){
			listener.onStarted(TASK_PRACTICE_SUBMIT);
		}
		practiceSubmitTask = new ChargePaperRequest(done, TASK_PRACTICE_SUBMIT, new ResultHandler(listener));
		practiceSubmitTask.start();
		return practiceSubmitTask;
	}

	/**
	 * 错题报告加载
	 */
	public ExportPaperRequest startErrorReport(int done, int chapterId,int chapterListId, Callback listener) {
		if (listener != null) {
			listener.onStarted(TASK_ERROR_REPORT);
		}

		ExamState.getMain().done = done;
		errorReportTask = new ExportPaperRequest(new ResultHandler(listener), TASK_ERROR_REPORT, chapterId,chapterListId);
		errorReportTask.start();

		return errorReportTask;
	}

	/**
	 * 加载已做完章节
	 */
	public RepeatExamRequest startChapter(int done, int chapterId, Callback listener) {
		if (listener != null) {
			listener.onStarted(TASK_CHAPTER);
		}

		ExamState.getMain().done = done;
		chapterTask = new RepeatExamRequest(new ResultHandler(listener), TASK_CHAPTER, chapterId);
		chapterTask.start();

		return chapterTask;
	}

	/**
	 * 登录
	 */
	public FavoriteExamRequest startLogin(int schId, boolean acl, Callback listener) {
		if (listener != null) {
			listener.onStarted(TASK_LOGIN);
		}

		// acl true sends action 2, false sends action 1.
		int action = acl ? 2 : 1;
		loginTask = new FavoriteExamRequest(schId, action, new ResultHandler(listener), TASK_LOGIN);
		loginTask.start();

		return loginTask;
	}

	/**
	 * 资料参数提交
	 */
	public OneByOneSubmitRequest startProfile(Callback listener) {
		if (listener != null) {
			listener.onStarted(TASK_PROFILE);
		}
		profileTask = new OneByOneSubmitRequest(new ResultHandler(listener), TASK_PROFILE);
		profileTask.start();
		return profileTask;
	}

	/**
	 * 真题测试页面练习数据查询
	 */
	public SubmitPaperRequest startExam(String requestTag, int sendId, Callback listener) {
		if (listener != null) {
			listener.onStarted(TASK_EXAM);
		}
		examTask = new SubmitPaperRequest(new ResultHandler(listener), TASK_EXAM, requestTag, sendId);
		examTask.start();
		return examTask;
	}

	public OneByOneItemsRequest startRegister(PathNode path, Callback listener) {
		if (listener != null) {
			listener.onStarted(TASK_REGISTER);
		}
		registerTask = new OneByOneItemsRequest(path, new ResultHandler(listener), TASK_REGISTER);
		registerTask.start();

		return registerTask;
	}

	/**
	 * The report thread is not stored in a field and does not go through ResultHandler. Its
	 * progress is routed through ProgressForwarder.
	 */
	public ItemPreloadThread startReport(Context c, List<Question> items, Callback listener) {
		if (listener != null) {
			listener.onStarted(TASK_REPORT);
		}
		ItemPreloadThread report = new ItemPreloadThread(c, items, new ProgressForwarder(listener));
		report.start();
		return report;
	}

	private FavoriteExamRequest loginTask;
	private OneByOneItemsRequest registerTask;
	private OneByOneSubmitRequest profileTask;
	private SubmitPaperRequest examTask;
	private CreatePaperRequest answerRecordTask;
	private ExportPaperRequest errorReportTask;
	private RepeatExamRequest chapterTask;
	private LiveListRequest practiceTask;
	private ChargePaperRequest practiceSubmitTask;


	/**
	 * Every progress callback becomes onSucceeded(TASK_REPORT), so the listener can see it more
	 * than once. total and progress are not passed on.
	 */
	private class ProgressForwarder implements ItemPreloadThread.ProgressListener {

		private Callback listener;

		public ProgressForwarder(Callback listener) {
			this.listener = listener;
		}

		@Override
		public void onProgress(int total, int progress) {
			if (listener != null) {
				listener.onSucceeded(TASK_REPORT);
			}
		}

	}

	/**
	 * One handler per start call, bound to that call's listener. ApiResponse splits the status
	 * into a code, which names the task, and a type. Type 0 means success, and any other type is
	 * passed on as errCode.
	 */
	private class ResultHandler implements RequestContext {

		private Callback listener;

		public ResultHandler(Callback listener) {
			this.listener = listener;
		}
		@Override
		public void onTaskComplete(short status) {
			short type = ApiResponse.getType(status);
			// A code not listed here is ignored.
			switch ((int)ApiResponse.getCode(status)) {
				case (int)TASK_LOGIN:
					finishLogin(type);
					break;
				case (int)TASK_REGISTER:
					finishRegister(type);
					break;
				case (int)TASK_PROFILE:
					finishProfile(type);
					break;
				case (int)TASK_EXAM:
					finishExam(type);
					break;
				case TASK_ANSWER_RECORD:
					finishAnswerRecord(type);
					break;
				case TASK_ERROR_REPORT:
					finishErrorReport(type);
					break;
				case TASK_CHAPTER:
					finishChapter(type);
					break;
				case TASK_PRACTICE:
					finishPractice(type);
					break;
				case TASK_PRACTICE_SUBMIT:
					finishPracticeSubmit(type);
					break;
				default:
					break;
			}
		}

		private void finishPracticeSubmit(int type){
			// A message that arrives when no task is stored is dropped.
			if (practiceSubmitTask != null){
				if (type == 0){
					if (listener != null){
						listener.onSucceeded(TASK_PRACTICE_SUBMIT);
					}
				}else{
					if (listener != null){
						listener.onFailed(TASK_PRACTICE_SUBMIT, type, practiceSubmitTask.message);
					}
				}
				// Clearing the field turns a second message for the same task into a no-op.
				practiceSubmitTask = null;
			}
		}

		private void finishPractice(int type){
			if (practiceTask != null){
				if (type == 0){
					if (listener != null){
						listener.onSucceeded(TASK_PRACTICE);
					}
				}else{
					if (listener != null){
						listener.onFailed(TASK_PRACTICE, type, practiceTask.message);
					}
				}
				practiceTask = null;
			}
		}


		private void finishRegister(int type) {
			if (registerTask != null) {
				if (type == 0) {
					// Items are stored in ExamState before onSucceeded, so the listener can read
					// them there.
					ExamState.getMain().questions = registerTask.items;
					if (listener != null) {
						listener.onSucceeded(TASK_REGISTER);
					}
				} else {
					if (listener != null) {
						listener.onFailed(TASK_REGISTER, type, registerTask.message);
					}
				}
				registerTask = null;
			}
		}

		private void finishProfile(int type) {
			// profileTask is kept after the result. Each later message for this code still reaches
			// the listener; finishExam behaves the same way.
			if (profileTask != null) {
				if (listener != null) {
					if (type == 0) {
						listener.onSucceeded(TASK_PROFILE);
					} else {
						listener.onFailed(TASK_PROFILE, type, profileTask.message);
					}
				}
			}
		}

		private void finishLogin(int type) {
			if (loginTask != null) {
				if (type == 0) { // 成功
					if (listener != null) {
						listener.onSucceeded(TASK_LOGIN);
					}
				} else { // 失败
					if (listener != null) {
						listener.onFailed(TASK_LOGIN, type, loginTask.message);
					}
				}
				loginTask = null;
			}
		}

		private void finishExam(int type) {
			if (examTask != null) {
				if (listener != null) {
					if (type == 0) { // 添加成功
						listener.onSucceeded(TASK_EXAM);
					} else { // 添加失败
						listener.onFailed(TASK_EXAM, type, examTask.message);
					}
				}
			}
		}

		private void finishChapter(int type) {
			if (chapterTask != null) {
				if (type == 0) { // 成功
					// On success the questions are published and status is set to 132 before the
					// listener runs. The error report and answer record handlers follow the same
					// order.
					ExamState.getMain().questions = chapterTask.items;
					ExamState.getMain().status = 132;
					if (listener != null) {
						listener.onSucceeded(TASK_CHAPTER);
					}
				} else { // 失败
					if (listener != null) {
						listener.onFailed(TASK_CHAPTER, type, chapterTask.message);
					}
				}
				chapterTask = null;
			}
		}

		private void finishErrorReport(int type) {
			if (errorReportTask != null) {
				if (type == 0) { // 成功
					ExamState.getMain().questions = errorReportTask.items;
					ExamState.getMain().status = 132;
					if (listener != null) {
						listener.onSucceeded(TASK_ERROR_REPORT);
					}
				} else { // 失败
					if (listener != null) {
						listener.onFailed(TASK_ERROR_REPORT, type, errorReportTask.message);
					}
				}
				errorReportTask = null;

			}
		}

		private void finishAnswerRecord(int type) {
			if (answerRecordTask != null) {
				if (type == 0) { // 成功
					ExamState.getMain().questions = answerRecordTask.items;
					ExamState.getMain().status = 132;
					if (listener != null) {
						listener.onSucceeded(TASK_ANSWER_RECORD);
					}
				} else { // 失败
					if (listener != null) {
						listener.onFailed(TASK_ANSWER_RECORD, type, answerRecordTask.message);
					}
				}
				answerRecordTask = null;
			}

		}

	}

	/**
	 * type is always one of the TASK_ constants. errCode is the non-zero type part of the status.
	 */
	public interface Callback {

		void onStarted(short type);

		void onSucceeded(short type);

		void onFailed(short type, int errCode, String msg);

	}

}
