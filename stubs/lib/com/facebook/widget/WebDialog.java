/*
 * Stand-in for the Facebook SDK 3 feed dialog, which is not served here (the service is not
 * rebuilt): it shows the post's name, caption and description; Share reports a new post id, or an
 * error when the session is not open, and Cancel or Back report a cancel.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

/**
 * Shows the post's name, caption and description in plain views, unlike the SDK's dialog, which
 * loads the feed page in a WebView; Share posts nothing and reports ids counted up from one
 * (post_1, post_2) across all dialogs, while Cancel or Back report
 * FacebookOperationCanceledException, each dialog reporting once.
 */
public class WebDialog extends Dialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class FeedDialogBuilder {
		private final Context context;
		private final Session session;
		private final Bundle parameters;
		private OnCompleteListener listener;

		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			this.context = context;
			this.session = session;
			this.parameters = parameters;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, session, parameters, listener);
		}
	}

	private static int postCount = 0;

	private final OnCompleteListener listener;
	private boolean completed = false;

	WebDialog(Context context, final Session session, Bundle parameters, OnCompleteListener listener) {
		super(context);
		this.listener = listener;
		setTitle(parameters.getString("name"));

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView caption = new TextView(context);
		caption.setText(parameters.getString("caption"));
		layout.addView(caption);
		TextView description = new TextView(context);
		description.setText(parameters.getString("description"));
		layout.addView(description);

		Button share = new Button(context);
		share.setText("Share");
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (session != null && session.isOpened()) {
					Bundle values = new Bundle();
					values.putString("post_id", "post_" + (++postCount));
					complete(values, null);
				} else {
					complete(null, new FacebookException("The session is not open"));
				}
			}
		});
		layout.addView(share);

		Button cancel = new Button(context);
		cancel.setText("Cancel");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		layout.addView(cancel);
		setContentView(layout);

		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				complete(null, new FacebookOperationCanceledException("User canceled the post"));
			}
		});
	}

	private void complete(Bundle values, FacebookException error) {
		if (!completed) {
			completed = true;
			if (listener != null) {
				listener.onComplete(values, error);
			}
		}
		dismiss();
	}
}
