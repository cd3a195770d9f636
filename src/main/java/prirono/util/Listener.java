package prirono.util;

import prirono.Assertions;
import prirono.jvmstats.util.CircularArray;
import prirono.jvmstats.util.Collection;
import prirono.jvmstats.util.ObjectList;

/**
 * A class tracking listeners for an event means make sure they are only fired
 * once if a boolean parameter is true. Then the class makes sure that that no
 * matter when the listener listen is executed he called correctly.
 */
public final class Listener implements Runnable {

    private ObjectList listeners = new ObjectList(4);

    private final boolean       oneShot;

    /** Create a listener. if it is one shot which means that it will not be fired twice.
     * A new listener should be created each time this class is used if oneShot is set to true. */
    public Listener(boolean oneShot) {
        this.oneShot = oneShot;
    }

    /** @return true if the listener has been fired, and it is a one shot listener. */
    public boolean isFired() {
        Assertions.checkPrecondition(oneShot, "prirono.util.Listener.java(Listener.java:41)");
        // A null list marks a one-shot listener that has fired.
        return listeners == null;
    }

    /** Add the listener */
    public void add(Runnable listener) {
        // Once a one-shot listener has fired, late additions run at once instead of being lost.
        if (oneShot && listeners == null) {
            listener.run();
        } else {
            listeners.add(listener);
        }
    }

    /** Fire the listeners. A single listener is run directly, several are handed to the dispatcher. */
    public void fire() {
        if (listeners == null) { return; }
        if (listeners.isEmpty()) {
            if (oneShot) {
                listeners = null;
            }
            return;
        } else if (listeners.size() == 1) {
            Runnable r = (Runnable) listeners.getFirstKey();
            // The list is cleared before running, so a listener added during the run is run
            // directly rather than queued.
            if (oneShot) {
                listeners = null;
            }
            r.run();
            return;
        }

        final Collection l;
        if (oneShot) {
            l = listeners;
            listeners = null;
        } else {
            // A repeatable listener keeps its list, so the dispatcher gets a copy of the keys,
            // letting later add or remove calls leave this dispatch unchanged.
            l = new CircularArray(listeners.keys(), false);
        }
        CallbackDispatcher.dispatch(l);
    }

    public void run() {
        fire();
    }

    public String toString() {
        if (listeners == null) {
            return "Listener(" + super.toString() + "," + oneShot + ",fired)";
        }
        return "Listener(" + super.toString() + "," + oneShot + "," + listeners.size() + ")";
    }

    /** @return true if the runnable was removed the listener. */
    public boolean remove(Runnable listener) {
        if (listeners != null) {
            return listeners.remove(listener);
        }
        return false;
    }

}
