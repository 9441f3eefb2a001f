package com.google.firebase.dynamiclinks;

import android.net.Uri;

/** Stand-in for the deep link that opened the app: see FirebaseDynamicLinks. */
public class PendingDynamicLinkData {
    private final Uri link;

    public PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
