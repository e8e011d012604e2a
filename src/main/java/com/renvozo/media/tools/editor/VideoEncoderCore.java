/*
 * Encodes video to H.264 and writes it, with an optional audio track, into an MPEG-4 file through
 * a Muxer. The constructor picks a YUV420 color format, configures and starts a MediaCodec
 * encoder, and above JELLY_BEAN_MR1 creates an input Surface and an AndroidMuxer, otherwise an
 * FFmpegMuxer. Frames enter through that surface or through feedInputBuffer. Callers then invoke
 * drainEncoder repeatedly to move encoded output into the muxer, and once more with endOfStream
 * true to finish. The video track is added on the first output-format change or codec-config
 * buffer, audio goes through addAudioTrack then writeAudio, and release tears down encoder then
 * muxer.
 */
package com.renvozo.media.tools.editor;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.renvozo.media.tools.editor.av.AndroidMuxer;
import com.renvozo.media.tools.editor.av.FFmpegMuxer;
import com.renvozo.media.tools.editor.av.Muxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * This class wraps up the core components used for video encoding.
 * <p/>
 * It starts the mEncoder, accepting the Surface attached to the mEncoder
 * and manages encode data
 * This object should be called on the same thread become it's data
 * is exclusive
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
class VideoEncoderCore {
    private static final String TAG = "VideoEncoderCore";
    private static final boolean VERBOSE = false;

    // H.264 Advanced Video
    private static final String MIME_TYPE = "video/avc";

    // 视频帧率设置
    private static final int FRAME_RATE = 22;               // frames per second 视频帧率

    /**
     * With FRAME_RATE at 22 this asks for a key frame roughly every 22 frames.
     */
    private static final int IFRAME_INTERVAL = 1;           // 1 seconds between I-frames I帧间隔

    /**
     * Result of findSupportColorFormat; 0 means no match and makes the constructor throw, and at
     * or below JELLY_BEAN_MR1 it is the format the encoder is configured with.
     */
    private int colorFormat = 0;
    /**
     * Created only above JELLY_BEAN_MR1, so getInputSurface returns null on older devices.
     */
    private Surface mInputSurface;
    private MediaCodec mEncoder;

    private Muxer mMuxer;

    private MediaCodec.BufferInfo mBufferInfo;

    /**
     * Stays -1 until drainEncoder adds the video track; a second add throws.
     */
    private int mVideoTrackIndex = -1;

    /**
     * Stays -1 until addAudioTrack gets a non-null format, and writeAudio drops samples while it
     * is -1.
     */
    private int mAudioTrackIndex = -1;

    /**
     * A snapshot of mMuxer.isStarted() refreshed after each addTrack or config write, not a live
     * value; data writes throw while it is false.
     */
    private boolean mMuxerStarted;

    /**
     * Kept so a codec-config buffer can add the track from the configured format when no
     * output-format change has come first.
     */
    private final android.media.MediaFormat mVideoMediaFormat;

    int videoRotate;

    /**
     * Scans the codec list in order and stops at the first encoder listing MIME_TYPE, then returns
     * the first of its color formats that is one of the five accepted YUV420 variants, or 0. For
     * formats [other, COLOR_FormatYUV420SemiPlanar, COLOR_FormatYUV420Planar] the first is logged
     * and skipped, SemiPlanar is returned, and the loop stops because matchedFormat is no longer
     * 0.
     */
    private int findSupportColorFormat() {
        int numCodecs = MediaCodecList.getCodecCount();

        MediaCodecInfo codecInfo = null;
        for (int i = 0; i < numCodecs && codecInfo == null; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (!info.isEncoder()) {
                continue;
            }

            boolean isFound = false;
            for (String type : info.getSupportedTypes()) {
                if (type.equals(MIME_TYPE)) {
                    isFound = true;
                    break;
                }
            }
            if (!isFound)
                continue;
            codecInfo = info;
        }

        Log.d(TAG, "Found " + codecInfo.getName() + " supporting " + MIME_TYPE);

        // Find a color profile that the codec supports
        MediaCodecInfo.CodecCapabilities capabilities =
                codecInfo.getCapabilitiesForType(MIME_TYPE);
        int matchedFormat = 0;
        for (int i = 0; i < capabilities.colorFormats.length && matchedFormat == 0; i++) {
            int format = capabilities.colorFormats[i];
            switch (format) {
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:        //**支持的颜色格式**
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                    matchedFormat = format;
                    break;

                default:
                    Log.d(TAG, "Skipping unsupported color format " + format);
                    break;
            }
        }
        return matchedFormat;
    }

