/*
 * Base for Robolectric login tests that gives each test its own local OrgServer and resets the
 * state the app keeps between tests. startServer writes the server's directory URL into
 * preferences and clears the session, pending links, push registration and selected org index. The
 * static helpers drive the UI: choose orgs, launch LoginActivity, find an org's page and its
 * views, log in, then wait for and answer dialogs. Every waiting helper goes through waitFor,
 * which idles the main looper between polls so posted UI work runs while the test waits.
 */
package epic.mychart.android.library.prelogin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.SessionCleaner;
import epic.mychart.android.library.pushnotifications.PendingLinkStore;
import epic.mychart.android.library.pushnotifications.PushRegistrar;
import epic.mychart.android.library.utilities.PreferenceUtil;
import orgserver.OrgServer;

public abstract class LoginTestSupport {
    /**
     * Replaced in every test by startServer and stopped by stopServer.
     */
    protected OrgServer server;

    @Before
    public void startServer() throws Exception {
        server = new OrgServer();
        // The URL carries the port picked for this server, so it differs per test and must be
        // written again each time.
        PreferenceUtil.putString("DirectoryUrl", server.getDirectoryUrl());
        SessionCleaner.clearSession();
        PendingLinkStore.getInstance().clear();
        PushRegistrar.getInstance().reset();
        // A static field, so it would carry over from the previous test unless reset here.
        LoginActivity.selectedOrgIndex = 0;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    public static void waitFor(BooleanSupplier condition) {
        // Up to 500 rounds of idling plus a 10 ms park, roughly five seconds before giving up.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            // Parking gives other threads, such as the server's, time to answer.
            LockSupport.parkNanos(10_000_000);
        }
        // Checked once more, so a condition that turned true in the last round still passes.
        assertTrue(condition.getAsBoolean());
    }

    public static void chooseOrgs(String... orgIds) {
        PreferenceUtil.putBoolean("Preference_EULAAccepted_01", true);
        // Example: chooseOrgs("a", "b") stores "a^b".
        PreferenceUtil.putString("SavedOrgList", String.join("^", orgIds));
    }

    public static Intent launcherIntent() {
        // getLaunchIntentForPackage gives null when the package has no launcher entry.
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("epic.mychart.android.library");
    }

    public static ActivityController<LoginActivity> launch(Intent intent) {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        // Returns only once the pager has an adapter with at least one page; otherwise the
        // assertion fails.
        waitFor(() -> pager(controller.get()).getAdapter() != null && pager(controller.get()).getAdapter().getCount() > 0);
        return controller;
    }

    public static ViewPager pager(LoginActivity activity) {
        return activity.findViewById(R.id.Login_Pager);
    }

    public static View page(LoginActivity activity, String orgName) {
        ViewGroup pager = pager(activity);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            TextView header = child.findViewById(R.id.wp_login_header);
            // isShown skips pages whose header is hidden or detached, so only a visible page's
            // header can match.
            if (header.isShown() && header.getText().toString().equals(orgName)) {
                return child;
            }
        }
        throw new AssertionError("no page for " + orgName);
    }

    public static View find(View view, String text) {
        // Buttons match as well, since they are TextViews; matching is by prefix.
        return find(view, found -> found instanceof TextView && found.isShown() && ((TextView) found).getText().toString().startsWith(text));
    }

    /**
     * Pre-order depth-first: a view is tested before its children, the first match wins, and null
     * means no match.
     */
    public static View find(View view, Predicate<View> wanted) {
        if (wanted.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static Dialog dialog(String text) {
        // Only the newest recorded dialog counts; an older dialog still showing is ignored.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        return ShadowDialog.getLatestDialog();
    }

    public static void press(String dialogText, int button) {
        ((AlertDialog) dialog(dialogText)).getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    public static void logIn(View page, String username, String password) {
        ((TextView)page.findViewById(R.id.wp_login_username)).setText(username);
        ((TextView)page.findViewById(R.id.wp_login_password)).setText(password);
        // Doesn't wait, so callers must await the outcome with dialog or waitFor.
        page.findViewById(R.id.wp_login_button).performClick();
    }
}
