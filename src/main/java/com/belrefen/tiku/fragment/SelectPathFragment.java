/*
 * Walks the user through choosing a subject and then a level. loadData lists
 * AppEnvironment.cachedSubjects, or finishes the activity when there are none. Choosing a subject
 * raises UI event 23, which either finishes for subject id 258 or flips to the level page and
 * loads levels with PathPaperRequest. The complete button submits the loaded options with
 * SubmitPathPaperRequest; on success it removes the current subject from UserInfo, saves through
 * UserStore and finishes. The static pathPicking flag skips straight to the level page for the
 * user's current subject and blocks back navigation until release clears it.
 */
package com.belrefen.tiku.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrefen.a.model.SubjectItem;
import com.belrefen.a.model.UserInfo;
import com.belrefen.common.adapter.UIListAdapter;
import com.belrefen.common.base.ApiResponse;
import com.belrefen.common.base.BaseFragment;
import com.belrefen.common.util.AppEnvironment;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.session.UserStore;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.SelectPathAdapter;
import com.belrefen.tiku.exam.PathPaperRequest;
import com.belrefen.tiku.exam.SubmitPathPaperRequest;
import com.belrefen.tiku.model.AnswerOption;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.ui.swipe.UIEventListener;
import com.belrefen.util.ui.view.RoundRectButton;

import java.util.List;

/**
 * 选择路线界面
 */
public class SelectPathFragment extends BaseFragment implements View.OnClickListener, RequestContext, UIEventListener{
	
	/**
	 * Request codes passed to the two requests and read back with ApiResponse.getCode in
	 * onTaskComplete. They must differ for the switch to route each result to its own branch.
	 */
	static final private short TYPE_LEVEL = 1;
	static final private short TYPE_COMPLETE = 2;
	
	/**
	 * Static, so every instance shares it, and it stays set until release resets it to false.
	 */
	public static boolean pathPicking = false;
	
	private ViewFlipper flipper;
	private ListView pathList;
	private ListView levelList;
	private TextView levelText;
	private RoundRectButton skipButton;
	private RoundRectButton completeButton;
	
	private SelectPathAdapter pathAdapter;
	private PathPaperRequest levelTask;
	private SubmitPathPaperRequest completeTask;
	/**
	 * Options returned by the level request. The same list feeds the level adapter and is what the
	 * complete button submits.
	 */
	private List<AnswerOption> selectedPaths;

	@Override
	protected int getLayoutId() {
		
		return R.layout.tk_fm_select_path;
	}

	@Override
	public void loadData() {
		flipper = (ViewFlipper)rootView.findViewById(R.id.tk_select_path_flipper);
		levelList = (ListView) rootView.findViewById(R.id.tk_sp_list);
		levelText = (TextView) rootView.findViewById(R.id.tk_sp_select_leve_text);
		
		skipButton = (RoundRectButton) rootView.findViewById(R.id.tk_sp_skip_btn);
		skipButton.setBgColor(getResources().getColor(R.color.app_main_color));
		skipButton.setCorner(12);
		skipButton.setOnClickListener(this);
		completeButton = (RoundRectButton) rootView.findViewById(R.id.tk_sp_complate_btn);
		completeButton.setBgColor(getResources().getColor(R.color.white));
		completeButton.setCorner(18);
		completeButton.setOnClickListener(this);
		pathList = (ListView) rootView.findViewById(R.id.tk_sp_path);
		List<SubjectItem> items = AppEnvironment.cachedSubjects;
		// The method carries on after finishActivity, so the pathPicking branch below still runs.
		if(items == null || items.size() <= 0){
			finishActivity();
		}else{
			UIListAdapter listAdapter = new UIListAdapter<SubjectItem>(AppEnvironment.cachedSubjects, R.layout.tk_item_path);
			// Picks in the subject list come back to onUIEvent through this listener.
			listAdapter.setListener(this);
			pathList.setAdapter(listAdapter);
		}
		// Jumps to the level page (child 1) without a subject pick. Integer.parseInt throws
		// NumberFormatException if the stored subject id is not a number.
		if(pathPicking){
			flipper.setDisplayedChild(1);
			skipButton.setVisibility(View.GONE);
			levelText.setText(R.string.tk_sp_level_1);
			loadLevels(Integer.parseInt(UserInfo.getInstance().getSubjectId()));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tk_sp_skip_btn) {
			finishActivity();
		} else if (id == R.id.tk_sp_complate_btn) {
			showLoading();
			// showLoading here is undone by hideLoading in the TYPE_COMPLETE branch, whatever the
			// outcome.
			completeTask = new SubmitPathPaperRequest(this, TYPE_COMPLETE, selectedPaths);
			completeTask.start();
		}
	}

	/**
	 * Each call replaces levelTask, and its result arrives in onTaskComplete under TYPE_LEVEL.
	 */
	private void loadLevels(int course){
		showLoading();
		levelTask = new PathPaperRequest(this, TYPE_LEVEL, course);
		levelTask.start();
	}
	
	@Override
	public void onTaskComplete(short result) {
		// The result packs a request code and an outcome type. Outcome 0 is success,
		// TYPE_NET_ERROR shows the server message, TYPE_SERVER_ERROR shows the logout message and
		// sends event 100, and anything else is a network error.
		switch (ApiResponse.getCode(result)) {
		case TYPE_LEVEL:
			hideLoading();
			switch (ApiResponse.getType(result)) {
			case 0:
				selectedPaths = levelTask.paths;
				// A new adapter replaces whatever the level list showed before, so picking another
				// subject swaps the options.
				pathAdapter = new SelectPathAdapter(selectedPaths);
				levelList.setAdapter(pathAdapter);
				break;
			case ApiResponse.TYPE_NET_ERROR:
				showToast(levelTask.message);
				break;
			case ApiResponse.TYPE_SERVER_ERROR:
				showToast(R.string.gen_logout);
				sendEvent((short) 100);
				break;
			default:
				showToast(R.string.gen_network_error);
				break;
			}
			break;
		case TYPE_COMPLETE:
			hideLoading();
			switch (ApiResponse.getType(result)) {
			case 0:
				// These steps run only on a successful submit. Any failure keeps the page open so
				// the user can submit again.
				UserInfo.getInstance().removeCurrentSubject();
				UserStore.saveNoPathSubjects(activity);
				finishActivity();
				break;
			case ApiResponse.TYPE_NET_ERROR:
				showToast(completeTask.message);
				break;
			case ApiResponse.TYPE_SERVER_ERROR:
				showToast(R.string.gen_logout);
				sendEvent((short) 100);
				break;
			default:
				showToast(R.string.gen_network_error);
				break;
			}
			break;
		}
	}

	@Override
	public boolean canGoBack() {
		
		// Back navigation is refused while pathPicking is set.
		return !pathPicking;
	}

	@Override
	public void release() {
		
		CommonUtil.release(completeTask, levelTask);
		// Clearing the flag makes the next opening start at the subject list.
		pathPicking = false;
	}

	@Override
	public void onUIEvent(short type, Object... args) {
		switch (type) {
		case 23:
			SubjectItem item = (SubjectItem) args[0];
			// Subject id 258 ends the flow at once and sends no level request.
			if(item.getSubjectId() == 258){
				finishActivity();
			}else{
				levelText.setText(item.getSubjectName());
				// Moves from the subject page to the level page, the same child the pathPicking
				// branch shows directly.
				flipper.showNext();
				loadLevels(item.getSubjectId());
			}
			break;

		}

	}

}
