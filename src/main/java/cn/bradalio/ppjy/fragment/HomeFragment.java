/*
 * Shows the family tab's three rows, and each tap opens one activity. rl_list1 opens
 * FamilyActivity, rl_list2 opens FamilyLocationActivity and rl_list3 opens TurboRunActivity. The
 * fragment itself is the click listener for all three rows.
 */
package cn.bradalio.ppjy.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.activity.FamilyActivity;
import cn.bradalio.ppjy.activity.FamilyLocationActivity;
import cn.bradalio.ppjy.activity.TurboRunActivity;

/**
 * 家庭Tab:家庭摄像头、家人位置、疯狂跑
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with a null parent, so the XML root's layout parameters are
		// ignored.
		View view = inflater.inflate(R.layout.fragment_home02, null);
		view.findViewById(R.id.rl_list1).setOnClickListener(this);
		view.findViewById(R.id.rl_list2).setOnClickListener(this);
		view.findViewById(R.id.rl_list3).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Ids other than the three rows fall through and do nothing.
		switch (v.getId()) {
		case R.id.rl_list1:
			startActivity(new Intent(getActivity(), FamilyActivity.class));
			break;
		case R.id.rl_list2:
			startActivity(new Intent(getActivity(), FamilyLocationActivity.class));
			break;
		case R.id.rl_list3:
			startActivity(new Intent(getActivity(), TurboRunActivity.class));
			break;
		}
	}
}
