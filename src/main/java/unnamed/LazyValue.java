package unnamed;

import java.io.Serializable;

public final class LazyValue implements Lazy, Serializable {
    public CastController initializer;
    public volatile Object value;
    public final Object lock;

    public LazyValue(CastController initializer) {
        this.initializer = initializer;
        this.value = ArDeviceHelper.UNINITIALIZED;
        this.lock = this;
    }

    /**
     * Double-checked read. The volatile read skips the lock once a value is set, and the second
     * read under the lock stops the initializer from running twice.
     */
    @Override
    public final Object getValue() {
        Object tempValue = this.value;
        ArDeviceHelper uninitializedSymbol = ArDeviceHelper.UNINITIALIZED;
        if (tempValue != uninitializedSymbol) {
            return tempValue;
        } else {
            synchronized (this.lock) {
                tempValue = this.value;
                if (tempValue == uninitializedSymbol) {
                    CastController initializer = this.initializer;
                    tempValue = initializer.invoke();
                    this.value = tempValue;
                    // The initializer is never read again once value is set, so dropping it lets
                    // whatever it holds be collected.
                    this.initializer = null;
                }
            }
            return tempValue;
        }
    }

    @Override
    public final String toString() {
        // Never triggers initialization.
        return this.value != ArDeviceHelper.UNINITIALIZED ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
    }
}
