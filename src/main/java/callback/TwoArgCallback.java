package callback;

import sim.SimStateListener;

/**
 * A SIM state listener that can also be handed its two values untyped.
 */
public interface TwoArgCallback extends SimStateListener {
    void call(Object first, Object second);
}
