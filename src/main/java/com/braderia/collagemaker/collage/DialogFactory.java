/*
 * Builds themed AlertDialogs for a DialogType and routes each button press to an optional
 * DialogListener. createDialog picks the title, message and button labels for a type and hands
 * them to buildDialog. The button lambdas in buildDialog call the static dispatch helpers, which
 * forward to the listener only when it is non-null. Types without a branch yield null, so callers
 * must either ask only for handled types or check the result.
 */
package com.braderia.collagemaker.collage;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AlertDialog;

import com.kitegames.collagemaker.R;

public final class DialogFactory {

    private final Dialog buildDialog(final String title, final String desc, final String negative, final String positive, final String neutral, final DialogListener listener, final Context context) {
        // Wrapping the context applies the AlertDialog style from resources. AlertDialog shows a
        // button only when its label is non-empty, so a null label hides that button.
        return new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialog))
                .setTitle(title)
                .setMessage(desc)
                .setPositiveButton(positive, (dialogInterface, which) -> {
                    DialogFactory.dispatchPositive(listener, dialogInterface, which);
                })
                .setNegativeButton(negative, (dialogInterface, which) -> {
                    DialogFactory.dispatchNegative(listener, dialogInterface, which);
                })
                .setNeutralButton(neutral, (dialogInterface, which) -> {
                    DialogFactory.dispatchNeutral(listener, dialogInterface, which);
                })
                .create();
    }

    /**
     * A null listener turns the press into a no-op here, while the framework's own button handling
     * still dismisses the dialog.
     */
    private static final void dispatchPositive(DialogListener listener, DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onPositive(dialog, which);
        }
    }

    private static final void dispatchNegative(DialogListener listener, DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onNegative(dialog, which);
        }
    }

    private static final void dispatchNeutral(DialogListener listener, DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onNeutral(dialog, which);
        }
    }

    /**
     * Returns null for a null type and for every type except DOWNLOAD_ERROR and
     * BILLING_UNAVAILABLE. Both handled types show a single neutral "ok" button, so their
     * listeners only ever receive onNeutral.
     */
    public final Dialog createDialog(Context context, DialogType dialogType, DialogListener listener) {
        if (dialogType == null) {
            return null;
        }
        if (dialogType == DialogType.DOWNLOAD_ERROR) {
            return this.buildDialog("Error Downloading", "Download was not successful.May be you have" + " no or slow internet connection.Please check your internet connection" + " and try again", null, null, "ok", listener, context);
        }
        if (dialogType == DialogType.BILLING_UNAVAILABLE) {
            return this.buildDialog("Can not connect to Google Play!", "Please log into your Google account and enable Google Play " + "service.", null, null, "ok", listener, context);
        }
        return null;
    }

    public enum DialogType {
        DISCARD, PROCESSING, SHOW_AD, RESET, UNLOCK_FILTER, NO_FACE_DETECTED, RATING, DOWNLOAD_ERROR, BILLING_UNAVAILABLE, EXIT_DIALOG
    }

    public interface DialogListener {
        void onPositive(DialogInterface dialogInterface, int which);

        void onNeutral(DialogInterface dialogInterface, int which);

        void onNegative(DialogInterface dialogInterface, int which);
    }
}
