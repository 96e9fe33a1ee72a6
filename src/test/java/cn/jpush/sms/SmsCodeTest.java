package cn.jpush.sms;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.jpush.sms.listener.SmscheckListener;
import cn.jpush.sms.listener.SmscodeListener;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmsCodeTest {

    private final List<String> results = new ArrayList<>();

    private final SmscodeListener codeListener = new SmscodeListener() {
        @Override
        public void getCodeSuccess(String uuid) {
            results.add("sent");
        }

        @Override
        public void getCodeFail(int errCode, String errMsg) {
            results.add("send failed " + errCode);
        }
    };

    private final SmscheckListener checkListener = new SmscheckListener() {
        @Override
        public void checkCodeSuccess(String code) {
            results.add("right");
        }

        @Override
        public void checkCodeFail(int errCode, String errMsg) {
            results.add("wrong " + errCode);
        }
    };

    @Test
    public void codeChecksRightOnceSentAndWrongOtherwise() {
        SMSSDK sdk = SMSSDK.getInstance();
        sdk.initSdk(RuntimeEnvironment.getApplication());

        sdk.checkSmsCodeAsyn("13800000001", "123456", checkListener);
        sdk.getSmsCodeAsyn("13800000001", "21490", codeListener);
        // answers come on the main thread, not during the call
        assertTrue(results.isEmpty());
        shadowOf(getMainLooper()).idle();

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        Matcher matcher = Pattern.compile("code (\\d{6}) sent to 13800000001").matcher(logs.get(logs.size() - 1).msg);
        assertTrue(matcher.find());
        String code = matcher.group(1);
        String wrongCode = code.equals("000000") ? "000001" : "000000";

        sdk.checkSmsCodeAsyn("13800000001", wrongCode, checkListener);
        sdk.checkSmsCodeAsyn("13800000002", code, checkListener);
        sdk.checkSmsCodeAsyn("13800000001", code, checkListener);
        shadowOf(getMainLooper()).idle();

        List<String> expected = new ArrayList<>();
        expected.add("wrong 4002");
        expected.add("sent");
        expected.add("wrong 4003");
        expected.add("wrong 4002");
        expected.add("right");
        assertEquals(expected, results);
    }
}
