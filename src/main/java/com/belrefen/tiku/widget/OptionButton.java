/*
 * A square, frameless CompoundButton for one answer option, sized from a dimension resource, whose
 * background and text colours are picked by setStatus for each question mode. It can be set
 * read-only to ignore touches, holds an option value separate from its shown text, and reports
 * clicks with its checked state to OnOptionStatusChangedListener. startBlink makes the text flash
 * by toggling it on a Handler, and attaching re-arms the flashing while detaching cancels it.
 */
package com.belrefen.tiku.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.belrefen.tiku.R;

public class OptionButton extends CompoundButton implements View.OnClickListener {

  /**
   * setStatus compares these values exactly, while setCheckedStatus tests the bits of 1 and 2 as
   * independent flags.
   */
  public static final int STATUS_DO_SINGLE = 0;
  public static final int STATUS_DO_MULTI = 1;
  public static final int STATUS_SHOW_ANSWER_SINGLE = 2;
  public static final int STATUS_SHOW_ANSWER_MULTI = 4;
  public static final int STATUS_SHOW_DONE = 8;
  public static final int STATUS_SHOW_ANSWER = 16;

  private boolean readOnly;

  private static final long BLINK_INTERVAL = 1000;

  private CharSequence option;

  private OnOptionStatusChangedListener listener;

  public OptionButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  public OptionButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public OptionButton(Context context) {
    super(context);
    initView(context);
  }

  private void initView(Context context) {
    setButtonDrawable(null);
    setBackgroundColor(Color.TRANSPARENT);
    setGravity(Gravity.CENTER);
    setClickable(true);
    setOnClickListener(this);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Ignores the measure specs, so the button is always the same square size.
    int size = getResources().getDimensionPixelSize(R.dimen.tk_option_btn_size);
    setMeasuredDimension(size, size);
  }

  @Override
  @SuppressLint("ClickableViewAccessibility")
  public boolean onTouchEvent(MotionEvent event) {
    if (readOnly) {
      // Returning false consumes nothing, so no click or toggle happens while read-only.
      return false;
    } else {
      return super.onTouchEvent(event);
    }
  }

  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }

  public void setOption(CharSequence option) {
    this.option = option;
  }

  public CharSequence getOption() {
    return option;
  }

  public void setCheckedStatus(int status) {
    // Bit 2 sets checked and bit 1 sets selected, e.g. 3 sets both and 1 sets only selected.
    setChecked((status & STATUS_SHOW_ANSWER_SINGLE) > 0);
    setSelected((status & STATUS_DO_MULTI) > 0);
  }

  /**
   * Bound to the looper of the thread that builds the view; it runs the blink runnable.
   */
  private Handler handler = new Handler();
  /**
   * Stays null until startBlink; a non-null value is what makes onAttachedToWindow resume
   * blinking.
   */
  private String originalText;

  /**
   * Switches between empty and the saved text every second and reposts itself, so once started it
   * keeps going while the view is attached.
   */
  private Runnable blinkRunnable = new Runnable() {
    @Override
    public void run() {
      if (TextUtils.isEmpty(getText())) {
        setText(originalText);
      } else {
        setText("");
      }
      handler.postDelayed(this, BLINK_INTERVAL);
    }
  };

  public void setStatus(int status) {
    int bgId;
    int colorId;
    // Only exact matches pick a case; any other value, including 16 or a combination of bits,
    // takes the default look.
    switch (status) {
      case STATUS_DO_SINGLE:
        bgId = R.drawable.tk_sel_option_do_question_single;
        colorId = R.drawable.tk_color_option_do_question;
        break;
      case STATUS_DO_MULTI:
        bgId = R.drawable.tk_sel_option_do_question_mutil;
        colorId = R.drawable.tk_color_option_do_question;
        break;
      case STATUS_SHOW_ANSWER_SINGLE:
        bgId = R.drawable.tk_sel_option_show_answer_single;
        colorId = R.drawable.tk_color_option_show_answer;
        break;
      case STATUS_SHOW_ANSWER_MULTI:
        bgId = R.drawable.tk_sel_option_show_answer_mutil;
        colorId = R.drawable.tk_color_option_show_answer;
        break;
      case STATUS_SHOW_DONE:
        bgId = R.drawable.tk_sel_option_show_done;
        colorId = R.drawable.tk_color_option_show_done;
        break;
      default:
        bgId = R.drawable.tk_sel_option_show_answer;
        colorId = R.drawable.tk_color_option_show_answer;
        break;
    }
    setBackgroundResource(bgId);
    setTextColor(getResources().getColorStateList(colorId));
  }

  public void startBlink() {
    // Removing first keeps two runnables from toggling the text at once.
    handler.removeCallbacks(blinkRunnable);
    // The text is saved on the first call, or on a later call while it is visible, so restarting
    // during a blank phase keeps the earlier text.
    if (originalText == null || !TextUtils.isEmpty(getText())) {
      originalText = getText().toString();
    }
    handler.postDelayed(blinkRunnable, BLINK_INTERVAL);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Resumes blinking after a reattach, since detaching removed the pending runnable.
    if (originalText != null) {
      handler.removeCallbacks(blinkRunnable);
      handler.postDelayed(blinkRunnable, BLINK_INTERVAL);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    handler.removeCallbacks(blinkRunnable);
    super.onDetachedFromWindow();
  }

  public void setOnOptionStatusChangedListener(OnOptionStatusChangedListener listener) {
    this.listener = listener;
  }

  interface OnOptionStatusChangedListener {
    void onOptionClicked(OptionButton button, boolean selected);
  }

  @Override
  public void onClick(View v) {
    if (listener != null) {
      listener.onOptionClicked(this, isChecked());
    }
  }
}
