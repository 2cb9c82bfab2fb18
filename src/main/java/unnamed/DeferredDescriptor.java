/*
 * Wraps a descriptor that the provider builds on first need: every EnumDescriptor call goes
 * through original(), which invokes the provider once, caches the result and then forwards the
 * call unchanged.
 */
package unnamed;

import java.util.List;

/** A descriptor made on first use, so descriptors that refer to each other can be declared. */
public final class DeferredDescriptor implements EnumDescriptor {
    public final CastController provider;
    public EnumDescriptor original;

    public DeferredDescriptor(CastController provider) {
        this.provider = provider;
    }

    /**
     * Synchronized so two threads making the first call together invoke the provider only once; if
     * the provider returns null, the field stays null and the next call invokes it again.
     */
    public synchronized EnumDescriptor original() {
        if (original == null) {
            original = (EnumDescriptor) provider.invoke();
        }
        return original;
    }

    @Override
    public String getLabel() {
        return original().getLabel();
    }

    @Override
    public EnumKind getKind() {
        return original().getKind();
    }

    @Override
    public List<Object> getElementAnnotations(int index) {
        return original().getElementAnnotations(index);
    }

    @Override
    public String nameOf(int index) {
        return original().nameOf(index);
    }

    @Override
    public EnumDescriptor entryOf(int index) {
        return original().entryOf(index);
    }

    @Override
    public int getElementsCount() {
        return original().getElementsCount();
    }

    @Override
    public boolean isDefined(int index) {
        return original().isDefined(index);
    }

    @Override
    public boolean finish() {
        return original().finish();
    }
}
