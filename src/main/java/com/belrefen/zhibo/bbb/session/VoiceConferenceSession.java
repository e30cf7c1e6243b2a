package com.belrefen.zhibo.bbb.session;

import android.content.Context;
import android.media.AudioManager;

import com.belrefen.media.audio.AudioTrackOutput;
import com.belrefen.util.task.TaskCallback;
import com.belrefen.zhibo.bbb.audio.SpeexAudioPlayer;
import com.belrefen.zhibo.bbb.connection.BaseSession;
import com.belrefen.zhibo.bbb.connection.ConnectListener;
import com.belrefen.zhibo.bbb.connection.LiveController;
import com.belrefen.zhibo.model.LiveSession;
import com.smaxe.uv.client.NetConnection;
import com.smaxe.uv.client.NetStream;

/**
 * Audio conference session manager.
 * Connects to the voice conference and plays the received audio
 * through a SpeexAudioPlayer.
 */
public final class VoiceConferenceSession extends BaseSession {

    /** RTMP method for initiating voice call */
    private static final String VOICE_CALL_METHOD = "voiceconf.call";

    /** Connection name for voice stream */
    private String streamName;

    /** Audio player for playing received audio */
    private SpeexAudioPlayer audioPlayer;

    /** Network stream for receiving audio data */
    private NetStream netStream;

    /**
     * Creates a new audio conference session.
     *
     * @param callback callback to notify on events
     * @param session session configuration with connection details
     */
    public VoiceConferenceSession(final TaskCallback callback, final LiveSession session) {
        super(callback, (short) 82);
        this.config = session;
        // The player shares this session's callback. It is released in stopListener, so a session
        // cannot play again afterwards.
        this.audioPlayer = new SpeexAudioPlayer(callback);
    }

    /**
     * Get the Android audio manager for controlling audio devices.
     *
     * @param context application context
     * @return AudioManager instance, null if player not initialized
     */
    public AudioManager getAudioManager(final Context context) {
        return this.audioPlayer != null ? this.audioPlayer.getAudioManager(context) : null;
    }

    @Override
    public void doWork() {
        // Build connection name from two session parameters
        this.streamName = this.config.getParam(LiveSession.PARAM_EXTERN_USER_ID) + "-bbbID-"
                + this.config.getParam(LiveSession.PARAM_FULLNAME);

        // Initialize RTMP connection
        this.connectListener = new ConnectListener(this);
        this.connection = new NetConnection();
        this.connection.addEventListener(this.connectListener);
        this.connection.client(this);
        String baseUrl = this.config.getParamValue(0);

        // Configure connection timeouts (no inactivity timeout, IO timeout 20)
        this.connection.configuration().put("inactivityTimeout", Integer.valueOf(-1));
        this.connection.configuration().put("IOTimeout", Integer.valueOf(20));

        // Connect with arguments depending on useRtmp
        if (this.config.useRtmp) {
            this.connection.connect(baseUrl, this.config.getParam(LiveSession.PARAM_ROOM),
                    this.config.getParam(LiveSession.PARAM_EXTERN_USER_ID), this.streamName);
        } else {
            this.connection.connect(baseUrl, this.config.getParam(LiveSession.PARAM_EXTERN_USER_ID),
                    this.streamName);
        }

        // Wait for connection to close (session ends)
        while (!this.connectListener.closed) {
            try {
                Thread.sleep(POLL_INTERVAL);
            } catch (Exception e) {
                // Interrupted, continue waiting
            }
        }

        // Clean up connection and resources
        this.connection.close();
        this.connection = null;
        stopListener();
        this.connectListener = null;
        this.config = null;
        reportResult(LiveController.AUDIO_DISCONNECTED);
        this.listener = null;
    }

    @Override
    public void onPublicCall(final String callerId, final String playStream, final String extra) {
        // Start receiving audio stream when public call is established
        if (!this.connectListener.closed) {
            // Create stream to receive audio only (no video)
            this.netStream = new NetStream(this.connection);
            this.netStream.receiveAudio(true);   // Enable audio reception
            this.netStream.receiveVideo(false);  // Disable video reception
            this.netStream.client(this);

            // Start playing audio stream through player
            this.netStream.play(this.audioPlayer, playStream);
            reportResult(LiveController.AUDIO_CONNECTED);
        }
    }

    @Override
    public void onConnected() {
        // Initiate voice conference when connection is established
        if (this.connection != null) {
            // Send call request with conference parameters
            String meetingKey = this.config.getParam(LiveSession.PARAM_VOICEBRIDGE);
            // The argument order is default, stream name, the voice bridge, then "true".
            this.connection.call(VOICE_CALL_METHOD, null, "default", this.streamName, meetingKey, "true");
        }
    }

    @Override
    public void stopListener() {
        // Clean up all resources and connections
        if (this.audioPlayer != null) {
            // release() also stops and drops the audio sink.
            this.audioPlayer.release();
            this.audioPlayer = null;
        }

        if (this.connectListener != null) {
            this.connectListener.release();
        }

        if (this.netStream != null) {
            this.netStream.close();
            this.netStream = null;
        }
    }

    @Override
    public void sendChat(Object message) {
		
	}
	
	/**
	 * Has effect only before stopListener. After that the player is null and the sink is ignored.
	 */
	public void setAudioSink(AudioTrackOutput audioSink) {
		if(this.audioPlayer != null){
			this.audioPlayer.setAudioSink(audioSink);
		}
	}
}
