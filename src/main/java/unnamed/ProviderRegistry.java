/*
 * Lazily creates a single ServiceProvider using double-checked locking on the class. The first
 * caller builds an OverrideServiceProvider if overrideRef holds an override at that moment, and a
 * plain ServiceProvider otherwise.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public abstract class ProviderRegistry {
    public static final AtomicReference overrideRef = new AtomicReference<>();
    /**
     * Declared volatile so that a thread skipping the lock sees a fully built provider.
     */
    public static volatile ServiceProvider instance;

    public static ServiceProvider getInstance()
    {
        if (instance == null) {
            synchronized (ProviderRegistry.class) {
                if (instance == null) {
                    // overrideRef is read only during creation. Setting it after the instance
                    // exists has no effect.
                    ProviderOverride override = (ProviderOverride) overrideRef.get();
                    ServiceProvider   provider = null;
                    if (override != null) {
                        provider = new OverrideServiceProvider();
                    }
                    if (provider == null) {
                        provider = new ServiceProvider();
                    }
                    instance = provider;
                }
            }
        }
        return instance;
    }
}
