package app.perf;

import java.util.HashMap;

/**
 * Map type for {@link #setMap(HashMap)}: {@code HashMap<String, HashMap<String, PerfRecord>>}
 */
public interface PerfStore extends PendingUploader, PerfRecorder {

	/**
	 * AbstractPerfCache ignores add and flush until this map is set.
	 */
	void setMap(HashMap map);
}
