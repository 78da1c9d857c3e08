// Stand-in for AndroidX Activity's launcher (served only as an AAR): the one member JSBridge calls.
package androidx.activity.result

/**
 * Declares only launch; AndroidX's class also declares unregister and getContract.
 */
abstract class ActivityResultLauncher<I> {
    abstract fun launch(input: I)
}
