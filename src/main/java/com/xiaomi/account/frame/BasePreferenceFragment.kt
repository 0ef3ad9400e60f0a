/*
 * Hosts a preference screen inside Compose. onCreateView builds or reuses a cached classic view
 * tree: either a custom layout holding the preference list in a container, or the plain preference
 * view. It wraps that tree in a new ComposeView together with the subclass's RenderContent and a
 * loading and event watcher. The cached tree survives view recreation, so onViewReady fires only
 * when that tree is freshly built. Events from the fragment-scoped EventViewModel are handled back
 * on this fragment, and component lookups go through ComponentUtil against a lazily created
 * component storage.
 */
package com.xiaomi.account.frame

import app.base.BaseAccountActivity
import app.base.BaseAccountDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import com.xiaomi.account.IdRes
import component.ComponentHandle
import component.PublicComponent
import componenthost.ComponentHost
import logging.Logger
import miuix.androidbasewidget.widget.ProgressBar
import miuix.preference.PreferenceFragment

abstract class BasePreferenceFragment: PreferenceFragment(), ComponentHost {

    /**
     * Created on the first getComponentStorage call and reused afterward.
     */
    private lateinit var mComponentStore: ComponentStorage

    private val logTag: String = javaClass.simpleName
    private var contentView: View? = null
    /**
     * Cleared whenever contentView is rebuilt and set after onViewReady runs, so setup happens
     * once per built tree.
     */
    private var contentInitialized = false

    @Composable
    abstract fun RenderContent()

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // getContainerId is used here as the preference XML resource.
        setPreferencesFromResource(getContainerId(), rootKey)

    }

    abstract fun getContainerId(): Int

    /**
     * Values of zero or below mean no custom layout, and onCreateView then uses the plain
     * preference view.
     */
    protected open fun getLayoutResId(): Int = -1

    protected open fun onViewReady() {

    }

    /**
     * Returns the component that ComponentUtil provides for this host.
     */
    protected fun <T> getComponent(clazz: Class<T>): ComponentHandle<T>? {
        return ComponentUtil.provideComponent(this, clazz)
    }

    override fun <T> getViewPublicComponent(clazz: Class<T>): PublicComponent<T>? {
        ComponentUtil.provideViewPublicComponent(this, clazz)
        return null
    }

    /**
     * Requires contentView to have been built by onCreateView first, otherwise the !! throws.
     */
    fun findContentViewById(id:Int): View? {
        return contentView!!.findViewById(id)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initState()
        // Needs a BaseAccountDialog component, and a missing one throws here.
        initDependencies(savedInstanceState)
        Logger.log(logTag,"onCreate>>>")
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.log(logTag,"onDestroy>>>")
    }

    override fun onPause() {
        super.onPause()
        Logger.log(logTag,"onPause>>>")
    }

    override fun onStop() {
        super.onStop()
        Logger.log(logTag,"onStop>>>")
    }

    override fun onStart() {
        super.onStart()
        Logger.log(logTag,"onStart>>>")
    }

    override fun onResume() {
        super.onResume()
        Logger.log(logTag,"onResume>>>")
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The tree is kept across view destruction, so a recreated view reuses it instead of
        // inflating again.
        if (contentView == null) {
            contentInitialized = false
            val layoutResId = this.getLayoutResId()
            if (layoutResId > 0) {
                contentView = inflater.inflate(layoutResId, container, false)
                // With a custom layout but a container id of zero or below, no preference list is
                // added.
                if (getContainerId() > 0) {
                    // Uses the layout's own container if present; otherwise a full-size
                    // FrameLayout is inserted at index 0, behind the layout's other children.
                    var pc = findContentViewById(IdRes.preferenceContainer) as ViewGroup?
                    if (pc == null) {
                        pc = FrameLayout(requireContext())
                        pc.layoutParams = FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT
                        )

                        (contentView as ViewGroup).addView(pc,0)
                    }
                    // Passing pc as the parent lets the preference view take layout params suited
                    // to that container.
                    val prefView = super.onCreateView(inflater, pc, savedInstanceState)
                    pc.addView(prefView)
                }
            } else {
                contentView = super.onCreateView(inflater, container, savedInstanceState)
            }

        }
        // A new ComposeView is made on each call, and only contentView inside it is reused.
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindowOrReleasedFromPool)
            setContent {
                val nestedScrollConnection = rememberNestedScrollInteropConnection()
                androidx.compose.ui.viewinterop.AndroidView(
                    factory = {
                        contentView!!.apply {
                            // Lets the classic scrolling view feed the nested scroll connection,
                            // so enclosing Compose scroll containers react to its scrolling.
                            ViewCompat.setNestedScrollingEnabled(this, true)
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .nestedScroll(nestedScrollConnection)
                )
                // Composed after the classic tree, so subclass content and the loading indicator
                // follow it.
                RenderContent()
                 WatchEvent()
            }

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!contentInitialized) {
            onViewReady()
            contentInitialized = true
        }
    }

    private fun initState() {

    }

    private fun initDependencies(savedInstanceState: Bundle?) {
        getComponent(BaseAccountDialog::class.java)!!.setContext(context)
    }

    @Composable
    private fun WatchEvent() {
        val viewModel: EventViewModel by viewModels()
        // Null before the first value, so no indicator shows until the LiveData holds true.
        val showLoading by viewModel.liveData.observeAsState()
        if (showLoading == true) {
            AndroidView(modifier = Modifier.wrapContentSize(), factory = {
                ProgressBar(it)
            })
        }
        // Keyed on Unit, so collection starts once and stops when the composition leaves.
        LaunchedEffect(Unit) {
            viewModel.eventFlow.collect {
                it.handle(this@BasePreferenceFragment)
            }
        }
    }

    override fun getComponentStorage(): ComponentStorage {
        if (!::mComponentStore.isInitialized) {
            mComponentStore = getFragmentComponentStorage(this)
        }
        return mComponentStore
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwarded only to the BaseAccountActivity component, and throws if that component is
        // absent.
        getComponent(BaseAccountActivity::class.java)!!.onActivityResult(requestCode, resultCode, data)
    }
}
