/*
 * Shows the "more" panel of the multi-device video screen and forwards its screenshot and playback
 * buttons to the host activity.
 */
package com.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrator.hdprocloud.R;
import com.util.ViewUtil;

public class FragmentMore extends Fragment {
	private View mView;
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_more, null);
		return mView;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		// Listeners are attached here, once mView exists; the host must be
		// MaVideoManageMultiDevActivity or the casts below throw ClassCastException.
		ViewUtil.setViewListener(mView, R.id.btn_pic_screen, m_listener);
		ViewUtil.setViewListener(mView, R.id.btn_playback, m_listener);
		super.onActivityCreated(savedInstanceState);
	}
	
	View.OnClickListener m_listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			int id = v.getId();
			switch (id) 
			{
			case R.id.btn_playback:
				// getActivity() is null once the fragment is detached, so a late click does
				// nothing.
				if (getActivity() != null) 
				{
					((MaVideoManageMultiDevActivity)getActivity()).setPlayback();
				}
				break;
			case R.id.btn_pic_screen:
				if (getActivity() != null) 
				{
					((MaVideoManageMultiDevActivity)getActivity()).setTakePicture();
				}
				break;
			default:
				break;
			}
		}
	};
}
