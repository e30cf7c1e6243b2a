/*
 * Drives a live class from loading to an open session. The request methods start tasks, and their
 * completions return through onTaskComplete, which either starts the next task or sends a UI event
 * to uiListener. Once the meeting parameters load, it creates and starts a MeetingSession or a
 * PresentationSession, chosen by config.useMeeting. Session results come back through onResult,
 * which maps them to UI event codes and manages the voice session with a bounded restart count.
 * All of these tasks share the single config object, and dispose stops both sessions and detaches
 * uiListener so that late callbacks are dropped.
 */
package com.belrefen.zhibo.bbb.connection;

import com.belrefen.media.audio.AudioTrackOutput;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.task.TaskCallback;
import com.belrefen.util.ui.swipe.UIEventListener;
import com.belrefen.zhibo.model.LiveSession;
import com.belrefen.zhibo.bbb.session.MeetingLoginTask;
import com.belrefen.zhibo.bbb.session.ModuleListLoader;
import com.belrefen.zhibo.bbb.session.PresentationSession;
import com.belrefen.zhibo.bbb.session.ResourceDownloadTask;
import com.belrefen.zhibo.bbb.session.ServerConfigLoader;
import com.belrefen.zhibo.bbb.session.VoiceConferenceSession;
import com.belrefen.zhibo.bbb.meeting.ConfigXmlTask;
import com.belrefen.zhibo.bbb.meeting.LiveUrlTask;
import com.belrefen.zhibo.bbb.meeting.MeetingInfoTask;
import com.belrefen.zhibo.bbb.meeting.MeetingSession;
import com.belrefen.zhibo.model.LiveItem;

import java.util.Map;

/**
 * Runs the loading steps through onTaskComplete and forwards session results to uiListener as UI
 * events.
 */
