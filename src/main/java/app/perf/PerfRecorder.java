/*
 * Declares add for BaseRecord events and flush, both implemented by AbstractPerfCache.
 */
package app.perf;

import app.stats.BaseRecord;

public interface PerfRecorder {

	void flush();

	void add(BaseRecord event);
}
