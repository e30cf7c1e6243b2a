/*
 * Holds exam session state as public fields on a few lazily created shared instances: a main one
 * plus practice, simulation and report ones, each fetched through its own static getter. Callers
 * read and write the fields directly, and status and the static currentCode take values from the
 * short constants declared here. backupMain parks the main instance so that getMain builds a fresh
 * one, and restoreMain puts the parked one back. clearInstances drops the main, simulation and
 * report instances. loadQuestions stores a question list on the main instance, sets its status and
 * the shared code, then sends an event to a fragment.
 */
package com.belrefen.tiku.adapter;

import com.belrefen.common.base.BaseFragment;
import com.belrefen.tiku.model.AdItem;
import com.belrefen.tiku.model.Category;
import com.belrefen.tiku.model.CatalogNode;
import com.belrefen.tiku.model.ExerciseSummary;
import com.belrefen.tiku.model.KnowledgeNode;
import com.belrefen.tiku.model.LiveInfo;
import com.belrefen.tiku.model.ModuleInfo;
import com.belrefen.tiku.model.PaperInfo;
import com.belrefen.tiku.model.PaperItem;
import com.belrefen.tiku.model.PathNode;
import com.belrefen.tiku.model.Question;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试相关状态数据
 * 
 */
public final class ExamState {

	public static boolean debugMode = false;
	/**
	 * Static, so one value is shared by every instance and survives backupMain, restoreMain and
	 * clearInstances; loadQuestions sets it to FLAG_103.
	 */
	public static short currentCode;
	public static final int CODE_ONE = 1;
    public static final int CODE_TWO = 2;
    public static final int CODE_THREE = 3;
	public static final int CODE_FOUR = 4;

    public String subjectId;
    public int paperId;
    public int itemCount;
    public String paperTitle;
    public String token;
    public String title;
    public boolean wrongItemCancelled;
    public int moduleIcid;
    public short state;
    public int mockModule;
    public List<Question> wrongQuestions;
    public  ArrayList<String> answerKeys;
    public boolean marked, submitted;
    public int paperDataId,paperDataLogId;
    public String selectedIcids;
    public int runtime;
    public int elapsedTime;
    public String  startTime;
    public String paperType;
    public String imageUrl;
    public Question.VideoInfo video;
    public int examType;

    /**
     * STATUS_ and FLAG_ constants are shorts whose names carry their decimal values, for example
     * 0x84 is 132 and 0xc8 is 200; they are the values stored in status and currentCode.
     */
    public static final short STATUS_1 = 0x0001;
	public static final short STATUS_2 = 2;
	public static final short STATUS_3 = 3;
	public static final short STATUS_4 = 4;
	public static final short STATUS_5 = 5;
	public static final short STATUS_6 = 6;
	public static final short STATUS_100 = 100;
	public static final short STATUS_101 = 101;
	public static final short STATUS_103 = 103;
	public static final short STATUS_104 = 104;
	public static final short STATUS_105 = 105;
	public static final short STATUS_106 = 106;
    public static final short STATUS_107 = 107;
    public static final short STATUS_129 = 0x81;
    public static final short STATUS_130 = 0x82;
    public static final short STATUS_131 = 0x83;
    public static final short STATUS_132 = 0x84;
    public static final short STATUS_133 = 0x85;
    public static final short STATUS_134 = 0x86;
    public static final short STATUS_135 = 0x87;
    public static final short STATUS_136 = 0x88;
    public static final short STATUS_137 = 0x89;
    public static final short STATUS_138 = 0x8a;
    public static final short STATUS_139 = 0x8b;
    public static final short STATUS_140 = 0x8c;
    public static final short STATUS_141 = 0x8d;
    public static final short STATUS_190 = 0xbe;
    public static final short STATUS_200 = 0xc8;
    public static final short STATUS_201 = 0xc9;
    public static final short STATUS_202 = 0xca;
    public static final short STATUS_203 = 0xcb;
    public static final short STATUS_176 = 0xb0;
    public static final short STATUS_177 = 0xb1;
    public static final short STATUS_178 = 0xb2;
    public static final short STATUS_179 = 0xb3;

