/*
 * Meeting session that runs on a background thread. doWork builds a NetConnection with a
 * ConnectListener and connects using the stored meeting parameters. It then polls until connected
 * or closed, validates the user's token, and polls again until closed before tearing down and
 * reporting RESULT_SESSION_ENDED. Commands received by name go through dispatchCommand into
 * handleCommand, which updates the shared config's document, cursor, annotations and chat and
 * reports each change to the controller. The presenting flag keeps slide commands from interfering
 * while a presentation reply is applied.
 */
package com.belrefen.zhibo.bbb.meeting;

import com.belrefen.util.task.TaskCallback;
import com.belrefen.zhibo.bbb.connection.BaseSession;
import com.belrefen.zhibo.bbb.connection.ConnectListener;
import com.belrefen.zhibo.bbb.connection.LiveController;
import com.belrefen.zhibo.model.LiveSession;
import com.smaxe.uv.Responder;
import com.smaxe.uv.client.ISharedObject;
import com.smaxe.uv.client.NetConnection;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MeetingSession 
		extends BaseSession
		implements Responder, ISharedObject.IListener{
    
    /**
     * Each value is the 1-based position of its name in COMMAND_NAMES as passed by
     * dispatchCommand, so both lists must keep the same order.
     */
    private static final int CMD_CURSOR_UPDATE = 1;
    private static final int CMD_GO_TO_SLIDE = 2;
    private static final int CMD_PRESENTATION_INFO = 3;
    private static final int CMD_SHARE_PRESENTATION = 4;
    private static final int CMD_CHAT_RECEIVE = 5;
    private static final int CMD_CHAT_HISTORY = 6;
    private static final int CMD_JOIN_MEETING = 7;
    private static final int CMD_WB_NEW_ANNOTATION = 8;
    private static final int CMD_WB_CLEAR = 9;
    private static final int CMD_WB_UNDO = 10;
    private static final int CMD_WB_ANNOTATION_HISTORY = 11;

    private static final String PRESENTATION_INFO_METHOD = "presentation.getPresentationInfo";
    private static final String ANNOTATION_HISTORY_METHOD = "whiteboard.requestAnnotationHistory";
    private static final String SEND_CHAT_METHOD = "chat.sendPublicMessage";
    
    private static final String CHAT_HISTORY_METHOD = "chat.sendPublicChatHistory";
    private static final String VALIDATE_TOKEN_METHOD = "validateToken";

	private static final String[] COMMAND_NAMES = new String[] {
        "PresentationCursorUpdateCommand" // 1
        , "goToSlideCallback" // 2
        , "getPresentationInfoReply" // 3
        , "sharePresentationCallback" // 4
        , "ChatReceivePublicMessageCommand" // 5
        , "ChatRequestMessageHistoryReply"  // 6
        , "joinMeetingReply" // 7
        , "WhiteboardNewAnnotationCommand" // 8
        , "WhiteboardClearCommand" // 9
        , "WhiteboardUndoCommand" // 10
        , "WhiteboardRequestAnnotationHistoryReply" // 11
    };

    /**
     * True while a presentation info or share reply is being applied. goToSlide commands that
     * arrive meanwhile are dropped.
     */
    private boolean presenting;

    public MeetingSession(final TaskCallback listener, final LiveSession config) {
        super(listener, LiveController.TASK_MEETING_SESSION);
        this.config = config;
        commandNames = COMMAND_NAMES;
        presenting = false;
    }
    
    @Override
    public final void onAsyncError(final ISharedObject so, final String message, final Exception e) {
    }

    @Override
    public final void onNetStatus(final ISharedObject so, final Map<String, Object> info) {
    }

    @Override
    public final void onSync(final ISharedObject so, final List<ISharedObject.Change> changes) {
    }

    @Override
    public final void onResult(final Object object) {
    }

    @Override
    public final void onStatus(final Map<String, Object> info) {
    }

    @Override
    public final void doWork() {
        // The session registers itself as the connection's client, so calls arriving over the
        // connection, such as dispatchCommand, reach it.
        connectListener = new ConnectListener(this);
        connection = new NetConnection();
        connection.addEventListener(connectListener);
        connection.client(this);

        final String url = config.getUrl();
        // The connect arguments are positional and are read from the meeting parameters stored in
        // config.
        connection.connect(url, config.getParam(LiveSession.PARAM_FULLNAME),
                config.getParam(LiveSession.PARAM_ROLE),
                config.getParam(LiveSession.PARAM_ROOM),
                config.getParam(LiveSession.PARAM_VOICEBRIDGE),
                false,
                config.getParam(LiveSession.PARAM_EXTERN_USER_ID),
                config.getParam(LiveSession.PARAM_INTERNAL_USER_ID),
                false,
                true);

        // 1. Waiting for connection
        while (!connection.connected() && !connectListener.closed) {
            // Polls every POLL_INTERVAL (31 ms) until the connection is up or the listener has
            // been marked closed.
            try {
                Thread.sleep(POLL_INTERVAL);
            } catch (final Exception e) {
                // ignore
            }
        }

        // The token is sent only when the wait ended with a connection rather than with a close.
        if (!connectListener.closed) {
            validateUser();
        }

        // 2. Running loop
        while (!connectListener.closed) {
            try {
                Thread.sleep(POLL_INTERVAL);
            } catch (final Exception e) {
                // ignore
            }
        }

        // 3. Finish
        connection.close();
        // The connection is closed before its listener is released, and listener is cleared only
        // after RESULT_SESSION_ENDED has been reported.
        connection = null;
        stopListener();
        connectListener = null;
        config = null;

        // Notify listener
        reportResult(LiveController.RESULT_SESSION_ENDED);
        listener = null;
    }
    
    @Override
    protected final void handleCommand(final int pos, final Object message) throws Exception {

        JSONObject data;
        int offset = 0;
        String thumbUri;
        int num;

        switch (pos) {

        case CMD_CURSOR_UPDATE:
            data = extractMsg(message);
            final float xPercent = (float) data.optDouble("xPercent");
            final float yPercent = (float) data.optDouble("yPercent");
            // Reports only when setDocumentOffset returns true.
            if (config.setDocumentOffset(xPercent, yPercent)) {
                reportResult(LiveController.RESULT_CURSOR_MOVED);
            }
            break;

        case CMD_GO_TO_SLIDE:
			// While a presentation is being applied, an incoming slide change is ignored.
			if (presenting == false) {
                data = extractMsg(message);
                num = data.optInt("num");
                thumbUri = data.optString("thumbUri");

                config.setDocumentPage(null, num);
                config.pptDocument.setSlide(thumbUri, data.optString("id"));

                reportResult(LiveController.RESULT_SLIDE_TURNED);
            }
            break;

        case CMD_PRESENTATION_INFO:
            // Scans the presentations in order. The first one with a current page is applied,
            // reports RESULT_MEETING_PREPARED and stops the scan. If none has one, nothing is
            // reported.
            presenting = true;
            try {
            
            data = extractMsg(message);
            final JSONArray presentations = data.optJSONArray("presentations");
            for (int i = 0; i < presentations.length(); i++) {
                data = presentations.optJSONObject(i);
                if (applyCurrentPage(data)) {
                    presenting = false;
                    reportResult(LiveController.RESULT_MEETING_PREPARED);
                    break;
                }
            }
            } finally {
                // The finally block resets the flag even when parsing throws, so later slide
                // commands are not blocked.
                presenting = false;
            }
            break;

        case CMD_SHARE_PRESENTATION:
            presenting = true;
            try {
            data = extractMsg(message);
            data = data.optJSONObject("presentation");
            applyCurrentPage(data);
            } finally {
                presenting = false;
            }
            // Reported even when applyCurrentPage found no current page.
            reportResult(LiveController.RESULT_PRESENTATION_CHANGED);
            break;

        case CMD_CHAT_RECEIVE:
            offset = config.parseMessageMap(message);
            // An offset of 1 adds, -1 restores, and any other value such as 0 reports only
            // RESULT_CHAT_UPDATED, which is sent in every case.
            if (offset == 1) {
                reportResult(LiveController.RESULT_CHAT_ADDED);
            } else if (offset == -1) {
                reportResult(LiveController.RESULT_CHAT_RESTORED);
            }
            reportResult(LiveController.RESULT_CHAT_UPDATED);
            break;

        case CMD_CHAT_HISTORY:
            // Parsed directly rather than through extractMsg, because msg is an array here.
            data = new JSONObject(message.toString());
            offset = config.parseMessageArray(data.optJSONArray("msg"));
            if (offset == 1) {
                reportResult(LiveController.RESULT_CHAT_ADDED);
            } else if (offset == -1) {
                reportResult(LiveController.RESULT_CHAT_RESTORED);
            }
            reportResult(LiveController.RESULT_CHAT_UPDATED);
            break;

        case CMD_JOIN_MEETING:
            // Once joined, the presentation info and the chat history are requested before the
            // controller is told.
            requestPresentationInfo();
            requestChatHistory();
            reportResult(LiveController.RESULT_MEETING_JOINED);
            break;

        case CMD_WB_NEW_ANNOTATION:
            data = extractMsg(message);
            config.pptDocument.addAnnotation(data);
            reportResult(LiveController.RESULT_ANNOTATION_RECEIVED);
            break;

        case CMD_WB_CLEAR:
            // Clears every annotation on the document.
            config.pptDocument.setAnnotations(null);
            reportResult(LiveController.RESULT_ANNOTATIONS_RESET);
            break;

        case CMD_WB_ANNOTATION_HISTORY:
            data = extractMsg(message);
            config.pptDocument.setAnnotations(data);
            reportResult(LiveController.RESULT_ANNOTATIONS_RESET);
            break;

        case CMD_WB_UNDO:
            // Undo refetches the whole annotation history instead of removing one annotation
            // locally.
            requestAnnotationHistory();
            break;

        }
    }
    
    @Override
    public final void stopListener() {
        if (connectListener != null) {
            connectListener.release();
        }
    }

    @Override
    public final void sendChat(final Object data) {
        // A local copy, so that doWork clearing the field between the check and the call cannot
        // cause a null dereference.
        final NetConnection conn = connection;
        if (conn != null) {
            conn.call(SEND_CHAT_METHOD, null, data);
        }
    }
    
    private final void requestPresentationInfo() {
        connection.call(PRESENTATION_INFO_METHOD, this);
    }

    private final void requestChatHistory() {
        connection.call(CHAT_HISTORY_METHOD, this);
    }

    /**
     * Sends the internal user id and then the auth token, kept in insertion order by
     * LinkedHashMap.
     */
    private final void validateUser() {
        final Map<String, String> params = new LinkedHashMap<String, String>();

        params.put("userId", config.getParam(LiveSession.PARAM_INTERNAL_USER_ID));
        params.put("authToken", config.getParam(LiveSession.PARAM_AUTH_TOKEN));

        connection.call(VALIDATE_TOKEN_METHOD, this, params);
    }

    /**
     * Public because LiveController calls it after a slide download. It asks for the annotations
     * of the document's current whiteboardId.
     */
    public final void requestAnnotationHistory() {

        final Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("whiteboardId", config.pptDocument.whiteboardId);

        connection.call(ANNOTATION_HISTORY_METHOD, this, params);
    }

    /**
     * Parses the message's string form as JSON and returns its msg object, which optJSONObject
     * gives as null when absent.
     */
    private final JSONObject extractMsg(final Object object) throws Exception {
        final JSONObject root = new JSONObject(object.toString());
        return root.optJSONObject("msg");
    }

    /**
     * A missing "current" counts as true for both the presentation and its pages. For pages
     * [{current:false,num:1},{num:2}], the second page is picked, setting page 2 with the
     * presentation's name. It returns false when the presentation is not current or no page is
     * current.
     */
    private final boolean applyCurrentPage(JSONObject data) throws Exception {

        final boolean current = data.optBoolean("current", true);
        if (current) {
            final JSONArray pages = data.optJSONArray("pages");
            String name;
            String thumbUri;
            int num;
            for (int j = 0; j < pages.length(); j++) {
                final JSONObject page = pages.optJSONObject(j);
                if (page.optBoolean("current", true)) {
                    name = data.optString("name");
                    thumbUri = page.optString("thumbUri");
                    num = page.optInt("num");

                    config.setDocumentPage(name, num);
                    config.pptDocument.setSlide(thumbUri, page.optString("id"));

                    return true;
                }
            }
        }

        return false;
    }

}
