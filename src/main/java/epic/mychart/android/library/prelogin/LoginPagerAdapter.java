/*
 * Supplies one inflated login page per server to a ViewPager and binds each page to its WebServer.
 * Binding covers the header, the remembered username, field labels, the native form or a web-login
 * button, a secondary login button and an embedded WebView. Live pages are kept in a SparseArray
 * keyed by position. Every helper that takes a position works only on pages that are currently
 * instantiated, and does nothing or returns false for the others. Returning POSITION_NONE means
 * refreshPages rebuilds every page, and each rebuilt page rebinds from the servers list given to
 * the constructor.
 */
package epic.mychart.android.library.prelogin;

import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import epic.mychart.android.library.R;
import epic.mychart.android.library.dialogs.MessageDialogUtil;
import epic.mychart.android.library.utilities.BiometricUtil;
import epic.mychart.android.library.utilities.CredentialStore;
import epic.mychart.android.library.utilities.SecurityPreferences;

public class LoginPagerAdapter extends PagerAdapter {
    private final LoginActivity activity;
    private final List<WebServer> servers;
    /**
     * Holds the pages currently attached to the pager, keyed by position. Entries are added in
     * instantiateItem and removed in destroyItem.
     */
    private final SparseArray<View> pages = new SparseArray<>();

    public LoginPagerAdapter(LoginActivity activity, List<WebServer> servers) {
        this.activity = activity;
        this.servers = servers;
    }

