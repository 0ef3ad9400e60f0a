package cloud.galrinex;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import common.Logger;

public abstract class MiTsmDepend {
    private static final String TAG = "MiTsmDepend";

    /**
     * Returns the CPLC string from the TSM client's result bundle. It returns null when the key is
     * absent or one of the caught TSM errors occurs.
     */
    public static String getCplcData(Context context) {
        com.miui.tsmclientsdk.b_2 mTsmClient = com.miui.tsmclientsdk.b_2.d();
        try {
            Bundle result = (Bundle) mTsmClient.b(context).getResult();
            String data = result.getString("key_cplc_data");
            if (data != null) {
                return data;
            }
        } catch (com.miui.tsmclientsdk.e_2 tsmError) {
            Logger.warn(TAG, "getCPLC error", tsmError);
        } catch (ExecutionException tsmError) {
            Logger.warn(TAG, "getCPLC error", tsmError);
        } catch (IOException tsmError) {
            Logger.warn(TAG, "getCPLC error", tsmError);
        } catch (com.miui.tsmclientsdk.d_2 tsmError) {
            Logger.warn(TAG, "getCPLC error", tsmError);
        }
        return null;
    }
}
