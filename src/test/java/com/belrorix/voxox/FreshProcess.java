package com.belrorix.voxox;

import android.os.Looper;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import sun.misc.Unsafe;

/**
 * Host stand-in for a new process per test (a Robolectric plugin, named in META-INF/services): Robolectric keeps the
 * app's classes loaded from one test to the next, each with a new application and data folder, so the singletons
 * and statics that a process start would clear are set back to their initial values here, after the last test's
 * services are ended (a class not yet initialized needs nothing, and is left so: its initializer may need the main
 * looper, not ready at this point).
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {

	@Override
	public void onSetupApplicationState() {
		AndroidHost.reset();
		// the last XmppService ends its connection on its own thread, then quits the looper that its static names
		awaitThread("services.XmppService", "serviceLooper");
		set("internal.database.DatabaseHelper", null, "instance", null);
		set("internal.database.DatabaseHelper", null, "closed", false);
		set("internal.SessionManager", null, "stateCode", 0);
		set("internal.SessionManager", null, "pendingValue", "");
		set("internal.SessionManager2", "INSTANCE", "xmppManager", null);
		set("internal.SessionManager2", "INSTANCE", "messageUpdateReceiver", null);
		set("internal.SyncManager", "INSTANCE", "activeId", 0);
		set("internal.SyncManager", "INSTANCE", "activeToken", null);
		set("internal.SyncManager", null, "activeAddress", null);
		for (String field : new String[] { "conversationId", "activeId" }) {
			set("internal.PhoneNumberFormatter", "INSTANCE", field, -1);
		}
		for (String field : new String[] { "conversationNumber", "conversationGroup", "activeNumber", "activeJid" }) {
			set("internal.PhoneNumberFormatter", "INSTANCE", field, null);
		}
		set("services.XmppService", null, "serviceHandler", null);
		set("services.XmppService", null, "serviceLooper", null);
		set("services.PushCallService", null, "handler", null);
		set("services.PushCallService", null, "looper", null);
		set("services.GcmIntentService", null, "lastMessage", "");
		set("data.calllog.SipCallManager", "INSTANCE", "cachedAccountId", -1);
		set("ui.calls.InCallActivity", null, "skipSync", false);
		set("ui.messages.UniversalMessagingActivity", null, "userId", 0);
		set("ui.messages.MessagesSummaryActivity", null, "contactFilter", null);
		set("ui.messages.TranslatorLanguageSelectionActivity", null, "translatorLanguages", null);
		set("ui.preferences.MorePreferencesFragment", null, "creditsFetchInProgress", false);
		set("ui.adapters.UniversalMessagingAdapter", null, "contactDisplayTitle", null);
		// the receivers of the last test's screens and session would hear this test's broadcasts
		set("android.support.v4.content.LocalBroadcastManager", null, "mInstance", null);
	}

	private static void set(String type, String owner, String name, Object value) {
		try {
			Field field = field(type, name);
			if (field != null) {
				field.set(owner == null ? null : field.getDeclaringClass().getField(owner).get(null), value);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(type + "." + name, e);
		}
	}

	private static void awaitThread(String type, String looper) {
		try {
			Field field = field(type, looper);
			Looper last = field == null ? null : (Looper) field.get(null);
			if (last != null) {
				last.getThread().join(10000);
			}
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new IllegalStateException(type + "." + looper, e);
		}
	}

	/** The static or instance field, or null while its class is not initialized. */
	private static Field field(String type, String name) throws ReflectiveOperationException {
		Class<?> loaded = Class.forName(type.startsWith("android.") ? type : "com.belrorix.voxox." + type, false,
				FreshProcess.class.getClassLoader());
		if (unsafe().shouldBeInitialized(loaded)) {
			return null;
		}
		Field field = loaded.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	private static Unsafe unsafe() throws ReflectiveOperationException {
		Field field = Unsafe.class.getDeclaredField("theUnsafe");
		field.setAccessible(true);
		return (Unsafe) field.get(null);
	}
}
