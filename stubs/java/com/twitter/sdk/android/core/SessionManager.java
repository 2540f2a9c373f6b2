// Stand-in for com.twitter.sdk.android.core.SessionManager (Twitter Kit, retired): holds the
// active session.
package com.twitter.sdk.android.core;

public class SessionManager<T> {

    private T activeSession;

    public void setActiveSession(T session) {
        this.activeSession = session;
    }
}
