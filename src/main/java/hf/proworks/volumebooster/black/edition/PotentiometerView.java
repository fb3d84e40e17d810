/*
 * Turns an image into a rotary dial: dragging around the view centre rotates the drawn image in
 * 3-degree steps and reports an integer progress to a registered listener. The touch handler turns
 * each point into an angle with angleAt and compares it with lastAngle to find a direction. It
 * moves the shared angle field only while that direction repeats, and onDraw rotates the canvas by
 * that field. setProgress writes the same field from outside, using the inverse of the formula in
 * notifyListener.
 */
package hf.proworks.volumebooster.black.edition;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PotentiometerView extends ImageView {
    private float angle = 0f;
    private float lastAngle = 0f;
    private int direction = 0;
    private int previousDirection = 0;
    private ProgressListener m_listener;

    public PotentiometerView(Context context) {
        super(context);
        init();
    }
    public PotentiometerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public PotentiometerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    // angle of the point around the view centre, in degrees from 0 to 360
    private float angleAt(float x, float y) {
        // Offsets are measured from the view centre, and screen y grows downward, so the returned
        // angle grows clockwise. A touch exactly at the centre gives zero length and NaN here;
        // every comparison on NaN in the move handler is false, so the dial does not turn.
        float pointX = x - getWidth() / 2.0f;
        float pointY = y - getHeight() / 2.0f;
        float length = (float)Math.sqrt(pointX * pointX + pointY * pointY);

        final float RAD_2_DEG = (float)(180 / Math.PI);
        float nx = pointX / length;
        float ny = pointY / length;
        float angleRad = (float)Math.atan2(ny, nx);
        float angleDeg = angleRad * RAD_2_DEG;
        // atan2 yields (-180, 180], so adding 360 to negative results maps the angle into [0,
        // 360).
        return angleDeg < 0f ? angleDeg + 360 : angleDeg;
    }

    private void notifyListener(float angle) {
        if (null != m_listener) {
            // An angle of -135 gives 0, and the top step of 138 gives 273 * 3.7 = 1010.1, which
            // truncates to 1010.
            m_listener.onProgress((int)((angle + 135) * 3.7f));
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void init() {
        setImageResource(R.drawable.jag);

	    setOnTouchListener(new OnTouchListener() {
	        public boolean onTouch(View view, MotionEvent event) {
	            int pointerCount = 1;
		        int pointerIndex = 0;
		        for (pointerIndex = 0; pointerIndex < pointerCount; pointerIndex++) {
    		        float x = event.getX(pointerIndex);
	    	        float y = event.getY(pointerIndex);

		            float nowAngle = angleAt(x, y);
		            switch (event.getAction() & MotionEvent.ACTION_MASK) {
		                case MotionEvent.ACTION_MOVE:
			                float degrees = nowAngle - lastAngle;
			                lastAngle = nowAngle;
			                direction = 0;
			                if (0f < degrees) {
			                    direction = 1;
			                } else if (0f > degrees) {
			                    direction = -1;
			                }
                            float TICKS = 3;
                            float nextAngle = angle + direction * TICKS;
                            // only turn when the direction is steady and the dial stays within its range
                            if (previousDirection == direction && -137 <= nextAngle && 138 >= nextAngle) {
			                    angle = nextAngle;
			                    invalidate();
                                notifyListener(angle);
		                    }
                            previousDirection = direction;
                            break;
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_POINTER_DOWN:
                            lastAngle = nowAngle;
                            break;
                        }
                    }

		        return true;
		    }
	    });
    }
	
    @Override
    protected void onDraw(Canvas canvas) {
        // Rotating the canvas before super.onDraw draws the image turned clockwise by angle
        // degrees about the centre.
        canvas.rotate(angle, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    public void setOn(boolean ison) {
        setImageResource(ison ? R.drawable.jag_on : R.drawable.jag);
    }

    public void setPotentiometerListener(ProgressListener listener) {
        m_listener = listener;
    }

    public void setProgress(int p) {
        // This inverts notifyListener, so p = 0 gives -135. The result is not snapped to the
        // 3-degree steps.
        angle = p / 3.7f - 135;
        invalidate();
    }

    public interface ProgressListener {
        void onProgress(int progress);
    }

}
