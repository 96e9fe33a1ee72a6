/*
 * Splash screen that shows a logo and asks for location, storage and phone-state permissions on
 * Android 6.0 and later. After a three-second delay it routes to the guide, the home screen or the
 * login entry. initData collects the permissions not yet granted and requests them.
 * onRequestPermissionsResult either sets permissionsGranted or shows PermissionDialogFragment,
 * whose listeners open this app's settings page or exit. On 6.0 and later, onResume posts
 * launchRunnable only once permissionsGranted is true, and onPause and onDestroy remove it, so the
 * delay starts over on each return.
 */
package com.ixvovan.e_running.ui.launcher;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.ImageView;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.dialog.PermissionDialogFragment;
import com.ixvovan.e_running.data.AppInitializer;
import com.ixvovan.e_running.data.UserSession;
import com.ixvovan.e_running.util.DisplayUtil;
import com.ixvovan.e_running.ui.base.BaseActivity;
import com.ixvovan.e_running.ui.home.HomeNavigator;
import com.ixvovan.e_running.ui.login.PrepareLoginActivity;

import java.util.ArrayList;

public class LauncherActivity extends BaseActivity {


    /**
     * Created with the activity on the main thread, so launchRunnable runs there.
     */
    private Handler handler = new Handler();
    private Runnable launchRunnable = new Runnable() {
        @Override
        public void run() {
            navigateNext();
        }
    };

    private ImageView logoView;
    /**
     * Read only on API 23 and later; below that onResume ignores it.
     */
    private boolean permissionsGranted;
    /**
     * Created lazily, so it stays null when nothing is denied.
     */
    private ArrayList<String> deniedPermissions;
    private PermissionDialogFragment.OnSettingsClickListener settingsListener =
            new PermissionDialogFragment.OnSettingsClickListener() {
                @Override
                public void onSettingsClick() {
                    // The activity finishes right after, so the splash does not go on while
                    // permissions are still missing.
                    openAppSettings();
                    finish();
                }
            };

    private PermissionDialogFragment.OnCancelListener cancelListener =
            new PermissionDialogFragment.OnCancelListener() {
                @Override
                public void onCancel() {
                    finish();
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        logoView = findViewById(R.id.iv_launcher_img);
        DisplayUtil.loadImage(logoView, R.drawable.img_launcher);

        // Re-attach the listeners to a permission dialog restored after recreation.
        if (savedInstanceState != null) {
            // The tag must match the one used in showPermissionDialog for the lookup to find the
            // restored dialog.
            PermissionDialogFragment permissionDialog = (PermissionDialogFragment) getSupportFragmentManager()
                    .findFragmentByTag("need_permissions_dialog");
            if (permissionDialog != null) {
                permissionDialog.setOnSettingsClickListener(settingsListener);
                permissionDialog.setOnCancelListener(cancelListener);
            }
        }
    }

    @Override
    protected void initData() {
        // Below API 23 permissions are granted at install, so nothing is requested and
        // permissionsGranted is never read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final String[] permissions = {
                    "android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.READ_PHONE_STATE"};
            for (String permission : permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    if (deniedPermissions == null) {
                        deniedPermissions = new ArrayList<>();
                    }
                    deniedPermissions.add(permission);
                }
            }
            // Request code 111 is the one onRequestPermissionsResult matches.
            if (deniedPermissions != null && deniedPermissions.size() > 0) {
                requestPermissions(
                        deniedPermissions.toArray(new String[deniedPermissions.size()]), 111);
            } else {
                // Everything was already granted, so the next onResume can start the timer.
                permissionsGranted = true;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // While the request is pending no timer starts; the posting relies on onResume running
            // again after the result has set the flag.
            if (permissionsGranted) {
                handler.postDelayed(launchRunnable, 3000);
            }
        } else {
            handler.postDelayed(launchRunnable, 3000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving mid-splash cancels navigation, and the next onResume posts a fresh 3000 ms
        // delay.
        handler.removeCallbacks(launchRunnable);
    }

    private void navigateNext() {
        // A first launch goes to the guide whatever the login state, and the guide makes that
        // choice itself later.
        if (AppInitializer.isFirstLaunch()) {
            Intent intent = new Intent(getApplicationContext(), GuideActivity.class);
            startActivity(intent);
        } else {
            if (UserSession.isLoggedIn()) {
                new HomeNavigator(this).start();
            } else {
                Intent intent = new Intent(getApplicationContext(), PrepareLoginActivity.class);
                startActivity(intent);
            }
        }
        // Finishing removes the splash, so back from the next screen does not return to it.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 111) {
            ArrayList<CharSequence> stillDenied = null;
            // permissions and grantResults are parallel arrays; if both come back empty the loop
            // adds nothing and the else branch marks permissions granted.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (stillDenied == null) {
                        stillDenied = new ArrayList<>();
                    }
                    stillDenied.add(permissions[i]);
                }
            }
            if (stillDenied != null && stillDenied.size() > 0) {
                // The dialog receives the denied permission strings exactly as the system returned
                // them.
                showPermissionDialog(stillDenied.toArray(
                        new CharSequence[stillDenied.size()]));
            } else {
                permissionsGranted = true;
            }
        }
    }

    private void showPermissionDialog(CharSequence[] permissions) {
        PermissionDialogFragment dialogFragment =
                PermissionDialogFragment.newInstance(
                        getText(R.string.open_app), permissions,
                        getText(R.string.to_set), getText(R.string.exit))
                                                .setOnSettingsClickListener(settingsListener)
                                                .setOnCancelListener(cancelListener);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(dialogFragment, "need_permissions_dialog");
        // commitAllowingStateLoss lets the dialog be added even if the activity state has already
        // been saved, at the cost that the add may not survive recreation.
        transaction.commitAllowingStateLoss();
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI points the settings screen at this app's own details page.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {}

    @Override
    protected void onDestroy() {
        // Removing the callback first keeps a pending run from calling navigateNext on a destroyed
        // activity.
        handler.removeCallbacks(launchRunnable);
        super.onDestroy();
        DisplayUtil.releaseImage(logoView);
    }
}
