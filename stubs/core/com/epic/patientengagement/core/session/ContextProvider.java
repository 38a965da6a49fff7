// Stand-in for the maker's core library (not served): the signed-in user context and the theme of its organization.
package com.epic.patientengagement.core.session;

public class ContextProvider {
    private static final ContextProvider instance = new ContextProvider();
    private static IPETheme currentTheme;
    private UserContext userContext;

    public static ContextProvider get() {
        return instance;
    }

    public static IPETheme getCurrentTheme() {
        return currentTheme;
    }

    /**
     * Sets the signed-in user context and its theme; nulls end the session.
     */
    public void setContext(UserContext context, IPETheme theme) {
        userContext = context;
        currentTheme = theme;
    }

    /**
     * Returns the signed-in context when it belongs to the given organization and user, else null.
     */
    public UserContext getUserContext(String organizationId, IPEUser user) {
        if (userContext != null && userContext.organizationId.equals(organizationId) && userContext.getUser() == user) {
            return userContext;
        }
        return null;
    }
}
