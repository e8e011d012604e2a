/*
 * Turns an object into one int digest built from its fields marked EssencePart for a named
 * dimension, so that comparing an old digest with a new one shows whether the object changed.
 * getInstance keeps one calculator for each (dimension, class) pair in a shared map, under a lock.
 * Each calculator scans its class once, when it is built: it finds an optional CustomDigest method
 * and sorts the essence fields into nested-evaluable and plain lists. computeDigest joins the
 * object's hashCode, the custom method's result and each field's part into text, then hashes that
 * text. Collections, SparseArrays, arrays and maps are walked item by item, using getInstance for
 * each item's class.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.renvozo.library.util.Debug.Debug;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 根据对象的本质部分生成摘要（整数值）。
 *
 * 用以通过对摘要值新旧的对比，来判定一个对象是否发生改变。
 */
public final class DigestCalculator {
    private static final String TAG = DigestCalculator.class.getSimpleName();
    /**
     * The digest for a null target, field, item or map value, so a null adds a fixed part instead
     * of being skipped; DigestWatcher also starts from it.
     */
    public static final int    NULL_HASH = "null".hashCode();

    /**
     * The outer key is the dimension and the inner key is the class; this class only adds entries,
     * so calculators stay shared once built.
     */
    private static final Map<String, Map<Class, DigestCalculator>> CACHE = new HashMap<>();

    final String dimension;
    final Class clazz;
    /**
     * Essence fields whose declared type is not EssenceEvaluable for the dimension; their part
     * comes from hashCode, or item by item for containers.
     */
    final List<Field> plainFields      = new ArrayList<>();
    /**
     * Essence fields whose declared type is EssenceEvaluable for the dimension; each is digested
     * by the calculator of that declared type.
     */
    final List<Field> evaluableFields  = new ArrayList<>();
    /**
     * The zero-argument CustomDigest method for this dimension, or null when none was found or the
     * class does not list the dimension as customized.
     */
    Method            digestMethod     = null;

    /**
     * Private so that instances come only from getInstance, which builds them while holding the
     * CACHE lock, so scanning runs once per pair.
     */
    private DigestCalculator(@NonNull Class clazz, @NonNull String dimension) {
        this.clazz      = clazz;
        this.dimension  = dimension;
        scanFields();
    }

    /**
     * Because lookup and construction share one lock, two threads asking for the same pair get the
     * same calculator; for example, two calls with (Foo.class, "list") return one instance.
     */
    public static DigestCalculator getInstance(@NonNull Class clazz, @NonNull String dimension) {
        synchronized (CACHE) {
            Map<Class, DigestCalculator>    map    = CACHE.get(dimension);
            if (map == null) {
                map = new HashMap<>();
                CACHE.put(dimension, map);
            }

            DigestCalculator                result = map.get(clazz);
            if (result == null) {
                result = new DigestCalculator(clazz, dimension);
                map.put(clazz, result);
            }

            return result;
        }
    }

    /**
     * 计算指定对象摘要
     *
     * @param target 目标对象
     * @return 摘要值
     */
    public int digestOf(@Nullable Object target) {
        // No lock is held here; the scanned fields are fixed once the calculator is built, so
        // nested items go through their own calculators without holding this one.
        return computeDigest(target, true);
    }