    /**
     * @param width  Width
     * @param height Height
     * @param bps    Video Bitrates.
     * @param output Output File.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public VideoEncoderCore(Context ctx, int width, int height, int bps, File output, int rotate,
                            MediaFormat audioFormat) throws IOException {
        // The color format is checked before any codec is created, so an unsupported device fails
        // with IllegalStateException without allocating an encoder.
        colorFormat = findSupportColorFormat();
        videoRotate = rotate;
        if (colorFormat == 0) {
            throw new IllegalStateException("no supported color format");
        }
        mBufferInfo = new MediaCodec.BufferInfo();
        mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);

        mVideoMediaFormat = android.media.MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        mVideoMediaFormat.setInteger(android.media.MediaFormat.KEY_BIT_RATE, bps);
        mVideoMediaFormat.setInteger(android.media.MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        mVideoMediaFormat.setInteger(android.media.MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
        // The encoder is configured with this fixed surface color format when surface input is
        // used, and with the colorFormat found above when frames come through feedInputBuffer.
        mVideoMediaFormat.setInteger(android.media.MediaFormat.KEY_COLOR_FORMAT,
                Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 ? 0x7F000789 : colorFormat);
        // No surface or crypto is passed; configure must come before createInputSurface and start,
        // as MediaCodec requires.
        mEncoder.configure(mVideoMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // MediaCodec only allows this between configure and start.
            mInputSurface = mEncoder.createInputSurface();
        }
        mEncoder.start();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The last argument is the number of tracks: 1 for video only, 2 when an audio format
            // is given.
            mMuxer = AndroidMuxer.create(output.getPath(), Muxer.FORMAT.MPEG4
                    , audioFormat == null ? 1 : 2);
        } else {
            mMuxer = FFmpegMuxer.create(output.getPath(), Muxer.FORMAT.MPEG4);
        }

        // The hint is set only below LOLLIPOP; from LOLLIPOP on the rotation is only kept in
        // videoRotate for getRotate.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mMuxer.setOrientationHint(rotate);
        }
        mVideoTrackIndex = -1;
        mMuxerStarted = false;
    }

    /**
     * Waits without limit for the first input buffer, then retries with 10 microsecond timeouts if
     * the index is negative, and queues the whole of data. Flags are 0, so no frame is marked end
     * of stream here.
     */
    public void feedInputBuffer(ByteBuffer data, long presentationTimeUs) {
        ByteBuffer[] inputBuffers = mEncoder.getInputBuffers();
        int index = mEncoder.dequeueInputBuffer(-1);
        while (true) {
            if (index >= 0) {
                ByteBuffer buffer = inputBuffers[index];

                // The size is capacity, not remaining, so the full buffer from position 0 is
                // queued; a 1280x720 YUV420 frame is 1280*720*3/2 = 1382400 bytes and must fit the
                // codec buffer.
                int dataSize = data.capacity();
                if (dataSize > buffer.capacity()) {
                    throw new IllegalStateException("Buffer no enough");
                }
                // Rewinding the source and clearing the target make put copy from byte 0 into an
                // empty buffer.
                data.rewind();
                buffer.clear();
                buffer.put(data);
                buffer.rewind();

                mEncoder.queueInputBuffer(index, 0, dataSize, presentationTimeUs, 0);
                break;
            } else {
                Log.e(TAG, "No buffer can feed !!!!!!!");
                index = mEncoder.dequeueInputBuffer(10);
            }
        }
    }

