/*
 * Base activity giving subclasses shared helpers: one reusable, non-cancelable progress dialog, a
 * toast call that posts to the UI thread, a byte checksum, and a video picker on the external
 * media store whose picked URI is only logged.
 */
package com.selnevan.blue_wifi_car;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";
    private byte[] sendArry;
    private boolean response_mcu = true;
    private ProgressDialog connectDialog = null;
    private static boolean isRunning = false;

    private static int taskIndex = -1;

    /**
     * Ties the launch in openGallery to the check in onActivityResult, so both sides must use the
     * same value.
     */
    private static final int PICK_VIDEO_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PICK_VIDEO_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picks that were cancelled, and results for other request codes, fall through after the
        // superclass has seen them.
        if (requestCode == PICK_VIDEO_REQUEST && resultCode == RESULT_OK) {
            if (data != null) {
                Uri videoUri = data.getData();
                Log.d(TAG, "onActivityResult: " + videoUri);
            }
        }
    }

    //取消进度对话框
    void hideConnectDialog() {
        // Does nothing if no dialog was ever shown; the dialog is dismissed but kept, so
        // showConnectDialog can reuse it.
        if (connectDialog != null) {
            connectDialog.dismiss();
        }
    }

    //进度对话框
    void showConnectDialog(Context mContext, String msg) {
        // The dialog is built once, with the first context passed in; later calls reuse it and
        // only change the message, so later contexts are ignored.
        if (connectDialog == null) {
            connectDialog = new ProgressDialog(mContext);
            connectDialog.setCancelable(false);
        }
        connectDialog.setMessage(msg);
        connectDialog.show();
    }

    //获取数据校验结果和
    private byte verify(byte[] bytes, int start, int end) {
        // Sums the range [start, end) in a byte, so it wraps modulo 256: 0x7F plus 0x02 gives
        // 0x81, which is -127.
        byte sum = 0;
        for (int i = start; i < end; i++) {
            sum += bytes[i];
        }
        return sum;
    }

    protected void showToast (String msg){
        // Posting through runOnUiThread lets background threads call this too.
        runOnUiThread(() -> Toast.makeText(this, msg, Toast.LENGTH_SHORT).show());
    }

    private String getRealPathFromUri(Uri uri) {
        return null;
    }

}