	public static final short FLAG_142 = 0x8e;
	public static final short FLAG_143 = 0x8f;
	public static final short FLAG_144 = 0x90;
	public static final short FLAG_2 = 2;
	public static final short FLAG_3 = 3;
	public static final short FLAG_4 = 4;
	public static final short FLAG_5 = 5;
	public static final short FLAG_6 = 6;
	public static final short FLAG_7 = 7;
	public static final short FLAG_9 = 9;
	public static final short FLAG_10 = 10;
	public static final short FLAG_11 = 11;
	public static final short FLAG_12 = 12;
	public static final short FLAG_13 = 13;
	public static final short FLAG_101 = 101;
	public static final short FLAG_100 = 100;
	public static final short FLAG_102 = 102;
	public static final short FLAG_103 = 103;
	public static final short FLAG_104 = 104;
	public static final short FLAG_105 = 105;
	public static final short FLAG_106 = 106;
	public static final short FLAG_151 = 0x97;
    public static final int CODE_TWENTY = 20;
    public static final short FLAG_152 = 0x98;
    public static final short FLAG_160 = 0xa0;
    public static final short FLAG_161 = 0xa1;
	public boolean answered = false;
    public static final short FLAG_180 = 0xb4;

	public static final int CODE_NONE = -0x0001;
	public static final int CODE_ZERO = 0;
	public static final int CODE_SIX = 6;

    /**
     * Writes to the main instance from getMain(), not to the instance this is called on. It sets
     * the questions and status first, then the static code, and sends event 5 last, so any handler
     * of that event already sees the new list and status.
     */
    public void loadQuestions(List<Question> questions, BaseFragment fragment) {
        getMain().questions = questions;

        getMain().status = STATUS_132;
        currentCode = FLAG_103;
        fragment.sendEvent((short) 5);
    }

	/**
	 * CODE_NONE is the int -1, but as a compile-time constant within short range it can initialise
	 * this short field without a cast.
	 */
	public short status = CODE_NONE;
	public Question currentQuestion;
    /**
     * Starts at -1, which is not a valid list position, until a question is selected.
     */
    public int index = -1;
    public PathNode course;
    public List<Question> questions;
    public boolean locked = false;
	public boolean dirty = false;
    public List<Question> pendingQuestions;

	/**
	 * Each slot is filled on the first call of its getter and then reused until it is set back to
	 * null.
	 */
	private static ExamState mainInstance;
	private static ExamState practiceInstance;
	private static ExamState simulationInstance;
	private static ExamState reportInstance;

	// backupMain() 暂存的主实例
	private static ExamState savedInstance;

	public ModuleInfo[] modules;


	public KnowledgeNode topic;
	/**
	 * Static, so unlike the other model fields it is shared by all instances and kept through
	 * backupMain, restoreMain and clearInstances.
	 */
	public  static ExerciseSummary examInfo;
	public PaperInfo paperInfo;
	public LiveInfo liveInfo;
	public AdItem adItem;
	public PaperItem paperItem;
	public CatalogNode catalogNode;
	public List<Category> groups;
	public Category questionGroup;



	/**
	 * Private, so instances only come from the static getters.
	 */
	private ExamState() {
	}

	/**
	 * Creates the main instance on the first call, and again after backupMain or clearInstances
	 * has emptied the slot.
	 */
	public final static ExamState getMain() {
		if (mainInstance == null) {
			mainInstance = new ExamState();
		}
		return mainInstance;
	}

	/**
	 * Moves the main instance into savedInstance and empties the slot, so the next getMain returns
	 * a fresh state while the old one waits. A second call before restoreMain overwrites the saved
	 * instance, and that instance is then lost.
	 */
	public final void backupMain() {
		savedInstance = mainInstance;
		mainInstance = null;
	}

	/**
	 * Puts the saved instance back and empties the backup slot; with no earlier backupMain,
	 * savedInstance is null, so the main slot becomes null and the next getMain builds a new
	 * instance.
	 */
	public final void restoreMain() {
		mainInstance = savedInstance;
		savedInstance = null;
	}

	public final static ExamState getPractice() {
		if (practiceInstance == null) {
			practiceInstance = new ExamState();
		}
		return practiceInstance;
	}

	public final static ExamState getSimulation() {
		if (simulationInstance == null) {
			simulationInstance = new ExamState();
		}
		return simulationInstance;
	}

	public final static ExamState getReport() {
		if (reportInstance == null) {
			reportInstance = new ExamState();
		}
		return reportInstance;
	}

	/**
	 * practiceInstance and savedInstance are not touched, so the practice state and any backup
	 * survive this call, while the next getMain, getSimulation and getReport build fresh
	 * instances.
	 */
	public void clearInstances() {
		mainInstance = null;
		simulationInstance = null;
		reportInstance = null;
	}
}
