package unnamed;

import java.lang.reflect.Method;

public final class MethodSet {
    public final Method firstMethod;
    public final Method secondMethod;
    public final Method thirdMethod;

    /**
     * No null check, so any of the three methods may be null.
     */
    public MethodSet(Method method1, Method method2, Method method3) {
        this.firstMethod = method1;
        this.secondMethod = method2;
        this.thirdMethod = method3;
    }
}
