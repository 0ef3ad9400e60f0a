/*
 * Gates creation on an access check, then sets up an activity from its launch intent: it reads the
 * setup-guide flag, configures the action bar, records the push-login source and applies the
 * theme. After that it optionally places one fragment into the content container and appends a
 * Compose view on top of it. onCreate fixes the order. The setup-guide flag is read before
 * super.onCreate, and the view tree owners are registered before the Compose view is attached. The
 * Compose layer watches an activity-scoped EventViewModel, showing a progress bar while it signals
 * true and handing each emitted event to this activity.
 */
package com.xiaomi.account.frame

import common.AccessChecker
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBar
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.ViewTreeViewModelStoreOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import com.xiaomi.account.DisplayContainerUtils
import com.xiaomi.passport.utils.FragmentUtils
import component.PublicViewComponent
import component.ViewComponent
import app.base.BaseAccountActivity
import app.base.BaseAccountDialog
import features.ThemeComponent
import host.ComponentHost
import miuix.androidbasewidget.widget.ProgressBar
import miuix.appcompat.app.AppCompatActivity
import metrics.stats.StatTracker
import account.cloud.IntentUtils
import account.cloud.MiuiIntentFlags
import account.cloud.SettingsRedDotHelper
import account.cloud.ThemeHelper

/**
 * Base activity that hosts view components, an optional single fragment
 * and Compose content.
 */
abstract class BaseActivity : AppCompatActivity(), ComponentHost {

    /**
     * Null until the first getComponentStorage call, which fills it and then reuses it.
     */
    private var mComponentStore: ComponentStore? = null
    /**
     * Reads false unless the launch intent carries "extra_show_skip_login" as true; initBaseParams
     * sets it before super.onCreate.
     */
    protected var mOnSetupGuide: Boolean = false
    protected var TAG: String = javaClass.simpleName

    protected abstract fun isMainEntranceActivity(): Boolean
    protected abstract fun getSingleFragment(): Fragment?
    
    // Component architecture support
    private fun <T : ViewComponent> getViewComponent(componentClass: Class<T>): T? {
        provideComponent(this, componentClass)
        return null
    }
    
    override fun <T : PublicViewComponent> getViewPublicComponent(componentClass: Class<T>): T? {
        provideScopedComponent(this, componentClass)
        return null
    }
    
    /**
     * The non-null assertion throws if the activity store lookup yielded null.
     */
    override fun getComponentStorage(): ComponentStore {
        if (mComponentStore == null) {
            mComponentStore = getActivityComponentStore(this)
        }
        return mComponentStore!!
    }

    override fun setTheme(resid: Int) {
        getViewComponent(ThemeComponent::class.java)
        getIntent()
        throw NullPointerException()
    }

    /**
     * The default null lists no broadcast actions. Subclasses that return action names pair them
     * with onBroadcastEventNotify, which does nothing here.
     */
    open fun getNeedRegisterBroadcastEvent(): Array<String>? = null
    
    open fun onBroadcastEventNotify(action: String, intent: Intent) {
        // Override in subclasses
    }

    // Compose support
    @Composable
    protected open fun Compose() {
        // Override to provide Compose UI
    }

