/*
 * Collects every touch into one Path, which onDraw strokes with an anti-aliased paint that is 5
 * pixels wide and has round joins. A finger down starts a new subpath at the touch point. Each
 * move or lift adds a straight segment to it, marks the view as drawn on, and asks for a redraw.
 */
package sg.com.renvivia.courexdeliverymanager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Draws the finger's strokes in black on white. getIsEmpty() is true until a stroke is drawn and
 * again after clear().
 */
class ViewSignature extends View {

	private Paint paint = new Paint();
	private Path path = new Path();
	private boolean isEmpty = true;

	public ViewSignature(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeWidth(5f);
	}

	public void clear() {
		path.reset();
		isEmpty = true;
		invalidate();
	}

	public boolean getIsEmpty() {
		return isEmpty;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning true for the down event keeps the later move and up events of the gesture
			// coming to this view; the down event itself only moves the pen.
			path.moveTo(event.getX(), event.getY());
			return true;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			path.lineTo(event.getX(), event.getY());
			isEmpty = false;
			invalidate();
			return true;
		default:
			// Other actions, such as a cancel, are declined and leave the path as it is.
			return false;
		}
	}
}
