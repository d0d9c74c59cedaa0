/*
 * Reuses the forgotten-password form flow for a technical support enquiry. It inherits the
 * channel-based field hiding, the confirmation dialog and the submission wiring. It changes only
 * the layout, the enquiryType tag, one extra field and the screen title.
 */
package hk.ralteto.schoolinkdev.fragments.general;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.emmasuzuki.easyform.EasyTextInputLayout;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;

import okhttp3.FormBody;

public class TechnicalSupportFragment extends ForgetPasswordFragment implements View.OnClickListener {
    public EasyTextInputLayout technicalSupportInput;

    @Override
    public final String getEnquiryType() {
        return "technical";
    }

    @Override
    public final FormBody.Builder buildFormBody() {
        // The parent appends its seven fields, with enquiryType set to "technical" through the
        // override. technicalSupport is then added last.
        FormBody.Builder formBuilder = super.buildFormBody();
        formBuilder.add("technicalSupport", technicalSupportInput.getEditText().getText().toString());
        return formBuilder;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This layout must contain every ID the parent binds, because the inherited
        // onActivityCreated and buildFormBody dereference those fields. The extra input is bound
        // only here.
        View rootView = inflater.inflate(R.layout.fragment_technical_support, container, false);
        studentNameInput = rootView.findViewById(R.id.studentName);
        studentClassInput = rootView.findViewById(R.id.studentClass);
        parentNameInput = rootView.findViewById(R.id.parentName);
        parentMobileInput = rootView.findViewById(R.id.parentMobilePhone);
        parentEmailInput = rootView.findViewById(R.id.parentEmail);
        usernameInput = rootView.findViewById(R.id.username);
        submitButton = rootView.findViewById(R.id.submitButton);
        technicalSupportInput = rootView.findViewById(R.id.technicalSupport);
        UIHelpers.setButtonStyle(submitButton, getContext());
        return rootView;
    }

    @Override
    public final void onResume() {
        // super.onResume sets the forgotten-password title first, and this call then replaces it.
        // Reversing the two lines would leave the wrong title.
        super.onResume();
        setTitle(R.string.login_fragment_technical_support_button);
    }
}
