package app.protractor.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.ralvalor.protractor.R;

/**
 * Opens one of the info dialog's links in a browser: index 0 the publisher's other apps, index 1
 * the privacy policy. Both addresses are string resources.
 */
public final class LinkClickListener implements View.OnClickListener {

	public final Activity activity;
	public final TextView link;	// the link's text view
	public final int index;

	public LinkClickListener(Activity activity, TextView link, int index) {
		this.activity = activity;
		this.link = link;
		this.index = index;
	}

	@Override
	public final void onClick(View v) {
		final String address = activity.getString(index == 0 ? R.string.more_apps_url : R.string.privacy_policy_url);
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
	}
}
