/*
 * Base activity that shows at most one short toast at a time and registers itself in the shared
 * AppUtils.activities collection for as long as it exists. Each new toast cancels the one before
 * it, and stopping the activity cancels any toast still showing.
 */
package com.evrarel.lonpic.basic;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.evrarel.lonpic.util.AppUtils;

public class BaseActivity extends AppCompatActivity {

    private Toast toast;


    /**
     * Cancelling the old toast first keeps repeated calls from queuing toasts one after another.
     */
    protected void showToast(String msg) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    protected void showToast(int resId) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
        toast.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is added here and removed in onDestroy, so the collection holds only
        // activities that are not yet destroyed.
        AppUtils.activities.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.activities.remove(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(toast !=null){
            toast.cancel();
        }
    }
}
