package com.renvinia.android.util;

import android.text.TextUtils;
import android.view.View;

import java.lang.reflect.Field;

import roboguice.inject.InjectView;

/**
 * Sets the fields marked @InjectView of an object to the views of a layout: the view with the
 * field's tag, or with its id when it names none. Fields of the superclasses are set too.
 */
public class TagViewInjector
{
	public static void injectViews(Object target, View root)
	{
		for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				InjectView injectView = field.getAnnotation(InjectView.class);
				if (injectView == null) {
					continue;
				}
				View view = !TextUtils.isEmpty(injectView.tag()) ? root.findViewWithTag(injectView.tag()) : root.findViewById(injectView.value());
				try {
					field.setAccessible(true);
					field.set(target, view);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException("Can't set " + field.getName(), e);
				}
			}
		}
	}
}
