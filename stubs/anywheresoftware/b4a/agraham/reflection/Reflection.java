// Stand-in for Andrew Graham's Reflection library: reads fields, runs methods and constructs objects by name
// through java.lang.reflect. The type name "java.lang.int" means the primitive int.
package anywheresoftware.b4a.agraham.reflection;

import java.lang.reflect.InvocationTargetException;

import anywheresoftware.b4a.BA;

public class Reflection {
    public Object Target;

    public BA GetActivityBA(BA ba) {
        return ba.sharedProcessBA.activityBA.get();
    }

    public Object GetField(String name) throws Exception {
        return Target.getClass().getField(name).get(Target);
    }

    public Object RunMethod4(String name, Object[] args, String[] typeNames) throws Exception {
        try {
            return Target.getClass().getMethod(name, types(typeNames)).invoke(Target, args);
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    public Object RunStaticMethod(String className, String name, Object[] args, String[] typeNames) throws Exception {
        return Class.forName(className).getMethod(name, types(typeNames)).invoke(null, args);
    }

    public Object CreateObject2(String className, Object[] args, String[] typeNames) throws Exception {
        return Class.forName(className).getConstructor(types(typeNames)).newInstance(args);
    }

    private static Class<?>[] types(String[] typeNames) throws ClassNotFoundException {
        Class<?>[] types = new Class<?>[typeNames.length];
        for (int i = 0; i < types.length; i++)
            types[i] = typeNames[i].equals("java.lang.int") ? int.class : Class.forName(typeNames[i]);
        return types;
    }
}
