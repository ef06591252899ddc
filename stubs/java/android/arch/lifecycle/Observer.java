/* Stand-in for android.arch.lifecycle Observer.java (lifecycle 1.1.1 is not served on Maven Central): what support 28 calls. */
package android.arch.lifecycle;

/** Minimal stand-in for android.arch.lifecycle:livedata-core:1.1.1 (not on Maven Central). */
public interface Observer<T> {
    void onChanged(T t);
}
