/*
 * Video events forwarded by ZedoManager.sendCallBack. ZedoManager reuses one map for every event
 * and clears it on the next call, so implementations should copy anything they keep.
 */
package in.co.cc.nsdk.ad.zedo;

import java.util.HashMap;

public interface ZedoCallback {

    void onZedoError(HashMap<String, String> param);

    void onZedoReady(HashMap<String, String> param);

    void onZedoStart(HashMap<String, String> param);

    void onZedoFinish(HashMap<String, String> param);

    void onZedoShow(HashMap<String, String> param);

    void onZedoClosed(HashMap<String, String> param);

    void onZedoRequestSend(HashMap<String, String> param);
}
