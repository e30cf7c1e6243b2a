/*
 * Draws an animated pie chart. setDatas turns an array of values into PieSlice objects whose
 * angles are each value's share of the sum, then a ValueAnimator sweeps animatedAngle from 0 to
 * 360 and requests a redraw on every update. onMeasure fixes a centred square, its centre and its
 * radius, and both onDraw and each slice's label code read these from the outer view. onDraw fills
 * slices clockwise from twelve o'clock up to the animated angle and gives each fully shown slice a
 * leader line with a percentage label; with no slices it shows a disc with placeholder text.
 */
package com.belrefen.tiku.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.belrefen.tiku.R;

import java.text.NumberFormat;

public class PieChartView extends View implements ValueAnimator.AnimatorUpdateListener {

    private static final String TAG = "PieChartView";
    private static final boolean DEBUG = false;
    
    /**
     * Android measures arc angles clockwise from three o'clock, so -90 puts the first slice's
     * start at twelve o'clock.
     */
    private static final float START_ANGLE = -90f;
    private static final float SWEEP_ANGLE = 270f;
    
    private static final int DEFAULT_DURATION = 600;
    
    private static final int TEXT_SIZE_DP = 14;
    
    private int duration = DEFAULT_DURATION;
    
    private float density;
    private int viewWidth;
    private int viewHeight;
    
    private RectF arcRect;
    private Paint fillPaint;
    private Paint strokePaint;
    private PointF center;
    private float radius;
    private Path arcPath;
    private PathMeasure pathMeasure;
    
    private float[] datas;
    private PieSlice[] slices;
    
    private float animatedAngle;
    
    private int textSize;
    
    /**
     * Slice fill colours, picked by slice index modulo the array length; the first entry also
     * fills the empty-chart disc and the last colours its text.
     */
    private static final int[] COLORS = new int[]{
        0xffffffff, 0xffb6ebf6, 0xff83ddf0, 0xff52ceea, 0xff08bae1, 0xff08b0e1
    };

