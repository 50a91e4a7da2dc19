/*
 * Shows journal records from a cursor as list rows, using one of two layouts depending on whether
 * the row has a picture_path. newView picks the layout and caches its views in a ViewHolder tag;
 * bindView then fills title, thumbnail and date through that holder. getItemViewType applies the
 * same null test, so a recycled view has the layout its row needs.
 */
package no.cyvetia.grattitude;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Date;

import no.cyvetia.grattitude.util.DateFormatter;

class RecordListAdapter extends CursorAdapter {

	LayoutInflater inflater ;  

	final MainActivity activity;

	public RecordListAdapter(MainActivity activity, Context context, Cursor c) {
		super(context, c);
		this.activity = activity;
		inflater = LayoutInflater.from(context);  
	}
	/**
	 * 0 means no picture (row2 layout) and 1 a picture (row layout), matching the choice in
	 * newView.
	 */
	private int pictureViewType(Cursor c) {
		String path = c.getString(c.getColumnIndex("picture_path"));
		return path == null ? 0 : 1;
	}
	@Override
	public View newView(Context context, Cursor c, ViewGroup group) {
		View v = null;
		ViewHolder holder = new ViewHolder();

		String path = c.getString(c.getColumnIndex("picture_path"));

		if (path == null) {
			v = inflater.inflate(R.layout.row2, group, false);
			holder.thumbnail = (ImageView) v.findViewById(R.id.imageView1);
			holder.titleView = (TextView) v.findViewById(R.id.textView1);
			holder.dateView = (TextView) v.findViewById(R.id.textView3);
		} else {
			v = inflater.inflate(R.layout.row, group, false);
			holder.thumbnail = (ImageView) v.findViewById(R.id.imageView1);
			holder.titleView = (TextView) v.findViewById(R.id.textView1);
			holder.dateView = (TextView) v.findViewById(R.id.textView3);
		}

		// bindView reads the views from this tag instead of looking them up again.
		v.setTag(holder);
		return v;
	}

	@Override
	public void bindView(View v, Context context, final Cursor c) {

		final ViewHolder holder = (ViewHolder) v.getTag();

		String title = c.getString(c.getColumnIndex("title"));
		// On a null title a recycled view is cleared, so it shows no other row's title.
		if (title != null) {
			holder.titleView.setText(title);
		} else {
			holder.titleView.setText("");
		}

		String picture_path = c.getString(c.getColumnIndex("picture_path"));
		if (picture_path != null) {
			// Loads the local file through a file: URI, showing the loading drawable until the
			// image is scaled and cropped to 90 by 90.
			Picasso.with(context)
			.load("file:"+ picture_path)
			.placeholder(R.drawable.loading)
			.resize(90, 90)
			.centerCrop()
			.into(holder.thumbnail, new PictureLoadCallback(this));
		}

		String date = c.getString(c.getColumnIndex("recorddate"));

		String dateMillisec = c.getString(c.getColumnIndex("recorddate_millisec"));

		if (date.equals("") == false && dateMillisec == null) {   // the old dates stored as 13 long string
			// A 13-character value, such as "1400000000000", is parsed as epoch milliseconds and
			// formatted; any other length is shown as stored.
			if(date.length() == 13){
				long l = Long.parseLong(date);
				String strDate = DateFormatter.formatDate(activity, new Date(l));
				holder.dateView.setText(strDate);
			} else {
				holder.dateView.setText(date);
			}
		} else {
			// A null or non-numeric millisecond value makes parseLong throw NumberFormatException,
			// so the date view is left blank.
			String strDate = "";
			try{
				long l = Long.parseLong(dateMillisec);
				strDate = DateFormatter.formatDate(activity, new Date(l));
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
			holder.dateView.setText(strDate);
		}

	}

	@Override
	public int getItemViewType(int position) {
		// getItem moves the cursor to position, so the picture test reads that row.
		return pictureViewType((Cursor) getItem(position));
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

}
