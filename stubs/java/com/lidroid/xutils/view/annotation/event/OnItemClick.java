// Stand-in for xUtils 2's @OnItemClick: marks a method(AdapterView<?>, View, int, long) that ViewUtils.inject binds as
// the item-click listener of the view of this id.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnItemClick {
    int value();
}
