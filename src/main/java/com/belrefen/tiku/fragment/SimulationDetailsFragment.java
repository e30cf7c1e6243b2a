/*
 * Shows the practice topic's questions in the grid inherited from TopicGridFragment, with a
 * coloured title bar and a catalogue built from the topic's path. onResume marks the grid item
 * whose question id matches the practice state's currentQuestion as checked, unmarks the rest and
 * clears currentQuestion.
 */
package com.belrefen.tiku.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrefen.common.util.AppEnvironment;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.model.Question;

import java.util.List;

public class SimulationDetailsFragment extends TopicGridFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.tk_fm_simulation_details;
	}

	
	@Override
	public void loadData() {
		// topic is set before super.loadData runs; showCatalogue reads its path afterwards.
		super.topic = ExamState.getPractice().topic;
		super.loadData();
		titleText.setTextColor(getResources().getColor(R.color.white));
		titleBar.setBackgroundResource(R.color.app_main_color);
		createBackButton();
		// Adds 15 density-scaled pixels above and below the grid, e.g. 30px at density 2.
		gridView.setPadding(0, (int)(15*AppEnvironment.density), 0,(int)(15*AppEnvironment.density));
		showCatalogue();
	}
	
	private void showCatalogue(){
		int padding = (int) (10 * AppEnvironment.density);
		List<String> catalogues = super.topic.path;
		if(catalogues!=null&&catalogues.size()>0){
			LinearLayout catalogueLayout = (LinearLayout) pageRoot.findViewById(R.id.tk_simulation_catalogue);
			// Old rows are removed first so calling this again does not duplicate them.
			catalogueLayout.removeAllViews();
			for(int i=0;i<catalogues.size();i++){
				String catalogue = catalogues.get(i);
				// The first path entry becomes the title; each later entry adds a text row and a
				// divider, so a path of 3 entries adds 2 rows and 2 dividers.
				if(i==0){
					titleText.setText(catalogue);
				}else{
					TextView textView = new TextView(activity);
					textView.setText(catalogue);
					textView.setTextColor(getResources().getColor(R.color.gen_txt_normal_content));
					textView.setTextSize(14);
					textView.setPadding((int)(15*AppEnvironment.density), padding, padding, padding);
					catalogueLayout.addView(textView);
					
					View view = new View(activity);
					// -1 is MATCH_PARENT, giving a full-width divider 1px high.
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1,1);
					view.setLayoutParams(layoutParams);
					view.setBackgroundColor(0xffe0e0e0);
					catalogueLayout.addView(view);
				}
			}
		}
		
	}
	
	@Override
	public void onResume() {

		super.onResume();
		Question curQt = ExamState.getPractice().currentQuestion;

		if (curQt != null && adapter != null) {
			// Cleared so a later resume without a new selection leaves the check marks alone.
			ExamState.getPractice().currentQuestion = null;

			int sz = adapter.getCount();
			Question item;
			for (int i = 0; i < sz; i++) {
				item = (Question) adapter.getItem(i);
				if (item.getQuestionId() != curQt.getQuestionId()) {
					item.checked = false;
				} else {
					item.checked = true;
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.gen_btn_topleft:
			if (canGoBack())
				finishActivity();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean canGoBack() {

		return true;
	}

	
}
