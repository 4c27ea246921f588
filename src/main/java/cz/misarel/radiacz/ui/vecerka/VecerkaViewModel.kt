/*
 * Holds one fixed string in a private MutableLiveData and exposes it to observers only as
 * read-only LiveData.
 */
package cz.misarel.radiacz.ui.vecerka

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class VecerkaViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is notifications Fragment"
    }
    val text: LiveData<String> = _text
}
