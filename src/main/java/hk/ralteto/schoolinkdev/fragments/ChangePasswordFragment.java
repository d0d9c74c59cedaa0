package hk.ralteto.schoolinkdev.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonObject;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseFragment;
import hk.ralteto.schoolinkdev.helpers.APIHelper;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.network.APIHttpClient;

import java.util.WeakHashMap;

/**
 * Validates the password fields, posts the encoded passwords, and returns to the landing screen on
 * success.
 */
public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener {

	public EditText currentPasswordField, newPasswordField, confirmPasswordField;
	public Button sendButton;
	/**
	 * Must be set before the view is created; when false the skip button is hidden and has no
	 * listener.
	 */
	public boolean skipAllowed = false;
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_change_password, container, false);
	}
	
	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		currentPasswordField = view.findViewById(R.id.currentPassword);
		newPasswordField = view.findViewById(R.id.newPassword);
		confirmPasswordField = view.findViewById(R.id.confirmPassword);
		
		sendButton = view.findViewById(R.id.sendButton);
		sendButton.setOnClickListener(this);
		UIHelpers.setButtonStyle(sendButton, getContext());

		Button skipButton = view.findViewById(R.id.skipButton);
		if (skipAllowed) {
			skipButton.setOnClickListener(this);
		} else {
			skipButton.setVisibility(View.GONE);
		}
	}
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setTitle(R.string.change_password_title);
	}

	@Override
	public final void onClick(View v) {
		if (v.getId() == R.id.sendButton) {
			String currentPassword = currentPasswordField.getText().toString();
			String newPassword = newPasswordField.getText().toString();
			String confirmPassword = confirmPasswordField.getText().toString();
			
			// Checks run in field order and stop at the first failure, so only one error dialog is
			// shown at a time.
			if (currentPassword.isEmpty()) {
				UIHelpers.showMessageDialog(getActivity(), R.string.error_title, R.string.change_password_current_password_hint, null);
				return;
			}
			
			if (newPassword.isEmpty()) {
				UIHelpers.showMessageDialog(getActivity(), R.string.error_title, R.string.change_password_new_password_hint, null);
				return;
			}
			
			if (confirmPassword.isEmpty()) {
				UIHelpers.showMessageDialog(getActivity(), R.string.error_title, R.string.change_password_confirm_password_hint, null);
				return;
			}
			
			if (!confirmPassword.equals(newPassword)) {
				UIHelpers.showMessageDialog(getActivity(), R.string.error_title, R.string.change_password_confirm_password_mismatch, null);
				return;
			}
			
			// The button stays disabled until either callback re-enables it, which blocks a double
			// submit while the request runs.
			sendButton.setEnabled(false);
			showProgress();
			
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(confirmPasswordField.getWindowToken(), 0); //Hide keyboard
			
			WeakHashMap<String, String> parameters = new WeakHashMap<String, String>();
			parameters.put("userID", Integer.toString(AppUser.getDefaultUser().userID));
			// The fields are read again instead of using the local strings; all three values go
			// through encodePassword before sending.
			parameters.put("currentPassword", APIHelper.encodePassword(currentPasswordField.getText().toString()));
			parameters.put("newPassword", APIHelper.encodePassword(newPasswordField.getText().toString()));
			parameters.put("confirmPassword", APIHelper.encodePassword(confirmPasswordField.getText().toString()));
			
			APIHttpClient.post("/api/changePassword", parameters, new APIHttpClient.FutureCallback() {
				
				@Override
				public void onGetData(int responseCode, Object data) {
					JsonObject json = (JsonObject)data;
					
					// Any non-200 response counts as failure. Only the success dialog's button
					// continues to the landing screen.
					if (responseCode == 200)
						UIHelpers.showMessageDialog(getActivity(), R.string.change_password_title, R.string.change_password_sucess_message, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								goToLanding();
							}
						});
					else
						UIHelpers.showMessageDialog(getActivity(), R.string.error_title, R.string.change_password_failed_message, null);
					
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							sendButton.setEnabled(true);
							hideProgress();
						}
					});
				}
				
				@Override
				public void onException(int responseCode, Exception e) {
					e.printStackTrace();
					
					// A 403 here is treated as a rejected password change, not an expired session.
					if (responseCode == 403)
						UIHelpers.showMessageDialog(getActivity(), R.string.error_title, R.string.change_password_failed_message, null);
					else
						UIHelpers.showMessageDialog(getActivity(), R.string.network_error_title, R.string.network_error_message, null);
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							sendButton.setEnabled(true);
							hideProgress();
						}
					});
				}
			});
		} else if (v.getId() == R.id.skipButton) {
			goToLanding();
		}
	}
}
