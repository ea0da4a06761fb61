// Stand-in for androidx.lifecycle.ViewModelStore: the ViewModels of one owner, cleared with it.
package androidx.lifecycle

/** Keeps one ViewModel per class for its owner until clear(). */
class ViewModelStore {
    private val models = HashMap<Class<*>, ViewModel>()

    fun <VM : ViewModel> get(type: Class<VM>): VM =
        type.cast(models.getOrPut(type) { type.getDeclaredConstructor().newInstance() })

    fun clear() {
        models.values.forEach { it.clear() }
        models.clear()
    }
}
