/*
 * A custom horizontal slider that draws a track, optional min and max end labels, coloured tick
 * dots with labels, a bitmap knob at the current value and, when enabled, a rounded tip bubble
 * above the knob showing the number. Sizes passed to the chained setters are in dp and are
 * converted to pixels with the display density that initView reads first. onMeasure fixes the
 * height and computes trackStartX, trackEndX and pixelsPerUnit, which onDraw and onTouchEvent both
 * depend on, so size or range changes need relayout() to take effect. A touch near the knob drags
 * it, while a touch elsewhere that is held for 100 ms and then released jumps to the nearest
 * value; changes are reported through OnProgressChangedListener.
 */
package com.belrefen.tiku.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.belrefen.tiku.R;

public class MarkedSeekBar extends View {

  private static final String TAG = "ProgressView";//os log tag

  private static final int DEFAULT_TEXT_COLOR = 0xff9f9f9f;//default text color
  private static final int DEFAULT_HIGHLIGHT_COLOR = 0xff08bae1;//default highlight text color


  private static final int DEFAULT_RADIUS = 10;//default big circle radius
  private static final int DEFAULT_LINE_WIDTH = 1;//default line stroke width
  private static final int DEFAULT_DOT_RADIUS = 4;//default dot circle radius
  private static final int DEFAULT_TEXT_MARGIN = 4;//default text margin
  private static final int DEFAULT_TEXT_SIZE = 12;//default text size

  private static final int DEFAULT_PROGRESS_COLOR = 0xff08bae1;//default tip color

  private int textColor = DEFAULT_TEXT_COLOR;//label text color
  private int highlightTextColor = DEFAULT_HIGHLIGHT_COLOR;//highlight textColor

  private int minValue = 1;//minimum value
  private int maxValue = 60;//maximum value
  private int progress = 30;//current value
  private boolean showEndLabels = true;// show first and last item or not
  private int ticks[] = new int[]{5, 10, 20, 30};// dot value
  /**
   * Used only when it has the same length as ticks; otherwise each tick shows its own value.
   */
  private String tickLabels[];//dot labels when setting "tickLabels",it will overwrite value
  /**
   * dragging, longPressed and touchDownX carry touch state from ACTION_DOWN through ACTION_MOVE to
   * ACTION_UP.
   */
  private boolean dragging = false;
  private boolean longPressed = false;
  private float touchDownX;

  private float density;//screen display density
  private RectF tipRect;
  private Path tipPath;
  private Paint tipPaint;

  private int measuredWidth;
  private int measuredHeight;
  private int trackLength;// the length of track line
  private int trackStartX;// the start point of track line
  private int trackEndX;// the end point of track line
  /**
   * Recomputed in onMeasure, e.g. a 580 px track for the range 1..60 gives 580 / 59 ≈ 9.83 px per
   * value.
   */
  private float pixelsPerUnit;// how many pixels a value step

  private int lineWidth;//line stroke width
  private Paint linePaint;
  private int textHeight;
  private Paint textPaint;

  private Bitmap rollBitmap;

  private int radius;
  private int dotRadius;
  private int textMargin;
  private int textSize;
  private int tipHeight;
  private boolean showTip;

  private OnProgressChangedListener listener;

  public interface OnProgressChangedListener {

    void onStartTrackingTouch(MarkedSeekBar seekBar);

    void onProgressSelected(MarkedSeekBar seekBar, int progress);

    void onProgressChanged(MarkedSeekBar seekBar, int progress, boolean fromUser);

    void onStopTrackingTouch(MarkedSeekBar seekBar);
  }

  public MarkedSeekBar(Context context) {
    super(context);
    initView(context);
  }

  public MarkedSeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public MarkedSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  private void initView(Context context) {
    // set default measurement ,
    density = getResources().getDisplayMetrics().density;
    // density must already be set here because every setter runs its value through dpToPx, which
    // multiplies by it; setRadius also rebuilds the knob bitmap at the new size.
    setRadius(DEFAULT_RADIUS)
        .setDotRadius(DEFAULT_DOT_RADIUS)
        .setTextMargin(DEFAULT_TEXT_MARGIN)
        .setTextSize(DEFAULT_TEXT_SIZE);
    lineWidth = dpToPx(DEFAULT_LINE_WIDTH);
    Log.d(TAG, "init: mRadius = " + radius + "; mDotRadius = " + dotRadius + "; lineStrokeWidth = "
          + lineWidth + "; textMargin = " + textMargin + "; textSize = " + textSize);
    // init paint
    linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setColor(textColor);
    textPaint.setTextSize(textSize);
    tipRect = new RectF();
    tipPath = new Path();
    tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    tipPaint.setColor(DEFAULT_PROGRESS_COLOR);
    loadRollBitmap();
  }

