/*
 * Shows a PDF in the base class's web viewer, taking the address and display name from the "url"
 * and "fileName" arguments, and offers an open-in menu action. With no arguments, or when
 * showPdfViewer throws UnsupportedEncodingException, it shows a toast and pops itself.
 */
package hk.ralteto.schoolinkdev.fragments.pdf;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseWebFragment;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;

import java.io.UnsupportedEncodingException;

public class PdfReaderFragment extends BaseWebFragment {

    public static final int DEFAULT_VALUE = 0;

    public String pdfUrl;
    public String fileName;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            Bundle data = getArguments();
            try {
                pdfUrl = data.getString("url");
                // If this throws UnsupportedEncodingException, the catch shows a toast and pops
                // the fragment.
                showPdfViewer(pdfUrl);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                UIHelpers.showToast(getActivity(), "No PDF File is supplied");
                popFragment();
            }
            setTitle(data.getString("fileName"));
            fileName = data.getString("fileName");
        } else {
            UIHelpers.showToast(getActivity(), "No PDF File is supplied");
            popFragment();
        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.pdf, menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.open_in) {
            // Uses the url and name stored in onActivityCreated; both are null if the fragment
            // received no arguments.
            openFile(pdfUrl, fileName, true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The options menu is turned off on pause and back on in onResume, so the open-in item
        // shows only while this fragment is resumed.
        setHasOptionsMenu(false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        setHasOptionsMenu(true);
    }
}
