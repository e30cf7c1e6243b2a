/*
 * A pill-shaped two-label switch drawn by hand, whose white thumb circle slides between the left
 * and right ends. progress, from 0 for left to 1 for right, places the thumb and the labels in
 * onDraw; ValueAnimator updates and drag moves both change it and then redraw. status is
 * STATUS_LEFT or STATUS_RIGHT at rest, and takes 3 during a rightward drag and 2 during a leftward
 * one. onTouchEvent turns a press into either a tap toggle or a drag snap, and calls the listener
 * when the finger lifts. onMeasure must run first, since the thumb geometry and drag length come
 * from it.
 */
package com.belrefen.tiku.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TextSwitcher extends View implements ValueAnimator.AnimatorUpdateListener {

    private static final String TAG = "TextSwitcher";
    private static final boolean DEBUG = false;

    public static final int STATUS_LEFT = 0;
    public static final int STATUS_RIGHT = 1;

    public interface OnSwitchChangedListener {
        void onSwitchChanged(TextSwitcher switcher, int status);
    }

    private static final int DEFAULT_TRACK_COLOR = 0xff08bae1;
    private static final int DEFAULT_THUMB_COLOR = 0xffffffff;

    private static final int PADDING_DP = 2;
    private static final int MARGIN_DP = 4;
    private static final int RADIUS_DP = 2;

    /**
     * Besides naming the animation step count, this value 3 is also used as the status during a
     * rightward drag.
     */
    private static final int ANIM_STEPS = 3;
    private static final int ANIM_DURATION_MS = 300;

    private static final int TEXT_SIZE_SP = 14;
    private static final int DEFAULT_TEXT_COLOR = 0xffffffff;

    private int viewWidth;
    private int viewHeight;

    private int status = STATUS_LEFT;

    private float padding;
    private float thumbRadius;

    private RectF rectF;
    private PointF pointFLeft;
    private PointF pointFRight;

    private Paint paintTrack;
    private TextPaint textPaint;

    /**
     * Fraction of dragLine the thumb has travelled from the left centre, kept between 0 and 1.
     */
    private float progress;
    private float downX;

    /**
     * True from a press until the finger moves more than 4 px sideways; a lift while it is still
     * true counts as a tap.
     */
    private boolean tapPending;
    /**
     * Set by tapRunnable after 100 ms of press, and cleared with tapPending when a drag starts.
     */
    private boolean responseClicked;

    private float density;
    /**
     * Distance in pixels between the left and right thumb centres, used to turn finger movement
     * into progress.
     */
    private float dragLine;

    private Runnable tapRunnable = new Runnable() {

        @Override
        public void run() {

            logEvent("response click ");
            responseClicked = true;
        }
    };

    private OnSwitchChangedListener listener;

    private int trackColor = DEFAULT_TRACK_COLOR;
    private int thumbColor = DEFAULT_THUMB_COLOR;

    private int textSize;
    private String leftLabel = "中";
    private String rightLabel = "EN";
    private int textColor = DEFAULT_TEXT_COLOR;

    public TextSwitcher(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    public TextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public TextSwitcher(Context context) {
        super(context);

        initView();
    }

    private void initView() {

        density = getResources().getDisplayMetrics().density;

        // The text size constant is scaled by display density through dpToPx, so textSize holds
        // pixels.
        textSize = dpToPx(TEXT_SIZE_SP);

        padding = dpToPx(PADDING_DP);

        pointFLeft = new PointF();
        pointFRight = new PointF();

        paintTrack = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintTrack.setColor(trackColor);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);

        rectF = new RectF();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A disabled switch does not consume touches.
        if (!isEnabled()) {
            return false;
        }

        // Keeps a scrolling parent from taking over the gesture while the thumb is being dragged.
        getParent().requestDisallowInterceptTouchEvent(true);
        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                tapPending = true;
                postDelayed(tapRunnable, 100);
                break;

            case MotionEvent.ACTION_MOVE:
                float move = event.getX() - downX;
                // Movement of more than 4 px in either direction turns the press from a tap into a
                // drag and cancels the pending tap.
                if (tapPending && Math.abs(move) > 4) {

                    logEvent("onTouchEvent: remove response click  ");

                    tapPending = false;
                    removeCallbacks(tapRunnable);
                    responseClicked = false;
                }

                // Only a rightward drag can start from the left; status 3 keeps that drag going on
                // later moves.
                if ((status == STATUS_LEFT || status == ANIM_STEPS) && move > 4) {

                    // For example, with dragLine 60 a 15 px move gives progress 0.25; moves past
                    // 60 px are capped at 1.
                    progress = move / dragLine;
                    if (progress > 1) {
                        progress = 1;
                    }
                    postInvalidate();

                    status = ANIM_STEPS;
                } else if ((status == STATUS_RIGHT || status == 2) && move < -4) {

                    // A leftward drag from the right lowers progress from 1; a 15 px move with
                    // dragLine 60 gives 1 - 0.25 = 0.75.
                    float cur = Math.abs(move) / dragLine;
                    progress = 1 - (cur > 1 ? 1 : cur);
                    postInvalidate();

                    status = 2;
                }

                logEvent("onTouchEvent: MOVE mStatus = " + status);
                break;

            case MotionEvent.ACTION_UP:

                logEvent("onTouchEvent: ACTION_UP: mResponseClick = " + responseClicked + "; mStatus = " + status);
                // Drops the delayed tap runnable if the finger lifts within 100 ms.
                removeCallbacks(tapRunnable);

                // A tap toggles with the full 300 ms animation, and the listener gets the new
                // status.
                if (responseClicked || tapPending) {
                    toggle();
                    if (listener != null) {
                        listener.onSwitchChanged(this, status);
                    }
                } else if (status == 2) {

                    // A leftward drag always ends on the left, however short; from progress 0.75
                    // the thumb animates to 0 over 225 ms.
                    if (progress > 0) {
                        animateTo(progress, 0, (int) (ANIM_DURATION_MS * progress));
                    }
                    status = STATUS_LEFT;
                    if (listener != null) {
                        listener.onSwitchChanged(this, status);
                    }
                } else if (status == ANIM_STEPS) {

                    // A rightward drag always ends on the right; from progress 0.25 the thumb
                    // animates to 1 over 225 ms.
                    if (progress < 1.0) {
                        animateTo(progress, 1, (int) (ANIM_DURATION_MS * (1 - progress)));
                    }
                    status = STATUS_RIGHT;
                    if (listener != null) {
                        listener.onSwitchChanged(this, status);
                    }
                }
                // Reset here so that the next press starts clean; a drag against the allowed
                // direction leaves the status unchanged and calls no listener.
                tapPending = false;
                responseClicked = false;
                break;

            default:
                break;
        }

        return true;
    }

    public TextSwitcher setLabels(String left, String right) {

        this.leftLabel = left;
        this.rightLabel = right;
        return this;
    }

    public TextSwitcher setTextSize(int textSize) {
        this.textSize = dpToPx(textSize);
        return this;
    }

    public TextSwitcher setTextColor(int color) {
        textColor = color;
        return this;
    }

    public void refresh() {
        postInvalidate();
    }

    public void setStatus(int status) {

        // Only the two rest states are accepted; the thumb jumps with no animation and the
        // listener is not called.
        if (status == STATUS_LEFT || status == STATUS_RIGHT) {

            progress = (status == STATUS_LEFT) ? 0 : 1;
            this.status = status;
            postInvalidate();
        }
    }

    public void toggle() {
        // Does nothing while the status is 2 or 3 during a drag.
        if (status == STATUS_LEFT) {
            animateTo(0.0f, 1.0f, ANIM_DURATION_MS);
            status = STATUS_RIGHT;
        } else if (status == STATUS_RIGHT) {
            animateTo(1.0f, 0.0f, ANIM_DURATION_MS);
            status = STATUS_LEFT;
        }
    }

    public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        progress = (Float) animation.getAnimatedValue();
        postInvalidate();
    }

    /**
     * Each call starts a new animator that writes progress through onAnimationUpdate.
     */
    private void animateTo(float startValue, float endValue, int duration) {
        ValueAnimator v = ValueAnimator.ofFloat(startValue, endValue);
        v.setDuration(duration);
        v.addUpdateListener(this);

        v.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        // With a 100 x 40 px view and 2 px padding, the centres sit at (20, 20) and (80, 20), the
        // thumb radius is 18 and dragLine is 60.
        float left = viewHeight / 2f;
        thumbRadius = left - padding;
        pointFLeft.set(left, left);
        pointFRight.set(viewWidth - left, left);
        rectF.set(0, 0, viewWidth, viewHeight);

        dragLine = pointFRight.x - pointFLeft.x; //x的距离

        logEvent("onMeasure: mRectF = " + rectF);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // 绘制圆角矩(pill)形的背景
        float cornerRadius = viewHeight / 2f;
        paintTrack.setColor(trackColor);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paintTrack);

        // 绘制thumb块
        paintTrack.setColor(thumbColor);
        // Thumb centre moves from the left centre by progress times dragLine.
        float aniX = progress * dragLine;
        float newLineX = pointFLeft.x + aniX;
        canvas.drawCircle(newLineX, pointFLeft.y, thumbRadius, paintTrack);

        // 绘制文字： 中-en
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);

        // 画左边的中
        drawLabel(canvas, leftLabel, padding, aniX + padding);
        // 画右边的en
        drawLabel(canvas, rightLabel, newLineX + thumbRadius + padding, viewWidth - padding);
    }

    /**
     * The left label spans from padding up to the thumb's left edge, and the right label from past
     * the thumb's right edge to the far side, so at rest only the label opposite the thumb has
     * room.
     */
    private void drawLabel(Canvas canvas, String label, float start, float end) {

        // 文字区域太窄，放不下文字
        if (end - start <= padding * 2) {
            return;
        }

        // Centre of the span; the text paint is centre-aligned, so x is the middle of the text.
        int x = (int) (end + start) / 2;
        // Moves the baseline down by half the text's ascent-to-descent height so the glyphs sit
        // vertically centred in the view.
        int y = (int) (viewHeight / 2 - (textPaint.descent() + textPaint.ascent()) / 2);
        canvas.drawText(label, x, y, textPaint);
    }

    private int dpToPx(float dpValue) {

        // Adding 0.5 before the cast rounds to the nearest pixel; at density 2.0, 14 gives 28.
        return (int) (dpValue * density + 0.5f);
    }

    private void logEvent(String point) {
    }
}
