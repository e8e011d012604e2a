/*
 * Wraps a class and an optional target object so that fields can be read or set and methods called
 * reflectively, with setAccessible applied before each access. FieldAccessor and MethodInvoker are
 * inner classes. Each resolves its member from the enclosing clazz when built and acts on the
 * enclosing target, which is null for static members. Every lookup or access failure is rethrown
 * as an IllegalArgumentException.
 */
package com.renvozo.fastdns.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Reflect {
  private Class clazz;
  private Object target;

  public Reflect(Object target, Class clazz) {
    if (target == null && clazz == null) {
      throw new IllegalArgumentException("Obj and clazz must not be null!");
    }

    this.target = target;
    // A given target's runtime class wins over clazz, so forObject(x) inspects the class x
    // actually has.
    this.clazz = (target != null) ? target.getClass() : clazz;
  }

  public static Reflect forClass(Class<?> clz) {
    return new Reflect(null, clz);
  }

  public static Reflect forObject(Object obj) {
    return new Reflect(obj, null);
  }

  public static Reflect forName(String name) {
    try {
      return new Reflect(null, Class.forName(name));
    } catch (Exception e) {
      throw new IllegalArgumentException(e);
    }
  }

  public MethodInvoker method(String name, Class<?>[] parameterTypes) {
    return new MethodInvoker(name, parameterTypes);
  }

  public FieldAccessor field(String name) {
    return new FieldAccessor(name);
  }

  public MethodLookup methodLookup(String name) {
    return new MethodLookup(name);
  }

  public class FieldAccessor {
    private final Field field;

    public FieldAccessor(String name) {
      try {
        // getDeclaredField finds only fields declared on clazz itself, not inherited ones;
        // getDeclaredMethod below works the same way for methods.
        this.field = clazz.getDeclaredField(name);
      } catch (Exception e) {
        throw new IllegalArgumentException(e);
      }
    }

    public void makeAccessible() {
      field.setAccessible(true);
    }

    public void setValue(Object value) {
      try {
        makeAccessible();
        field.set(target, value);
      } catch (Exception e) {
        throw new IllegalArgumentException(e);
      }
    }

    public <T> T getValue() {
      try {
        makeAccessible();
        return (T) field.get(target);
      } catch (Exception e) {
        throw new IllegalArgumentException(e);
      }
    }

    public Reflect wrapValue() {
      try {
        makeAccessible();
        // A null field value makes forObject throw, because Reflect rejects a null target with no
        // class; that error is caught and wrapped again here.
        return Reflect.forObject(field.get(target));
      } catch (Exception e) {
        throw new IllegalArgumentException(e);
      }
    }
  }

  /**
   * Holds a method name so that an overload can be picked later by its parameter types.
   */
  public class MethodLookup {
    private final String methodName;

    public MethodLookup(String methodName) {
      this.methodName = methodName;
    }

    public MethodInvoker method(Class<?>[] parameterTypes) {
      return new MethodInvoker(methodName, parameterTypes);
    }
  }

  public class MethodInvoker {
    private final Method method;

    public MethodInvoker(String name, Class<?>[] parameterTypes) {
      try {
        this.method = clazz.getDeclaredMethod(name, parameterTypes);
      } catch (Exception e) {
        throw new IllegalArgumentException(e);
      }
    }

    public Object invoke(Object... args) {
      try {
        makeAccessible();
        return method.invoke(target, args);
      } catch (Exception e) {
        // Failures are thrown as an IllegalArgumentException wrapping the cause.
        throw new IllegalArgumentException(e);
      }
    }

    public void makeAccessible() {
      method.setAccessible(true);
    }
  }
}
