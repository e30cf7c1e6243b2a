/*
 * Keeps a connection to the meeting server for slides, chat and the pointer, and blocks its worker
 * thread in doWork until that connection closes. doWork connects using values from the LiveSession
 * and polls until the connection is made or closed. Once connected, it reports the join, asks for
 * the public chat history and connects the presentation shared object. A sync change with code 0
 * on that object triggers a presentation info call; the reply arrives in onResult and sets the
 * current document and page. commandNames is handed to BaseSession, and handleCommand acts on ids
 * 1 to 5, updating the LiveSession and reporting a result for each change.
 */
package com.belrefen.zhibo.bbb.session;

import com.belrefen.util.task.TaskCallback;
import com.belrefen.zhibo.bbb.connection.BaseSession;
import com.belrefen.zhibo.bbb.connection.ConnectListener;
import com.belrefen.zhibo.bbb.connection.LiveController;
import com.belrefen.zhibo.model.LiveSession;
import com.smaxe.uv.Responder;
import com.smaxe.uv.client.ISharedObject;
import com.smaxe.uv.client.NetConnection;
import com.smaxe.uv.client.SharedObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class PresentationSession extends BaseSession implements Responder, ISharedObject.IListener {
	
	private static final String SHARED_OBJECT_NAME = "presentSOService";
	private static final String PRESENTATION_INFO_METHOD = "presentation.getPresentationInfo";
	
	// Command identifiers
	private static final int CMD_CHANGE_PAGE = 1;
	private static final int CMD_CHANGE_PRESENTATION = 2;
	private static final int CMD_CHAT_MESSAGE = 3;
	private static final int CMD_CHAT_HISTORY = 4;
	private static final int CMD_CURSOR_UPDATE = 5;
	
	/**
	 * Listed in the same order as the CMD_ values 1 to 5, which handleCommand switches on. Keep
	 * both in step.
	 */
	private static final String[] COMMAND_NAMES = {
		"WhiteboardChangePageCommand",
		"WhiteboardChangePresentationCommand",
		"ChatReceivePublicMessageCommand",
		"ChatRequestMessageHistoryReply",
		"PresentationCursorUpdateCommand"
	};
	
	private SharedObject sharedObject;

	public PresentationSession(TaskCallback callback, LiveSession session) {
		super(callback, LiveController.TASK_MEETING_SESSION);
		this.config = session;
		this.commandNames = COMMAND_NAMES;
	}
	
	@Override
	public final void doWork() {
		this.connectListener = new ConnectListener(this);
		this.connection = new NetConnection();
		this.connection.addEventListener(this.connectListener);
		this.connection.client(this);
		String url = this.config.getUrl();
		this.connection.connect(url, this.config.getParam(LiveSession.PARAM_FULLNAME),
				this.config.getParam(LiveSession.PARAM_ROLE), this.config.getParam(LiveSession.PARAM_ROOM),
				this.config.getParam(LiveSession.PARAM_VOICEBRIDGE), false,
				this.config.getParam(LiveSession.PARAM_EXTERN_USER_ID),
				this.config.getParam(LiveSession.PARAM_INTERNAL_USER_ID), false, true);
		// Wait until connected or closed
		while (!this.connection.connected() && !this.connectListener.closed) {
			try {
				Thread.sleep(POLL_INTERVAL);
			} catch (Exception e) {
			}
		}
		// closed can become true before a connection is ever made. In that case nothing is
		// reported or requested, and the method goes straight to teardown.
		if (!this.connectListener.closed) {
			reportResult(LiveController.RESULT_MEETING_JOINED);
			sendChatHistory();
			connectSharedObject();
		}
		// Wait until the connection is closed
		while (!this.connectListener.closed) {
			try {
				Thread.sleep(POLL_INTERVAL);
			} catch (Exception e) {
			}
		}
		// Teardown runs only after closed is set. The connection is closed before stopListener
		// releases the listener and the shared object, and the listener field is cleared last,
		// after the ended result is reported.
		this.connection.close();
		this.connection = null;
		stopListener();
		this.connectListener = null;
		this.config = null;
		reportResult(LiveController.RESULT_SESSION_ENDED);
		this.listener = null;
	}

	@Override
	public final void onAsyncError(ISharedObject object, String message, Exception error) {
	}

	@Override
	public final void onNetStatus(ISharedObject object, Map<String, Object> status) {
	}

	@Override
	public final void onSync(ISharedObject object, List<ISharedObject.Change> changes) {
		Iterator<ISharedObject.Change> iterator = changes.iterator();
		while (iterator.hasNext()) {
			// Only change code 0 leads to a fetch. Each such change in the list makes its own
			// call, and onResult receives each reply.
			switch (iterator.next().code) {
			case 0:
				this.connection.call(PRESENTATION_INFO_METHOD, this);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public final void onResult(Object result) {
		Map resultMap = (Map) result;
		HashMap presentation = (HashMap) resultMap.get("presentation");
		// The slide value is shifted by one, so slide "0" becomes page 1. The CMD_CHANGE_PAGE path
		// uses pageNum as given, without this shift.
		int page = 1 + Integer.parseInt(presentation.get("slide").toString());
		String presentationId = presentation.get("currentPresentation").toString();
		this.config.setDocumentPage(presentationId, page);
		this.config.prepareDocument();
		reportResult(LiveController.RESULT_MEETING_PREPARED);
	}

	@Override
	public final void onStatus(Map<String, Object> status) {
	}

	@Override
	protected final void handleCommand(int command, Object data) throws Exception {
		switch (command) {
		default:
			return;
		// Chat messages and history share one parser. A return of 1 or -1 adds a result, and
		// RESULT_CHAT_UPDATED is always reported.
		case CMD_CHAT_MESSAGE:
		case CMD_CHAT_HISTORY:
			int messageResult = this.config.parseMessageMap(data);
			if (messageResult == 1) {
				reportResult(LiveController.RESULT_CHAT_ADDED);
			} else if (messageResult == -1) {
				reportResult(LiveController.RESULT_CHAT_RESTORED);
			}
			reportResult(LiveController.RESULT_CHAT_UPDATED);
			return;
		case CMD_CHANGE_PAGE:
			String pageNum = getField(data, "pageNum");
			if (pageNum != null) {
				int page = Integer.parseInt(pageNum);
				this.config.setDocumentPage(null, page);
				this.config.prepareDocument();
				reportResult(LiveController.RESULT_SLIDE_TURNED);
				return;
			}
			break;
		case CMD_CHANGE_PRESENTATION:
			String presentationId = getField(data, "presentationID");
			getField(data, "numberOfPages");
			// The new presentation is set with page 0. Unlike a page change, prepareDocument is
			// not called here.
			this.config.setDocumentPage(presentationId, 0);
			reportResult(LiveController.RESULT_PRESENTATION_CHANGED);
			return;
		case CMD_CURSOR_UPDATE:
			float x = Float.parseFloat(getField(data, "xPercent"));
			float y = Float.parseFloat(getField(data, "yPercent"));
			// RESULT_CURSOR_MOVED is reported only when setDocumentOffset returns true. A
			// non-numeric xPercent or yPercent throws NumberFormatException out of handleCommand.
			if (this.config.setDocumentOffset(x, y)) {
				reportResult(LiveController.RESULT_CURSOR_MOVED);
				return;
			}
			break;
		}
	}

	@Override
	public final void stopListener() {
		if (this.connectListener != null) {
			this.connectListener.release();
		}
		// The shared object is set to null after closing, so a second call skips it.
		if (this.sharedObject != null) {
			this.sharedObject.close();
			this.sharedObject = null;
		}
	}

	private void connectSharedObject() {
		// The same name is used for the local object and for the remote object it connects to.
		// This session is both its event listener and its client, so onSync receives its changes.
		this.sharedObject = new SharedObject(SHARED_OBJECT_NAME);
		this.sharedObject.addEventListener(this);
		this.sharedObject.client(this);
		this.sharedObject.connect(this.connection, SHARED_OBJECT_NAME);
	}

	private final void sendChatHistory() {
		this.connection.call("chat.sendPublicChatHistory", null);
	}
	
	@Override
	public final void sendChat(final Object message) {
		// Reading the field once means the connected check and the call use the same object, even
		// if doWork clears the field in between. When not connected, the message is dropped.
		final NetConnection conn = this.connection;
		if (conn != null && conn.connected()) {
			conn.call("chat.sendPublicMessage", null, message);
		}
	}
	
	/**
	 * A missing key throws NullPointerException and a payload that is not a map throws
	 * ClassCastException; both pass out of handleCommand.
	 */
	private String getField(Object data, String key) {
        return ((HashMap<String, Object>) data).get(key).toString();
    }
}
