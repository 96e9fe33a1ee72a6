/*
 * Stand-in for JPush SMS's cn.jpush.sms.listener.SmscheckListener (see SMSSDK here).
 */
package cn.jpush.sms.listener;

public interface SmscheckListener {
    /**
     * @param code the code that checked right
     */
    void checkCodeSuccess(String code);

    void checkCodeFail(int errCode, String errMsg);
}
