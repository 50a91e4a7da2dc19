/*
 * Picasso callback for list thumbnails; success and error both do nothing, so loads end silently.
 */
package no.cyvetia.grattitude;

import com.squareup.picasso.Callback;

class PictureLoadCallback implements Callback {

	final RecordListAdapter adapter;

	PictureLoadCallback(RecordListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onSuccess() {
	}

	@Override
	public void onError() {
	}

}