    // Recyle Encoder.
    public void release() {
        // Encoder goes first, then muxer; nulling both fields makes a second release do nothing.
        if (mEncoder != null) {
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }
        if (mMuxer != null) {
            // Muxer failures are printed and swallowed so release still reaches mMuxer.release()
            // and clears the field.
            try {
                mMuxer.forceStop();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            try {
                mMuxer.release();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            mMuxer = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void drainEncoder(boolean endOfStream) {
        // A zero timeout makes each dequeue a poll.
        final int TIMEOUT_USEC = 0;

        if (endOfStream) {
            if (mEncoder == null) {
                return;
            }
            // Ends input for the surface path before the remaining output is drained.
            mEncoder.signalEndOfInputStream();
        }
        // Output indices point into this array, so it is refetched when the codec reports the
        // buffers changed.
        ByteBuffer[] encoderOutputBuffers = mEncoder.getOutputBuffers();
        while (true) {
            int encoderStatus = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet
                if (!endOfStream) {
                    break;      // out of while
                } else {
                    // At end of stream, an empty poll exits only if the last dequeued buffer
                    // carried the end flag; otherwise polling goes on.
                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        // end of the stream
                        if (!endOfStream) {
                            Log.w(TAG, "reached end of stream unexpectedly");
                        }
                        break;
                    }
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // not expected for an mEncoder
                encoderOutputBuffers = mEncoder.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // should happen before receiving buffers, and should only happen once
                if (mMuxerStarted) {
                    throw new RuntimeException("format changed twice");
                }

                android.media.MediaFormat newFormat = mEncoder.getOutputFormat();
                Log.d(TAG, "encoder output format changed: " + newFormat);

                if (mVideoTrackIndex != -1) {
                    throw new RuntimeException("Video Track add twice");
                }
                // The track comes from the encoder's real output format; the started flag is then
                // reread because adding a track may start the muxer.
                mVideoTrackIndex = mMuxer.addTrack(newFormat);
                // Try to start Muxer.
                mMuxerStarted = mMuxer.isStarted();
            } else if (encoderStatus < 0) {
                // let's ignore it
                Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " +
                        encoderStatus);
            } else { // encoderStatus >= 0
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus +
                            " was null");
                }

                // A config buffer adds the track from mVideoMediaFormat if none exists yet, is
                // written to the muxer, and has its size zeroed so the data write below skips it.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // Codec config data: add the track from the configured format if the
                    // muxer hasn't started yet, then hand the config buffer to the muxer.
                    if (!mMuxerStarted && mVideoTrackIndex == -1) {
                        mVideoTrackIndex = mMuxer.addTrack(mVideoMediaFormat);
                    }
                    encodedData.position(mBufferInfo.offset);
                    encodedData.limit(mBufferInfo.offset + mBufferInfo.size);
                    mMuxer.writeSampleData(mEncoder, mVideoTrackIndex, encoderStatus, encodedData, mBufferInfo);
                    mMuxerStarted = mMuxer.isStarted();
                    Log.d(TAG, "get frame buffer size " + mBufferInfo.size);
                    mBufferInfo.size = 0;
                }

                // Position and limit bound the encoded bytes, e.g. offset 0 and size 4096 give
                // limit 4096.
                if (mBufferInfo.size != 0) {
                    if (!mMuxerStarted) {
                        throw new RuntimeException("muxer hasn't started");
                    }

                    // adjust the ByteBuffer values to match BufferInfo
                    encodedData.position(mBufferInfo.offset);
                    encodedData.limit(mBufferInfo.offset + mBufferInfo.size);

                    mMuxer.writeSampleData(mEncoder, mVideoTrackIndex, encoderStatus, encodedData, mBufferInfo);
                }

                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream) {
                        Log.w(TAG, "reached end of stream unexpectedly");
                    }
                    break;      // out of while
                } else if (!mMuxerStarted && endOfStream){
                    break;      // out of while
                }
            }
        }
    }


    public void addAudioTrack(android.media.MediaFormat format) {
        if (format != null) {
            mAudioTrackIndex = mMuxer.addTrack(format);
        }
    }

    public int getRotate() {
        return videoRotate;
    }

    public int getInvert() {
        return 0;
    }

    public int getColorFormatReal() {
        return colorFormat;
    }

    public Surface getInputSurface() {
        return mInputSurface;
    }

    public int getAudioTrackIndex() {
        return mAudioTrackIndex;
    }

    /**
     * Passes a null codec and index 0 because the audio buffer does not belong to this encoder.
     */
    public void writeAudio(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {

        if (buffer != null &&  bufferInfo != null && mAudioTrackIndex != -1) {
            mMuxer.writeSampleData(null, mAudioTrackIndex, 0, buffer, bufferInfo);
        } else {
            Log.e(TAG, "Some audio config fail!");
        }
    }

    /**
     * Returns the last snapshot taken in drainEncoder.
     */
    public boolean isStarted() {
        return mMuxerStarted;
    }

    public int getHardwareDecodeSupport() {
        return 1;
    }
}
