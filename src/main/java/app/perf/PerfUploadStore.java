/*
 * Combines PendingUploader and PerfRecorder with a setter that takes an upload HashMap.
 */
package app.perf;

import java.util.HashMap;

public interface PerfUploadStore extends PendingUploader, PerfRecorder {

	void setUploadMap(HashMap map);
}
