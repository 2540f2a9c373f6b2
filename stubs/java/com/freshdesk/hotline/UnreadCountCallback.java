// Stand-in for com.freshdesk.hotline.UnreadCountCallback (Freshdesk Hotline SDK, retired).
package com.freshdesk.hotline;

public interface UnreadCountCallback {
    void onResult(HotlineCallbackStatus status, int unreadCount);
}
