/*
 * Lists every page returned by Pages.findAllPages(true) as the top level of the page tree, and
 * routes a tap the same way as PageListFragment. A page with children opens a PageListFragment for
 * it, and a leaf page opens either its link through an ACTION_VIEW intent or a PagesFragment
 * inside the app. Unlike the nested list, this fragment looks up the ListView in onViewCreated,
 * which runs before onActivityCreated, so the field is set by the time the adapter is attached.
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
import hk.ralteto.schoolinkdev.adapters.PagesAdapter;
import hk.ralteto.schoolinkdev.base.BaseListFragment;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.models.Pages;

import java.util.List;

public class PublicPageListFragment extends BaseListFragment implements AdapterView.OnItemClickListener {

	public ListView listView;
	public List pages;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		pages = Pages.findAllPages(true);
		listView.setAdapter(new PagesAdapter(getActivity(), pages));
		listView.setOnItemClickListener(this);
		UIHelpers.setAppBackground(getActivity(), listView);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list_pages, null);
	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the same list that was given to the adapter, so the item cast here
		// matches the row that was tapped.
		Pages page = (Pages) pages.get(position);	
	
		if (Pages.findSubPages(page.pageID).size() > 0) {
			Bundle bundle = new Bundle();
			bundle.putInt("parentPageID", page.pageID);
			PageListFragment f = new PageListFragment();
			f.setArguments(bundle);
			pushFragment(f);		
		} else {
			if (page.openInApp == false) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getPageLink()));
				this.startActivity(intent);
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("pageID", page.pageID);
				PagesFragment f = new PagesFragment();
				f.setArguments(bundle);
				pushFragment(f);			
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		listView = (ListView) view.findViewById(android.R.id.list);
	}
	
}
