/*
 * Shows the child pages of the page whose ID arrives in the "parentPageID" argument, and routes a
 * tap on one of them. The ListView is captured in onCreateView, so it exists when
 * onActivityCreated loads the children into a PagesAdapter. A tap does one of three things: it
 * opens another instance of this fragment one level deeper, opens the page's link outside the app,
 * or opens PagesFragment for the page.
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
import hk.ralteto.schoolinkdev.models.Pages;

import java.util.List;

public class PageListFragment extends BaseListFragment implements AdapterView.OnItemClickListener {

	public ListView listView;
	public Pages currentPage;
	public List subPages;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
		
		Bundle bundle = getArguments();

		// The parent page is kept only so onResume can show its title.
		currentPage = Pages.findPage(this.getArguments().getInt("parentPageID"));

		subPages = Pages.findSubPages(bundle.getInt("parentPageID"));
		listView.setAdapter(new PagesAdapter(getActivity(), subPages));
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

		Pages page = (Pages) subPages.get(position);

		// A page with children of its own is a branch, so drilling in reuses this fragment with
		// that page as the new parent, and nesting of any depth works.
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
				PagesFragment f=new PagesFragment();
				f.setArguments(bundle);
				pushFragment(f);	
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	
		setTitleText(currentPage.getPageTitle());

	}

}
