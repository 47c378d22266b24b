// Stand-in for the andframe library (not published): written from its callers in this app.
package com.selmelia.andframe.bigapple.ioc;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Field injection for @InjectView and @InjectParamThis.
 */
public class ViewUtils {

    /** Fills every @InjectView field of target (and its superclasses) from root.findViewById. */
    public static void inject(Object target, View root) {
        for (Class<?> c = target.getClass(); isAppClass(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                InjectView injectView = field.getAnnotation(InjectView.class);
                if (injectView != null) {
                    set(target, field, root.findViewById(injectView.value()));
                }
            }
        }
    }

    /** Fills every still-empty @InjectParamThis field of target with new X(context). */
    public static void injectParamThis(Object target, Context context) {
        for (Class<?> c = target.getClass(); isAppClass(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                InjectParamThis param = field.getAnnotation(InjectParamThis.class);
                if (param == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    if (field.get(target) == null) {
                        field.set(target, param.value().getConstructor(Context.class).newInstance(context));
                    }
                } catch (Exception e) {
                    throw new RuntimeException("cannot inject " + c.getName() + "." + field.getName(), e);
                }
            }
        }
    }

    /** The walk stops at the framework (android.*, java.*) superclasses. */
    private static boolean isAppClass(Class<?> c) {
        return c != null && !c.getName().startsWith("android.") && !c.getName().startsWith("java.");
    }

    private static void set(Object target, Field field, Object value) {
        try {
            field.setAccessible(true);
            field.set(target, value);
        } catch (Exception e) {
            throw new RuntimeException("cannot inject " + field.getDeclaringClass().getName() + "."
                    + field.getName(), e);
        }
    }
}
