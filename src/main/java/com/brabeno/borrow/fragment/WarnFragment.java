/*
 * Shows borrower details for a project, read from a JSON string stored under "userdata" in the
 * application's project parameters. initViews binds the text views once the activity exists. Each
 * time the fragment becomes visible, the JSON is parsed again and its fields are written into
 * those views.
 */
package com.brabeno.borrow.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brabeno.borrow.BorrowApplication;
import com.brabeno.borrow.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WarnFragment extends BaseFragment {
	private TextView name,age,merry,company,companyName,companyscale,status,income,education,mDepict;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_warn, container,false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}
	
	
	
	private void initViews() {
		name = (TextView) findViewById(R.id.ProjectDetail_ProjectInfo_name);
		age = (TextView) findViewById(R.id.ProjectDetail_ProjectInfo_age);
		merry = (TextView) findViewById(R.id.ProjectDetail_maximum_merry);
		company = (TextView) findViewById(R.id.ProjectDetail_ProjectInfo_company);
		companyName = (TextView) findViewById(R.id.ProjectDetail_ProjectInfo_companyName);
		companyscale = (TextView) findViewById(R.id.ProjectDetail_ProjectInfo_companyscale);
		status = (TextView) findViewById(R.id.ProjectDetail_ProjectInfo_status);
		income = (TextView) findViewById(R.id.ProjectDetail_ProjectInfo_income);
		education = (TextView) findViewById(R.id.ProjectDetail_ProjectInfo_educa);
		mDepict = (TextView) findViewById(R.id.depict);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The base class is told first; filling the views relies on initViews having already bound
		// them.
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			Map<String, Object> param = BorrowApplication.getInstance().getProjectParams();
			if (param!=null) {
				String mData = (String) param.get("userdata");
				// An empty string skips parsing and leaves the views as they were.
				if (!mData.isEmpty()) {
					try {
						JSONObject json = new JSONObject(mData);
						// Each getString throws on a missing key, so fields before it are set and
						// the remaining views keep their earlier text.
						name.setText(json.getString("iname"));
						// Age and income get unit suffixes appended from string resources.
						age.setText(json.getString("itage")+getActivity().getResources().getString(R.string.AGE));
						merry.setText(json.getString("imarriage"));
						company.setText(json.getString("industry"));
						companyName.setText(json.getString("icompany"));
						companyscale.setText(json.getString("iscale"));
						status.setText(json.getString("iposition"));
						income.setText(json.getString("income")+getActivity().getResources().getString(R.string.RMB));
						education.setText(json.getString("ieducation"));
						// Eight leading spaces indent the description text.
						mDepict.setText("        "+json.getString("ihouse"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	/**
	 * Only delegates to the base class.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}
}
