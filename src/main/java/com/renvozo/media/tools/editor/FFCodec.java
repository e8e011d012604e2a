/*
 * Decodes video frames from a file through VideoEditerAny, hands them out in a chosen YUV layout,
 * and reads raw samples per track. start opens the file, sets the import size from the smaller
 * input dimension, allocates two direct buffers of the editor's output size and records the real
 * output size. doDecodeVideo fills the I420 buffer, converts it with YUVUtils according to
 * targetYuv and exposes the result through getYUVBuffer. readSample reads the current sample and
 * advance moves on to the next. setTargetYuv must be called, and start must succeed, before
 * doDecodeVideo.
 */
package com.renvozo.media.tools.editor;

import android.content.Context;

import com.renvozo.media.tools.utils.colors.YUVUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FFCodec{
    /**
     * Receives decoded I420 frames; it is allocated in start, so it stays null until start
     * succeeds.
     */
    private ByteBuffer mI420Buffer;
    private ByteBuffer mTargetYUVBuffer;
    /**
     * Points at whichever buffer holds the final frame, or is null when the last decode or
     * conversion failed.
     */
    private ByteBuffer mFinalYUVBuffer;
    private final int mWidth;
    private final int mHeight;
    /**
     * Start as the requested size and are replaced in start by the editor's real output size;
     * conversions use these, not mWidth and mHeight.
     */
    private int mOutputWidth;
    private int mOutputHeight;
    private final String mFilepath;
    private VideoEditerAny editerAny;
    public FFCodec(int width, int height, String filepath, Context ctx)
    {
        mWidth = width;
        mOutputWidth = width;
        mHeight = height;
        mOutputHeight = height;
        mFilepath = filepath;
        editerAny = new VideoEditerAny(ctx);
    }

    public void release(){
        editerAny.close();
    }

    public boolean start(){
        boolean ret ;
        ret = editerAny.open(mFilepath);
        if(ret)
        {
            // Passes the smaller side, so 1280x720 gives 720 and 720x1280 also gives 720.
            if (mWidth > mHeight) {
                ret = editerAny.setImportSizeMode(VideoEditerAny.MTVideoImportSizeMode.MT_IMPORT_MIN_SIZE_MULTIPLE_16, mHeight);
            } else {
                ret = editerAny.setImportSizeMode(VideoEditerAny.MTVideoImportSizeMode.MT_IMPORT_MIN_SIZE_MULTIPLE_16, mWidth);
            }
            if (ret) {
                // Both buffers share the size the editor reports for its output.
                mI420Buffer = ByteBuffer.allocateDirect(editerAny.getOutputBufferSize());
                mI420Buffer.order(ByteOrder.LITTLE_ENDIAN);
                mTargetYUVBuffer = ByteBuffer.allocateDirect(editerAny.getOutputBufferSize());
                mTargetYUVBuffer.order(ByteOrder.LITTLE_ENDIAN);
                int[] whs = editerAny.getRealOutputSize();
                mOutputWidth = whs[0];
                mOutputHeight = whs[1];
            }
        }

        return ret;
    }

    /**
     * Closes the editor, the same as release.
     */
    public void stop(){
        editerAny.close();
    }
    /**
     * Clears both buffers and drops the previous result first, so a failed decode leaves
     * getYUVBuffer returning null.
     */
    public int doDecodeVideo(){
        mI420Buffer.clear();
        mTargetYUVBuffer.clear();
        mFinalYUVBuffer = null;
        int ret = editerAny.decodeVideo(mI420Buffer);
        boolean convert = false;
        if(ret >= 0)
        {
            // An unlisted format, including the default 0 when setTargetYuv was never called,
            // leaves convert false, and the method returns -1 even though decoding succeeded.
            switch (targetYuv){
                case 21:
                    convert = YUVUtils.I4202NV12(mI420Buffer, mTargetYUVBuffer, mOutputWidth, mOutputHeight);
                    if (convert) {
                        mFinalYUVBuffer = mTargetYUVBuffer;
                    } else {
                        mFinalYUVBuffer = null;
                    }
                    break;
                case 20:
                    throw new IllegalStateException("Has not support color format" + targetYuv);
                case 19:
                    // No conversion is needed here: the I420 buffer itself becomes the result.
                    convert = true;
                    mFinalYUVBuffer = mI420Buffer;
                    break;
                // Uses the same NV21 conversion as format 39.
                case 2130706688:
                    convert = YUVUtils.I4202NV21(mI420Buffer, mTargetYUVBuffer, mOutputWidth, mOutputHeight);
                    if (convert) {
                        mFinalYUVBuffer = mTargetYUVBuffer;
                    } else {
                        mFinalYUVBuffer = null;
                    }
                    break;
                case 39:
                    convert = YUVUtils.I4202NV21(mI420Buffer, mTargetYUVBuffer, mOutputWidth, mOutputHeight);
                    if (convert) {
                        mFinalYUVBuffer = mTargetYUVBuffer;
                    } else {
                        mFinalYUVBuffer = null;
                    }
                    break;
            }
        }
        // Returns the decoder result only when a frame was produced; a negative decoder result
        // also yields -1 rather than the decoder's own code.
        return convert ? ret : -1;
    }

    public void advance()
    {
        editerAny.advance();
    }

    /**
     * Returns -1 when the editor reports no current sample track, -2 when the current sample
     * belongs to another track, and -3 after filling holder. It does not advance, so callers call
     * advance to move on.
     */
    public int readSample(int trackIndex, SampleHolder holder){
        int index = editerAny.GetSampleTrackIndex();
        if(index != trackIndex){
            if(index < 0){
                return -1;
            }
            return -2;
        }
        if(holder.data != null){
            // Writes at the buffer's current position and moves past the bytes read, so position
            // 100 with 50 bytes read leaves position 150.
            int pos = holder.data.position();
            holder.size = editerAny.readSample(holder.data, pos);
            holder.data.position(pos + holder.size);
        } else {
            // With no buffer, only the time and flags are filled.
            holder.size = 0;
        }

        holder.timeUs = editerAny.getSampleTime();
        holder.flags = editerAny.getSampleFlags();
        return -3;
    }

    public int getAudioTrackIndex(){
        return editerAny.GetAudioTrackIndex();
    }

    public int getVideoTrackIndex(){
        return editerAny.GetVideoTrackIndex();
    }

    public ByteBuffer getYUVBuffer(){
        return mFinalYUVBuffer;
    }

    public boolean seekTo(long timeStamp){
        return editerAny.seekTo(timeStamp);
    }

    /**
     * target YUV color format
     */
    private int targetYuv;
    public void setTargetYuv(int targetYuv){
        this.targetYuv = targetYuv;
    }

}
