package com.belrefen.zhibo.bbb.session;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import com.belrefen.util.http.RequestContext;
import com.belrefen.util.http.RequestTask;
import com.belrefen.zhibo.model.LiveSession;
import com.belrefen.zhibo.model.Sha1;
import com.belrefen.zhibo.bbb.connection.LiveController;

/**
 * Join request for the meeting.
 * Sends the user's credentials with a checksum and keeps the session cookies
 * when the join succeeds.
 */
public final class MeetingLoginTask extends RequestTask {

    /** Connection information containing credentials and session details */
    private LiveSession connectionInfo;

    /**
     * Creates a new meeting login task.
     *
     * @param context the request context for async execution
     * @param info the connection information with credentials
     */
    public MeetingLoginTask(final RequestContext context, final LiveSession info) {
        super(context, LiveController.TASK_CONFIG_XML);
        this.connectionInfo = info;
        // Reset here so a success from an earlier attempt does not carry over.
        info.ready = false;
    }

    @Override
    protected Map<String, String> buildParams() {
        // Build join parameters: meetingID, fullName, password
        String params = "meetingID=" + encodeParam(this.connectionInfo.meetingId)
                + "&fullName=" + this.connectionInfo.getEncodedUserName()
                + "&password=" + encodeParam(this.connectionInfo.password);

        // Calculate checksum
        String checksum = null;
        String action = "join";

        try {
            // Create checksum string: action + params + securitySalt
            String checksumInput = action + params + this.connectionInfo.securitySalt;
            // Non-ASCII names are hashed as GB2312 bytes. If hashing fails, the string "null" is
            // appended as the checksum.
            checksum = new Sha1().digestHex(checksumInput.getBytes("GB2312"));
        } catch (Exception e) {
            // Checksum calculation failed, checksum stays null
        }

        // Build final URL with all parameters and checksum
        this.url = this.connectionInfo.loginUrl + params + "&checksum=" + checksum;

        // Empty cookies list for the response cookies
        this.cookies = new ArrayList<>();
        return null;
    }

    private static String encodeParam(final String value) {
        if (value == null) {
            return null;
        }
        try {
            // UTF-8, as the user name in the same query.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    @Override
    protected boolean onText(final String response) throws Exception {
        // Login succeeded when the response does not contain <response>
        if (response != null && response.indexOf("<response>") < 0) {
            // Save cookies from successful login
            this.connectionInfo.cookies = this.cookies;
            this.connectionInfo.ready = true;
        }
        return true;
    }
}
