// Stand-in for androidx.fragment.app.viewModels: a lazy ViewModel kept in the fragment's store.
package androidx.fragment.app

import androidx.lifecycle.ViewModel

inline fun <reified VM : ViewModel> Fragment.viewModels(): Lazy<VM> = lazy { viewModelStore.get(VM::class.java) }
