/*
 * Records H.264 video from an input surface and AAC audio from caller-supplied PCM into one MPEG-4
 * file using MediaCodec encoders and a MediaMuxer. Most codec and muxer work runs on one
 * HandlerThread: public calls post tasks that prepare and start the encoders, move queued PCM from
 * a ring buffer into the audio encoder, drain both encoders into the muxer, and stop. The state
 * steps from initialized through prepared, recording, muxing and stopping, and returns to
 * initialized once both streams have ended and everything is released. initialize() must come
 * first, and updateVideoTime() must be called for each frame so that video output gets drained.
 */
package com.renvozo.media.encoder;

import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class MediaEncoder {
	private String TAG = "FLY_Encoder";
	
	/**
	 * Lifecycle state: -1 until initialize() and again after release(), otherwise one of the
	 * STATE_ constants; public entry points throw while it is -1.
	 */
	private int state = -1;
	
	/**
	 * Created in initialize() and set to null in release(), so addRecordListener() only works
	 * between the two; the dispatch methods tolerate null.
	 */
	private ArrayList<RecordListener> recordListeners;
	
	private MediaMuxer muxer;

    private MediaCodec videoEncoder = null;
    private MediaCodec audioEncoder = null;
    
    /**
     * PCM ring buffer holding one second of audio, (re)allocated in prepare(); writes always stop
     * short of the read position, so equal read and write positions mean empty.
     */
    byte[] audioRingBuffer;

    private String outputPath;
    private int videoTrackIndex, audioTrackIndex;

    /**
     * With the default of 0, the first stop poll in STATE_RECORDING already times out if nothing
     * has been written yet.
     */
    private long firstFrameTimeoutMs = 0L;	//等待第一帧编码的超时时间
    /**
     * Delay between successive first-frame polls in handleStop().
     */
    private long pollIntervalMs = 100L;

    /**
     * Wait accumulated across those polls; lastWaitCheckMs is -1 until the first poll sets it.
     */
    private long waitedMs;
    private long lastWaitCheckMs;
    
    /**
     * Which streams are recorded; configureFormats() turns both on, and the rest of the code
     * branches on these flags.
     */
    private volatile boolean hasAudio, hasVideo;
    /**
     * The muxer can only start after every enabled track is added; until then drainEncoder()
     * leaves the output of an already added track inside the codec.
     */
    private boolean muxerStarted = false;
    private boolean videoTrackAdded = false, audioTrackAdded = false;
    /**
     * Set when each stream's first sample reaches the muxer; once all enabled streams have one,
     * the state moves to STATE_MUXING, which is what lets stop() end the recording normally.
     */
    private boolean videoFirstFrameWritten, audioFirstFrameWritten;
    private boolean videoInputDone;
    private boolean audioInputDone;
    /**
     * End of stream seen on each encoder's output; finish() runs once every enabled stream has
     * one.
     */
    private boolean videoEosReceived = false, audioEosReceived = false;
    /**
     * True while the audio source has been told to run; queueAudioData() ignores data unless it is
     * set, and dispatchStop() uses it to send onAudioShouldStop only once.
     */
    private boolean audioCallbackActive = false;
    /**
     * Whether onSyncStart was sent for this recording, so that onSyncStop is only sent after it.
     */
    private boolean syncStarted;
    private AudioCallback audioListener;
    /**
     * Presentation time for the next audio input buffer, derived from byte counts rather than from
     * the clock.
     */
    private long audioPtsUs;
    /**
     * Ring buffer indices, -1 until prepare() zeroes them; only queueAudioData() advances the
     * write index, and only feedAudio() advances the read index.
     */
    int audioReadPos = -1, audioWritePos = -1;
    /**
     * Last timestamp written per track, reset to -1 in releaseEncoders(); used to keep the muxed
     * timestamps strictly increasing.
     */
    private long lastAudioPtsUs = -1L;
    private long lastVideoPtsUs = -1L;
    /**
     * Progress in microseconds, advanced according to timingMode and compared against
     * maxDurationMs in notifyProgress().
     */
    private long recordedTimeUs;
    /**
     * Ten minutes by default; exceeding it makes notifyProgress() post stop().
     */
    private long maxDurationMs = 10 * 60 * 1000L; //最大持续时间
    private long frameDurationUs;		//used to advance a video timestamp that is not increasing
    /**
     * Latched by notifyProgress(), so the limit triggers stop() once and finish() reports
     * maxDurationExceeded.
     */
    private boolean maxDurationReached = false;
    private SyncListener syncListener;
    private long sampleBufferCapacity = 1 * 1024 * 1024;
    
    private HandlerThread drainThread;
    private Surface inputSurface;
    private Handler drainHandler;
    private volatile boolean recordStopped;	//used in stopAndWait()
    /**
     * Set by the task posted in prepareAsync() once prepare and start have run;
     * prepareAndStartSync() waits on prepareLock for it.
     */
    private volatile boolean prepareDone;
    
    ////////// format //////////////
    	public static long bytesToUs(int bytes, int bytesPerSample, int samplingRate, int channels){
    		// Integer microseconds for a PCM byte count: 88200 bytes of 16-bit mono at 44100 Hz
    		// gives 1000000*88200/2/44100/1 = 1000000. Multiplying by the long 1000000 first keeps
    		// the precision and avoids int overflow.
    		return 1000000L * bytes / bytesPerSample / samplingRate / channels;
    	}
    	/**
    	 * Rounds to the nearest multiple of 16, with a remainder of 8 rounding up: 1080 has
    	 * remainder 8 and becomes 1088, 1079 has remainder 7 and becomes 1072, and 720 stays.
    	 */
    	private int alignDimension(int len){
    		if(len % 16 != 0){
				if(len % 16 <= 7){
					len -= len % 16;
				}
				else{
					len += 16 - len % 16;
				}
    		}
    		return len;
    	}
    	/**
    	 * Runs on the drain thread; listeners are called in the order they were added.
    	 */
    	private void dispatchPrepare(int err){
        	if(recordListeners != null){
        		for(int i = 0; i < recordListeners.size(); i++){
        			recordListeners.get(i).onRecordPrepare(err);
        		}
        	}
    	}
    	private void dispatchStart(int err){
        	Log.d(TAG, "_onStart:" + Integer.toString(err));
        	if(recordListeners != null){
        		for(int i = 0; i < recordListeners.size(); i++){
        			recordListeners.get(i).onRecordStart(err);
        		}
        	}
    	}
		private boolean preloadAfterStop = false;
    	/**
    	 * Called from finish(), handleTimeout() and the error and not-started paths of
    	 * handleStop(). It tells the audio source to stop, informs the listeners, then wakes
    	 * stopAndWait().
    	 */
    	private void dispatchStop(int err){
        	Log.d(TAG, "_onStop:" + Integer.toString(err));
        	if(audioCallbackActive){
        		if(audioListener != null){
        			Log.d(TAG, "onAudioShouldStop");
        			audioListener.onAudioShouldStop();
        		}
        		else{
        			Log.d(TAG, "audio should stop but callback not found");
        		}
        		audioCallbackActive = false;
        	}
        	
        	if(recordListeners != null){
        		for(int i = 0; i < recordListeners.size(); i++){
        			recordListeners.get(i).onRecordStop(err);
        		}
        	}
        	
        	
        	//notify stopAndWait()
        	synchronized(stopLock){
        		// The flag is set under stopLock before notify, so a waiter that checks it
        		// afterwards cannot miss the wakeup.
        		recordStopped = true;
        		stopLock.notify();
        		Log.d(TAG, "notify record stopped lock");
        	}
        	
        	if(preloadAfterStop){
        		preloadCodecs();
        	}
    	}
    	/**
    	 * Reads the current audio format, so sample rate or channel changes made through the
    	 * setters also change the pts step.
    	 */
    	private long audioBytesToUs(int len){
    		return bytesToUs(len, bytesPerSample, 
        		audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE),
        		audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
    	}
    	///////////// audio related ////////////////
    	private Object audioBufferLock;
    	/**
    	 * Orders the final write-position advance in queueAudioData() against handleStop() setting
    	 * audioStopRequested; audioBufferLock covers waiting for free space instead.
    	 */
    	private Object audioWriteLock;

    
    ////////////////////////////// variables for record format //////////////////////
    private MediaFormat videoFormat;
    private MediaFormat audioFormat;
    private int bytesPerSample = 2;
    
    
    /**
     * Default formats: AVC fed from a surface at 4 Mbit/s, 24 fps and one key frame per second;
     * mono AAC-LC at 44100 Hz and 128 kbit/s. The maximum input size works out to 2*1024*8 = 16384
     * bytes. Width and height are only set by setSize(), which must run before prepare because
     * configure needs them.
     */
    private void configureFormats(){
        videoFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, 4000000);
        videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 24);
        // Step used in drainEncoder() to re-stamp a video sample whose timestamp did not increase.
        frameDurationUs = 20833L;
        videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        audioFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        audioFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, 44100);
        audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
        audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, bytesPerSample * 1024 * 8);
        
        hasVideo = hasAudio = true;
    }
    
    /**
     * The format setters only take effect at the next prepare(), where the encoders are configured
     * from these formats.
     */
    public void setIFrameInterval(int frameInterval){
    	videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, frameInterval);
    }
    public void setAudioChannelCount(int cnt){
    	audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, cnt);
    }
    public void setAudioSampleRate(int rate){
    	audioFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, rate);
    }
    public void setVideoBitrate(int bitRate){
    	videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
    }
    public void setAudioBitrate(int rate){
    	audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, rate);
    }
    public void setMaxDuration(long durationMs){
    	maxDurationMs = durationMs;
    }
    
    /**
     * Throws if setSize() has not been called, because the format then has no width or height.
     */
    public VideoSize getVideoSize(){
    	return new VideoSize(
    		videoFormat.getInteger(MediaFormat.KEY_WIDTH),
    		videoFormat.getInteger(MediaFormat.KEY_HEIGHT));
    }
    /**
     * For example, setSize(1920, 1080) stores 1920x1088.
     */
    public void setSize(int w, int h){
    	//align both dimensions to a multiple of 16
    	w = alignDimension(w);
    	h = alignDimension(h);
    	videoFormat.setInteger(MediaFormat.KEY_WIDTH, w);
    	videoFormat.setInteger(MediaFormat.KEY_HEIGHT, h);
    }
    ////////////////////////////////////////////////////////////////
    
    ///////////// variables for debug //////////////
    private int debugFlags = -1;	//for hack use
    /**
     * When debugFlags equals this value, prepare() throws right after creating the video encoder
     * and takes the codecError path.
     */
    private static final int SAVE_FAILED = 0x00020001;
    
    	/**
    	 * Values passed to the RecordListener callbacks; 0 means success.
    	 */
    	public static class ErrorCode{
			public static int previousTaskPending = 1;
			public static int firstFrameTimeout = 2;
			public static int recordNotStarted = 3;
			public static int stopNotAllowed = 4;
			public static int startNotPrepared = 5;
			public static int notStarted = 6;
			public static int maxDurationExceeded = 7;
			public static int illegalOutputPath = 8;
			public static int codecError = 9;
    	}
    	
	public void setAudioListener(AudioCallback callback){
		audioListener = callback;
	}
	public void addRecordListener(RecordListener listener){
		recordListeners.add(listener);
	}
	public void setSyncListener(SyncListener listener){
		syncListener = listener;
	}
	public void setOutputPath(String path){
		outputPath = path;
	}
	
	/**
	 * Called on the audio producer's thread. It copies len bytes into the ring buffer, blocking up
	 * to 2 s for free space, then advances the write position and posts feedAudio() to the drain
	 * thread. Data is ignored before start, and after stop is requested it is copied but never
	 * published.
	 */
	public void queueAudioData(byte[] data, int len){
		if(audioCallbackActive){
    		if(len > audioRingBuffer.length){
    			Log.w(TAG, "single buffer too large to queue in audio buffer");
    		}
    		
    		int spaceFree, spaceInEnd, spaceInHead;
    		synchronized(audioBufferLock){
    			long startTime = System.currentTimeMillis();
	    		while(true){
	    			if(System.currentTimeMillis() - startTime > 2000L){
	    				Log.w(TAG, "may discard some audio data");
	    				return;
	    			}
	    			
	    			// Free space keeps one byte between write and read: an empty 88200-byte buffer
	    			// with both positions at 0 reports 88199.
	    			if(audioWritePos >= audioReadPos){
	    				spaceFree = audioReadPos + audioRingBuffer.length - audioWritePos - 1;
	    			}
	    			else{
	    				spaceFree = audioReadPos - audioWritePos;
	    			}
	    			
	    			// The test is strictly greater, so a write never lands on the read position,
	    			// which would read as empty. Free space tops out at length-1, so a chunk of
	    			// length-1 bytes or more waits out the 2 s limit and is dropped.
	    			if(spaceFree > len){
	    				break;
	    			}
	    			
	    			try{
	    				// Woken by feedAudio() after it consumes bytes; the timed wait lets the 2
	    				// s limit above be checked again.
	    				audioBufferLock.wait(2000L);
	    			}
	    			catch(InterruptedException e){
	    				Log.e(TAG, "watting for audio buffer lock interrupted");
	    				e.printStackTrace();
	    				break;
	    			}
	    		}
    		}
    			
			// Splits the copy at the end of the array: writing 400 bytes at position 88000 of
			// 88200 puts 200 bytes at the end and 200 at the start.
			if(audioWritePos + len <= audioRingBuffer.length){
				spaceInEnd = len;
				spaceInHead = 0;
			}
			else{
				spaceInEnd = audioRingBuffer.length - audioWritePos;
				spaceInHead = len - spaceInEnd;
			}
    		
			if(spaceInEnd != 0){
				System.arraycopy(data, 0, audioRingBuffer, audioWritePos, spaceInEnd);
			}
			if(spaceInHead != 0){
				System.arraycopy(data, spaceInEnd, audioRingBuffer, 0, spaceInHead);
			}
    			
    		synchronized(audioWriteLock){
    			// Once stop has been requested, feedAudio() is about to queue the final buffer, so
    			// the copied bytes are not published.
    			if(audioStopRequested){
    				return;
    			}
	    		// The new position is published only after the copy, so feedAudio() never reads
	    		// unwritten bytes. Removing the feed task before posting leaves at most one
	    		// pending.
	    		audioWritePos = (audioWritePos + len) % audioRingBuffer.length;
	    		drainHandler.removeCallbacks(feedAudioRunnable);
	        	drainHandler.post(feedAudioRunnable);
    		}
	        // In this mode progress follows the bytes handed in here, before they are encoded.
	        if (timingMode == TIMING_AUDIO_QUEUED){
	        	recordedTimeUs += bytesToUs(len, bytesPerSample, 
	        		audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE),
	        		audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
	        	notifyProgress();
	        }
    	}
	}
	/**
	 * STATE_ERROR is excluded, so the drain and feed tasks stop doing work once an error is set.
	 */
	public boolean isRecording(){
		return state == STATE_RECORDING 
		|| state == STATE_MUXING
		|| state == STATE_STOPPING;
	}
