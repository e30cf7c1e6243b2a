/*
 * Draws one integer, centred horizontally and vertically, over a fixed background, redrawing
 * whenever setNumber changes it.
 */
package com.belrefen.home.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.ixberix.tiku.cfa.R;

public class CountDownText extends View {

	private int number;
	private TextPaint paint;
	
	public CountDownText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		setBackgroundResource(R.drawable.home_countdown_text_bg);
		paint = new TextPaint();
		paint.setTextSize(CountDownView.DIGIT_SIZE);
		paint.setColor(CountDownView.DIGIT_COLOR);
	}
	
	public void setNumber(int number)
	{
		this.number = number;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		String text = "" + number;
		int x = (int) (canvas.getWidth() / 2 - paint.measureText(text) / 2);
		// ascent is negative, so subtracting half of descent plus ascent lowers the baseline just
		// enough that the glyphs' middle sits on the view's centre line.
		int y = (int) (canvas.getHeight() / 2 - (paint.descent() + paint.ascent()) / 2);
		canvas.drawText(text, x, y, paint);
	}
}
