/*
 * Computes a value on first request under double-checked locking and returns the cached result
 * afterwards.
 */
package unnamed;

import java.io.Serializable;

public final class LazyValue implements Lazy, Serializable {
    public CastController initializer;
    public volatile Object value;
    public final Object lock;

    /** Marks a value not computed yet (null may be a computed value). */
    private static final Object UNINITIALIZED = new Object();

    public LazyValue(CastController initializer) {
        this.initializer = initializer;
        this.value = UNINITIALIZED;
        this.lock = this;
    }

    @Override
    public final Object getValue() {
        Object tempValue = this.value;
        Object uninitializedSymbol = UNINITIALIZED;
        // Fast path: once set, the volatile read returns the value without locking.
        if (tempValue != uninitializedSymbol) {
            return tempValue;
        } else {
            synchronized (this.lock) {
                // Re-read under the lock so only the first of racing threads runs the initializer.
                tempValue = this.value;
                if (tempValue == uninitializedSymbol) {
                    CastController initializer = this.initializer;
                    tempValue = initializer.invoke();
                    this.value = tempValue;
                    // Dropped after success so its references can be freed; if invoke throws,
                    // value stays unset and the next call retries.
                    this.initializer = null;
                }
            }
            return tempValue;
        }
    }

    @Override
    public final String toString() {
        // Does not trigger computation.
        return this.value != UNINITIALIZED ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
    }
}
