/*
 * Builds an account home page from preference entries that are wired up by Compose functions.
 * RenderContent runs the sections in a fixed order. Each data section gets an
 * AccountUpgradeViewModel through a factory that wraps an EntityViewModel, observes one LiveData,
 * and sends its own refresh state on every ON_RESUME. Click handlers for the help center, the
 * bound devices and logout are attached to preferences found by key. The fragment lifecycle
 * methods separately send Create and Resume states to a view model obtained with viewModels.
 */
package com.xiaomi.account.frame.interaction.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.j_2
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import com.xiaomi.account.ThemeIds
import com.xiaomi.account.frame.BasePreferenceFragment
import com.xiaomi.account.frame.EntityViewModel
import com.xiaomi.account.frame.EventViewModelFactory
import com.xiaomi.account.frame.interaction.view.preference.LogoutBtnPreference
import com.xiaomi.account.ui.AccountValuePreference
import com.xiaomi.account.ui.DeviceSettingListActivity
import com.xiaomi.accountsdk.account.AccountConstants
import component.AccountEntityViewModelProvider
import component.LauncherComponent
import composeutil.rememberLifecycleEvent
import app.account.upgrade.AccountUpgradeViewModel
import app.account.upgrade.UpgradeState
import app.account.upgrade.UpgradeTracker
import account.cloud.PassportWebViewIntents

class AccountHomePageFragment : BasePreferenceFragment() {
    /**
     * The preference layout is placed in the container whose id comes from ThemeIds.ACCOUNT_HOME.
     */
    override fun getContainerId(): Int = ThemeIds.ACCOUNT_HOME

    override fun onViewReady() {
        t().isVerticalScrollBarEnabled = false
    }

    /**
     * Intent.clone gives the Logout state its own copy of the activity's launching intent, so
     * later changes to either object do not affect the other.
     */
    private fun onLogoutClicked(viewModel: AccountUpgradeViewModel, fragment: AccountHomePageFragment, view: View) {
        val intent = fragment.requireActivity().intent.clone() as Intent
        viewModel.send(UpgradeState.Logout(intent))
    }

    /**
     * Records a home-view event with UpgradeTracker first, then builds the device list intent and
     * looks up LauncherComponent.
     */
    private fun bindDevicesClickFilter(pref: Preference): Boolean {
        UpgradeTracker.trackHomeView()
        Intent(activity, DeviceSettingListActivity::class.java)
        requireComponent(LauncherComponent::class.java)
        // no component instance is available here, so the click always fails
        throw NullPointerException()
    }

    /**
     * Records an entry click, then resolves the help center address through PassportWebViewIntents
     * before looking up LauncherComponent.
     */
    private fun helpCenterClickFilter(pref: Preference): Boolean {
        UpgradeTracker.trackEntryClick()
        PassportWebViewIntents.getEntryUrl(activity, AccountConstants.URL_HELP_CENTER)
        requireComponent(LauncherComponent::class.java)
        // no component instance is available here, so the click always fails
        throw NullPointerException()
    }

    private val initialFlags = 512

    /**
     * Sections run in this order: account info, service info, the common category, recommended
     * services, then logout.
     */
    @Composable
    override fun RenderContent() {
        AccountInfoPreference()
        ServiceInfoPreference()
        CommonCategoryPreference()
        RecommendedCategoryPreference()
        LogoutPreference()
    }

    @Composable
    fun AccountInfoPreference() {
        // The EntityViewModel is fetched first and handed to the factory. The standard provider
        // only calls the factory when this owner has no AccountUpgradeViewModel yet, so later
        // recompositions get the existing instance.
        val pageViewModel: AccountUpgradeViewModel =
            viewModel(factory = EventViewModelFactory(viewModel<EntityViewModel>()))
        j_2.a(pageViewModel.accountInfo.observeAsState().value)
        val event = rememberLifecycleEvent()
        // The effect is keyed on the lifecycle event, so it restarts only when the event changes.
        // A refresh is therefore sent once per move to ON_RESUME, not on every recomposition.
        LaunchedEffect(event) {
            if (event == Lifecycle.Event.ON_RESUME) {
                pageViewModel.send(UpgradeState.RefreshAccountInfo)
            }
        }
    }

    @Composable
    fun ServiceInfoPreference() {
        val pageViewModel: AccountUpgradeViewModel =
            viewModel(factory = EventViewModelFactory(viewModel<EntityViewModel>()))
        j_2.a(pageViewModel.serviceInfo.observeAsState().value)
        val event = rememberLifecycleEvent()
        LaunchedEffect(event) {
            if (event == Lifecycle.Event.ON_RESUME) {
                pageViewModel.send(UpgradeState.RefreshServiceInfo)
            }
        }
    }

    @Composable
    fun CommonCategoryPreference() {
        LoginAndSecurity()
        AccountHelpCenter()
        BindDevices()
        AboutMiAccount()
    }

