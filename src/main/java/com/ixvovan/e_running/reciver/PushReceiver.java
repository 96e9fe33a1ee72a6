/*
 * Receives JPush broadcasts plus a custom location action and turns push payloads into app
 * actions. Message broadcasts hand their JSON string to HandleService, which parses it into a Push
 * and routes it by event name, but only while a user is logged in. Account updates post a forced
 * LogoutEvent, news is stored and announced, and trip updates build a GetOnEvent and fetch the
 * line's stops before starting the trip. getOff ends the trip and msg posts its text.
 * HandleService keeps the last reid, whether its stops loaded and the pending request across start
 * commands, so a repeated trip update for an already loaded trip is ignored. Opened notifications
 * only bring the app forward.
 */
package com.ixvovan.e_running.reciver;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import rx.Subscriber;

import cn.jpush.android.api.JPushInterface;

import com.ixvovan.e_running.api.BusLineApi;
import com.ixvovan.e_running.data.NewsRepository;
import com.ixvovan.e_running.manager.TripEvents;
import com.ixvovan.e_running.data.UserSession;
import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.entity.Busline;
import com.ixvovan.e_running.entity.Busstop;
import com.ixvovan.e_running.entity.Push;
import com.ixvovan.e_running.event.GetOnEvent;
import com.ixvovan.e_running.event.LogoutEvent;
import com.ixvovan.e_running.event.MessageAddedEvent;
import com.ixvovan.e_running.event.MsgEvent;
import com.ixvovan.e_running.event.NewMessageEvent;
import com.ixvovan.e_running.event.NoBusLineEvent;
import com.ixvovan.e_running.event.SearchBusLineFailedEvent;
import com.ixvovan.e_running.util.ContextUtils;
import com.ixvovan.e_running.util.JsonUtil;
import com.ixvovan.e_running.ui.home.HomeNavigator;
import com.ixvovan.e_running.ui.launcher.LauncherActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final Bundle extras = intent.getExtras();
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            // Parsing and network work go to a Service rather than running in onReceive, which has
            // to return quickly.
            HandleService.startHandleService(context, extras.getString(JPushInterface.EXTRA_MESSAGE));
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            handleNotificationOpened(context, extras);
        } else if ("com.ixvovan.e_running.intent.LOCATION_MESSAGE".equals(intent.getAction())) {
            // The custom action carries its payload under "message" but is otherwise handled
            // exactly like a JPush message.
            HandleService.startHandleService(context, extras.getString("message"));
        }
    }

    private void handleNotificationOpened(Context context, Bundle extras) {
        // A running app is taken to the home screen; otherwise the launcher starts, and
        // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an Activity.
        if (ContextUtils.isAppRunning(context)) {
            new HomeNavigator(context).start();
        } else {
            Intent intent = new Intent(context, LauncherActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static class HandleService extends Service {
        /**
         * True only after the last stop request returned a non-empty list and the trip was
         * started; any failure resets it so the same trip can be retried.
         */
        private boolean busLoaded;
        private String reid;
        private rx.Subscription subscription;
        /**
         * Latest boarding event; the stop-request callback reads this field when the response
         * arrives, not the value it held when the request was sent.
         */
        private GetOnEvent getOnEvent;

        private static void startHandleService(Context context, String message) {
            Intent service = new Intent(context, HandleService.class);
            // This extra key must match the one read in onStartCommand.
            service.putExtra("push_massage", message);
            context.startService(service);
        }

        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // The intent can be null when the system restarts the service; null intents, empty
            // payloads, a null parse result and pushes without an event are all dropped.
            if (intent != null) {
                String msg = intent.getStringExtra("push_massage");
                if (!TextUtils.isEmpty(msg)) {
                    Push push = JsonUtil.fromJson(msg, Push.class);
                    if (push != null && !TextUtils.isEmpty(push.getEvent())) {
                        dispatchPush(push);
                    }
                }
            }
            return super.onStartCommand(intent, flags, startId);
        }

        private void dispatchPush(@NonNull Push push) {
            // While no user is logged in every push is ignored, and unknown event names fall
            // through without effect.
            if (UserSession.isLoggedIn()) {
                String event = push.getEvent();
                if ("accountUpdate".equals(event)) {
                    handleAccountUpdate(push);
                } else if ("news".equals(event)) {
                    handleNews(push);
                } else if ("tripUpdate".equals(event)) {
                    handleTripUpdate(push);
                } else if ("getOff".equals(event)) {
                    handleGetOff();
                } else if ("msg".equals(event)) {
                    handleMessage(push);
                }
            }
        }

        private void handleTripUpdate(Push push) {
            // A repeat of the trip that is already loaded is skipped; if the earlier load failed,
            // busLoaded is false and the same reid is fetched again.
            if (!TextUtils.isEmpty(reid)
                    && reid.equals(push.getReid())
                    && busLoaded) {
                return;
            }

            reid = push.getReid();
            // A fresh instance for each update leaves previously posted events unchanged.
            getOnEvent = new GetOnEvent();
            getOnEvent.setLineId(push.getLineid());
            getOnEvent.setBusLine(push.getBusline());
            getOnEvent.setDir(push.getDir());
            getOnEvent.setEndStation(push.getEnd());
            getOnEvent.setEndPoint(push.getEp());
            getOnEvent.setFeeScale(push.getFeescale());
            getOnEvent.setReid(push.getReid());
            getOnEvent.setStartStation(push.getStart());
            getOnEvent.setStartPoint(push.getSp());
            getOnEvent.setStIndex(push.getStindex());
            getOnEvent.setTimestamp(push.getTimestamp());
            // Posted before the stop request, so subscribers get the boarding details even when
            // the fetch then fails.
            EventBus.getDefault().post(getOnEvent);
            requestBusstops();
        }

        private void requestBusstops() {
            if (getOnEvent != null) {
                // Drops any request still in flight, so only the newest trip's response can start
                // a trip.
                cancelBusstopRequest();
                subscription = BusLineApi.fetchBusLine(getOnEvent.getLineId(), getOnEvent.getDir())
                        .subscribe(new Subscriber<Base<Busline>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                EventBus.getDefault().post(new SearchBusLineFailedEvent());
                                // An error posts a failure event and clears busLoaded, so the next
                                // push with this reid retries the fetch.
                                busLoaded = false;
                                e.printStackTrace();
                            }

                            @Override
                            public void onNext(Base<Busline> result) {
                                handleBuslineResult(result);
                            }

                            public void handleBuslineResult(Base<Busline> result) {
                                // Success needs code 200 and non-null data; an empty or missing
                                // stop list posts NoBusLineEvent instead of starting a trip.
                                if (result.getCode() == 200
                                        && result.getData() != null) {

                                    List<Busstop> busstops = result.getData().getList();
                                    if (busstops == null || busstops.isEmpty()) {
                                        EventBus.getDefault().post(new NoBusLineEvent());
                                        busLoaded = false;
                                    } else {
                                        TripEvents.startTrip(HandleService.this,
                                                busstops,
                                                getOnEvent,
                                                UserSession.getUserId(),
                                                UserSession.getToken());

                                        busLoaded = true;
                                    }
                                } else {
                                    EventBus.getDefault().post(new SearchBusLineFailedEvent());
                                    busLoaded = false;
                                }
                            }
                        });
            }
        }

        private void cancelBusstopRequest() {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }

        private void handleGetOff() {
            TripEvents.endTrip(this);
        }

        private void handleMessage(Push push) {
            String txt = push.getTxt();
            if (!TextUtils.isEmpty(txt)) {
                EventBus.getDefault().post(new MsgEvent(txt));
            }
        }

        private void handleAccountUpdate(Push push) {
            EventBus.getDefault().post(new LogoutEvent(true, push.getTimestamp()));
        }

        private void handleNews(Push push) {
            NewsRepository repository = NewsRepository.getInstance(this);
            // 更新了数据库才有推送完成的意义
            if (repository.addNews(push.getTitle(), push.getSubtitle(), push.getUrl(), push.getTimestamp())) {
                // 标记有未读消息
                UserSession.setUnreadMessages(true);
                // 通知 EventBus
                EventBus.getDefault().postSticky(new NewMessageEvent());
                // The sticky NewMessageEvent also reaches subscribers that register later, while
                // MessageAddedEvent reaches only those registered now.
                EventBus.getDefault().post(new MessageAddedEvent());
            }
        }

        @Override
        public void onDestroy() {
            // Unsubscribing here keeps a late response from starting a trip after the service is
            // gone.
            cancelBusstopRequest();
            super.onDestroy();
        }
    }
}
