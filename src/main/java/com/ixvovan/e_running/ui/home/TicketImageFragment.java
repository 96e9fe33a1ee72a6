/*
 * Shows one ad image read from a file path and reacts to taps on it. newInstance stores the path
 * and an action name in the fragment's arguments, and onCreateView reads them back to load the
 * image and wire two listeners. A tap on the image first starts the screen that matches the
 * action, then closes the fragment; the close button only closes it. Closing pops the fragment
 * manager's back stack.
 */
package com.ixvovan.e_running.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.image.ImageLoader;
import com.ixvovan.e_running.ui.coupon.CouponActivity;
import com.ixvovan.e_running.ui.invite.InviteFriendsActivity;
import com.ixvovan.e_running.ui.recharge.RechargeActivity;

/**
 * The jump ad over the ticket area: its downloaded image; a tap opens the screen of its action
 * ("topUp", "coupon", "share") and closes it, as does the close button.
 */
public class TicketImageFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance and the reads in onCreateView and the click handler.
     */
    private static final String ARG_IMAGE_FILE_PATH = "image_file_path";
    private static final String ARG_ACTION = "action";

    /**
     * Arguments go in a Bundle so the system can rebuild the fragment with the same image and
     * action.
     */
    public static TicketImageFragment newInstance(String imageFilePath, String action) {
        TicketImageFragment fragment = new TicketImageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_IMAGE_FILE_PATH, imageFilePath);
        args.putString(ARG_ACTION, action);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ticket_image, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_jump_ad);
        // The image comes from a local file path, not a URL, so the file must already exist when
        // the view is made.
        ImageLoader.load(getContext(), imageView, getArguments().getString(ARG_IMAGE_FILE_PATH));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is read from the arguments at tap time, not captured when the view is
                // built.
                openAction(getArguments().getString(ARG_ACTION));
                // Close runs after startActivity, so the ad is gone from the back stack when the
                // user comes back.
                close();
            }
        });
        view.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        return view;
    }

    private void openAction(String action) {
        Class<?> activityClass;
        // Each known action maps to one screen; an unknown one, such as "news", returns without
        // starting anything, yet the tap still closes the ad.
        switch (action) {
            case "topUp":
                activityClass = RechargeActivity.class;
                break;
            case "coupon":
                activityClass = CouponActivity.class;
                break;
            case "share":
                activityClass = InviteFriendsActivity.class;
                break;
            default:
                return;
        }
        startActivity(new Intent(getContext(), activityClass));
    }

    private void close() {
        // Closing undoes the top back stack entry, so the ad goes away only when it was shown
        // through a transaction added to the back stack.
        getFragmentManager().popBackStack();
    }
}
