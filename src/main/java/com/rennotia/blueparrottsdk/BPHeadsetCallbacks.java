/*
 * Receives headset events and re-posts each one to a Handler, which then delivers it to every
 * registered listener on that Handler's thread. Listeners live in a concurrent set, so they can be
 * registered or unregistered from any thread. The set is read when the posted task runs, not when
 * the event arrives: a listener added between post and run still gets the event, and one removed
 * in that gap does not. Events keep their posting order on the Handler.
 */
package com.rennotia.blueparrottsdk;

import android.os.Handler;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BPHeadsetCallbacks implements IBPHeadsetListener {
    /**
     * Backed by ConcurrentHashMap, so iteration during dispatch never throws
     * ConcurrentModificationException, and registering the same listener twice keeps one entry, so
     * it is called once per event.
     */
    private final Set<IBPHeadsetListener> mCallbacks = Collections.newSetFromMap(new ConcurrentHashMap<IBPHeadsetListener, Boolean>());

    /**
     * The no-argument Handler binds to the Looper of the thread constructing this object; that
     * thread must have a Looper, or construction throws.
     */
    protected Handler handler = new Handler();

    @Override
    public void onButtonDown(final int button) {
        // The button value is captured as a final parameter so the posted task sees the value
        // given at call time.
        handler.post(new Runnable() {
            public void run() {
                for (IBPHeadsetListener listener : mCallbacks) {
                    listener.onButtonDown(button);
                }
            }
        });
    }

    @Override
    public void onButtonUp(final int button) {
        handler.post(new Runnable() {
            public void run() {
                for (IBPHeadsetListener listener : mCallbacks) {
                    listener.onButtonUp(button);
                }
            }
        });
    }

    @Override
    public void onConnect() {
        handler.post(new Runnable() {
            public void run() {
                for (IBPHeadsetListener listener : mCallbacks) {
                    listener.onConnect();
                }
            }
        });
    }

    @Override
    public void onConnectFailure(final int reason) {
        // Values such as reason are passed through unchanged; this class does not interpret them.
        handler.post(new Runnable() {
            public void run() {
                for (IBPHeadsetListener listener : mCallbacks) {
                    listener.onConnectFailure(reason);
                }
            }
        });
    }

    @Override
    public void onConnectProgress(final int progress) {
        handler.post(new Runnable() {
            public void run() {
                for (IBPHeadsetListener listener : mCallbacks) {
                    listener.onConnectProgress(progress);
                }
            }
        });
    }

    @Override
    public void onDisconnect() {
        handler.post(new Runnable() {
            public void run() {
                for (IBPHeadsetListener listener : mCallbacks) {
                    listener.onDisconnect();
                }
            }
        });
    }

    @Override
    public void onDoubleTap(final int button) {
        handler.post(new Runnable() {
            public void run() {
                for (IBPHeadsetListener listener : mCallbacks) {
                    listener.onDoubleTap(button);
                }
            }
        });
    }

    @Override
    public void onEnterpriseValuesRead() {
        handler.post(new Runnable() {
            public void run() {
                for (IBPHeadsetListener listener : mCallbacks) {
                    // Every listener in the set gets the call in the set's iteration order, which
                    // need not match registration order.
                    listener.onEnterpriseValuesRead();
                }
            }
        });
    }

    @Override
    public void onLongPress(final int button) {
        handler.post(new Runnable() {
            public void run() {
                for (IBPHeadsetListener listener : mCallbacks) {
                    listener.onLongPress(button);
                }
            }
        });
    }

    @Override
    public void onModeUpdate() {
        handler.post(new Runnable() {
            public void run() {
                for (IBPHeadsetListener listener : mCallbacks) {
                    listener.onModeUpdate();
                }
            }
        });
    }

    @Override
    public void onModeUpdateFailure(final int reason) {
        handler.post(new Runnable() {
            public void run() {
                for (IBPHeadsetListener listener : mCallbacks) {
                    listener.onModeUpdateFailure(reason);
                }
            }
        });
    }

    @Override
    public void onProximityChange(final int proximity) {
        handler.post(new Runnable() {
            public void run() {
                for (IBPHeadsetListener listener : mCallbacks) {
                    listener.onProximityChange(proximity);
                }
            }
        });
    }

    @Override
    public void onTap(final int button) {
        handler.post(new Runnable() {
            public void run() {
                for (IBPHeadsetListener listener : mCallbacks) {
                    listener.onTap(button);
                }
            }
        });
    }

    @Override
    public void onValuesRead() {
        handler.post(new Runnable() {
            public void run() {
                for (IBPHeadsetListener listener : mCallbacks) {
                    listener.onValuesRead();
                }
            }
        });
    }

    public void registerListener(IBPHeadsetListener listener) {
        // Adding a listener that is already registered has no effect.
        mCallbacks.add(listener);
    }

    public void unregisterListener(IBPHeadsetListener listener) {
        // Removing a listener that was never registered has no effect; a dispatch loop already
        // running on the Handler thread may still reach it.
        mCallbacks.remove(listener);
    }
}
