/*
 * Builds OkHttp requests for the account, feedback, GPS and recharge endpoints: getOkhttp hands
 * out one lazily created shared OkHttpClient, and getRequest turns a caller-supplied body and an
 * integer tag into a POST Request with the matching URL and headers. Every request it builds
 * carries platform and version headers. All handled tags except REGISTER and LOGIN also read an
 * authorization value from the preferences given by CacheUtils.getPreferences, and MODIFY,
 * FEED_BACK, GPS_SUBMIT and RECHARGE add the stored ID as well; when those preferences are absent
 * the getString and getInt defaults are sent instead.
 */
package com.ixvovan.e_running.http;

import com.ixvovan.e_running.util.CacheUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * okhttp网络二次封装
 */

public class MyokHttp {

    //协议
    public static final String SCHEME = "https://";
    //端口号
    public static final String PORT = "8000/";
    //服务器地址
    public static final String HOST = "dev.server.example:";
    public static final String DEV_HOST = "dev.server.example:";
    public static final String DEV_PORT = "8000/";
    private static final String LOCAL_HOST = "192.168.0.10:";
    private static final String LOCAL_PORT = "8080/";
    //本项目访问路径
    public static final String PACK_NAME = "ebusApp/";

    //okhttp请求内容
    public static final String CONTENT_TYPE = "Content-Type";
    /**
     * Sent as the Content-Type header by every handled case except RECHARGE.
     */
    public static final String CONTENT_TYPR_ONE = "x-www-form-urlencoded";

    //请求类型标记
    public static final int REGISTER = 0;
    /**
     * Tags choose a case in getRequest; AUTH_CODE and GETTWOCODE have no case there, so getRequest
     * returns null for them.
     */
    public static final int AUTH_CODE = 1;
    public static final int LOGIN = 2;
    public static final int RESET = 3;
    public static final int GETTWOCODE = 4;
    public static final int LOGOUT = 5;
    public static final int MODIFY = 6;
    public static final int FEED_BACK = 7;

    public static final int GPS_SUBMIT = 8;
    /**
     * A switch matches by value, so this tag sitting outside the 0 to 8 run has no effect on how
     * it is handled.
     */
    public static final int RECHARGE = 100;

    /**
     * Shared by every caller of getOkhttp and null until the first call.
     */
    private static OkHttpClient client;

    //网络请求基本url路径
    public static final String HTTP_URL = "https://"+"dev.server.example:8000/"+ PACK_NAME;
    //注册url
    public static final String REGISTER_PATH = HTTP_URL + "api/account";
    //注册发送验证码url
    public static final String AUTH_CODE_PATH = HTTP_URL + "api/sms/verifyCode/register";
    //登录url
    public static final String LOGIN_PATH_URL = HTTP_URL + "/api/account?login";
    //登录申请动态二维码之前的获取授权码url
    public static final String GET_CODE_URL = HTTP_URL + "api/credential/?flag=1";
    //密码重置
    public static final String RESET_URL = HTTP_URL + "/api/account/?resetLoginPassword";
    //未登录获取二维码
    public static final String GET_TWO_CODE = HTTP_URL + "/api/credential";
    //登出账号
    public static final String LOG_OUT = HTTP_URL + "/api/account?logout";
    //账户余额接口
    public static final String GET_MONEY_URL = HTTP_URL + "api/account/?account=";
    //修改个人信息
    public static final String MODIFY_URL = HTTP_URL + "api/account/";
    //忘记密码获取验证码
    public static final String FORGRT_PASS_WORD_URL = HTTP_URL + "api/sms/verifyCode/forgetPassword/?phone=";
    //获取所有账单
    public static final String BILL = HTTP_URL + "api/billing/?category=";

    //意见反馈请求url
    public static final String FEED_BACK_URL = HTTP_URL+"api/feedback";

    //获取个人信息
    public final static String GET_USER_INFO_URL = HTTP_URL + "api/account/";

    /**
     * Used only by the GPS_SUBMIT case of getRequest.
     */
    public final static String GPS_URL = HTTP_URL + "api/gps?reportGPS";

    //充值下单
    public final static String RECHARGE_URL = HTTP_URL + "api/recharge";


