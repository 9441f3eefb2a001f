package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Firebase Dynamic Links, a retired service: the short link is built here from the
 * domain prefix, with the deep link as its link parameter. The app and social parameters are
 * taken and not used.
 */
public class DynamicLink {
    public static class Builder {
        private Uri link;
        private String domainUriPrefix;

        public Builder setLink(Uri link) { this.link = link; return this; }
        public Builder setDomainUriPrefix(String prefix) { this.domainUriPrefix = prefix; return this; }
        public Builder setAndroidParameters(AndroidParameters parameters) { return this; }
        public Builder setSocialMetaTagParameters(SocialMetaTagParameters parameters) { return this; }
        public Builder setIosParameters(IosParameters parameters) { return this; }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            // Built at once, with no call to a service. This link is the domain prefix carrying
            // the whole deep link as its link parameter, unlike the short code the service
            // returns.
            Uri shortLink = Uri.parse(domainUriPrefix).buildUpon().appendQueryParameter("link", link.toString()).build();
            return new Task<>(new ShortDynamicLink(shortLink), null);
        }
    }

    public static class AndroidParameters {
        public static class Builder {
            public Builder(String packageName) {}
            public Builder setMinimumVersion(int version) { return this; }
            public AndroidParameters build() { return new AndroidParameters(); }
        }
    }

    public static class IosParameters {
        public static class Builder {
            public Builder(String bundleId) {}
            public Builder setAppStoreId(String id) { return this; }
            public Builder setMinimumVersion(String version) { return this; }
            public IosParameters build() { return new IosParameters(); }
        }
    }

    public static class SocialMetaTagParameters {
        public static class Builder {
            public Builder setTitle(String title) { return this; }
            public Builder setDescription(String description) { return this; }
            public Builder setImageUrl(Uri url) { return this; }
            public SocialMetaTagParameters build() { return new SocialMetaTagParameters(); }
        }
    }
}