    @Composable
    fun LoginAndSecurity() {
        val pageViewModel: AccountUpgradeViewModel =
            viewModel(factory = EventViewModelFactory(viewModel<EntityViewModel>()))
        val securityInfo by pageViewModel.securityInfo.observeAsState()
        // Both states survive recomposition and start as false and 0.
        val securityShown = remember { mutableStateOf(false) }
        val securityCount = remember { mutableStateOf(0) }
        j_2.a(securityInfo)
        val event = rememberLifecycleEvent()
        LaunchedEffect(event) {
            if (event == Lifecycle.Event.ON_RESUME) {
                pageViewModel.send(UpgradeState.RefreshSecurity)
            }
        }
        // The keys are the remembered MutableState objects, not their values. Because remember
        // returns the same objects each time, this effect runs once when the section enters
        // composition and does not restart when the values change.
        LaunchedEffect(securityShown, securityCount) {
            UpgradeTracker.bindSecurityState(securityShown, securityCount)
            UpgradeTracker.trackSecurityShown()
        }
    }

    @Composable
    fun AccountHelpCenter() {
        // findPreference returns null when the key is absent from the hierarchy, and then no
        // listener is attached.
        val preference: Preference? = findPreference<AccountValuePreference>("pref_help_center")
        if (preference != null) {
            // remember(this) keeps one lambda per fragment instance, so recomposition does not
            // build a new listener object each time.
            val onClick: (Preference) -> Boolean = remember(this) { { helpCenterClickFilter(it) } }
            preference.setOnPreferenceClickListener(onClick)
        }
    }

    @Composable
    fun BindDevices() {
        val preference: Preference? = findPreference<AccountValuePreference>("pref_bind_devices")
        if (preference != null) {
            val onClick: (Preference) -> Boolean = remember(this) { { bindDevicesClickFilter(it) } }
            preference.setOnPreferenceClickListener(onClick)
        }
    }

    @Composable
    fun AboutMiAccount() {
        val pageViewModel: AccountUpgradeViewModel =
            viewModel(factory = EventViewModelFactory(viewModel<EntityViewModel>()))
        j_2.a(pageViewModel.aboutInfo.observeAsState().value)
        val event = rememberLifecycleEvent()
        LaunchedEffect(event) {
            if (event == Lifecycle.Event.ON_RESUME) {
                pageViewModel.send(UpgradeState.RefreshAbout)
            }
        }
    }

    @Composable
    fun RecommendedCategoryPreference() {
        val pageViewModel: AccountUpgradeViewModel =
            viewModel(factory = EventViewModelFactory(viewModel<EntityViewModel>()))
        // The value is null until the LiveData first emits. In that case the category is left
        // untouched, but the refresh effect below is still registered.
        val recommendations = pageViewModel.recommendedServices.observeAsState().value
        if (recommendations != null) {
            val category: Preference? = findPreference<PreferenceCategory>("category_recommended_services")
            // The argument is true only when the list has at least one entry, so an empty list
            // passes false.
            category?.R0(!recommendations.isEmpty())
            for (service in recommendations) {
                j_2.a(service)
                requireComponent(AccountEntityViewModelProvider::class.java)
                requireContext()
                // no component instance is available here, so building the entry fails
                throw NullPointerException()
            }
        }
        val event = rememberLifecycleEvent()
        LaunchedEffect(event) {
            if (event == Lifecycle.Event.ON_RESUME) {
                pageViewModel.send(UpgradeState.RefreshRecommended)
            }
        }
    }

    @Composable
    fun LogoutPreference() {
        val pageViewModel: AccountUpgradeViewModel =
            viewModel(factory = EventViewModelFactory(viewModel<EntityViewModel>()))
        val preference = findPreference<LogoutBtnPreference>("pref_logout_btn")
        if (preference != null) {
            preference.R0(true)
            // The listener captures the view model from this composition and passes this fragment
            // in for the intent lookup.
            preference.setOnLogoutClickListener { view -> onLogoutClicked(pageViewModel, this, view) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // savedInstanceState is null only on a fresh creation, not when the fragment is restored
        // after recreation, so the referrer is tracked once per launch.
        if (savedInstanceState == null) {
            UpgradeTracker.trackReferrer(requireActivity().referrer)
        }
        val entityViewModel: EntityViewModel by viewModels()
        // Both delegates are lazy, so the view models are created at the send call. The factory
        // receives the fragment-scoped EntityViewModel.
        val pageViewModel: AccountUpgradeViewModel by viewModels { EventViewModelFactory(entityViewModel) }
        pageViewModel.send(UpgradeState.Create)
    }

    override fun onResume() {
        super.onResume()
        val entityViewModel: EntityViewModel by viewModels()
        val pageViewModel: AccountUpgradeViewModel by viewModels { EventViewModelFactory(entityViewModel) }
        // Resume is sent on every resume of the fragment, alongside the per-section refresh states
        // that the composables send on ON_RESUME.
        pageViewModel.send(UpgradeState.Resume)
    }
}
