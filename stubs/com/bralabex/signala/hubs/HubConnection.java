// Stand-in for the com.bralabex.signala SignalR client (not served here): a hub connection over long polling.
package com.bralabex.signala.hubs;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Handler;
import android.os.Looper;

import com.bralabex.signala.ConnectionState;
import com.bralabex.signala.transport.ITransport;
import com.bralabex.signala.transport.StateBase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the com.bralabex.signala SignalR client: a hub connection over long polling.
 *
 * Wire protocol (spoken by the stand-in server, stubs/standin/StandInServer.java). {url} is the URL
 * given to the constructor; every request is an HTTP POST with a JSON body (UTF-8) and a JSON reply;
 * any status other than 200 is an error.
 * <pre>
 *   POST {url}/connect            {}  -> {"C":"connection id"}
 *   POST {url}/poll?id=ID         {}  -> held by the server until messages are queued or ~10 s pass:
 *                                        {"M":[{"H":"hub","M":"event","A":[args...]}, ...]}  ("M":[] on timeout),
 *                                        {"D":1} when the connection is closed or unknown
 *   POST {url}/send?id=ID         {"I":"n","H":"hub","M":"method","A":[args...]}
 *                                     -> {"I":"n","R":result} or {"I":"n","E":"error text"}
 *   POST {url}/abort?id=ID        {}  -> {}
 * </pre>
 * Hub, event and method names are compared case-insensitively (the client sends them lowercased).
 * States go Disconnected -> Connecting -> Connected, and back to Disconnected on Stop() or an error.
 * Every callback (state changes, errors, pushed messages, invocation results) runs on the main looper.
 */
public class HubConnection {

    private static final int POLL_TIMEOUT_MS = 30000, SEND_TIMEOUT_MS = 15000;

    private final String url;
    private final ITransport transport;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Proxy> hubs = new HashMap<>();
    private StateBase state = new StateBase(ConnectionState.Disconnected);
    private volatile boolean running;
    private volatile String id;
    private int invocations, generation;

    public HubConnection(String url, Context context, ITransport transport) {
        this.url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        this.transport = transport;
    }

    public void OnStateChanged(StateBase oldState, StateBase newState) {
    }

    public void OnError(Exception ex) {
    }

    public IHubProxy CreateHubProxy(String hubName) throws OperationApplicationException {
        if (state.getState() != ConnectionState.Disconnected) {
            throw new OperationApplicationException("Hub proxies must be created while disconnected");
        }
        String name = hubName.toLowerCase(Locale.US);
        Proxy p = hubs.get(name);
        if (p == null) {
            p = new Proxy(name);
            hubs.put(name, p);
        }
        return p;
    }

    public synchronized void Start() {
        if (running) return;
        running = true;
        final int gen = ++generation;
        setState(ConnectionState.Connecting);
        background(new Runnable() {
            @Override
            public void run() {
                poll(gen);
            }
        });
    }

    public synchronized void Stop() {
        if (!running) return;
        running = false;
        final String cid = id;
        id = null;
        if (cid != null) {
            background(new Runnable() {
                @Override
                public void run() {
                    try {
                        transport.Post(url + "/abort?id=" + cid, "{}", SEND_TIMEOUT_MS);
                    } catch (IOException ignored) {
                        // the server drops the connection by itself
                    }
                }
            });
        }
        setState(ConnectionState.Disconnected);
    }

    /** The polling thread: connects, then long-polls until Stop() or an error. */
    private void poll(final int gen) {
        try {
            String cid = new JSONObject(transport.Post(url + "/connect", "{}", SEND_TIMEOUT_MS)).getString("C");
            boolean stale;
            synchronized (this) {
                stale = !live(gen);
                if (!stale) {
                    id = cid;
                    setState(ConnectionState.Connected);
                }
            }
            if (stale) {
                transport.Post(url + "/abort?id=" + cid, "{}", SEND_TIMEOUT_MS);
                return;
            }
            while (live(gen)) {
                JSONObject reply = new JSONObject(transport.Post(url + "/poll?id=" + cid, "{}", POLL_TIMEOUT_MS));
                if (!live(gen)) return;
                if (reply.optInt("D") == 1) throw new IOException("The server closed the hub connection");
                JSONArray messages = reply.optJSONArray("M");
                for (int i = 0; messages != null && i < messages.length(); i++) {
                    JSONObject m = messages.getJSONObject(i);
                    Proxy hub = hubs.get(m.optString("H").toLowerCase(Locale.US));
                    final HubOnDataCallback cb = hub == null ? null : hub.events.get(m.optString("M").toLowerCase(Locale.US));
                    final JSONArray args = m.optJSONArray("A") != null ? m.optJSONArray("A") : new JSONArray();
                    if (cb != null) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (live(gen)) cb.OnReceived(args);
                            }
                        });
                    }
                }
            }
        } catch (final Exception ex) {
            synchronized (this) {
                if (!live(gen)) return;
                running = false;
                id = null;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        OnError(ex);
                    }
                });
                setState(ConnectionState.Disconnected);
            }
        }
    }

    private synchronized boolean live(int gen) {
        return running && gen == generation;
    }

    private synchronized void setState(ConnectionState next) {
        final StateBase old = state, now = new StateBase(next);
        state = now;
        main.post(new Runnable() {
            @Override
            public void run() {
                OnStateChanged(old, now);
            }
        });
    }

    private static void background(Runnable r) {
        Thread t = new Thread(r, "signala");
        t.setDaemon(true);
        t.start();
    }

    private class Proxy implements IHubProxy {
        final String name;
        final Map<String, HubOnDataCallback> events = new HashMap<>();

        Proxy(String name) {
            this.name = name;
        }

        @Override
        public void On(String eventName, HubOnDataCallback callback) {
            events.put(eventName.toLowerCase(Locale.US), callback);
        }

        @Override
        public void Invoke(String method, Collection<?> args, final HubInvokeCallback callback) {
            final String cid = id, body;
            synchronized (HubConnection.this) {
                body = "{\"I\":\"" + invocations++ + "\",\"H\":" + JSONObject.quote(name) + ",\"M\":"
                        + JSONObject.quote(method.toLowerCase(Locale.US)) + ",\"A\":" + new JSONArray(args) + "}";
            }
            background(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (cid == null) throw new IOException("The hub connection is not connected");
                        JSONObject reply = new JSONObject(transport.Post(url + "/send?id=" + cid, body, SEND_TIMEOUT_MS));
                        final boolean ok = !reply.has("E");
                        final String result = ok ? reply.optString("R") : reply.optString("E");
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.OnResult(ok, result);
                            }
                        });
                    } catch (final Exception ex) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.OnError(ex);
                            }
                        });
                    }
                }
            });
        }
    }
}