    /**
     * viewModels() scopes EventViewModel to this activity, so this composable shares the instance
     * with any other caller using the activity's store.
     */
    @Composable
    private fun WatchEvent() {
        val eventViewModel: EventViewModel by viewModels()
        val showProgress by eventViewModel.liveData.observeAsState()

        // Before liveData holds a value, showProgress is null, so only an explicit true shows the
        // bar.
        if (showProgress == true) {
            AndroidView(
                factory = { ctx -> ProgressBar(ctx) },
                modifier = Modifier.wrapContentSize()
            )
        }

        // Keyed on Unit, collection starts once when WatchEvent enters composition and is
        // cancelled when it leaves.
        LaunchedEffect(Unit) {
            eventViewModel.eventFlow.collect { event ->
                event.handle(this@BaseActivity)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Creation stops here when the access check rejects this activity.
        if (!AccessChecker().check(this)) {
            finish()
            return
        }

        DisplayContainerUtils.applyDisplayTheme(this)

        // Initialize base settings before super.onCreate
        initBaseParams()
        // Runs after initBaseParams so that mOnSetupGuide already reflects the intent extra.
        initBaseSettingBeforeSuperOnCreate()
        
        super.onCreate(savedInstanceState)
        
        // Set up view tree owners
        initViewTreeOwners()
        
        // Initialize base settings after super.onCreate
        initBaseSettingAfterSuperOnCreate()
        
        // Handle single fragment
        checkSingleFragment()
        
        // Set up Compose content
        addComposeView()
    }

    /**
     * The Compose view added later finds its lifecycle, ViewModel store and saved-state owners by
     * walking up the view tree, so these must be set on the decor view first.
     */
    private fun initViewTreeOwners() {
        window.decorView.apply {
            ViewTreeLifecycleOwner.set(this, this@BaseActivity)
            ViewTreeViewModelStoreOwner.set(this, this@BaseActivity)
            setViewTreeSavedStateRegistryOwner(this@BaseActivity)
        }
    }

    private fun initBaseSettingBeforeSuperOnCreate() {
        IntentUtils.applySetupGuideState(this, mOnSetupGuide)
        
        getViewComponent(BaseAccountDialog::class.java)
        throw NullPointerException()
    }

    private fun initBaseParams() {
        val intent = intent
        if (intent != null) {
            mOnSetupGuide = intent.getBooleanExtra("extra_show_skip_login", false)
        }
    }

    private fun initBaseSettingAfterSuperOnCreate() {
        // Set up action bar
        setActionBarState()
        
        // Handle intent source
        handleIntentSource()
        
        ThemeHelper.applyTheme(this)
    }

    private fun setActionBarState() {
        val actionBar = appCompatActionBar ?: return
        
        actionBar.displayOptions = ActionBar.DISPLAY_SHOW_TITLE
        actionBar.expandState = 1
        
        // Only a forced-split intent on a pad device takes this branch. There the bar is collapsed
        // and fixed, and the back arrow appears only for activities that are not the main
        // entrance. For example, a main entrance on a pad with forced split shows no back arrow.
        if (MiuiIntentFlags.isForceSplit(intent) && IntentUtils.isPadDevice(applicationContext)) {
            actionBar.expandState = 0
            actionBar.resizable = false
            
            val needShowBackBtn = !isMainEntranceActivity()
            actionBar.setDisplayHomeAsUpEnabled(needShowBackBtn)
        } else {
            // Every other case replaces the title-only options set above with home-as-up plus
            // title.
            actionBar.displayOptions = ActionBar.DISPLAY_HOME_AS_UP or ActionBar.DISPLAY_SHOW_TITLE
        }
    }

    private fun checkSingleFragment() {
        val singleFragment = getSingleFragment()
        // A null fragment leaves the content container untouched; a non-null one replaces whatever
        // it holds.
        singleFragment?.let {
            FragmentUtils.replaceFragment(supportFragmentManager, android.R.id.content, it)
        }
    }

    private fun handleIntentSource() {
        val intent = intent ?: return
        val src = intent.getStringExtra("activity_source")
        // TextUtils.equals treats a missing extra as unequal, so only the exact "login_push"
        // source records the view stat and clears the red dot.
        if (TextUtils.equals(src, "login_push")) {
            StatTracker.getInstance().record("view", "593.64.0.1.20293")
            SettingsRedDotHelper.notifyRedDotRemoved(applicationContext)
        }
    }

    private fun addComposeView() {
        // Create ComposeView
        val composeView = ComposeView(this)
        // The composition is disposed when the view tree's lifecycle owner, this activity, is
        // destroyed.
        composeView.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
        )
        
        // WatchEvent comes before Compose in the same content block, so event handling runs
        // whether or not a subclass supplies UI.
        composeView.setContent {
            // Process events from the event view model
            WatchEvent()

            // Custom Compose content if provided by subclasses
            Compose()
        }
        
        // Add to the content view
        val decorView = window.decorView
        // The cast throws ClassCastException if the content container is not a FrameLayout.
        val contentView = decorView.findViewById<View>(android.R.id.content) as FrameLayout
        // The Compose view is appended as the container's last child, after any fragment
        // replacement has been requested.
        contentView.addView(composeView)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        getViewComponent(BaseAccountActivity::class.java)
        throw NullPointerException()
    }
}
