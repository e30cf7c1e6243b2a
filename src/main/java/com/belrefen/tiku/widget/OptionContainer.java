/*
 * A RelativeLayout that places OptionButton children on a four-column grid by setting their left
 * and top margins, holding either two true/false options from string arrays or options lettered A,
 * B, C and so on. It listens to each button, unchecks the others when single selection is on, and
 * passes the comma-joined values of the checked buttons to OnCheckedChangedListener.
 * setUserOptionStatus and setResultOptionStatus restyle the children for answering and for showing
 * results, and both expect one entry per child. Every child is cast to OptionButton.
 */
package com.belrefen.tiku.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.belrefen.common.util.CommonUtil;
import com.belrefen.tiku.R;

public class OptionContainer extends RelativeLayout implements OptionButton.OnOptionStatusChangedListener {

  private OnCheckedChangedListener listener;

  private boolean singleSelection;
  /**
   * Option letters come from this by index, so addOptions supports at most 26 options; index 26
   * makes charAt throw.
   */
  private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
  private static final int COLUMN_COUNT = 4;

  private int availableWidth;

  private int buttonSize;
  private int rowSpacing = 24;

  /**
   * These arrays are static, shared by all instances and reloaded each time one is constructed.
   */
  private static String[] optionTexts;
  private static String[] optionValues;

  public OptionContainer(Context context) {
    super(context);
    initDimens(context);
  }

  public OptionContainer(Context context, AttributeSet attrs) {
    super(context, attrs);
    initDimens(context);
  }

  public OptionContainer(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initDimens(context);
  }

  private void initDimens(Context context) {
    Resources resources = getResources();
    // The width comes from CommonUtil.getScreenSize(...).x minus twice the container padding, not
    // from this view's own measured width.
    this.availableWidth = CommonUtil.getScreenSize(getContext()).x
                          - resources.getDimensionPixelSize(R.dimen.tk_option_container_padding) * 2;
    this.buttonSize = resources.getDimensionPixelSize(R.dimen.tk_option_btn_size);
    optionTexts = resources.getStringArray(R.array.tk_judge_option_text);
    optionValues = resources.getStringArray(R.array.tk_judge_option_value);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Returning true consumes every event, so the children get no touches while the container is
    // disabled.
    if (!isEnabled()) {
      return true;
    } else {
      return super.dispatchTouchEvent(ev);
    }
  }

  public void setOnCheckedChangedListener(OnCheckedChangedListener listener) {
    this.listener = listener;
  }

  public String getOption() {
    StringBuffer options = new StringBuffer();
    // Values are joined in child order, e.g. B and D checked give "B,D", and none checked gives
    // "".
    int cont = getChildCount();
    for (int i = 0; i < cont; i++) {
      OptionButton button = (OptionButton) getChildAt(i);
      if (button.isChecked()) {
        options.append(button.getOption() + ",");
      }
    }
    String opt = options.toString();
    return opt.endsWith(",") ? opt.substring(0, opt.length() - 1) : opt;
  }

  public void setSingleSelection(boolean singleSelection) {
    this.singleSelection = singleSelection;
  }

  public void setUserOptionStatus(boolean[] status) {
    int count = getChildCount();
    // A null array, no children or a length mismatch leaves every button unchanged; setChecked
    // does not fire the click listener, so nothing is reported.
    if (status != null && count > 0 && count == status.length) {
      for (int i = 0; i < count; i++) {
        OptionButton button = (OptionButton) getChildAt(i);
        if (singleSelection) {
          button.setStatus(OptionButton.STATUS_DO_SINGLE);
        } else {
          button.setStatus(OptionButton.STATUS_DO_MULTI);
        }
        button.setChecked(status[i]);
      }
    }
  }

  public void setResultOptionStatus(int[] status) {
    int count = getChildCount();
    if (status != null && count > 0 && count == status.length) {
      for (int i = 0; i < count; i++) {
        OptionButton button = (OptionButton) getChildAt(i);
        if (singleSelection) {
          button.setStatus(OptionButton.STATUS_SHOW_ANSWER_SINGLE);
        } else {
          button.setStatus(OptionButton.STATUS_SHOW_ANSWER_MULTI);
        }
        // Each entry is a bit set read by OptionButton.setCheckedStatus.
        button.setCheckedStatus(status[i]);
      }
    }
  }

  public void addJudgeOptions() {
    // Both buttons sit in the first row one column apart, e.g. an available width of 1000 gives
    // margins of 0 and 250; addViewInLayout does not itself request a layout pass.
    int stride = availableWidth / COLUMN_COUNT;
    for (int i = 0; i < 2; i++) {
      OptionButton button = new OptionButton(getContext());
      button.setOnOptionStatusChangedListener(this);
      button.setText(optionTexts[i]);
      button.setOption(optionValues[i]);
      button.setBackgroundResource(R.drawable.tk_sel_option_do_question_mutil);
      LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      layoutParams.leftMargin = i * stride;
      addViewInLayout(button, i, layoutParams);
    }
  }

  public void addOptions(int size) {
    if (size <= 0) {
      throw new IllegalArgumentException("param size cannot be less than 1");
    }
    int stride = availableWidth / COLUMN_COUNT;
    // For size 6 this gives 2 rows, and index 5 ("F") lands in column 1 of row 1 with a top margin
    // of buttonSize + 24.
    int row = (int) Math.ceil(size * 1.0 / COLUMN_COUNT);
    loop:
    for (int i = 0; i < row; i++) {
      for (int j = 0; j < COLUMN_COUNT; j++) {
        int index = i * COLUMN_COUNT + j;
        if (index >= size) {
          // Leaves both loops at the first index past size, so the last row may be partial.
          break loop;
        }
        OptionButton button = new OptionButton(getContext());
        button.setOnOptionStatusChangedListener(this);
        String text = "" + LETTERS.charAt(index);
        button.setText(text);
        button.setOption(text);
        button.setBackgroundResource(R.drawable.tk_sel_option_do_question_mutil);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = j * stride;
        layoutParams.topMargin = i * (buttonSize + rowSpacing);
        addViewInLayout(button, index, layoutParams);
      }
    }
  }

  @Override
  public void onOptionClicked(OptionButton button, boolean selected) {
    if (singleSelection) {
      int count = getChildCount();
      for (int i = 0; i < count; i++) {
        OptionButton child = (OptionButton) getChildAt(i);
        // Only a newly checked button clears the others; unchecking one leaves none checked, and
        // the listener still receives the resulting string.
        if (selected && button != child) {
          child.setChecked(false);
        }
      }
    }

    if (listener != null) {
      listener.onOptionsChanged(this, getOption());
    }
  }

  public interface OnCheckedChangedListener {
    void onOptionsChanged(OptionContainer container, String customOption);
  }
}