    /**
     * 计算指定对象的摘要
     *
     * @param target 目标对象
     * @param isTail 摘要开头是否带上对象本身的HashCode。
     */
    public int computeDigest(@Nullable Object target, boolean isTail) {
        //非空校验
        if (target == null) {
            // A null target stops here with NULL_HASH, the same value a null field adds inside a
            // parent digest.
            return NULL_HASH;
        }

        long                   startTime  = System.currentTimeMillis();
        StringBuilder          builder    = new StringBuilder();

        //1. 是否在前面插入Hash
        if (isTail) {
            // digestOf always passes true, so the object's own hashCode is part of every digest;
            // for a class that keeps the identity hashCode, an equal-looking copy gives a
            // different digest.
            builder.append(target.hashCode());
        }

        //2. 是否存在自定义摘要算法
        if (digestMethod != null) {
            try {
                // The custom result is added on top of the field parts, not in their place; if the
                // call fails with either caught exception, the trace is printed and this part is
                // left out.
                builder.append(digestMethod.invoke(target));
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        //3. 直接抽取摘要
        if (plainFields != null && plainFields.size() > 0) {
            // Parts are appended in list order, which is fixed per calculator, so digests made by
            // the same calculator stay comparable.
            for(Field field : plainFields) {
                field.setAccessible(true);
                try {
                    Object  temp    = field.get(target);
                    int     hash;
                    if (temp != null) {
                        Debug.log(TAG, "## instanceMember: " + temp.getClass().getSimpleName());
                        // Each item goes through the calculator for its runtime class; a class not
                        // evaluable for the dimension has no fields, so Integer 5 gives
                        // "5".hashCode(), which is 53.
                        if (temp instanceof Collection) {
                            Debug.log(TAG, "## instanceMember: " + temp.getClass().getSimpleName() + " is Collection.");
                            Collection collection = (Collection) temp;
                            for (Object item : collection) {
                                if (item != null) {
                                    hash = getInstance(item.getClass(), dimension).digestOf(item);
                                    builder.append(hash);
                                    Debug.log(TAG, "## Append collection item digest:" + hash + " from: " + item + " on field: " + field.getName());
                                } else {
                                    builder.append(NULL_HASH);
                                }
                            }
                        } else if (temp instanceof SparseArray) {
                            Debug.log(TAG, "## instanceMember: " + temp.getClass().getSimpleName() + " is SparseArray.");
                            SparseArray collection = (SparseArray) temp;
                            for (int i = 0; i < collection.size(); i++) {
                                Object item = collection.valueAt(i);
                                if (item != null) {
                                    hash = getInstance(item.getClass(), dimension).digestOf(item);
                                    builder.append(hash);
                                    Debug.log(TAG, "## Append SparseArray item digest:" + hash + " from: " + item + " on field: " + field.getName());
                                } else {
                                    builder.append(NULL_HASH);
                                }
                            }
                        } else if (temp.getClass().isArray()) {
                            //4. 根据对象的类型，选择合适的HashCode
                            Debug.log(TAG, "## instanceMember: " + temp.getClass().getSimpleName() + " is array.");
                            // Array.get boxes primitive elements, so an int[] {1, 2} appends the
                            // digests of Integer 1 and 2, that is 49 and then 50.
                            for (int i = 0; i < Array.getLength(temp); i++) {
                                Object item = Array.get(temp, i);
                                if (item != null) {
                                    hash = getInstance(item.getClass(), dimension).digestOf(item);
                                    builder.append(hash);
                                    Debug.log(TAG, "## Append array item digest:" + hash + " from: " + item + " on field: " + field.getName());
                                } else {
                                    builder.append(NULL_HASH);
                                }
                            }
                        } else if (temp instanceof Map) {
                            Map             map = (Map) temp;
                            Set<Map.Entry>  entries = map.entrySet();
                            // Each entry appends the key digest and then the value digest; a null
                            // key appends one NULL_HASH and its value is ignored. Entries follow
                            // the map's iteration order.
                            for (Map.Entry entry : entries) {
                                Object itemKey = entry.getKey();
                                Object itemValue = entry.getValue();
                                if (itemKey != null) {
                                    int itemKeyHash = getInstance(itemKey.getClass(), dimension).digestOf(itemKey);
                                    int itemValueHash = NULL_HASH;
                                    if (itemValue != null) {
                                        itemValueHash = getInstance(itemValue.getClass(), dimension).digestOf(itemValue);
                                    }
                                    builder.append(itemKeyHash).append(itemValueHash);
                                    Debug.log(TAG, "## Append map entry key digest: " + itemKeyHash + " from key: " + itemKey + ", map entry value digest: " + itemValueHash + " from value: " + itemValue + " on field: " + field.getName());
                                } else {
                                    builder.append(NULL_HASH);
                                }
                            }
                        } else {
                            // Any other value, such as a String or a boxed primitive, adds its own
                            // hashCode, so that class's hashCode decides what counts as a change.
                            hash = temp.hashCode();
                            builder.append(hash);
                            Debug.log(TAG, "## Append plain field digest: " + hash + " from object: " + temp + " on field: " + field.getName());
                        }

                    } else {
                        Debug.log(TAG, "## Append null digest: " + NULL_HASH + " on field: " + field.getName());
                        builder.append(NULL_HASH);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    // A field that cannot be read stops the whole digest with -1 instead of
                    // returning a partial result.
                    return -1;
                }
            }
        }

        //5. 再抽取evaluable摘要
        if (evaluableFields != null && evaluableFields.size() > 0) {
            for(Field field : evaluableFields) {
                field.setAccessible(true);
                // The calculator is chosen by the declared field type, which collectEssenceFields
                // already found to be EssenceEvaluable for this dimension.
                DigestCalculator calculator = getInstance(field.getType(), dimension);
                if (calculator != null) {
                    try {
                        // A null field value gives NULL_HASH through digestOf; here a failed read
                        // only prints the trace and skips the field, while a plain field stops the
                        // digest.
                        int hash = calculator.digestOf(field.get(target));
                        builder.append(hash);
                        Debug.log(TAG, "## Append essence evaluable digest: " + hash + " on field: " + field.getName());
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                } else {
                    builder.append(NULL_HASH);
                }
            }
        }

        //6. 返回结果digest
        long stopTime = System.currentTimeMillis();
        Debug.log(TAG, "## Resolve digest cost time: " + (stopTime - startTime) + " for clz: " + clazz.getSimpleName() + " on dimension: " + dimension);
        // The joined decimal text, for example "12" and "53" making "1253", is reduced to one int
        // by String.hashCode, so different objects can share a digest.
        return builder.toString().hashCode();
    }

    /**
     * 扫描本质字段
     */
    void scanFields() {
        //1. 清空上次扫描的结果
        plainFields.clear();
        evaluableFields.clear();

        //2. 校验可评估
        if (!isEvaluable(clazz, dimension)) {
            // A class that is not evaluable for this dimension keeps both lists empty and no
            // custom method, so its digest is only its hashCode text, hashed again.
            return;
        }

        //3. 校验自定义digest
        if (hasCustomized(clazz, dimension)){
            // The custom method is searched for only when the class is evaluable and also lists
            // the dimension in customizedDimensions.
            findDigestMethod();
        }

        //4. 扫描 本质字段
        collectEssenceFields();
    }

    /**
     * 判断指定字段是否本质字段
     *
     * @param field     待检测字段
     * @param dimension 维度
     * @return true：是 本质字段
     */
    boolean isEssenceField(@NonNull Field field, @NonNull String dimension) {
        // A field counts only when its EssencePart annotation names this exact dimension; fields
        // without the annotation are skipped.
        EssencePart annotation = field.getAnnotation(EssencePart.class);
        if (annotation != null && Arrays.asList(annotation.dimensions()).contains(dimension)) {
            return true;
        }

        return false;
    }

    /**
     * 判断指定方法是否指定维度的自定义digest算法
     *
     * @param method    待检测方法
     * @param dimension 维度
     * @return true：是自定义digest算法
     */
    boolean isDigestMethod(@NonNull Method method, @NonNull String dimension) {
        // computeDigest invokes the method with no arguments, so only parameterless methods are
        // accepted.
        Class<?>[] paramTypes = method.getParameterTypes();
        if (paramTypes.length != 0) {
            return false;
        }

        Class<?> returnType = method.getReturnType();
        if (!"int".equals(returnType.getName()) && !"Integer".equals(returnType.getName())) {
            return false;
        }

        CustomDigest customDigest = method.getAnnotation(CustomDigest.class);;
        // The annotation's single dimension must equal this calculator's dimension exactly.
        return customDigest != null && customDigest.dimension().equals(dimension);
    }

    /**
     * 收集 本质字段
     */
    synchronized void collectEssenceFields() {
        // Fields declared on this class and on each of its superclasses are scanned.
        List<Field> fields = new ArrayList<>();
        // The loop ends after Object, whose superclass is null; static fields are not filtered
        // out, so an annotated static field is read like an instance field.
        for (Class cls = clazz; cls != null; cls = cls.getSuperclass()) {
            fields.addAll(Arrays.asList(cls.getDeclaredFields()));
        }

        //遍历所有字段
        for (Field field : fields) {
            // Making the field accessible here lets the later reads in computeDigest reach private
            // fields.
            field.setAccessible(true);
            if (isEssenceField(field, dimension)) {
                Debug.log(TAG, "## Found essence part: " + field.getName() + ", of type " + field.getType());
                // Sorting uses the declared type, so a field typed as an unannotated interface or
                // supertype goes to plainFields even when it holds an evaluable object.
                if (isEvaluable(field.getType(), dimension)) {
                    Debug.log(TAG, "## It's an evaluable field " + field.getName());
                    evaluableFields.add(field);
                } else {
                    Debug.log(TAG, "## It's a plain field " + field.getName());
                    plainFields.add(field);
                }
            } else {
                Debug.log(TAG, "## Skip field: " + field.getName());
            }
        }
    }

    /**
     * 判断指定类型是否可评估
     *
     * @param targetCls 目标类型
     * @param dimension 维度
     * @return true：可评估
     */
    boolean isEvaluable(@NonNull Class targetCls, @NonNull String dimension) {
        // A class without EssenceEvaluable is not evaluable for any dimension; otherwise the
        // dimension must appear in supportDimensions.
        EssenceEvaluable evaluable = (EssenceEvaluable)targetCls.getAnnotation(EssenceEvaluable.class);
        if (evaluable != null) {
            Debug.log(TAG, "## " + targetCls.getSimpleName() + " has evaluable annotation, with support dimension: " + Arrays.asList(evaluable.supportDimensions()) + "\nHit our target dimension: " + dimension + "? " + Arrays.asList(evaluable.supportDimensions()).contains(dimension));
        } else {
            Debug.log(TAG, "## " + targetCls.getSimpleName() + " isn't evaluable on any dimension.");
        }

        if (evaluable == null) {
            return false;
        }

        return Arrays.asList(evaluable.supportDimensions()).contains(dimension);
    }

    /**
     * 扫描目标类，尝试寻找指定维度的自定义算法
     *
     */
    synchronized void findDigestMethod() {
        // Only methods declared on this class are searched, not those of superclasses; if several
        // qualify, the first in reflection order is used.
        Method[] methods = clazz.getDeclaredMethods();
        for (Method method : methods) {
            method.setAccessible(true);
            if (!isDigestMethod(method, dimension)) {
                Debug.log(TAG, "## Skip method: " + method.getName());
                continue;
            }

            Debug.log(TAG, "## Found customized digest method: " + method.getName());
            digestMethod = method;
            break;
        }
    }

    /**
     * 判断是否 自定义了digest算法
     *
     * @param targetCls 目标类型
     * @param dimension 维度
     * @return true：自定义了
     */
    boolean hasCustomized(@NonNull Class targetCls, @NonNull String dimension) {
        // customizedDimensions is separate from supportDimensions; scanFields asks this only after
        // isEvaluable has passed.
        EssenceEvaluable evaluable = (EssenceEvaluable)targetCls.getAnnotation(EssenceEvaluable.class);
        if (evaluable != null) {
            Debug.log(TAG, targetCls.getSimpleName() + " has customized：" + Arrays.asList(evaluable.customizedDimensions()) + "\nHit our target dimension: " + dimension + "? " + Arrays.asList(evaluable.customizedDimensions()).contains(dimension));
        }

        if (evaluable == null) {
            return false;
        }

        return Arrays.asList(evaluable.customizedDimensions()).contains(dimension);
    }
}
