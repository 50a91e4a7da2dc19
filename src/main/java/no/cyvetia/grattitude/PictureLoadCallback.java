package no.cyvetia.grattitude;

import com.a.a.j;

/**
 * Passed with each thumbnail load in bindView; both callbacks do nothing.
 */
class PictureLoadCallback implements j {

	final RecordListAdapter adapter;

	PictureLoadCallback(RecordListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void a() {
	}

	@Override
	public void b() {
	}

}
