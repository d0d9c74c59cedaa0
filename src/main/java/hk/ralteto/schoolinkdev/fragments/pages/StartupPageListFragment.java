/*
 * Shows the children of the StartupPage whose ID arrives in "parentPageID" through a
 * StartupPageAdapter, and routes taps among them. It mirrors PageListFragment but works only on
 * StartupPage. A child with its own children opens another StartupPageListFragment one level down.
 * A leaf opens its link with an ACTION_VIEW intent when openInApp is false, and otherwise opens
 * StartupPageFragment with that page's "pageID". The ListView is set in onCreateView before
 * onActivityCreated fills it.
 */
package hk.ralteto.schoolinkdev.fragments.pages;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.adapters.StartupPageAdapter;
import hk.ralteto.schoolinkdev.base.BaseListFragment;
import hk.ralteto.schoolinkdev.models.StartupPage;

import java.util.List;

public class StartupPageListFragment extends BaseListFragment implements AdapterView.OnItemClickListener {

	public ListView listView;
	public List subPages;
	public StartupPage currentPage;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Bundle bundle = getArguments();
		
		currentPage = StartupPage.findPage(this.getArguments().getInt("parentPageID"));
		
		subPages = StartupPage.findSubPages(bundle.getInt("parentPageID"));
		listView.setAdapter(new StartupPageAdapter(getActivity(), subPages));
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.list_pages, null);
		listView = (ListView) root.findViewById(android.R.id.list);
		return root;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		StartupPage page = (StartupPage) subPages.get(position);		
		// Children are looked up again at tap time instead of being cached, so the branch test
		// reflects what findSubPages returns at that moment.
		if (StartupPage.findSubPages(page.pageID).size() > 0) {
			Bundle bundle = new Bundle();
			bundle.putInt("parentPageID", page.pageID);
			StartupPageListFragment f = new StartupPageListFragment();
			f.setArguments(bundle);
			pushFragment(f);		
		} else {
			if(page.openInApp == false){
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getPageLink()));
				this.startActivity(intent);
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("pageID", page.pageID);
				StartupPageFragment f=new StartupPageFragment();
				f.setArguments(bundle);				
				pushFragment(f);				
			}
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// The title comes from the parent page loaded in onActivityCreated, which runs before
		// onResume.
		setTitleText(currentPage.getPageTitle());		
	}

}
