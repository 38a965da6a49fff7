/*
 * Declares callbacks for when a secondary login for an org fails or when its stored credential
 * expires, with a small request object that carries the org id.
 */
package epic.mychart.android.library.prelogin;

public interface SecondaryLoginHandler {
    enum SecondaryCredentialType {
        PASSWORD
    }

    class SecondaryLoginRequest {
        /**
         * Package-private, so only classes in this package can read it.
         */
        final String orgId;

        SecondaryLoginRequest(String orgId) {
            this.orgId = orgId;
        }
    }

    void onSecondaryLoginFailed(SecondaryLoginRequest request, WebServer server);

    void onCredentialExpired(SecondaryLoginRequest request, SecondaryCredentialType type);
}
