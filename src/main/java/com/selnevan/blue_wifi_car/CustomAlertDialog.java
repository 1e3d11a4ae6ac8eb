package com.selnevan.blue_wifi_car;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

/**
 * The app's alert on custom_alert_dialog: a title, a message and one button that closes it and then
 * runs the callback.
 */
public class CustomAlertDialog extends Dialog {

    public CustomAlertDialog(Context context, String title, String message, Runnable confirmCallback) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_alert_dialog);
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        ((TextView) findViewById(R.id.dialog_content)).setText(message);
        findViewById(R.id.dialog_button).setOnClickListener(v -> {
            dismiss();
            confirmCallback.run();
        });
    }
}
