/*
 * Glide bitmap transformation that clips an image to a rounded rectangle, rounding only the
 * corners chosen in a bitmask. transform paints an opaque white mask onto a transparent output. It
 * then draws the source with SRC_IN, so only pixels under the mask survive. The radius is
 * converted from dp to pixels once, in the constructor.
 */
package com.belrefen.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundCornerTransform extends BitmapTransformation {
	private int cornerRadius;
    /**
     * Corner flags are separate bits and may be OR-ed together; for example CORNER_TOP_LEFT |
     * CORNER_TOP_RIGHT is 0b0011.
     */
    public static final int CORNER_NONE = 0b0000;
    public static final int CORNER_TOP_LEFT = 0b0001;
    public static final int CORNER_TOP_RIGHT = 0b0010;
    public static final int CORNER_BOTTOM_LEFT = 0b0100;
    public static final int CORNER_BOTTOM_RIGHT = 0b1000;
    public static final int CORNER_ALL = CORNER_TOP_LEFT | CORNER_TOP_RIGHT
            | CORNER_BOTTOM_LEFT | CORNER_BOTTOM_RIGHT;
    private int corners;

    /**
     * A radius of 0 gives square corners all round.
     */
    public RoundCornerTransform(Context context) {
        this(context, 0);
    }

    public RoundCornerTransform(Context context, int dpRadius) {
        this(context, dpRadius, CORNER_ALL);
    }

    public RoundCornerTransform(Context context, int dpRadius, int corners) {
        super(context);
        this.cornerRadius = CommonUtil.dp2px(context, dpRadius);
        this.corners = corners;
    }

    /**
     * Glide uses this id as a cache key, and toString includes radius and corners, so differently
     * configured transforms are cached apart.
     */
    @Override
    public String getId() {
        return toString();
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap output = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect srcRect = new Rect(0, 0, toTransform.getWidth(), toTransform.getHeight());
        // The whole source is drawn into the whole output, so it is stretched to outWidth by
        // outHeight without keeping its aspect ratio.
        Rect destRect = new Rect(0, 0, outWidth, outHeight);
        RectF rectF = new RectF(destRect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0x00, 0x00, 0x00, 0x00);
        paint.setColor(0xFFFFFFFF);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

        // Each unselected corner gets a radius-sized square painted back into the mask, which
        // cancels the rounding there; with corners 0b0011 the two bottom squares are drawn and
        // only the top is rounded.
        if ((corners & CORNER_TOP_LEFT) == 0) {
            canvas.drawRect(new Rect(0, 0, cornerRadius, cornerRadius), paint);
        }
        if ((corners & CORNER_TOP_RIGHT) == 0) {
            canvas.drawRect(new Rect(outWidth - cornerRadius, 0, outWidth, cornerRadius), paint);
        }
        if ((corners & CORNER_BOTTOM_LEFT) == 0) {
            canvas.drawRect(new Rect(0, outHeight - cornerRadius, cornerRadius, outHeight), paint);
        }
        if ((corners & CORNER_BOTTOM_RIGHT) == 0) {
            canvas.drawRect(new Rect(outWidth - cornerRadius, outHeight - cornerRadius, outWidth,
                    outHeight), paint);
        }

        // SRC_IN keeps the source only where the mask is already opaque, so this draw must come
        // after the mask is complete.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(toTransform, srcRect, destRect, paint);

        return output;
    }

	@Override
	public String toString() {
		return "com.belrefen.lib.glide.GlideRoundCornerTransform [cornerRadius="
				+ cornerRadius + ", corners=" + corners + "]";
	}
}