  private void loadRollBitmap() {
    // Scales the knob image uniformly so its width equals the diameter, e.g. a 100 px wide image
    // with a 20 px radius is scaled by 0.4; the height keeps the image's aspect ratio.
    Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.roll_circle);
    Matrix matrix = new Matrix();
    float scaleWidth = (float) (radius * 2) / bm.getWidth();
    matrix.postScale(scaleWidth, scaleWidth);
    rollBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
  }

  public void setOnProgressChangedListener(OnProgressChangedListener listener) {
    this.listener = listener;
  }

  public MarkedSeekBar setShowTip(boolean show) {
    showTip = show;
    return this;
  }

  public MarkedSeekBar setRadius(int radius) {
    this.radius = dpToPx(radius);
    // The tip is the diameter plus 8 raw pixels tall, e.g. 10 dp at density 2 gives a radius of 20
    // px and a tipHeight of 48 px.
    tipHeight = this.radius * 2 + 8;
    loadRollBitmap();
    return this;
  }

  public MarkedSeekBar setDotRadius(int dotRadius) {
    this.dotRadius = dpToPx(dotRadius);
    return this;
  }

  public MarkedSeekBar setLineWidth(int strokeWidth) {
    this.lineWidth = dpToPx(strokeWidth);
    return this;
  }

  public MarkedSeekBar setRange(int min, int max) {
    // min must be strictly below max, and a current progress outside the new range resets to min
    // rather than being clamped; pixelsPerUnit changes only at the next measure.
    if (min >= max) {
      throw new IllegalArgumentException("min max less than max");
    } else {
      minValue = min;
      maxValue = max;
      if (progress < min || progress > max) {
        progress = minValue;
      }
    }
    return this;
  }

  public MarkedSeekBar setTextMargin(int textMargin) {
    this.textMargin = dpToPx(textMargin);
    return this;
  }

  public MarkedSeekBar setTextColors(int textColor, int highlightColor) {
    // Zero means "use the default", so a colour of 0 cannot be chosen; the colours are read in
    // drawLabel at the next draw.
    this.textColor = (textColor == 0) ? DEFAULT_TEXT_COLOR : textColor;
    this.highlightTextColor = (highlightColor == 0) ? DEFAULT_HIGHLIGHT_COLOR : highlightColor;
    return this;
  }

  public MarkedSeekBar setTextSize(int textSize) {
    // Stored in pixels and pushed into textPaint in both onMeasure and onDraw.
    this.textSize = dpToPx(textSize);
    return this;
  }

  public MarkedSeekBar setShowEndLabels(boolean show) {
    showEndLabels = show;
    return this;
  }

  public MarkedSeekBar setTicks(int[] ticks, String[] tickLabels) {
    // Ticks are placed by value, so a tick outside minValue..maxValue lands beyond the track ends;
    // null ticks draws no tick dots.
    this.ticks = ticks;
    this.tickLabels = tickLabels;
    return this;
  }

  public MarkedSeekBar setCurrentProgress(int progress) {
    // An out-of-range value falls back to minValue; unlike setProgress, this neither redraws nor
    // notifies the listener.
    if (progress < minValue || progress > maxValue) {
      this.progress = minValue;
    } else {
      this.progress = progress;
    }
    return this;
  }

  /**
   * apply all the measure change
   */
  public void relayout() {
    requestLayout();
  }

  public void setProgress(int progress) {
    // For a range of 1..60, setProgress(75) stores 1; the listener is told fromUser is false.
    if (progress < minValue || progress > maxValue) {
      progress = minValue;
    }
    this.progress = progress;
    postInvalidate();
    if (listener != null) {
      listener.onProgressChanged(this, progress, false);
    }
  }

  public void setProgressSmooth(int progress) {
    // Animates over 300 ms through each intermediate integer, redrawing at each step, so
    // getProgress returns in-between values until the animation ends.
    int from = this.progress;
    if (progress < minValue || progress > maxValue) {
      progress = minValue;
    }
    ValueAnimator anim = ValueAnimator.ofInt(from, progress);
    anim.setDuration(300);
    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        MarkedSeekBar.this.progress = (Integer) valueAnimator.getAnimatedValue();
        postInvalidate();
      }
    });
    anim.start();
    // The listener is called once, right away, with the target value rather than at the end of the
    // animation.
    if (listener != null) {
      listener.onProgressChanged(this, progress, false);
    }
  }

  public int getProgress() {
    return progress;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    textPaint.setTextSize(textSize);
    Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
    // The label height covers ascent to descent and feeds both the view height and the label
    // baseline in drawLabel.
    textHeight = fm.descent - fm.ascent;
    measuredWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
    // The height is the padding plus the knob diameter, the text margin, the label height and 4
    // px, plus tipHeight when the tip is shown.
    measuredHeight =
        getPaddingTop() + getPaddingBottom() + radius * 2 + textMargin + textHeight + 4;
    if (showTip) {
      measuredHeight += tipHeight;
    }
    setMeasuredDimension(measuredWidth, measuredHeight);
    // after set view dimension , calculate track related properties
    trackStartX = (int) (getPaddingLeft() + radius * 1.5f);
    trackEndX = (int) (measuredWidth - getPaddingRight() - radius * 1.5f);
    trackLength = trackEndX - trackStartX;
    pixelsPerUnit = (trackLength * 1f) / (maxValue - minValue);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (!isEnabled()) {
      // if disabled , return false
      return false;
    }

    // Stops a scrolling parent from intercepting the gesture; every event is consumed while
    // enabled.
    getParent().requestDisallowInterceptTouchEvent(true);
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        touchDownX = event.getX();
        // Knob x is computed the same way as in onDraw; a press within one diameter of it starts a
        // drag.
        float currentX = trackStartX + pixelsPerUnit * (progress - minValue);
        if (Math.abs(touchDownX - currentX) <= radius * 2) {
          // set dragging, if the distance between down x and current x is less than mRadius * 2
          dragging = true;
          if (listener != null) {
            listener.onStartTrackingTouch(this);
          }
        } else {
          // Otherwise a press counts as a long press only once this runnable has run, 100 ms
          // later.
          postDelayed(longPressRunnable, 100);
        }
        break;
      case MotionEvent.ACTION_UP:
        // Cancelling here keeps a short tap from setting longPressed after the finger lifts.
        removeCallbacks(longPressRunnable);
        if (dragging) {
          // if dragging true , call back
          if (listener != null) {
            listener.onStopTrackingTouch(this);
          }
          dragging = false;
          // set dragging false
        } else if (this.longPressed) {
          longPressed = false;
          // Adding half a unit rounds to the nearest value: start 30, 10 px per unit, min 1 and a
          // touch at 74 give 1 + 4.9, truncated to 5; a touch left of the track gives 0, which
          // then resets to min.
          progress = (int) (minValue + (touchDownX - trackStartX + pixelsPerUnit / 2f) /
                                       pixelsPerUnit);
          if (progress < minValue || progress > maxValue) {
            progress = minValue;
          }
          invalidate();
          if (listener != null) {
            listener.onProgressSelected(this, progress);
          }
        }
        break;
      case MotionEvent.ACTION_MOVE:
        float moveX = event.getX();
        if (dragging) {
          // if dragging ,this means that you are changing this progress by drag
          // if touch x it less than track start x or larger than track end x
          // reset it
          if (moveX < trackStartX) {
            // Clamping keeps the value inside the range, so no range check follows; the division
            // truncates, so max is reached only at trackEndX.
            moveX = trackStartX;
          } else if (moveX > trackEndX) {
            moveX = trackEndX;
          }
          progress = (int) (minValue + (moveX - trackStartX) / pixelsPerUnit);
          invalidate();
          if (listener != null) {
            listener.onProgressChanged(this, progress, true);
          }
        } else {
          // The difference is signed, so the pending long press is cancelled when the finger moves
          // right by more than one diameter.
          if (moveX - touchDownX > radius * 2) {
            removeCallbacks(longPressRunnable);
            longPressed = false;
          }
        }
        break;
    }
    return true;
  }

  /**
   * Marks the press as long so that ACTION_UP selects the touched value.
   */
  private Runnable longPressRunnable = new Runnable() {
    @Override
    public void run() {
      longPressed = true;
    }
  };

  @Override
  protected void onDraw(Canvas canvas) {
    // get y that is drawing texts
    int textY;
    // get y that is drawing track line and its dots, below the top padding and the tip
    int progressTop = getPaddingTop() + radius;
    // progressTop is the y of the track centre line, pushed down by tipHeight so the tip fits
    // above the knob.
    if (showTip) {
      progressTop += tipHeight;
    }
    // start drawing
    linePaint.setStrokeWidth(lineWidth);
    textPaint.setTextSize(textSize);
    linePaint.setColor(0xffe9e9e9);
    // draw track line
    canvas.drawLine(trackStartX, progressTop, trackEndX, progressTop, linePaint);
    // Labels start one margin below the knob's bottom edge; drawLabel adds the text height to get
    // the baseline.
    textY = radius + progressTop + textMargin;
    int nextTextX;
    // draw the end dots and the texts of mMinValue and mMaxValue under them
    if (showEndLabels) {
      // End dots are inset by their own radius so they sit inside the track ends, and the labels
      // are centred on them and highlighted when progress equals that end.
      canvas.drawCircle(trackStartX + dotRadius, progressTop, dotRadius, linePaint);
      canvas.drawCircle(trackEndX - dotRadius, progressTop, dotRadius, linePaint);
      drawLabel(canvas, "" + minValue, trackStartX + dotRadius, textY, progress == minValue);
      drawLabel(canvas, "" + maxValue, trackEndX - dotRadius, textY, progress == maxValue);
    }

    if (ticks != null) {
      linePaint.setColor(0xfffebf67);
      // draw "ticks" dot
      for (int i = 0; i < ticks.length; i++) {
        int x = (int) (trackStartX + (ticks[i] - minValue) * pixelsPerUnit);
        canvas.drawCircle(x, progressTop, dotRadius, linePaint);
        String text;
        if (tickLabels == null || tickLabels.length != ticks.length) {
          text = "" + ticks[i];
        } else {
          text = tickLabels[i];
        }
        // A tick label is highlighted only when progress equals the tick value exactly.
        drawLabel(canvas, text, x, textY, progress == ticks[i]);
      }
    }

    nextTextX = (int) (trackStartX + (progress - minValue) * pixelsPerUnit);
    // The bitmap's top-left corner is placed one radius left of and above the knob centre, which
    // centres a square image on the track.
    canvas.drawBitmap(rollBitmap, nextTextX - radius, progressTop - radius, null);

    if (!showTip) {
      return;
    }
    tipPath.reset();
    // A downward triangle 12 px wide and 10 px tall points at the top of the knob, joined to a
    // rounded rectangle three radii wide whose top is at paddingTop, since progressTop already
    // includes tipHeight.
    tipPath.moveTo(nextTextX - 6, progressTop - radius - 10);
    tipPath.lineTo(nextTextX + 6, progressTop - radius - 10);
    tipPath.lineTo(nextTextX, progressTop - radius);
    tipPath.lineTo(nextTextX - 6, progressTop - radius - 10);
    tipRect.set(nextTextX - radius * 1.5f,
        progressTop - radius - tipHeight,
        nextTextX + radius * 1.5f,
        progressTop - radius - 10);
    tipPath.addRoundRect(tipRect, 8, 8, Path.Direction.CW);
    canvas.drawPath(tipPath, tipPaint);
    // Colour and size are overwritten here, but drawLabel sets the colour on every call and onDraw
    // resets the size at its start, so the next frame's labels are unaffected.
    textPaint.setColor(0xFFFFFFFF);
    textPaint.setTextSize((tipHeight - 10) * 2 / 3);
    Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
    // Averaging the box edges minus the font's top and bottom offsets centres the glyphs
    // vertically in the tip rectangle.
    int baseline = (int) (tipRect.bottom + tipRect.top - fm.bottom - fm.top) / 2;
    canvas.drawText("" + progress, nextTextX, baseline, textPaint);
  }

  /**
   * draw text
   *
   * @param textY top y of the text area
   */
  private void drawLabel(Canvas canvas, String text, int centerX, int textY, boolean light) {
    if (light) {
      textPaint.setColor(highlightTextColor);
    } else {
      textPaint.setColor(textColor);
    }
    // The baseline sits textHeight below textY, and the paint's CENTER alignment centres the text
    // on centerX.
    canvas.drawText(text, centerX, textHeight + textY, textPaint);
  }

  private int dpToPx(int dp) {
    // Adding 0.5 rounds to the nearest pixel, e.g. 1 dp at density 1.5 gives 2 px.
    return (int) (density * dp + 0.5f);
  }
}
