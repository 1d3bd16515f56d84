// Stand-in for Andrew Graham's Reflection library: reads fields, runs methods and constructs objects by name
// through java.lang.reflect. A type name "java.lang.int" (or "int") means the primitive int, and so on.
package anywheresoftware.b4a.agraham.reflection;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import anywheresoftware.b4a.BA;

public class Reflection {
    private static final Map<String, Class<?>> PRIMITIVES = Map.of(
            "boolean", boolean.class, "byte", byte.class, "char", char.class, "short", short.class,
            "int", int.class, "long", long.class, "float", float.class, "double", double.class);

    public Object Target;

    public BA GetActivityBA(BA ba) {
        return ba.sharedProcessBA.activityBA.get();
    }

    public Object GetField(String name) throws Exception {
        for (Class<?> c = Target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(Target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name + " in " + Target.getClass().getName());
    }

    public Object RunMethod4(String name, Object[] args, String[] typeNames) throws Exception {
        return invoke(findMethod(Target.getClass(), name, types(typeNames)), Target, args);
    }

    public Object RunStaticMethod(String className, String name, Object[] args, String[] typeNames) throws Exception {
        return invoke(findMethod(Class.forName(className), name, types(typeNames)), null, args);
    }

    public Object CreateObject2(String className, Object[] args, String[] typeNames) throws Exception {
        Constructor<?> c = Class.forName(className).getDeclaredConstructor(types(typeNames));
        c.setAccessible(true);
        try {
            return c.newInstance(args);
        } catch (InvocationTargetException e) {
            throw unwrap(e);
        }
    }

    private static Class<?>[] types(String[] typeNames) throws ClassNotFoundException {
        Class<?>[] types = new Class<?>[typeNames == null ? 0 : typeNames.length];
        for (int i = 0; i < types.length; i++) {
            String n = typeNames[i];
            Class<?> p = PRIMITIVES.get(n.startsWith("java.lang.") ? n.substring("java.lang.".length()) : n);
            types[i] = p != null ? p : Class.forName(n);
        }
        return types;
    }

    private static Method findMethod(Class<?> cls, String name, Class<?>[] types) throws NoSuchMethodException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, types);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        return cls.getMethod(name, types);
    }

    private static Object invoke(Method m, Object target, Object[] args) throws Exception {
        try {
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw unwrap(e);
        }
    }

    private static Exception unwrap(InvocationTargetException e) {
        Throwable cause = e.getCause();
        if (cause instanceof Exception)
            return (Exception) cause;
        if (cause instanceof Error)
            throw (Error) cause;
        return e;
    }
}