///////////// static constants //////////////
    	public static interface RecordListener{
    		void onRecordPrepare(int err);
    		void onRecordStart(int err);
    		void onRecordStop(int err);
    		/**
    		 * recordedDuration is in microseconds.
    		 */
    		void onRecordProgress(long recordedDuration);
			void onVideoFileAvailable();
    	}
    	
    	public static class VideoSize{
    		public int width;
    		public int height;
    		VideoSize(){}
    		VideoSize(int w, int h){
    			this.width = w;
    			this.height = h;
    		}
    	}
    	/**
    	 * onSyncStart marks where the streams begin: at start for video-only recording, or at the
    	 * first audio feed when both streams are recorded. onSyncStop comes at stop, at timeout or
    	 * on error.
    	 */
    	public static interface SyncListener{
    		void onSyncStart();
    		void onSyncStop();
    	}
    	
    	///////Constants describe state of encoder ////////////
    	static final int STATE_INIT = 0, 
    		STATE_RECORDING = 1, 
    		STATE_MUXING = 2, 
    		STATE_STOPPING = 3,
    		STATE_INITIALIZED = 4,
    		STATE_ERROR = 5;
    	
    	/**
    	 * Lets the encoder start and stop the caller's PCM source, which then feeds
    	 * queueAudioData().
    	 */
    	public interface AudioCallback{
    		void onAudioShouldStart();
    		void onAudioShouldStop();
    	}
    	
    public void setDebugFlags(int flags){
    	debugFlags = flags;
    }
    
    	/**
    	 * Runs on the drain thread. It validates the output path, creates encoders or reuses
    	 * preloaded ones, configures them, sizes the audio ring buffer and opens the muxer, moving
    	 * the state from STATE_INITIALIZED to STATE_INIT. Each failure reports its error code
    	 * through onRecordPrepare and returns false, which keeps prepareAsync() from starting.
    	 */
    	private boolean prepare(){
        	Log.d(TAG, "_prepare");
        	if(state != STATE_INITIALIZED){
        		Log.d(TAG, "PREPARE_ERROR_PREVIOUS_TASK_NOT_COMPLETED");
        		dispatchPrepare(ErrorCode.previousTaskPending);
        		return false;
        	}
        	
        	//check if output path is valid
        	File p = new File(outputPath);
        	// Walks up to the nearest existing ancestor, so the file itself need not exist; the
        	// path is rejected only if no ancestor exists, for example a relative path whose
        	// parents are all missing.
        	while(p != null && p.exists() == false){
        		p = p.getParentFile();
        	}
        	if(p == null){
        		Log.d(TAG, "PREPARE_ERROR_ILLEGAL_OUTPUT_FILE_PATH");
        		dispatchPrepare(ErrorCode.illegalOutputPath);
        		return false;
        	}
        	
        	if(hasVideo){
            	try {
            		Log.d(TAG, "create video encoder");
            		// A codec left by preloadCodecs() is reused instead of being created again.
            		if(videoEncoder == null){
                        videoEncoder = MediaCodec.createEncoderByType(videoFormat.getString(MediaFormat.KEY_MIME));
                        if(debugFlags == SAVE_FAILED){
                        	throw new IOException("debugSave");
                        }
            		}
                } catch (IOException e) {
                	Log.e(TAG, "create video encoder throw exception");
                    e.printStackTrace();
                    dispatchPrepare(ErrorCode.codecError);
                    return false;
                }
                
            	Log.d(TAG, "configure video codec");
            	try{
            		// Surface and crypto are null here; the encoder's input surface is obtained
            		// separately through createInputSurface().
            		videoEncoder.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            	}
            	catch(IllegalStateException e){
                	Log.e(TAG, "configure video codec throw exception");
                    e.printStackTrace();
                    dispatchPrepare(ErrorCode.codecError);
                    return false;
            	}
        	}
        	
        	if(hasAudio){
        		//one second of audio
        		int size = bytesPerSample
		        	* audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
		        	* audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        		// Sized to one second of audio: 2 bytes * 44100 Hz * 1 channel = 88200 bytes with
        		// the defaults, and the buffer is kept across recordings while that size still
        		// matches.
        		if(audioRingBuffer == null || audioRingBuffer.length != size){
        			audioRingBuffer = new byte[size];
        			Log.d(TAG, "audio buffer size:" + Integer.toString(size));
        		}
        		
        		// Reset so the buffer starts empty.
        		audioReadPos = audioWritePos = 0;
                
                
                try {
                	Log.d(TAG, "create audio encoder");
                	if(audioEncoder == null){
                    	audioEncoder = MediaCodec.createEncoderByType(audioFormat.getString(MediaFormat.KEY_MIME));
                	}
                } catch (IOException e) {
                	Log.e(TAG, "create audio encoder throw exception");
                    e.printStackTrace();
                    dispatchPrepare(ErrorCode.codecError);
                    return false;
                }
                
            	Log.d(TAG, "configure audio codec");
            	try{
            		audioEncoder.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            	}
            	catch(IllegalStateException e){
                	Log.e(TAG, "configure video codec throw exception");
                    e.printStackTrace();
                    dispatchPrepare(ErrorCode.codecError);
                    return false;
            	}
        	}
        	
            try{
            	Log.d(TAG, "create MediaMuxer:" + outputPath);
            	// Creating the muxer opens or creates the output file; on failure the encoders
            	// already configured are released.
            	muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            }
            catch(IOException e){
            	Log.e(TAG, "create MediaMuxer throw exception");
                e.printStackTrace();
                // releaseEncoders() also puts the state back to STATE_INITIALIZED, so prepare can
                // be tried again.
                releaseEncoders();
                dispatchPrepare(ErrorCode.codecError);
                return false;
            }
            
            state = STATE_INIT;
            
            dispatchPrepare(0);
            return true;
    	}
    	
    	/**
    	 * Runs on the drain thread right after a successful prepare(). It starts the codecs,
    	 * resets the per-recording flags and counters, reports onRecordStart, then asks the audio
    	 * source to start; audio data is only accepted once audioCallbackActive is set at the end.
    	 */
    	private void startEncoders(){
        	Log.d(TAG, "_start");
        	if(state != STATE_INIT){
        		Log.d(TAG, "START_ERROR_ENCODER_NOT_YET_PREPARED");
        		dispatchStart(ErrorCode.startNotPrepared);
        		return;
        	}
        	syncStarted = false;
        	// With video only there is no audio feed to mark the start, so sync begins here;
        	// otherwise feedAudio() sends it.
        	if(hasAudio == false && hasVideo && syncListener != null){
    			syncStarted = true;
        		syncListener.onSyncStart();
        	}
        	
        	state = STATE_RECORDING;
        	
        	audioFirstFrameWritten = videoFirstFrameWritten = false;
        	videoEosReceived = audioEosReceived = false;
        	maxDurationReached = false;
        	
            if(hasVideo){
            	videoInputDone = false;
            	videoEncoder.start();
            }
            
            if(hasAudio){
            	audioEncoder.start();
                audioInputDone = false;
                audioPtsUs = 0;
            }
            
            recordedTimeUs = 0;
            lastWaitCheckMs = -1;
            waitedMs = 0L;
            // Cleared before the audio source starts, so queued data is published and fed.
            audioStopRequested = false;
            dispatchStart(0);
            
            if(hasAudio){
            	// Reset again so nothing queued before start gets fed.
            	audioReadPos = audioWritePos = 0;
            	if(audioListener != null){
            		Log.d(TAG, "onAudioShouldStart");
            		audioListener.onAudioShouldStart();
            	}
            	else{
            		Log.w(TAG, "audio should start but callback not found");
            	}
    			audioCallbackActive = true;
            }
    	}
		/**
		 * Set by handleStop() so that feedAudio() queues the remaining bytes with the
		 * end-of-stream flag.
		 */
		private volatile boolean audioStopRequested;
		
	    //////////////////////////////////////// state mechine ///////////////////////////////
    	private Runnable prepareRunnable = new Runnable() {
			@Override
			public void run() {
				prepare();
			}
    	};
    	private Runnable startRunnable = new Runnable() {
			@Override
			public void run() {
				startEncoders();
			}
    	};
    	private Runnable stopRunnable = new Runnable() {
			@Override
			public void run() {
				handleStop();
			}
    	};
    	private Runnable feedAudioRunnable = new Runnable() {
			@Override
			public void run() {
				feedAudio();
			}
    	};
		/**
		 * stopLock and prepareLock carry the wakeups for stopAndWait() and prepareAndStartSync().
		 */
		private Object stopLock;
		private Object prepareLock;
		/**
		 * Chooses how recordedTimeUs advances; the constructor selects TIMING_AUDIO_PTS.
		 */
		private int timingMode;
		private static final int TIMING_AUDIO_PTS = 0;	//progress taken from encoded audio timestamps
		private static final int TIMING_AUDIO_QUEUED = 1;	//progress counted from audio bytes queued by the caller
		private static final int TIMING_AUDIO_FED = 2;	//progress counted from audio bytes fed to the codec
		/**
		 * Drain tasks posted by updateVideoTime() and scheduleAudioDrain(); each is removed before
		 * it is posted, so only one is pending.
		 */
		private Runnable drainVideoRunnable = new Runnable(){
			@Override
			public void run() {
				drainEncoder(0);
			}
		};
		private Runnable drainAudioRunnable = new Runnable(){
			@Override
			public void run() {
				drainEncoder(1);
			}
		};
    	
    	/**
    	 * Runs on the drain thread, posted by queueAudioData(), by itself and by handleStop(). It
    	 * moves up to one codec input buffer's worth of bytes from the ring into the audio
    	 * encoder, stamps them with audioPtsUs and reposts itself while more remain. After a stop
    	 * request it sends whatever is left, even zero bytes, with the end-of-stream flag.
    	 */
    	private void feedAudio(){
    		if(isRecording() == false){
    			return;
    		}
    		if(syncStarted == false && hasAudio && hasVideo && syncListener != null){
    			syncListener.onSyncStart();
    			syncStarted = true;
    		}
    		
    		if(audioInputDone){
    			return;
    		}
			// Snapshots the write position once; bytes the producer adds later are picked up by
			// the next feed.
			int r = audioWritePos;
			// An empty buffer is only fed when stopping, so that the end-of-stream buffer can be
			// queued with zero bytes.
			if(r == audioReadPos && audioStopRequested == false){
				Log.d(TAG, "empty audio buffer write to codec");
				return;
			}
			
		    int index;
		    ByteBuffer[] inputBuffers;
		    ByteBuffer content;
		    int contentSize;
		    try{
		    	inputBuffers = audioEncoder.getInputBuffers();
		    }
		    catch(IllegalStateException e){
		    	Log.e(TAG, "getInputBuffers throw exception");
		    	e.printStackTrace();
		    	state = STATE_ERROR;
		    	stop();
		    	return;
		    }
	
			// Output is drained after every feed, whether or not an input buffer turns out to be
			// free.
			scheduleAudioDrain();
		    try{
			    index = audioEncoder.dequeueInputBuffer(0);
		    }
		    catch(IllegalStateException e){
		    	Log.e(TAG, "dequeueInputBuffer throw exception");
		    	e.printStackTrace();
		    	state = STATE_ERROR;
		    	stop();
		    	return;
		    }
		    // No input buffer is free, so the feed is retried in 10 ms.
		    if(index < 0){
		    	drainHandler.removeCallbacks(feedAudioRunnable);
		    	drainHandler.postDelayed(feedAudioRunnable, 10);
		    	return;
		    }
		    
			content = inputBuffers[index];
    		// The remaining capacity of the input buffer caps how many bytes go in.
    		contentSize = content.remaining();
    		
		    boolean shouldRequestFeed = false;
			int size;
			
			// Bytes available: with read at 88000 and write at 300 in an 88200-byte ring, size =
			// 300 + 200 = 500.
			if(r >= audioReadPos){
				size = r - audioReadPos;
			}
			else{
				size = r + (audioRingBuffer.length - audioReadPos);
			}
			
			// If only a 256-byte input buffer is free, just 256 bytes go now and the feed is
			// reposted for the rest.
			if(size > contentSize){
				shouldRequestFeed = true;
				size = contentSize;
			}
			
			// Duration of this chunk; 2048 bytes of 16-bit mono at 44100 Hz give 23219 us. It
			// advances audioPtsUs and, in TIMING_AUDIO_FED mode, the progress.
			long interval = audioBytesToUs(size);
			if(timingMode == TIMING_AUDIO_FED){
				recordedTimeUs += interval;
				notifyProgress();
			}
			if(size != 0){
				// Continuing the example, 256 bytes read from position 88000 copy 200 from the end
				// of the array and the other 56 from the start.
				int contiguity = 
					audioReadPos + size <= audioRingBuffer.length
					? size : audioRingBuffer.length - audioReadPos;
				int tailSize = 
					audioReadPos + size <= audioRingBuffer.length
					? 0 : size - audioRingBuffer.length + audioReadPos;
				if(contiguity != 0){
					content.put(audioRingBuffer, audioReadPos, contiguity);
				}
				if(tailSize != 0){
					content.put(audioRingBuffer, 0, tailSize);
				}
			}
			
			audioReadPos = (audioReadPos + size) % audioRingBuffer.length;
			
			// The end-of-stream flag is held back while bytes remain, so EOS only goes with the
			// buffer that empties the snapshot.
			if(shouldRequestFeed){
				audioEncoder.queueInputBuffer(index, 0, size, audioPtsUs, 0);
				
	        	drainHandler.removeCallbacks(feedAudioRunnable);
	        	drainHandler.post(feedAudioRunnable);

			}
			else if(audioStopRequested){
				audioInputDone = true;
				
				Log.d(TAG, "queue last audio buffer:" + audioPtsUs);
				audioEncoder.queueInputBuffer(index, 0, size, audioPtsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
			}
			else{
				audioEncoder.queueInputBuffer(index, 0, size, audioPtsUs, 0);
			}
		    
		    // Advanced after queuing, so each buffer carries the start time of its own samples.
		    audioPtsUs += interval;
		    // Frees space for a producer blocked in queueAudioData().
		    synchronized(audioBufferLock){
		    	audioBufferLock.notify();	//notify queueAudioData() waitting to queue new data
		    }
    	}
		
		/**
		 * Runs on the drain thread through stopRunnable. In STATE_RECORDING nothing has been
		 * written yet, so it re-polls every pollIntervalMs until the first samples appear or
		 * firstFrameTimeoutMs elapses. In STATE_MUXING it signals end of input and lets
		 * drainEncoder() call finish() at end of stream. STATE_ERROR releases at once, and other
		 * states only report recordNotStarted.
		 */
		private void handleStop(){
        	Log.d(TAG, "_stop");
        	if(state == STATE_RECORDING){
            	Log.d(TAG, "waitting for first frame");
            	// Waiting time accumulates across polls; with the default timeout of 0 the first
            	// poll already reaches handleTimeout().
            	if(lastWaitCheckMs < 0){
            		lastWaitCheckMs = System.currentTimeMillis();
            	}
        		long now = System.currentTimeMillis();
        		waitedMs += now - lastWaitCheckMs;
    			if(waitedMs >= firstFrameTimeoutMs){
    				handleTimeout();
    				return;
    			}
        		lastWaitCheckMs = now;
        		drainHandler.postDelayed(stopRunnable, pollIntervalMs);
        	}
        	else if(state == STATE_MUXING){
        		if(syncStarted && syncListener != null){
            		syncListener.onSyncStop();
        		}
        		// STOPPING makes drainEncoder() keep polling the video encoder until its end of
        		// stream arrives.
        		state = STATE_STOPPING;
        		
            	if(hasAudio){
            		// Done under audioWriteLock, so queueAudioData() either publishes its bytes
            		// before this flag is set or drops them.
            		synchronized(audioWriteLock){
            			audioStopRequested = true;
                    	drainHandler.removeCallbacks(feedAudioRunnable);
                    	drainHandler.post(feedAudioRunnable);
            		}
            	}
            	if(hasVideo){
                	// drainEncoder(0) runs before videoInputDone is set because drainEncoder()
                	// skips video once that flag is true; this call keeps polling until the video
                	// end of stream.
                	videoEncoder.signalEndOfInputStream();
                	drainEncoder(0);
                    videoInputDone = true;
            	}
        	}
        	else if(state == STATE_ERROR){
        		Log.d(TAG, "STOP_ERROR_RUNTIME_EXCEPTION");
        		if(syncStarted && syncListener != null){
            		syncListener.onSyncStop();
        		}
            	// Pending feed and drain tasks are dropped before the codecs are released, so none
            	// of them touches a released codec.
            	drainHandler.removeCallbacksAndMessages(null);
            	releaseEncoders();
            	dispatchStop(ErrorCode.codecError);
        	}
        	else{
        		Log.d(TAG, "STOP_ERROR_RECORD_NOT_YET_START");
        		dispatchStop(ErrorCode.recordNotStarted);
        	}
        	Log.d(TAG, "end _stop");
		}
		
		/**
		 * Gives up when no sample was written in time: it marks both inputs done so feeding and
		 * draining stop, releases everything and reports firstFrameTimeout.
		 */
		private void handleTimeout(){
        	Log.d(TAG, "handle timeout");
            
    		if(syncStarted && syncListener != null){
        		syncListener.onSyncStop();
    		}
        	
        	videoInputDone = audioInputDone = true;
        	
        	Log.d(TAG, "sleep 10 milliseconds");
        	try {
				Thread.sleep(10);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
        	Log.d(TAG, "unsleep");
            releaseEncoders();
            Log.d(TAG, "STOP_ERROR_WAITTING_FIRST_FRAME_TIME_OUT");
        	dispatchStop(ErrorCode.firstFrameTimeout);
		}
    	
    	/**
    	 * Reports progress and enforces the duration limit: with the default 600000 ms, stop() is
    	 * posted once recordedTimeUs exceeds 600000000 us, and no progress is reported after that.
    	 */
    	private void notifyProgress(){
    		if(maxDurationReached == false){
        		if(recordListeners != null){
            		for(int i = 0; i < recordListeners.size(); i++){
            			recordListeners.get(i).onRecordProgress(recordedTimeUs);
            		}
                }
                if(recordedTimeUs > 1000L * maxDurationMs){
                	Log.d(TAG, "exceed max duration");
                	maxDurationReached = true;
                	stop();
                	return;
                }
    		}
    	}
    	/**
    	 * Sent once per recording, when the first samples of every enabled stream are in the file.
    	 */
    	private void notifyVideoFileAvailable(){
        	Log.d(TAG, "_onVideoFileAvailable");
    		if(recordListeners != null){
        		for(int i = 0; i < recordListeners.size(); i++){
        			recordListeners.get(i).onVideoFileAvailable();
        		}
    		}
    	}
    	/**
    	 * Coalesces audio drains into a single pending task.
    	 */
    	private void scheduleAudioDrain(){
    		drainHandler.removeCallbacks(drainAudioRunnable);
    		drainHandler.post(drainAudioRunnable);
    	}
    	
		//type 0 drains the video encoder, type 1 the audio encoder
		private void drainEncoder(int type){
			if(isRecording() == false){
				Log.d(TAG, "not in recording state:" + state);
				return;
			}
			
			MediaCodec codec;	//codec handling current type

			//check if codec is available
		    if(type == 1 && hasAudio){
		    	// Audio proceeds before its track exists, so it can reach the format change, or
		    	// once the muxer runs; in between, its output stays queued in the codec.
		    	if(audioTrackAdded == false || muxerStarted){
		    		codec = audioEncoder;
		    	}
		    	else{
		    		return;
		    	}
		    }
		    else if(type == 0 && hasVideo){
			    // After handleStop() or handleTimeout() sets this flag, drains posted by
			    // updateVideoTime() do nothing.
			    if(videoInputDone){
			    	return;
			    }
		    	codec = videoEncoder;
		    	if(videoTrackAdded && muxerStarted == false){
		    		return;
		    	}
		    }
		    else{
			    // Any id other than 0 or 1, or one for a disabled stream, ends up here.
			    throw new RuntimeException("error data type:" + Integer.toString(type));
		    }
		    
		    ByteBuffer[] outputBuffers;
		    try{
		    	outputBuffers = codec.getOutputBuffers();
		    }
		    catch(IllegalStateException e){
		    	Log.e(TAG, "getOutputBuffers throw exception");
		    	e.printStackTrace();
		    	state = STATE_ERROR;
		    	stop();
		    	return;
		    }
		    while(true){
		    	BufferInfo info = new BufferInfo();
		    	int index;
		    	try{
			    	// A zero timeout returns at once when nothing is ready.
			    	index = codec.dequeueOutputBuffer(info, 0);
		    	}
		    	catch(IllegalStateException e){
			    	Log.e(TAG, "dequeueOutputBuffer throw exception");
			    	e.printStackTrace();
			    	state = STATE_ERROR;
			    	stop();
			    	return;
		    	}
		    	if(index == MediaCodec.INFO_TRY_AGAIN_LATER){
		    		//keep polling until end of stream once the input is finished
		    		if(type == 0){
		    			// After end of input the codec still owes output, so polling continues
		    			// instead of waiting for the next drain task.
		    			if(state == STATE_STOPPING){
		    				continue;
		    			}
		    		}
		    		else{
			    		if(audioInputDone){
		    				continue;
			    		}
		    		}
		    		return;
		    	}
		    	else if(index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED){
		    		// The array is fetched again so later indices refer to the current buffers.
		    		outputBuffers = codec.getOutputBuffers();
		    	}
		    	else if(index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED){
		    		MediaFormat format = codec.getOutputFormat();
		    		// Each encoder reports its format once before its first sample; the track
		    		// index is kept for writeSampleData().
		    		int theTrack = muxer.addTrack(format);
		    		
		    		if(type == 1){
			    		audioTrackAdded = true;
			    		audioTrackIndex = theTrack;
			    		// Without the video track the muxer cannot start yet; audio output stays
			    		// queued until the video format arrives.
			    		if(videoTrackAdded == false && hasVideo){
			    			return;
			    		}
			    		
			    		Log.d(TAG, "start muxer");
			    		muxer.start();
			    		muxerStarted = true;
			    		
			    		if(hasVideo){
			    			// Video output held back while waiting for the muxer is written now.
			    			drainEncoder(0);
			    		}
		    		}
		    		else{
			    		videoTrackIndex = theTrack;
			    		videoTrackAdded = true;
			    		if(audioTrackAdded == false && hasAudio){
			    			return;
			    		}

			    		Log.d(TAG, "start muxer");
			    		muxer.start();
			    		muxerStarted = true;
			    		if(hasAudio){
			    			drainEncoder(1);
			    		}
		    		}
		    	}
		    	else if(index < 0){
		    		Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " + index);
		    	}
		    	else{
		    		ByteBuffer encodedData;
		    		
		    		encodedData = outputBuffers[index];
		    		
		            if (encodedData == null) {
		            	throw new RuntimeException("encoderOutputBuffer " + index +
		                    " was null");
		            }
		
		            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
		                // Codec config data is not a sample; the muxer takes it from the track
		                // format passed to addTrack().
		                info.size = 0;
		            }

		            if (info.size != 0) {
		            	encodedData.position(info.offset);
		            	encodedData.limit(info.offset + info.size);
                    	
		            	int trackIndex = type == 0 ? videoTrackIndex : audioTrackIndex;
		            	boolean ok = true;
		            	if(type == 1){
		            		// Audio samples that do not advance in time are skipped.
		            		if(info.presentationTimeUs > lastAudioPtsUs){
		            			lastAudioPtsUs = info.presentationTimeUs;
		            		}
		            		else{
		            			Log.w(TAG, "wrong audio time stamp");
		            			ok = false;
		            		}
		            	}
		            	else{
		            		// A video sample whose time does not advance is moved frameDurationUs
		            		// past the last one and still written: after a sample at 1000000 us, a
		            		// repeated 1000000 becomes 1020833.
		            		if(info.presentationTimeUs > lastVideoPtsUs){
		            			lastVideoPtsUs = info.presentationTimeUs;
		            		}
		            		else{
		            			Log.w(TAG, "wrong video time stamp");
		            			ok = true;
		            			lastVideoPtsUs += frameDurationUs;
		            			info.presentationTimeUs = lastVideoPtsUs;
		            		}
		            	}
		            	
		            	if(ok){
		            		if(type == 0){
		            			try{
		            				muxer.writeSampleData(videoTrackIndex, encodedData, info);
		            			}
		            			catch(IllegalStateException e){
		            		    	Log.e(TAG, "write video data throw execption");
		            		    	e.printStackTrace();
		            			}
		            	    	// The state becomes MUXING only when the first samples of all
		            	    	// enabled streams are written, and stop() needs that state to
		            	    	// finish normally.
		            	    	if(videoFirstFrameWritten == false){
		            	    		Log.d(TAG, "first video frame writted");
		            	    		videoFirstFrameWritten = true;
		            	    		if(audioFirstFrameWritten || hasAudio == false){
		            	    			state = STATE_MUXING;
		            	    			notifyVideoFileAvailable();
		            	    		}
		            	    	}
		            		}
		            		else{
		            			// In TIMING_AUDIO_PTS mode progress is the audio timestamp,
		            			// reported only once video is also in the file.
		            			if(timingMode == TIMING_AUDIO_PTS){
		            				recordedTimeUs = info.presentationTimeUs;
		            				if(videoFirstFrameWritten){
				            			notifyProgress();
		            				}
		            			}
		            			
		            			try{
			            			muxer.writeSampleData(audioTrackIndex, encodedData, info);
		            			}
		    		    		catch(IllegalStateException e){
		    		    	    	Log.e(TAG, "write audio data throw exception");
		    		    	    	e.printStackTrace();
		    		    		}

		            	    	if(audioFirstFrameWritten == false){
		            	    		Log.d(TAG, "first audio frame writted");
		            	    		audioFirstFrameWritten = true;
		            	    		if(videoFirstFrameWritten || hasVideo == false){
		            	    			state = STATE_MUXING;
		            	    			notifyVideoFileAvailable();
		            	    		}
		            	    	}
		            		}
		            	}
		            }
		            
		            // Every dequeued buffer goes back to the codec, whether it was written or not.
		            codec.releaseOutputBuffer(index, false);
		            
		            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
		            	//all data written
		            	if(state != STATE_STOPPING){
		            		Log.w(TAG, "reached end of stream unexpectedly");
		            	}
		            	
		            	if(type == 0){
		            		Log.d(TAG, "video stream finished");
		            		videoEosReceived = true;
		            		drainHandler.removeCallbacks(drainVideoRunnable);
		            		// finish() runs when the second enabled stream ends, in either order.
		            		if(audioEosReceived || hasAudio == false){
			            		finish();
		            		}
		            	}
		            	else{
		            		Log.d(TAG, "audio stream finished");
		            		audioEosReceived = true;
		            		drainHandler.removeCallbacks(drainAudioRunnable);
		            		if(videoEosReceived || hasVideo == false){
			            		finish();
		            		}
		            	}
		            	Log.d(TAG, "break due to eof");
		            	return;
		            }
		    	}
		    }
		}

		/**
		 * Stops and releases the enabled encoders and the muxer, logging IllegalStateException
		 * from codecs or a muxer that never started. It then clears track flags and timestamps and
		 * returns to STATE_INITIALIZED, so a new prepare() is accepted. Codecs of a disabled
		 * stream are left untouched.
		 */
		private void releaseEncoders(){
			Log.d(TAG, "releaseEncoder");
			if(hasVideo){
				if(videoEncoder != null){
					try{
						Log.d(TAG, "stop video encoder");
						videoEncoder.stop();
					}
					catch(IllegalStateException e){
						Log.e(TAG, "stop video encoder throw exception");
						e.printStackTrace();
					}
					if(videoEncoder != null){
						Log.d(TAG, "release video encoder");
						videoEncoder.release();
						videoEncoder = null;
					}
				}
				// A surface from createInputSurface() belongs to this video encoder and is
				// released along with it.
				if(inputSurface != null){
					inputSurface.release();
					inputSurface = null;
				}
			}
			if(hasAudio){
				if(audioEncoder != null){
					try{
						Log.d(TAG, "stop audio encoder");
						audioEncoder.stop();
					}
					catch(IllegalStateException e){
						Log.e(TAG, "stop audio encoder throw exception");
						e.printStackTrace();
					}
					if(audioEncoder != null){
						Log.d(TAG, "release audio encoder");
						audioEncoder.release();
						audioEncoder = null;
					}
				}
			}
			
			if(muxer != null){
				try{
					muxer.stop();
				}
				catch(IllegalStateException e){
					Log.e(TAG, "stop muxer throw exception");
					e.printStackTrace();
				}
				try{
					muxer.release();
				}
				catch(IllegalStateException e){
					Log.d(TAG, "release muxer throw exception");
					e.printStackTrace();
				}
				muxer = null;
			}
            
			audioTrackAdded = videoTrackAdded = false;
            muxerStarted = false;
            lastAudioPtsUs = lastVideoPtsUs = -1;
            state = STATE_INITIALIZED;
		}
		
		/**
		 * Called from drainEncoder() once every enabled stream has reached end of stream.
		 */
		private void finish(){
			Log.d(TAG, "done");

			// Dropping pending feed and drain tasks keeps them from running against the codecs
			// released next.
			drainHandler.removeCallbacksAndMessages(null);	//must do this!
			releaseEncoders();
			// A recording ended by the duration limit reports maxDurationExceeded instead of
			// success.
			if(maxDurationReached){
				dispatchStop(ErrorCode.maxDurationExceeded);
			}
			else{
				dispatchStop(0);
			}
		}
		
    ///////////////////////////////// exposed public methods : state transition ////////////////////////////
    public void initialize(){
    	// Starts the drain thread that the encoder operations run on and moves the state off -1;
    	// this must come before any other call except the format setters.
    	// HandlerThread.getLooper() itself blocks until the looper exists.
    	drainThread = new HandlerThread("DrainThread");
    	drainThread.start();

        while(drainThread.isAlive() == false){
        	Log.i(TAG, "waiting for thread to run");
	    }
        drainHandler = new Handler(drainThread.getLooper());
        
        recordListeners = new ArrayList<RecordListener>();
        
        state = STATE_INITIALIZED;
    }

    /**
     * Creates only the locks and the default formats; the encoder stays in state -1 until
     * initialize().
     */
    public MediaEncoder() {
    	audioBufferLock = new Object();
    	audioWriteLock = new Object();
    	stopLock = new Object();
    	prepareLock = new Object();
    	timingMode = TIMING_AUDIO_PTS;
	    Log.d(TAG, "new Encoder");
    	videoFormat = new MediaFormat();
    	audioFormat = new MediaFormat();
    	configureFormats();
    }
    
    /**
     * Posts prepare() followed, on success, by startEncoders() as one task on the drain thread;
     * results arrive through onRecordPrepare and onRecordStart. prepareDone is set whether or not
     * prepare succeeded.
     */
    public void prepareAsync(){
    	Log.d(TAG, "prepareAndStart");
    	if(state == -1){
    		throw new RuntimeException("encoder was released");
    	}
    	drainHandler.post(new Runnable() {
			@Override
			public void run() {
				if(prepare()){
					startEncoders();
				}
				//send finish signal to prepareAndStartSync()
				synchronized(prepareLock){
					prepareDone = true;
					prepareLock.notify();
				}
			}
		});
    }
    
    public void prepareAndStartSync(){
    	Log.d(TAG, "prepareAndStart");
    	if(state == -1){
    		throw new RuntimeException("encoder was released");
    	}
    	
    	// Cleared before posting, so an earlier completion cannot end this wait.
    	prepareDone = false;
    	prepareAsync();
    	
    	//block until prepare and start have run on the drain thread
    	Log.d(TAG, "wait prepareAndStart done");
    	synchronized(prepareLock){
    		// The loop guards against spurious wakeups; an interrupt is logged and the wait
    		// continues.
    		while(prepareDone == false){
		    	try {
		    		prepareLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
    		}
    	}
    	Log.d(TAG, "prepareAndStart done");
    }
    
    /**
     * Asynchronous: handleStop() on the drain thread decides what stopping means in the current
     * state.
     */
    public void stop(){
    	Log.d(TAG, "stop");
    	if(state == -1){
    		throw new RuntimeException("encoder was released");
    	}
    	drainHandler.post(stopRunnable);
    	
    }
    /**
     * Posts stop() and waits up to timeout ms for dispatchStop() to signal, measuring elapsed time
     * from before the post. It returns on stop, on timeout or on interrupt without saying which.
     */
    public void stopAndWait(long timeout){
    	Log.d(TAG, "stopSync");
    	if(state == -1){
    		throw new RuntimeException("encoder was released");
    	}
    	
    	long startTime = System.currentTimeMillis();
    	// Cleared before posting, so only the stop triggered here ends the wait.
    	recordStopped = false;
        
        stop();
        synchronized(stopLock){	//wait for stop() record stopped
        	while(recordStopped == false){
        		long now = System.currentTimeMillis();
        		if(now - startTime > timeout){
        			Log.e(TAG, "wait record stopped timeout!");
        			break;
        		}
        		Log.d(TAG, "wait record stopped lock");
	            try {
	            	// A single wait may last the full timeout; the elapsed-time check above then
	            	// ends the loop.
	            	stopLock.wait(timeout);
	            }
	            catch(InterruptedException e){
	            	Log.e(TAG, "wait record stop lock timeout");
	                e.printStackTrace();
	                break;
	            }
        	}
        }
    }
    public void stopWithDefaultTimeout(){
        stopAndWait(2000);
    }
    
    /**
     * Called for each new video frame; posting at the front of the queue runs the video drain
     * before tasks already queued. Without audio, timeUs becomes the progress and drives the
     * duration limit.
     */
    public void updateVideoTime(long timeUs){
    	drainHandler.removeCallbacks(drainVideoRunnable);
    	drainHandler.postAtFrontOfQueue(drainVideoRunnable);
    	if(hasAudio == false){
    		recordedTimeUs = timeUs;
    		notifyProgress();
    	}
    }
    
    /**
     * MediaCodec only allows an input surface after configure() and before start(). Any earlier
     * surface is released first; a failure sets STATE_ERROR, posts stop() and returns null.
     */
    public Surface createInputSurface(){
        if(inputSurface != null){
        	inputSurface.release();
        	inputSurface = null;
        }
        
        try{
        	inputSurface = videoEncoder.createInputSurface();
        }
        catch(IllegalStateException e){
        	state = STATE_ERROR;
        	stop();
        }

        return inputSurface;
    }
    
    /**
     * Creates codecs ahead of prepare(), which reuses any non-null encoder; a creation failure is
     * rethrown as a RuntimeException.
     */
    public void preloadCodecs(){
        try{
        	if(videoEncoder == null){
                String mime = videoFormat.getString(MediaFormat.KEY_MIME);
    			Log.d(TAG, "preLoad video codec:" + mime);
            	videoEncoder = MediaCodec.createEncoderByType(mime);
        	}
		}
        catch(IOException e){
			throw new RuntimeException(e.getMessage());
		}
        try{
        	if(audioEncoder == null){
	            String mime = audioFormat.getString(MediaFormat.KEY_MIME);
    			Log.d(TAG, "preLoad audio codec:" + mime);
            	audioEncoder = MediaCodec.createEncoderByType(mime);
        	}
		}
        catch(IOException e){
			throw new RuntimeException(e.getMessage());
		}
    }
    
    /**
     * Releases without calling stop(), unlike releaseEncoders(); release() also calls it.
     */
    public void releasePreloadedCodecs(){
		if(videoEncoder != null){
			Log.d(TAG, "release preLoaded video encoder");
        	videoEncoder.release();
        	videoEncoder = null;
		}
		if(audioEncoder != null){
			Log.d(TAG, "release preLoaded audio encoder");
        	audioEncoder.release();
        	audioEncoder = null;
		}
    }
    
    /**
     * Releases the codecs and quits the drain thread, which first lets already due tasks run.
     * Afterwards the state is -1 and public calls throw until initialize() is called again.
     */
    public void release(){
    	Log.d(TAG, "release");
    	releasePreloadedCodecs();
    	if(state == -1 || drainThread == null){
    		Log.w(TAG, "Encoder already released");
    		return;
    	}
    	drainThread.quitSafely();
    	Log.d(TAG, "drain thread quit safely");
    	drainThread = null;
    	drainHandler = null;
    	recordListeners = null;
    	state = -1;
    }
}
