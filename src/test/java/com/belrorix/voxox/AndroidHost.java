package com.belrorix.voxox;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowService;

/**
 * Host stand-in for Android's service manager (set in robolectric.properties): Robolectric records started and bound
 * services but never runs them, and refuses implicit service intents, which Android allows at the app's target SDK
 * 19. Here a started or bound service is created once, its onStartCommand or onBind runs on the main looper as
 * Android would, and the binder reaches the connection; a service that stopped itself is destroyed before the next start.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class AndroidHost extends ShadowContextImpl {

	private static final Map<String, Service> running = new LinkedHashMap<>();
	private static final Map<Service, Integer> lastStart = new HashMap<>();
	private static int startId;

	/** The running instance of a service class, or null. */
	public static <T extends Service> T service(Class<T> type) {
		return type.cast(running.get(type.getName()));
	}

	/** Ends the services of the last test (called by FreshProcess: Robolectric runs no resetter of a shadow named in its properties). */
	public static void reset() {
		List<Service> services = new ArrayList<>(running.values());
		lastStart.clear();
		running.clear();
		for (Service service : services) {
			try {
				service.onDestroy();
			} catch (RuntimeException e) {
				// a service left half set up by its test
			}
		}
	}

	@Override
	@Implementation
	protected void validateServiceIntent(Intent service) {
		// targetSdkVersion 19: an implicit service intent is resolved, as Android does below 21
	}

	@Override
	@Implementation
	protected ComponentName startService(final Intent intent) {
		final ComponentName component = resolve(intent);
		if (component != null) {
			super.startService(intent);
			post(new Runnable() {
				public void run() {
					Service service = create(component, intent);
					lastStart.put(service, ++startId);
					service.onStartCommand(intent, 0, startId);
				}
			});
		}
		return component;
	}

	@Override
	@Implementation
	protected boolean stopService(Intent intent) {
		ComponentName component = resolve(intent);
		Service service = component == null ? null : running.remove(component.getClassName());
		if (service != null) {
			service.onDestroy();
		}
		return service != null;
	}

	@Override
	@Implementation
	protected boolean bindService(final Intent intent, final ServiceConnection connection, int flags) {
		final ComponentName component = resolve(intent);
		if (component == null) {
			return false;
		}
		post(new Runnable() {
			public void run() {
				IBinder binder = create(component, intent).onBind(intent);
				connection.onServiceConnected(component, binder);
			}
		});
		return true;
	}

	@Override
	@Implementation
	protected void unbindService(ServiceConnection connection) {
	}

	private static ComponentName resolve(Intent intent) {
		if (intent.getComponent() != null) {
			return intent.getComponent();
		}
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
		return info == null ? null : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
	}

	private static Service create(ComponentName component, Intent intent) {
		Service service = running.get(component.getClassName());
		ShadowService shadow = service == null ? null : Shadows.shadowOf(service);
		if (shadow != null && shadow.isStoppedBySelf()
				&& (shadow.getStopSelfId() == 0 || Integer.valueOf(shadow.getStopSelfId()).equals(lastStart.get(service)))) {
			running.remove(component.getClassName());
			service.onDestroy();
			service = null;
		}
		if (service == null) {
			try {
				Class<? extends Service> type = Class.forName(component.getClassName()).asSubclass(Service.class);
				service = Robolectric.buildService(type, intent).create().get();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			running.put(component.getClassName(), service);
		}
		return service;
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
