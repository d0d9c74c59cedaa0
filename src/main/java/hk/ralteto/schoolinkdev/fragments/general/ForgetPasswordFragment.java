/*
 * Collects a parent's details for a forgotten-password enquiry and, after the user confirms in a
 * dialog, hands this fragment to a SubmitConfirmListener. SubmitResultCallback later reads the
 * fragment back through that listener to report the outcome. onCreateView binds the inputs and the
 * button, and onActivityCreated then hides whichever contact field the customer's delivery channel
 * does not need and wires the button, so the views must be bound before that step. buildFormBody
 * turns the current field text into form fields tagged by getEnquiryType, and a subclass overrides
 * both to reuse the same flow.
 */
package hk.ralteto.schoolinkdev.fragments.general;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.emmasuzuki.easyform.EasyTextInputLayout;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.SelnoNorApplication;
import hk.ralteto.schoolinkdev.base.BaseFragment;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;

import okhttp3.FormBody;

public class ForgetPasswordFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Assigned in onCreateView, by this class or by a subclass's override. onActivityCreated and
     * buildFormBody dereference them, so all of them must be bound first.
     */
    public EasyTextInputLayout studentNameInput;
    public EasyTextInputLayout studentClassInput;
    public EasyTextInputLayout parentNameInput;
    public EasyTextInputLayout parentMobileInput;
    public EasyTextInputLayout parentEmailInput;
    public EasyTextInputLayout usernameInput;
    public Button submitButton;

    // Lets the result callbacks in this package reach the fragment's application
    public static SelnoNorApplication getApplicationFor(ForgetPasswordFragment fragment) {
        return fragment.application;
    }

    /**
     * Returns the same application reference as getApplicationFor; SubmitResultCallback uses both.
     */
    public static SelnoNorApplication getApplicationFrom(ForgetPasswordFragment fragment) {
        return fragment.application;
    }

    /**
     * Sent as the enquiryType form field. TechnicalSupportFragment returns "technical" instead, so
     * the shared buildFormBody tags its fields without being rewritten.
     */
    public String getEnquiryType() {
        return "forgetPassword";
    }

    /**
     * Adds the fields in a fixed order, including any contact field hidden in onActivityCreated,
     * which is still sent with whatever text it holds. It returns the builder rather than a built
     * body, so an override can append more fields before building.
     */
    public FormBody.Builder buildFormBody() {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("studentName", studentNameInput.getEditText().getText().toString());
        formBuilder.add("studentClass", studentClassInput.getEditText().getText().toString());
        formBuilder.add("parentName", parentNameInput.getEditText().getText().toString());
        formBuilder.add("mobilePhone", parentMobileInput.getEditText().getText().toString());
        formBuilder.add("email", parentEmailInput.getEditText().getText().toString());
        formBuilder.add("username", usernameInput.getEditText().getText().toString());
        formBuilder.add("enquiryType", getEnquiryType());
        return formBuilder;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Panning keeps the focused field above the keyboard instead of resizing the window.
        // onDestroy replaces this mode because the activity window outlives the fragment.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The comparisons are exact and case-sensitive. "Email" hides the mobile field, "Mobile
        // Number" hides the email field, and any other value, such as "Both", leaves both visible.
        if (application.getCustomer().forgetPasswordDeliveryChannel.equals("Email")) {
            parentMobileInput.setVisibility(View.GONE);

        }
        if (application.getCustomer().forgetPasswordDeliveryChannel.equals("Mobile Number")) {
            parentEmailInput.setVisibility(View.GONE);
        }
        submitButton.setOnClickListener(this);


    }

    @Override
    public final void onClick(View v) {
        // Submission goes through a confirmation dialog first, and the listener receives this
        // fragment so it can reach the form.
        if (v.getId() == R.id.submitButton) {
            UIHelpers.showConfirmDialog(getActivity(), R.string.contact_form_submit_title,
                    R.string.contact_form_submit_message, new SubmitConfirmListener(this));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_forget_password, container, false);
        studentNameInput = rootView.findViewById(R.id.studentName);
        studentClassInput = rootView.findViewById(R.id.studentClass);
        parentNameInput = rootView.findViewById(R.id.parentName);
        parentMobileInput = rootView.findViewById(R.id.parentMobilePhone);
        parentEmailInput = rootView.findViewById(R.id.parentEmail);
        usernameInput = rootView.findViewById(R.id.username);
        submitButton = rootView.findViewById(R.id.submitButton);
        UIHelpers.setButtonStyle(submitButton, getContext());
        return rootView;
    }

    @Override
    public final void onDestroy() {
        // Resets the shared window's keyboard mode before the fragment is torn down, so later
        // screens do not inherit the pan mode.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume, so returning from a pushed screen restores it. A
        // subclass calls super first and then sets its own title.
        setTitle(R.string.login_fragment_forget_password_button);
    }
}
