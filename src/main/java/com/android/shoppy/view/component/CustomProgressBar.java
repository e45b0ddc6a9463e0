/*
 * Keeps at most one full-screen, transparent loading dialog in a static field that cannot be
 * cancelled. Each showDialog call closes any previous instance before it builds and shows a new
 * one, and dismissDialog hides the current one. The two showDialog overloads differ only in that
 * one also fills the info text. Back presses are only logged, so the dialog closes only through
 * dismissDialog or another showDialog.
 */
package com.android.shoppy.view.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.android.shoppy.R;
import com.pnikosis.materialishprogress.ProgressWheel;

/**
 * Custom ProgressBar
 */
public class CustomProgressBar extends Dialog {

    /**
     * The one current dialog. It is replaced on every show and not cleared on dismiss, so
     * dismissDialog can be called more than once.
     */
    private static CustomProgressBar progress = null;
    /**
     * Overwritten with the context of each new instance; nothing in this class reads it.
     */
    public static Context con;

    /**
     * Construction alone does not show anything. showDialog sets up the window and calls show.
     */
    public CustomProgressBar(Context context) {
        super(context);
        con = context;
    }

    /**
     * Show progress with empty text under loading icon.
     *
     * @param context Activity
     * @return Dialog
     */
    public static CustomProgressBar showDialog(Context context) {
        // Cancels and dismisses the old dialog first so two loading dialogs never stack.
        if (progress != null) {
            progress.cancel();
            progress.dismiss();

            progress = null;
        }

        progress = new CustomProgressBar(context);
        // Together with the overridden onBackPressed and setCanceledOnTouchOutside(false), this
        // leaves the user no way to close the dialog.
        progress.setCancelable(false);
        // Has to be requested before setContentView below.
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = progress.getWindow();
        // The transparent background and full-screen size leave only the layout's own content
        // visible over the activity.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        progress.setContentView(R.layout.loading_progress);
        progress.setCanceledOnTouchOutside(false);

        ProgressWheel wheel = (ProgressWheel) progress.findViewById(R.id.progress_wheel);
        progress.show();

        return progress;
    }

    /**
     * Show progress with specific text under loading icon.
     *
     * @param context Activity
     * @param text    Text shown under the loading icon
     * @return Dialog
     */
    public static CustomProgressBar showDialog(Context context, String text) {
        // Same replacement step as the overload without text.
        if (progress != null) {
            progress.cancel();
            progress.dismiss();

            progress = null;
        }

        progress = new CustomProgressBar(context);
        progress.setCancelable(false);
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = progress.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        progress.setContentView(R.layout.loading_progress);
        progress.setCanceledOnTouchOutside(false);

        ProgressWheel wheel = (ProgressWheel) progress.findViewById(R.id.progress_wheel);
        TextView info = (TextView) progress.findViewById(R.id.info);
        // The loading_progress layout must hold a TextView with id info for this overload.
        info.setText(text);
        progress.show();

        return progress;
    }

    /**
     * Dismiss dialog
     */
    public static void dismissDialog() {
        // Does nothing if showDialog was never called. Otherwise it dismisses the most recent
        // dialog and keeps the reference.
        if (progress != null)
            progress.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back leaves the dialog open and only writes a debug log line.
        Log.d("back", "back");
    }
}
