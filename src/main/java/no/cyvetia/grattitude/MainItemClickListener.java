/*
 * Opens the Detaljer screen for a tapped list row, passing the adapter's row id along.
 */
package no.cyvetia.grattitude;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class MainItemClickListener implements AdapterView.OnItemClickListener {
    final MainActivity activity;

    MainItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent(activity, Detaljer.class);
        // The id is sent as a String extra named id, not as a long, so it has to be read back as a
        // string.
        intent.putExtra("id", String.valueOf(id));
        activity.startActivity(intent);
    }
}
