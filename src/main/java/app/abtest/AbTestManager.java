/*
 * Wraps a shared experiment engine behind a small facade. create initialises the SDK, logging and
 * the engine singleton from the config, pushes its title to the engine and returns a manager
 * holding that config. queryExperiments fills a PageData from the stored config plus caller extras
 * and returns the engine's result map, while addCallback registers listeners on the same
 * singleton. Since instances come only from create, the engine is initialised before either method
 * can run.
 */
package app.abtest;

import android.content.Context;

import app.model.PageData;

import engine.ExperimentEngine;

import sdk.Logger;
import sdk.Sdk;

import java.util.Map;

public class AbTestManager {
    private AbTestConfig config;

    /**
     * Private, so create is the only way to get an instance with config set.
     */
    private AbTestManager() {
    }

    /**
     * 添加监听器
     */
    public void addCallback(Callback callback) {
        ExperimentEngine.getInstance().addCallback(callback);
    }

    public static AbTestManager create(final Context context, final AbTestConfig config) {
        Sdk.init(context);
        Logger.init();
        Logger.log("ABTest", "abTestWithConfig start,config: " + (config == null ? "" : config.toString()));
        AbTestManager manager = new AbTestManager();
        manager.config = config;
        ExperimentEngine.init(config);
        ExperimentEngine.getInstance().updateTitle(config.getTitle());
        return manager;
    }

    /**
     * 获取实验结果
     *
     * @param attachInfo 附加信息
     * @return 实验结果
     */
    public Map queryExperiments(Map attachInfo) {
        ExperimentEngine engine = ExperimentEngine.getInstance();
        PageData params = new PageData();
        params.setTitle(config.getTitle());
        params.setContent(config.getContent());
        params.setExtras(attachInfo);
        params.setSubtitle(config.getSubtitle());
        Map info = engine.getExperiments(params);
        return info;
    }

    public interface Callback {
        void onResult();
    }
}