    /**
     * Creates the client on the first call and returns that same instance afterwards, so all
     * requests share OkHttp's connection and thread pools.
     */
    public static OkHttpClient getOkhttp(){
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /**
     * The body is always attached with post, and OkHttp rejects a POST without a body, so callers
     * must pass one; addHeader appends rather than replaces, and the builder order of header, post
     * and url calls does not change the built request.
     */
    public static Request getRequest(RequestBody body,int tag){

        // request
        Request request = null;

        // Each handled case returns directly, so none falls through into the next.
        switch (tag){
            case REGISTER:
                // Registration carries only the content type, platform and version headers.
                request = new Request.Builder()
                        .addHeader(CONTENT_TYPE, CONTENT_TYPR_ONE)
                        .addHeader("platform", "android")
                        .addHeader("version", "1.0")
                        .post(body)
                        .url(REGISTER_PATH)
                        .build();
                return request;
            // Login, like registration, sends no authorization or id header.
            case LOGIN:
                request = new Request.Builder()
                        .addHeader(CONTENT_TYPE, CONTENT_TYPR_ONE)
                        .post(body)
                        .addHeader("platform", "android")
                        .addHeader("version", "1.0")
                        .url(LOGIN_PATH_URL)
                        .build();
                return request;
            case RESET:
                // The authorization value is read from preferences on each call, so one stored
                // after an earlier request is picked up by the next request built here.
                request = new Request.Builder()
                        .addHeader(CONTENT_TYPE, CONTENT_TYPR_ONE)
                        .post(body)
                        .addHeader("authorization",CacheUtils.getPreferences().getString("authorizationId",""))
                        .addHeader("platform", "android")
                        .addHeader("version", "1.0")
                        .url(RESET_URL)
                        .build();
                return request;
            case LOGOUT:
                request = new Request.Builder()
                        .addHeader(CONTENT_TYPE, CONTENT_TYPR_ONE)
                        .post(body)
                        .addHeader("authorization",CacheUtils.getPreferences().getString("authorizationId",""))
                        .addHeader("platform", "android")
                        .addHeader("version", "1.0")
                        .url(LOG_OUT)
                        .build();
                return request;
            case MODIFY:
                // The ID is stored as an int and turned into a decimal string for the header; a
                // stored 57 becomes "57", and a missing value becomes "0".
                int idmodify = CacheUtils.getPreferences().getInt("ID",0);
                String IDModify = String.valueOf(idmodify);
                request = new Request.Builder()
                        .addHeader(CONTENT_TYPE, CONTENT_TYPR_ONE)
                        .post(body)
                        .addHeader("id",IDModify)
                        .addHeader("authorization",CacheUtils.getPreferences().getString("authorizationId",""))
                        .addHeader("platform", "android")
                        .addHeader("version", "1.0")
                        .url(MODIFY_URL)
                        .build();
                return request;
            case FEED_BACK:
                int id = CacheUtils.getPreferences().getInt("ID",0);
                String ID = String.valueOf(id);
                request = new Request.Builder()
                        .addHeader(CONTENT_TYPE, CONTENT_TYPR_ONE)
                        .post(body)
                        .addHeader("id",ID)
                        .addHeader("authorization",CacheUtils.getPreferences().getString("authorizationId",""))
                        .addHeader("platform", "android")
                        .addHeader("version", "1.0")
                        .url(FEED_BACK_URL)
                        .build();
                return request;
            case GPS_SUBMIT:
                int gpsID = CacheUtils.getPreferences().getInt("ID",0);
                String GpsID = String.valueOf(gpsID);
                // Built into its own local variable but otherwise follows the same pattern as the
                // MODIFY and FEED_BACK cases.
                Request GpsRequest = new Request.Builder()
                        .addHeader(CONTENT_TYPE, CONTENT_TYPR_ONE)
                        .post(body)
                        .addHeader("id",GpsID)
                        .addHeader("authorization",CacheUtils.getPreferences().getString("authorizationId",""))
                        .addHeader("platform", "android")
                        .addHeader("version", "1.0")
                        .url(GPS_URL)
                        .build();
                return GpsRequest;
            case RECHARGE:
                // Adds no Content-Type header of its own, and builds the id header inline from the
                // same ID preference.
                request = new Request.Builder()
                        .post(body)
                        .addHeader("id",String.valueOf(CacheUtils.getPreferences().getInt("ID",0)))
                        .addHeader("authorization",CacheUtils.getPreferences().getString("authorizationId",""))
                        .addHeader("platform", "android")
                        .addHeader("version", "1.0")
                        .url(RECHARGE_URL)
                        .build();
                return request;
        }
        // Reached only when the tag matched no case, so request is still null here.
        return request;
    }


}
