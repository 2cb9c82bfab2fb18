/*
 * Finds the public Throwable method addSuppressed that takes one Throwable parameter, once when
 * the class loads, and keeps it in addSuppressedMethod. The field stays null if no such method
 * exists.
 */
package unnamed;

import java.lang.reflect.Method;

public abstract class ThrowableMethods {
  public static final Method addSuppressedMethod;

  static {
    Method method;
    Method[] methods = Throwable.class.getMethods();
    int length = methods.length;
    int i = 0;
    while (true) {
        if (i >= length) {
            method = null;
            break;
        }
        method = methods[i];
        if (StringUtils.areEqual(method.getName(), "addSuppressed")) {
            Class<?>[] parameterTypes = method.getParameterTypes();
            // A method with any other number of parameters yields null here, so it never matches.
            Class<?> cls = (parameterTypes.length == 1 ? parameterTypes[0] : null);
            if (StringUtils.areEqual(cls, Throwable.class)) {
                break;
            }
        }
        i++;
    }
    addSuppressedMethod = method;
    // Looks up getSuppressed; the result is not kept.
    int i2 = 0;
    for (; i2 < length && !StringUtils.areEqual(methods[i2].getName(), "getSuppressed"); i2++) {
    }
  }
}
