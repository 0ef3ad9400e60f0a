/*
 * Runs the account config fetch as one step of the login data load and tells the load manager when
 * the fetch ends. The fetch is started with its first argument set to true. Cancellation and
 * completion both call finishLoad with null, so handleResult always receives null and only the
 * completion signal matters. cancelLoad cancels the request it kept.
 */
package account;

import java.util.List;

import accountconfig.FetchAccountConfigTask;
import loginconfig.LoginRegisterTypeHolder;

import org.json.JSONObject;

/**
 * Loading remote config or data
 */
public class RemoteAccountLoader extends AccountLoader {

    /**
     * Kept so that cancelLoad can cancel the fetch; it is set back to null after that.
     */
    private FetchAccountConfigTask request;

    @Override
    public long getTimeout() {
        return 5 * 1000;
    }

    @Override
    public boolean isOptional() {
        return false;
    }

    @Override
    protected void loadData() {
        request = LoginRegisterTypeHolder.fetchAccountConfig(true, new FetchAccountConfigTask.Callback() {
            @Override
            public void onCancelled() {
                finishLoad(null);
            }

            @Override
            public void onFinished(List list) {
                finishLoad(null);
            }

            @Override
            public void onResult(JSONObject json) {

            }

            @Override
            public void onRequesting(List list) {

            }
        });
    }

    @Override
    protected void onResult(Object data) {
        handleResult((Void) data);
    }

    protected void handleResult(Void data) {

    }

    @Override
    protected void cancelLoad() {
        if (request != null) {
            request.cancelTask();
            request = null;
        }
    }
}
