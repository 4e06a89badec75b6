/*
 * Looks up one class when ReflectUtil is first loaded, then calls its methods through reflection
 * by Base64-encoded method names. A missing class makes class initialization fail, and any failure
 * during a reflective call is rethrown as an unchecked RuntimeException.
 */
package com.selronor.bubble.shooter;

import android.util.Base64;

public final class ReflectUtil {

    static final Class targetClass;

    static {
        try {
            targetClass = Class.forName(StringCodec.decode("Y29tLmFuZHJvaWQudmVuZGluZy5iaWxsaW5nLklJbkFwcEJpbGxpbmdTZXJ2aWNl"));
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static Object invokeStatic(Class clazz, String methodName, Object[] args, Class[] paramTypes) {
        try {
            // The methodName argument is Base64 text; flag 0 is Base64.DEFAULT, and the decoded
            // bytes become the method name. Passing null as the receiver makes this a static call
            // on clazz.
            return clazz.getMethod(new String(Base64.decode(methodName, 0)), paramTypes).invoke(null, args);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static Object invokeInstance(Object target, String methodName, Object[] args, Class[] paramTypes) {
        try {
            // The method is looked up on targetClass rather than on the target's own class, so
            // target must be an instance of targetClass.
            return targetClass.getMethod(new String(Base64.decode(methodName, 0)), paramTypes).invoke(target, args);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
