package com.ixvovan.e_running.weiget;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.dialog.ConfirmDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * Taps on the title bar and on a confirm dialog reach the screen's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class ListenersTest {

    private AppCompatActivity activity;
    private final List<Object> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void titleBarBackAndMenuReachItsListener() {
        TitleBar titleBar = new TitleBar(activity);
        activity.setContentView(titleBar);
        titleBar.setNavEnable(true);
        titleBar.setMenu(android.R.string.ok);
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavClick() {
                calls.add("nav");
            }

            @Override
            public void onMenuClick() {
                calls.add("menu");
            }
        });

        titleBar.findViewById(R.id.tb_menu).performClick();
        titleBar.findViewById(R.id.tb_nav).performClick();

        List<Object> expected = new ArrayList<>();
        expected.add("menu");
        expected.add("nav");
        assertEquals(expected, calls);
    }

    @Test
    public void confirmDialogButtonReachesItsListener() {
        ConfirmDialog dialog = ConfirmDialog.newInstance("Go on?", "Go")
                .setListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(DialogFragment confirmDialog) {
                        calls.add(confirmDialog);
                    }
                });
        dialog.show(activity.getSupportFragmentManager(), "confirm");
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(getMainLooper()).idle();

        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(1, calls.size());
        assertSame(dialog, calls.get(0));
    }
}
