/*
 * Shows the talk panel of the multi-device video screen and forwards its talk-back and audio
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

public class FragmentTalk extends Fragment {
	private View m_view;
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		m_view = inflater.inflate(R.layout.fragment_talk, null);
		return m_view;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		// Both buttons share one listener that tells them apart by view id; the host must be
		// MaVideoManageMultiDevActivity or the casts below throw ClassCastException.
		ViewUtil.setViewListener(m_view, R.id.btn_talk, m_listener);
		ViewUtil.setViewListener(m_view, R.id.btn_audio2, m_listener);		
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
			case R.id.btn_talk:
				// getActivity() is null once the fragment is detached, so a late click does
				// nothing.
				if (getActivity() != null) 
				{
					((MaVideoManageMultiDevActivity)getActivity()).setTalkBack();
				}
				break;

			// This case has no break and continues into default, which only breaks, so nothing
			// else runs.
			case R.id.btn_audio2:
				if (getActivity() != null) 
				{
					((MaVideoManageMultiDevActivity)getActivity()).setAudio();
				}
			default:
				break;
			}
		}
	};
}
