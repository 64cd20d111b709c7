/*
 * Base fragment that stores the attached activity in mActivity and toggles visibility of the view
 * field, which subclasses must assign before showView or hideView.
 */
package cn.beldavel.ihoo.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;

public class IFragment extends Fragment {

	public Activity mActivity;
	public View view;

	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = getActivity();
	}

	public void showView() {
		view.setVisibility(View.VISIBLE);
	}

	public void hideView() {
		view.setVisibility(View.GONE);
	}
	
}