    public PieChartView(Context context) {
        super(context);
        init(context);
    }

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PieChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context context) {
        
        // density must be set before dp() is called for textSize, because dp() multiplies by it.
        density = getResources().getDisplayMetrics().density;
        textSize = dp(TEXT_SIZE_DP);
        
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(COLORS[0]);
        
        arcRect = new RectF();
        
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(0xffffffff);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(4);
        
        center = new PointF();
        
        arcPath = new Path();
        pathMeasure = new PathMeasure();
    }
    
    public PieChartView setDuration(int duration) {
        // Durations below DEFAULT_DURATION are raised to it, so 300 becomes 600 while 900 is kept;
        // the value only affects later setDatas calls.
        this.duration = (duration < DEFAULT_DURATION ? DEFAULT_DURATION : duration);
        return this;
    }
    
    /**
     * Keeps the caller's array reference. Each non-empty call rebuilds slices and starts a new 0
     * to 360 degree animation; null or empty input rebuilds nothing and starts no animation.
     */
    public void setDatas(float[] datas) {
        this.datas = datas;
        if (this.datas != null && this.datas.length > 0) {
            computeSlices();
            ValueAnimator anim = ValueAnimator.ofFloat(0f, 360f);
            anim.setDuration(duration);
            anim.addUpdateListener(this);
            anim.start();
        }
    }
    
    @Override
    public void onAnimationUpdate(ValueAnimator anim) {
        animatedAngle = (Float) anim.getAnimatedValue();
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        
        // The chart is a square of side min(width, height) centred in the view. For 400 x 300:
        // centre (200, 150), side 300, arcRect (50, 0, 350, 300), radius 150. side/2 is integer
        // division, so for a side of 301 the rect is 300 wide while radius is 150.5.
        float cx = viewWidth/2.0f;
        float cy = viewHeight/2.0f;
        int side = Math.min(viewWidth, viewHeight);
        arcRect.set(cx - side/2, cy - side/2, cx + side/2, cy + side/2);
        center.set(cx, cy);
        radius = side/2.0f;
        
        arcPath.reset();
        arcPath.addArc(arcRect, START_ANGLE, SWEEP_ANGLE);
        pathMeasure.setPath(arcPath, false);
    }
    
    /**
     * Each sweep is the value's share of the total times 360, and slices follow each other
     * clockwise from START_ANGLE. For {1, 3}: total 4, ratios 0.25 and 0.75, sweeps 90 and 270, so
     * slice 0 spans -90 to 0 and slice 1 spans 0 to 270.
     */
    private void computeSlices() {
        
        if (datas != null && datas.length > 0) {
            final int num = datas.length;
            slices = new PieSlice[num];
            float total = 0f;
            for (float data : datas) {
                total += data;
            }
            float ratio = 0f;
            float startAngle = START_ANGLE;
            float sweepAngle = 0f;
            for (int i=0; i<num; i++) {
                ratio = datas[i] / total;
                log("computeData: ratio = " + ratio);
                sweepAngle = ratio * 360;
                slices[i] = new PieSlice(startAngle, startAngle + sweepAngle, sweepAngle, ratio);
                startAngle += sweepAngle;
            }
        } else {
            slices = null;
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        if (slices != null && slices.length > 0) {
            final int num = slices.length;
            float drawnAngle = 0f;
            float startAngle = START_ANGLE;
            for (int i=0; i<num; i++) {
                
                fillPaint.setColor(COLORS[i%COLORS.length]);
                
                boolean partial;
                // A slice is drawn whole only if it ends at or before animatedAngle; otherwise
                // only its part up to animatedAngle is drawn. With sweeps 90 and 270 and
                // animatedAngle 120, slice 0 is whole, slice 1 gets a 30 degree sweep starting at
                // 0, and the loop stops.
                if (drawnAngle + slices[i].sweepAngle <= animatedAngle) {
                    canvas.drawArc(arcRect, startAngle, slices[i].sweepAngle, true, fillPaint);
                    startAngle += slices[i].sweepAngle;
                    drawnAngle += slices[i].sweepAngle;
                    partial = false;
                } else {
                    canvas.drawArc(arcRect, startAngle, animatedAngle - drawnAngle, true, fillPaint);
                    partial = true;
                }
                
                // The white hub dot is redrawn after every slice so it stays on top of the wedges.
                strokePaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(center.x, center.y, 6, strokePaint);
                
                // the slice still being animated ends this frame
                if (partial) {
                    return;
                }
                
                // Only slices reached without the return above, that is fully swept ones, get a
                // label.
                slices[i].drawLabel(canvas);
            }
        } else {
            fillPaint.setColor(COLORS[0]);
            canvas.drawArc(arcRect, 0f, 360f, true, fillPaint);
            
            fillPaint.setColor(COLORS[COLORS.length-1]);
            fillPaint.setTextSize(textSize);
            fillPaint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetricsInt fontMetrics = fillPaint.getFontMetricsInt();
            // Baseline that centres the text vertically in arcRect, since the font's top is
            // negative and its bottom positive. With top 0, bottom 300, font top -40 and bottom
            // 10: (300 - 10 + 40) / 2 = 165, so the glyphs span 125 to 175 around the centre 150.
            float delta = (arcRect.bottom + arcRect.top - fontMetrics.bottom - fontMetrics.top) / 2;

            canvas.drawText("暂无", (int)arcRect.centerX(), (int)delta, fillPaint);
        }
    }
    
    private int dp(int value) {
        // Rounds to the nearest pixel: density 2.75 and 14 dp give 38.5 + 0.5, truncated to 39.
        return (int)(density * value + 0.5f);
    }
    
    /**
     * Holds one slice's angles and share together with its own label paints. As an inner class it
     * reads center, radius and the view size from the outer view at draw time, while textSize is
     * copied into textPaint when the slice is built.
     */
    class PieSlice {
        
        float startAngle;
        float endAngle;
        float sweepAngle;

        private float centerX;

        private float centerY;

        private Paint linePaint;

        private Path linePath;

        private NumberFormat percentFormat;

        private Paint textPaint;
        
        private float ratio;
        
        public PieSlice(float startAngle, float endAngle, float sweepAngle, float ratio) {
            this.startAngle = startAngle;
            this.endAngle = endAngle;
            this.sweepAngle = sweepAngle;
            this.ratio = ratio;
            linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setColor(getResources().getColor(R.color.white));
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(4);
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(textSize);
            textPaint.setColor(getResources().getColor(R.color.white));

            linePath = new Path();
            
            // At most one fraction digit in the default locale, so 25 prints as 25 and 33.333 as
            // 33.3.
            percentFormat = NumberFormat.getNumberInstance();
            percentFormat.setMaximumFractionDigits(1);
            
            log("centerX = "+centerX+"; centerY = "+centerY);
        }
        
        void drawLabel(Canvas canvas) {
            
            centerX = center.x;
            centerY = center.y;
            // Adding 90 turns the Android angle into a bearing clockwise from twelve o'clock,
            // which fits x = cx + r sin and y = cy - r cos. The slice from -90 to 0 has its middle
            // at -45, which gives bearing 45, up and to the right.
            double lineAngle = Math.toRadians(startAngle + sweepAngle/2 + 90);
            // The leader runs from 0.8 r inside the slice out to 1.2 r. With centre (200, 150),
            // radius 150 and bearing 45, it starts at (284.9, 65.1) and bends at (327.3, 22.7).
            float startRadius = radius * 1.2f;
            float stopRadius = radius * 0.8f;
            
            float lineStartX = centerX + (float)(stopRadius * Math.sin(lineAngle));
            float lineStartY = centerY - (float)(stopRadius * Math.cos(lineAngle));
            
            float lineMiddleX = centerX + (float)(startRadius * Math.sin(lineAngle));
            float lineMiddleY = centerY - (float)(startRadius * Math.cos(lineAngle));
            
            float lineMiddleY2 = lineMiddleY;
            // Only the bend and the horizontal run are kept 2 px inside the top or bottom edge;
            // the inner start point is not moved.
            if (lineMiddleY2 < 0) {
                lineMiddleY2 = 2;
            } else if (lineMiddleY2 > viewHeight) {
                lineMiddleY2 = viewHeight - 2;
            }
            
            linePath.reset();
            linePath.moveTo(lineStartX, lineStartY);
            linePath.lineTo(lineMiddleX, lineMiddleY2);
            
            // The horizontal run goes one radius outward on the side where the leader starts,
            // stopping 4 px from the view edge; a start exactly at centreX counts as the left
            // side. In the example, 327.3 + 150 = 477.3 exceeds a 400 px width, so the run ends at
            // 396.
            if (lineStartX > centerX) {
                float lineStopX = lineMiddleX + radius;
                if (lineStopX > viewWidth) {
                    lineStopX = viewWidth - 4;
                }
                linePath.lineTo(lineStopX, lineMiddleY2);
                drawPercentText(canvas, lineStopX, lineMiddleY2, true);
            } else {
                float lineStopX = lineMiddleX - radius;
                if (lineStopX <= 0) {
                    lineStopX = 4;
                }
                linePath.lineTo(lineStopX, lineMiddleY2);
                drawPercentText(canvas, lineStopX, lineMiddleY2, false);
            }
            
            canvas.drawPath(linePath, linePaint);
        }
        
        
        private void drawPercentText(Canvas canvas, float lineStopX, float lineMiddleY2, boolean rightAligned) {
            float percent = ratio * 100;
            String label = percentFormat.format(percent) + "%";
            // The run's outer end anchors the text, right-aligned on the right side and
            // left-aligned on the left, so the text lies over the run.
            textPaint.setTextAlign(rightAligned ? Paint.Align.RIGHT : Paint.Align.LEFT);
            // Text normally sits 12 px above the run. If its top would come within 8 px of the
            // view top, it goes below with its baseline textSize + 8 under the run: a bend at y
            // 22.7 with textSize 39 gives 22.7 - 39 < 8, so the baseline is 69.7.
            if (lineMiddleY2 - textSize < 8) {
                canvas.drawText(label, lineStopX, lineMiddleY2 + textSize + 8, textPaint);
            } else {
                canvas.drawText(label, lineStopX, lineMiddleY2 - 12, textPaint);
            }
        }
        
    }
    
    private void log(String msg) {
    }

}
