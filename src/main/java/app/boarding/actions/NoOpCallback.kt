/*
 * Does nothing when invoked; SubmitEmailAction passes it so resetPassword's completion is ignored.
 */
package app.boarding.actions

object NoOpCallback : () -> Unit {

    override fun invoke()
    {
    }
}
