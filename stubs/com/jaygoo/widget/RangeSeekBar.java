// Replacement for the range seek bar library, which no registry here serves: a View with two
// thumbs over a range; a drag moves the nearer thumb.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {

   public interface OnRangeChangedListener {
      void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser);
   }

   private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
   private float rangeMin = 0, rangeMax = 100, left = 0, right = 100;
   private String progressDescription = "", leftDescription = "", rightDescription = "";
   private OnRangeChangedListener listener;

   /**
    * The XML attributes go only to View, so a range or style set in a layout has no effect here;
    * the library's bar reads such settings from its attributes. This bar keeps 0 to 100 until
    * setRange is called.
    */
   public RangeSeekBar(Context context, AttributeSet attrs) {
      super(context, attrs);
      paint.setTextSize(24);
   }

   public void setRange(float min, float max) {
      rangeMin = min;
      rangeMax = max;
      setValue(left, right);
   }

   public void setValue(float leftValue, float rightValue) {
      left = Math.max(rangeMin, Math.min(leftValue, rangeMax));
      right = Math.max(left, Math.min(rightValue, rangeMax));
      changed(false);
   }

   public void setProgressDescription(String description) {
      progressDescription = description;
      invalidate();
   }

   public void setLeftProgressDescription(String description) {
      leftDescription = description;
      invalidate();
   }

   public void setRightProgressDescription(String description) {
      rightDescription = description;
      invalidate();
   }

   public void setOnRangeChangedListener(OnRangeChangedListener listener) {
      this.listener = listener;
   }

   private void changed(boolean isFromUser) {
      invalidate();
      if (listener != null) {
         listener.onRangeChanged(this, left, right, isFromUser);
      }
   }

   private float toX(float value) {
      return rangeMax == rangeMin ? 0 : (value - rangeMin) / (rangeMax - rangeMin) * getWidth();
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      int action = event.getActionMasked();
      if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE || getWidth() == 0) {
         return true;
      }
      float x = Math.max(0, Math.min(event.getX(), getWidth()));
      float value = rangeMin + x / getWidth() * (rangeMax - rangeMin);
      if (Math.abs(x - toX(left)) <= Math.abs(x - toX(right)) && value <= right) {
         left = value;
      } else {
         right = Math.max(value, left);
      }
      changed(true);
      return true;
   }

   @Override
   protected void onDraw(Canvas canvas) {
      float y = getHeight() / 2f;
      paint.setColor(Color.LTGRAY);
      canvas.drawRect(0, y - 4, getWidth(), y + 4, paint);
      paint.setColor(Color.rgb(0x15, 0x65, 0xC0));
      canvas.drawRect(toX(left), y - 4, toX(right), y + 4, paint);
      canvas.drawCircle(toX(left), y, 12, paint);
      canvas.drawCircle(toX(right), y, 12, paint);
      paint.setColor(Color.rgb(0x21, 0x21, 0x21));
      canvas.drawText(leftDescription, 0, 24, paint);
      canvas.drawText(rightDescription, getWidth() - paint.measureText(rightDescription), 24, paint);
      canvas.drawText(progressDescription, 0, getHeight() - 4, paint);
   }
}
