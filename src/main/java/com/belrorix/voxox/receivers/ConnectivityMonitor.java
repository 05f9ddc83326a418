/*
 * Tracks network connectivity by registering a receiver for the platform connectivity broadcast
 * and mapping each broadcast to one of four states. Each state is stored and pushed to every
 * registered listener. start registers the receiver at most once and keeps the context it was
 * given. stop unregisters through that same context, so it only has an effect after start on the
 * same instance. Listeners are called in the order they were added, on the thread that runs
 * onReceive.
 */
package com.belrorix.voxox.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class ConnectivityMonitor {
  /**
   * Guards start and stop so the receiver is registered at most once at a time; a second start
   * before stop is ignored, and so is stop without start.
   */
  private boolean registered;
  private ConnectivityReceiver receiver;
  /**
   * Duplicates are allowed, so a listener added twice is notified twice and remove drops one
   * occurrence. Listeners must not be added or removed from inside onConnectionChanged, since the
   * ArrayList iterator in notifyListeners would throw ConcurrentModificationException.
   */
  final List<ConnectivityListener> listeners = new ArrayList<ConnectivityListener>();

  public enum ConnectionState {
    UNKNOWN, CONNECTED_WIFI, CONNECTED_MOBILE, NOT_CONNECTED
  }

  /**
   * Last state reported by the receiver; stays UNKNOWN until the first connectivity broadcast
   * arrives.
   */
  private ConnectionState state = ConnectionState.UNKNOWN;
  private Context context;

  public ConnectivityMonitor() {
    receiver = new ConnectivityReceiver();
  }

  public interface ConnectivityListener {
    void onConnectionChanged(ConnectionState state);
  }

  public void addListener(ConnectivityListener listener) {
    listeners.add(listener);
  }

  public void removeListener(ConnectivityListener listener) {
    listeners.remove(listener);
  }

  public void notifyListeners(ConnectionState message) {
    for (final ConnectivityListener listener : listeners) {
      listener.onConnectionChanged(message);
    }
  }

  public class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (context != null && intent != null) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(
            intent.getAction())) {
          // When EXTRA_NO_CONNECTIVITY is absent it defaults to false, so the per-type checks
          // below run; only an explicit true yields NOT_CONNECTED.
          if (intent.getExtras().getBoolean(
              ConnectivityManager.EXTRA_NO_CONNECTIVITY,
              Boolean.FALSE)) {
            state = ConnectionState.NOT_CONNECTED;
            notifyListeners(ConnectionState.NOT_CONNECTED);
          } else {
            final ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
            // A device without Wi-Fi or mobile data has no info for that type.
            final NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            final NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // Wi-Fi takes precedence over mobile. If both report CONNECTED the result is
            // CONNECTED_WIFI; if neither does, the result is UNKNOWN rather than NOT_CONNECTED.
            if (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) {
              state = ConnectionState.CONNECTED_WIFI;
              notifyListeners(ConnectionState.CONNECTED_WIFI);
            } else if (mobile != null && mobile
                .getState() == NetworkInfo.State.CONNECTED) {
              state = ConnectionState.CONNECTED_MOBILE;
              notifyListeners(ConnectionState.CONNECTED_MOBILE);
            } else {
              state = ConnectionState.UNKNOWN;
              notifyListeners(ConnectionState.UNKNOWN);
            }
          }
        }
      }
    }
  }

  public synchronized void start(final Context context) {
    if (!registered) {
      // Kept because stop must unregister through the same context that registered the receiver.
      this.context = context;
      IntentFilter filter = new IntentFilter();
      filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
      context.registerReceiver(receiver, filter);
      registered = true;
    }
  }

  public synchronized void stop() {
    if (registered) {
      context.unregisterReceiver(receiver);
      context = null;
      registered = false;
    }
  }
}
