/*
 * Cuts, crops and watermarks a video clip with the device's hardware codecs, and falls back to the
 * software VideoFilterEdit editor when that path throws. doOpen probes the input through
 * VideoFilterEdit and keeps its size, rotation, durations and bitrate. doCutVideo copies the clip
 * rectangle, output size, mode and watermarks from MTMVMediaParam into fields, then blocks while
 * VideoEditorHardwareWrapper runs extractMpegFrames on its own thread. extractMpegFrames sizes the
 * output, fills mMVPMatrix, opens the tracks and creates the encoder, decoder and output surface;
 * doExtract then passes audio samples straight to the encoder and redraws decoded video frames
 * through the surface. abort_request and any_working are shared by the calling thread, the worker
 * thread and the fallback's watcher thread.
 */
package com.renvozo.media.tools.editor;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.renvozo.media.tools.editor.source.AndroidSampleExtractor;
import com.renvozo.media.tools.editor.source.DefaultSampleSource;
import com.renvozo.media.tools.utils.debug.Logger;
import com.renvozo.media.tools.utils.system.SystemUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.InvalidParameterException;
import java.util.ArrayList;

/**
 * The annotation marks the API 16 calls used here, such as MediaCodec.createDecoderByType and the
 * V16 framework MediaFormat conversions, as intended for Jelly Bean and later.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
class VideoEditorHardware extends MTMVVideoEditor {

    private static final boolean DEBUG_FRAME = false;
    /**
     * Gates the per-iteration decoder log lines in both extraction loops.
     */
    private static final boolean VERBOSE = false;
    private static final File FILES_DIR = Environment.getExternalStorageDirectory();
    private static final String TAG = "VideoEditorHardware";

    /**
     * Slot for the video track in the two-element track index arrays; -1 in a slot means that kind
     * of track was not found.
     */
    private static final int TRACK_INDEX_VIDEO = 0;

    private static final int TRACK_INDEX_AUDIO = 1;

    /**
     * Bit mask of the track kinds the input has, built with VIDEO_FLAG and AUDIO_FLAG while
     * extractMpegFrames enables tracks. Bits are only OR-ed into it, never cleared in this class.
     * doExtract treats input as finished when stopContral equals it.
     */
    private int endFlag = (0x00) | (0x00);
    /**
     * Bit mask of the tracks whose reader has returned end of stream in the current doExtract run;
     * doExtract resets it to 0 at the start of each run.
     */
    private int stopContral = 0;

    private float averFrameRate = 0;
    /**
     * Presentation time in seconds of the last frame actually drawn, used to thin out high frame
     * rate input; reset to 0 at the start of each doExtract.
     */
    private double lastFrameTime = 0;
    /**
     * Filled by doOpen and compared directly against microsecond presentation times in doExtract's
     * 10% and 90% end-of-stream checks.
     */
    private long mAudioStreamDuration = 0;
    private long mVideoStreamDuration = 0;
    /**
     * Clip length in the same unit as the clip start and end, which the extractors multiply by 1e6
     * into microseconds; doCutVideo also uses it to clamp the clip end.
     */
    private double mVideoDuration = 0f;
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    private long videoBitrate = 0;
    private int mVideoRotation = 0;
    /**
     * Set by doAbort from another thread, cleared at the start of each doCutVideo, and polled by
     * the extraction loop, the wrapper and the fallback watcher.
     */
    private boolean abort_request = false;
    /**
     * True from doCutVideo's setup until its finally block; doAbort only sets abort_request while
     * this is true.
     */
    private boolean any_working = false;
    /**
     * Set only by a successful doOpen; both extractMpegFrames and the software fallback reopen the
     * input from this path.
     */
    private String mInputFileName = null;
    /**
     * Default output bitrate of 4,000,000, applied in the constructor through
     * setVideoOutputBitrate and handed to VideoEncoderCore as an int.
     */
    private static final int BIT_RATE = 4000000;
    /**
     * Minimum spacing in seconds between drawn frames, so output is capped near 30 frames per
     * second (1 / 0.03333 is about 30.003).
     */
    private double singleFrameDuration = 0.03333;

    private final int VIDEO_FLAG = 0x00000002;
    private final int AUDIO_FLAG = 0x00000001;
    /**
     * Buffer capacity in bytes given to every audio SampleHolder, including each fresh holder
     * allocated while audio is being buffered.
     */
    private static final int AUDIO_BUFFER_SIZE = 2 * 1024;
    private String savePath = null;
    /**
     * Column-major 4x4 matrix from android.opengl.Matrix, filled by computeFinalSaveSize once per
     * run and passed to drawImage for every drawn frame.
     */
    private float[] mMVPMatrix = new float[16];
    /**
     * Static, so it holds the context of the most recently constructed instance; the static
     * wrapper class reaches it for the software fallback.
     */
    private static Context mContext = null;
    /**
     * Created anew in each extractMpegFrames run; the wrapper drains and releases it after the
     * run, on success or failure.
     */
    VideoEncoderCore videoEncoderCore;
    /**
     * mClipX, mClipY, mClipWidth and mClipHeight describe the crop rectangle in displayed
     * (rotation applied) pixel coordinates, as set by doCutVideo.
     */
    private int mClipWidth;
    private int mClipHeight;
    private int mClipX;
    private int mClipY;
    /**
     * Target output size from the media parameters, or the displayed video size when they give
     * none; mode 1 fits the clip inside it.
     */
    private int outputSizeWidth;
    private int outputSizeHeight;
    /**
     * Copied from mediaParam.getMode(): 1 fits the clip into the output size, 2 scales the clip's
     * shorter side to minEage, any other value keeps the output size as given.
     */
    int mode;
    /** Forces the software path (test code in the wrapper). */
    boolean hardwareExceptionFlag;
    /**
     * Static copy of the last parameters given to doCutVideo; the software fallback passes this
     * object unchanged to VideoFilterEdit.cutVideo.
     */
    private static MTMVMediaParam mediaParam = null;
    /**
     * From mediaParam.getMinEage(); in mode 2 it becomes the output length of the clip's shorter
     * side.
     */
    private int minEage;
    /**
     * red, green and blue are copied from the media parameters in doCutVideo.
     */
    int red;
    int green;
    int blue;
    /**
     * Cleared and refilled by each doCutVideo; doExtract copies it into an array for drawing and
     * releases every watermark when the run ends.
     */
    ArrayList<Watermark> watermarks = new ArrayList<Watermark>(2);

    /**
     * Stores the context in the shared static field and applies the default output bitrate, so a
     * caller that never sets a bitrate gets 4,000,000.
     */
    VideoEditorHardware(Context context) {
        mContext = context;
        setVideoOutputBitrate(BIT_RATE);
    }

    /**
     * These helpers log instead of throwing, so a mismatch never stops processing; the long
     * overload and assertTrue do nothing at all.
     */
    private void assertEquals(String message, int expected, int actual) {
        if (expected != actual) {
            Log.e(TAG, message);
        }
    }

    /**
     * expected must not be null, because equals is called on it.
     */
    private void assertEquals(String message, String expected, String actual) {
        if (!expected.equals(actual)) {
            Log.e(TAG, message);
        }
    }

    private void assertEquals(String mesage, long excepted, long actual) {
    }


    private void assertTrue(boolean condition) {
    }

    /**
     * Builds the matrix that maps the chosen clip of a decoded frame onto the output. videoWidth
     * and videoHeight are the frame size computeFinalSaveSize worked out for the current mode;
     * rotation only changes the result before Lollipop. A null matrix is left untouched.
     */
    private void calculateOutputSTMatrix(int videoWidth, int videoHeight, float[] MVPMatrix, int videoRotation) {
        // Fill ST Matrix

        if (mClipX == 0 && mClipY == 0 && mClipWidth == getShowWidth()
                && mClipHeight == getShowHeight()) {
            // Whole-frame case: no crop is needed, so the matrix starts as identity and only the
            // mode's scale is applied.
            if (MVPMatrix != null) {
                Matrix.setIdentityM(MVPMatrix, 0);

                // Mode 1 shrinks the frame to the fitted size inside the output canvas. For
                // example, a 1280x720 picture in a 720x720 output arrives as 720x405, giving
                // scales 720/720 = 1 and 405/720 = 0.5625, so the picture fills 56.25% of the
                // output height.
                if (1 == mode) {
                    // On Lollipop or later the rotation is treated as 0, so the width and height
                    // factors are not swapped.
                    if (SystemUtils.SDK_VERSION_LOLLIPOP_OR_LATER) {
                        videoRotation = 0;
                    }

                    if (90 == videoRotation || 270 == videoRotation) {
                        Matrix.scaleM(MVPMatrix, 0, (float)videoHeight / outputSizeHeight, (float)videoWidth / outputSizeWidth, 1.0f);
                    } else {
                        Matrix.scaleM(MVPMatrix, 0, (float)videoWidth / outputSizeWidth, (float)videoHeight / outputSizeHeight, 1.0f);
                    }
                } else if (mode == 2) {
                    if (SystemUtils.SDK_VERSION_LOLLIPOP_OR_LATER) {
                        videoRotation = 0;
                    }

                    if (90 == videoRotation || 270 == videoRotation) {
                        // With the sizes computeFinalSaveSize passes, the edge equal to minEage
                        // divides by itself; for example, 853x480 with minEage 480 gives a uniform
                        // factor of 480/480 = 1.
                        if (videoHeight == minEage)
                            Matrix.scaleM(MVPMatrix, 0, (float)videoHeight / minEage, (float)videoHeight / minEage,
                                    1.0f);
                        else
                            Matrix.scaleM(MVPMatrix, 0, (float)videoWidth / minEage, (float)videoWidth / minEage, 1.0f);

                    } else {
                        if (videoHeight == minEage)
                            Matrix.scaleM(MVPMatrix, 0, (float)videoHeight / minEage, (float)videoHeight / minEage,
                                    1.0f);
                        else
                            Matrix.scaleM(MVPMatrix, 0, (float)videoWidth / minEage, (float)videoWidth / minEage, 1.0f);
                    }
                }
            }
            // Returning here keeps the crop computation below for clips that are a true
            // sub-rectangle of the displayed frame.
            return;
        }
        // A zero frame dimension falls through to the else branch and yields an identity matrix.
        if (videoWidth != 0 && videoHeight != 0) {
            if (MVPMatrix != null) {

                // Scale ST Matrix
                float scale_x;
                float scale_y;
                if (videoWidth * 1.0f / videoHeight > mClipWidth * 1.0f / mClipHeight) {
                    float outputHeight = videoHeight;
                    scale_y = outputHeight / mClipHeight;
                    scale_x = scale_y;
                } else {
                    float outputWidth = videoWidth;
                    float outputHeight = mClipHeight * videoWidth / mClipWidth;
                    float width_scale = outputWidth / mClipWidth;
                    scale_x = getShowWidth() / mClipWidth * width_scale;
                    scale_y = outputHeight / mClipHeight * (getShowHeight() / mClipHeight);
                }

                // Translate ST Matrix
                float clipX;
                float clipY;
                float clipWidth;
                float clipHeight;
                float showWidth;
                float showHeight;

                // Before Lollipop the clip rectangle, given in displayed coordinates, is remapped
                // into the stored frame's coordinates for the rotation; on Lollipop or later it is
                // used as given.
                if (SystemUtils.SDK_VERSION_LOLLIPOP_OR_LATER) {
                    clipX = mClipX;
                    clipY = mClipY;
                    clipWidth = mClipWidth;
                    clipHeight = mClipHeight;
                    showWidth = getShowWidth();
                    showHeight = getShowHeight();
                } else if (90 == videoRotation) {
                    // 90 degrees: width and height swap. For example, with a 720x1280 display, a
                    // top-left clip of 360x640 at 0,0 becomes a 640x360 rectangle at x 0, y 720 -
                    // 360 - 0 = 360, inside a 1280x720 frame.
                    clipWidth = mClipHeight;
                    clipHeight = mClipWidth;
                    clipX = mClipY;
                    clipY = getShowWidth() - mClipWidth - mClipX;
                    showWidth = getShowHeight();
                    showHeight = getShowWidth();
                } else if (180 == videoRotation) {
                    // 180 degrees: the size stays the same and the origin is mirrored on both
                    // axes, e.g. x 100 with width 200 in a 1280-wide frame becomes 1280 - 100 -
                    // 200 = 980.
                    clipWidth = mClipWidth;
                    clipHeight = mClipHeight;
                    clipX = getShowWidth() - mClipX - mClipWidth;
                    clipY = getShowHeight() - mClipY - mClipHeight;
                    showWidth = getShowWidth();
                    showHeight = getShowHeight();
                } else if (270 == videoRotation) {
                    // 270 degrees: width and height swap, and the new x is measured from the far
                    // edge of the displayed height.
                    clipWidth = mClipHeight;
                    clipHeight = mClipWidth;
                    clipX = getShowHeight() - mClipHeight - mClipY;
                    clipY = mClipX;
                    showWidth = getShowHeight();
                    showHeight = getShowWidth();
                } else {
                    clipX = mClipX;
                    clipY = mClipY;
                    clipWidth = mClipWidth;
                    clipHeight = mClipHeight;
                    showWidth = getShowWidth();
                    showHeight = getShowHeight();
                }

                if (1 == mode ) {
                    if (SystemUtils.SDK_VERSION_LOLLIPOP_OR_LATER) {
                        videoRotation = 0;
                    }

                    if (90 == videoRotation || 270 == videoRotation) {
                        Matrix.scaleM(MVPMatrix, 0, scale_y / outputSizeHeight, scale_x / outputSizeWidth, 1.0f);
                    } else {
                        Matrix.scaleM(MVPMatrix, 0, scale_x / outputSizeWidth, scale_y / outputSizeHeight, 1.0f);
                    }
                } else if (2 == mode) {
                    if (SystemUtils.SDK_VERSION_LOLLIPOP_OR_LATER) {
                        videoRotation = 0;
                    }

                    if (90 == videoRotation || 270 == videoRotation) {
                        if (videoHeight == minEage) {
                            Matrix.scaleM(MVPMatrix, 0, scale_y / minEage, scale_y / minEage,
                                    1.0f);
                        } else {
                            Matrix.scaleM(MVPMatrix, 0, scale_x / minEage, scale_x / minEage, 1.0f);

                        }
                    } else {
                        if (videoHeight == minEage) {
                            Matrix.scaleM(MVPMatrix, 0, scale_x / minEage, scale_x / minEage,
                                    1.0f);
                        } else {
                            Matrix.scaleM(MVPMatrix, 0, scale_y / minEage, scale_y / minEage, 1.0f);

                        }
                    }
                } else {
                    Log.i(TAG, "normal model");
                }

                // The clip edges become fractions of the frame and then -1..1 coordinates with y
                // pointing up; cx, cy are the clip's centre and dx, dy its half extents.
                float ds_l = clipX / showWidth;
                float ds_r = (clipX + clipWidth) / showWidth;
                float ds_d = (clipY + clipHeight) / showHeight;
                float ds_u = clipY / showHeight;
                float sx = (ds_l) * 2 - 1;
                float ex = (ds_r) * 2 - 1;
                float sy = -((ds_u) * 2 - 1);
                float ey = -((ds_d) * 2 - 1);
                // Example: a 640x360 clip at 0,0 in 1280x720 gives sx -1, ex 0, sy 1, ey 0, so
                // centre (-0.5, 0.5) and half extents 0.5.
                float cx = (sx + ex) / 2;
                float cy = (ey + sy) / 2;
                float dx = (ex - sx) / 2;
                float dy = (sy - ey) / 2;

                float tx = -cx;
                float ty = -cy;

                // Nomalized ST Matrix
                Matrix.setIdentityM(MVPMatrix, 0);
                float[] temp_mvp = new float[16];
                float[] temp_mvp2 = new float[16];

                Matrix.setIdentityM(temp_mvp, 0);
                Matrix.setIdentityM(temp_mvp2, 0);
                Matrix.translateM(temp_mvp, 0, tx, ty, 0);
                Matrix.scaleM(temp_mvp2, 0, 1.0f / dx, 1.0f / dy, 1.0f);
                // The product is scale times translate, so a point is moved by -centre first and
                // then scaled by 1/half-extent, stretching the clip over the whole -1..1 range. In
                // the example above, corner (-1, 1) goes to (-0.5, 0.5) and then to (-1, 1), and
                // the clip centre (-0.5, 0.5) goes to (0, 0).
                Matrix.multiplyMM(MVPMatrix, 0, temp_mvp2, 0, temp_mvp, 0);
            }
        } else {
            if (MVPMatrix != null) {
                Matrix.setIdentityM(MVPMatrix, 0);
            }
        }
    }

    /**
     * Writes the encoder frame size into outputSize[0] and [1] and 0 as the rotation into [2], and
     * fills mMVPMatrix as a side effect. The array must have room for three values.
     */
    private void computeFinalSaveSize(int[] outputSize) {

        int videoHeight;
        int videoWidth;
        float frameScale = outputSizeWidth*1.0f/outputSizeHeight;
        float clipScale = mClipWidth*1.0f/mClipHeight;
        // Mode 1 fits the clip's aspect ratio inside the output box. For example, a 16:9 clip
        // (1.777) in a 720x720 box has frameScale 1 < 1.777, so width 720 and height (int)(720 /
        // 1.777 + 0.5) = 405.
        if(mode == 1){
           if(frameScale > clipScale){
             videoHeight = outputSizeHeight;
             videoWidth = (int)(outputSizeHeight*clipScale + 0.5f);

            }else {
             videoWidth = outputSizeWidth;
             videoHeight = (int)(outputSizeWidth/clipScale + 0.5f);

            }
        }else if(mode == 2){
            if(mClipWidth > mClipHeight) {
                videoHeight = minEage;
                float  sc = minEage*1.0f/mClipHeight;
                videoWidth =(int)( sc*(mClipWidth) + 0.5f);
            }else {
                clipScale = mClipHeight*1.0f/mClipWidth;
                videoWidth = minEage;
                float sc = minEage*1.0f/mClipWidth;
                videoHeight = (int)( sc*(mClipHeight) + 0.5f);
            }
        }else {
            videoWidth = outputSizeWidth;
            videoHeight = outputSizeHeight;
        }
        // The matrix must be computed from the fitted size before mode 1 resets the size to the
        // full output canvas below.
        calculateOutputSTMatrix(videoWidth,videoHeight,mMVPMatrix, mVideoRotation);

        // In mode 1 the encoded frame is the full output box; the smaller fitted picture sits
        // inside it through the matrix scale.
        if(1== mode){
            videoWidth = outputSizeWidth;
            videoHeight = outputSizeHeight;
        }

        // round both dimensions up to a multiple of 16
        int wblock_cnt = (videoWidth + 15) / 16;
        // For example, 853 becomes (853 + 15) / 16 = 54 blocks, i.e. 864, while 480 stays 480.
        int hblock_cnt = (videoHeight + 15) / 16;
        outputSize[0] = wblock_cnt * 16;
        outputSize[1] = hblock_cnt * 16;
        outputSize[2] = 0;
    }

    /**
     * Alternate extraction loop over an FFCodec that decodes to YUV buffers and feeds them to the
     * encoder directly, without the surface or matrix. Each pass reads at most one audio sample
     * and one video sample, then asks the codec for one decoded frame.
     */
    private void doExtract(FFCodec extractor, double start, double end) {
        int[] audio_video_track_index = new int[2];
        audio_video_track_index[TRACK_INDEX_AUDIO] = extractor.getAudioTrackIndex();
        audio_video_track_index[TRACK_INDEX_VIDEO] = extractor.getVideoTrackIndex();

        boolean outputDone = false;
        int read_sample_count = 0;
        int decoded_frame_count = 0;
        long total_draw_time = 0;
        MediaCodec.BufferInfo audio_buffer_info = new MediaCodec.BufferInfo();


        // start is in seconds and the seek takes microseconds; a failed seek aborts the run with
        // InvalidParameterException.
        boolean ret = extractor.seekTo((long)(start * 1e6));
        if (!ret)
            throw new InvalidParameterException("Seek ffCodec to position " + start + " fail!");

        boolean video_stream_end = false;

        ArrayList<SampleHolder> audio_store = new ArrayList<SampleHolder>(10);
        // Audio samples are read into this holder; while the encoder has not started, it is parked
        // in audio_store and replaced by a fresh one.
        SampleHolder audio_sample_holder = new SampleHolder(2);
        audio_sample_holder.replaceBuffer(AUDIO_BUFFER_SIZE);

        SampleHolder video_sample_holder = new SampleHolder(0);
        while (!outputDone && !abort_request) {
            int nRet = extractor.readSample(audio_video_track_index[TRACK_INDEX_AUDIO], audio_sample_holder);
            // -3: a sample was read
            if (-3 == nRet) {
                double timeUs = (double)audio_sample_holder.timeUs / 1e6;
                // Only samples inside [start, end] seconds are kept; others are dropped by
                // clearing the buffer so the holder can be reused.
                if (timeUs >= start && timeUs <= end) {
                    if (videoEncoderCore.isStarted()) {
                        // Once the encoder reports started, the parked samples are written first,
                        // in read order, so audio timestamps stay increasing before the current
                        // sample is written.
                        for (SampleHolder sample_holder : audio_store) {
                            MediaCodec.BufferInfo buffer_info_tmp = audio_buffer_info;
                            buffer_info_tmp.offset = 0;
                            buffer_info_tmp.size = sample_holder.size;
                            buffer_info_tmp.flags = sample_holder.flags;
                            buffer_info_tmp.presentationTimeUs = sample_holder.timeUs;
                            videoEncoderCore.writeAudio(sample_holder.data, buffer_info_tmp);
                        }
                        if (audio_store.size() > 0)
                            audio_store.clear();

                        MediaCodec.BufferInfo buffer_info_tmp = audio_buffer_info;
                        buffer_info_tmp.offset = 0;
                        buffer_info_tmp.size = audio_sample_holder.size;
                        buffer_info_tmp.flags = audio_sample_holder.flags;
                        buffer_info_tmp.presentationTimeUs = audio_sample_holder.timeUs;
                        videoEncoderCore.writeAudio(audio_sample_holder.data, buffer_info_tmp);
                        // Clearing resets the buffer position so the next read starts writing at
                        // offset 0.
                        audio_sample_holder.data.clear();
                    } else {
                        audio_store.add(audio_sample_holder);

                        audio_sample_holder = new SampleHolder(2);
                        audio_sample_holder.replaceBuffer(AUDIO_BUFFER_SIZE);
                    }
                } else {
                    audio_sample_holder.data.clear();
                }

                // The reader is advanced only after an audio sample was actually read.
                extractor.advance();
            }

            // -3: sample read, -1: end of stream, -2: nothing read yet
            nRet = extractor.readSample(audio_video_track_index[TRACK_INDEX_VIDEO], video_sample_holder);
            // -1 marks the video stream as ended but still lets the decode step run, so frames
            // already inside the codec keep coming out; -2 restarts the pass before the decode
            // step.
            if (-3 == nRet && !video_stream_end) {
                read_sample_count++;
            } else if (-1 == nRet) {
                video_stream_end = true;
                if (VERBOSE) {
                    Log.d(TAG, "decoded_frame_count : " + decoded_frame_count);
                }
            } else if (-2 == nRet) {
                continue;
            }

            if (!outputDone) {
                long time = System.nanoTime();
                int decoderStatus = extractor.doDecodeVideo();
                if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available yet
                    if (VERBOSE) Log.d(TAG, "no output from decoder available");
                } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // nothing to do
                } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // nothing to do
                } else if (decoderStatus < 0) {
                    fail("unexpected result from decoder.dequeueOutputBuffer: " +
                            decoderStatus);
                } else { // decoderStatus >= 0
                    //noinspection PointlessBooleanExpression,ConstantConditions
                    boolean doRender = decoderStatus >= 0;
                    if (doRender) {
                        // A non-negative decoder result is used as the frame's presentation time
                        // in microseconds, so 2,500,000 means 2.5 s.
                        double presentime = ((double)decoderStatus) / 1e6;

                        // In-range frames are encoded at once; the first frame after end stops the
                        // loop, and frames before start are decoded but dropped.
                        if (presentime >= start && presentime <= end) {
                            videoEncoderCore.feedInputBuffer(extractor.getYUVBuffer(), decoderStatus);
                            videoEncoderCore.drainEncoder(false);


                            long time2 = System.nanoTime();

                            total_draw_time += time2 - time;
                            decoded_frame_count++;

                            if (getListener() != null) {
                                getListener().videoEditorProgressChanged(this, presentime - start, end - start);
                            }
                        } else if (presentime > end) {
                            outputDone = true;
                        }
                    }
                }
            }
        }

        if (decoded_frame_count > 0)
            Log.e(TAG, "Saving " + decoded_frame_count + " frames took " +
                    (total_draw_time / decoded_frame_count / 1000) + " us per frame");
    }

    /**
     * Sets up one hardware run from mInputFileName into filename and then hands the per-frame work
     * to the DefaultSampleSource overload of doExtract. Any failure after sizing is rethrown as
     * IllegalStateException, which makes the wrapper try the software path.
     */
    private void extractMpegFrames(String filename, double start, double end) throws IOException {

        MediaCodec decoder = null;
        CodecOutputSurface outputSurface = null;
        int showWidth = 0;
        int showHeight = 0;
        DefaultSampleSource extractor = null;
        int[] audio_video_track_index = new int[]{
                -1, -1
        };
        int outputRotation = 0;

        int[] outputSize = new int[3];

        SampleHolder sample_holder = new SampleHolder(0);
        MediaFormatHolder format_holder = new MediaFormatHolder();

        // Sizing comes first because the encoder and the output surface are both created with the
        // rounded size.
        computeFinalSaveSize(outputSize);
        // Because of the rounding to 16, the result is 0 only when the computed width and height
        // were both 0.
        if(outputSize[0] == 0 && outputSize[1] == 0){
            throw new IllegalStateException("Output video size is zero.! please check input !!");
        }
        showWidth = outputSize[0];
        showHeight = outputSize[1];
        outputRotation = outputSize[2];
        try {
            File inputFile = new File(mInputFileName);
            // The MediaExtractor error messages aren't very useful.  Check to see if the input
            // file exists so we can throw a better one if it's not there.
            if (!inputFile.canRead()) {
                throw new FileNotFoundException("Unable to read " + inputFile);
            }

            AndroidSampleExtractor sampleExtractor = new AndroidSampleExtractor(mInputFileName, null);
            extractor = new DefaultSampleSource(sampleExtractor, 2);

            if (!extractor.prepare()) {
                throw new IllegalStateException("Input file sample source prepare fail!");
            }

            MediaFormat video_format = null;

            MediaFormat audio_format = null;


            // Start position in microseconds; each enabled track is positioned at it, so decoding
            // starts at or before the clip start.
            long start_used = (long)(1000000 * start);
            int track_cnt = extractor.getTrackCount();
            int track_matched = 0;
            // The scan stops after two matching tracks, whichever kinds they are; a later track of
            // the same kind would replace the stored index.
            for (int i = 0; i < track_cnt && track_matched != 2; i++) {
                TrackInfo track_info = extractor.getTrackInfo(i);

                if (track_info.mimeType.startsWith("video/")) {
                    extractor.enable(i, start_used);
                    audio_video_track_index[TRACK_INDEX_VIDEO] = i;
                    endFlag = endFlag | VIDEO_FLAG;
                    track_matched++;
                } else if (track_info.mimeType.startsWith("audio/")) {
                    extractor.enable(i, start_used);
                    audio_video_track_index[TRACK_INDEX_AUDIO] = i;
                    track_matched++;
                    endFlag = endFlag | AUDIO_FLAG;

                    // These audio types throw, and the catch below turns that into the software
                    // fallback.
                    if (track_info.mimeType.compareToIgnoreCase("audio/mpeg") == 0
                            || track_info.mimeType.compareToIgnoreCase("audio/3gpp") == 0
                            || track_info.mimeType.compareToIgnoreCase("audio/amr-wb") == 0) {
                        throw new IllegalStateException("Unknown mime type 'audio/mpeg, 3gpp ,amr-wb Software encode replace Mediacodec!");
                    }
                }
            }


            int nRet = 0;
            // -4: a format was read
            while (video_format == null && audio_video_track_index[TRACK_INDEX_VIDEO] >= 0) {
                nRet = extractor.readData(audio_video_track_index[TRACK_INDEX_VIDEO], start_used, format_holder,
                        sample_holder, false);
                if (nRet == -4) {
                    video_format = format_holder.format;
                }
            }

            while (audio_format == null && audio_video_track_index[TRACK_INDEX_AUDIO] >= 0) {
                nRet = extractor.readData(audio_video_track_index[TRACK_INDEX_AUDIO], start_used, format_holder,
                        sample_holder, false);
                if (nRet == -4) {
                    audio_format = format_holder.format;
                }
            }

            File out_file = new File(filename);
            // A leftover file at the output path is removed before the encoder writes to it.
            if (out_file.exists()) {
                out_file.delete();
            }
            // The encoder gets the rounded output size, the configured bitrate narrowed to int,
            // and rotation outputSize[2], which is 0.
            videoEncoderCore = new VideoEncoderCore(mContext, showWidth, showHeight, (int)getVideoOutputBitrate(), out_file, outputRotation, audio_format);
            Log.e(TAG, "saveWidth " + showWidth + " saveHeight " + showHeight + " outbitrate " + getVideoOutputBitrate() + " audioFormat " + audio_format);
            // The audio track is added only when the input has one; its samples are later copied
            // through writeAudio without re-encoding.
            if (audio_format != null)
                videoEncoderCore.addAudioTrack(audio_format.getFrameworkMediaFormatV16());
            // Decoded frames are rendered into this surface and redrawn from it, through
            // mMVPMatrix, at the encoder's size.
            outputSurface = new CodecOutputSurface(showWidth, showHeight, this);


            // With no video track video_format stays null, so this line throws and the run ends in
            // the catch below.
            decoder = MediaCodec.createDecoderByType(video_format.mimeType);

            // Configuring with the surface makes releaseOutputBuffer(…, true) send frames to the
            // surface instead of returning pixel data.
            decoder.configure(video_format.getFrameworkMediaFormatV16(), outputSurface.getSurface(), null, 0);
            decoder.start();

            doExtract(extractor, audio_video_track_index, decoder, outputSurface, start, end);

        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("ffCodec start fail!");
        } finally {
            // release everything we grabbed

            if (decoder != null) {
                // The decoder is stopped before the surface it renders into is released; the
                // encoder is left for the wrapper to drain and release.
                decoder.stop();
                decoder.release();
                decoder = null;
            }
            if (outputSurface != null) {
                outputSurface.release();
                outputSurface = null;
            }
            if (extractor != null) {
                // the sample source was created for two renderers and is released once for each
                extractor.release();
                extractor.release();
                extractor = null;
            }
        }
    }

    /**
     * Main hardware loop. Each pass makes one audio read, one attempt to fill a decoder input
     * buffer with a video sample, and one non-blocking poll for decoded output, until the decoder
     * signals end of stream, a frame past end arrives, or an abort is requested.
     */
    void doExtract(DefaultSampleSource extractor, int[] audio_video_track_index, MediaCodec decoder, CodecOutputSurface outputSurface,
                          double start, double end) throws IOException {
        final int TIMEOUT_USEC = 0;
        ByteBuffer[] decoderInputBuffers = decoder.getInputBuffers();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean audio_frame_written = false;
        int inputChunk = 0;
        int inputBufferIndex = -1;
        int decoded_frame_count = 0;
        long total_draw_time = 0;
        boolean outputDone = false;
        boolean inputDone = false;
        double progress_video = 0;
        double progress_audio = 0;
        long presentationTimeUs = 0;

        MediaCodec.BufferInfo audio_buffer_info = new MediaCodec.BufferInfo();
        ArrayList<SampleHolder> audio_store = new ArrayList<SampleHolder>(10);

        // Both per-run values are reset so a second cut on the same instance starts with no tracks
        // marked ended and no frame drawn.
        stopContral = 0;
        lastFrameTime = 0;
        long start_used = (long)(1000000 * start);
        SampleHolder audio_sample_holder = new SampleHolder(2);
        audio_sample_holder.replaceBuffer(AUDIO_BUFFER_SIZE);

        SampleHolder video_sample_holder = new SampleHolder(0);

        // The watermark list is copied into an array so drawImage gets a fixed set for the whole
        // run and each one can be released afterwards.
        Watermark[] all_watermarks = new Watermark[watermarks.size()];
        watermarks.toArray(all_watermarks);

        while (!outputDone && !abort_request) {

            // -3: sample read, -1: end of stream
            int sampleRet = extractor.readData(audio_video_track_index[TRACK_INDEX_AUDIO], start_used, null, audio_sample_holder, false);
            if (-3 == sampleRet) {
                double timeUs = (double)audio_sample_holder.timeUs / 1e6;
                // Fraction of the clip end reached, used only in the error log below.
                progress_audio = timeUs / end;
                if (timeUs >= start && timeUs <= end) {
                    // Until the encoder reports started, in-range samples are parked in
                    // audio_store, each in its own holder because the stored holder keeps its
                    // buffer; afterwards the parked samples are written first in read order, then
                    // the current one.
                    if (videoEncoderCore.isStarted()) {
                        for (SampleHolder sample_holder : audio_store) {
                            MediaCodec.BufferInfo buffer_info_tmp = audio_buffer_info;
                            buffer_info_tmp.offset = 0;
                            buffer_info_tmp.size = sample_holder.size;
                            buffer_info_tmp.flags = sample_holder.flags;
                            buffer_info_tmp.presentationTimeUs = sample_holder.timeUs;
                            videoEncoderCore.writeAudio(sample_holder.data, buffer_info_tmp);
                        }
                        if (audio_store.size() > 0)
                            audio_store.clear();

                        MediaCodec.BufferInfo buffer_info_tmp = audio_buffer_info;
                        buffer_info_tmp.offset = 0;
                        buffer_info_tmp.size = audio_sample_holder.size;
                        buffer_info_tmp.flags = audio_sample_holder.flags;
                        buffer_info_tmp.presentationTimeUs = audio_sample_holder.timeUs;
                        videoEncoderCore.writeAudio(audio_sample_holder.data, buffer_info_tmp);
                        audio_sample_holder.data.clear();
                        // Records that at least one real audio sample reached the encoder, which
                        // decides whether the placeholder sample after the loop is written.
                        audio_frame_written = true;
                    } else {
                        audio_store.add(audio_sample_holder);

                        audio_sample_holder = new SampleHolder(2);
                        audio_sample_holder.replaceBuffer(AUDIO_BUFFER_SIZE);
                    }
                } else {
                    audio_sample_holder.data.clear();
                }
            } else if (-1 == sampleRet) {
                // Audio end sets its bit; input is finished only when every track found at setup
                // has also ended.
                stopContral = stopContral | AUDIO_FLAG;
                Log.e(TAG,"Read Audio end");
                if (stopContral == endFlag) {
                    inputDone = true;
                    // audio_buffer_info still holds the timestamp of the last audio sample
                    // written, or 0 if none. For example, with an audio duration of 10,000,000 the
                    // limit is 1,000,000, so a run whose audio stopped at 500,000 throws here, and
                    // the wrapper then tries the software path.
                    if (0.1*mAudioStreamDuration > audio_buffer_info.presentationTimeUs){
                        Log.e(TAG, "audio"+"  IllegalStateException, progress v: " + progress_video + " a:" + progress_audio);
                        throw new IllegalStateException("Illegal file!");
                    }
                }
            }


            // An input buffer is dequeued only when none is held; a held index stays across passes
            // until a sample or the end-of-stream flag is queued into it.
            if (!inputDone && inputBufferIndex < 0) {
                inputBufferIndex = decoder.dequeueInputBuffer(0);
                if (inputBufferIndex >= 0) {
                    // The holder's data points straight into the codec's input buffer, so readData
                    // writes the compressed sample in place.
                    video_sample_holder.data = decoderInputBuffers[inputBufferIndex];
                    video_sample_holder.data.clear();
                }
            }

            if (inputBufferIndex >= 0) {
                sampleRet = extractor.readData(audio_video_track_index[TRACK_INDEX_VIDEO], start_used, null, video_sample_holder, false);
                if (-3 == sampleRet && !inputDone) {

                    // The buffer position after readData is the number of bytes written, and it
                    // becomes the queued size.
                    int size = video_sample_holder.data.position();

                    presentationTimeUs = video_sample_holder.timeUs;
                    progress_video = presentationTimeUs / (end * 1e6);
                    decoder.queueInputBuffer(inputBufferIndex, 0, size, presentationTimeUs, 0);
                    inputBufferIndex = -1;
                    inputChunk++;
                } else if (-1 == sampleRet) {
                    stopContral = stopContral | VIDEO_FLAG;
                    // Because || binds looser than &&, for example video at 9,500,000 out of
                    // 10,000,000 plus audio past 90% sends end of stream even if audio has not
                    // reached its end.
                    if (stopContral == endFlag || presentationTimeUs>0.9*mVideoStreamDuration && audio_buffer_info.presentationTimeUs>0.9*mAudioStreamDuration) {
                        Log.e(TAG,"video"+"  stopContral "+(stopContral == endFlag));
                        inputDone = true;
                        decoder.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputBufferIndex = -1;
                    }
                }
            }

            if (!outputDone) {
                // TIMEOUT_USEC is 0, so this poll never waits, which lets audio reading continue
                // while the decoder is busy.
                int decoderStatus = decoder.dequeueOutputBuffer(info, TIMEOUT_USEC);
                if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available yet
                    if (VERBOSE) Log.d(TAG, "no output from decoder available");
                } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // nothing to do
                } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    decoder.getOutputFormat();
                } else if (decoderStatus < 0) {
                    fail("unexpected result from decoder.dequeueOutputBuffer: " +
                            decoderStatus);
                } else { // decoderStatus >= 0

                    // The end-of-stream buffer ends the loop without being drawn.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        outputDone = true;
                        continue;
                    }
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // codec config buffers are released like any other buffer
                    }

                    //noinspection PointlessBooleanExpression,ConstantConditions
                    boolean doRender = (info.size != 0) || (info.presentationTimeUs >= 0);
                    long time = System.nanoTime();
                    // Rendering hands the frame to the output surface; awaitNewImage then blocks
                    // until the surface has it.
                    decoder.releaseOutputBuffer(decoderStatus, doRender);
                    if (doRender) {
                        // As soon as we call releaseOutputBuffer, the buffer will be forwarded
                        // to SurfaceTexture to convert to a texture.  The API doesn't guarantee
                        // that the texture will be available before the call returns, so we
                        // need to wait for the onFrameAvailable callback to fire.
                        if (VERBOSE) Log.d(TAG, "awaiting decode of frame " + decoded_frame_count);
                        outputSurface.awaitNewImage();
                        ///可以获取到图片了，转换下大小然后emcode
                        double sec = (double)info.presentationTimeUs / 1e6;
                        if (sec >= start && sec <= end) {

                            // For example, 60 fps input has 0.0167 s spacing, so about every other
                            // frame is drawn. lastFrameTime is reset at the start of each run.
                            if (sec - lastFrameTime >= singleFrameDuration) {
                                // The frame is drawn with the encoder's invert setting, its own
                                // timestamp, the crop matrix and the watermarks, and the encoder
                                // is drained without end of stream so encoded output does not pile
                                // up.
                                outputSurface.drawImage(videoEncoderCore.getInvert() == 1, info.presentationTimeUs, mMVPMatrix, all_watermarks);
                                videoEncoderCore.drainEncoder(false);
                                lastFrameTime = sec;
                            }
                            // Timing and the frame count cover every in-range frame, including
                            // those skipped by the frame rate limit.
                            total_draw_time += System.nanoTime() - time;
                            decoded_frame_count++;
                            // Continue.
                            if (getListener() != null) {
                                getListener().videoEditorProgressChanged(this, sec - start, end - start);
                            }
                        } else if (sec > end) {
                            outputDone = true;

                        }
                    }
                }
            }


        }

        // When the input has audio but no sample was written, one 325-byte key frame sample
        // stamped at the clip start is written from the holder's buffer, so the audio track
        // receives at least one sample.
        if (!audio_frame_written && audio_video_track_index[TRACK_INDEX_AUDIO] >= 0) {
            audio_buffer_info.offset = 0;
            audio_buffer_info.size = audio_sample_holder.size = 325;
            audio_buffer_info.flags = audio_sample_holder.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
            audio_buffer_info.presentationTimeUs = (long)(start * 1000000);
            videoEncoderCore.writeAudio(audio_sample_holder.data, audio_buffer_info);
            audio_sample_holder.data.clear();
        }

        // Watermarks are released after every run; the list still holds them until the next
        // doCutVideo clears it.
        for (Watermark mark : all_watermarks)
            if (mark != null)
                mark.release();

        if (decoded_frame_count > 0)
            Log.e(TAG, "Saving " + decoded_frame_count + " frames took " +
                    (total_draw_time / decoded_frame_count / 1000) + " us per frame");
    }

    /**
     * Runs one hardware cut on a worker thread, falls back to the software editor when it throws,
     * and forwards the software editor's progress events to the hardware editor's listener with
     * the hardware editor as the source.
     */
    private static class VideoEditorHardwareWrapper implements MTMVVideoEditorListener, Runnable {

        private Throwable mThrowable;
        private String output_file;
        private double start;
        private double end;
        VideoFilterEdit videoEditer = null;
        private VideoEditorHardware videoEditorHardware;

        private VideoEditorHardwareWrapper(VideoEditorHardware videoEditorHardware) {
            this.videoEditorHardware = videoEditorHardware;
        }

        /**
         * Blocks the caller with join until the worker ends, so doCutVideo stays synchronous; a
         * Throwable stored by the worker is rethrown on the calling thread.
         */
        public static void runTest(VideoEditorHardware videoEditorHardware, String output_file, double start, double end) throws Throwable {
            VideoEditorHardwareWrapper wrapper = new VideoEditorHardwareWrapper(videoEditorHardware);
            wrapper.output_file = output_file;
            wrapper.start = start;
            wrapper.end = end;
            Thread th = new Thread(wrapper, "codec test");
            th.start();
            th.join();
            if (wrapper.mThrowable != null) {
                throw wrapper.mThrowable;
            }
        }

        @Override
        public void run() {
            try {
                // When this flag is set, the hardware path is skipped and the fallback below runs
                // at once.
                if (videoEditorHardware.hardwareExceptionFlag) {
                    // test code
                    throw new Throwable("TEST: Hardware to software");
                }

                videoEditorHardware.extractMpegFrames(output_file, start, end);

                // On success the encoder is drained with end of stream unless the run was aborted,
                // and is released in both cases.
                if (!videoEditorHardware.abort_request) {
                    videoEditorHardware.videoEncoderCore.drainEncoder(true);
                }

                videoEditorHardware.videoEncoderCore.release();
            } catch (Throwable th) {
                // After a failure the encoder is finished the same way, but only if it was created
                // and had started.
                if (null != videoEditorHardware.videoEncoderCore && videoEditorHardware.videoEncoderCore.isStarted()) {
                    if (!videoEditorHardware.abort_request) {
                        videoEditorHardware.videoEncoderCore.drainEncoder(true);
                    }

                    videoEditorHardware.videoEncoderCore.release();
                }

                th.printStackTrace();
                // Stays false when the run was aborted or the software cut failed, which leads to
                // deleting the output and storing the hardware error.
                boolean try_cut_video = false;
                Log.e(TAG, "Hardware encoder fail! Try to encode with FFmpeg!");
                if (!videoEditorHardware.abort_request) {

                    // try cut video using soft FFmpeg
                    {
                        // The software editor reports progress to this wrapper, which relays it
                        // with the hardware editor as the source.
                        videoEditer = new VideoFilterEdit(mContext);
                        videoEditer.setListener(this);
                        boolean ret = videoEditer.open(videoEditorHardware.mInputFileName);
                        // A one-element array lets the anonymous watcher read a value the outer
                        // code changes later, since captured locals must be effectively final.
                        final boolean[] continueFlag = new boolean[1];
                        continueFlag[0] = true;
                        // Polls every 30 ms and passes an abort request on to the software editor
                        // through abort().
                        Thread tumbnailWatchThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // forward an abort request to the software editor
                                while (!videoEditorHardware.abort_request && !Thread.interrupted() && continueFlag[0]) {
                                    try {
                                        Thread.sleep(30);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                }
                                if (videoEditorHardware.abort_request) {
                                    videoEditer.abort();
                                }
                            }
                        });

                        // The watcher and the software cut start only if the input opened;
                        // cutVideo receives the whole parameter object stored by doCutVideo.
                        if (ret) {
                            tumbnailWatchThread.start();
                            try_cut_video = videoEditer.cutVideo(mediaParam);

                            if (!try_cut_video) {
                                Logger.e("VideoEditorAny cut fail! Please check why");
                            }
                        }

                        // continueFlag is cleared before the interrupt because an interrupt during
                        // sleep is caught and clears the thread's interrupted status, so the loop
                        // relies on the flag to stop. The software editor is closed and released
                        // whether or not the open or the cut worked.
                        continueFlag[0] = false;
                        tumbnailWatchThread.interrupt();
                        videoEditer.close();
                        videoEditer.release();
                    }
                }

                // A partial output file is deleted, and the original hardware error is kept for
                // runTest to rethrow.
                if (!try_cut_video) {

                    File fp = new File(output_file);
                    if (fp.exists()) {
                        fp.delete();
                    }

                    mThrowable = th;
                }
            }
        }

        @Override
        public void videoEditorProgressBegan(MTMVVideoEditor editor) {
            if (videoEditorHardware.getListener() != null) {
                videoEditorHardware.getListener().videoEditorProgressBegan(videoEditorHardware);
            }
        }

        /**
         * Forwards the cancel and releases the software editor if one was created.
         */
        @Override
        public void videoEditorProgressCanceled(MTMVVideoEditor editor) {
            if (videoEditorHardware.getListener() != null) {
                videoEditorHardware.getListener().videoEditorProgressCanceled(videoEditorHardware);
            }
            if (null != videoEditer) {
                videoEditer.release();
            }
        }

        @Override
        public void videoEditorProgressChanged(MTMVVideoEditor editor, double progress, double total) {
            if (videoEditorHardware.getListener() != null) {
                // Progress above total is clamped, so listeners never see more than 100%.
                if (progress>total) progress=total;
                videoEditorHardware.getListener().videoEditorProgressChanged(videoEditorHardware, progress, total);
            }
        }

        @Override
        public void videoEditorProgressEnded(MTMVVideoEditor editor) {
            // doCutVideo reports the end to the listener; the software editor is released after close.
        }
    }

    /**
     * Only logs at debug level, so an unexpected decoder status does not stop the loop.
     */
    private static void fail(String msg) {
        Log.d("VideoEditorHardware", msg);
    }

    /**
     * Probes the file with a temporary software editor, copies its metadata into fields and always
     * closes and releases it. The file is accepted only when width, height and duration are all
     * non-zero; a rejected file leaves the previous mInputFileName in place.
     */
    @Override
    protected boolean doOpen(String filename) {


        VideoFilterEdit videoFilterEdit = new VideoFilterEdit(mContext);
        boolean ret = videoFilterEdit.open(filename);
        if (!ret) {
            Logger.e("Open file error!");
            return false;
        } else {

            mVideoRotation = videoFilterEdit.getVideoRotation();
            mVideoWidth = videoFilterEdit.getVideoWidth();
            mVideoHeight = videoFilterEdit.getVideoHeight();
            mVideoDuration = videoFilterEdit.getVideoDuration();
            mVideoStreamDuration = videoFilterEdit.getVideoStreamDuration();
            mAudioStreamDuration = videoFilterEdit.getAudioStreamDuration();
            videoBitrate = videoFilterEdit.getVideoBitrate();
            averFrameRate = videoFilterEdit.getAverFrameRate();
            videoFilterEdit.close();
            videoFilterEdit.release();
            Logger.e("Message : "+mVideoHeight+" : "+mVideoWidth+" : "+mVideoDuration);
            if (mVideoHeight != 0 && mVideoWidth != 0 && mVideoDuration != 0) {
                mInputFileName = filename;
                return true;
            } else {
                return false;
            }
        }

    }

    /**
     * Reports aborted whenever no cut is in progress.
     */
    @Override
    protected boolean doIsAborted() {
        return !any_working;
    }

    /**
     * An abort outside a running cut is ignored, because doCutVideo clears abort_request when it
     * starts.
     */
    @Override
    protected void doAbort() {
        if (any_working)
            abort_request = true;
    }

    /**
     * Returns whether the output file exists after the run. Null parameters return false before
     * any listener call; other failures are printed and, unless the run was aborted, reported by
     * throwing from the finally block.
     */
    @Override
    protected boolean doCutVideo(MTMVMediaParam mediaParam) throws Exception {
        boolean ret = false;
        if (null == mediaParam)
            return ret;

        VideoEditorHardware.mediaParam = mediaParam;
        watermarks.clear();
        try {


            // The output size is taken from the parameters only when both sides are positive;
            // otherwise the displayed video size is used.
            if(mediaParam.outputSizeHeight > 0 && mediaParam.outputSizeWidth > 0){
                outputSizeWidth = mediaParam.outputSizeWidth;
                outputSizeHeight = mediaParam.outputSizeHeight;
            }else {
                outputSizeWidth = getShowWidth();
                outputSizeHeight = getShowHeight();
            }

            // A zero clip size means the clip is the output size worked out above.
            if (0 ==mediaParam.mClipWidth && 0 == mediaParam.mClipHeight) {
                mClipWidth = outputSizeWidth;
                mClipHeight = outputSizeHeight;
            }else {
                mClipWidth = mediaParam.mClipWidth;
                mClipHeight = mediaParam.mClipHeight;
            }

            mClipX = mediaParam.mClipX;
            mClipY = mediaParam.mClipY;
            savePath = mediaParam.outFileName;

            if (getListener() != null) {
                getListener().videoEditorProgressBegan(this);
            }
            any_working = true;
            abort_request = false;
            Logger.e("ready to add watermark");

            // Each watermark is built from its bitmap, position, size and time range; the static
            // videoBegin and videoEnd receive the unclamped clip start and end.
            for (MTMVMediaParam.OriginWatermarkData watermark : mediaParam.originWatermarks) {
                Logger.e("originWatermarks x " + watermark.x + "y" + watermark.y);
                Watermark mark = Watermark.CreateWatermark(watermark.bitmap, watermark.x, watermark.y
                        , watermark.w, watermark.h, watermark.rangeStart, watermark.rangeDuration);
                Watermark.videoBegin = mediaParam.mClipStart;
                Watermark.videoEnd = mediaParam.mClipEnd;
                watermarks.add(mark);
            }
            // begin to cut video
            double temp_end = 0;
            // A clip end of 0 or past the duration means the end of the video; for example, with a
            // 12.5 duration, ends of 0 and 20 both become 12.5, while 8 stays 8.
            if (mediaParam.mClipEnd > mVideoDuration || mediaParam.mClipEnd == 0) {
                temp_end = mVideoDuration;
            } else {
                temp_end = mediaParam.mClipEnd;
            }
            mode = mediaParam.getMode();
            red = mediaParam.red;
            green = mediaParam.green;
            blue = mediaParam.blue;
            minEage = mediaParam.getMinEage();

            // Runs the cut synchronously; a Throwable from either path lands in the catch below
            // and leaves ret false.
            VideoEditorHardwareWrapper.runTest(this, savePath, mediaParam.mClipStart, temp_end);
            File fp = new File(savePath);
            ret = fp.exists();

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {

            // The listener hears cancel when an abort was requested and end otherwise, even after
            // a failure.
            if (getListener() != null) {
                if (abort_request) {
                    getListener().videoEditorProgressCanceled(this);
                } else {
                    getListener().videoEditorProgressEnded(this);
                }
            }

            if (!ret && !abort_request) {
                throw new Exception("Do cut video fail!");
            }

            any_working = false;
        }
        return ret;
    }

    /**
     * Decodes frames at the given positions with ThumbNail; 0 is returned whether or not decoding
     * threw.
     */
    @Override
    protected int doGenerateThumb(String fileName, String list, double[] position, int width) {
        ThumbNail thumbnail = new ThumbNail();
        try {
            thumbnail.videoDecode(fileName, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Frame grabbing, concatenation, reversing and stream stripping throw RuntimeException here,
     * so callers have to use the software editor for them.
     */
    @Override
    protected Bitmap doGetVideoFrame(float time) {
        throw new RuntimeException("Hardware video get video frame not support, Try software FFmpeg get video frame version");
    }

    @Override
    protected int doconcatVideo(MTMVMediaParam mediaParam) {
        throw new RuntimeException("Hardware video Concat not support, Try software FFmpeg concat version");
    }

    @Override
    protected int addConcatVideo(String filename) {
        throw new RuntimeException("Hardware video Concat not support, Try software FFmpeg concat version");
    }

    @Override
    protected int doReverseVideo(String filename, int index) {
        throw new RuntimeException("Hardware video reverse has not been done yet! Try software FFmpeg reverse version");
    }

    @Override
    protected int doReverseVideo(MTMVMediaParam mediaParam) {
        throw new RuntimeException("Hardware video reverse has not been done yet! Try software FFmpeg reverse version");
    }

    /**
     * Returns null because this editor keeps no concatenated segments.
     */
    @Override
    protected float[] doGetConcatSegmentDuration() {
        return null;
    }

    @Override
    protected double doGetVideoDuration() {
        return mVideoDuration;
    }

    @Override
    protected int doGetVideoWidth() {
        return mVideoWidth;
    }

    @Override
    protected int doGetVideoHeight() {
        return mVideoHeight;
    }

    /**
     * Displayed size swaps the stored dimensions for 90 and 270 degrees; for example, 1920x1080
     * stored with rotation 90 is shown as 1080x1920.
     */
    @Override
    protected int doGetShowWidth() {
        if (mVideoRotation == 90 || mVideoRotation == 270) {
            return mVideoHeight;
        } else {
            return mVideoWidth;
        }
    }

    @Override
    protected int doGetShowHeight() {
        if (mVideoRotation == 90 || mVideoRotation == 270) {
            return mVideoWidth;
        } else {
            return mVideoHeight;
        }
    }

    @Override
    protected void doClose() {

    }

    @Override
    protected long doGetVideoStreamDuration() {
        return mVideoStreamDuration;
    }

    @Override
    protected long doGetAudioStreamDuration() {
        return mAudioStreamDuration;
    }

    @Override
    protected int doGetVideoRotation() {
        return mVideoRotation;
    }

    @Override
    protected float doGetAverFramerate() {
        return averFrameRate;
    }

    /**
     * Returns the input bitrate read in doOpen, not the output bitrate used for encoding.
     */
    @Override
    protected long _getVideoBitrate() {
        return videoBitrate;
    }

    @Override
    protected int doremuxStripMedia(String srcMediaFile, String outputFile, int filterType) {
        throw new RuntimeException("Hardware video strip not support, Try software FFmpeg Strip version");
    }

    @Override
    public void release() {

    }


}
