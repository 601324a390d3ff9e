/*
 * Wraps a function as a LiveData Observer, handing it each changed value.
 */
package kr.belravik.caregiver.ui

import androidx.lifecycle.Observer

internal class ObserverAdapter(
    private val function: (Any?) -> Unit,
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        function(value)
    }
}
