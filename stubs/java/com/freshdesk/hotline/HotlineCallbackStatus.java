// Stand-in for com.freshdesk.hotline.HotlineCallbackStatus (Freshdesk Hotline SDK, retired).
package com.freshdesk.hotline;

public enum HotlineCallbackStatus {
    STATUS_SUCCESS
}
