/*
 * Base for form screens built on the qmbform library: getFormStyles supplies text appearances and
 * colours keyed by name, and values holds Value objects keyed by tag, which getFormValue reads
 * back. The instance is retained across configuration changes, so the values map survives them.
 * The soft keyboard is set to pan while the screen is resumed and hidden when it pauses.
 */
package hk.ralteto.schoolinkdev.base;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.quemb.qmbform.FormManager;
import com.quemb.qmbform.descriptor.FormDescriptor;
import com.quemb.qmbform.descriptor.Value;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;

import java.util.HashMap;

public class BaseFormFragment extends BaseImagePickerFragment {

    public ListView listView;
    public FormDescriptor formDescriptor;
    public FormManager formManager;
    public final HashMap values = new HashMap();

    public BaseFormFragment() {}

    /**
     * Builds a new map on each call: fixed appearances for section, footer, label, value and
     * button text, black for labels, and the arrow colour for values, section and footer labels.
     * Both disabled colours come from the disabled colour resource, resolved with the activity's
     * theme. The fragment must be attached, since this reads its activity and resources.
     */
    public HashMap getFormStyles() {
        HashMap formStyles = new HashMap();

        formStyles.put("FORM_APPEARANCE_SECTION", R.style.TextAppearance_Form_Section);
        formStyles.put("FORM_APPEARANCE_FOOTER", R.style.TextAppearance_Form_Footer);
        formStyles.put("FORM_APPEARANCE_TEXT_LABEL", R.style.TextAppearance_Form_Label);
        formStyles.put("FORM_APPEARANCE_TEXT_VALUE", R.style.TextAppearance_Form_Value);
        formStyles.put("FORM_APPEARANCE_BUTTON", R.style.TextAppearance_Form_Button);

        formStyles.put("FORM_COLOR_LABEL", Color.BLACK);
        formStyles.put("FORM_COLOR_VALUE", UIHelpers.getArrowColor(getActivity()));
        formStyles.put("FORM_SECTION_COLOR_LABEL", UIHelpers.getArrowColor(getContext()));
        formStyles.put("FORM_FOOTER_COLOR_LABEL", UIHelpers.getArrowColor(getContext()));

        formStyles.put("FORM_COLOR_LABEL_DISABLED", ResourcesCompat.getColor(getResources(), R.color.disabled, getActivity().getTheme()));
        formStyles.put("FORM_COLOR_VALUE_DISABLED", ResourcesCompat.getColor(getResources(), R.color.disabled, getActivity().getTheme()));
        return formStyles;
    }

    @Override
    public void onGetImage(String url) { }

    /**
     * Returns null when the tag has no entry, the same result as a tag that maps to null.
     */
    public final Value getFormValue(String tag) {
        HashMap values = this.values;
        if (values.containsKey(tag)) {
            return (Value)values.get(tag);
        } else {
            return null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance, and with it the values map, across configuration changes instead of
        // recreating it.
        setRetainInstance(true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_booking_form, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard when leaving the screen; onResume switches back to pan mode, which
        // keeps the focused field visible above the keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The form layout must give its list the android.R.id.list ID, or listView stays null.
        listView = view.findViewById(android.R.id.list);
    }
}
