/*
 * Shows one study note with avatar, nickname, content, send time and collect count, plus a
 * visibility label for the user's own notes. A click on the collect label updates it at once and
 * disables it. It then records the clicked note and position and starts a CollectTask with this
 * view as the RequestContext. onTaskComplete writes the outcome into the recorded note and
 * refreshes the label if the view still shows that note.
 */
package com.belrefen.tiku.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.tiku.R;
import com.belrefen.tiku.exam.CollectTask;
import com.belrefen.tiku.fragment.NoteListFragment;
import com.belrefen.tiku.model.StudyProgress;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.ui.view.AbsLinearLayout;
import com.belrefen.util.ui.view.RoundImageView;

/**
 * Note row with a collect toggle. The label changes at once, a CollectTask sends the change, and
 * onTaskComplete applies the result.
 */
public class NoteItemView extends AbsLinearLayout implements Animator.AnimatorListener,
		ValueAnimator.AnimatorUpdateListener, View.OnClickListener, RequestContext {

	/**
	 * Passed to CollectTask and checked in onTaskComplete to match the callback to the collect
	 * request.
	 */
	private static final short COLLECT_CODE = 0x200;

	private RoundImageView avatarView;
	private TextView contentText, collectText, animText, dateText,
			nicknameText, permissionBtn;

	private StudyProgress note;
	private CollectTask collectTask;
	/**
	 * Snapshots of the clicked note and its position. The view can be rebound to another note
	 * before the task finishes, so the callback works on these instead of note and position.
	 */
	private StudyProgress collectNote;
	private int collectPosition;

	public NoteItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NoteItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoteItemView(Context context) {
		super(context);
	}

	@Override
	protected void initViews() {
		avatarView = (RoundImageView) findViewById(R.id.tk_note_avatar);
		nicknameText = (TextView) findViewById(R.id.tk_note_nickname_text);
		permissionBtn = (TextView) findViewById(R.id.tk_note_permission_btn);
		contentText = (TextView) findViewById(R.id.tk_note_content_text);
		collectText = (TextView) findViewById(R.id.tk_note_collect);
		collectText.setOnClickListener(this);
		animText = (TextView) findViewById(R.id.tk_note_anim_text);
		dateText = (TextView) findViewById(R.id.tk_note_date_text);
	}

	@Override
	protected void bindData(Object data) {
		note = (StudyProgress) data;
		Glide.with(getContext()).load(note.getAvatar())
				.placeholder(R.drawable.ac_default_avatar).into(avatarView);
		nicknameText.setText(note.getNickname());
		if (note.isOwn()) {
			boolean pub = note.isPublic();
			permissionBtn.setVisibility(View.VISIBLE);
			permissionBtn.setSelected(pub);
			permissionBtn.setText(pub ? R.string.tk_note_pub
					: R.string.tk_note_hide);
		} else {
			permissionBtn.setVisibility(View.GONE);
		}
		contentText.setText(note.getContent());
		String time = getResources().getString(R.string.tk_note_sendtime,
				CommonUtil.formatDateTime(note.getRegDate()));
		dateText.setText(time);
		// Comes from the model only; the +1 or -1 shown after a click is stored only in
		// onTaskComplete.
		collectText.setSelected(note.isCollected());
		collectText.setText(getResources().getString(
				R.string.tk_note_do_collect, note.getCollectCount()));
	}

	@Override
	protected void release() {
	}

	@Override
	public void onTaskComplete(short taskCode) {
		if (taskCode == COLLECT_CODE && collectTask != null
				&& collectText != null && collectNote != null) {
			// Starts from the model values, so when the status is not 100 the label falls back to
			// the state before the click. For example, collected false with count 4 shows 4 again
			// instead of the 5 set on click.
			boolean flag = collectNote.isCollected();
			int count = collectNote.getCollectCount();
			if (collectTask.status == 100) {
				flag = !flag ? true : false;
				count = flag ? ++count : --count;
				collectNote.setCollected(flag);
				collectNote.setCollectCount(count);
				if (eventListener != null) {
					// ITEM_REMOVED with the clicked note's position is sent only after a
					// successful toggle.
					eventListener.onUIEvent(NoteListFragment.ITEM_REMOVED, collectPosition);
				}
			}
			// Identity check, so a view already rebound to another note keeps that note's label.
			if (collectNote == note) {
				collectText.setText(getResources().getString(
						R.string.tk_note_do_collect, count));
				collectText.setSelected(flag);
			}
			collectText.setEnabled(true);
		}
	}

	@Override
	public void onClick(View view) {
		// Optimistic step: collected false with count 4 shows 5 and selected, and collected true
		// with count 4 shows 3. The animation plays only when collecting.
		boolean flag = !note.isCollected() ? true : false;
		int count = note.getCollectCount();
		if (flag) {
			playAnimation();
			++count;
		} else {
			--count;
		}
		collectText.setText(getResources().getString(
				R.string.tk_note_do_collect, count));
		collectText.setSelected(flag);
		// Stays disabled until onTaskComplete, so a second click cannot start another task for the
		// same change.
		collectText.setEnabled(false);

		collectNote = note;
		collectPosition = position;
		collectTask = new CollectTask(this, COLLECT_CODE, note.getItemId(),
				note.getStudentId(), note.getNoteId(), flag);
		collectTask.start();
	}

	private void playAnimation() {
		float srcSize = animText.getTextSize();
		// Text size goes from its current pixel size to three times that and back within 300 ms,
		// for example 20 px to 60 px to 20 px.
		ValueAnimator va = ValueAnimator.ofFloat(srcSize, srcSize * 3, srcSize);
		va.setDuration(300);
		va.setRepeatCount(0);
		va.setInterpolator(new AccelerateDecelerateInterpolator());
		va.addUpdateListener(this);
		va.addListener(this);
		va.start();
	}

	@Override
	public void onAnimationUpdate(ValueAnimator anim) {
		float val = (Float) anim.getAnimatedValue();
		// Pixel unit, matching the pixel value getTextSize gave as the start.
		animText.setTextSize(TypedValue.COMPLEX_UNIT_PX, val);
	}

	@Override
	public void onAnimationStart(Animator arg0) {
		animText.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationEnd(Animator arg0) {
		animText.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationCancel(Animator arg0) {
	}

	@Override
	public void onAnimationRepeat(Animator arg0) {
	}

}
