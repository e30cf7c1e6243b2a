package com.belrefen.tiku.model;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.belrefen.common.util.CryptoUtils;
import com.belrefen.tiku.cache.InfoCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 题目模型类
 * <p>
 * 封装一道考试题目的完整信息，包括题目内容、选项、答案、解析、
 * 知识点、视频解析等。支持单选题、多选题、判断题和综合题四种类型。
 * </p>
 */
public class Question implements Serializable {
	/** 视频存储目录名称 */
	public static final String VIDEO_DIR_NAME = "tiku_video";
	/** 题库存储目录名称 */
	public static final String TIKU_DIR_NAME = "tiku";
	/** 序列化版本 UID */
	private static final long serialVersionUID = -8009139596866039887L;
	/** 选项字母表（用于选择题选项标识） */
	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/** 题目标题内容 */
	private String title;
	/** 题目标题 */
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	/** 题目ID */
	private int questionId;
	/** 题目类型（1=单选, 2=多选, 3=判断, 5=综合题） */
	private int type;
	/** 父题目ID（综合题的子题使用，顶层题为 0） */
	private int parentId;
	/** 选项数量 */
	private int optionCount;
	/** 用户选择的答案 */
	private String chosenAnswer = "";
	/** 正确答案 */
	private String correctAnswer;
	/** 判定标识（1=正确, 2=错误, 其他=按答案判断） */
	private int judgement;
	/** 所属材料内容（综合题使用） */
	private String material;
	/** 显示顺序 */
	private int sort;
	/** 是否被收藏 */
	private boolean favorite;
	/** 是否被标记 */
	private boolean marked = false;
	/** 服务器是否已有该题的作答 */
	private boolean previouslyAnswered = false;
	/** 是否被用户选中（用于练习选择） */
	public boolean checked;
	/** 在列表中的索引位置 */
	private int index;
	/** 子题目列表（综合题使用） */
	private List<Question> children;
	/** 笔记数 */
	private int noteCount;
	/** 选中的子题位置（综合题使用） */
	private int selectedChildIndex;
	/** 题目详细信息（解析、视频等） */
	private QuestionDetail detail;
	/** 关联知识点列表 */
	private List<KnowledgePoint> knowledgePoints;

	/** @return 题目ID */
	public int getQuestionId() {
		return questionId;
	}

	/** @param qid 题目ID */
	public void setQuestionId(int qid) {
		this.questionId = qid;
	}

	/** @return 题目类型 */
	public int getType() {
		return type;
	}

	/** @param type 题目类型 */
	public void setType(int type) {
		this.type = type;
	}

	/** @return 父题目ID */
	public int getParentId() {
		return parentId;
	}

	/** @param parentId 父题目ID */
	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	/** @return 选项数量 */
	public int getOptionCount() {
		return optionCount;
	}

	/** @param optionCount 选项数量 */
	public void setOptionCount(int optionCount) {
		this.optionCount = optionCount;
	}

	/** @return 用户选择的答案 */
	public String getChosenAnswer() {
		return chosenAnswer;
	}

	/** @return 用户选择的答案（判断题自动格式化为文字） */
	public String getChosenAnswerText(Context context) {
		// Only judge questions (type 3) are mapped to text through InfoCache. Other types return
		// the raw answer.
		String text = chosenAnswer;
		if (type == 3) {
			text = InfoCache.getJudgeOptionText(context, chosenAnswer);
		}
		return text;
	}

	/** @param chosenAnswer 用户选择的答案 */
	public void setChosenAnswer(String chosenAnswer) {
		this.chosenAnswer = chosenAnswer;
	}

	/** @return 正确答案 */
	public String getCorrectAnswer() {
		return correctAnswer;
	}

	/** @return 正确答案（判断题自动格式化为文字） */
	public String getCorrectAnswerText(Context context) {
		// For non-judge types the correct answer is returned as is, including null.
		String text = correctAnswer;
		if (type == 3) {
			text = InfoCache.getJudgeOptionText(context, correctAnswer);
		}
		return text;
	}