public final class LiveController
		implements RequestContext,TaskCallback{

	/**
	 * Event codes sent to uiListener.onUIEvent.
	 */
	public static final short UI_LOAD_ZHIBO = 2;
	public static final short UI_LOAD_FAILED = 3;
	public static final short UI_CONNECT_BEGIN = 4;
	public static final short UI_LOAD_DISCONNECT = 5;

    public static final short UI_DATA_CHANGED = 8;
    public static final short UI_CHAT_FLAG = 9;
    public static final short UI_WHITEBOARD_STATUS = 10;
    public static final short UI_SLIDE_READY = 11;
    
    public static final short UI_DOCUMENT_OFFSET = 13;
    public static final short UI_AUDIO_READY = 14;

    public static final short UI_CONNECT_CLOSED = 16;
	public static final short UI_CONNECT_OK = 17;
	public static final short UI_ADD_CHAT = 18;
	public static final short UI_ALL_CHAT = 19;

    /**
     * Task ids handed to loader tasks and matched in onTaskComplete.
     */
    public static final short TASK_CONFIG_XML = 1;
    public static final short TASK_SERVER_CONFIG = 2;
	public static final short TASK_MEETING_INFO = 3;
	public static final short TASK_LIVE_URL = 4;

    /**
     * Result codes matched in onResult. The values are grouped in blocks of 16: session 16-19,
     * presentation 32-38, audio 48-51 and chat 65-67.
     */
    public static final short RESULT_MEETING_JOINED = 16;
    public static final short RESULT_SESSION_ENDED = 17;
    public static final short RESULT_SESSION_ERROR = 18;
    public static final short RESULT_MEETING_PREPARED = 19;

    public static final short RESULT_DOCUMENT_LOADED = 32;
    public static final short RESULT_SLIDE_TURNED = 33;
    public static final short RESULT_PRESENTATION_CHANGED = 34;
    public static final short RESULT_SLIDE_DOWNLOADED = 35;
    public static final short RESULT_CURSOR_MOVED = 36;
    public static final short RESULT_ANNOTATION_RECEIVED = 37;
    public static final short RESULT_ANNOTATIONS_RESET = 38;
    
	// Audio sub
    public static final short AUDIO_CONNECTED = 48;
    public static final short AUDIO_DISCONNECTED = 49;
    public static final short AUDIO_STOPPED = 50;
    public static final short AUDIO_FAILED = 51;

    public static final short RESULT_CHAT_UPDATED = 65;
    public static final short RESULT_CHAT_ADDED = 66;
    public static final short RESULT_CHAT_RESTORED = 67;

    public static final boolean AUDIO_ENABLED = true;

    /**
     * Task ids used by the long-running session tasks.
     */
    public static final short TASK_MEETING_SESSION = 81;
    public static final short TASK_LIVE_SESSION = 82;
    public static final short TASK_AUDIO_SESSION = 83;
    public static final short TASK_RESOURCE_DOWNLOAD = 84;

	/**
	 * One shared state object that every task and session created here reads and fills.
	 */
	public LiveSession config = new LiveSession();

	/**
	 * current task
	 */
	private BaseSession sessionTask;
	public VoiceConferenceSession audioTask;

	/**
	 * Remaining automatic audio restarts. It is reset to MAX_RETRIES on AUDIO_CONNECTED.
	 */
	private int retryCount;
	private static final int MAX_RETRIES = 5;

	/**
	 * Set only in meeting mode, where LiveUrlTask uses it to fetch the live URL.
	 */
	private String liveId;

    public UIEventListener uiListener;

	public LiveController(final LiveItem live) {

		config.userName = live.userName;
		// A joinType of 2 selects meeting mode. In that mode the URLs are not copied here and are
		// filled in later by LiveUrlTask.
		config.useMeeting = (live.joinType == 2);
		if (!config.useMeeting) {
			config.liveItemId = "" + live.id;
			config.projectId = live.projectId;
    		config.subjectId = live.subjectId;
			config.liveUrl = live.liveUrl;
			config.configXmlUrl = live.configXmlUrl;
			config.baseUri = live.baseUri;
		} else {
			liveId = "" + live.id;
		}
		retryCount = MAX_RETRIES;
	}
	
	public final void attachAudio(final AudioTrackOutput output) {
		// Does nothing until an audio session has been created by setAudioEnabled.
		if (audioTask != null) {
			audioTask.setAudioSink(output);
		}
	}

	/**
	 * @return 是否持有当前会话
	 */
	public final boolean hasSession() {
		return sessionTask != null;
	}
	
	/**
	 * 实现子任务中的信息回调
	 */
	@Override
	public final void onTaskComplete(final short taskId) {
	    // With no uiListener attached, task completions are ignored and no next step starts.
	    if (uiListener != null) {
	        switch (taskId) {
                // ConfigXmlTask sets config.ready, and only then is the server configuration
                // loaded.
                case TASK_CONFIG_XML:
                    if (config.ready) {
                        new ServerConfigLoader(this, config)
                                .execute();
                    } else {
                        uiListener.onUIEvent(UI_LOAD_FAILED);
                    }
                    break;
            case TASK_SERVER_CONFIG:
                // Success is judged by whether baseUrl was filled. A failure also clears ready.
                if (config.baseUrl == null) {
                    config.ready = false;
                    uiListener.onUIEvent(UI_LOAD_FAILED);
                } else {
                    uiListener.onUIEvent(UI_LOAD_ZHIBO);
                }
                break;
            case TASK_MEETING_INFO:
                // Once the parameters are loaded, the session type is chosen by useMeeting.
                if (config.paramsLoaded) {
                    uiListener.onUIEvent(UI_CONNECT_BEGIN);
                    // An existing session is reused, but start is called again on every
                    // successful TASK_MEETING_INFO.
                    if (sessionTask == null) {
                        if (config.useMeeting) {
                            sessionTask = new MeetingSession(this, config);
                        } else {
                            sessionTask = new PresentationSession(this, config);
                        }
                    }
                    
                    sessionTask.start();
                } else {
                    uiListener.onUIEvent(UI_LOAD_DISCONNECT);
                }
                break;
                case TASK_LIVE_URL:
                    // Chains to ConfigXmlTask, whose constructor clears ready again until its own
                    // response succeeds.
                    if (config.ready) {
                        new ConfigXmlTask(this, config)
                                .execute();
                    } else {
                        uiListener.onUIEvent(UI_LOAD_FAILED);
                    }
                    break;
                default:
	        }
        }
	}
	@Override
    public final void onResult(final short packType, final short result) {
        // With no uiListener, for example after dispose, late results are ignored.
        if (uiListener == null) {
            return;
        }
        switch (result) {

        // A joined meeting starts the voice conference session.
        case RESULT_MEETING_JOINED:
            setAudioEnabled(true);
            uiListener.onUIEvent(UI_CONNECT_OK);
            break;

        // Each of these cases downloads the slide only when the document reports that its slide
        // changed.
        case RESULT_MEETING_PREPARED:
        case RESULT_SLIDE_TURNED:
            syncWhiteboard();
            break;
        case RESULT_PRESENTATION_CHANGED:
            syncWhiteboard();
            break;
        case RESULT_SLIDE_DOWNLOADED:
            // The downloaded slide is applied before the UI is told. In meeting mode the
            // whiteboard's annotation history is then requested.
            config.pptDocument.applySlide();
            uiListener.onUIEvent(UI_SLIDE_READY);

            if (config.useMeeting) {
                ((MeetingSession) sessionTask).requestAnnotationHistory();
            }
            break;

        case RESULT_ANNOTATIONS_RESET:
        case RESULT_ANNOTATION_RECEIVED:
            uiListener.onUIEvent(UI_WHITEBOARD_STATUS);
            break;

        case RESULT_CURSOR_MOVED:
            uiListener.onUIEvent(UI_DOCUMENT_OFFSET);
            break;

        case AUDIO_CONNECTED:
            retryCount = MAX_RETRIES;
            uiListener.onUIEvent(UI_AUDIO_READY);
            break;

        // The session is restarted only while the main session is still active, after a 500 ms
        // pause that blocks the thread delivering this result. The restart count is spent either
        // way.
        case AUDIO_DISCONNECTED:
            setAudioEnabled(false);
            if (retryCount <= 0) {
                break;
            }
            retryCount--;
            if (sessionTask != null && sessionTask.isSessionActive()) {
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                    // ignore
                }
                setAudioEnabled(true);
            }
            break;

        // Unlike a disconnect, a failure restarts at once without checking the main session.
        // Starting from 5, five failures in a row restart at counts 4, 3, 2, 1 and 0, and a sixth
        // failure leaves audio stopped.
        case AUDIO_FAILED:
            setAudioEnabled(false);
            if (retryCount <= 0) {
                break;
            }
            retryCount--;
            setAudioEnabled(true);
            break;

        case RESULT_CHAT_UPDATED:
            uiListener.onUIEvent(UI_CHAT_FLAG);
            break;
        case RESULT_CHAT_ADDED:
            uiListener.onUIEvent(UI_ADD_CHAT);
            break;
        case RESULT_CHAT_RESTORED:
            uiListener.onUIEvent(UI_ALL_CHAT);
            break;
		default:
	        }
	}
	
	/**
	 * 当前信息的释放
	 */
	public final void dispose() {
		// Both sessions are stopped and dropped, and uiListener is then cleared so that results
		// still arriving are ignored.
		if (sessionTask != null) {
			sessionTask.stopListener();
			sessionTask = null;
		}
		if (audioTask != null) {
			audioTask.stopListener();
			audioTask = null;
		}

		if (uiListener != null) {
		    uiListener = null;
		}

		if (config != null) {
		    config.clearMessages();
		}
	}
	
	public final void requestLiveUrl() {
	    // In meeting mode the live URL task is started with start, while the other mode runs a
	    // login task through execute.
	    if (config.useMeeting) {
	        new LiveUrlTask(this, config, liveId).start();
        } else {
            new MeetingLoginTask(this, config)
                    .execute();
        }
	}

	public final void requestMeetingInfo() {
	    // Meeting mode fetches the meeting parameters, and the other mode loads the module list.
	    if (config.useMeeting) {
            new MeetingInfoTask(this, config).execute();
        } else {
            new ModuleListLoader(this, config).execute();
        }
	}
	
	private final void syncWhiteboard() {
        // Downloads only when a document exists and its slide changed.
        if (config.pptDocument != null && config.pptDocument.slideChanged) {
            new ResourceDownloadTask(this, config.pptDocument).start();
        }
    }
	
	// Audio conference
    private final void setAudioEnabled(final boolean use) {
        // Enabling reuses an existing session object and calls start again. Disabling stops the
        // session and drops it, so the next enable builds a fresh one.
        if (use) {
            if (audioTask == null) {
                audioTask = new VoiceConferenceSession(this, config);
            }
            audioTask.start();
        } else {
            if (audioTask != null) {
                audioTask.stopListener();
                audioTask = null;
            }

        }
    }
	

	public final void sendParams(final Map<String, String> params) {
		// Forwarded as chat data to the current session, and ignored when there is none.
		if (sessionTask != null) {
			sessionTask.sendChat(params);
		}
	}


}