    @Override
    public int getCount() {
        return servers.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as the key object, so the two match by
        // identity.
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE marks every existing page as stale. notifyDataSetChanged then destroys and
        // re-instantiates all pages instead of keeping their old bindings.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = LayoutInflater.from(activity).inflate(R.layout.wp_login_page, container, false);
        container.addView(page);
        // The page must be registered before updatePageServer runs, because that method looks the
        // page up by position and returns early when it is missing.
        pages.put(position, page);
        updatePageServer(position, servers.get(position));
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View)object);
        // Removes the entry only if it still maps to this view. This guards against dropping a
        // newer view that was already stored for the same position.
        if (pages.get(position) == object) {
            pages.remove(position);
        }
    }

    public void refreshPages() {
        notifyDataSetChanged();
    }

    public void reloadPage(int position) {
        // Positions past the end of the list, for example after it shrank, are ignored.
        if (position < servers.size()) {
            updatePageServer(position, servers.get(position));
        }
    }

    /**
     * Binds the page to the server. The username is set before the activity watches it, so only typing is
     * remembered as the org's username.
     */
    public void updatePageServer(int position, WebServer server) {
        View page = pages.get(position);
        // A page that is not instantiated yet gets bound later by instantiateItem.
        if (page == null) {
            return;
        }
        ((TextView)page.findViewById(R.id.wp_login_header)).setText(server.getName());
        EditText username = page.findViewById(R.id.wp_login_username);
        EditText password = page.findViewById(R.id.wp_login_password);
        username.removeTextChangedListener(activity);
        username.setText(activity.getSavedUsername(server));
        username.setHint(server.getUsernameLabel(activity));
        username.addTextChangedListener(activity);
        password.setHint(server.getPasswordLabel(activity));
        // Sets the login button's dimmed state from the restored username. The text was set while
        // the activity's watcher was detached, so the watcher did not report it.
        setUsernameEntered(position, username.length() > 0);

        View form = page.findViewById(R.id.wp_login_form);
        View webButton = page.findViewById(R.id.wp_login_web_button);
        // Exactly one of the native form and the web-login button is visible, chosen by the
        // server's webLogin flag.
        form.setVisibility(server.hasWebLogin() ? View.GONE : View.VISIBLE);
        webButton.setVisibility(server.hasWebLogin() ? View.VISIBLE : View.GONE);
        // The click handler passes the EditTexts themselves, so the login sees whatever the user
        // has typed by the time of the click.
        page.findViewById(R.id.wp_login_button).setOnClickListener(view -> activity.attemptLogin(server, username, password));

        // The method is read at bind time and captured by the click handler below. Changes to
        // fingerprint or passcode settings therefore take effect only after the page is rebound.
        LoginActivity.SecondaryLoginMethod method = getSecondaryLoginMethod(server);
        Button secondaryButton = page.findViewById(R.id.wp_login_secondary_button);
        secondaryButton.setVisibility(method == LoginActivity.SecondaryLoginMethod.UNKNOWN ? View.GONE : View.VISIBLE);
        // Every method other than fingerprint labels the button for passcode. For UNKNOWN the
        // button is hidden anyway.
        secondaryButton.setText(method == LoginActivity.SecondaryLoginMethod.FINGERPRINT ? R.string.wp_login_use_fingerprint : R.string.wp_login_use_passcode);
        secondaryButton.setOnClickListener(view -> {
            LoginFragment fragment = LoginFragment.newInstance(server, method);
            activity.setHostFragment(fragment);
            fragment.show(activity.getSupportFragmentManager(), null);
        });

        WebView webView = page.findViewById(R.id.wp_login_webview);
        webButton.setOnClickListener(view -> {
            webButton.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            // The web login address is the server URL with weblogin appended and no separator in
            // between.
            webView.loadUrl(server.getUrl() + "weblogin");
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Pages off the org's site open in the browser once the user confirms.
                if (url.startsWith(server.getUrl())) {
                    return false;
                }
                // The URL is parked on the activity, which is passed as the dialog's last argument
                // so it can act on the user's answer. Returning true keeps the WebView from
                // loading the URL itself.
                activity.setPendingUrl(url);
                MessageDialogUtil.showConfirmationDialog(activity, R.string.wp_login_leave_title, R.string.wp_login_leave_message, R.string.wp_generic_yes, R.string.wp_generic_no, activity);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The org's sign-in ends on its SAML logged-in page, whose token logs in.
                if (LoginActivity.isSamlLoggedIn(view)) {
                    // The username and authtoken come from the finished page's query string.
                    // Either one is null if its parameter is absent.
                    Uri uri = Uri.parse(url);
                    // Hides the WebView and restores the web button before handing the credentials
                    // to the activity.
                    showHome(position);
                    activity.loginWithCredentials(server, uri.getQueryParameter("username"), uri.getQueryParameter("authtoken"), false);
                } else {
                    // Any other finished page is handed to the activity's lock handling with true.
                    // showHome passes false for the same WebView when it hides it.
                    activity.handleWebViewLock(view, true);
                }
            }
        });
    }

    /**
     * Returns UNKNOWN unless the org has a saved password that has not been rejected. Fingerprint
     * wins when the user enabled it for the org, the server does not disable it and the device
     * supports it. Otherwise the result is passcode if enabled, else UNKNOWN. For example, a saved
     * password with fingerprint enabled, the server's fingerprintDisabled set to true and passcode
     * enabled yields PASSCODE.
     */
    private LoginActivity.SecondaryLoginMethod getSecondaryLoginMethod(WebServer server) {
        String orgId = server.getOrgId();
        if (!CredentialStore.hasSavedPassword(orgId) || CredentialStore.isSavedPasswordRejected(orgId)) {
            return LoginActivity.SecondaryLoginMethod.UNKNOWN;
        }
        if (SecurityPreferences.isFingerprintEnabled(orgId) && !server.isFingerprintLoginDisabled() && BiometricUtil.isFingerprintSupported(activity)) {
            return LoginActivity.SecondaryLoginMethod.FINGERPRINT;
        }
        return SecurityPreferences.isPasscodeEnabled(orgId) ? LoginActivity.SecondaryLoginMethod.PASSCODE : LoginActivity.SecondaryLoginMethod.UNKNOWN;
    }

    public void selectPage(int position) {
        View page = pages.get(position);
        if (page != null) {
            page.findViewById(R.id.wp_login_username).requestFocus();
        }
    }

    /**
     * Clears the password of a page being left, so it does not stay filled in on a page the user
     * has swiped away from.
     */
    public void deselectPage(int position) {
        View page = pages.get(position);
        if (page != null) {
            ((EditText)page.findViewById(R.id.wp_login_password)).setText("");
        }
    }

    public void setKeyboardVisible(boolean visible, int position) {
        View page = pages.get(position);
        if (page != null) {
            View username = page.findViewById(R.id.wp_login_username);
            InputMethodManager keyboard = activity.getSystemService(InputMethodManager.class);
            if (visible) {
                keyboard.showSoftInput(username, 0);
            } else {
                keyboard.hideSoftInputFromWindow(username.getWindowToken(), 0);
            }
        }
    }

    public void setPageEnabled(int position, boolean enabled) {
        View page = pages.get(position);
        if (page != null) {
            // Only these five controls are toggled. The header and the WebView keep their state.
            for (int id : new int[] {R.id.wp_login_username, R.id.wp_login_password, R.id.wp_login_button, R.id.wp_login_secondary_button, R.id.wp_login_web_button}) {
                page.findViewById(id).setEnabled(enabled);
            }
        }
    }

    public void setPageAccessible(int position, boolean accessible) {
        View page = pages.get(position);
        if (page != null) {
            // NO_HIDE_DESCENDANTS hides the page and all of its children from accessibility
            // services.
            page.setImportantForAccessibility(accessible ? View.IMPORTANT_FOR_ACCESSIBILITY_AUTO : View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    public void setUsernameEntered(int position, boolean entered) {
        View page = pages.get(position);
        if (page != null) {
            // Half opacity is the only change here. The button stays enabled and clickable.
            page.findViewById(R.id.wp_login_button).setAlpha(entered ? 1f : 0.5f);
        }
    }

    public boolean isWebViewShown(int position) {
        View page = pages.get(position);
        // A page that is not instantiated counts as not showing its WebView.
        return page != null && page.findViewById(R.id.wp_login_webview).getVisibility() == View.VISIBLE;
    }

    /**
     * Hands the WebView to the activity's lock handling with false, then hides it and shows the
     * web button again. The WebView's history is left as it is.
     */
    public void showHome(int position) {
        View page = pages.get(position);
        if (page == null) {
            return;
        }
        WebView webView = page.findViewById(R.id.wp_login_webview);
        activity.handleWebViewLock(webView, false);
        webView.setVisibility(View.GONE);
        page.findViewById(R.id.wp_login_web_button).setVisibility(View.VISIBLE);
    }

    /**
     * Returns true when it handled the back action, either by stepping back in the WebView's
     * history or by closing the WebView when there is no history. Returns false when no WebView is
     * showing, so the caller can handle back itself.
     */
    public boolean goBack(int position) {
        if (!isWebViewShown(position)) {
            return false;
        }
        // The page is non-null here because isWebViewShown returned true for it.
        WebView webView = pages.get(position).findViewById(R.id.wp_login_webview);
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            showHome(position);
        }
        return true;
    }
}
