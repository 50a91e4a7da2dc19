/*
 * Caches a list row's thumbnail, title and date views for reuse.
 */
package no.cyvetia.grattitude;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	ImageView thumbnail;
	TextView titleView, dateView;
}
