/*
 * Exercises the login screen under Robolectric. The flows are first-run license acceptance and org
 * picking, password login and its failure dialogs, token links, usernames kept per org, org ids
 * passed in intents, web sign-in, and state kept across rotation. Screens that the login activity
 * starts are built by hand from its recorded intents, and their results are fed back through the
 * shadow.
 */
package epic.mychart.android.library.prelogin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import epic.mychart.android.library.R;
import epic.mychart.android.library.springboard.MainActivity;
import epic.mychart.android.library.utilities.ContextHelper;
import epic.mychart.android.library.utilities.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends LoginTestSupport {
    private static void assertOpened(Activity activity, Class<?> screen) {
        // Consumes the next started intent, so a second call checks the intent after it.
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstStartAcceptsEulaAndRemembersChosenOrgs() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, launcherIntent()).setup();
        LoginActivity activity = controller.get();
        // A clean first launch starts the license screen before anything else.
        Intent eulaIntent = shadowOf(activity).getNextStartedActivity();
        EulaActivity eula = Robolectric.buildActivity(EulaActivity.class, eulaIntent).setup().get();
        eula.findViewById(R.id.wp_eula_accept).performClick();
        // The login screen is paused and stopped while the license screen is open, and resumed
        // only after the provider list returns.
        controller.pause().stop();
        shadowOf(activity).receiveResult(eulaIntent, shadowOf(eula).getResultCode(), null);

        Intent providersIntent = shadowOf(activity).getNextStartedActivity();
        PreferredProvidersActivity providers = Robolectric.buildActivity(PreferredProvidersActivity.class, providersIntent).setup().get();
        ListView list = providers.findViewById(R.id.wp_providers_list);
        waitFor(() -> list.getAdapter() != null);
        // Picks list rows 0 and 2. The pager must then hold exactly those two orgs, with one
        // indicator dot each, and show the first.
        list.setItemChecked(0, true);
        list.setItemChecked(2, true);
        providers.findViewById(R.id.wp_providers_done).performClick();
        shadowOf(activity).receiveResult(providersIntent, Activity.RESULT_OK, shadowOf(providers).getResultIntent());
        controller.start().resume();
        waitFor(() -> pager(activity).getAdapter() != null);
        assertEquals(2, pager(activity).getAdapter().getCount());
        assertEquals(2, ((ViewGroup)activity.findViewById(R.id.Login_IndicatorContainer)).getChildCount());
        assertEquals("Northwind Health", activity.getTitle().toString());

        // A second launch starts nothing, which shows that the license acceptance and the org
        // choice were remembered.
        LoginActivity next = launch(launcherIntent()).get();
        assertNull(shadowOf(next).getNextStartedActivity());
        assertEquals(2, pager(next).getAdapter().getCount());
        page(next, "Old Town Clinic");
    }

    @Test
    public void decliningEulaClosesTheApp() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, launcherIntent()).setup();
        Intent eulaIntent = shadowOf(controller.get()).getNextStartedActivity();
        EulaActivity eula = Robolectric.buildActivity(EulaActivity.class, eulaIntent).setup().get();
        eula.findViewById(R.id.wp_eula_decline).performClick();
        shadowOf(controller.get()).receiveResult(eulaIntent, shadowOf(eula).getResultCode(), null);
        // Declining the license must finish the login activity.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void passwordLoginOpensHomeScreen() throws Exception {
        chooseOrgs("NWH", "CVC-1");
        LoginActivity activity = launch(launcherIntent()).get();
        logIn(page(activity, "Northwind Health"), "alice", "apple1");
        waitFor(activity::isFinishing);
        Intent home = shadowOf(activity).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // The home screen's status line names the user, the org and the shown patient.
        assertEquals("Signed in as alice at Northwind Health. Showing Alice Smith.", ((TextView)main.findViewById(R.id.wp_main_signed_in)).getText().toString());
    }

    @Test
    public void loginFailuresAreHandledByKind() throws Exception {
        chooseOrgs("NWH", "OTC");
        LoginActivity activity = launch(launcherIntent()).get();
        // A username of one space is rejected as empty.
        logIn(page(activity, "Northwind Health"), " ", "apple1");
        dialog("Enter your Username.").dismiss();
        logIn(page(activity, "Northwind Health"), "alice", "");
        dialog("Enter your Password.").dismiss();
        // Failing the local input checks leaves no session token.
        assertNull(ContextHelper.getToken());
        logIn(page(activity, "Northwind Health"), "bob", "banana2");
        // An expired password gets its own dialog.
        dialog("Your password has expired").dismiss();
        logIn(page(activity, "Northwind Health"), "alice", "wrong");
        // A wrong password offers Try Again; the negative button opens the org's reset-password
        // web page.
        assertEquals("Try Again", ((AlertDialog)dialog("The Username or Password you entered is incorrect.")).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        press("The Username", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("WebViewActivity#url").endsWith("/org/NWH/resetpassword?action=ResetPassword"));
        // After two dialogs for wrong passwords, the third wrong attempt opens the account
        // management page instead.
        logIn(page(activity, "Northwind Health"), "alice", "wrong");
        dialog("The Username").dismiss();
        logIn(page(activity, "Northwind Health"), "alice", "wrong");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertOpened(activity, AccountManagementWebViewActivity.class);

        // The next org's account triggers an update-required dialog, whose positive button opens
        // this package's store listing.
        activity.findViewById(R.id.Login_RightArrow).performClick();
        logIn(page(activity, "Old Town Clinic"), "dave", "date4");
        press("Update the app", DialogInterface.BUTTON_POSITIVE);
        assertEquals(Uri.parse("market://details?id=epic.mychart.android.library"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void tokenLinkLogsInOnlyWhenComplete() throws Exception {
        chooseOrgs("NWH", "OTC");
        launch(launcherIntent());
        // A link without an auth token only selects its org's page and logs nobody in.
        Intent partial = new Intent(Intent.ACTION_VIEW, Uri.parse("mychart://tokenlogin?username=alice&orgid=OTC"));
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, partial).setup().get();
        assertEquals("Old Town Clinic", activity.getTitle().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A link with a username, token and org logs in and opens home.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mychart://tokenlogin?username=alice&authtoken=link-alice-1&orgid=NWH"));
        LoginActivity linked = Robolectric.buildActivity(LoginActivity.class, link).setup().get();
        waitFor(linked::isFinishing);
        assertOpened(linked, MainActivity.class);
        assertEquals("alice", ContextHelper.getUsername());
    }

    @Test
    public void switchingOrgsKeepsEachOrgsUsername() throws Exception {
        chooseOrgs("NWH", "OTC");
        LoginActivity activity = launch(launcherIntent()).get();
        ((TextView)page(activity, "Northwind Health").findViewById(R.id.wp_login_username)).setText("alice");
        // Moving right shows the second org with its dot filled; the usernames typed on each page
        // are kept per org.
        activity.findViewById(R.id.Login_RightArrow).performClick();
        assertEquals(1, pager(activity).getCurrentItem());
        assertEquals("Old Town Clinic", activity.getTitle().toString());
        ImageView dot = (ImageView)((ViewGroup)activity.findViewById(R.id.Login_IndicatorContainer)).getChildAt(1);
        assertEquals(R.drawable.wp_dot_indicator_full, shadowOf(dot.getDrawable()).getCreatedFromResId());
        ((TextView)page(activity, "Old Town Clinic").findViewById(R.id.wp_login_username)).setText("dave");
        pager(activity).setCurrentItem(0);
        assertEquals("alice", activity.getSavedUsername(activity.servers.get(0)));
        assertEquals("dave", activity.getSavedUsername(activity.servers.get(1)));

        // The first switch-org tap shows an onboarding overlay that a tap dismisses; the next tap
        // opens the provider picker.
        activity.switchOrgButton.performClick();
        View onboarding = activity.findViewById(R.id.Switch_Organizations_Onboarding);
        assertEquals(View.VISIBLE, onboarding.getVisibility());
        onboarding.performClick();
        assertEquals(View.GONE, onboarding.getVisibility());
        activity.switchOrgButton.performClick();
        assertOpened(activity, PreferredProvidersActivity.class);
    }

    @Test
    public void pendingOrgsOpenTheirPageOrAPicker() throws Exception {
        chooseOrgs("NWH", "OTC");
        ActivityController<LoginActivity> controller = launch(launcherIntent());
        // The orgId extra matches regardless of case, so "otc" opens that org's page.
        LoginActivity activity = launch(launcherIntent().putExtra("orgId", "otc")).get();
        assertEquals("Old Town Clinic", activity.getTitle().toString());

        // An id outside the chosen orgs shows a picker; choosing its first entry adds that org to
        // the saved list, which is stored joined with ^.
        activity = launch(launcherIntent().putExtra("orgId", "CVC")).get();
        AlertDialog picker = (AlertDialog)ShadowDialog.getLatestDialog();
        picker.getListView().performItemClick(null, 0, 0);
        assertEquals("Contoso Valley Clinic", activity.getTitle().toString());
        assertEquals("NWH^OTC^CVC-1", PreferenceUtil.getString("SavedOrgList", ""));

        // With reselectPending set, restarting the activity reloads the saved list, which now
        // holds one org.
        PreferenceUtil.putString("SavedOrgList", "NWH");
        LoginActivity.reselectPending = true;
        controller.pause().stop().start().resume();
        assertEquals(1, pager(controller.get()).getAdapter().getCount());

        // A token link for an org not in the saved list keeps the current page and offers that org
        // in a picker.
        activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("mychart://tokenlogin?orgid=OTC"))).get();
        assertEquals("Northwind Health", activity.getTitle().toString());
        assertEquals("Old Town Clinic", ((AlertDialog)ShadowDialog.getLatestDialog()).getListView().getAdapter().getItem(0));
    }

    @Test
    public void webSignInPageLogsInWithItsToken() throws Exception {
        chooseOrgs("CVC-1", "NWH");
        LoginActivity activity = launch(launcherIntent()).get();
        View page = page(activity, "Contoso Valley Clinic");
        // Web sign-in loads a page in the embedded web view, and once it finishes loading the menu
        // gains a home item.
        page.findViewById(R.id.wp_login_web_button).performClick();
        WebView webView = page.findViewById(R.id.wp_login_webview);
        String signInUrl = shadowOf(webView).getLastLoadedUrl();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageFinished(webView, signInUrl);
        shadowOf(getMainLooper()).idle();
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.wp_webview_home));

        // An outside link is intercepted and opened only after a confirmation dialog; back then
        // hides the web view.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://help.example.org/"));
        press("This link opens", DialogInterface.BUTTON_POSITIVE);
        assertEquals(Uri.parse("https://help.example.org/"), shadowOf(activity).getNextStartedActivity().getData());
        activity.onBackPressed();
        assertEquals(View.GONE, webView.getVisibility());

        page.findViewById(R.id.wp_login_web_button).performClick();
        // Stands in for submitting the sign-in form: the server's redirect target is read without
        // following it, then loaded so the client sees the signed-in page.
        HttpURLConnection connection = (HttpURLConnection)new URL(signInUrl.replace("weblogin", "websignin?username=carol&password=cherry3")).openConnection();
        connection.setInstanceFollowRedirects(false);
        String loggedIn = connection.getHeaderField("Location");
        webView.loadUrl(loggedIn);
        client.onPageFinished(webView, loggedIn);
        waitFor(activity::isFinishing);
        assertEquals("carol", ContextHelper.getUsername());
    }

    @Test
    public void rotationKeepsStateAndALiveSessionOpensHome() throws Exception {
        chooseOrgs("NWH", "OTC");
        ActivityController<LoginActivity> controller = launch(launcherIntent());
        TextView username = page(controller.get(), "Northwind Health").findViewById(R.id.wp_login_username);
        username.setText("alice");
        // A landscape change keeps the typed username, and a full recreate must rebuild both pages
        // and restore it.
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        assertEquals("alice", username.getText().toString());
        controller.recreate();
        shadowOf(getMainLooper()).idle();
        LoginActivity recreated = controller.get();
        assertEquals(2, pager(recreated).getAdapter().getCount());
        assertEquals("alice", ((TextView)page(recreated, "Northwind Health").findViewById(R.id.wp_login_username)).getText().toString());

        logIn(page(recreated, "Northwind Health"), "alice", "apple1");
        waitFor(recreated::isFinishing);
        // With a live session, a new login activity finishes during create and opens home
        // directly.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, launcherIntent()).create().get();
        assertTrue(again.isFinishing());
        assertOpened(again, MainActivity.class);
    }
}
