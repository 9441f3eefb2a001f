package com.google.firebase.dynamiclinks;

import android.net.Uri;

/** Stand-in for a built short link: see DynamicLink. */
public class ShortDynamicLink {
    private final Uri shortLink;

    public ShortDynamicLink(Uri shortLink) {
        this.shortLink = shortLink;
    }

    public Uri getShortLink() {
        return shortLink;
    }
}
