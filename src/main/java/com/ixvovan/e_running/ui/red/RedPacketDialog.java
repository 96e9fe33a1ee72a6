/*
 * Presents a red packet that the user can open or close. Opening disables the button and asks
 * RedApi to claim a packet for the current user. The Subscription is kept so that onDestroyView
 * can cancel a reply that arrives after the view is gone. The reply's message is shown whatever
 * the outcome. Close requests a pop of this fragment from the back stack and then posts
 * RedCloseEvent.
 */
package com.ixvovan.e_running.ui.red;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.api.RedApi;
import com.ixvovan.e_running.api.ResponseChecker;
import com.ixvovan.e_running.data.UserSession;
import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.entity.RedReceive;
import com.ixvovan.e_running.event.RedCloseEvent;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.Subscription;

/**
 * The red packet over the ticket area (on the back stack): open claims it from the server and shows the
 * answer; close takes it away and posts RedCloseEvent.
 */
public class RedPacketDialog extends Fragment {

    private TextView openView;
    private TextView resultView;
    /**
     * Holds only the latest claim request; receive sets it and onDestroyView cancels it.
     */
    private Subscription subscription;

    public static RedPacketDialog newInstance() {
        return new RedPacketDialog();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_red_packet, container, false);
        openView = (TextView) view.findViewById(R.id.tv_open);
        resultView = (TextView) view.findViewById(R.id.tv_result);
        openView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                receive();
            }
        });
        view.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popBackStack is asynchronous, so the fragment may still be attached when
                // subscribers of the event run.
                getFragmentManager().popBackStack();
                EventBus.getDefault().post(new RedCloseEvent());
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroyView();
    }

    private void receive() {
        // Disabled before the request so repeated taps cannot start a second claim while one is
        // pending.
        openView.setEnabled(false);
        subscription = RedApi.receive(UserSession.getUserId()).subscribe(new Subscriber<Base<RedReceive>>() {
            @Override
            public void onNext(Base<RedReceive> redReceiveBase) {
                // stcode 200: claimed; any other: none left. Either way there is nothing more to open.
                if (ResponseChecker.isSuccess(redReceiveBase)) {
                    openView.setVisibility(View.GONE);
                } else {
                    // A non-success reply re-enables the button so another claim can be tried; the
                    // message below explains the outcome.
                    openView.setEnabled(true);
                }
                resultView.setText(redReceiveBase.getMessage());
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // A network or parse failure also re-enables the button and shows a fixed failure
                // text instead of a server message.
                openView.setEnabled(true);
                resultView.setText(R.string.red_packet_failed);
            }
        });
    }
}
