/*
 * Lists the default user's classes and opens a student list for the tapped class.
 * onActivityCreated creates an empty list, shows progress and asks AppManager for the classes,
 * passing a PortfolioClassFragment$1 callback. When loading ends, classList and classAdapter are
 * filled and bound from outside this class. Tapping a row puts that Classes object into the
 * arguments of a pushed PortfolioClassStudentsFragment.
 */
package hk.ralteto.schoolinkdev.fragments.portfolio;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.adapters.ObjectListArrowAdapter;
import hk.ralteto.schoolinkdev.base.BaseCommonListFragment;
import hk.ralteto.schoolinkdev.managers.AppManager;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.account.Classes;

import java.util.ArrayList;

public class PortfolioClassFragment extends BaseCommonListFragment {
	public ObjectListArrowAdapter classAdapter;
	public ArrayList classList;

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		AppUser defaultUser = AppUser.getDefaultUser();

		// The list must exist before the request starts, because the loaded runnable and the click
		// handler both read it.
		this.classList = new ArrayList();
		showProgress();

		AppManager.getClasses(defaultUser.userID, new PortfolioClassFragment$1(this));
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		// position indexes classList directly, so it relies on the adapter being built over this
		// same list in the same order.
		Classes c = (Classes) classList.get(position);

		Bundle args = new Bundle();
		args.putSerializable("class", c);

		PortfolioClassStudentsFragment studentsFragment = new PortfolioClassStudentsFragment();
		studentsFragment.setArguments(args);
		pushFragment(studentsFragment);
	}

	@Override
	public final void onResume() {
		super.onResume();
		setTitle(R.string.portfolio_view_student_records);
	}
}
