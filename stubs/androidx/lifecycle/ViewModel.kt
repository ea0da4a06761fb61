// Stand-in for androidx.lifecycle.ViewModel and viewModelScope: a screen's data holder whose
// coroutine scope is cancelled when its store clears it.
package androidx.lifecycle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

abstract class ViewModel {
    internal val scope = lazy { CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate) }

    internal fun clear() {
        if (scope.isInitialized()) scope.value.cancel()
    }
}

val ViewModel.viewModelScope: CoroutineScope get() = scope.value
