/*
 * Stand-in for JPush SMS's cn.jpush.sms.listener.SmscodeListener (see SMSSDK here).
 */
package cn.jpush.sms.listener;

public interface SmscodeListener {
    /**
     * @param uuid id of this sending
     */
    void getCodeSuccess(String uuid);

    void getCodeFail(int errCode, String errMsg);
}