	/** @param correctAnswer 正确答案 */
	public void setCorrectAnswer(String correctAnswer) {
		this.correctAnswer = correctAnswer;
	}

	/** @return 判定标识 */
	public int getJudgement() {
		return judgement;
	}

	/** @param judgement 判定标识 */
	public void setJudgement(int judgement) {
		this.judgement = judgement;
	}

	/** @return 材料内容 */
	public String getMaterial() {
		return material;
	}

	/** @param material 材料内容 */
	public void setMaterial(String material) {
		this.material = material;
	}

	/** @return 显示顺序 */
	public int getSort() {
		return sort;
	}

	/** @param sort 显示顺序 */
	public void setSort(int sort) {
		this.sort = sort;
	}

	/** @return 是否被收藏 */
	public boolean isFavorite() {
		return favorite;
	}

	/** @param favorite 是否被收藏 */
	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	/** @return 是否被标记 */
	public boolean isMarked() {
		return marked;
	}

	/** @param isMarked 是否被标记 */
	public void setMarked(boolean isMarked) {
		this.marked = isMarked;
	}

	/**
	 * 获取格式化的答案显示文本。
	 * 判断题会转换为对应文字。
	 */
	public String getAnswerDisplay(Context context) {
		String displayText = chosenAnswer;
		if (type == 3) {
			displayText = InfoCache.getJudgeOptionText(context, chosenAnswer);
		}
		return displayText;
	}

	/** @return 是否已作答 */
	public boolean isAnswered() {
		boolean anwsered = false;
		// A composite question with no children counts as answered. Otherwise every child must
		// have a non-empty answer.
		if (type == 5) {
			anwsered = true;
			if (children != null && children.size() > 0) {
				for (Question question : children) {
					if (TextUtils.isEmpty(question.getChosenAnswer())) {
						anwsered = false;
						break;
					}
				}
			}
		} else {
			anwsered = !TextUtils.isEmpty(chosenAnswer);
		}
		return anwsered;
	}

	/** @return 按判定标识或答案判断是否答对 */
	public boolean isCorrectForType() {
		boolean isCorrect = false;
		// A judgement of 1 or 2 overrides the answer comparison. Only other values compare the
		// answers.
		switch (judgement) {
		case 1:
			isCorrect = true;
			break;
		case 2:
			isCorrect = false;
			break;
		default:
			isCorrect = isAnswerCorrect();
			break;
		}

		return isCorrect;
	}

	/** @return 用户答案是否正确 */
	public boolean isAnswerCorrect() {
		boolean result = false;
		if (type == 3) {
			// 判断题
			if (!TextUtils.isEmpty(chosenAnswer)) {
				// The literal string "null" counts as no answer, the same as an empty one.
				if (!TextUtils.isEmpty(correctAnswer) && (!"null".equals(correctAnswer))) {
					result = correctAnswer.equals(chosenAnswer);
				} else {
					// With no correct answer, a judge question counts as correct only when the
					// chosen answer is "0". An empty chosen answer always gives false.
					result = "0".equals(chosenAnswer);
				}
			}

		} else if (type == 1) {
			// 单选题
			result = correctAnswer.equals(chosenAnswer);
		} else if (type == 5) {
			// 综合题
			result = true;
			// A composite question with no children stays correct.
			if (children != null && children.size() != 0) {
				for (Question question : children) {
					// The non-short-circuit & runs isAnswerCorrect on every child, even after one
					// child fails.
					result = result & question.isAnswerCorrect();
				}
			}
		} else {
			// 其他多选
			if (!TextUtils.isEmpty(chosenAnswer) && !TextUtils.isEmpty(correctAnswer)) {
				// Commas and spaces are stripped, so "A, B" and "AB" compare the same.
				String chosenLetters = chosenAnswer.replace(",", "");
				chosenLetters = chosenLetters.replace(" ", "");

				String correctLetters = correctAnswer.replace(",", "");
				correctLetters = correctLetters.replace(" ", "");
				// The answers match when they have equal length and every chosen letter appears
				// in the correct answer, in any order. For example "AB" against "BA" gives true, and
				// "AB" against "AC" gives false.
				if (chosenLetters.length() == correctLetters.length()) {
					result = true;
					for (int i = 0; i < chosenLetters.length(); i++) {
						if (correctLetters.indexOf(chosenLetters.charAt(i)) >= 0)
							continue;
						result = false;
						break;
					}
				}
			}
		}
		return result;
	}

