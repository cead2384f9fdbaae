/*
 * Provides a base fragment that wraps each subclass layout in a shared shell view, restores saved
 * flags and arguments before inflating, and calls onSetup once the view exists. Subscriptions made
 * through watch collect in one CompositeDisposable, which is cleared when the view is destroyed.
 * State that cannot go into a Bundle waits in a companion map under this instance's UUID. Only the
 * keys are written to the bundle, and the entries are removed from the map on restore. Navigation
 * calls go to the hosting activity, cast to RootFragmentTransactions.
 */
package tech.lanrolix.shadow.android.fragment

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import tech.lanrolix.shadow.R
import tech.lanrolix.shadow.android.common.watchOnMain
import tech.lanrolix.shadow.core.utils.ResettableLazy
import tech.lanrolix.shadow.core.utils.ResettableLazyManager
import java.util.UUID
import kotlin.properties.Delegates

/**
 * Base class for UI fragments
 */
abstract class ShadowFragment : Fragment() {

    /**
     * The listener clears subscriptions when the manager runs its pre-reset listeners, which
     * onDestroyView starts through reset.
     */
    protected val subscriptionManager: ResettableLazyManager by lazy {
        ResettableLazyManager().addPreResetListener {
            subscriptions.clear()
            false
        }
    }
    protected val subscriptions by ResettableLazy(subscriptionManager) { CompositeDisposable() }
    protected var content: ViewGroup by Delegates.notNull()
    protected var root: View by Delegates.notNull()

    protected var loaded = false
    protected var inflated = false

    /**
     * Filled through setObjectArgs and saved alongside the instance data.
     */
    protected var objectArgs = HashMap<String,Any>()
    /**
     * A random value per object, so two fragments of the same class never share entries in
     * instanceData.
     */
    private val instanceKey = UUID.randomUUID().toString()

    protected abstract val layoutResource: Int
    protected open val navigationID: Int? = null

    /**
     * Called when back is pressed. Fragment should return true if it will handle the back traversal
     */
    open fun onBackPressed() = false

    abstract fun onSetup(savedInstanceState: Bundle?)

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Restores loaded and objectArgs before anything is inflated, so onSetup, called later
        // from onViewCreated, already sees the restored values.
        handleInstanceState(savedInstanceState)

        // The non-null assertion throws if the framework passes no inflater. The shell is inflated
        // unattached; the container attaches the returned root.
        root = inflater!!.inflate(R.layout.shadow_base_fragment, container, false)
        content = root.findViewById(R.id.content)
        // Attaches the subclass layout inside the shell's content view rather than to the fragment
        // container.
        inflater.inflate(layoutResource, content, true)
        inflated = true
        return root

    }

    protected fun <T> Observable<T>.watch(watcher: ((T) -> Unit)) {
        // CompositeDisposable.clear disposes every added subscription, so all watched streams stop
        // when the view is destroyed.
        subscriptions.add(this.watchOnMain(null, watcher))
    }

    fun setObjectArgs(vararg args: Pair<String,Any>) {
        // Later pairs overwrite earlier ones with the same key, e.g. setObjectArgs("id" to 1, "id"
        // to 2) leaves id mapped to 2.
        objectArgs.putAll(args)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onSetup(savedInstanceState)
    }


    /**
     * Stores the instance data and object args in the shared map, keyed by UUIDs written to the bundle
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        outState?.putBoolean("loaded", this.loaded)
        val instance = saveInstanceData()
        // Keys are fixed per fragment instance, so saving again replaces its entries in the map.
        instance?.let {
            outState?.putString("abstract_instance", instanceKey)
            instanceData.put(instanceKey, it)
        }

        // With instanceKey "abc", the args go under "abc:params" and the instance data under
        // "abc". The args are stored even when empty, while instance data is skipped when
        // saveInstanceData returns null.
        val paramsKey = "$instanceKey:params"
        outState?.putString("object_params", paramsKey)
        instanceData.put(paramsKey, objectArgs)
    }

    protected fun handleInstanceState(savedInstanceState: Bundle?) {
        if(savedInstanceState == null)
            return

        with(savedInstanceState) {
            if(containsKey("loaded")) loaded = getBoolean("loaded")
            // Only the UUID lives in the bundle and the object stays in the process-wide map;
            // `remove` keeps each saved entry from piling up in that map. After the process was
            // killed the map is empty, and the current args stay.
            if(containsKey("abstract_instance")) loadInstanceData(instanceData.remove(get("abstract_instance")))
            if(containsKey("object_params")) objectArgs = instanceData.remove(get("object_params")) as? HashMap<String, Any> ?: objectArgs
        }
    }

    override fun onResume() {
        super.onResume()
        // Rechecked on every resume, so the orientation lock follows the resource value for the
        // current configuration.
        if (resources.getBoolean(R.bool.portrait_only)) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onDestroyView() {
        // Runs before super so subscriptions are disposed while the view still exists.
        subscriptionManager.reset()
        super.onDestroyView()
    }

    fun snack(text: String) {
        Snackbar.make(root, text, Snackbar.LENGTH_SHORT).show()
    }

    open fun saveInstanceData(): Any? { return null }
    open fun loadInstanceData(instance: Any?) {}


    fun popFragment(container: Int) {
        activityContract.popFragment(container)
    }


    /**
     * Default arguments read activityContract at call time, so its lazy cast runs on the first
     * navigation call.
     */
    fun switchFragment(fragment: ShadowFragment,
                       animation: TwoWayFragmentAnimation? = activityContract.defaultAnimations,
                       transition: Int? = null,
                       transitionRes: Int? = null,
                       tag: String? = null,
                       container: Int = activityContract.defaultFragContainer) {
        activityContract.switchFragment(fragment, animation, transition, transitionRes, tag, container)
    }

    fun addFragment(fragment: ShadowFragment,
                    animation: TwoWayFragmentAnimation? = activityContract.defaultAnimations,
                    transition: Int? = null,
                    transitionRes: Int? = null,
                    tag: String? = null,
                    container: Int = activityContract.defaultFragContainer) {
        activityContract.addFragment(fragment, animation, transition, transitionRes, tag, container)
    }

    fun popFragment() = activityContract.popFragment()

    /**
     * Casts the first time it is read and keeps that result; a host activity that does not
     * implement RootFragmentTransactions throws ClassCastException.
     */
    val activityContract by lazy { activity as RootFragmentTransactions }

    companion object {
        /**
         * Object data saved across fragment instance states, keyed by UUID
         */
        private var instanceData: HashMap<String, Any> = HashMap()
    }
}
