/*
 * Lists the cities from a string array, narrows the list as the user types and saves the city that
 * is tapped. A tap stores the city in a field and starts the save request. onTaskComplete copies
 * that field into UserInfo only when the server reports success, then closes the page.
 */
package com.belrefen.account.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.belrefen.a.model.UserInfo;
import com.belrefen.account.request.SaveCityRequest;
import com.belrefen.common.base.BaseTitleFragment;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.util.http.RequestContext;
import com.ixberix.tiku.cfa.R;

/**
 * 城市选择: a city list filtered by the name typed; a tap saves the city.
 */
public class CityFragment extends BaseTitleFragment implements RequestContext, TextWatcher,
		AdapterView.OnItemClickListener {

	private static final short REQ_SAVE = 1;

	private ArrayAdapter<String> adapter;
	private SaveCityRequest saveRequest;
	/**
	 * City sent with the last save request, kept so the result handler stores the same value.
	 */
	private String city;

	@Override
	public void loadData() {
		setTitle(R.string.ac_city);
		createBackButton();
		adapter = new ArrayAdapter<String>(activity, R.layout.ac_item_city,
				getResources().getStringArray(R.array.ac_cities));
		ListView list = (ListView) pageRoot.findViewById(R.id.ac_city_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		((EditText) pageRoot.findViewById(R.id.ac_city_search)).addTextChangedListener(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ac_fm_city;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.gen_btn_topleft) {
			finishActivity();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ArrayAdapter returns items from its filtered list, so the tapped position matches the
		// visible row even after typing has narrowed it.
		city = adapter.getItem(position);
		showLoading();
		saveRequest = new SaveCityRequest(city, this, REQ_SAVE);
		saveRequest.start();
	}

	@Override
	public void onTaskComplete(short code) {
		hideLoading();
		showToast(saveRequest.getRet());
		// SaveCityRequest reads status as text
		if ("100".equals(saveRequest.getStatus())) {
			UserInfo.getInstance().setCity(city);
			UserInfo.getInstance().saveUser(activity);
			finishActivity();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs on every change of the search text. ArrayAdapter filters asynchronously and
		// refreshes the list when it is done.
		adapter.getFilter().filter(s);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void release() {
		CommonUtil.release(saveRequest);
	}
}
