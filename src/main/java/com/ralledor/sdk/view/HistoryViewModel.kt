/*
 * Loads saved login history from the SDK core on the IO dispatcher and exposes it to the UI as
 * read-only LiveData, and each fetchHistoryAccounts call may replace the posted list.
 */
package com.ralledor.sdk.view

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralledor.core.entities.LoginHistory
import com.ralledor.sdk.utils.AdapterUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HistoryViewModel : ViewModel() {
    private val _loginHistories = MutableLiveData<List<LoginHistory>>()

    fun fetchHistoryAccounts() {
        viewModelScope.launch {
            val pi = withContext(Dispatchers.IO) {
                AdapterUtil.sdkCore?.getHistoryAccounts()
            }

            // When the core is absent or its result is null, nothing is posted, so observers keep
            // the previous list.
            pi?.let {
                when(val ret = it.result as Array<LoginHistory>?) {
                    null -> return@let
                    else -> _loginHistories.postValue(ret.asList())
                }
            }
        }
    }

    val loginHistories: LiveData<List<LoginHistory>> get() = _loginHistories
}
