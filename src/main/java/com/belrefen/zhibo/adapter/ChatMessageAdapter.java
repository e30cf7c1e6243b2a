/*
 * Renders chat messages as list rows with a name-and-time line and a content line that can hold
 * face images or an uploaded picture. getView reuses rows through ViewHolder. bindContent decides,
 * for each message, between the flower command, text with <sprites> face positions, an upload tag
 * that switches the row to a picture loaded by Glide, and plain HTML text. Face positions use the
 * same plus-two offset that ChatHelper.sendTextWithFaces stores.
 */
package com.belrefen.zhibo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.zhibo.ChatHelper;
import com.belrefen.zhibo.R;
import com.belrefen.zhibo.model.ChatMessage;
import com.belrefen.zhibo.bbb.player.face.FaceSprite;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ChatMessageAdapter extends BaseListAdapter<ChatMessage> {

	private android.content.Context context;
	/**
	 * Set on each picture view, whose tag holds the image URL that ChatHelper.openImagePreview
	 * reads.
	 */
	private View.OnClickListener clickListener;
	private final String UPLOAD_TAG = "[belrefen_upload]";
	private static final String FONT_END_TAG = "</font>";

	public ChatMessageAdapter(android.content.Context context,
			View.OnClickListener clickListener) {
		super();
		this.context = context;
		this.clickListener = clickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when convertView is null; otherwise its holder is reused and
		// rebound.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView =
				  LayoutInflater.from(context).inflate(R.layout.item_chat_msg, null);
			holder.picView =
				  (ImageView) convertView
						.findViewById(R.id.img_pic);
			holder.nameTimeView =
				  (TextView) convertView
						.findViewById(R.id.tv_name_time);
			holder.contentView =
				  (TextView) convertView
						.findViewById(R.id.tv_chat_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.message = (ChatMessage) getItem(position);
		holder.bind();
		return convertView;
	}

	@Override
	protected int getLayoutId(int position) {
		return 0;
	}

	@Override
	protected void bindView(View view, int position) {
	}

	private class ViewHolder {
		TextView nameTimeView;
		TextView contentView;
		ImageView picView;
		ChatMessage message;

		/**
		 * 解析表情标签时需要去掉的字符串
		 */
		private String[] split = {
				  "<sprite",
				  "/>",
				  "index",
				  "src",
				  "emotion_",
				  "\"" };

		/**
		 * 根据message，匹配画面
		 */
		private void bind() {
			bindContent();
		}

		private void showUploadImage() {
			String sImageUrl = "";
			Pattern p =
				  Pattern.compile("\\" + UPLOAD_TAG + "(.*)</text>");
			Matcher m = p.matcher(message.message);
			while (m.find()) {
				sImageUrl = "http://" + m.group(1);
			}
			picView.setVisibility(View.VISIBLE);
			Glide.with(context).load(sImageUrl).into(picView);
			picView.setTag(sImageUrl);
			picView.setOnClickListener(clickListener);
		}

		private void bindContent() {
			// Reset first, because a recycled row may still show the previous message's picture.
			picView.setVisibility(View.GONE);

			nameTimeView.setText(message.fromUsername + " " + message.formatTime());
			if (message.message == null) {
				return;
			}

			String s = message.message.replace('·', ' ');

			if (s.equals("./command|addFlower")) {
				contentView.setText(buildFlowerText(context
						.getString(R.string.zb_flower)));
			} else {
				String admin = context.getString(R.string.zb_tips);
				// 找face sprite tag
				List<FaceSprite> sprites =
					  new ArrayList<FaceSprite>();
				int spriteBegin = s.indexOf("<sprites>");
				if (spriteBegin != -1) {
					int start = spriteBegin + "<sprites>".length();
					int end = s.indexOf("</sprites>", start);
					if (end != -1) {
						String output = (String) s.subSequence(start, end);

						// Removing these words and quotes leaves "=a =b" pairs. For <sprite
						// index="3" src="emotion_5"/><sprite index="4" src="emotion_9"/> the text
						// becomes "=3 =5=4 =9", which splits into "", "3 ", "5", "4 ", "9". Each
						// even part after the first becomes a position, with the part before it as
						// the name: 5 with 3, and 9 with 4. Non-numeric positions are skipped.
						for (int i = 0; i < split.length; i++) {
							output = output.replace(split[i], "").trim();
						}
						String[] parts = output.split("=");
						for (int i = 0; i < parts.length; i++) {
							if ((i % 2) == 0 && i > 0) {
								if (!parts[i].equals("")) {
									int spritePosition;
									try {
										spritePosition = Integer.parseInt(parts[i].trim());
									} catch (NumberFormatException e) {
										continue;
									}
									FaceSprite sprite = new FaceSprite();
									sprite.setPosition(spritePosition);
									sprite.setName(parts[i - 1].trim());
									sprites.add(sprite);
								}
							}
						}
					}
				}

				String textNoSprite = s;
				// 如果是admin消息 不要speaker: Content
				if (s.contains(admin)) {
					textNoSprite = admin;
				}

				contentView.setText(Html.fromHtml(textNoSprite));
				// The visible text after Html.fromHtml; sprite insertion and the upload check work
				// on this.
				String finalMsg = contentView.getText().toString();

				// 把face sprite tag给插回去
				if (sprites.size() > 0) {
					SpannableStringBuilder spannableString =
						  insertFaceSprites(sprites, stripFontTag(finalMsg));
					contentView.setText(spannableString);
				} else {
					if (finalMsg.contains(UPLOAD_TAG)) {
						contentView.setText("");
						showUploadImage();
					} else {
						contentView.setText(Html.fromHtml(stripFontTag(finalMsg)));
					}
				}
			}
		}

		/**
		 * Keeps only the text inside and after the first </font>, dropping everything up to that
		 * element's opening '>', so "<font color=red>hi</font>!" becomes "hi!". Text without
		 * </font> comes back unchanged.
		 */
		private final String stripFontTag(String s) {
			int indexOfClosingTag = s.indexOf(FONT_END_TAG);
			if (indexOfClosingTag >= 0) {
				int lastCharacterIndex =
					  s.lastIndexOf('>', indexOfClosingTag);
				s =
					  s.substring(lastCharacterIndex + 1, indexOfClosingTag)
							+ s.substring(indexOfClosingTag
								  + FONT_END_TAG.length());
			}
			return s;
		}

		/**
		 * 获取表情文字
		 */
		private SpannableStringBuilder insertFaceSprites(List<FaceSprite> sprites,
				String s) {
			// Before character i, inserts an '@' covered by the face ImageSpan for each sprite
			// whose position minus two equals i. The loop runs to i == s.length() so faces at the
			// end are added, and sprites at the same spot keep list order.
			SpannableStringBuilder spannableString = new SpannableStringBuilder();
			for (int i = 0; i <= s.length(); i++) {
				for (int j = 0; j < sprites.size(); j++) {
					FaceSprite sprite = sprites.get(j);
					if ((sprite.getPosition() - 2) == i) {
						spannableString.append('@');
						Bitmap b;
						b =
							  ChatHelper.getFaceBitmap(sprite.getIndex(), context);
						spannableString
							  .setSpan(new ImageSpan(context, b), spannableString
									.length() - 1, spannableString.length(),
									  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				if (i < s.length()) {
					spannableString.append(s.charAt(i));
				}
			}
			return spannableString;
		}
	}

	/**
	 * Covers the last four characters of s with the flower image, so s must be at least four
	 * characters long.
	 */
	private final SpannableStringBuilder buildFlowerText(String s) {
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
				s);
		Bitmap face =
			  ChatHelper.getFaceBitmap(ChatHelper.FACE_FLOWER_INDEX, context);
		ImageSpan span = new ImageSpan(context, face);
		spannableStringBuilder.setSpan(span, s.length() - 4, s.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableStringBuilder;
	}
}
