/*
 * Process-wide holder for one pending org id, which callers set and read and which reset clears.
 */
package epic.mychart.android.library.pushnotifications;

public class PushRegistrar {
    private static final PushRegistrar instance = new PushRegistrar();
    private String pendingOrg;

    public static PushRegistrar getInstance() {
        return instance;
    }

    public String getPendingOrg() {
        return pendingOrg;
    }

    public void setPendingOrg(String orgId) {
        pendingOrg = orgId;
    }

    public void reset() {
        pendingOrg = null;
    }
}
