/*
 * Holds a native state-listener pointer and frees it at most once: dispose deletes it through
 * MTMediaRecorderJNI only while owned is true, then zeroes the pointer, and finalize calls dispose
 * as a fallback.
 */
package com.renvozo.media.mediarecord.softrecord;

public class MediaRecorderStateListener {
    protected transient boolean owned;
    private transient long nativeHandle;


    public void dispose() {
        synchronized(this){
            if (this.nativeHandle != 0) {
                if(this.owned){
                    this.owned = false;
                    MTMediaRecorderJNI.delete_MediaRecorderStateListener(nativeHandle);
                }
                nativeHandle = 0;
            }
        }
    }

    @Override
    protected void finalize() {
        dispose();
    }

}
