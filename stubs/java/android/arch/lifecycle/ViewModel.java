/* Stand-in for android.arch.lifecycle ViewModel.java (lifecycle 1.1.1 is not served on Maven Central): what support 28 calls. */
package android.arch.lifecycle;

/** Minimal stand-in for android.arch.lifecycle:viewmodel:1.1.1 (not on Maven Central). */
public abstract class ViewModel {
    protected void onCleared() {
    }
}
