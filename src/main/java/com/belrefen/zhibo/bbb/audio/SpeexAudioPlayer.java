/*
 * Decodes incoming Speex audio packets and plays them through an AudioOutput one frame late,
 * dropping long runs of silence. onAudioData reads up to 64 encoded bytes per packet and decodes
 * them into mPcmBuffer. It then decides whether the frame is audible, writes the previous frame to
 * the sink, and keeps the current frame as the next previous one. Nothing is heard until
 * setAudioSink supplies an output. release clears mRunning and then takes the same lock as
 * onAudioData, so a frame already in progress finishes before the sink is stopped.
 */
package com.belrefen.zhibo.bbb.audio;

import android.content.Context;
import android.media.AudioManager;

import com.belrefen.media.player.AudioOutput;
import com.belrefen.util.task.TaskCallback;
import com.belrefen.zhibo.bbb.connection.LiveController;
import com.gauss.speex.encode.Speex;
import com.smaxe.uv.client.video.AbstractVideo;
import com.smaxe.uv.stream.MediaData;

import java.io.InputStream;

/**
 * Speex音频播放器，继承自视频接口，但仅处理音频部分
 */
public final class SpeexAudioPlayer extends AbstractVideo {

    // 启用标志（未使用）
    private static final boolean ENABLED = true;

    // 编码数据缓冲区大小
    private static final int BUFFER_SIZE = 64;

    // Speex解码器实例
    private Speex mSpeex;

    // 播放任务回调接口
    private TaskCallback mCallback;

    // 是否继续处理收到的音频数据
    private volatile boolean mRunning;

    /**
     * 创建语音会议音频播放器
     *
     * @param callback 播放任务回调接口，用于通知事件
     */
    public SpeexAudioPlayer(final TaskCallback callback) {
        mCallback = callback;

        // 初始化缓冲区
        mEncodedBuffer = new byte[BUFFER_SIZE];
        // The PCM buffer holds four times as many samples as the encoded buffer has bytes, and
        // mLastPcmBuffer has the same length, so the copy at the end of onAudioData stays in
        // bounds for any decoded length that fits mPcmBuffer.
        mPcmBuffer = new short[BUFFER_SIZE * 4];
        mLastPcmBuffer = new short[mPcmBuffer.length];

        mAudioPlayState = 0;
        // -1 means the earlier frames were silent, so a stream that starts in silence writes
        // nothing.
        mSilenceState = -1;

        // 创建并初始化Speex解码器
        mSpeex = new Speex();
        mSpeex.init();

        // 设置运行状态
        mRunning = true;
    }

    /**
     * 清除播放缓冲区
     * 发送清除缓冲指令到回调接口
     */
    @Override
    public void clearPlayBuffer() {
        if (mCallback != null) {
            mCallback.onResult(LiveController.TASK_AUDIO_SESSION, LiveController.AUDIO_FAILED);
        }
    }

    /**
     * 获取音频管理器
     *
     * @param context Android上下文
     * @return 系统音频管理器
     */
    public AudioManager getAudioManager(final Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onAudioData(final MediaData data) {
        if (data == null || !mRunning) {
            return;
        }
        mDataSize = 0;
        mReadCount = 0;

        // mRunning is checked again under the lock because release may have cleared it and dropped
        // the buffers between the first check and this point.
        synchronized (this) {
            if (!mRunning) {
                return;
            }
            // 读取并解码Speex数据
            try {
                InputStream in = data.read();
                // Only one read of at most 64 bytes is made per packet. An exception leaves
                // mReadCount at 0, so the packet is skipped without decoding.
                if (in.available() > 0) {
                    mReadCount = in.read(mEncodedBuffer);
                }
            } catch (Exception e) {
            }

            if (mReadCount > 0) {
                mDataSize = mSpeex.decode(mEncodedBuffer, mPcmBuffer, mReadCount);
            }

            // 如果成功解码出数据
            if (mDataSize > 0) {
                mAudioPlayState = 1;

                // A frame counts as audible once any sample lies outside -2..2. For example, with
                // samples 0, 1, -2, 5 the scan stops at index 3 and the state is 1, while an
                // all-zero frame scans to the end and gives 0.
                int i = 0;
                while (i < mDataSize) {
                    if (mPcmBuffer[i] < -2 || mPcmBuffer[i] > 2) {
                        break;
                    }
                    i++;
                }
                mAudioPlayState = i < mDataSize ? 1 : 0;

                // 检测是否有声音或静音
                if (mSilenceState >= 0 || mAudioPlayState > 0) {
                    // Trace starting from silence: loud frame A writes the zero-filled previous
                    // buffer and sets the state to 1; silent frame B writes A and sets it to 0;
                    // silent frame C writes B and sets it to -1; silent frame D is not written.
                    // Speech is therefore followed by one extra silent frame, and output trails
                    // input by one frame.
                    if (mAudioSink != null) {
                        mAudioSink.write(mLastPcmBuffer, mDataSize);
                    }
                }
                System.arraycopy(mPcmBuffer, 0, mLastPcmBuffer, 0,
                        mDataSize);
                if (mAudioPlayState > 0) {
                    mSilenceState = 1;
                } else if (mSilenceState > 0) {
                    mSilenceState = 0;
                } else {
                    mSilenceState = -1;
                }
            }
        }
    }

    /**
     * 释放播放器资源
     * 停止处理音频数据，关闭音频输出设备
     */
    public void release() {
        // 设置停止标志
        mRunning = false;

        // Holding the lock guarantees that no frame is being written while the sink is stopped and
        // the buffers are released.
        synchronized (this) {
        // 清理并关闭音频输出设备
        if (mAudioSink != null) {
            mAudioSink.stop();
            mAudioSink = null;
        }

        // 清理Speex解码器
        if (mSpeex != null) {
            mSpeex = null;
        }

        // 清理缓冲区
        mEncodedBuffer = null;
        mPcmBuffer = null;
        mCallback = null;
        }
    }

    // 编码数据缓冲区
    private byte mEncodedBuffer[];

    // 解码后的PCM数据
    private short mPcmBuffer[];

    // 上一次的PCM数据缓冲区
    private short mLastPcmBuffer[];

    // 音频输出设备
    private AudioOutput mAudioSink;

    // 解码的PCM数据长度
    private int mDataSize;

    // 读取到的编码数据长度
    private int mReadCount;

    // 当前帧是否有声音：1=有声音，0=静音
    private int mAudioPlayState;

    // 上一帧状态：1=有声音，0=刚转为静音，-1=静音
    private int mSilenceState;

	/**
	 * Without a sink, frames are still decoded and the silence state still advances, but nothing
	 * is played.
	 */
	public void setAudioSink(AudioOutput output) {
		mAudioSink = output;
	}
}
