/*
 * Builds and immediately shows AlertDialogs for the caller's context. The confirm and simple
 * variants funnel into showDialog and fill in resource yes/no labels, no negative action and a
 * non-cancelable default. The two message variants each build a single neutral OK button
 * themselves.
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import nrapps.android.digitalcalculator.R;

public class DialogUtils {

    /**
     * The labels come from string resources, and the dialog cannot be cancelled by back or outside
     * taps. "No" only dismisses the dialog because showDialogSimple passes no negative listener.
     */
    public static void showConfirmDialog(Context context, String title, String message, DialogInterface.OnClickListener yesClickListner) {
        showDialogSimple(context, title, message, context.getString(R.string.yes), context.getString(R.string.no), yesClickListner, false);
    }

    public static void showDialog(Context context, String title, String message, String positiveButtonText,
                                     String negativeButtonText, DialogInterface.OnClickListener clickListner, DialogInterface.OnClickListener negativeButtonListner, boolean isCancelable) {
        AlertDialog.Builder builder = createBuilder(context);
        builder.setMessage(message);
        // A null title leaves the dialog without a title.
        if (title != null)
            builder.setTitle(title);
        // A null listener is swapped for an empty one, so the button is still added and a click
        // just dismisses the dialog; the negative button below does the same.
        if (clickListner == null) {
            builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
        } else {
            builder.setPositiveButton(positiveButtonText, clickListner);
        }
        builder.setCancelable(isCancelable);
        if (negativeButtonListner == null) {
            builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
        } else {
            builder.setNegativeButton(negativeButtonText, negativeButtonListner);
        }
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Same as showDialog with a null negative listener, so the negative button only closes the
     * dialog.
     */
    public static void showDialogSimple(Context context, String title, String message, String positiveButtonText,
                                  String negativeButtonText, DialogInterface.OnClickListener clickListner, boolean isCancelable) {
        showDialog(context, title, message, positiveButtonText, negativeButtonText, clickListner, null, isCancelable);
    }

    /**
     * Shows a message dialog with an OK button that only closes it.
     */
    public static void showMessage(Context context, String title, String message) {
        AlertDialog.Builder builder = createBuilder(context);
        builder.setTitle(title);
        builder.setMessage(message);

        // The label is a literal rather than a string resource, unlike the labels in
        // showConfirmDialog.
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public static void showMessageWithListener(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = createBuilder(context);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setNeutralButton("OK", listener);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Every dialog here is built through this one method, so all of them use the given context's
     * theme.
     */
    private static AlertDialog.Builder createBuilder(Context context){
        return new AlertDialog.Builder(context);
    }
}
