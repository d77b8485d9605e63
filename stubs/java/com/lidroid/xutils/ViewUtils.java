// Stand-in for xUtils 2 ViewUtils: sets @ContentView, fills @ViewInject fields and binds @OnClick/@OnItemClick/@OnKey methods, written for this app.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnKey;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntFunction;

/**
 * Only the members declared by the handler's own class are looked at, private ones included.
 * Views that are not found are logged and skipped. When several methods are bound to the same view
 * and event, one listener calls them all.
 */
public class ViewUtils {
	private static final String TAG = "ViewUtils";

	private ViewUtils() {
	}

	/** Sets the @ContentView layout first, then injects from the activity's views. */
	public static void inject(Activity activity) {
		ContentView contentView = activity.getClass().getAnnotation(ContentView.class);
		if (contentView != null) {
			activity.setContentView(contentView.value());
		}
		inject(activity, activity::findViewById);
	}

	/** Injects into handler (a fragment, say) from the views under root. */
	public static void inject(Object handler, View root) {
		if (root == null) {
			Log.e(TAG, "no root view to inject " + handler.getClass().getName() + " from");
			return;
		}
		inject(handler, root::findViewById);
	}

	private static void inject(Object handler, IntFunction<View> finder) {
		Class<?> cls = handler.getClass();
		for (Field field : cls.getDeclaredFields()) {
			ViewInject viewInject = field.getAnnotation(ViewInject.class);
			if (viewInject == null) {
				continue;
			}
			try {
				View view = finder.apply(viewInject.value());
				if (view == null) {
					Log.e(TAG, "no view for field " + cls.getSimpleName() + "." + field.getName());
				} else {
					field.setAccessible(true);
					field.set(handler, view);
				}
			} catch (Exception e) {
				Log.e(TAG, "cannot inject field " + cls.getSimpleName() + "." + field.getName(), e);
			}
		}

		Map<Integer, List<Method>> clicks = new LinkedHashMap<Integer, List<Method>>();
		Map<Integer, List<Method>> itemClicks = new LinkedHashMap<Integer, List<Method>>();
		Map<Integer, List<Method>> keys = new LinkedHashMap<Integer, List<Method>>();
		for (Method method : cls.getDeclaredMethods()) {
			OnClick onClick = method.getAnnotation(OnClick.class);
			if (onClick != null) {
				collect(clicks, onClick.value(), method);
			}
			OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
			if (onItemClick != null) {
				collect(itemClicks, onItemClick.value(), method);
			}
			OnKey onKey = method.getAnnotation(OnKey.class);
			if (onKey != null) {
				collect(keys, onKey.value(), method);
			}
		}

		for (Map.Entry<Integer, List<Method>> entry : clicks.entrySet()) {
			final List<Method> methods = entry.getValue();
			View view = find(finder, entry.getKey(), methods);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						call(handler, methods, v);
					}
				});
			}
		}
		for (Map.Entry<Integer, List<Method>> entry : itemClicks.entrySet()) {
			final List<Method> methods = entry.getValue();
			View view = find(finder, entry.getKey(), methods);
			if (view instanceof AdapterView) {
				try {
					((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
							call(handler, methods, parent, v, position, id);
						}
					});
				} catch (RuntimeException e) {
					Log.e(TAG, "cannot bind item clicks for " + methods, e);
				}
			} else if (view != null) {
				Log.e(TAG, "not an AdapterView, cannot bind " + methods);
			}
		}
		for (Map.Entry<Integer, List<Method>> entry : keys.entrySet()) {
			final List<Method> methods = entry.getValue();
			View view = find(finder, entry.getKey(), methods);
			if (view != null) {
				view.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
						return call(handler, methods, v, keyCode, event);
					}
				});
			}
		}
	}

	private static void collect(Map<Integer, List<Method>> map, int[] ids, Method method) {
		try {
			method.setAccessible(true);
		} catch (RuntimeException e) {
			Log.e(TAG, "cannot bind " + method, e);
			return;
		}
		for (int id : ids) {
			List<Method> methods = map.get(id);
			if (methods == null) {
				methods = new ArrayList<Method>();
				map.put(id, methods);
			}
			methods.add(method);
		}
	}

	private static View find(IntFunction<View> finder, int id, List<Method> methods) {
		View view = null;
		try {
			view = finder.apply(id);
		} catch (RuntimeException e) {
			Log.e(TAG, "cannot look up view " + id, e);
		}
		if (view == null) {
			Log.e(TAG, "no view " + id + " for " + methods);
		}
		return view;
	}

	/**
	 * Calls each method with as many of args as it takes and returns true if any returned true.
	 * An exception thrown by the method itself is rethrown, as a direct listener would.
	 */
	private static boolean call(Object handler, List<Method> methods, Object... args) {
		boolean handled = false;
		for (Method method : methods) {
			Object result;
			try {
				result = method.invoke(handler, Arrays.copyOf(args, Math.min(args.length, method.getParameterCount())));
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				if (cause instanceof Error) {
					throw (Error) cause;
				}
				throw new RuntimeException(cause);
			} catch (IllegalAccessException | IllegalArgumentException e) {
				Log.e(TAG, "cannot call " + method, e);
				continue;
			}
			if (Boolean.TRUE.equals(result)) {
				handled = true;
			}
		}
		return handled;
	}
}
