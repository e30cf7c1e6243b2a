/*
 * Draws one of two shared bitmaps, an open or a closed variant, centred in the view and scaled to
 * a square whose side shrinks as level grows. The first constructor decodes both bitmaps into
 * static fields, and every later instance reuses them. update stores the new state and requests
 * both a redraw and a relayout, and onDraw then derives the target rectangle from that state. When
 * showIcon is false, onDraw still computes the smaller rectangle but draws nothing.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.belrefen.common.util.CommonUtil;
import com.belrefen.tiku.R;

public final class ExamStatusIcon extends View {

    /**
     * Shared by all instances, so each drawable resource is decoded only once per process.
     */
    private static Bitmap openBitmap;
    private static Bitmap closeBitmap;
    private static final int ICON_TINT = 0xFFFFB457;
    private static final int SIZE_LARGE = 15;
    private static final int SIZE_SMALL = 13;
    private int level;
    private boolean showIcon;
    private boolean closed;
    private Paint paint;
    private RectF drawRect;
    private Rect srcRect = new Rect();
    boolean topVisible;
    boolean bottomVisible;


    public ExamStatusIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (openBitmap == null) {
            openBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_exam_open);
        }
        if (closeBitmap == null) {
            closeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_exam_close);
        }
        // Sized from the open bitmap only; the same source rectangle is also used when the closed
        // bitmap is drawn.
        srcRect.set(0, 0, openBitmap.getWidth(), openBitmap.getHeight());
        level = 0;
        topVisible = false;
        bottomVisible = false;
        showIcon = false;
        closed = false;
        paint = new Paint();
        paint.setColor(ICON_TINT);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        drawRect = new RectF();
    }


    public final void update(boolean show, int level, boolean topInvisible, boolean bottomInvisible,
                             boolean isClose) {
        showIcon = show;
        this.level = level;
        topVisible = !topInvisible;
        bottomVisible = !bottomInvisible;
        closed = isClose;
        postInvalidate();
        requestLayout();
    }


    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (showIcon) {
            // The side is 15 dp minus two per level: level 0 gives 15 dp, level 1 gives 13 dp and
            // level 2 gives 11 dp, converted to pixels by dp2px.
            int size = CommonUtil.dp2px(getContext(), SIZE_LARGE - (level << 1));
            // The shift halves the free space to centre the square. For example, a width of 100 px
            // and a size of 40 px give left = 30 and right = 70.
            drawRect.left = (w - size) >> 1;
            drawRect.top = (h - size) >> 1;
            drawRect.right = drawRect.left + size;
            drawRect.bottom = drawRect.top + size;

            if (closed) {
                canvas.drawBitmap(closeBitmap, srcRect, drawRect, paint);
            } else {
                canvas.drawBitmap(openBitmap, srcRect, drawRect, paint);
            }

        } else {
            // Uses the smaller base of 13 dp. Only the rectangle is updated here; no bitmap is
            // drawn in this branch.
            int size = CommonUtil.dp2px(getContext(), SIZE_SMALL - (level << 1));
            drawRect.left = (w - size) >> 1;
            drawRect.top = (h - size) >> 1;
            drawRect.right = drawRect.left + size;
            drawRect.bottom = drawRect.top + size;

        }
    }
}