	/** @return 各选项的选中状态数组（ABCD...） */
	public boolean[] getOptionStates() {
		// Judge questions always give two entries, for "1" and "0". Other types give optionCount
		// entries, or null when optionCount is 0 or less.
		boolean[] states = null;
		if (type == 3) {
			states = new boolean[] { "1".equals(chosenAnswer), "0".equals(chosenAnswer) };
		} else {
			if (optionCount <= 0) {
				return states;
			}
			states = new boolean[optionCount];
			for (int i = 0; i < optionCount; i++) {
				// optionCount must not exceed 26, the length of LETTERS, or charAt throws. For
				// example chosen "AC" with 4 options gives {true, false, true, false}.
				states[i] = TextUtils.isEmpty(chosenAnswer) ? false : chosenAnswer.contains("" + LETTERS.charAt(i));
			}
		}

		return states;
	}

	/** @return 各选项边框的标记数组（选中为 -1，否则为 0） */
	public int[] getOptionMarks() {
		// This returns null when there are no states. A selected option maps to -1 and an
		// unselected one to 0.
		int[] types = null;
		boolean[] states = getOptionStates();
		if (null == states || states.length == 0) {
			return types;
		}
		types = new int[states.length];
		for (int i = 0; i < states.length; i++) {
			types[i] = states[i] ? -1 : 0;
		}
		return types;
	}

	/** @return 各选项的结果类型数组（0=未选, 1=漏选, 2=选错, 3=选对） */
	public int[] getOptionResults() {
		String aAnswer = chosenAnswer;
		int len = 0;
		int[] res = null;

		if (type == 3) {
			len = 2;
			res = new int[len];
			// With no chosen answer, only the correct option is flagged, as 1.
			if (TextUtils.isEmpty(aAnswer)) {
				res[0] = "1".equals(correctAnswer) ? 1 : 0;
				res[1] = "0".equals(correctAnswer) ? 1 : 0;
			} else if ("1".equals(correctAnswer)) {
				if ("1".equals(chosenAnswer)) {
					res[0] = 3;
					res[1] = 0;
				} else {

					res[0] = 1;
					res[1] = 2;
				}
			} else {
				if ("1".equals(chosenAnswer)) {
					res[0] = 2;
					res[1] = 1;
				} else {
					res[0] = 0;
					res[1] = 3;
				}
			}

		} else if (optionCount <= 0) {
			return res;
		} else {

			len = optionCount;
			res = new int[len];

			char letter = 0;

			// correctAnswer must be non-null here because indexOf is called on it directly. For
			// example chosen "AB" with correct "BC" and 4 options gives {2, 3, 1, 0}: A chosen
			// but not correct gives 2, B chosen and correct gives 3, C gives 1, D gives 0.
			for (int i = 0; i < len; i++) {
				letter = LETTERS.charAt(i);
				if (!TextUtils.isEmpty(aAnswer)
						&& (aAnswer.indexOf(letter) >= 0)) {
					if (correctAnswer.indexOf(letter) >= 0) {
						res[i] = 3;
					} else {
						res[i] = 2;
					}
				} else {
					if (correctAnswer.indexOf(letter) >= 0) {
						res[i] = 1;
					} else {
						res[i] = 0;
					}
				}
			}
		}

		return res;
	}

