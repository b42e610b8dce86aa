/*
 * Inflates the activity_st_about layout as this fragment's view and does no further setup.
 */
package com.ellavel.hqrw.other;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqrw.R;

public class NaFragment extends Fragment {
	View main_veiw;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		main_veiw = inflater.inflate(R.layout.activity_st_about, null);
		return main_veiw;
	}
}
