/*
 * Process-wide holder for one pending URL. It derives the orgid query parameter from that URL and,
 * when the URL's host is tokenlogin, returns the query string as login data. clear drops the URL.
 */
package epic.mychart.android.library.pushnotifications;

import android.net.Uri;

public class PendingLinkStore {
    private static final PendingLinkStore instance = new PendingLinkStore();
    private String pendingUrl;

    public static PendingLinkStore getInstance() {
        return instance;
    }

    public void setPendingUrl(String url) {
        pendingUrl = url;
    }

    public String getPendingUrl() {
        return pendingUrl;
    }

    public String getPendingOrgId() {
        return pendingUrl == null ? null : Uri.parse(pendingUrl).getQueryParameter("orgid");
    }

    public String getPendingLoginData() {
        Uri uri = pendingUrl == null ? null : Uri.parse(pendingUrl);
        // For a URL with host tokenlogin, the whole query string is returned. Any other host, or
        // no URL at all, gives null.
        return uri != null && "tokenlogin".equals(uri.getHost()) ? uri.getQuery() : null;
    }

    public void clear() {
        pendingUrl = null;
    }
}