	/** @return 格式化的答案文本 */
	public String getAnswerFormatted(Context context) {
		String desc = chosenAnswer;
		if (type == 3) {
			desc = InfoCache.getJudgeOptionText(context, chosenAnswer);
		}
		return desc;
	}

	/** @return 索引位置 */
	public int getIndex() {
		return index;
	}

	/** @param index 索引位置 */
	public void setIndex(int index) {
		this.index = index;
	}

	/** @return 服务器是否已有该题的作答 */
	public boolean isPreviouslyAnswered() {
		return previouslyAnswered;
	}

	/** @param previouslyAnswered 服务器是否已有该题的作答 */
	public void setPreviouslyAnswered(boolean previouslyAnswered) {
		this.previouslyAnswered = previouslyAnswered;
	}

	/** @return 子题目列表 */
	public List<Question> getChildren() {
		return children;
	}

	/** 添加子题目（综合题使用） */
	public void addChild(Question question) {
		// The list is created on the first add, so getChildren returns null until then.
		if (children == null) {
			children = new ArrayList<Question>();
		}
		children.add(question);
	}

	/** @return 笔记数 */
	public int getNoteCount() {
		return noteCount;
	}

	/** @param noteCount 笔记数 */
	public void setNoteCount(int noteCount) {
		this.noteCount = noteCount;
	}

	/** @return 选中的子题位置 */
	public int getSelectedChildIndex() {
		return selectedChildIndex;
	}

	/** @param selectedChildIndex 选中的子题位置 */
	public void setSelectedChildIndex(int selectedChildIndex) {
		this.selectedChildIndex = selectedChildIndex;
	}

	/** 设置详细信息 */
	public void setDetail(QuestionDetail detail) {
		this.detail = detail;
	}

	/** @return 详细信息 */
	public QuestionDetail getDetail() {
		return detail;
	}

	/** 添加知识点 */
	public void addKnowledgePoint(KnowledgePoint point) {
		if (knowledgePoints == null) {
			knowledgePoints = new ArrayList<KnowledgePoint>();
		}
		knowledgePoints.add(point);
	}

	/** 设置知识点列表 */
	public void setKnowledgePoints(List<KnowledgePoint> points) {
		this.knowledgePoints = points;
	}

	/** @return 知识点列表 */
	public List<KnowledgePoint> getKnowledgePoints() {
		return knowledgePoints;
	}

	/** @return 知识点名称数组 */
	public String[] getKnowledgePointNames() {
		// This returns null, not an empty array, when there are no knowledge points.
		String[] names = null;
		if (knowledgePoints != null && knowledgePoints.size() > 0) {
			names = new String[knowledgePoints.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = knowledgePoints.get(i).getTitle();
			}
		}

		return names;
	}

	/** 从JSON数组解析知识点列表 */
	public void parseKnowledgePoints(JSONArray points) {
		// Points are appended to any existing list, which is never cleared. Entries that are not
		// JSON objects are skipped because KnowledgePoint.parse returns null for them.
		if (points == null || points.length() <= 0) {
			return;
		}

		final int l = points.length();
		KnowledgePoint kpoint = null;
		for (int i = 0; i < l; i++) {
			kpoint = KnowledgePoint.parse(points.optJSONObject(i));
			if (kpoint != null) {
				addKnowledgePoint(kpoint);
			}
		}
	}

	@Override
	public String toString() {
		return "";
	}

	/**
	 * 题目详细信息 - 包含解析、视频、选项等完整的题目详情。
	 */
	public static class QuestionDetail {
		/** 题目标题内容 */
		private String title;
		/** 题目选项内容文本 */
		private String optionText;
		/** 选项列表 */
		private List<QuestionOption> selects;
		/** 解析内容 */
		private String analysis;
		/** 是否包含视频 */
		private boolean hasVideo;
		/** 翻译内容 */
		private String translation;
		/** 视频信息 */
		private VideoInfo video;

		/** @return 题目标题内容 */
		public String getTitle() {
			return title;
		}

