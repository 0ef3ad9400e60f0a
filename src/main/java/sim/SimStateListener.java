package sim;

import android.content.Context;
import android.os.Bundle;

/**
 * Told when a SIM card's state changes, with the extras of the system's broadcast.
 */
public interface SimStateListener {
    void onSimStateChanged(Context context, Bundle extras);
}
