package epic.mychart.android.library.prelogin;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.epic.patientengagement.core.session.IPETheme;
import com.epic.patientengagement.core.utilities.AlertUtil;
import com.epic.patientengagement.core.utilities.AnimationUtil;
import com.epic.patientengagement.core.utilities.StringUtils;
import com.epic.patientengagement.core.utilities.WebUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.dialogs.MessageDialogUtil;
import epic.mychart.android.library.customactivities.PreLoginMyChartActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customviews.LockingViewPager;
import epic.mychart.android.library.general.AppTracker;
import epic.mychart.android.library.general.OrgTheme;
import epic.mychart.android.library.general.SessionCleaner;
import epic.mychart.android.library.general.StartupHelper;
import epic.mychart.android.library.pushnotifications.PendingLinkStore;
import epic.mychart.android.library.pushnotifications.PushRegistrar;
import epic.mychart.android.library.utilities.AuthRefresher;
import epic.mychart.android.library.utilities.BiometricUtil;
import epic.mychart.android.library.utilities.CredentialStore;
import epic.mychart.android.library.utilities.PreferenceUtil;
import epic.mychart.android.library.utilities.ServerListUtil;
import epic.mychart.android.library.utilities.StatusBarHelper;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.LocaleUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Activity to handle login to MyChart.
 */
