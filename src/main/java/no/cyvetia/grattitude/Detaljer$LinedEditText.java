package no.cyvetia.grattitude;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that draws a ruled line under every text line.
 */
public class Detaljer$LinedEditText extends EditText{

	private Rect bounds = new Rect();
	private  Paint linePaint = new Paint();

	public Detaljer$LinedEditText(Context c, AttributeSet ats) {
		super(c, ats);

		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(Color.LTGRAY);

	}
	@Override
	protected void onDraw(Canvas canvas) {
		// Draws at least enough lines to fill the view. For example, 600 px / 40 px gives 15
		// lines, and longer text extends the count to getLineCount.
		int height = (getHeight() / getLineHeight());
		int count = height;

		// If a count of lines exists, set the count to it, else count stays the number of the lines that the screen can handle.
		if (getLineCount() > height)
			count = getLineCount();

		Rect r = bounds;
		Paint paint = linePaint;
		int baseline = getLineBounds(0, r); // Gets bounds for the first line

		// Draws the lines
		for (int i = 0; i < count; i++) {

			// Each line sits 3 px below its baseline.
			canvas.drawLine(r.left, baseline + 3, r.right, baseline + 3, paint);
			baseline += getLineHeight();

		}
		// Called last so the text paints over the ruled lines.
		super.onDraw(canvas);
	}
}
