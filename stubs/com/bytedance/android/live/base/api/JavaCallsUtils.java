// Stand-in for the Douyin live base library's reflection helper (the library is not in the tree): calls a static
// method of a class that the given class loader loads; a failure is thrown on to the caller.
package com.bytedance.android.live.base.api;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class JavaCallsUtils {
    private JavaCallsUtils() {}

    public static Object callStaticMethodWithClassLoader(String className, String methodName, ClassLoader loader,
            Object... args) {
        try {
            for (Method method : Class.forName(className, true, loader).getMethods()) {
                if (Modifier.isStatic(method.getModifiers()) && method.getName().equals(methodName)
                        && method.getParameterCount() == args.length) {
                    return method.invoke(null, args);
                }
            }
            throw new NoSuchMethodException(className + "." + methodName);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
