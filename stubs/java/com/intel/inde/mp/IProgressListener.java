// Stand-in for com.intel.inde.mp.IProgressListener (Intel INDE Media Pack, discontinued): reports
// the progress of a MediaComposer job. The calls come from the job's worker thread.
package com.intel.inde.mp;

public interface IProgressListener {
    void onMediaStart();

    /** progress runs from 0 to 1. */
    void onMediaProgress(float progress);

    void onMediaDone();

    void onMediaPause();

    void onMediaStop();

    void onError(Exception exception);
}
