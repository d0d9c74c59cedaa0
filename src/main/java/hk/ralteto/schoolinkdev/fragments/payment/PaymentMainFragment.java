/*
 * Chooses whose payment information to show: first the default user, when that user may view class
 * payments or make payments, then each related user. With two or more names it lists them in arrow
 * rows and opens the chosen entry on tap. With one name or none it skips the list and shows the
 * matching page at once. onItemClick depends on userNames and relatedUsers, both built in
 * onActivityCreated, keeping the same order.
 */
package hk.ralteto.schoolinkdev.fragments.payment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.adapters.CommonListArrowAdapter;
import hk.ralteto.schoolinkdev.base.BaseCommonListFragment;
import hk.ralteto.schoolinkdev.models.AppUser;

import java.util.ArrayList;
import java.util.List;

public class PaymentMainFragment extends BaseCommonListFragment {

	public AppUser currentUser;
	public ArrayList userNames;
	public List<AppUser> relatedUsers;

	/**
	 * Passes only the user's ID, and PaymentBalanceFragment loads the user again from that ID.
	 */
	public void openBalance(AppUser user) {
		Bundle bundle = new Bundle();
		bundle.putInt("userID", user.userID);
		PaymentBalanceFragment f = new PaymentBalanceFragment();
		f.setArguments(bundle);
		pushFragment(f);		
	}

	@Override
	public void onResume() {
		super.onResume();
		setTitle(R.string.menu_account_balance);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// currentUser must be set before onItemClick runs, because its rights decide how list
		// positions map to users.
		currentUser = AppUser.getDefaultUser();
		userNames = new ArrayList();
		if(currentUser.canViewClassPayment()||currentUser.canMakePayment()){
						
			userNames.add(currentUser.getName());
		}
		relatedUsers=AppUser.getRelatedUsers();
		for (AppUser user:relatedUsers){
			userNames.add(user.getName());
		}

		if (userNames.size() > 1) {

			listView.setAdapter(new CommonListArrowAdapter(getActivity(), userNames));
		} else {

			// Only one entry: open it directly instead of showing a list
			if (currentUser.canViewClassPayment()) {
				if (canGoBack())
					replaceFragment(new PaymentClassFragment());
				else
					switchFragment(new PaymentClassFragment());

			} else {
				// Without class-payment rights the single entry's balance opens: the current user's
				// when listed (or nobody is), else the one related user's.
				Bundle bundle = new Bundle();
				// Example: a default user with neither right and one related child gives a
				// userNames size of 1 and a relatedUsers of [child], so the child's ID is passed.
				// With no related users and no rights the list is empty, and the current user's ID
				// is used.
				bundle.putInt("userID", currentUser.canMakePayment() || relatedUsers.isEmpty() ? currentUser.userID : relatedUsers.get(0).userID);
				PaymentBalanceFragment f = new PaymentBalanceFragment();
				f.setArguments(bundle);
				if (canGoBack())
					replaceFragment(f);
				else
					switchFragment(f);

			}
		}

	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// When the current user is listed, it occupies the first row
		if (currentUser.canViewClassPayment() || currentUser.canMakePayment()) {
			if (position == 0) {
				if (currentUser.canViewClassPayment()) {
					pushFragment(new PaymentClassFragment());
				} else {
					openBalance(currentUser);
				}
			} else {
				// Example: with the current user listed and two related users, position 2 maps to
				// relatedUsers.get(1).
				openBalance(relatedUsers.get(position - 1));
			}
		} else {
			openBalance(relatedUsers.get(position));
		}

	}
}