		/** @return 题目选项内容文本 */
		public String getOptionText() {
			return optionText;
		}

		/** @return 视频信息 */
		public VideoInfo getVideo() {
			return video;
		}

		/** @return 选项标识文本列表 */
		public List<String> getSelectTexts() {
			// This returns null, not an empty list, when there are no options.
			List<String> list = null;
			if (selects != null && selects.size() > 0) {
				final int l = selects.size();
				list = new ArrayList<String>(l);
				for (int i = 0; i < l; i++) {
					list.add(selects.get(i).getOptionKey());
				}
			}
			return list;
		}

		/** @return 选项列表 */
		public List<QuestionOption> getSelects() {
			return selects;
		}

		/** 添加选项 */
		public void addSelect(QuestionOption option) {
			// Null options are ignored. The list is created on the first non-null add.
			if (option == null) {
				return;
			}
			if (selects == null) {
				selects = new ArrayList<QuestionOption>(8);
			}
			selects.add(option);
		}

		/** @return 解析内容 */
		public String getAnalysis() {
			return analysis;
		}

		/** @return 是否包含视频 */
		public boolean hasVideo() {
			return hasVideo;
		}

		/** @return 翻译内容 */
		public String getTranslation() {
			return translation;
		}

		/**
		 * 从JSON字符串解析题目详细信息。
		 * 
		 * @param detail JSON格式的详细数据字符串
		 * @return 解析后的题目详细信息对象
		 */
		public static QuestionDetail parse(String detail) {
			// A detail object is always returned. If the JSON is invalid, fields parsed before the
			// failure are kept and the rest stay null or false.
			QuestionDetail qd = new QuestionDetail();
			try {
				JSONObject jobj = new JSONObject(detail);

				qd.title = jobj.optString("title");

				qd.optionText = jobj.optString("option");
				qd.selects = QuestionOption.parseList(jobj.optJSONArray("select"));
				qd.analysis = jobj.optString("analysis");

				final int hasVideo = jobj.optInt("isvideo");
				// Only an isvideo of exactly 1 counts. Otherwise video stays null.
				qd.hasVideo = (hasVideo == 1) ? true : false;
				qd.translation = jobj.optString("translate");
				if (qd.hasVideo) {
					// When isvideo is 1, app_video must be present. VideoInfo.parse dereferences
					// it, and the resulting NullPointerException is not caught by the
					// JSONException handler.
					JSONObject vdoObj = jobj.optJSONObject("app_video");
					qd.video = VideoInfo.parse(vdoObj);
				}

			} catch (JSONException e) {
			}
			return qd;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("Data [title=");
			sb.append(title);
			sb.append(", option=");
			sb.append(optionText);
			sb.append(", selects=");
			sb.append(selects);
			sb.append(", analysis=");
			sb.append(analysis);
			sb.append(", video=");
			sb.append(video);
			sb.append(", translation=");
			sb.append(translation);
			sb.append("]");
			return sb.toString();
		}
	}

	/**
	 * 视频信息 - 封装题目解析的视频数据，
	 * 包括视频ID、时长、解密密钥等。
	 */
	public static final class VideoInfo {
		private static final String CIPHER_KEY = "YOUR_VIDEO_KEY_AND_IV_PLACEHOLDER";

		private String videoId;
		private String defaultTitle = "题目解析";
		private String sourceId;
		private int encType;
		private String playUrl;
		private boolean isLocal;
		private int duration;
		private String decryptedKey;

		/** @return 视频时长 */
		public int getDuration() {
			return duration;
		}

		/** @return 视频ID */
		public String getVideoId() {
			return videoId;
		}

		/** @return 默认标题 */
		public String getDefaultTitle() {
			return defaultTitle;
		}

		/** @return 播放源ID */
		public String getSourceId() {
			return sourceId;
		}

		/** @return 加密类型 */
		public int getEncType() {
			return encType;
		}

		/** @return 播放地址 */
		public String getPlayUrl() {
			return playUrl;
		}

