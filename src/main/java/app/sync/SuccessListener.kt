/*
 * Sets the shared flag when the task succeeds; the result value is ignored.
 */
package app.sync

import com.google.android.gms.tasks.OnSuccessListener
import kotlin.jvm.internal.Ref

class SuccessListener<TResult>(val flag: Ref.BooleanRef) : OnSuccessListener<TResult> {
    override fun onSuccess(snapshot: TResult?) {
        flag.element = true
    }
}
