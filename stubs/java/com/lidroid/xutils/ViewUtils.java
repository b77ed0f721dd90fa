// Stand-in for xUtils 2's ViewUtils: sets the @ViewInject fields and binds the @OnClick and @OnItemClick methods.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    /** Walks the handler's class and its superclasses up to the framework classes. */
    public static void inject(Object handler, View root) {
        for (Class<?> c = handler.getClass(); c != null && !c.getName().startsWith("android.")
                && !c.getName().startsWith("java."); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                ViewInject vi = f.getAnnotation(ViewInject.class);
                if (vi == null) continue;
                f.setAccessible(true);
                try {
                    f.set(handler, root.findViewById(vi.value()));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
            // Only @OnClick and @OnItemClick are bound here; xUtils 2 also binds other event
            // annotations such as @OnLongClick.
            for (Method m : c.getDeclaredMethods()) {
                OnClick oc = m.getAnnotation(OnClick.class);
                OnItemClick oi = m.getAnnotation(OnItemClick.class);
                if (oc == null && oi == null) continue;
                m.setAccessible(true);
                View v = oc == null ? null : root.findViewById(oc.value());
                if (v != null) v.setOnClickListener(x -> call(m, handler, x));
                v = oi == null ? null : root.findViewById(oi.value());
                AdapterView.OnItemClickListener l = (p, x, pos, id) -> call(m, handler, p, x, pos, id);
                if (v instanceof AdapterView) ((AdapterView<?>) v).setOnItemClickListener(l);
                else if (v instanceof AutoCompleteTextView) ((AutoCompleteTextView) v).setOnItemClickListener(l);
            }
        }
    }

    private static void call(Method m, Object handler, Object... args) {
        try {
            m.invoke(handler, args);
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            if (t instanceof RuntimeException) throw (RuntimeException) t;
            if (t instanceof Error) throw (Error) t;
            throw new RuntimeException(t);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