		/** @return 是否为本地视频 */
		public boolean isLocalVideo() {
			return isLocal;
		}

		/** @return 解密后的密钥 */
		public String getDecryptedKey() {
			return decryptedKey;
		}

		/**
		 * 从JSON对象解析视频信息。
		 * 
		 * @param json JSON格式的视频数据
		 * @return 解析后的视频信息对象
		 */
		public static VideoInfo parse(JSONObject json) {
			// json must be non-null.
			VideoInfo vi = new VideoInfo();
			vi.videoId = json.optString("vid");
			// A non-empty vid means a remote video. Only an empty vid reads the sewise block.
			boolean isLocal = TextUtils.isEmpty(vi.videoId);
			if (isLocal) {
				JSONObject obj = json.optJSONObject("sewise");

				if (null != obj) {
					vi.sourceId = obj.optString("sourceid");
					vi.encType = obj.optInt("enctype");
					// For local videos getVideoId returns the sewise source id.
					vi.videoId = vi.sourceId;

					// key_iv is read from the outer object, not from sewise.
					final String keyiv = json.optString("key_iv");
					byte[] encKey = CryptoUtils.base64Decode(keyiv);

					// 前半段为 key，后半段为 iv
					final int l = CIPHER_KEY.length() >> 1;
					String key = CIPHER_KEY.substring(0, l);
					String iv = CIPHER_KEY.substring(l);
					vi.decryptedKey = CryptoUtils.aesDecrypt(encKey, key, iv);
				}
			}
			// isLocal is true even when sewise is absent, leaving sourceId and decryptedKey null.
			vi.isLocal = isLocal;

			return vi;
		}

		@Override
		public String toString() {

			return "";
		}
	}

	/**
	 * 选项 - 封装单个选项的信息。
	 */
	public static class QuestionOption {
		private int itemId;
		private String optionText;
		private String optionKey;

		public int getItemId() {
			return itemId;
		}

		public String getOptionText() {
			return optionText;
		}

		public String getOptionKey() {
			return optionKey;
		}

		/**
		 * json must be non-null, so every element passed from parseList must be a JSON object.
		 */
		public static QuestionOption parse(JSONObject json) {
			QuestionOption option = new QuestionOption();
			option.itemId = json.optInt("item_id");
			option.optionKey = json.optString("item_option");
			option.optionText = json.optString("option");
			return option;
		}

		/** 从JSON数组解析选项列表 */
		public static List<QuestionOption> parseList(JSONArray jarray) {
			// This always returns a list, which is empty for a null or empty array.
			List<QuestionOption> list = new ArrayList<QuestionOption>(5);
			if (jarray != null && jarray.length() > 0) {
				final int length = jarray.length();
				for (int i = 0; i < length; i++) {
					list.add(parse(jarray.optJSONObject(i)));
				}
			}

			return list;
		}

		@Override
		public String toString() {
			return "";
		}
	}

	/**
	 * 知识点 - 封装题目关联的知识点信息。
	 */
	public static class KnowledgePoint {
		private int knowledgeId;
		private String title;
		private String definition;

		public int getKnowledgeId() {
			return knowledgeId;
		}

		public void setKnowledgeId(int knowledgeId) {
			this.knowledgeId = knowledgeId;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getDefinition() {
			return definition;
		}

		public void setDefinition(String definition) {
			this.definition = definition;
		}

		/**
		 * This returns null for a null object, and parseKnowledgePoints relies on that to skip
		 * entries. The title is trimmed and the definition is not.
		 */
		public static final KnowledgePoint parse(JSONObject obj) {
			KnowledgePoint kpoint = null;
			if (obj != null) {
				kpoint = new KnowledgePoint();
				kpoint.knowledgeId = obj.optInt("knowledge_id");
				kpoint.title = obj.optString("title").trim();
				kpoint.definition = obj.optString("definition");
			}

			return kpoint;
		}
	}

}
