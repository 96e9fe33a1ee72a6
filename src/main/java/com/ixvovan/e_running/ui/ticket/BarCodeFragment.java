/*
 * Polls TripApi for the ride code while the fragment is resumed. A successful reply either ends
 * polling or draws the code and schedules the next request REFRESH_INTERVAL after that reply, so
 * requests never overlap. Polling ends when a finished trip goes to the Listener or a boarding
 * goes out as BarCodeGetOnEvent. Failures and non-success replies show a message and also
 * reschedule. onPause removes the pending refresh and cancels any request in flight, and onResume
 * starts polling again at once.
 */
package com.ixvovan.e_running.ui.ticket;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.api.ResponseChecker;
import com.ixvovan.e_running.api.TripApi;
import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.entity.FinishTrip;
import com.ixvovan.e_running.entity.RideCode;
import com.ixvovan.e_running.event.BarCodeGetOnEvent;
import com.ixvovan.e_running.util.DisplayUtil;
import com.ixvovan.e_running.util.QrCodes;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.Subscription;

/**
 * The user's ride code, as a bar code and a QR code, asked of the server again every few seconds while
 * shown. The server's reply also tells when the code was read at boarding (posts BarCodeGetOnEvent) and
 * when the ride ended at the line's last stop (Listener.onTripFinished); asking stops then.
 */
public class BarCodeFragment extends Fragment {

    public interface Listener {
        void onTripFinished(FinishTrip trip);
    }

    /** time from one ride-code reply to the next request, ms */
    public static final long REFRESH_INTERVAL = 5000;

    /**
     * Optional; without it, a finished trip is noticed only because polling stops.
     */
    private Listener listener;
    private ImageView barCodeView;
    private ImageView qrCodeView;
    private TextView messageView;
    private Subscription subscription;
    /**
     * The handler runs on the main looper so the refresh touches views on the UI thread. refresh
     * is a single shared Runnable, so removeCallbacks clears the only scheduled poll.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            loadRideCode();
        }
    };

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bar_code, container, false);
        barCodeView = (ImageView) view.findViewById(R.id.iv_bar_code);
        qrCodeView = (ImageView) view.findViewById(R.id.iv_qr_code);
        messageView = (TextView) view.findViewById(R.id.tv_code_message);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches immediately instead of waiting an interval, so returning to the screen shows a
        // fresh code.
        loadRideCode();
    }

    @Override
    public void onPause() {
        // Both steps are needed. Removing callbacks stops a scheduled poll, and unsubscribing
        // stops a reply already on its way from scheduling another.
        handler.removeCallbacks(refresh);
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onPause();
    }

    private void loadRideCode() {
        // Overwrites the previous subscription, which has already delivered, because a new request
        // starts only after a reply or after onPause has cancelled the old one.
        subscription = TripApi.getRideCode().subscribe(new Subscriber<Base<RideCode>>() {
            @Override
            public void onNext(Base<RideCode> rideCodeBase) {
                if (!ResponseChecker.isSuccess(rideCodeBase)) {
                    showMessage(rideCodeBase.getMessage());
                    return;
                }
                RideCode rideCode = rideCodeBase.getData();
                // A finish takes precedence over a boarding, and neither branch schedules another
                // refresh.
                if (rideCode.getFinish() != null) {
                    if (listener != null) {
                        listener.onTripFinished(rideCode.getFinish());
                    }
                } else if (rideCode.getGeton() != null) {
                    EventBus.getDefault().post(new BarCodeGetOnEvent(rideCode.getGeton()));
                } else {
                    showCode(rideCode.getCode());
                    handler.postDelayed(refresh, REFRESH_INTERVAL);
                }
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                showMessage(getString(R.string.ticket_code_load_failed));
            }
        });
    }

    private void showCode(String code) {
        // The bar code spans the screen width less 64 dp, converted by DisplayUtil.dp2px, and is
        // 72 dp tall.
        int width = getResources().getDisplayMetrics().widthPixels - DisplayUtil.dp2px(64);
        barCodeView.setImageBitmap(QrCodes.createBarCode(code, width, DisplayUtil.dp2px(72)));
        qrCodeView.setImageBitmap(QrCodes.createQrCode(code, DisplayUtil.dp2px(200)));
        barCodeView.setVisibility(View.VISIBLE);
        qrCodeView.setVisibility(View.VISIBLE);
        messageView.setText(R.string.ticket_code_hint);
    }

    /** No code to show (e.g. the account owes money); asked again later. */
    private void showMessage(String message) {
        // INVISIBLE rather than GONE keeps the layout from shifting when the code comes back.
        barCodeView.setVisibility(View.INVISIBLE);
        qrCodeView.setVisibility(View.INVISIBLE);
        messageView.setText(message);
        // Keeps polling so the code appears as soon as the server returns one.
        handler.postDelayed(refresh, REFRESH_INTERVAL);
    }
}
