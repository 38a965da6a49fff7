/*
 * Holds the signed-in session in static fields: the org's server, username, token and user
 * account, all replaced together by setSession.
 */
package epic.mychart.android.library.utilities;

import com.epic.patientengagement.core.session.IPEUser;

import epic.mychart.android.library.prelogin.WebServer;

public class ContextHelper {
    private static WebServer organization;
    private static String username;
    private static String token;
    private static IPEUser user;

    /**
     * Passing nulls ends the session, because the utilities here treat a null token as signed out.
     */
    public static void setSession(WebServer server, String name, String sessionToken, IPEUser account) {
        organization = server;
        username = name;
        token = sessionToken;
        user = account;
    }

    public static String getUsername() {
        return username;
    }

    public static String getToken() {
        return token;
    }

    /**
     * Returns null when no org is set, so a per-org preference key built from it ends in the text
     * "null".
     */
    public static String getCurrentOrganization() {
        return organization == null ? null : organization.getOrgId();
    }

    public static String getOrganizationName() {
        return organization == null ? null : organization.getName();
    }

    public static IPEUser getCurrentUser() {
        return user;
    }
}
