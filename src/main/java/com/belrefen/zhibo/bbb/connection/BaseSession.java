/*
 * Common base for background sessions that own one NetConnection and its ConnectListener.
 * Subclasses fill commandNames and override handleCommand. dispatchCommand turns an incoming
 * command name into its 1-based index and calls handleCommand with it, dropping unknown names and
 * swallowing any exception. isSessionActive combines the connection state with the listener's
 * closed flag.
 */
package com.belrefen.zhibo.bbb.connection;

import com.belrefen.util.task.BackgroundTask;
import com.belrefen.util.task.TaskCallback;
import com.belrefen.zhibo.model.LiveSession;
import com.smaxe.uv.annotation.PublicMethod;
import com.smaxe.uv.client.NetConnection;

public abstract class BaseSession 
		extends BackgroundTask
		implements SessionListener{

    /**
     * Sleep in milliseconds between checks in the subclasses' polling loops.
     */
    protected static final int POLL_INTERVAL = 31;
	protected LiveSession config;
    /**
     * Names are matched in order, and each name's index plus one becomes the code passed to
     * handleCommand.
     */
    protected String[] commandNames;

    protected NetConnection connection;
    protected ConnectListener connectListener;
	
	public BaseSession(final TaskCallback listener, final short taskId) {
        super(listener, taskId);
        
    }

    // Public methods
    @PublicMethod
    public void onPublicCall(final String msgId, final String method, final String paramsJSON) {
    }

    @PublicMethod
    public final void onPublicList(final Object[] result) {
    }

    @PublicMethod
    public final int getAckCode(final Object s) {
        return 0;
    }

    @PublicMethod
    public final int getStatusCode() {
        return 0;
    }

    /**
     * Passes the message to handleCommand with the 1-based position of the name in commandNames.
     */
    @PublicMethod
    public final void dispatchCommand(final String name, final Object message) {
        // With no table set, every command is dropped.
        if (commandNames == null || commandNames.length <= 0) {
            return;
        }

        // Linear search for the first equal name. For example, the second entry at index 1 becomes
        // handleCommand(2), and a null name matches nothing.
        int pos = 0;
        for (; pos < commandNames.length; pos++) {
            if (commandNames[pos].equals(name)) {
                break;
            }
        }

        // The search ran off the end, so the name is unknown and is ignored.
        if (pos >= commandNames.length) {
            return;
        }

        // A failure while handling one command is swallowed so that later commands are still
        // dispatched.
        try {
            handleCommand(pos + 1, message);
        } catch (final Exception e) {
            // ignore
        }
    }

    protected void handleCommand(final int pos, final Object message) throws Exception {
		
	}

	@Override
    public void onConnected() {
    }

    @Override
    public final void onDisconnected() {
    }

    public abstract void stopListener();

    /**
     * True only while both objects exist, the connection reports connected, and the listener has
     * not been marked closed.
     */
    public final boolean isSessionActive() {
        return connectListener != null && connection != null &&
                connection.connected() && !connectListener.closed;
    }

    public abstract void sendChat(final Object data);

}
