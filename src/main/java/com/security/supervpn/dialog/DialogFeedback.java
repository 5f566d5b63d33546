/*
 * Sends the trimmed text as the "feedback" parameter of an encrypted request link and rejects
 * empty text with a toast. The Send button is disabled while the request runs. Success shows a
 * toast and dismisses the fragment only if it is still attached. Failure enables the button again
 * so the user can retry.
 */
package com.security.supervpn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.security.supervpn.R;
import com.security.supervpn.request.Links;
import com.security.supervpn.request.RequestLink;
import com.security.supervpn.request.RequestListener;
import com.security.supervpn.request.RequestStringGet;

/**
 * The "improve" dialog: sends the user's feedback text to the server. It closes once the text is
 * sent and stays open when sending fails.
 */
public class DialogFeedback extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Toasts use the application context, because the answer may come after the dialog is gone.
        final Context appContext = getActivity().getApplicationContext();
        // A null root is fine here because the view is handed to the AlertDialog via setView.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_feedback, null);
        final EditText feedbackText = (EditText) view.findViewById(R.id.dialog_feedback_text);
        final View sendButton = view.findViewById(R.id.dialog_feedback_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty, so "   " becomes "" and is
                // rejected before any request.
                String text = feedbackText.getText().toString().trim();
                if (text.isEmpty()) {
                    Toast.makeText(appContext, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                RequestLink link = new RequestLink(Links.getLinkFeedback()).put("feedback", RequestLink.parse(text)).buildEncrypt();
                RequestStringGet.newRequest(link, false, "feedback", new RequestListener() {
                    @Override
                    public void requestStart(String tag) {
                        // Disabled so a second tap cannot send the same text while the first
                        // request is pending.
                        sendButton.setEnabled(false);
                    }

                    @Override
                    public void requestSuccess(String tag, String data) {
                        Toast.makeText(appContext, R.string.feedback_sent, Toast.LENGTH_SHORT).show();
                        // The user may have closed the dialog while the text was on its way.
                        if (isAdded()) {
                            // Allowing state loss avoids the IllegalStateException that a plain
                            // dismiss throws when the answer arrives after the activity saved its
                            // state.
                            dismissAllowingStateLoss();
                        }
                    }

                    @Override
                    public void requestFail(String tag, VolleyError volleyError) {
                        // Enabled again so the text still in the field can be resent.
                        sendButton.setEnabled(true);
                        Toast.makeText(appContext, R.string.feedback_failed, Toast.LENGTH_SHORT).show();
                    }
                }).request();
            }
        });
        // The builder adds no buttons, so the layout's Send button is the only action.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.feedback_title)
                .setView(view)
                .create();
    }
}
