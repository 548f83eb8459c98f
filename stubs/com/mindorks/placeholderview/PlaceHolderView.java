// Stand-in for com.mindorks.placeholderview.PlaceHolderView (not served here): a scrolling list that
// inflates each added item's @Layout, binds its @View fields, wires its @Click methods and calls
// its @Resolve methods, all by reflection (the annotated members are private).
package com.mindorks.placeholderview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.mindorks.placeholderview.annotations.Click;
import com.mindorks.placeholderview.annotations.Layout;
import com.mindorks.placeholderview.annotations.Resolve;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Unlike the library's PlaceHolderView, which is a RecyclerView that recycles item views, this
 * stub is a ScrollView over a vertical LinearLayout. It inflates and keeps every added item's
 * views.
 */
public class PlaceHolderView extends ScrollView {

    private final LinearLayout list = new LinearLayout(getContext());

    public PlaceHolderView(Context context) {
        super(context);
        init();
    }

    public PlaceHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlaceHolderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        list.setOrientation(LinearLayout.VERTICAL);
        super.addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public PlaceHolderView addView(Object resolver) {
        Class<?> cls = resolver.getClass();
        View root = LayoutInflater.from(getContext()).inflate(cls.getAnnotation(Layout.class).value(), list, false);
        try {
            for (Field f : cls.getDeclaredFields()) {
                com.mindorks.placeholderview.annotations.View v = f.getAnnotation(com.mindorks.placeholderview.annotations.View.class);
                if (v != null) {
                    f.setAccessible(true);
                    f.set(resolver, root.findViewById(v.value()));
                }
            }
            for (Method m : cls.getDeclaredMethods()) {
                m.setAccessible(true);
                Click click = m.getAnnotation(Click.class);
                if (click != null)
                    root.findViewById(click.value()).setOnClickListener(view -> invoke(m, resolver));
                if (m.isAnnotationPresent(Resolve.class))
                    invoke(m, resolver);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        list.addView(root);
        return this;
    }

    @Override
    public void removeAllViews() {
        list.removeAllViews();
    }

    private static void invoke(Method m, Object resolver) {
        try {
            m.invoke(resolver);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
        }
    }
}
