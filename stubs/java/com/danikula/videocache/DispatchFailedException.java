// Stand-in for the exception of the video cache library (a vendor build of AndroidVideoCache, not
// served by any registry) that the video URL dispatcher throws when no URL can be chosen.
package com.danikula.videocache;

public class DispatchFailedException extends Exception {

    public DispatchFailedException(String message) {
        super(message);
    }
}
