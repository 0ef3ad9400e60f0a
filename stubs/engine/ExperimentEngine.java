/*
 * Stand-in for the A/B test SDK's engine.ExperimentEngine (an experiment service, not rebuilt).
 * There is no experiment server here: the engine holds no experiments, so every query answers an
 * empty map, and each added callback is told at once that the (empty) result is ready.
 */
package engine;

import app.abtest.AbTestConfig;
import app.abtest.AbTestManager;
import app.model.PageData;

import java.util.HashMap;
import java.util.Map;

public class ExperimentEngine {
    private static volatile ExperimentEngine sInstance;

    private final AbTestConfig config;
    private String title;

    private ExperimentEngine(AbTestConfig config) {
        this.config = config;
    }

    public static synchronized void init(AbTestConfig config) {
        sInstance = new ExperimentEngine(config);
    }

    public static ExperimentEngine getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("ExperimentEngine.init was not called");
        }
        return sInstance;
    }

    public void updateTitle(String title) {
        this.title = title;
    }

    public void addCallback(AbTestManager.Callback callback) {
        callback.onResult();
    }

    public Map getExperiments(PageData params) {
        return new HashMap();
    }
}
