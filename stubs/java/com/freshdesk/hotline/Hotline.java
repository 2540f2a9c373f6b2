// Stand-in for com.freshdesk.hotline.Hotline (Freshdesk Hotline support chat SDK, retired). There
// is no chat service behind it: the user details and push token are only kept, no conversation
// exists (so nothing is unread), and the FAQ and chat screens are not available.
package com.freshdesk.hotline;

import android.content.Context;
import android.util.Log;

public class Hotline {

    private static final String TAG = "Hotline";
    private static Hotline instance;

    private HotlineUser user = new HotlineUser();
    private String gcmRegistrationToken;

    private Hotline() {
    }

    public static synchronized Hotline getInstance(Context context) {
        if (instance == null) {
            instance = new Hotline();
        }
        return instance;
    }

    /** The user to fill in and hand back through updateUser. */
    public HotlineUser getUser() {
        return user;
    }

    public void updateUser(HotlineUser user) {
        this.user = user;
    }

    public void updateGcmRegistrationToken(String token) {
        this.gcmRegistrationToken = token;
    }

    public void getUnreadCountAsync(UnreadCountCallback callback) {
        callback.onResult(HotlineCallbackStatus.STATUS_SUCCESS, 0);
    }

    /** Forgets the user, as after a sign-out. */
    public static void clearUserData(Context context) {
        getInstance(context).user = new HotlineUser();
        getInstance(context).gcmRegistrationToken = null;
    }

    public static void showFAQs(Context context) {
        Log.w(TAG, "Hotline FAQs are not available in this build");
    }

    public static void showConversations(Context context) {
        Log.w(TAG, "Hotline conversations are not available in this build");
    }
}
