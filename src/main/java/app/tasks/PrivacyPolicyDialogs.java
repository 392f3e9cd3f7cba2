/*
 * Shows consent dialogs on the MainActivity overlay. The permission dialog's confirm action
 * requests storage read and write access on API 23 and above. showPrivacyPolicy with isPreDSA
 * false goes straight to the permission dialog. With isPreDSA true it first shows the policy text,
 * and both of its button actions then open the permission dialog. The context must be a
 * MainActivity, because it is cast for the overlay and for the permission request.
 */
package app.tasks;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import app.layout.PopupDialog;
import br.marcelo.monumentbrowser.MainActivity;
import br.marcelo.monumentbrowser.R;

import java.io.File;

public final class PrivacyPolicyDialogs {


    public static void showPermissionDialog(Context context) {
        String message = context.getString(R.string.permission_policy_consent_0);
        String content = context.getString(R.string.permission_policy_consent_1);
        String title = context.getString(R.string.permission_policy);
        String confirmText = context.getString(R.string.confirm);
        String cancelText = context.getString(R.string.cancel);

        Runnable[] confirm = new Runnable[2];
        int confirmIndex = 0;

        // user accepted
        confirm[confirmIndex++] = new Runnable() {
            public final void run() {
                Activity self = (MainActivity) context;
                int currentVersionCode = Build.VERSION.SDK_INT;
                // requestPermissions exists only from API 23, so older devices skip the request.
                if (currentVersionCode >= 23) {
                    String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    int requestCode = 1;
                    // Request code 1 identifies this request when the activity receives the
                    // permission result.
                    self.requestPermissions(permissions, requestCode);
                } else {
                    self.getClass();
                }
            }
        };

        // user declined
        confirm[confirmIndex++] = new Runnable() {
            public final void run() {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
            }
        };

        // confirm[0] is the accept action and confirm[1] the decline action, in the order they
        // were filled above.
        PopupDialog.showDialog(message, content, title, confirmText, cancelText, confirm[0], confirm[1], false, ((MainActivity) context).overlayLayout);
    }

    public static void showPrivacyPolicy(Context context, boolean isPreDSA) {

        if (!isPreDSA) {
            showPermissionDialog(context);
            return;
        }

        String title = context.getString(R.string.privacy_police);
        String message = context.getString(R.string.privacy_police_consent_0);
        String confirmText;
        String cancelText;
        if (isPreDSA) {
            confirmText = context.getString(R.string.continue_only);
            cancelText = context.getString(R.string.continue_accept);
        } else {
            confirmText = context.getString(R.string.continue_accept);
            cancelText = context.getString(R.string.continue_only);
        }

        String content = "";
        // Past the early return isPreDSA is true, so this runs and the dialog gets the consent
        // text, a continue_only confirm text and a null cancel text.
        if (isPreDSA) {
            content = context.getString(R.string.privacy_police_consent_1);
            confirmText = context.getString(R.string.continue_only);
            cancelText = null;
        }

        PopupDialog.showDialog(message, content, title, confirmText, cancelText, new Runnable() {
            @Override
            public void run() {

                PrivacyPolicyDialogs.showPermissionDialog(context);
                // On confirm the permission dialog is shown first, and then a setnpa marker file
                // under FileUtils.backupRootDir is deleted if it exists.
                File setNpaFile = new File(FileUtils.backupRootDir, "setnpa");
                if (setNpaFile.exists()) {
                    setNpaFile.delete();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                PrivacyPolicyDialogs.showPermissionDialog(context);
            }
        }, false, ((MainActivity) context).overlayLayout);
    }
}
