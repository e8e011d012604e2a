/*
 * Records PCM audio through AudioRecord on one shared background thread and hands each filled
 * buffer to a RecordCallback, posting lifecycle events to the main thread. startRecord2 moves an
 * idle recorder to preparing, queues it on the executor and arms a main-thread timeout. run then
 * initializes the device, confirms that samples really arrive, and keeps reading while the state
 * stays at recording. stopRecord2 either asks a running loop to finish, which ends in onStop, or
 * cancels a recorder that has not begun. Each instance records once, because every end path leaves
 * the state at 5 and start accepts only 0.
 */
package com.renvozo.library.audio;

import android.media.AudioRecord;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 功能说明：用于录制Audio的工具类
 */

public abstract class AudioRecorder<Buffer> implements Handler.Callback, Runnable {
    /**
     * Identifies the start-timeout message so that run and stopRecord2 can remove it.
     */
    private final static int WHAT_TIMEOUT = 135790;

    /**
     * At most one worker thread, which exits after 5 idle seconds, with room for one waiting task;
     * so one recorder runs while at most one waits.
     */
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            0, 1,
            5, TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(1),
            new ThreadFactory() {
                @Override
                public Thread newThread(@NonNull Runnable r) {
                    return new Thread(r, "MTAudioRecorderThread");
                }
            },
            new RejectedExecutionHandler() {
                // When a recorder is running and another is waiting, a new submission evicts the
                // waiting one. The waiting recorder is polled from the queue and cancelled, and
                // the new one takes its place; nothing happens after shutdown.
                @Override
                public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                    if (!executor.isShutdown()) {
                        AudioRecorder absAudioRecorder = (AudioRecorder) executor.getQueue().poll();
                        executor.execute(r);
                        absAudioRecorder.notifyCancel();
                    }
                }
            }
    );

    /**
     * Built once from Object.toString so that every log line of one instance carries the same
     * label.
     */
    @NonNull
    private final String tag = generateTag();
    @NonNull
    private final RecordCallback<Buffer> callback;
    /**
     * Main-thread handler that receives the timeout through handleMessage and posts every callback
     * except onData.
     */
    @NonNull
    private final Handler handler = new Handler(Looper.getMainLooper(), this);
    // 状态：0 空闲，1 准备中，2 初始化中，3 录音中，4 停止中，5 已结束
    @NonNull
    private final AtomicInteger state = new AtomicInteger(0);
    /**
     * These values are passed unchanged to the AudioRecord constructor in run; bufferSize also
     * sizes the read buffers.
     */
    private int audioSource;
    private int sampleRate;
    private int channelConfig;
    private int audioFormat;
    private int bufferSize;
    /**
     * startTime and stopTime only feed the timing logs in notifyStart and notifyStop.
     */
    private long startTime;
    private long stopTime;
    /**
     * Created and released inside run, on the recorder thread.
     */
    private AudioRecord audioRecord;

    /**
     * 构造函数
     *
     * @param audioSource   音频来源，即音频采集的输入源，一般都是
     *                      {@link MediaRecorder.AudioSource#MIC} 表示默认的麦克风
     * @param sampleRate    采样频率，一般共用的标准频率为 {@code 44100}Hz，目前为常用的采样频率，
     *                      不能保证所有设备都支持，不过大部门设备都支持
     * @param channelConfig 通道模式，一般都为单通道 {@link AudioFormat#CHANNEL_IN_MONO} 表示单通道
     * @param audioFormat   音频编码的位宽，一般为  {@link  AudioFormat#ENCODING_PCM_16BIT}
     *                      表示 16 位,另外还有 {@link  AudioFormat#ENCODING_PCM_8BIT}
     *                      表示 8 位
     * @param bufferSize    录音内存缓冲的大小设置，由于回调为多线程并非主线程，所以不必在意回调时间
     *                      仅对数据做简单的拷贝操作基本无影响。为了减少回调的频率我们一般将该值设置为最小刚好能容纳
     *                      一次完整采样即可
     * @param callback      当录音进行的过程中产生错误时，或者录音数据回调时使用
     */
    public AudioRecorder(final int audioSource, final int sampleRate, final int channelConfig,
                         final int audioFormat, final int bufferSize,
                         @NonNull final RecordCallback<Buffer> callback) {
        super();
        this.bufferSize = bufferSize;
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        this.audioSource = audioSource;
        this.audioFormat = audioFormat;
        this.callback = callback;
    }

    /**
     * 构建一个简单的录音对象
     */
    public static AudioRecorder<byte[]> create(int audioSource, final int sampleRate, final int channelConfig,
                                               final int audioFormat, final int bufferSize,
                                               @NonNull final RecordCallback<byte[]> callback) {
        // Byte-array version: allocateBuffer runs once per recording, so every read refills the
        // same array.
        return new AudioRecorder<byte[]>(audioSource, sampleRate, channelConfig, audioFormat, bufferSize, callback) {
            @Override
            protected int readBuffer(AudioRecord record, byte[] audioData, int sizeInBytes) {
                return record.read(audioData, 0, sizeInBytes);
            }

            @Override
            protected byte[] allocateBuffer(int sizeInBytes) {
                return newBuffer(sizeInBytes);
            }

            protected byte[] newBuffer(int sizeInBytes) {
                return new byte[sizeInBytes];
            }
        };
    }

    /**
     * 构建一个简单的录音对象
     */
    public static AudioRecorder<byte[]> create(int audioSource, final int sampleRate, final int channelConfig,
                                               final int audioFormat,
                                               @NonNull final RecordCallback<byte[]> callback) {
        // Takes the buffer size from AudioRecord.getMinBufferSize. A negative error code from it
        // is not checked here and reaches the AudioRecord constructor in run.
        return create(
                audioSource, sampleRate, channelConfig, audioFormat,
                AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat), callback
        );
    }

    /**
     * 分发数据的回调
     *
     * @param data 封装的数据，一般不做操作，处理完后该数据可以被复用
     * @param read 数据在buffer中的真实大小
     */
    private void dispatchData(Buffer data, int read) {
        // Called on the recorder thread with the same buffer each time. The next read overwrites
        // it, so consumers must copy what they keep.
        callback.onData(data, read);
    }

    /**
     * 读取数据，由子类实现
     *
     * @param record    已经开始录音的 {@link AudioRecord} 对象
     * @param data      录音数据填充的缓冲区
     * @param maxLength 最大能够填充数据大小
     * @return {@link AudioRecord#read(byte[], int, int)}, 其含义为实际读取到的数量
     */
    protected abstract int readBuffer(AudioRecord record, Buffer data, int maxLength);

    /**
     * 申请一块内存空间，用于缓存录音的数据
     *
     * @param maxLength 最大需要的大小
     */
    protected abstract Buffer allocateBuffer(int maxLength);

    /**
     * 判断录音数据是否全0
     */
    private boolean isSilent(byte[] data, int length) {
        // A negative read count skips the loop and counts as silent, so a failed read never
        // confirms a start. Example: 4 bytes {0,0,0,0} give true, and {0,5,0,0} gives false.
        for (int i = 0; i < length; i++) {
            if (data[i] != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * 生成周期对象的标识符
     */
    private String generateTag() {
        try {
            // Object.toString gives the class name, '@' and a hex hash code; for example
            // "...@1a2b3c" becomes "Instance[1a2b3c]".
            String out = super.toString();
            return "Instance[" + out.substring(out.indexOf("@") + 1) + "]";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "UNKNOWN";
    }

    /**
     * 录音成功开始之后的操作
     */
    private void notifyStart() {
        Log.d(
                "MTAudioRecorder",
                tag + " onAudioRecordStart() called" + ": It takes " +
                        (System.currentTimeMillis() - startTime) + "ms to start record audio."
        );

        // Moves to recording only from initializing. If stopRecord2 already set 4, the state stays
        // 4, so onStart is posted, the read loop is skipped and run ends with onStop.
        state.compareAndSet(2, 3);

        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
    }

    /**
     * 录音超时的时候触发
     */
    private void notifyTimeout() {
        Log.d("MTAudioRecorder", tag + " onAudioRecordTimeout() called");
        // Every end notification sets 5 unconditionally; run returns early on 5, and the read loop
        // stops on any state other than 3.
        state.set(5);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onTimeout();
            }
        });
    }

    /**
     * 录音发生异常错误时，或者录音对象无法构造等错误情况下触发
     */
    private void notifyError() {
        Log.d("MTAudioRecorder", tag + " onAudioRecordError() called");
        state.set(5);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError();
            }
        });
    }

    /**
     * AudioRecord录音停止的回调
     */
    private void notifyStop() {
        Log.d(
                "MTAudioRecorder",
                tag + " onAudioRecordStop() called: It takes " +
                        (System.currentTimeMillis() - stopTime) + "ms to stop record audio."
        );
        state.set(5);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStop();
            }
        });
    }

    /**
     * 录音取消的回调
     */
    private void notifyCancel() {
        Log.d("MTAudioRecorder", tag + " onAudioRecordCancel() called");
        state.set(5);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onCancel();
            }
        });
    }

    /**
     * 停止录制音频
     */
    public void stopRecord2() {
        Log.d("MTAudioRecorder", tag + " stopRecord() called");
        // Stamped even when the call only cancels.
        stopTime = System.currentTimeMillis();

        // While initializing or recording, the state becomes 4 and run finishes by itself. From 2
        // the loop is skipped; from 3 it exits after the current read. Then stop and onStop
        // follow.
        if (state.get() == 2) {
            state.set(4);
            return;
        }

        if (state.get() == 3) {
            state.set(4);
            return;
        }

        // In every other state, including idle, preparing or already finished, the state is forced
        // to 5. The task is removed from the queue if it is waiting, its timeout is dropped, and
        // onCancel is posted.
        state.set(5);
        executor.remove(this);
        handler.removeMessages(WHAT_TIMEOUT);
        notifyCancel();
    }

    /**
     * 开始录制音频
     *
     * @param timeout 超时时间
     */
    public void startRecord2(long timeout) {
        Log.d("MTAudioRecorder", tag + " startRecord() called with: timeout = [" + timeout + "]");
        // Only an idle recorder starts; calls in any other state are ignored without a callback.
        if (state.get() == 0) {
            startTime = System.currentTimeMillis();      //开始录制的时间
            state.set(1);      //标注开始准备录制的状态
            executor.execute(this);

            Message message = Message.obtain();
            message.what = WHAT_TIMEOUT;
            // The timeout covers only the wait for the executor. run removes the message as soon
            // as it begins, so slow device initialization does not count.
            handler.sendMessageDelayed(message, timeout);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Acts only while the recorder is still preparing: it removes the queued task, and if run
        // starts anyway it sees 5 and returns.
        if (msg.what == WHAT_TIMEOUT && state.get() == 1) {
            executor.remove(this);
            notifyTimeout();
        }
        return false;
    }

    @Override
    public void run() {
        try {
            // 录音开始，移除超时设置
            handler.removeMessages(WHAT_TIMEOUT);

            // 此处的状态表示在准备的过程中已结束录制
            if (state.get() == 5) return;

            state.compareAndSet(1, 2);

            //开始初始化
            audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);

            // A device that rejects the parameters gets onError without recording; finally still
            // releases the object.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                notifyError();
                return;
            }

            //开始录音
            audioRecord.startRecording();

            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                notifyError();
                return;
            }
            // One buffer is read and discarded before the model-specific start checks.
            byte[] tempBuffer = new byte[bufferSize];
            audioRecord.read(tempBuffer, 0, tempBuffer.length);

            // 判断录音开始的回调
            switch (Build.MODEL) {
                case "A0001":
                case "HUAWEI TAG-TL00": {
                    if (audioRecord.read(tempBuffer, 0, tempBuffer.length) <= 0) {
                        notifyError();
                        return;
                    } else {
                        notifyStart();
                    }
                    break;
                }
                case "Meitu M4":
                case "Meitu M4s": {
                    boolean success = false;
                    for (int i = 0; i < 10; i++) {
                        if (!isSilent(tempBuffer, audioRecord.read(tempBuffer, 0, tempBuffer.length))) {
                            success = true;
                            break;
                        }
                    }
                    if (success) {
                        notifyStart();
                    } else {
                        notifyError();
                        return;
                    }
                    break;
                }
                case "A31": {
                    audioRecord.read(tempBuffer, 0, tempBuffer.length);
                    notifyStart();
                    break;
                }
                default: {
                    notifyStart();
                    break;
                }
            }
            // Allocated once; each loop pass refills and dispatches this same buffer.
            Buffer audioData = allocateBuffer(bufferSize);      //创建输出缓冲
            //不断循环读取
            while (state.get() == 3) {
                int read = readBuffer(audioRecord, audioData, bufferSize);
                // A negative value is an AudioRecord error code and ends with onError; a zero read
                // is still dispatched.
                if (read < 0) {
                    notifyError();
                    return;
                }
                //修改线程状态可以在任意时间停止循环
                dispatchData(audioData, read);
            }

            // Reached when the state leaves 3, normally because stopRecord2 set 4.
            audioRecord.stop();
            notifyStop();
        } catch (Exception e) {
            e.printStackTrace();
            notifyError();
        } finally {
            // Releases the device on every exit path, including errors and early returns after
            // construction.
            if (audioRecord != null) {
                audioRecord.release();
            }
        }
    }

    /**
     * 定义录音中回调函数
     */
    public interface RecordCallback<Buffer> {
        /**
         * Every method except onData is posted through the main-thread handler.
         */
        @MainThread
        void onStart();

        //这个回调函数会在录制结束的时候调用
        @MainThread
        void onStop();

        /**
         * Posted by stopRecord2 when recording had not begun, and for a waiting recorder evicted
         * from the executor queue.
         */
        @MainThread
        void onCancel();

        /**
         * Posted when the executor did not begin the recorder before the timeout passed.
         */
        @MainThread
        void onTimeout();

        /**
         * Posted when AudioRecord is uninitialized or not recording, when a start check fails, on
         * a negative read, or on any exception in run.
         */
        @MainThread
        void onError();

        /**
         * 当前回调线程为录音线程, 不适合于做主线程的一些操作
         *
         * @param data   pcm数据，在操作的过程中请及时完成，否则 {@code data} 中的数据可能会被修改
         * @param length pcm buffer的实际大小
         */
        @WorkerThread
        void onData(Buffer data, int length);
    }
}
