/*
 * Shows HTML content in an AlertDialog with an optional title and up to two buttons, all
 * configured from the fragment's argument Bundle. onCreate copies the arguments into fields,
 * onCreateDialog inflates the layout, finds the views and wires the click handlers, and
 * onActivityCreated then loads the HTML into the web view. Link clicks and button presses dismiss
 * the dialog and report to the single static listener.
 */
package hk.ralteto.schoolinkdev.ui.htmldialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.ui.webview.DialogWebView;

public class HtmlDialogFragment extends DialogFragment
{
	/**
	 * Static, so every instance reports to whichever listener was set last. When it is null,
	 * clicks still dismiss the dialog but notify nobody.
	 */
	public static HtmlDialogListener listener;

	public interface HtmlDialogListener
	{
		default void onLinkClicked(String url) {}

		void onPositiveClicked();

		void onNegativeClicked();
	}

	public String		htmlContent;
	public String		title;
	public boolean		showNegativeButton;
	public String		negativeButtonText;
	public boolean		showPositiveButton;
	public String		positiveButtonText;
	public boolean		cancelable;

	public DialogWebView	webView;
	public ProgressBar	progressBar;
	public LinearLayout	buttonRow;

	/**
	 * Runs after onCreateDialog, so webView and progressBar are already assigned here. The HTML is
	 * loaded with no base URL and no history URL.
	 */
	@Override
	public final void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		progressBar.setVisibility(View.INVISIBLE);
		webView.setVisibility(View.VISIBLE);
		webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Arguments must be set before the fragment is created, or this dereference throws. A
		// missing boolean reads as false and a missing string as null; the string under
		// keyHtmlResId is used directly as the HTML markup.
		Bundle arguments = getArguments();
		htmlContent = arguments.getString("keyHtmlResId");
		title = arguments.getString("keyTitle");
		showNegativeButton = arguments.getBoolean("keyShowNegativeButton");
		negativeButtonText = arguments.getString("keyNegativeButtonText");
		showPositiveButton = arguments.getBoolean("keyShowPositiveButton");
		positiveButtonText = arguments.getString("keyPositiveButtonText");
		cancelable = arguments.getBoolean("keyCancelable");
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// The cancelable flag is valid here because onCreate has already filled the fields.
		setCancelable(cancelable);
		View dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_html_dialog, null);
		buttonRow = dialogLayout.findViewById(R.id.buttonRow);
		webView = dialogLayout.findViewById(R.id.webView);
		webView.setListener(new DialogWebView.Listener()
		{
			@Override
			public void onLinkClicked(String url)
			{
				// forward link clicks to the registered listener and close the dialog
				if (listener != null)
					listener.onLinkClicked(url);
				dismiss();
			}
		});
		progressBar = dialogLayout.findViewById(R.id.progressBar);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (title != null)
		{
			builder.setTitle(title);
		}
		builder.setView(dialogLayout);

		AlertDialog dialog = builder.create();

		// The flag and a non-null text are both required. Otherwise the button keeps its layout
		// text and gets no handler.
		if (showNegativeButton && negativeButtonText != null)
		{
			Button cancelButton = dialogLayout.findViewById(R.id.cancelButton);
			cancelButton.setText(negativeButtonText);
			cancelButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The dialog is dismissed before the listener is notified, for both buttons.
					dialog.dismiss();
					if (listener != null)
						listener.onNegativeClicked();
				}
			});
		}

		if (showPositiveButton && positiveButtonText != null)
		{
			Button confirmButton = dialogLayout.findViewById(R.id.confirmButton);
			confirmButton.setText(positiveButtonText);
			confirmButton.setBackgroundColor(UIHelpers.getButtonColor(getActivity()));
			confirmButton.setTextColor(UIHelpers.getButtonTextColor(getActivity()));
			confirmButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					if (listener != null)
						listener.onPositiveClicked();
				}
			});
		}

		return dialog;
	}
}