public class LoginActivity extends PreLoginMyChartActivity
        implements ViewPager.OnPageChangeListener, TextWatcher, ViewTreeObserver.OnGlobalLayoutListener, LoginManager.LoginStateListener
{
    // Enum for SecondaryLoginMethods
    public enum SecondaryLoginMethod
    {
        UNKNOWN(0),
        PASSCODE(1),
        FINGERPRINT(2);

        private int _value;

        SecondaryLoginMethod(int iValue)
        {
            _value = iValue;
        }

        public static SecondaryLoginMethod toSecondaryLoginMethod(int iValue)
        {
            // Return the result that matches the passed value.
            for (SecondaryLoginMethod currentSecondaryLoginMethod : SecondaryLoginMethod.values())
            {
                if (currentSecondaryLoginMethod.getIntValue() == iValue)
                {
                    return currentSecondaryLoginMethod;
                }
            }

            // If none found, return UNKNOWN
            return UNKNOWN;
        }

        int getIntValue()
        {
            return _value;
        }
    }

    /**
     * numeric code used with <code>startActivityForResult(Intent, int)</code>
     */
    private static final int           PROVIDER_SELECTION_REQUEST_CODE         = 2;
    /**
     * numeric code used with <code>startActivityForResult(Intent, int)</code>
     */
    private static final int           EULA_REQUEST_CODE                       = 3;
    /**
     * numeric code used with <code>startActivityForResult(Intent, int)</code>
     */
    private static final int           MAIN_ACTIVITY_REQUEST_CODE              = 4;
    private static final int           LOGIN_REQUEST_CODE                      = 56446;

    /**
     * intent extra containing an ArrayList of the Servers the user can login to
     */
    private static final   String        ARG_EXTRA_SERVERS                          = "mychart.prelogin.LoginActivity.Extras_Preferred_Orgs";
    /**
     * intent extra containing an integer; which organization provider should be selected in the activity
     */
    private static final   String        ARG_EXTRA_SELECTED_ORG                     = "mychart.prelogin.LoginActivity.Extras_Selected_Org";

    /**
     * intent extra containing the username.
     */
    private static final   String        ARG_EXTRA_USERNAME                         = "mychart.prelogin.LoginActivity.Extras_UserName";

    /**
     * Static flag. While it is true, hasServers reports no servers and loadServers shows the org
     * list prompt instead of loading.
     */
    public static boolean reselectPending = false;
    /**
     * Static, so the selection is shared across instances and outlives this activity. Read it
     * through getSelectedOrgIndex, which clamps it to the current list size.
     */
    static int selectedOrgIndex;

    private LoginPagerAdapter pagerAdapter;

    private LockingViewPager loginPager;

    final ArrayList<WebServer> servers = new ArrayList<>();
    String savedOrgList;
    private ViewGroup         indicatorContainer;

    public boolean keyboardVisible;
    private View switchOrgOnboardingView;
    private View leftArrow;
    private View rightArrow;
    private View frameParent;

    /**
     * pending url to be shown after dismissing dialog
     */
    private String pendingUrl;

    /**
     * maps org IDs to the username the user last used to log in to that org
     */
    private final HashMap<String, String> usernamesByOrg = new HashMap<>();

    /**
     * Username from a pending token login
     */
    private String pendingUsername;

    /**
     * Auth token from a pending token login
     */
    private String pendingAuthToken;

    /**
     * Org id from a pending token login
     */
    private String pendingOrgId;

    /**
     * True if MainActivity is starting; false otherwise
     */
    private boolean launchHandled;

    private boolean skipKeypad = false;
    /**
     * true if the state was restored from a saved bundle
     */
    private boolean stateRestored = false;

    public Button switchOrgButton;

    private ColorDrawable startBackgroundDrawable;

    private ColorDrawable endBackgroundDrawable;

    private ObjectAnimator backgroundColorAnimator;

    private ObjectAnimator accentColorAnimator;

    private boolean eulaAccepted = false;
    private           boolean serversReady           = false;

    private           boolean fingerprintAvailable   = false;
    private final AtomicBoolean loginInProgress = new AtomicBoolean(false);
    private          boolean                 menuItemsVisible = true;

    private          View                  passwordView;
    private          SecondaryLoginHandler secondaryCallback;
    private          SecondaryLoginHandler.SecondaryLoginRequest secondaryRequest;
    private          LoginFragment            hostFragment;
    private boolean phonebookServerActive = false;

    /**
     * Returns true if the active page is a WebView page.
     */
    private boolean isWebViewPageShown()
    {
        return pagerAdapter != null && pagerAdapter.isWebViewShown(getSelectedOrgIndex());
    }

    private boolean selectPreferredOrg()
    {
        String openToOrgId = getPreferredOrgId();

        // Now that we have determined which org we're opening to, open it.
        int selectedOrgIndex = findOrgIndex(openToOrgId);
        if (selectedOrgIndex >= 0)
        {
            LoginActivity.selectedOrgIndex = selectedOrgIndex;
            selectOrgPage(LoginActivity.selectedOrgIndex);
            return true;
        }

        return false;
    }

    /**
     * Updates our local copy of servers and which server is selected based on data returned from the intent.
     *
     * @param data The intent.
     */
    private void handleSelectionResult(Intent data)
    {
        if (data == null)
        {
            return;
        }

        //noinspection unchecked
        ArrayList<WebServer> updatedServers = data.getParcelableArrayListExtra(ARG_EXTRA_SERVERS);
        servers.clear();
        if (updatedServers != null)
        {
            servers.addAll(updatedServers);
        }

        // In phonebook mode the first entry is always replaced by the default server, so index 0
        // is reserved for it.
        if (MyChartManager.isEpicSubmittedApp() && WebServer.getServerType() == WebServer.ServerType.CUSTOM_SERVER_PHONEBOOK && servers.size() > 0)
        {
            servers.remove(0);
            servers.add(0, WebServer.getDefaultServer(this));
        }

        // A missing extra selects 0, and negative values are clamped to 0. Values that are too
        // large are clamped later by getSelectedOrgIndex.
        selectedOrgIndex = data.getIntExtra(ARG_EXTRA_SELECTED_ORG, 0);

        if (selectedOrgIndex < 0)
        {
            selectedOrgIndex = 0;
        }

        // The pages are rebuilt only once the data is ready. Before that, loadData picks up the
        // new list.
        if (isDataReady())
        {
            refreshServers();
            pagerAdapter.refreshPages();
        }

        reselectPending = false;
    }

    private void showEula()
    {
        Intent eulaIntent = new Intent(this, EulaActivity.class);
        startActivityForResult(eulaIntent, EULA_REQUEST_CODE);
    }

    private void openMainActivity()
    {
        Intent mainActivityIntent = MyChartManager.getMainActivityIntentInternal(this);
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainActivityIntent);
        finish();
    }

    private void promptForOrg()
    {
        // Without a pending push or link org there is nothing to pick.
        if (TextUtil.isEmpty(getPreferredOrgId()))
        {
            return;
        }

        String openToOrgId = getPreferredOrgId();

        PreloginUtil.showOrgPicker(this, new OrgPickerCallback(this, openToOrgId));
    }

    /**
     * Updates the switch organization Button depending on the current branded state
     */
    private void updateSwitchButton()
    {
        if (!MyChartManager.isBrandedApp() || (MyChartManager.isEpicSubmittedApp() && WebServer.getServerType() == WebServer.ServerType.CUSTOM_SERVER_PHONEBOOK))
        {
            switchOrgButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the click listener and text color of the switch organization button
     */
    private void setupSwitchButton()
    {
        switchOrgButton.setOnClickListener(new SwitchOrgClickListener(this));
        switchOrgButton.setTextColor(getContext().getResources().getColor(R.color.wp_Black));
    }

    private void handleLoginResult(Intent pendingResult)
    {
        if (!MyChartManager.isEpicSubmittedApp())
        {
            LocaleUtil.applyLocale(getResources());
        }
        if (passwordView != null)
        {
            passwordView.requestFocus();
        }

        // The same failure cases also fall through to showLoginError, except for
        // MaxAttemptsExceededCanResetPassword, which returns early after opening account
        // management.
        LoginManager.LoginResult result = LoginManager.getResult(pendingResult);
        switch (result)
        {
            // notifySecondaryFailure dereferences secondaryCallback without a null check. The
            // PasswordExpired branch below does check it.
            case SecondaryLoginPasswordChanged:
            case SecondaryLoginInvalidAuthToken:
                notifySecondaryFailure();
                break;
            case PasswordExpired:
                // Saved credentials are removed for the org selected now, which is the page the
                // login was started from.
                WebServer server = servers.get(getSelectedOrgIndex());
                CredentialStore.removeSavedPassword(getContext(), server.getOrgId());
                CredentialStore.removeSecondaryLogin(getContext(), server.getOrgId());
                //If we have a secondary callback, tell it the secondary login failed
                if (secondaryCallback != null && secondaryRequest != null)
                {
                    secondaryCallback.onSecondaryLoginFailed(secondaryRequest, server);
                }

                break;
            case SecondaryLoginPasswordExpired:
                //If we have a secondary callback we need to send them the results of the
                //primary login.
                if (secondaryCallback != null && secondaryRequest != null)
                {
                    secondaryCallback.onCredentialExpired(secondaryRequest, SecondaryLoginHandler.SecondaryCredentialType.PASSWORD);
                }
                break;
            case MaxAttemptsExceededCanResetPassword:
                openAccountManagement(AccountManagementWebViewActivity.AccountAction.ResetPasswordOnMaxPasswordAttemptsExceeded);
                return;
            case SecondaryLoginUnknownError:
            case SecondaryLoginDeviceInActive:
            case SecondaryLoginDeviceNotFound:
                notifySecondaryFailure();
                break;
            default:
                break;
        }
        showLoginError(result);
    }

    private boolean hasPreferredOrgs(Intent pendingOutput)
    {
        if (pendingOutput == null)
        {
            return false;
        }

        ArrayList<WebServer> servers = pendingOutput.getParcelableArrayListExtra(ARG_EXTRA_SERVERS);
        return servers != null && servers.size() > 0;
    }

    /**
     * Returns true if the app is in a valid state for onStart/onResume to proceed with processing.
     */
    private boolean canProceedWithLogin(boolean forceRefreshServerList)
    {
        if (isFinishing())
        {
            return false;
        }

        //If we failed to get the saved org
        if (!ensureSavedOrgList(forceRefreshServerList))
        {
            return false;
        }

        //If MainActivity has been launched, we cannot process any login actions
        if (launchHandled)
        {
            return false;
        }

        // User cannot proceed without accepting the EULA unless self-submitted
        if (!eulaAccepted && !MyChartManager.isSelfSubmittedApp())
        {
            return false;
        }

        if (loginInProgress.get())
        {
            return false;
        }

        return true;
    }

    private boolean ensureSavedOrgList(boolean forceRefresh)
    {
        // Reloads when forced or when nothing is cached. Callers treat an empty list as having no
        // orgs.
        if (forceRefresh || StringUtils.isNullOrEmpty(savedOrgList))
        {
            savedOrgList = ServerListStore.loadSavedOrgList(this);
        }

        // Assumes the store never returns null.
        return savedOrgList.length() > 0;
    }

    private void applyOrgTheme(int selectedOrgIndex)
    {
        if (servers.isEmpty())
        {
            return;
        }

        WebServer selectedServer = servers.get(selectedOrgIndex);
        OrgTheme orgTheme = new OrgTheme(this, selectedServer);

        int updatedBackgroundColor = orgTheme.getActionBarColor();
        int updatedEndBackgroundColor = orgTheme.getBackgroundColor();
        int updatedStatusBarColor = orgTheme.getStatusBarColor();

        StatusBarHelper.setStatusBarColor(this, updatedStatusBarColor);

        if (actionBar != null)
        {
            // On the first call the drawables are created and attached. Later calls animate the
            // existing drawables to the new colors over 300 ms, reusing the previous animator.
            if (startBackgroundDrawable == null)
            {
                startBackgroundDrawable = new ColorDrawable(updatedBackgroundColor);
                endBackgroundDrawable = new ColorDrawable(updatedEndBackgroundColor);

                actionBar.setBackgroundDrawable(startBackgroundDrawable);
                frameParent.setBackground(endBackgroundDrawable);
            }
            else
            {
                backgroundColorAnimator = AnimationUtil.animateColor(startBackgroundDrawable, backgroundColorAnimator, updatedBackgroundColor, 300L);
                backgroundColorAnimator.start();
                accentColorAnimator = AnimationUtil.animateColor(endBackgroundDrawable, accentColorAnimator, updatedEndBackgroundColor, 300L);
                accentColorAnimator.start();
            }
        }

        this.setTitle(selectedServer.getName());
    }

    /**
     * Rebuilds one dot per server, only when there are at least two, and reattaches the adapter.
     * The chosen org is persisted, and the arrows and theme are updated. pageNumber must be a
     * valid index into servers.
     */
    final void selectOrgPage(int pageNumber)
    {
        //noinspection ConstantConditions
        PushRegistrar.getInstance().reset();
        indicatorContainer.removeAllViews();
        if (servers.size() > 1)
        {
            indicatorContainer.setVisibility(View.VISIBLE);
            float scale = getResources().getDisplayMetrics().density;
            int dotPadding = (int)(scale * 2);
            for (int i = 0; i < servers.size(); i++)
            {
                ImageView dot = new ImageView(this);
                if (i == pageNumber)
                {
                    dot.setImageResource(R.drawable.wp_dot_indicator_full);
                }
                else
                {
                    dot.setImageResource(R.drawable.wp_dot_indicator_empty);
                }

                dot.setPadding(dotPadding, dotPadding, dotPadding, dotPadding);
                indicatorContainer.addView(dot);
            }
        }
        else
        {
            indicatorContainer.setVisibility(View.GONE);
        }

        loginPager.setAdapter(pagerAdapter);
        loginPager.setCurrentItem(pageNumber, false);
        PreferenceUtil.putString("PrefOrgId", servers.get(pageNumber).getOrgId());
        updateArrowVisibility(pageNumber, false);
        applyOrgTheme(pageNumber);
    }

    //<editor-fold desc="Lifecycle">
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wp_login);

        StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.wp_Black));

        reselectPending = false;

        phonebookServerActive = WebServer.getServerType() == WebServer.ServerType.CUSTOM_SERVER_PHONEBOOK;

        // The one-shot flag is cleared before the selection screen opens, so it is shown at most
        // once per request.
        if (PreferenceUtil.getBoolean(ServerListUtil.getShowProviderSelectionPrefKey(), false))
        {
            PreferenceUtil.putBoolean(ServerListUtil.getShowProviderSelectionPrefKey(), false);
            showProviderSelection();
        }

        if (isFinishing())
        {
            return;
        }

        // Show the EULA
        eulaAccepted = PreferenceUtil.getBoolean("Preference_EULAAccepted_01", false);
        if (!eulaAccepted && !MyChartManager.isSelfSubmittedApp())
        {
            showEula();
            return;
        }

        //Make sure we have the saved org list before continuing
        if (!ensureSavedOrgList(false))
        {
            showProviderSelection();
            return;
        }

        // Auto-launch is skipped after a restore, unless the restored state shows that
        // MainActivity had already been launched.
        if (ServerListUtil.canAutoLaunchMain() && !shouldStayOnLogin() && (!stateRestored || launchHandled))
        {
            launchHandled = true;
            openMainActivity();
            return;
        }

        launchHandled = false;
    }

    @Override
    protected void onStart()
    {
        // A forced reload, so a list changed in other screens is seen on each start.
        if (canProceedWithLogin(true))
        {
            if (!MyChartManager.isEpicSubmittedApp())
            {
                LocaleUtil.applyLocale(getResources());
            }
            AppTracker.trackAppLaunch();
            StartupHelper.onAppStart();
            BiometricUtil.initialize(this);
        }

        super.onStart();
    }

    @Override
    protected void onResume()
    {
        if (canProceedWithLogin(false))
        {
            AuthRefresher.refreshIfNeeded();

        }
        //If we're supposed to be in the phonebook server mode, we need to create that server
        if (MyChartManager.isEpicSubmittedApp() && WebServer.getServerType() == WebServer.ServerType.CUSTOM_SERVER_PHONEBOOK && !phonebookServerActive)
        {
            phonebookServerActive = true;
            switchOrgButton.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);

            //Replace the first server with the phonebook server
            if (servers.size() > 0)
            {
                servers.remove(0);
                servers.add(0, WebServer.getDefaultServer(this));
                refreshServers();
            }
        }
        //If we're no longer in phonebook mode, we need to remove that server.
        if (MyChartManager.isEpicSubmittedApp() && WebServer.getServerType() != WebServer.ServerType.CUSTOM_SERVER_PHONEBOOK && phonebookServerActive)
        {
            phonebookServerActive = false;
            switchOrgButton.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            servers.clear();
            servers.add(WebServer.getDefaultServer(this));
            ServerListStore.saveServers(servers);
            refreshServers();
        }

        //Set the selected org based on the push link
        if (!TextUtil.isEmpty(PushRegistrar.getInstance().getPendingOrg()))
        {
            if (!selectPreferredOrg())
            {
                promptForOrg();
            }
        }
        super.onResume();

        // Reload the current page.
        if (loginPager != null && pagerAdapter != null && pagerAdapter.getCount() > 0)
        {
            loginPager.setCurrentItem(loginPager.getCurrentItem(), false);
        }

        // This runs after the phonebook and push handling above, so the server list is already
        // final when the pending org is looked up.
        parseTokenLoginUri();

        // A token login is started only when the username, token and org are all present and the
        // org is in the server list. Otherwise the session is cleared.
        if (StringUtils.isNullOrEmpty(pendingUsername) || StringUtils.isNullOrEmpty(pendingAuthToken) || StringUtils.isNullOrEmpty(pendingOrgId) || findServerById(pendingOrgId) == null)
        {
            SessionCleaner.clearSession();
        }
        else
        {
            loginWithCredentials(findServerById(pendingOrgId), pendingUsername, pendingAuthToken, true);
            // The pending fields are cleared so that a later resume does not repeat the same token
            // login.
            pendingOrgId = pendingUsername = pendingAuthToken = null;
        }
    }

    private void hideKeyboardAndOpenMain()
    {
        launchHandled = true;

        // Hide the keyboard
        if (getCurrentFocus() != null)
        {
            ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus()
                                                                                                .getWindowToken(), 0);
        }

        openMainActivity();
    }

    private void notifySecondaryFailure()
    {
        WebServer webServer = servers.get(getSelectedOrgIndex());
        secondaryCallback.onSecondaryLoginFailed(secondaryRequest, webServer);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        dismissHostFragment();
    }
    //</editor-fold>

    @Override
    protected int getScreenType()
    {
        return 4;
    }

    @Override
    protected boolean restoreRetainedState(Object obj)
    {
        return false;
    }

    /**
     * Matches an org by exact id or by id prefix followed by a hyphen, so "abc" finds "abc" or
     * "abc-2" but not "abcd". Returns the first match in list order, or -1 when nothing matches.
     */
    private int findOrgIndex(String targetProviderOrg)
    {
        for (int i = 0; i < servers.size(); i++)
        {
            if (servers.get(i).getOrgId().equals(targetProviderOrg) ||
                    servers.get(i).getOrgId().startsWith(targetProviderOrg + "-"))
            {
                return i;
            }
        }

        return -1;
    }

    //<editor-fold desc="PreLoginMyChartActivity">
    @Override
    protected void loadData()
    {
        if (!isFinishing() && !launchHandled)
        {
            loadServers();
        }
    }

    @Override
    protected boolean isDataReady()
    {
        //If we have pending login data, it needs to wait until the servers are ready
        if (!TextUtil.isEmpty(PendingLinkStore.getInstance().getPendingLoginData()))
        {
            setFingerprintAvailable(false);
            return false;
        }
        return serversReady;
    }

    @Override
    protected boolean hasServers()
    {
        // This stays false while a reselect is pending, even if servers are loaded.
        return servers.size() > 0 && !reselectPending;
    }

    //</editor-fold>

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
        // Reselecting the page that is already selected does nothing.
        if (position == selectedOrgIndex)
        {
            // If they have selected the same page we're already on, that should be ignored.
            return;
        }

        // Make the selected page the same color as the others.  Color the indicator at the new position as a bright color.
        int previouslySelectedPosition = getSelectedOrgIndex();
        //noinspection ConstantConditions
        pagerAdapter.deselectPage(previouslySelectedPosition);
        ImageView indicatorToDim = (ImageView)indicatorContainer.getChildAt(previouslySelectedPosition);
        if (indicatorToDim != null)
        {
            indicatorToDim.setImageResource(R.drawable.wp_dot_indicator_empty);
        }

        selectedOrgIndex = position;
        int positionToBrighten = getSelectedOrgIndex();
        ImageView indicatorToBrighten = (ImageView)indicatorContainer.getChildAt(positionToBrighten);
        if (indicatorToBrighten != null)
        {
            indicatorToBrighten.setImageResource(R.drawable.wp_dot_indicator_full);
        }

        WebServer webServer = servers.get(positionToBrighten);
        //Selecting the correct page causes the server to switch, which needs to be saved
        PreferenceUtil.putString("PrefOrgId", webServer.getOrgId());

        pagerAdapter.selectPage(positionToBrighten);
        pagerAdapter.updatePageServer(positionToBrighten, webServer);
        pagerAdapter.setKeyboardVisible(keyboardVisible, positionToBrighten);
        applyOrgTheme(positionToBrighten);

        // Some servers need every page rebuilt after a switch.
        if (webServer.requiresPageRefresh(this))
        {
            pagerAdapter.refreshPages();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        // Arrows are hidden while a drag or settle is in progress and restored when the pager goes
        // idle. With a single server they are never touched.
        if (servers.size() > 1)
        {
            switch (state)
            {
                case ViewPager.SCROLL_STATE_IDLE:
                    updateArrowVisibility(getSelectedOrgIndex(), false);
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                case ViewPager.SCROLL_STATE_SETTLING:
                    leftArrow.setVisibility(View.INVISIBLE);
                    rightArrow.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config)
    {
        super.onConfigurationChanged(config);
        pagerAdapter.reloadPage(getSelectedOrgIndex());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent pendingOutput)
    {
        super.onActivityResult(requestCode, resultCode, pendingOutput);
        switch (requestCode)
        {
            case MAIN_ACTIVITY_REQUEST_CODE:
                if (MyChartManager.isBrandedApp())
                {
                    refreshMenu();
                }
                break;
            case PROVIDER_SELECTION_REQUEST_CODE:
                // After provider selection the saved list is reloaded. An empty list finishes the
                // activity.
                if (!ensureSavedOrgList(true))
                {
                    finish();
                    return;
                }

                //If the resultCode is cancelled or okay, run processing to update org list and login page
                if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED)
                {
                    handleSelectionResult(pendingOutput);
                }
                break;
            case EULA_REQUEST_CODE:
                if (resultCode == RESULT_OK)
                {
                    eulaAccepted = true;
                    showProviderSelection();
                }
                else if (resultCode == RESULT_CANCELED)
                {
                    finish();
                    return;
                }
                break;
            case LOGIN_REQUEST_CODE:
                handleLoginCallback(resultCode, pendingOutput);
                break;
            default:
                // An unknown request code finishes the activity unless its result carries a
                // non-empty server list.
                if (!hasPreferredOrgs(pendingOutput))
                {
                    finish();
                }
                break;
        }
    }

    private void handleLoginCallback(int resultCode, Intent pendingOutput)
    {
        // Result code 10000 means the login has started. Any code other than OK or 10000 is
        // treated as a failure and routed to handleLoginResult.
        if (resultCode == Activity.RESULT_OK)
        {
            hideLoadingDialog();
            dismissHostFragment();
            loginInProgress.set(false);
            hideKeyboardAndOpenMain();
        }
        else if (resultCode == 10000)
        {
            // Login has started
            loginInProgress.set(true);
        }
        else
        {
            // Dismiss the spinner
            hideLoadingDialog();
            dismissHostFragment();
            loginInProgress.set(false);
            handleLoginResult(pendingOutput);
        }
    }

    private void openAccountManagement(AccountManagementWebViewActivity.AccountAction action)
    {
        Intent intent = AccountManagementWebViewActivity.createIntent(this, servers.get(getSelectedOrgIndex()), action);
        if (intent != null)
        {
            startActivity(intent);
        }
    }

    private void showLoginError(LoginManager.LoginResult errorCode)
    {
        String positiveButtonText = "";
        String negativeButtonText = "";
        int selectedOrgIndex = getSelectedOrgIndex();
        WebServer server = servers.get(selectedOrgIndex);
        String title = errorCode.getErrorTitle(this);
        String message = errorCode.getErrorMessage(this);
        positiveButtonText = getString(R.string.wp_generic_ok);

        //A failed login on a server that supports resetting passwords offers a reset option
        if (errorCode == LoginManager.LoginResult.Failed && !StringUtils.isNullOrEmpty(server.getResetPasswordUrl()))
        {
            message = getString(R.string.wp_alert_message_wrong_password_canresetpassword, server.getUsernameLabel(this), server.getPasswordLabel(this));
            positiveButtonText = getString(R.string.wp_login_alert_tryagain);
            negativeButtonText = getString(R.string.wp_alert_option_reset_password_on_invalid_credentials, server.getPasswordLabel(this));
        }
        else if (errorCode == LoginManager.LoginResult.AppVersionTooLow)
        {
            positiveButtonText = getString(R.string.wp_login_updateinappstore);
            negativeButtonText = getString(R.string.wp_generic_button_title_cancel);
        }


        //If there is no message, just turn orientation back
        if (StringUtils.isNullOrEmpty(message))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            return;
        }

        // Display the error
        AlertUtil.AlertDialogFragment alertFragment = AlertUtil.createAlert(this, server, title, message, false);

        if (!StringUtils.isNullOrEmpty(positiveButtonText))
        {
            alertFragment.setPositiveButton(positiveButtonText, (dialog, which) -> {
                if (errorCode == LoginManager.LoginResult.AppVersionTooLow)
                {
                    ServerListUtil.openAppStore(this);
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            });
        }
        if (!StringUtils.isNullOrEmpty(negativeButtonText))
        {
            alertFragment.setNegativeButton(negativeButtonText, (dialog, which) -> {
                // If the user chose to reset their password on invalid credentials, open the reset password page.
                if (errorCode == LoginManager.LoginResult.Failed)
                {
                    openAccountManagement(AccountManagementWebViewActivity.AccountAction.ResetPassword);
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            });
        }

        alertFragment.show(getSupportFragmentManager(), null);
    }

    /**
     * If we have a token login to process, we need to store the username and security token in case of org selection,
     * multiple server locations, or phonebook loading
     */
    private void parseTokenLoginUri()
    {
        // Check to see if we are coming from a token login. If so consume the variables

        final String pendingUrl = PendingLinkStore.getInstance().getPendingUrl();
        if (StringUtils.isNullOrEmpty(pendingUrl))
        {
            return;
        }

        Uri uri = Uri.parse(pendingUrl);
        if (uri == null)
        {
            return;
        }

        String host = uri.getHost();
        if (TextUtil.isEmpty(host))
        {
            return;
        }

        if (!TextUtil.areEqual(host, "tokenlogin"))
        {
            return;
        }

        Set<String> paramNames = uri.getQueryParameterNames();

        boolean shouldLogin = true;
        String username = null;
        String authToken = null;
        String orgId = null;

        for (String name : paramNames)
        {
            if (TextUtil.areEqual(name, "username"))
            {
                username = Uri.decode(uri.getQueryParameter(name));
            }
            else if (TextUtil.areEqual(name, "authtoken"))
            {
                authToken = Uri.decode(uri.getQueryParameter(name));
            }
            else if (TextUtil.areEqual(name, "orgid"))
            {
                orgId = Uri.decode(uri.getQueryParameter(name));
            }
            else if (TextUtil.areEqual(name, "federatedlogout"))
            {
                // A federatedlogout=true parameter clears the session. The pending values below
                // are still stored if all three are present.
                shouldLogin = !Boolean.parseBoolean(uri.getQueryParameter(name));
            }
        }

        if (!shouldLogin)
        {
            SessionCleaner.clearSession();
        }

        // The link store is cleared only when all three values were found. A partial link stays
        // pending.
        if (StringUtils.isNullOrEmpty(username) || StringUtils.isNullOrEmpty(authToken) || StringUtils.isNullOrEmpty(orgId))
        {
            return;
        }

        pendingUsername = username;
        pendingAuthToken = authToken;
        pendingOrgId = orgId;

        // Clearing the link store also makes isDataReady stop reporting not-ready because of
        // pending login data.
        PendingLinkStore.getInstance().clear();
    }

    /**
     * gets existing servers from a pre-existing server list
     * or the provider selection screen if no servers exist
     */
    @Override
    protected void refreshServers()
    {
        // Uses the cached org list. This returns early during EULA, after MainActivity launch, or
        // during an active login.
        if (!canProceedWithLogin(false))
        {
            return;
        }

        if (servers.size() == 0)
        {
            showProviderSelection();
            // The preferred org is cleared so that a later load does not select an org that no
            // longer exists.
            PreferenceUtil.putString("PrefOrgId", "");
            return;
        }

        //If we have a token login pending we need it to open the right server
        parseTokenLoginUri();

        // Priority order: a token-login org, then a push org (which falls back to the current
        // index), then a link org. An unknown link org opens the org picker.
        if (!StringUtils.isNullOrEmpty(pendingOrgId) && findOrgIndex(pendingOrgId) >= 0)
        {
            selectedOrgIndex = findOrgIndex(pendingOrgId);
            selectOrgPage(selectedOrgIndex);
        }
        // No pending link org: use the preferred org or the current selection.
        else if (TextUtil.isEmpty(PendingLinkStore.getInstance().getPendingOrgId()))
        {
            if (TextUtil.isEmpty(PushRegistrar.getInstance().getPendingOrg()) || !selectPreferredOrg())
            {
                selectOrgPage(getSelectedOrgIndex());
            }
        }
        // A pending link names an org.
        else
        {
            // Open the organization associated with the link.
            int selectedOrgIndex = findOrgIndex(PendingLinkStore.getInstance().getPendingOrgId());
            if (selectedOrgIndex >= 0)
            {
                LoginActivity.selectedOrgIndex = selectedOrgIndex;
                selectOrgPage(LoginActivity.selectedOrgIndex);
            }
            // We didn't find the org associated with the link, so prompt the user to
            // pick an org.
            else
            {
                selectOrgPage(getSelectedOrgIndex());
                promptForOrg();
            }
        }

        // Set only on the paths that get through; the early returns leave serversReady false.
        serversReady = true;
    }

    /**
     * launches the provider selection activity
     */
    public void showProviderSelection()
    {
        // Branded apps don't show the server selection screen unless on the phonebook server.
        if (MyChartManager.isBrandedApp() && WebServer.getServerType() != WebServer.ServerType.CUSTOM_SERVER_PHONEBOOK)
        {
            return;
        }

        Intent orgsIntent = new Intent(this, PreferredProvidersActivity.class);
        stateRestored = false;
        startActivityForResult(orgsIntent, PROVIDER_SELECTION_REQUEST_CODE);
    }

    /**
     * Loads the servers and sets a default process path
     */
    private void loadServers()
    {
        serversReady = false;

        //A branded app that is not on the phonebook server has only one server
        if (MyChartManager.isBrandedApp() && WebServer.getServerType() != WebServer.ServerType.CUSTOM_SERVER_PHONEBOOK)
        {
            reselectPending = false;
            refreshMenu();
            servers.clear();
            servers.add(WebServer.getDefaultServer(this));
            ServerListStore.saveServers(servers);
            refreshServers();
        }
        //else if a reselect is pending, we need to pull up the selection menu
        else if (reselectPending)
        {
            reselectPending = false;

            //Without a saved org list, close the activity
            if (!StringUtils.isNullOrEmpty(savedOrgList))
            {
                // The saved org list is '^'-separated.
                promptOrgList(ServerListUtil.split(savedOrgList, '^'));
            }
            else
            {
                finish();
            }
        }
        else if (servers.size() == 0)
        {
            @SuppressWarnings("unchecked")
            ArrayList<WebServer> orgsWithPP = getIntent().getParcelableArrayListExtra(ARG_EXTRA_SERVERS);
            //If we're in phonebook mode we need to make sure to add it in
            if (orgsWithPP != null && MyChartManager.isEpicSubmittedApp() && WebServer.getServerType() == WebServer.ServerType.CUSTOM_SERVER_PHONEBOOK)
            {
                // In phonebook mode the phonebook server is put at index 0, ahead of the passed
                // orgs, which shifts their indices by one.
                orgsWithPP.add(0, WebServer.getDefaultServer(this));
            }

            // If organizations were passed in, load them.
            if (orgsWithPP != null && !orgsWithPP.isEmpty())
            {
                // Set the flag indicating if we can use fingerprint.
                if (orgsWithPP.size() == 1)
                {
                    updateFingerprintAvailability(orgsWithPP.get(0));
                }

                servers.addAll(orgsWithPP);

                // If the org index from the intent is set to something other than default, use it instead.
                int intentOrgIndex = getIntent().getIntExtra(ARG_EXTRA_SELECTED_ORG, -1);
                // Only a non-negative intent index overrides the static selection. A missing extra
                // (-1) keeps the previous selection, and a negative one is reset to 0.
                if (intentOrgIndex >= 0)
                {
                    LoginActivity.selectedOrgIndex = intentOrgIndex;
                }
                else if (LoginActivity.selectedOrgIndex < 0)
                {
                    LoginActivity.selectedOrgIndex = 0;
                }

                int currentOrgIndex = getSelectedOrgIndex();
                //If we passed in the usernames, we should populate that dictionary
                String passedInUsername = getIntent().getStringExtra(ARG_EXTRA_USERNAME);
                if (!StringUtils.isNullOrEmpty(passedInUsername))
                {
                    // The passed username is attributed to the org at the clamped selected index.
                    usernamesByOrg.put(servers.get(currentOrgIndex).getOrgId(), passedInUsername);
                }

                // Then update the fragment to show these.
                refreshServers();
            }
            else
            {
                if (!StringUtils.isNullOrEmpty(savedOrgList))
                {
                    List<String> orgs = ServerListUtil.split(savedOrgList, '^');
                    if (!orgs.isEmpty())
                    {
                        promptOrgList(orgs);
                    }
                }
            }
        }
        else if (servers.size() > 0)
        {
            refreshServers();
        }
    }

    /**
     * Sets whether fingerprint login is available.
     *
     * @param available Is there a local fingerprint available to use?
     */
    protected void setFingerprintAvailable(boolean available)
    {
        this.fingerprintAvailable = available;
    }

    @Override
    public void onDialogCancelled()
    {
        pendingUrl = "";
    }

    @Override
    public void onDialogConfirmed()
    {
        WebUtil.openUrl(this, pendingUrl);
        pendingUrl = "";
    }

    @Override
    public void onDialogDismissed()
    {
        pendingUrl = "";
    }

    @Override
    public void onBackPressed()
    {
        // Let the current page handle back first
        if (!handleBackInPage())
        {
            super.onBackPressed();
        }
    }

    public void dismissHostFragment()
    {
        if (hostFragment != null)
        {
            hostFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Clamps the shared static index to the last server when the list has shrunk. For example,
     * with 3 servers and index 5, it becomes 2. An empty list leaves the index unchanged, so
     * callers that index into servers must check for an empty list first.
     */
    public int getSelectedOrgIndex()
    {
        // If the size changed
        if (servers.size() > 0 && selectedOrgIndex >= servers.size())
        {
            //Set the selectedOrgIndex back to end of the servers list
            selectedOrgIndex = servers.size() - 1;
        }

        return selectedOrgIndex;
    }

    public LoginFragment getHostFragment()
    {
        return hostFragment;
    }

    protected boolean shouldSkipKeypad()
    {
        return skipKeypad;
    }

    protected boolean isFingerprintAvailable()
    {
        return fingerprintAvailable;
    }

    public void showSwitchOrgOnboarding()
    {
        setOrgPageEnabled(false);
        SwitchOrganizationOnboardingView.show(getContext(), this, switchOrgButton, actionBar);
    }

    @Override
    public void setTitle(CharSequence title)
    {
        super.setTitle(title);

        // Update the Switch Organizations button text
        if (switchOrgButton != null)
        {
            switchOrgButton.setText(R.string.wp_switch_organizations_button);
        }
    }

    public boolean handleBackInPage()
    {
        return pagerAdapter.goBack(getSelectedOrgIndex());
    }

    private String getPreferredOrgId()
    {
        String openToOrgId;

        // Resolve the org from the pending push org.
        String latestPushOrg = PreloginUtil.resolveOrgId(PushRegistrar.getInstance().getPendingOrg());
        if (TextUtil.isEmpty(latestPushOrg))
        {
            openToOrgId = PushRegistrar.getInstance().getPendingOrg();
        }
        else
        {
            openToOrgId = latestPushOrg;
        }

        // Without a push org, the pending link's org.
        if (TextUtil.isEmpty(openToOrgId))
        {
            openToOrgId = PendingLinkStore.getInstance().getPendingOrgId();
        }

        return openToOrgId;
    }

    @Override
    protected Object getRetainedState()
    {
        return null;
    }

    /**
     * Begin pending login with new username/password.
     */
    public void loginWithCredentials(WebServer webServer, String username, String password, boolean silentRefresh)
    {
        applyServerUrl(webServer);
        // getAndSet both tests and claims the single login slot. A second call returns here until
        // handleLoginCallback clears the flag. The server URL is still applied before this check.
        if (loginInProgress.getAndSet(true)) //If there is already a log in pending, we don't need to start one
        {
            return;
        }

        //Prevent rotation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        showLoadingDialog(getString(R.string.wp_loadingdialog_login));
        LoginManager.loginWithToken(this, username, password, webServer, LOGIN_REQUEST_CODE, silentRefresh);
    }

    public void attemptLogin(WebServer selectedServer, TextView usernameView, TextView passwordInput)
    {
        String username = usernameView.getText().toString().trim();
        String password = passwordInput.getText().toString();

        applyServerUrl(selectedServer);

        // The trimmed username is written back, and the password field is always cleared, even
        // when validation fails below.
        usernameView.setText(username);
        passwordInput.setText("");

        // make sure fields are populated and show an error if they're not
        if (TextUtil.isEmpty(username))
        {
            showAlertMessage(R.string.wp_login_emptyfield, 0, false, selectedServer.getUsernameLabel(this));
            return;
        }

        if (TextUtil.isEmpty(password))
        {
            showAlertMessage(R.string.wp_login_emptyfield, 0, false, selectedServer.getPasswordLabel(this));
            return;
        }
        // The empty-field checks come before this, so a validation error never claims the login
        // slot.
        if (loginInProgress.getAndSet(true)) //If there is already a log in pending, we don't need to start one
        {
            return;
        }

        //Save a pointer to the passwordView
        passwordView = passwordInput;

        //Prevent rotation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        showLoadingDialog(getString(R.string.wp_loadingdialog_login));
        LoginManager.login(this, username, password, selectedServer, LOGIN_REQUEST_CODE);
    }

    public void attemptSecondaryLogin(WebServer selectedServer, String username, SecondaryLoginMethod method, String password, SecondaryLoginHandler callback, SecondaryLoginHandler.SecondaryLoginRequest request)
    {
        // With no password, the saved credentials for this org are removed, and the failure goes
        // to the callback passed in.
        if (TextUtil.isEmpty(password))
        {
            //Without a saved password, remove the saved credentials and show an error
            if (method == SecondaryLoginMethod.PASSCODE)
            {
                MessageDialogUtil.showMessage(this,
                        getString(R.string.wp_login_alert_passcode_error));
            }
            else
            {
                MessageDialogUtil.showMessage(this,
                        getString(R.string.wp_login_alert_fingerprint_error));
            }
            CredentialStore.removeSavedPassword(getContext(), selectedServer.getOrgId());
            CredentialStore.removeSecondaryLogin(getContext(), selectedServer.getOrgId());
            //Send failure to callback if possible
            if (callback != null)
            {
                callback.onSecondaryLoginFailed(request, selectedServer);
            }
            return;
        }

        applyServerUrl(selectedServer);
        // The callback and request are stored only after the slot is claimed. A rejected duplicate
        // call therefore keeps the earlier login's callback.
        if (loginInProgress.getAndSet(true)) //If there is already a log in pending, we don't need to start one
        {
            return;
        }

        secondaryCallback = callback;
        secondaryRequest = request;
        //Prevent rotation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        showLoadingDialog(getString(R.string.wp_loadingdialog_login));
        LoginManager.loginWithSecondary(this, username, password, selectedServer, method, LOGIN_REQUEST_CODE);
    }

    private void applyServerUrl(WebServer server)
    {
        MyChartManager.setServerUrl(server.getUrl());
    }

    /**
     * Uses the same exact-or-hyphen-prefix rule as findOrgIndex, but returns the server itself, or
     * null when no server matches.
     */
    private WebServer findServerById(String orgId)
    {
        for (int i = 0; i < servers.size(); i++)
        {
            if (servers.get(i).getOrgId().equals(orgId) ||
                    servers.get(i).getOrgId().startsWith(orgId + "-"))
            {
                return servers.get(i);
            }
        }

        return null;
    }

    public void setOrgPageEnabled(boolean enabled)
    {
        pagerAdapter.setPageEnabled(getSelectedOrgIndex(), enabled);
    }

    public void setPageAccessible(boolean accessible)
    {
        pagerAdapter.setPageAccessible(getSelectedOrgIndex(), accessible);
        if (accessible)
        {
            loginPager.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        }
        else
        {
            loginPager.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // Every username edit is remembered under the current org, so paging keeps each org's own
        // entry.
        usernamesByOrg.put(getCurrentOrgId(), s.toString());
        pagerAdapter.setUsernameEntered(getSelectedOrgIndex(), !StringUtils.isNullOrEmpty(s.toString()));
    }

    private String getCurrentOrgId()
    {
        WebServer currentServer = servers.get(getSelectedOrgIndex());
        return currentServer.getOrgId();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    protected void attachBaseContext(Context base)
    {
        // Only the submitted app forces the stored locale. From API 24 this uses a wrapped
        // context, and on older versions it updates the base context in place.
        if (MyChartManager.isEpicSubmittedApp())
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                super.attachBaseContext(LocaleUtil.wrapContext(base));
            }
            else
            {
                LocaleUtil.updateLocale(base);
                super.attachBaseContext(base);
            }
        }
        else
        {
            super.attachBaseContext(base);
        }
    }

    @Override
    protected void initializeViews()
    {
        loginPager = findViewById(R.id.Login_Pager);
        loginPager.clearOnPageChangeListeners();
        loginPager.addOnPageChangeListener(this);
        // Keeps two pages on each side alive, so adjacent org pages keep their state while the
        // user swipes.
        loginPager.setOffscreenPageLimit(2);

        indicatorContainer = findViewById(R.id.Login_IndicatorContainer);
        switchOrgOnboardingView = findViewById(R.id.Switch_Organizations_Onboarding);

        rightArrow = findViewById(R.id.Login_RightArrow);
        leftArrow = findViewById(R.id.Login_LeftArrow);

        pagerAdapter = new LoginPagerAdapter(this, servers);

        frameParent = findViewById(R.id.Login_FrameParent);
        frameParent.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public static Intent createSelectionIntent(Activity activity, int selectedOrg, ArrayList<WebServer> orgsWithPP)
    {
        Intent intent = createBaseIntent(activity);
        putSelectionExtras(intent, selectedOrg, orgsWithPP);
        return intent;
    }

    private void promptOrgList(List<String> orgs)
    {
        //Prompt the org list
        PreloginUtil.showOrgPicker(this, new OrgListCallback(this, orgs));
    }

    private static Intent createBaseIntent(Activity activity)
    {
        return new Intent(activity, LoginActivity.class);
    }

    private static void putSelectionExtras(Intent intent, int selectedOrg, ArrayList<WebServer> orgsWithPP)
    {
        intent.putExtra(ARG_EXTRA_SELECTED_ORG, selectedOrg);
        intent.putExtra(ARG_EXTRA_SERVERS, orgsWithPP);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();

        // Add the home item, but only if it isn't already in the menu
        if (menu.findItem(R.id.wp_webview_home) == null && isWebViewPageShown())
        {
            inflater.inflate(R.menu.wp_web_view_home, menu);
            // Hide the switch organization button while the webview is shown.
            switchOrgButton.setVisibility(View.GONE);
        }
        // While the onboarding view is showing, don't show the switch organization button
        else if (switchOrgOnboardingView == null || switchOrgOnboardingView.getVisibility() == View.VISIBLE)
        {
            return super.onCreateOptionsMenu(menu);
        }
        // Normal mode, so only show the Switch Organization button.
        else
        {
            updateSwitchButton();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if (menu.findItem(R.id.Menu_Preferences) != null)
        {
            menu.findItem(R.id.Menu_Preferences).setVisible(menuItemsVisible);
        }
        if (menu.findItem(R.id.wp_webview_home) != null)
        {
            menu.findItem(R.id.wp_webview_home).setVisible(menuItemsVisible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.wp_webview_home)
        {
            // Back to Home was selected
            pagerAdapter.showHome(getSelectedOrgIndex());
            updateSwitchButton();
            return true;
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
    }

    public void setMenuItemsVisible(boolean visible)
    {
        menuItemsVisible = visible;
    }

    @Override
    protected void restoreState(Bundle bundle)
    {
        // These bundle keys must match the ones written in saveState.
        launchHandled = bundle.getBoolean("agts");
        Map map = (Map)bundle.getSerializable("LoginActivity.State_Username");
        if (map != null)
        {
            usernamesByOrg.putAll(map);
        }
        ArrayList arrayList = bundle.getParcelableArrayList("LoginActivity#serverList");
        if (arrayList != null)
        {
            servers.clear();
            servers.addAll(arrayList);
        }
        skipKeypad = bundle.getBoolean("LoginActivity#skipKeypad");
        // Marks the state as restored, which stops onCreate auto-launching MainActivity unless it
        // had already been launched.
        stateRestored = true;
    }

    @Override
    protected void saveState(Bundle bundle)
    {
        bundle.putBoolean("agts", launchHandled);
        bundle.putSerializable("LoginActivity.State_Username", usernamesByOrg);
        bundle.putParcelableArrayList("LoginActivity#serverList", servers);
        bundle.putBoolean("LoginActivity#skipKeypad", skipKeypad);
    }

    /**
     * Returns the username remembered for the given server.
     */
    public String getSavedUsername(WebServer server)
    {
        // An org with no remembered name gets its default username, which is cached. Otherwise it
        // gets the username last used to log in to it.
        String username = "";
        if (usernamesByOrg.containsKey(server.getOrgId()))
        {
            username = usernamesByOrg.get(server.getOrgId());
        }
        else
        {
            // If there's a default username for this Org, use that if we don't already have a different username for it.
            if (server.hasDefaultUsername())
            {
                username = server.getDefaultUsername();
                usernamesByOrg.put(server.getOrgId(), username);
            }
            else
            {
                username = server.getLastUsername();
            }
        }

        return username;
    }

    private void updateArrowVisibility(int pageNumber, boolean forceHidden)
    {
        // The left arrow is hidden on the first page, and the right one on the last page or when
        // there is only one server.
        if (forceHidden || pageNumber == 0)
        {
            AnimationUtil.animateOut(this, leftArrow, -1L);
        }
        else
        {
            AnimationUtil.animateIn(this, leftArrow, -1L);
        }

        if (forceHidden || pageNumber >= servers.size() - 1)
        {
            AnimationUtil.animateOut(this, rightArrow, -1L);
        }
        else
        {
            AnimationUtil.animateIn(this, rightArrow, -1L);
        }

    }

    public void setHostFragment(LoginFragment hostFragment)
    {
        this.hostFragment = hostFragment;
    }

    public void onArrowClicked(View view)
    {
        int viewId = view.getId();
        if (viewId == R.id.Login_LeftArrow)
        {
            loginPager.arrowScroll(View.FOCUS_LEFT);
        }
        else if (viewId == R.id.Login_RightArrow)
        {
            loginPager.arrowScroll(View.FOCUS_RIGHT);
        }
    }

    @Override
    public void onGlobalLayout()
    {
        if (servers.size() > 0)
        {
            // The keyboard is judged shown when the root view is more than 100 px taller than the
            // frame. Only a change in state is forwarded to the adapter.
            int heightDiff = frameParent.getRootView().getHeight() - frameParent.getHeight();
            if (heightDiff > 100 && !keyboardVisible)
            {
                keyboardVisible = true;
                pagerAdapter.setKeyboardVisible(true, getSelectedOrgIndex());
            }
            else if (heightDiff <= 100 && keyboardVisible)
            {
                keyboardVisible = false;
                pagerAdapter.setKeyboardVisible(false, getSelectedOrgIndex());
            }
        }
    }

    @Override
    public Context getContext()
    {
        return this;
    }

    @Override
    public boolean isLoginScreen()
    {
        return true;
    }

    @Override
    protected void applyTheme(IPETheme iPETheme)
    {
        super.applyTheme(iPETheme);

        if (actionBar == null)
        {
            return;
        }

        actionBar.setCustomView(R.layout.wp_login_action_bar);

        Toolbar toolbarParent = (Toolbar)actionBar.getCustomView().getParent();
        if (toolbarParent != null)
        {
            toolbarParent.setPadding(0, 0, 0, 0);
            toolbarParent.setContentInsetsAbsolute(0, 0);
        }

        titleView = actionBar.getCustomView().findViewById(R.id.wp_actionbar_title);
        iconView = actionBar.getCustomView().findViewById(R.id.wp_actionbar_icon);
        switchOrgButton = actionBar.getCustomView().findViewById(R.id.wp_switchorganization_button);
        setupSwitchButton();

        // The switch button shows in place of the title for unbranded apps and for the phonebook
        // mode of the submitted app.
        if (!MyChartManager.isBrandedApp() || (MyChartManager.isEpicSubmittedApp() && WebServer.getServerType() == WebServer.ServerType.CUSTOM_SERVER_PHONEBOOK))
        {
            switchOrgButton.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
        }
    }

    public void setPendingUrl(String url)
    {
        pendingUrl = url;
    }

    public void handleWebViewLock(WebView webView, boolean enableLock)
    {
        // The pager lock and the arrows change only while the WebView is on screen. The menu is
        // refreshed in every case.
        if (webView.getGlobalVisibleRect(new Rect()))
        {
            loginPager.setLocked(enableLock);
            updateArrowVisibility(getSelectedOrgIndex(), enableLock);
            if (!enableLock)
            {
                AnimationUtil.animateIn(this, indicatorContainer, -1L);
            }
            else
            {
                AnimationUtil.animateOut(this, indicatorContainer, -1L);
            }
        }
        refreshMenu();
    }

    /**
     * Checks if a WebView is showing a SAML Logged In url
     *
     * @param webView Instance of WebView to be checked
     */
    public static boolean isSamlLoggedIn(WebView webView)
    {
        if (webView != null && webView.getUrl() != null) {
            // A case-insensitive substring match anywhere in the URL.
            return webView.getUrl().toLowerCase().contains("samlloggedin");
        }

        return false;
    }

    protected void setSkipKeypad(boolean skipKeypad)
    {
        this.skipKeypad = skipKeypad;
    }

    //Set the fingerprint availability for a single org
    private void updateFingerprintAvailability(WebServer webServer)
    {
        //Fingerprint login is available if it isn't disabled for the server, the device supports it,
        //a saved password exists and the saved password has not been rejected.
        if (!webServer.isFingerprintLoginDisabled() && BiometricUtil.isFingerprintSupported(this) && CredentialStore.hasSavedPassword(webServer.getOrgId()) && !CredentialStore.isSavedPasswordRejected(webServer.getOrgId()))
        {
            setFingerprintAvailable(true);
        }
        else
        {
            setFingerprintAvailable(false);
        }
    }
}
