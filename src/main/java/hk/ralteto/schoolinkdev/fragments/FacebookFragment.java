package hk.ralteto.schoolinkdev.fragments;

import android.os.Bundle;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseWebFragment;

/**
 * Opens the school's Facebook page, given as the "FB_URL" argument, in the web view.
 */
public class FacebookFragment extends BaseWebFragment {
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setTitle(R.string.school_facebook);
		
		String url = this.getArguments().getString("FB_URL");
		// The flag is set before loading so the base web fragment treats this as a link load.
		loadFromLink = true;
		webView.loadUrl(url);
	}	
}
