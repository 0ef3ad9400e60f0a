/*
 * Mutable holder for one experiment's ids, xpath and parameter map. setExpId, setParams and
 * setXpath return this and can be chained, while setContainerId and setLayerId return nothing and
 * end a chain. toString prints all five fields for logging.
 */
package app.abtest;

import java.util.Map;

public class ExperimentInfo {
    public Map params;
    public int expId;
    public int containerId;
    public int layerId;
    public String xpath;

    public Map getParams() {
        return params;
    }

    public void setContainerId(int mContainerId) {
        this.containerId = mContainerId;
    }

    public ExperimentInfo setExpId(int mExpId) {
        this.expId = mExpId;
        return this;
    }

    public void setLayerId(int mLayerId) {
        this.layerId = mLayerId;
    }

    public ExperimentInfo setParams(Map mParams) {
        this.params = mParams;
        return this;
    }

    public ExperimentInfo setXpath(String mXpath) {
        this.xpath = mXpath;
        return this;
    }

    @Override
    public String toString() {
        return "ExperimentInfo{" +
                "expId=" + expId +
                ", containerId=" + containerId +
                ", layerId=" + layerId +
                ", xpath='" + xpath + '\'' +
                ", params=" + params +
                '}';
    }
}
