/*
 * Runs a short-lived Activity that handles one request for a caller: either a runtime permission
 * request or a check that the app may install packages from unknown sources. It reports the
 * outcome through a listener and then closes. Callers use the static requestPermission or
 * requestInstall methods, which store the listener in a static field and start the Activity with a
 * request-type extra; onCreate reads that extra and dispatches. Results arrive in
 * onRequestPermissionsResult or onActivityResult, and each of these calls back and then finishes.
 * finish clears both static listeners, so a listener lasts for one request, and a new request made
 * before that replaces it.
 */
package com.qq.e.o.utils.support;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionActivity extends Activity {

    /**
     * Default permission set offered to callers; nothing in this class reads it.
     */
    public static String[] PERMISSIONS = new String[]{Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Fallback used when the request-type extra is missing; it matches no switch case in onCreate,
     * so that path throws.
     */
    private static final int REQ_DEFAULT = 1023;
    private static final int REQ_PERMISSION = 1024;
    private static final int REQ_INSTALL = 1025;
    private static final String REQ_PERMISSION_TAG = "req_permission";
    private static final String REQ_HANDLE_TYPE = "req_handle_type";

    /**
     * Refilled from the requested array on each check; the subset not yet granted is collected in
     * mLackedPermissions.
     */
    private List<String> mRequestPermissions = new ArrayList<>();
    private List<String> mLackedPermissions = new ArrayList<>();

    private static RequestListener sRequestListener;
    private static InstallListener sInstallListener;

    /**
     * Collects the permissions that are not yet granted. If none are lacking, it reports the whole
     * requested list as granted and closes; otherwise it asks the system only for the lacking
     * ones, and the answer comes back in onRequestPermissionsResult under REQ_PERMISSION. Example:
     * requesting phone state and storage with storage already granted asks only for phone state.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission(String[] permission) {
        mRequestPermissions.clear();
        mRequestPermissions.addAll(Arrays.asList(permission));
        for (String per : mRequestPermissions) {
            if (checkSelfPermission(per) != PackageManager.PERMISSION_GRANTED) {
                mLackedPermissions.add(per);
            }
        }

        if (mLackedPermissions.size() == 0) {
            if (sRequestListener != null) {
                sRequestListener.onGranted(Arrays.asList(permission));
                finish();
            }
        } else {
            String[] needRequestPermission = new String[mLackedPermissions.size()];
            mLackedPermissions.toArray(needRequestPermission);
            requestPermissions(needRequestPermission, REQ_PERMISSION);
        }
    }

    /**
     * An empty array passes as all granted.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        // Only PERMISSION_DENIED fails the check, so any other result value counts as granted.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }


    //-----------静态请求处理的方法----------
    public static void requestInstall(Context context, InstallListener installListener) {
        // The listener travels through a static field rather than the Intent, so a second call
        // before the first request finishes replaces it.
        PermissionActivity.sInstallListener = installListener;
        Intent i = new Intent(context, PermissionActivity.class);
        i.putExtra(PermissionActivity.REQ_HANDLE_TYPE, REQ_INSTALL);
        // Starting an Activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public static void requestPermission(Context context, String[] permissions, RequestListener requestListener) {
        PermissionActivity.sRequestListener = requestListener;
        Intent i = new Intent(context, PermissionActivity.class);
        i.putExtra(PermissionActivity.REQ_HANDLE_TYPE, REQ_PERMISSION);
        // The permission array travels as an Intent extra and is read back in onCreate under the
        // same key.
        i.putExtra(PermissionActivity.REQ_PERMISSION_TAG, permissions);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    //-----------静态请求处理的方法----------

    @Override
    public void finish() {
        // Clearing both listeners here means every path that ends the Activity drops the caller's
        // reference, and later callbacks find null and skip.
        sRequestListener = null;
        sInstallListener = null;
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the install flow starts an activity for a result here. RESULT_OK reports granted,
        // RESULT_CANCELED reports denied, any other code reports nothing, and the Activity
        // finishes in every case.
        if (sInstallListener != null) {
            if (requestCode == REQ_INSTALL) {
                if (resultCode == RESULT_OK) {
                    if (sInstallListener != null) {
                        sInstallListener.onGranted();
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    if (sInstallListener != null) {
                        sInstallListener.onDenied();
                    }
                }
            }
        }

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        int reqType = intent.getIntExtra(PermissionActivity.REQ_HANDLE_TYPE, REQ_DEFAULT);
        switch (reqType) {
            case REQ_PERMISSION:
                // With no listener there is nobody to report to, so the request is dropped.
                if (sRequestListener == null) {
                    finish();
                    return;
                }
                String[] needPermissions = intent.getStringArrayExtra(PermissionActivity.REQ_PERMISSION_TAG);
                if (needPermissions == null || needPermissions.length == 0) {
                    finish();
                    return;
                }
                // Below API 23 (M) permissions are granted at install time, so all requested ones
                // are reported as granted without asking.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkAndRequestPermission(needPermissions);
                } else {
                    sRequestListener.onGranted(Arrays.asList(needPermissions));
                    finish();
                }
                break;
            case REQ_INSTALL:
                if (sInstallListener != null) {
                    // The unknown-sources check applies only when both the device and the app's
                    // targetSdkVersion are at API 26 (O) or higher; otherwise installing is
                    // reported as allowed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O) {
                        boolean canInstall = getPackageManager().canRequestPackageInstalls();
                        if (canInstall) {
                            sInstallListener.onGranted();
                            finish();
                        } else {
                            //开启设置安装未知来源应用权限界面
                            Intent settingsIntent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                            // The package URI opens the settings page for this app; when the user
                            // returns, the result lands in onActivityResult with REQ_INSTALL.
                            settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivityForResult(settingsIntent, REQ_INSTALL);
                        }
                    } else {
                        sInstallListener.onGranted();
                        finish();
                    }
                } else {
                    finish();
                }
                break;
            default:
                // Any other request type, including the REQ_DEFAULT fallback, ends here.
                throw new AssertionError("not support this case.");
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so the user cannot leave before a result is reported.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // onGranted gets the full list only when the code matches and every result is granted.
        // Otherwise results are split by index, pairing permissions[i] with grantResults[i].
        // Example: [phone, storage] with [GRANTED, DENIED] gives granted [phone] and denied
        // [storage].
        if (requestCode == REQ_PERMISSION && hasAllPermissionsGranted(grantResults)) {
            if (sRequestListener != null) {
                sRequestListener.onGranted(Arrays.asList(permissions));
            }
        } else {
            List<String> grantedList = new ArrayList<>();
            List<String> deniedList = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    deniedList.add(permissions[i]);
                } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    grantedList.add(permissions[i]);
                }
            }

            if (sRequestListener != null) {
                sRequestListener.onDenied(grantedList, deniedList);
            }
        }

        finish();
    }

    /**
     * Receives the permission outcome: onGranted with the permissions checked, or onDenied with
     * them split into granted and denied.
     */
    public interface RequestListener {
        void onGranted(List<String> permissions);

        void onDenied(List<String> grantedList, List<String> deniedList);
    }

    /**
     * Receives whether this app may install packages from unknown sources.
     */
    public interface InstallListener {
        void onGranted();

        void onDenied();
    }
}
