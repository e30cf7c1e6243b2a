/*
 * Draws an animated line chart of values over labelled x positions. setData, or
 * setDataWithTimestamps after turning second-based timestamps into month/day labels, stores the
 * arrays, starts a 0 to 1 animation when there are two or more values, and requests layout.
 * onMeasure then derives the axis and plot rectangles, and computePoints maps the values to pixel
 * points and a polyline path. onDraw draws the axes, then the path up to the animated fraction of
 * its length with a translucent fill beneath it, plus the points, values and labels the line has
 * reached; a single value is drawn as one point, and no points as placeholder text.
 */
package com.belrefen.tiku.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PolylineChartView extends View implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Animation progress from 0 to 1; onDraw shows this fraction of the line's length.
     */
    private float animFraction;
    
    private static final String TAG = "PolylineChartView";
    private static final boolean DEBUG = false;
    
    private static final int AXIS_TEXT_SIZE = 13;
    private static final int LINE_WIDTH_DP = 2;
    private static final int POINT_RADIUS_DP = 4;
    private static final int LEFT_MARGIN_DP = 20;
    private static final int TOP_MARGIN_DP = 12;
    private static final int BOTTOM_MARGIN_DP = 36;
    private static final int UNSET_COLOR = 0xffffffff;
    private static final int UNSET_INDEX = -1;
    
    private static final int DEFAULT_DURATION = 600;
    
    private int duration = DEFAULT_DURATION;
    
    private Paint axisPaint;
    private Paint pointPaint;
    private Paint textPaint;
    private int lineWidth;
    private int lineColor = UNSET_COLOR;
    private int pointRadius;

    private int textSize;
    private float density;
    private int leftMargin;
    private int bottomMargin;
    
    private List<Point> points;
    private float[] values;
    private String[] labels;
    private int viewWidth;
    private int viewHeight;
    
    private Rect contentRect;
    private Rect plotRect;
    private int topMargin;

    private SimpleDateFormat dateFormat;

    private Paint fillPaint;
    private Path fillPath;

    private Path linePath;
    
    private PathMeasure pathMeasure;
    private float lineLength;
    private Path animSegmentPath;

    public PolylineChartView(Context context) {
        super(context);
        init(context);
    }
    
    public PolylineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PolylineChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context context) {
        
        // density must be set before any dp() call below, including the ones inside the setters.
        density = getResources().getDisplayMetrics().density;
        
        leftMargin = dp(LEFT_MARGIN_DP);
        topMargin = dp(TOP_MARGIN_DP);
        bottomMargin = dp(BOTTOM_MARGIN_DP);
        
        // The setters convert dp to px, giving defaults of 13 dp text, 4 dp points and a 2 dp
        // line.
        setTextSize(AXIS_TEXT_SIZE).setPointRadius(POINT_RADIUS_DP).setLineWidth(LINE_WIDTH_DP);
        
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        
        axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisPaint.setStyle(Paint.Style.STROKE);
        
        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointPaint.setColor(0xffffffff);
        pointPaint.setStrokeWidth(20);
        
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Black at alpha 0x20: a faint shade under the line.
        fillPaint.setColor(0x20000000);
        
        points = new ArrayList<Point>(6);
        
        linePath = new Path();
        pathMeasure = new PathMeasure();
        animSegmentPath = new Path();
        
        fillPath = new Path();
        
        contentRect = new Rect();
        plotRect = new Rect();
    }
    
    public PolylineChartView setDuration(int duration) {
        this.duration = (duration < DEFAULT_DURATION ? DEFAULT_DURATION : duration);
        return this;
    }
    
    /**
     * Takes dp and stores px; it is used the next time a line of two or more points is drawn.
     */
    public PolylineChartView setLineWidth(int value) {
        lineWidth = dp(value);
        return this;
    }
    
    public PolylineChartView setLineColor(int color) {
        lineColor = color;
        return this;
    }
    
    public PolylineChartView setPointRadius(int value) {
        pointRadius = dp(value);
        return this;
    }
    
    public PolylineChartView setTextSize(int value) {
        textSize = dp(value);
        return this;
    }
    
    /**
     * Does nothing unless both arrays are non-null, non-empty and of equal length. Labels show
     * month and day without leading zeros, joined by a slash, in the default locale and time zone;
     * the formatter is created once and then reused.
     */
    public void setDataWithTimestamps(float[] values, long[] timestamps) {
        if (values != null && timestamps != null && values.length > 0 && values.length == timestamps.length) {
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat("M/d");
            }
            String[] labels = new String[timestamps.length];
            for (int i=0; i<labels.length; i++) {
                // timestamps are in seconds
                labels[i] = dateFormat.format(new Date(timestamps[i] * 1000L));
            }
            setData(values, labels);
        }
    }
    
    /**
     * Does nothing unless the arrays are non-null, non-empty and of equal length; both are kept by
     * reference. A single value gets no animation. requestLayout makes onMeasure run computePoints
     * on the new values.
     */
    public void setData(float[] values, String[] labels) {
        if (values != null && labels != null && values.length > 0 && values.length == labels.length) {
            this.values = values;
            this.labels = labels;
            if (values.length > 1) {
                ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
                anim.setDuration(duration);
                anim.addUpdateListener(this);
                anim.start();
            }
            requestLayout();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator anim) {
        animFraction = (Float) anim.getAnimatedValue();
        postInvalidate();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        
        // leftMargin insets both the left and right sides, and padding is added on each side. At
        // density 2, 720 x 400 and no padding, the margins are 40, 24 and 72 px, giving
        // contentRect (40, 24, 680, 328).
        contentRect.set(leftMargin + getPaddingLeft(), topMargin + getPaddingTop(),
                viewWidth - leftMargin - getPaddingRight(), viewHeight - bottomMargin - getPaddingBottom());
        
        // The plot sits a further leftMargin inside the axes on the left, top and right, but
        // shares the x axis at the bottom: plotRect (80, 64, 640, 328) in the example.
        plotRect.set(contentRect.left + leftMargin, contentRect.top + leftMargin,
                contentRect.right - leftMargin, contentRect.bottom);
        
        computePoints();
    }
    
    private void computePoints() {
        // With no values, points and the path keep their previous contents, which are empty at
        // first.
        if (values == null || values.length == 0) {
            return;
        }
        
        linePath.reset();
        
        points.clear();
        
        if (values.length == 1) {
            final int stepVertical = 20;
            // A single value is placed in a 20-unit band that starts at or below it: 47 gives (67
            // / 20) = 3, so floor is 40 and cell 60. For 40, floor comes out equal to the value.
            int floor = ((int)((values[0]+stepVertical)/stepVertical)) * stepVertical - stepVertical;
            int cell = floor + stepVertical;
            // If the value lands exactly on the band's bottom, the band is widened by one step each
            // way.
            if (floor == values[0]) {
                floor -= stepVertical;
                cell += stepVertical;
            }
            float unitHeightInPixel = 1f * (plotRect.bottom - plotRect.top) / (cell - floor);
            
            // With a 264 px plot height and a 20-unit band, one unit is 13.2 px, so 47 rises (47 -
            // 40) * 13.2 = 92.4, truncated to 92, giving y = 236, at the plot's left edge.
            int y = plotRect.bottom - (int)((values[0] - floor) * unitHeightInPixel);
            
            points.add(new Point(plotRect.left, y));
            
        } else {
            
            // max and min are rounded outward to integers. Since min never exceeds max, no value
            // can be both above max and below min, so else-if misses nothing.
            int max = (int)Math.ceil(values[0]);
            int min = (int)Math.floor(values[0]);
            for (int i=1; i<values.length; i++) {
                if (values[i] > max) {
                    max = (int)Math.ceil(values[i]);
                } else if (values[i] < min) {
                    min = (int)Math.floor(values[i]);
                }
            }
            log("max = "+max+"; min = "+min);
            final int stepVertical = 20;
            // The range snaps outward to multiples of 20: max 90 and min 55 give cell 100 and
            // floor 40. The two are equal only when every value rounds to the same multiple of 20,
            // for example all 60; that case is widened to 40 to 80, so the height divisor is never
            // zero.
            int cell = (int)Math.ceil((float)max/stepVertical) * stepVertical;
            int floor = (int)Math.floor((float)min/stepVertical) * stepVertical;
            if (cell == floor) {
                floor -= stepVertical;
                cell += stepVertical;
            }
            float unitHeightInPixel = 1f * (plotRect.bottom - plotRect.top) / (cell - floor);

            // Points are spaced evenly from the plot's left edge to its right: 3 values over 560
            // px put x at 80, 360 and 640. With range 40 to 100 and height 264, the value 72 maps
            // to y = 328 - (int)140.8 = 188.
            float unitWidthInPixel = 1f * (plotRect.right - plotRect.left) / (values.length - 1);
            
            for (int i=0; i<values.length; i++) {
                int x = (int)(unitWidthInPixel * i) + plotRect.left;
                int y = plotRect.bottom - (int)((values[i] - floor) * unitHeightInPixel);
                points.add(new Point(x, y));
                if (i == 0) {
                    linePath.moveTo(x, y);
                } else {
                    linePath.lineTo(x, y);
                }
            }
            
            // lineLength is the length of the whole polyline; onDraw multiplies it by animFraction
            // to cut the visible part.
            pathMeasure.setPath(linePath, false);
            lineLength = pathMeasure.getLength();
            
        }
    }
    
    private int dp(int value) {
        return (int)(density * value + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        
        // draw axis
        axisPaint.setStrokeWidth(2);
        // Stroke width and colour are reset every frame because the multi-point branch below
        // reuses axisPaint for the data line.
        axisPaint.setColor(0xffffffff);
        canvas.drawLine(contentRect.left, contentRect.top, contentRect.left, contentRect.bottom, axisPaint);
        canvas.drawLine(contentRect.left, contentRect.bottom, contentRect.right, contentRect.bottom, axisPaint);
        
        textPaint.setColor(0xffffffff);
        // Caption sizes are raw pixels, not dp. The y caption is two stacked characters
        // right-aligned 12 px left of the axis; the x caption is right-aligned under the axis's
        // right end.
        textPaint.setTextSize(20);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("分", contentRect.left-12, contentRect.top+20, textPaint);
        canvas.drawText("数", contentRect.left-12, contentRect.top+45, textPaint);
        canvas.drawText("时  间", contentRect.right-10, contentRect.bottom+24, textPaint);
        
        final int pointCount = points.size();
        int i;
        
        if (pointCount == 0) {
            textPaint.setTextSize(28);
            textPaint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
            // Baseline that centres the font's box vertically in plotRect; the font top is
            // negative and its bottom positive.
            float delta = (plotRect.bottom + plotRect.top - fontMetrics.bottom - fontMetrics.top) / 2;
            canvas.drawText("暂无做题记录", plotRect.centerX(), (int)delta, textPaint);
        } else if (points.size() == 1) {
            Point point1 = points.get(0);
            // Text here keeps the 20 px size and right alignment set for the captions, so the
            // value and label end at the point's x. Labels always sit at a baseline 12 px above
            // the view bottom.
            canvas.drawCircle(point1.x, point1.y, 10, pointPaint);
            canvas.drawText(formatValue(values[0]), point1.x, point1.y - 20, textPaint);
            canvas.drawText(labels[0], point1.x, viewHeight - 12, textPaint);
        } else {
            axisPaint.setStrokeWidth(lineWidth);
            axisPaint.setColor(lineColor);
            
            animSegmentPath.reset();
            // end is a distance along the path, not along x; getSegment copies the path from its
            // start up to end, beginning with a moveTo.
            float end = animFraction * lineLength;
            pathMeasure.getSegment(0, end, animSegmentPath, true);
            canvas.drawPath(animSegmentPath, axisPaint);
            
            Point first = points.get(0);
            float pos[] = {0f, 0f};
            // pos receives the tip of the visible segment.
            pathMeasure.getPosTan(end, pos, null);
            
            fillPath.reset();
            // The fill runs from the drawn segment down to the plot bottom at the tip, back along
            // the bottom to the left edge, and up to the first point's y. The first point lies on
            // plotRect.left, so this meets the segment's start. At animFraction 0 the tip is the
            // first point, so nothing is filled.
            if (pos[0] > first.x) {
                fillPath.set(animSegmentPath);
                fillPath.lineTo(pos[0], plotRect.bottom);
                fillPath.lineTo(plotRect.left, plotRect.bottom);
                fillPath.lineTo(plotRect.left, first.y);
                canvas.drawPath(fillPath, fillPaint);
            }
            
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(textSize);
            
            for (i=0; i<pointCount; i++) {
                
                Point current = points.get(i);
                
                // A point appears once the tip's x reaches it, with 1 px of slack so a point the
                // tip has just reached still shows despite float rounding. At animFraction 1 every
                // point passes.
                if (current.x <= pos[0]+1) {
                    canvas.drawCircle(current.x, current.y, pointRadius, pointPaint);
                    textPaint.setColor(0xffffffff);
                    canvas.drawText(formatValue(values[i]), current.x, current.y - 20, textPaint);
                    canvas.drawText(labels[i], current.x, viewHeight - 12, textPaint);
                }
            }
        }
        
    }

    private String formatValue(float value) {
        // Whole numbers print without a fractional part: 60f gives 60, while 72.5f gives 72.5.
        if ((int)value == value) {
            return (int)value+"";
        } else {
            return value+"";
        }
    }

    private void log(String msg) {
    }

}
