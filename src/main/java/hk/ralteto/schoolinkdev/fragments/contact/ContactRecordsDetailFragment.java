package hk.ralteto.schoolinkdev.fragments.contact;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseFragment;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.ContactRecords;
import hk.ralteto.schoolinkdev.network.APIHttpClient;

import java.util.Collections;

/**
 * Shows one locally stored record, picked by the "recordID" argument, and lets a permitted user
 * mark it read.
 */
public class ContactRecordsDetailFragment extends BaseFragment implements View.OnClickListener {
    public AppUser user;
    public int recordId;

    public ContactRecords contactRecord;

    public Button markReadButton;
    public ImageView attachmentView;
    public TextView lastUpdatedView;
    public TextView contentView;
    public TextView relatedUserView;

    public DisplayImageOptions displayOptions;
    public final ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle(R.string.contact_records_history_title);

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(false);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        displayOptions = builder.build();

        user = AppUser.getDefaultUser();

        // Bundle.getInt gives 0 when "recordID" is missing; the record found is used below without
        // a null check.
        recordId = getArguments().getInt("recordID");
        contactRecord = ContactRecords.findRecord(recordId);

        // The views were found in onCreateView, which runs before onActivityCreated.
        relatedUserView.setText(contactRecord.relatedUser);
        lastUpdatedView.setText(contactRecord.lastUpdateTime);
        contentView.setText(contactRecord.content);

        if (contactRecord.isRead() || user.canViewContactRecord() == false) {
            // read or this account cannot confirm the record
            markReadButton.setVisibility(View.GONE);
        }else {
            markReadButton.setOnClickListener(this);
        }

        // With no attachment, the image view stays empty and nothing is requested.
        if (contactRecord.attachmentFile != null && contactRecord.attachmentFile.equals("") == false) {
            String imagePath = APIHttpClient.getAbsoluteUrl(contactRecord.attachmentFile);
            imageLoader.displayImage(imagePath, attachmentView, displayOptions);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_contact_record_detail, null);

        relatedUserView = mainView.findViewById(R.id.relatedUserName);
        contentView = mainView.findViewById(R.id.content);
        attachmentView = mainView.findViewById(R.id.attachment);
        lastUpdatedView = mainView.findViewById(R.id.lastUpdateTime);
        markReadButton = mainView.findViewById(R.id.markReadButton);
        UIHelpers.setButtonStyle(markReadButton, getContext());

        return mainView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.markReadButton) {
            UIHelpers.showConfirmDialog(getActivity(), R.string.contact_records_detail_button, R.string.contact_records_confirm_mark, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The local mark is made first and its result decides the button; the server
                    // request runs alongside it.
                    boolean succeed = contactRecord.markAsRead();
                    // the server keeps the mark too: the next records fetch stores its copy again
                    APIHttpClient.post("/api/contactMarkRead", Collections.singletonMap("recordID", Integer.toString(recordId)), new APIHttpClient.FutureCallback() {
                        @Override
                        public void onGetData(int statusCode, Object data) {
                        }

                        @Override
                        public void onException(int statusCode, Exception e) {
                        }
                    });
                    // The button follows the local result only; the request's outcome is not
                    // awaited, and both of its callbacks do nothing.
                    if (succeed) {
                        runOnUiThread(() -> markReadButton.setVisibility(View.GONE));
                    }
                }
            });
        }
    }
}
