/*
 * Runs the signed-in home screen. It has a side drawer with the user's profile, balance and menu
 * entries, and a ticket area that swaps between a bar code panel, a trip info panel and a fare
 * payment panel. A main-looper Handler drives start-up: initData posts MSG_INIT_UI, which starts
 * location and push registration and then polls once a second until both locationReady and
 * pushRegistered are set; after that the loading view hides, trip events are registered, the bar
 * code is shown and the red packet check runs. Get-on events from EventBus start a trip, which
 * shares getOnEvent, busstops and the two stop positions with onBusLineLoaded, onLocated and the
 * saved instance state; TripEvents callbacks end the trip with the pay-fare or bar-code panel.
 * Network calls are Rx subscriptions kept in fields, so onDestroy can unsubscribe them and drop
 * every pending Handler message.
 */
package com.ixvovan.e_running.ui.home;

import android.content.Intent;
import android.graphics.RectF;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import rx.Subscriber;
import rx.Subscription;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.bumptech.glide.Glide;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.ixvovan.e_running.R;
import com.ixvovan.e_running.api.AccountApi;
import com.ixvovan.e_running.api.AdApi;
import com.ixvovan.e_running.api.AdClickApi;
import com.ixvovan.e_running.api.JumpAdApi;
import com.ixvovan.e_running.api.PromoApi;
import com.ixvovan.e_running.api.PushApi;
import com.ixvovan.e_running.api.RedApi;
import com.ixvovan.e_running.api.ResponseChecker;
import com.ixvovan.e_running.api.StationApi;
import com.ixvovan.e_running.api.UserApi;
import com.ixvovan.e_running.manager.AdCache;
import com.ixvovan.e_running.data.AppUtils;
import com.ixvovan.e_running.util.CityCodeHolder;
import com.ixvovan.e_running.manager.TipStore;
import com.ixvovan.e_running.manager.TripCache;
import com.ixvovan.e_running.manager.TripEvents;
import com.ixvovan.e_running.data.UserSession;
import com.ixvovan.e_running.entity.Account;
import com.ixvovan.e_running.entity.AccountFull;
import com.ixvovan.e_running.entity.Ad;
import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.entity.Busstop;
import com.ixvovan.e_running.entity.FinishTrip;
import com.ixvovan.e_running.entity.JumpAd;
import com.ixvovan.e_running.entity.Push;
import com.ixvovan.e_running.entity.RedQualification;
import com.ixvovan.e_running.entity.UpdateStation;
import com.ixvovan.e_running.entity.User;
import com.ixvovan.e_running.event.AvatarChangedEvent;
import com.ixvovan.e_running.event.BarCodeGetOnEvent;
import com.ixvovan.e_running.event.BuglyUpgradeEvent;
import com.ixvovan.e_running.event.GetOnEvent;
import com.ixvovan.e_running.event.LogoutEvent;
import com.ixvovan.e_running.event.MsgEvent;
import com.ixvovan.e_running.event.NameChangedEvent;
import com.ixvovan.e_running.event.NewMessageEvent;
import com.ixvovan.e_running.event.NoBusLineEvent;
import com.ixvovan.e_running.event.PrepareReadMessageEvent;
import com.ixvovan.e_running.event.RedCloseEvent;
import com.ixvovan.e_running.event.RemindEvent;
import com.ixvovan.e_running.event.SearchBusLineFailedEvent;
import com.ixvovan.e_running.dialog.DownloadConfirmDialog;
import com.ixvovan.e_running.dialog.PromptDialog;
import com.ixvovan.e_running.location.LocationHelper;
import com.ixvovan.e_running.image.ImageLoader;
import com.ixvovan.e_running.util.AuthHelper;
import com.ixvovan.e_running.util.DisplayUtil;
import com.ixvovan.e_running.util.JsonUtil;
import com.ixvovan.e_running.util.LogUtils;
import com.ixvovan.e_running.util.PermissionUtil;
import com.ixvovan.e_running.ui.red.RedPacketDialog;
import com.ixvovan.e_running.ui.base.BaseActivity;
import com.ixvovan.e_running.ui.bill.BillActivity;
import com.ixvovan.e_running.ui.ticket.BarCodeFragment;
import com.ixvovan.e_running.ui.ticket.PayFareFragment;
import com.ixvovan.e_running.ui.ticket.TicketInfoFragment;
import com.ixvovan.e_running.ui.coupon.CouponActivity;
import com.ixvovan.e_running.ui.invite.InviteFriendsActivity;
import com.ixvovan.e_running.ui.login.PrepareLoginActivity;
import com.ixvovan.e_running.ui.message.PushMessagesActivity;
import com.ixvovan.e_running.ui.nextbus.NextBusActivity;
import com.ixvovan.e_running.ui.recharge.RechargeActivity;
import com.ixvovan.e_running.ui.search.SearchActivity;
import com.ixvovan.e_running.ui.settings.SettingsActivity;
import com.ixvovan.e_running.ui.user.UserInfoActivity;
import com.ixvovan.e_running.weiget.DotView;
import com.ixvovan.e_running.weiget.LoadingView;
import com.ixvovan.e_running.weiget.OptionButton;
import com.ixvovan.e_running.weiget.TitleBarImageButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends BaseActivity implements
        LocationHelper.LocationCallback,
        TripEvents.TripListener,
        UserSession.Listener,
        BarCodeFragment.Listener,
        PayFareFragment.Listener,
        TicketInfoFragment.Listener {
    private static final String TAG = "HomeActivity";
    /**
     * Tags given to the upgrade dialog and to the three ticket panels when they are added to the
     * fragment manager.
     */
    private static final String BUGLY_UPGRADE_DIALOG_TAG = "check_app_update_dialog";
    private static final String BAR_CODE_FRAGMENT_TAG = "bar_code_fragment";
    private static final String PAY_FARE_FRAGMENT_TAG = "pay_fare_fragment";
    private static final String TICKET_INFO_FRAGMENT_TAG = "ticket_info_fragment";

    /**
     * Handler message codes. onDestroy removes all nine of them, so no pending message fires after
     * the activity is destroyed.
     */
    private static final int MSG_INIT_UI = 101;
    private static final int MSG_WAIT_FOR_INIT = 102;
    private static final int MSG_UPDATE_PUSH = 103;
    private static final int MSG_REFRESH_USER = 104;
    private static final int MSG_CHECK_UPGRADE = 105;
    private static final int MSG_LOAD_AD = 106;
    private static final int MSG_LOAD_JUMP_AD = 107;
    private static final int TIPS_LOAD_RED_PACKET = 109;
    private static final int MSG_INIT_LOCATION = 110;


    /** 上车提示音播放器 */
    private MediaPlayer getOnSoundPlayer;
    /** 侧滑菜单 */
    private DrawerLayout drawerLayout;
    /** 页面加载动画 */
    private LoadingView loadingView;
    /**
     * Inflated on the first showGpsPrompt call. gpsPromptView, the three frames and hintView stay
     * null until then, so only showGpsPrompt and its listeners may touch them.
     */
    private ViewStub gpsPromptStub;
    private View gpsPromptView;
    private LinearLayout gpsPromptFrame;
    private LinearLayout networkErrorFrame;
    private LinearLayout permissionPromptFrame;
    private TextView hintView;

    /**
     * Ad image in the drawer header. showAd switches its visibility and its click listener
     * together.
     */
    private ImageView adView;

    private NavigationView navigationView;

    /**
     * Unread-message marker in the drawer. It is shown from the session flag and on
     * NewMessageEvent, and hidden when the message list is opened.
     */
    private DotView messageDotView;
    private ImageView avatarView;
    private TextView nameView;
    private TextView phoneView;
    private TextView balanceView;
    private OptionButton rechargeButton;
    private OptionButton billButton;

    /**
     * All start-up and periodic work is queued as messages on this Handler and handled on the main
     * looper. The steps that must repeat (the readiness poll, push upload, relocation) post
     * themselves again rather than looping.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT_UI:
                {
                    // Start-up fan-out. Location and push upload begin now and the readiness poll
                    // starts at once, while the user and account refresh, upgrade check and ad
                    // load are each delayed by 5000 ms.
                    locationHelper.startLocation();
                    handler.sendEmptyMessage(MSG_UPDATE_PUSH);
                    handler.sendEmptyMessage(MSG_WAIT_FOR_INIT);
                    handler.sendEmptyMessageDelayed(MSG_REFRESH_USER, 5000);
                    handler.sendEmptyMessageDelayed(MSG_CHECK_UPGRADE, 5000);
                    handler.sendEmptyMessageDelayed(MSG_LOAD_AD, 5000);
                    break;
                }
                case MSG_WAIT_FOR_INIT:
                {
                    // Polls every 1000 ms until onLocated has set locationReady and
                    // onPushRegistered has set pushRegistered. There is no cap on attempts, and
                    // onInitCompleted runs only from this branch.
                    if (!locationReady || !pushRegistered) {
                        handler.sendEmptyMessageDelayed(MSG_WAIT_FOR_INIT, 1000);
                    } else {
                        LogUtils.d(TAG, "inited");
                        loadingView.hide();
                        onInitCompleted();
                    }
                    break;
                }
                case MSG_UPDATE_PUSH:
                {
                    // An empty push id is not uploaded; the message is posted again after 1000 ms
                    // until AppUtils returns one, and then uploadPushId takes over any further
                    // retries.
                    String pushId = AppUtils.getPushId(getApplicationContext());
                    if (!TextUtils.isEmpty(pushId)) {
                        LogUtils.d(TAG, "update push id");
                        uploadPushId(pushId);
                    } else {
                        LogUtils.d(TAG, "push id is null");
                        handler.sendEmptyMessageDelayed(MSG_UPDATE_PUSH, 1000);
                    }
                    break;
                }
                // Both requests run in parallel; each writes its own part of UserSession.
                case MSG_REFRESH_USER:
                    loadUser();
                    loadAccount();
                    break;
                case MSG_CHECK_UPGRADE:
                    Beta.checkUpgrade(false, false);
                    break;
                // Posted by onLocated and onBusLineLoaded on a 30000 ms delay, so a location fix
                // is requested again about every 30 seconds while a trip's stations are tracked.
                case MSG_INIT_LOCATION:
                    relocate();
                    break;
                case MSG_LOAD_AD:
                    loadAd();
                    break;
                case MSG_LOAD_JUMP_AD:
                    loadJumpAd();
                    break;
                case TIPS_LOAD_RED_PACKET:
                    checkRedQualification();
                    break;
            }
        }
    };
    /**
     * Trip state: the current GetOnEvent, the line's stops, and the indexes of the boarding stop
     * and of the current station in busstops. startTrip resets the last three, onBusLineLoaded
     * fills them, onGetOff and onTripCanceled clear all four, and onSaveInstanceState with
     * onCreate carries them across recreation.
     */
    private GetOnEvent getOnEvent;
    private List<Busstop> busstops;
    private int getOnPosition;
    private int currentStationPosition;

    /**
     * Start station of the last loaded bus line. When a different one arrives, lineChecked is
     * re-armed so the cached reminder is compared again.
     */
    private String loadedStartStation;

    /**
     * Each panel is created on first use and then reused. Each show method removes the other two
     * panels in the same transaction that adds its own, so fl_ticket_content_frame holds one of
     * them at a time.
     */
    private TicketInfoFragment ticketInfoFragment;
    private BarCodeFragment barCodeFragment;
    private PayFareFragment payFareFragment;

    private FragmentManager fragmentManager;

    /**
     * Start-up gates read by MSG_WAIT_FOR_INIT. They are set to true once and never reset in this
     * class.
     */
    private boolean locationReady;
    private boolean pushRegistered;

    /** 上报的当前站点位置 */
    private int targetStationPosition;


    /** 打开下一班车页面的入口 */
    private View busStopView;
    /** 处理定位事件 */
    private LocationHelper locationHelper;


    /**
     * Ad currently shown in the drawer. initData seeds it from AdCache and loadAd replaces or
     * clears it; the header click reads its adid at click time.
     */
    private Ad ad;

    /**
     * Fetched on first use by isGpsEnabled.
     */
    private LocationManager locationManager;
    /**
     * Each request's subscription is kept so onDestroy can unsubscribe it if it is still running;
     * a later request of the same kind overwrites the field.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private Subscription userSubscription;
    @SuppressWarnings("FieldCanBeLocal")
    private Subscription pushSubscription;
    @SuppressWarnings("FieldCanBeLocal")
    private Subscription adSubscription;
    private Subscription jumpAdSubscription;
    private Subscription jumpAdImageSubscription;
    private Subscription adClickSubscription;
    private Subscription nextStationSubscription;
    private Subscription accountSubscription;
    private Subscription redQualificationSubscription;
    /**
     * Keeps the non-dismissible upgrade dialog from calling Beta.startDownload more than once per
     * activity instance.
     */
    private boolean downloadStarted;
    /**
     * Set once the cached trip reminder has been compared for the current start station;
     * onBusLineLoaded re-arms it when the start station changes.
     */
    private boolean lineChecked = false;

    /**
     * Builds the drawer and title bar, restores trip state, shows the cached user and balance, and
     * registers for location, session and EventBus callbacks. The Handler sequence itself starts
     * later, in initData.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a logged-in user the activity finishes and returns before any view, listener or
        // field is set up.
        if (!UserSession.isLoggedIn()) {
            finish();
            return;
        }

        if (UserSession.isLoggedIn()) {
            CrashReport.setUserId(String.valueOf(UserSession.getUserId()));
        }

        // Push is initialised once per process and restarted when the network is ready, so a push
        // id can appear for MSG_UPDATE_PUSH to upload.
        if (!AppUtils.isPushInitialized()) {
            AppUtils.initPush(this.getApplicationContext());
        }
        if (AppUtils.isNetworkReady()) {
            AppUtils.restartPush();
        }

        setContentView(R.layout.activity_home);

        fragmentManager = getSupportFragmentManager();

        // Restores the trip state written by onSaveInstanceState. On a fresh start these fields
        // keep their defaults: null and zero.
        if (savedInstanceState != null) {
            getOnEvent = savedInstanceState.getParcelable("geton_event");
            busstops = savedInstanceState.getParcelableArrayList("busstops");
            getOnPosition = savedInstanceState.getInt("geton_position");
            currentStationPosition = savedInstanceState.getInt("current_station_position");
        }

        // 侧滑菜单
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        TitleBarImageButton leftBtn = (TitleBarImageButton) findViewById(R.id.tbib_left);
        TitleBarImageButton rightBtn = (TitleBarImageButton) findViewById(R.id.tbib_right);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        loadingView = (LoadingView) findViewById(R.id.clp_ticket_progress);
        gpsPromptStub = (ViewStub) findViewById(R.id.vs_gps_prompt_layout);

        busStopView = findViewById(R.id.bus_stop);
        busStopView.setVisibility(View.INVISIBLE);

        /*
        以下代码用于控制左侧侧滑菜单事件和头部空间显示
         */
        View headerView = navigationView.getHeaderView(0);

        OptionButton userOption = (OptionButton) headerView.findViewById(R.id.ob_user);
        avatarView = (ImageView) headerView.findViewById(R.id.iv_avatar);
        nameView = (TextView) headerView.findViewById(R.id.tv_name);
        phoneView = (TextView) headerView.findViewById(R.id.tv_phone);
        rechargeButton = (OptionButton) headerView.findViewById(R.id.ob_recharge);
        balanceView = (TextView) rechargeButton.findViewById(R.id.tv_money);
        OptionButton couponOption = (OptionButton) headerView.findViewById(R.id.ob_coupon);
        billButton = (OptionButton) headerView.findViewById(R.id.ob_income_and_expenditure_records);
        OptionButton messageListOption = (OptionButton) headerView.findViewById(R.id.ob_message_list);
        messageDotView = (DotView) headerView.findViewById(R.id.dv_message_dot);
        OptionButton inviteFriendsButton = (OptionButton) headerView.findViewById(R.id.ob_share);
        OptionButton settingsOption = (OptionButton) headerView.findViewById(R.id.ob_settings);

        // 处理广告
        adView = (ImageView) headerView.findViewById(R.id.iv_ad);

        // throttleFirst lets only the first click in each 500 ms window through, so a quick double
        // tap opens NextBusActivity once.
        com.jakewharton.rxbinding.view.RxView.clicks(busStopView)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new rx.functions.Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        openNextBus();
                    }
                });

        // While the title-bar button is held, the drawer is locked closed so a swipe cannot open
        // it; it is unlocked on release or cancel. Returning false leaves the event unconsumed, so
        // the click listener below still opens the drawer.
        leftBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                        break;
                }
                return false;
            }
        });
        leftBtn.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_titlebar_mine));
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        rightBtn.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_titlebar_search));
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });

        // Every drawer entry closes the drawer first, without animation, and then opens its
        // screen.
        userOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDrawer();
                openUserInfo();
            }
        });

        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDrawer();
                openRecharge();
            }
        });

        couponOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDrawer();
                openCoupon();
            }
        });


        billButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDrawer();
                openBill();
            }
        });

        messageListOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDrawer();
                openMessages();
            }
        });

        inviteFriendsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDrawer();
                openInviteFriends();
            }
        });
        settingsOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDrawer();
                openSettings();
            }
        });

        // 如果有未读消息，显示小红点
        if (UserSession.hasUnreadMessages()) {
            messageDotView.show();
        }

		// Shows cached profile data before the MSG_REFRESH_USER request returns. showUser reads
		// fields of the user, so UserSession must supply a non-null user here.
		showUser(UserSession.getUser());
        showBalance(UserSession.getAccount());

        // LocationHelper reports back through onLocated and onLocationFailed on this activity.
        locationHelper = new LocationHelper(this);
        locationHelper.setLocationCallback(this);

        // Both registrations are removed in onDestroy. Trip event registration waits until
        // onInitCompleted.
        UserSession.addListener(this);
        EventBus.getDefault().register(this);
    }

    private void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START, false);
    }

    private void openSearch() {
        openActivity(SearchActivity.class);
    }

    /**
     * Starts the Handler start-up sequence, shows the cached ad at once so the header is filled
     * before loadAd refreshes it, and picks which drawer tips are still owed.
     */
    @Override
    protected void initData() {
        super.initData();

        if (UserSession.hasUnreadMessages()) {
            messageDotView.show();
        }

        handler.sendEmptyMessage(MSG_INIT_UI);

        ad = AdCache.get();
        if (ad != null) {
            showAd(ad.getImgurl());
        }

        // Tip order: if the recharge tip was never shown, both tips run (type 1); if only the bill
        // tip is left, type 2 runs it alone; when both are marked, no guide is shown.
        if (!TipStore.isRechargeTipShown()) {
            showMenuTips(1);
        } else if (!TipStore.isBillTipShown()) {
            showMenuTips(2);
        }
    }

    /**
     * 为左侧菜单 充值 和 收支明细 增加导航提示
     */
    private void showMenuTips(final int tipType) {
        // Runs on a later main-loop turn, after the header views have been laid out, so the
        // highlights can find their anchor positions.
        rechargeButton.post(new Runnable() {
            @Override
            public void run() {
                zhy.com.highlight.position.OnBottomPosCallback shape = new zhy.com.highlight.position.OnBottomPosCallback(DisplayUtil.getSpotlightRadius()) {
                    @Override
                    public void getPos(float centerX, float centerY, RectF spotlightRect, zhy.com.highlight.HighLight.MarginInfo overlayOptions) {
                        // Sets the overlay's left margin to zero whenever HighLight asks for the
                        // tip's position below the spotlight.
                        overlayOptions.leftMargin = 0;
                    }
                };
                zhy.com.highlight.HighLight guide = new zhy.com.highlight.HighLight(HomeActivity.this);
                guide.anchor(navigationView.getHeaderView(0))
                        .maskColor(0);

                // Type 1 queues the recharge highlight before the bill highlight, so the guide has
                // two steps; type 2 has only the bill step.
                if (tipType == 1) {
                    guide.addHighLight(rechargeButton, R.layout.layout_tip_mine_recharge,
                            shape, new zhy.com.highlight.shape.CircleLightShape());
                }
                guide.addHighLight(billButton, R.layout.layout_tip_mine_bill, shape, new zhy.com.highlight.shape.CircleLightShape())
                        .autoRemove(false)
                        .enableNext()
                        .setClickCallback(new zhy.com.highlight.interfaces.HighLightInterface.OnClickCallback() {
                            // 已展示的充值提示步数
                            private int step;

                            @Override
                            public void onClick() {
                                // Marks each tip as shown when the user clicks past it. Type 1:
                                // the first click moves step from 0 to 1 and marks recharge, and
                                // the second click marks bill. Type 2: the single click marks
                                // bill. guide.next then advances or ends the guide.
                                if (tipType == 1) {
                                    if (step == 0) {
                                        step = 1;
                                        TipStore.markRechargeTipShown();
                                    } else {
                                        TipStore.markBillTipShown();
                                    }
                                } else {
                                    TipStore.markBillTipShown();
                                }
                                guide.next();
                            }
                        });
                guide.show();
            }
        });
    }

    /**
     * A logoutEvent extra comes from onLogoutEvent restarting this activity; it sends the user to
     * PrepareLoginActivity and finishes. Any other intent is handed to AuthHelper, whose auth
     * result shows the bar code panel.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG,"这里有没有执行呀========");
        LogoutEvent logoutEvent = intent.getParcelableExtra("logoutEvent");
        if (logoutEvent != null) {
            openActivity(PrepareLoginActivity.class);
            finish();
        } else {
            super.onNewIntent(intent);
            AuthHelper.handleIntent(HomeActivity.this, intent, new AuthHelper.AuthCallback() {

                @Override
                public void onAuthSuccess() {

                }

                @Override
                public void onLoginCancel() {

                }

                @Override
                public void onError() {
                    showToast(R.string.unknown_error);
                }

                @Override
                public void onAuthResult(BaseResp baseResp) {
                    showBarCode();
                }

                @Override
                public void onAuthCancel() {
                }

                @Override
                public void onPayFailure() {
                }

                @Override
                public void onPayCancel() {
                    showToast(R.string.pay_is_cancel);
                }
            });
        }
    }

    /**
     * 恢复屏幕亮度
     */
    private void restoreBrightness() {
        // BRIGHTNESS_OVERRIDE_NONE hands window brightness back to the system setting.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(lp);
    }

    /**
     * 增亮屏幕便于扫描二维码
     */
    private void maxBrightness() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Full brightness, so the bar code is easier to scan.
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(lp);
    }

    /**
     * Back closes the drawer first, then pops an overlay added with addToBackStack (the jump-ad
     * image or red packet dialog). With nothing left it moves the task to the background rather
     * than finishing the activity.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (fragmentManager.getBackStackEntryCount() > 0) {
            Fragment topFragment = fragmentManager.findFragmentById(R.id.fl_ticket_frame);
            // Dismissing the red packet with back also posts MSG_LOAD_JUMP_AD, the same as a
            // RedCloseEvent does.
            if (topFragment instanceof RedPacketDialog) {
                onRedCloseEvent(null);
            }
            fragmentManager.popBackStackImmediate();
        } else {
            moveTaskToBack(false);
        }
    }

    /**
     * Each fix stores the city. It opens the start-up gate only when the GPS provider is enabled,
     * and during a tracked trip it reports the nearest upcoming stop. With GPS off the prompt is
     * shown instead and locationReady stays unchanged.
     */
    @Override
    public void onLocated(String city, String cityCode, double lat, double lng) {
        CityCodeHolder.setCity(city, cityCode);
        if (isGpsEnabled()) {
            LogUtils.d(TAG, "gps ready");

            locationReady = true;
            // Removes any pending relocation before posting a new one 30000 ms out, so only one
            // relocation message is ever queued.
            handler.removeMessages(MSG_INIT_LOCATION);
            handler.sendEmptyMessageDelayed(MSG_INIT_LOCATION,30000);

            // 自动更新乘车站点
            if(ticketInfoFragment != null && ticketInfoFragment.isAdded() && 2 == getOnEvent.getFeeScale() && busstops != null){
                targetStationPosition = 0;
                long timestamp = System.currentTimeMillis();

                int nextStationPosition = -1;
                float distance = -1f;
                if (busstops != null) {
                    // Finds the stop after the boarding stop that is nearest in straight-line
                    // distance. Example: getOnPosition 2, with stops 3, 4 and 5 at 400 m, 120 m
                    // and 900 m, gives nextStationPosition 4. If no stop follows the boarding
                    // stop, the value stays -1.
                    for (int index = getOnPosition + 1; index < busstops.size(); ++index) {

                        Busstop stop = busstops.get(index);
                        LatLonPoint point = new LatLonPoint(stop.getLat(), stop.getLng());
                        float currentDistance = AMapUtils.calculateLineDistance(new LatLng(lat, lng),
                                new LatLng(point.getLatitude(), point.getLongitude()));
                        if (nextStationPosition == -1) {
                            distance = currentDistance;
                            nextStationPosition = index;
                        } else {
                            if (currentDistance < distance) {
                                distance = currentDistance;
                                nextStationPosition = index;
                            }
                        }
                    }
                }
                // The reported position never goes below currentStationPosition; a nearer but
                // earlier result, or -1, is replaced by it. Example: current 5 and nearest 4 gives
                // 5.
                if (nextStationPosition <= currentStationPosition) {
                    nextStationPosition = currentStationPosition;
                }
                // targetStationPosition was set to zero at the top of this block, so this branch
                // runs and takes nextStationPosition.
                if (targetStationPosition == 0) {
                    targetStationPosition = nextStationPosition;
                } else {
                    if (nextStationPosition > targetStationPosition) {
                        targetStationPosition = nextStationPosition;
                    }
                }
                // Sends the chosen stop's stindex together with the timestamp taken before the
                // search. A response whose data tcode equals 220 switches the ticket area to the
                // bar code; errors are dropped, and the next scheduled relocation reports again.
                nextStationSubscription = StationApi.updateStation(
                        UserSession.getUserId(), String.valueOf(busstops.get(targetStationPosition).getStindex()), timestamp)
                        .subscribe(new Subscriber<Base<UpdateStation>>() {
                            @Override
                            public void onNext(Base<UpdateStation> stationBase) {
                                onStationUpdated(stationBase);
                            }

                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            public void onStationUpdated(Base<UpdateStation> stationBase){
                                if(220 == stationBase.getData().getTcode()){
                                    showBarCode();
                                }
                            }
                        });
            }else{
                // Outside a tracked trip, the relocation message just posted is removed, so
                // periodic fixes stop until onBusLineLoaded posts one again.
                handler.removeMessages(MSG_INIT_LOCATION);
            }



        } else {
            // GPS is off: the prompt appears without the permission hint, and start-up keeps
            // polling because locationReady is still false.
            LogUtils.w(TAG, "gsp prompt");
            loadingView.hide();
            showGpsPrompt(false);
        }
    }

    /**
     * A failed fix shows the prompt in permission mode: the hint is visible, and on API 23 and
     * above so is the app-settings button.
     */
    @Override
    public void onLocationFailed() {
        LogUtils.w(TAG, "gsp ready failed");
        loadingView.hide();
        showGpsPrompt(true);
    }

    /**
     * Swaps the ticket area to the bar code, releasing the ticket info panel before it is removed,
     * and raises screen brightness. If the bar code is already added, only its listener is set
     * again.
     */
    private void showBarCode() {
        if (barCodeFragment == null) {
            barCodeFragment = new BarCodeFragment();
        }
        barCodeFragment.setListener(this);
        if (!barCodeFragment.isAdded()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            if (ticketInfoFragment != null && ticketInfoFragment.isAdded()) {
                ticketInfoFragment.release();
                transaction.remove(ticketInfoFragment);
            }
            if (payFareFragment != null && payFareFragment.isAdded()) {
                transaction.remove(payFareFragment);
            }

            transaction.add(R.id.fl_ticket_content_frame, barCodeFragment, BAR_CODE_FRAGMENT_TAG);
            // commitAllowingStateLoss lets this run from network and event callbacks even after
            // onSaveInstanceState; in that case the change is not part of the saved state.
            transaction.commitAllowingStateLoss();
            setBright(true);
        }
    }

    /**
     * TripEvents callback: a finished trip moves the ticket area to the fare payment panel.
     */
    @Override
    public void onTripFinished(FinishTrip trip) {
        showPayFare(trip);
    }

    /**
     * A trip is accepted only when the pay panel is neither added nor already in the frame; while
     * it is showing, later trips are ignored and the first trip stays. Brightness returns to the
     * system setting because no code is scanned here.
     */
    private synchronized void showPayFare(@NonNull FinishTrip trip) {
        if (payFareFragment == null) {
            payFareFragment = new PayFareFragment();
        }
        payFareFragment.setListener(this);
        if (!payFareFragment.isAdded() && fragmentManager.findFragmentById(R.id.fl_ticket_content_frame) != payFareFragment) {
            payFareFragment.setTrip(trip);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (barCodeFragment != null && barCodeFragment.isAdded()) {
                transaction.remove(barCodeFragment);
            }
            if (ticketInfoFragment != null && ticketInfoFragment.isAdded()) {
                ticketInfoFragment.release();
                transaction.remove(ticketInfoFragment);
            }

            transaction.add(R.id.fl_ticket_content_frame, payFareFragment, PAY_FARE_FRAGMENT_TAG);
            transaction.commitAllowingStateLoss();
            setBright(false);
        }
    }

    /**
     * Once the fare is paid, the bar code returns for the next ride.
     */
    @Override
    public void onFarePaid() {
        showBarCode();
    }

    /**
     * 展示二维码时增亮屏幕，否则恢复亮度
     */
    private void setBright(boolean isBright) {
        if (isBright) {
            maxBrightness();
        } else {
            restoreBrightness();
        }
    }

    /**
     * On the first call it inflates the stub and wires the network, GPS, permission and relocate
     * buttons. Every call then sets each frame's visibility from the current permission state, GPS
     * state and the permissionPrompt flag.
     */
    private void showGpsPrompt(boolean permissionPrompt) {
        if (gpsPromptView == null) {
            gpsPromptView = gpsPromptStub.inflate();
            networkErrorFrame = (LinearLayout) gpsPromptView.findViewById(R.id.ll_network_error_frame);
            OptionButton netOn = (OptionButton) networkErrorFrame.findViewById(R.id.ob_open_network);
            gpsPromptFrame = (LinearLayout) gpsPromptView.findViewById(R.id.ll_gps_prompt_frame);
            OptionButton gpsOn = (OptionButton) gpsPromptFrame.findViewById(R.id.ob_open_gps);
            permissionPromptFrame = (LinearLayout) gpsPromptView.findViewById(R.id.ll_permission_prompt_frame);
            OptionButton openPermissionSettings = (OptionButton) permissionPromptFrame
                    .findViewById(R.id.ob_set_permission);
            hintView = (TextView) gpsPromptView.findViewById(R.id.tv_hint);
            TextView relocation = (TextView) gpsPromptView.findViewById(R.id.tv_relocation);
            netOn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openNetworkSettings();
                }
            });
            gpsOn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLocationSettings();
                }
            });
            openPermissionSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAppSettings();
                }
            });
            relocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Relocate hides the prompt, shows the loading view and asks for a new fix,
                    // which comes back through onLocated or onLocationFailed.
                    loadingView.show();
                    gpsPromptView.setVisibility(View.GONE);
                    locationHelper.startLocation();
                }
            });
        }

        // networkErrorFrame is hidden when the location permission is granted and shown when it is
        // not.
        if (PermissionUtil.isLocationPermissionGranted(this)) {
            if (networkErrorFrame.getVisibility() == View.VISIBLE) {
                networkErrorFrame.setVisibility(View.GONE);
            }
        } else {
            if (networkErrorFrame.getVisibility() != View.VISIBLE) {
                networkErrorFrame.setVisibility(View.VISIBLE);
            }
        }
        if (gpsPromptView.getVisibility() != View.VISIBLE) {
            gpsPromptView.setVisibility(View.VISIBLE);
        }
        if (isGpsEnabled()) {
            gpsPromptFrame.setVisibility(View.GONE);
        } else {
            gpsPromptFrame.setVisibility(View.VISIBLE);
        }
        // The permission frame appears only on API 23 (M) and above, where the permission can be
        // changed from the app details screen; earlier versions get just the hint.
        if (permissionPrompt) {
            hintView.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                permissionPromptFrame.setVisibility(View.VISIBLE);
            } else {
                permissionPromptFrame.setVisibility(View.GONE);
            }
        } else {
            permissionPromptFrame.setVisibility(View.GONE);
            hintView.setVisibility(View.GONE);
        }
    }

    private void openNetworkSettings() {

        PermissionUtil.openPermissionSettings(this);
    }

    private void openLocationSettings() {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * The package: URI opens this app's own details page in system settings.
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * Checks only the GPS provider, so a device that locates through the network provider alone
     * still counts as disabled.
     */
    private boolean isGpsEnabled() {
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void openBill() {
        openActivity(BillActivity.class);
    }

    private void openRecharge() {
        openActivity(RechargeActivity.class);
    }

    private void openCoupon() {
        openActivity(CouponActivity.class);
    }

    private void openUserInfo() {
        openActivity(UserInfoActivity.class);
    }

    /**
     * Clears the unread marker in the view and in UserSession, and posts PrepareReadMessageEvent,
     * which this activity also receives through onPrepareReadMessageEvent, before it opens the
     * list.
     */
    private void openMessages() {
        messageDotView.hide();
        UserSession.setUnreadMessages(false);
        EventBus.getDefault().post(new PrepareReadMessageEvent());
        openActivity(PushMessagesActivity.class);
    }

    private void openInviteFriends() {
        openActivity(InviteFriendsActivity.class);
    }

    private void openSettings() {
        openActivity(SettingsActivity.class);
    }

    /**
     * Refreshes the profile from the server. The header and session are updated only when the
     * request succeeds, has data and differs from the cached user by equals; errors are only
     * logged.
     */
    private void loadUser() {
        userSubscription = UserApi.getUser().subscribe(new Subscriber<Base<User>>() {
            @Override
            public void onNext(Base<User> userBase) {
                onUserLoaded(userBase);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            public void onUserLoaded(Base<User> userBase){
                boolean ok = ResponseChecker.isSuccess(userBase) && userBase.getData() != null;
                if(ok){
                    User user = userBase.getData();
                    if (!UserSession.getUser().equals(user)) {
                        showUser(user);
                        UserSession.saveUser(user);
                    }
                }
            }
        });
    }

    /**
     * The filter drops failed responses after showing the server message, so onNext sees only
     * successful ones. balanceView is not touched here; onAccountChanged updates it.
     */
    private void loadAccount() {
        accountSubscription = AccountApi.getAccount().filter(new rx.functions.Func1<Base<AccountFull>, Boolean>() {
            @Override
            public Boolean call(Base<AccountFull> accountFullBase) {
                boolean ok = ResponseChecker.isSuccess(accountFullBase);
                if(!ok) showToast(accountFullBase.getMessage());
                return ok;
            }
        }).subscribe(new Subscriber<Base<AccountFull>>() {
            @Override
            public void onNext(Base<AccountFull> accountFullBase) {
                onAccountLoaded(accountFullBase);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            public void onAccountLoaded(Base<AccountFull> accountFullBase){
                AccountFull fullAccount = accountFullBase.getData();
                Account account = fullAccount.getAccount();
                // The account and the user are each saved only when the response carries them; a
                // missing part leaves the cached value in UserSession as it was.
                if (account != null) {
                    UserSession.setAccount(account);
                }
                User user = fullAccount.getUser();
                if (user != null) {
                    UserSession.saveUser(user);
                }
            }
        });
    }

    /**
     * UserSession.Listener callback, registered in onCreate.
     */
    @Override
    public void onAccountChanged(Account account) {
        showBalance(account);
    }

    /**
     * A null account leaves the balance text as it was.
     */
    private void showBalance(Account account) {
        if (account != null) {
            balanceView.setText(String.format(getString(R.string.amount_format2), account.getBalance()));
        }
    }

    /**
     * An empty avatar URL falls back to the bundled default avatar.
     */
    private void showUser(User user) {
        if(!TextUtils.isEmpty(user.getAvatar())){
            ImageLoader.load(this,avatarView,user.getAvatar());
        }else{
            ImageLoader.load(this,avatarView,R.drawable.ic_default_avatar_circle);
        }
        nameView.setText(user.getName());
        phoneView.setText(user.getPhone());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNameChangedEvent(NameChangedEvent event) {
        nameView.setText(event.getName());
    }

    /**
     * The new URL is read from UserSession, not from the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAvatarChangedEvent(AvatarChangedEvent event) {
        String avatarUrl = UserSession.getUser().getAvatar();
        ImageLoader.load(this,avatarView,avatarUrl);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewMessageEvent(NewMessageEvent event) {
        messageDotView.show();
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrepareReadMessageEvent(PrepareReadMessageEvent event) {
        messageDotView.hide();
    }

    /**
     * Adds a PromptDialog with the event's message; commitAllowingStateLoss lets it be posted
     * while the activity is in the background.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        PromptDialog dialog = PromptDialog.newInstance(event.getMessage());
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(dialog, "msg_dialog");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Logouts within 15 seconds of the last login are ignored. Example: login at t and an event at
     * t + 10000 ms is ignored, while t + 15000 ms acts; a login time of zero or less always acts.
     * Acting restarts this activity with the event as an extra, and onNewIntent turns that into
     * the switch to the login screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(LogoutEvent event) {
        long loginTime = UserSession.getLastLoginTime();
        if (loginTime <= 0 || event.getTimestamp() - loginTime >= 15 * 1000) {
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            intent.putExtra("logoutEvent", event);
            startActivity(intent);
        }
    }

    /**
     * Registers the push id with the server. A request error retries after 1000 ms; an
     * unsuccessful response shows its message and retries after 1000 ms unless its code is 401;
     * success opens the pushRegistered gate for the start-up poll.
     */
    private void uploadPushId(String pushId) {
        pushSubscription = PushApi.registerPush(pushId)
                .subscribe(new Subscriber<Base>() {
                    @Override
                    public void onNext(Base base) {
                        onPushRegistered(base);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        handler.sendEmptyMessageDelayed(MSG_UPDATE_PUSH, 1000);
                    }

                    public void onPushRegistered(Base base){
                        Boolean result = ResponseChecker.isSuccess(base);
                        if (!result) {
                            showToast(base.getMessage());
                            if (base.getCode() != 401) {
                                handler.sendEmptyMessageDelayed(MSG_UPDATE_PUSH, 1000);
                            }
                        } else {
                            pushRegistered = true;
                        }
                    }
                });
    }

    /**
     * Only events not yet handled that carry upgrade info open a dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuglyUpgradeEvent(BuglyUpgradeEvent event) {
        if (!event.isHandled()) {
            LogUtils.d(TAG, "onBuglyUpgradeEvent");
            UpgradeInfo info = event.getUpgradeInfo();
            if (info != null) {
                showUpgradeDialog(info);
            }
        }
    }

    /**
     * When upgradeType is 2, a PromptDialog that cannot be dismissed starts the download once,
     * guarded by downloadStarted. Any other type gets a DownloadConfirmDialog whose confirm button
     * starts the download each time it is pressed.
     */
    private void showUpgradeDialog(UpgradeInfo info) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        DialogFragment dialogFragment;
        if (info.upgradeType == 2) {
            PromptDialog dialog = PromptDialog.newInstance(info.title, info.newFeature,
                    getText(R.string.update_now), false);
            dialog.setConfirmListener(new PromptDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    if (!downloadStarted) {
                        downloadStarted = true;
                        Beta.startDownload();
                    }
                }
            }).setDismissible(false);
            dialogFragment = dialog;
        } else {
            DownloadConfirmDialog dialog = DownloadConfirmDialog.newInstance(
                    info.title, info.newFeature,
                    getText(R.string.update_now), null
            );
            dialog.setConfirmListener(new DownloadConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    Beta.startDownload();
                }
            });
            dialogFragment = dialog;
        }
        transaction.add(dialogFragment, BUGLY_UPGRADE_DIALOG_TAG);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Saves the trip state that onCreate restores. The cast requires busstops to be an ArrayList
     * or null, so the list passed to onBusLineLoaded must be an ArrayList.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        outState.putParcelable("geton_event", getOnEvent);
        outState.putParcelableArrayList("busstops", (ArrayList<Busstop>) busstops);
        outState.putInt("geton_position", getOnPosition);
        outState.putInt("current_station_position", currentStationPosition);
    }

    /**
     * Stops the sound, location and every running request, then drops all queued Handler messages
     * before unregistering from UserSession, EventBus and TripEvents, so no late callback reaches
     * a destroyed activity.
     */
    @Override
    public void onDestroy() {
        releaseGetOnSoundTip();
        if (userSubscription != null && !userSubscription.isUnsubscribed()) {
            userSubscription.unsubscribe();
        }
        if (locationHelper != null) {
            locationHelper.destroy();
        }
        if (pushSubscription != null && !pushSubscription.isUnsubscribed()) {
            pushSubscription.unsubscribe();
        }
        if (adSubscription != null && !adSubscription.isUnsubscribed()) {
            adSubscription.unsubscribe();
        }
        if(jumpAdSubscription != null && !jumpAdSubscription.isUnsubscribed()){
            jumpAdSubscription.unsubscribe();
        }
        if(jumpAdImageSubscription != null && !jumpAdImageSubscription.isUnsubscribed()){
            jumpAdImageSubscription.unsubscribe();
        }
        if (adClickSubscription != null && !adClickSubscription.isUnsubscribed()) {
            adClickSubscription.unsubscribe();
        }
        if (nextStationSubscription != null && !nextStationSubscription.isUnsubscribed()){
            nextStationSubscription.unsubscribe();
        }
        if (accountSubscription != null && !accountSubscription.isUnsubscribed()) {
            accountSubscription.unsubscribe();
        }
        if (redQualificationSubscription != null && !redQualificationSubscription.isUnsubscribed()) {
            redQualificationSubscription.unsubscribe();
        }
        handler.removeMessages(MSG_INIT_UI);
        handler.removeMessages(MSG_WAIT_FOR_INIT);
        handler.removeMessages(MSG_UPDATE_PUSH);
        handler.removeMessages(MSG_REFRESH_USER);
        handler.removeMessages(MSG_CHECK_UPGRADE);
        handler.removeMessages(MSG_INIT_LOCATION);
        handler.removeMessages(MSG_LOAD_AD);
        handler.removeMessages(MSG_LOAD_JUMP_AD);
        handler.removeMessages(TIPS_LOAD_RED_PACKET);

        UserSession.removeListener(this);
        EventBus.getDefault().unregister(this);
        TripEvents.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBusLineLoaded(String busLine, String startStation, String endStation, List<Busstop> stations,
                                int getOnPosition, int stationPosition) {
        // onLocated then searches only stops after getOnPosition.
        this.busstops = stations;
        this.getOnPosition = getOnPosition;
        this.currentStationPosition = stationPosition;
        // one fix a request (LocationHelper): with the stations in, onLocated's station reports poll from here on
        if (!handler.hasMessages(MSG_INIT_LOCATION)) {
            handler.sendEmptyMessageDelayed(MSG_INIT_LOCATION, 30000);
        }

        // An already created ticket info panel gets the new stops and positions; before
        // showTicketInfo has run there is no panel to update.
        if(ticketInfoFragment != null) {
            ticketInfoFragment.setGetOnEvent(getOnEvent);
            ticketInfoFragment.updateStations(busstops, getOnPosition, currentStationPosition);
        }

        // Switching to a different start station lets the cached reminder be checked again.
        // Repeated loads with the same start station check it only once.
        if (loadedStartStation != null && !loadedStartStation.equals(startStation)) {
            lineChecked = false;
        }
        loadedStartStation = startStation;
        if (!lineChecked) {
            lineChecked = true;
            // TripCache holds at most one RemindEvent. It is resumed only when its bus line, start
            // station and end station all match the current getOnEvent; otherwise the cache is
            // cleared. Example: loads with start stations A, A, B check on the first and third
            // load only.
            RemindEvent event = TripCache.get();
            if (event != null) {
                if (event.getBuslineName().equals(getOnEvent.getBusLine())
                        && event.getStartStation().equals(getOnEvent.getStartStation())
                        && event.getEndStation().equals(getOnEvent.getEndStation())) {
                    TripEvents.resume(this, event);
                } else {
                    TripCache.clear();
                }
            }
        }
    }

    /**
     * Feeds the current trip to the ticket info panel. If the panel is already added it only
     * refreshes, with no animation, brightness change or sound; otherwise it replaces the other
     * panels with an enter animation, restores system brightness and plays the get-on tip.
     */
    private void showTicketInfo(){
        if(ticketInfoFragment == null){
            ticketInfoFragment = new TicketInfoFragment();
        }
        ticketInfoFragment.setGetOnEvent(getOnEvent);
        ticketInfoFragment.setStations(busstops, getOnPosition, currentStationPosition);

        ticketInfoFragment.setListener(this);
        if(ticketInfoFragment.isAdded()){
            ticketInfoFragment.refresh();
        }else{
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.ticket_info_enter, 0);
            if(barCodeFragment != null && barCodeFragment.isAdded()){
                transaction.remove(barCodeFragment);
            }
            if(payFareFragment != null && payFareFragment.isAdded()){
                transaction.remove(payFareFragment);
            }
            transaction.add(R.id.fl_ticket_content_frame, ticketInfoFragment, TICKET_INFO_FRAGMENT_TAG);
            transaction.commitAllowingStateLoss();

            setBright(false);
            playGetOnSoundTip();
        }
    }

    /**
     * Clears all trip state, pops an overlay if one is on the back stack, shows the fare panel for
     * the finished trip and pushes a getOff message.
     */
    @Override
    public void onGetOff(FinishTrip trip) {
        getOnEvent = null;
        busstops = null;
        getOnPosition = 0;
        currentStationPosition = 0;
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate();
        }
        showPayFare(trip);
        sendGetOff();
    }

    /**
     * Same clean-up as onGetOff, but the ticket area goes straight back to the bar code because
     * there is no fare to pay.
     */
    @Override
    public void onTripCanceled() {
        getOnEvent = null;
        busstops = null;
        getOnPosition = 0;
        currentStationPosition = 0;
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate();
        }
        showBarCode();
        sendGetOff();
    }

    /**
     * Serialises a Push whose type is getOff to JSON and sends it through AppUtils.sendPush.
     */
    private void sendGetOff(){
        Push push = new Push("getOff");
        AppUtils.sendPush(this, JsonUtil.toJson(push));
    }

    /**
     * Starts a new trip when none is running, or when the incoming event differs in reid, start
     * station or stIndex. An exact repeat of the current event is ignored, so the panel and sound
     * are not replayed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetOnEvent(GetOnEvent event) {
        if (getOnEvent == null || !getOnEvent.getReid().equals(event.getReid())) {
            startTrip(event);
        } else {
            if (!getOnEvent.getStartStation().equals(event.getStartStation())) {
                startTrip(event);
            } else if (getOnEvent.getStIndex() != event.getStIndex()) {
                startTrip(event);
            }
        }
    }

    /**
     * Always starts a trip, even for a repeat. The tripUpdate push is then built from the
     * getOnEvent field that startTrip has just set, copying every trip field one by one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBarCodeGetOnEvent(BarCodeGetOnEvent event) {
        startTrip(event.getGetOnEvent());
        Push push = new Push("tripUpdate");
        push.setBusline(getOnEvent.getBusLine());
        push.setTimestamp(getOnEvent.getTimestamp());
        push.setFeescale(getOnEvent.getFeeScale());
        push.setStart(getOnEvent.getStartStation());
        push.setEnd(getOnEvent.getEndStation());
        push.setSp(getOnEvent.getStartPoint());
        push.setEp(getOnEvent.getEndPoint());
        push.setStindex(getOnEvent.getStIndex());
        push.setReid(getOnEvent.getReid());
        push.setLineid(getOnEvent.getLineId());
        push.setDir(getOnEvent.getDir());
        AppUtils.sendPush(this, JsonUtil.toJson(push));
    }

    /**
     * Shown only while the ticket info panel is added; otherwise the event is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoBusLineResultEvent(NoBusLineEvent event) {
        if(ticketInfoFragment != null && ticketInfoFragment.isAdded()){
            ticketInfoFragment.showNoBusLine();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchBusLineLocationFailedEvent(SearchBusLineFailedEvent event) {
        if (ticketInfoFragment != null && ticketInfoFragment.isAdded()) {
            ticketInfoFragment.showLocationFailed();
        }
    }

    /**
     * The stop list and positions are cleared until onBusLineLoaded delivers them, so onLocated
     * does not report stations during that gap.
     */
    private void startTrip(GetOnEvent getOnEvent) {
        this.getOnEvent = getOnEvent;
        this.busstops = null;
        this.getOnPosition = 0;
        this.currentStationPosition = 0;

        showTicketInfo();
    }

    /**
     * Any earlier player is released first, so repeated get-ons never leave two players alive; the
     * completion listener releases this one when it finishes playing.
     */
    private void playGetOnSoundTip() {
        releaseGetOnSoundTip();
        getOnSoundPlayer = MediaPlayer.create(this, R.raw.geton_tip);
        getOnSoundPlayer.setVolume(1f, 1f);
        getOnSoundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                releaseGetOnSoundTip();
            }
        });
        getOnSoundPlayer.start();
    }

    /**
     * Nulls the field after releasing, so repeated calls from completion, replay and onDestroy do
     * nothing.
     */
    private void releaseGetOnSoundTip() {
        LogUtils.i(TAG, "releaseGetonSoundTip");
        if (getOnSoundPlayer != null) {
            getOnSoundPlayer.pause();
            getOnSoundPlayer.stop();
            getOnSoundPlayer.release();
            getOnSoundPlayer = null;
        }
    }


    /**
     * Triggered by MSG_INIT_LOCATION; the next fix arrives through onLocated, which decides
     * whether to schedule another.
     */
    private void relocate() {
        if (locationHelper != null){
            locationHelper.startLocation();
        }
    }

    /**
     * Uses ResponseChecker.isOk rather than isSuccess. Null data hides the ad and clears the
     * cache, but only if an ad was shown; an equal ad or one with an empty image URL leaves the
     * current ad in place; a new ad is shown and cached.
     */
    private void loadAd() {
        adSubscription = AdApi.getAd().subscribe(new Subscriber<Base<Ad>>() {
            @Override
            public void onNext(Base<Ad> adBase) {
                onAdLoaded(adBase);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            public void onAdLoaded(Base<Ad> adBase){
                if (ResponseChecker.isOk(adBase)) {
                    Ad actAd = adBase.getData();
                    if(actAd == null){
                        if (ad != null) {
                            showAd(null);
                            AdCache.clear();
                        }
                        ad = null;
                        return;
                    }
                    if(actAd.equals(ad)) return;
                    if(TextUtils.isEmpty(actAd.getImgurl())) return;
                    ad = actAd;
                    showAd(ad.getImgurl());
                    AdCache.put(ad);
                }
            }
        });
    }


    /**
     *  获取跳转广告
     */
    private void loadJumpAd() {
        jumpAdSubscription = JumpAdApi.getJumpAd().subscribe(new Subscriber<Base<JumpAd>>() {
            @Override
            public void onNext(Base<JumpAd> jumpAdBase) {
                onJumpAdLoaded(jumpAdBase);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            public void onJumpAdLoaded(Base<JumpAd> jumpAdBase){
                if (ResponseChecker.isSuccess(jumpAdBase)) {
                    JumpAd jumpAd = jumpAdBase.getData();
                    showJumpAd(jumpAd);
                }
            }
        });
    }

    /**
     * Runs after an ad click has been recorded. The fetched action topUp, coupon or share opens
     * recharge, coupons or invitations; any other value does nothing.
     */
    private void loadAdAction() {
        jumpAdSubscription = PromoApi.getPromoAction().subscribe(new Subscriber<Base<JumpAd>>() {
            @Override
            public void onNext(Base<JumpAd> jumpAdBase) {
                onPromoActionLoaded(jumpAdBase);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            public void onPromoActionLoaded(Base<JumpAd> jumpAdBase){
                if (ResponseChecker.isSuccess(jumpAdBase)){
                    JumpAd jumpAd = jumpAdBase.getData();
                    Log.d(TAG,"获取点击广告的动作======"+jumpAd.getAction());
                    String action = jumpAd.getAction();
                    switch (action){
                        case "topUp":
                            openActivity(RechargeActivity.class);
                            break;
                        case "coupon":
                            openActivity(CouponActivity.class);
                            break;
                        case "share":
                            openActivity(InviteFriendsActivity.class);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Downloads the image before anything is shown. The blocking get runs on the io scheduler, and
     * any failure becomes null, which the filter drops, so a failed download shows nothing. The
     * image fragment is added over fl_ticket_frame on the main thread with a back stack entry, so
     * back removes it.
     */
    private void showJumpAd(JumpAd jumpAd) {
        //下载广告图片后展示
        jumpAdImageSubscription = rx.Observable.just(Glide.with(this)
                .load(jumpAd.getImgurl())
                .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(new rx.functions.Func1<com.bumptech.glide.request.FutureTarget<File>, File>() {
                    @Override
                    public File call(com.bumptech.glide.request.FutureTarget<File> fileFuture) {
                        try {
                            return fileFuture.get();
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        } catch (ExecutionException e1) {
                            e1.printStackTrace();
                        }
                        return null;
                    }
                })
                .filter(new rx.functions.Func1<File, Boolean>() {
                    @Override
                    public Boolean call(File file) {
                        return file != null;
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<File>() {
                    @Override
                    public void onNext(File file) {
                        onFileReady(file);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    public void onFileReady(File file) {
                        TicketImageFragment ticketImageFragment = TicketImageFragment.newInstance(file.getAbsolutePath(), jumpAd.getAction());
                        fragmentManager.beginTransaction()
                                //动画
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                .add(R.id.fl_ticket_frame, ticketImageFragment)
                                .addToBackStack(null)
                                .commitAllowingStateLoss();
                    }
                });
    }

    /**
     * Asks whether the user may claim a red packet. A failed response shows its message and stops
     * the chain there; an stcode of 200 opens the red packet dialog; any other stcode loads the
     * jump ad at once.
     */
    private void checkRedQualification() {
        /*
        调用红包资格查询接口
         */
        redQualificationSubscription = RedApi.checkQualification(UserSession.getUserId())
                .filter(new rx.functions.Func1<Base<RedQualification>, Boolean>() {
                    @Override
                    public Boolean call(Base<RedQualification> redQualificationBase) {
                        Boolean result = ResponseChecker.isSuccess(redQualificationBase);
                        if(!result){
                            showToast(redQualificationBase.getMessage());
                        }
                        return result;
                    }
                })
                .subscribe(new Subscriber<Base<RedQualification>>() {
                    @Override
                    public void onNext(Base<RedQualification> redQualificationBase) {
                        onRedQualificationLoaded(redQualificationBase);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    public void onRedQualificationLoaded(Base<RedQualification> redQualificationBase){
                        RedQualification redQualification = redQualificationBase.getData();
                        int stcode = redQualification.getStcode();
                        if (stcode == 200){
                            //有可领次数弹出领红包的窗口
                            showRedPacketDialog();
                        }else {
                            //否则加载跳转广告
                            handler.sendEmptyMessage(MSG_LOAD_JUMP_AD);
                        }

                    }
                });

    }

    /**
     * Added over fl_ticket_frame with a back stack entry; scale_enter plays on add and scale_exit
     * on pop. onBackPressed recognises it by its type when popping.
     */
    private void showRedPacketDialog() {
        RedPacketDialog redPacketDialog = RedPacketDialog.newInstance();
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.scale_enter, 0, 0, R.anim.scale_exit)
                .add(R.id.fl_ticket_frame, redPacketDialog, "red_dialog")
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Nullable because onBackPressed calls it directly with null when back dismisses the red
     * packet dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRedCloseEvent(@Nullable RedCloseEvent event) {
        //红包窗口关闭后加载跳转广告
        handler.sendEmptyMessage(MSG_LOAD_JUMP_AD);
    }

    /**
     * 点击广告的操作。
     */
    private void clickAd(int adid) {
        if (adClickSubscription == null || adClickSubscription.isUnsubscribed()) {
            adClickSubscription = AdClickApi.clickAd(adid)
                    .subscribe(new Subscriber<Base>() {
                        @Override
                        public void onNext(Base base) {
                            onAdClicked(base);
                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        public void onAdClicked(Base base){
                            loadAdAction();
                        }
                    });
        }
    }

    /**
     * The click listener is attached only when the view turns visible, and removed when it is
     * hidden. It reads the ad field at click time, so a later ad with a new image reuses it.
     * ImageLoader.load is called even for an empty URL.
     */
    private void showAd(@Nullable String url) {
        if (TextUtils.isEmpty(url)) {
            if (adView.getVisibility() == View.VISIBLE) {
                adView.setVisibility(View.GONE);
                adView.setOnClickListener(null);
            }
        } else {
            if (adView.getVisibility() != View.VISIBLE) {
                adView.setVisibility(View.VISIBLE);
                adView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickAd(ad.getAdid());
                    }
                });
            }
        }
        ImageLoader.load(this, adView, url);
    }

    /**
     * Runs once, when both start-up gates are open: trip callbacks are registered before the bar
     * code is shown, and the red packet check is queued after it.
     */
    private void onInitCompleted(){
        TripEvents.register(this);
        showBarCode();
        handler.sendEmptyMessage(TIPS_LOAD_RED_PACKET);
    }

    private void openNextBus(){
        openActivity(NextBusActivity.class);
    }

}
