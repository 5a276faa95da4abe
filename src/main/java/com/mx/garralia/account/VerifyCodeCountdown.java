/*
 * Countdown for the send-verify-code button. start disables the button and runs a CountdownTask
 * each second on a Timer thread. handleMessage runs on the thread that built this Handler: it
 * shows msg.what as the seconds left, or at 0 and below it re-enables the button and cancels the
 * task.
 */
package com.mx.garralia.account;

import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import com.mx.garralia.R;

import java.util.Timer;
import java.util.TimerTask;

final class VerifyCodeCountdown extends Handler{
    final PhoneRegisterActivity activity;
    
    /**
     * Starts at 60 in each instance; resetCountdown sets it to 0.
     */
    int secondsLeft = 0;
    int intervalMillis = 0;
    Button button = null;
    /**
     * One task per instance, and a TimerTask can be scheduled only once, so start may be called at
     * most once per countdown.
     */
    TimerTask task = new CountdownTask(this);
    
    public VerifyCodeCountdown(PhoneRegisterActivity activity, Button button){
        this.activity = activity;
        this.button = button;
        secondsLeft = 60;
        intervalMillis = 1000;
    }

    public void start(){
        button.setEnabled(false);
        // A delay of 0 runs the first tick at once, then every intervalMillis, which is 1000 ms.
        new Timer().schedule(task, 0, intervalMillis);
    }
    
    @Override
    public void handleMessage(Message msg){
        if(msg.what > 0){
            String text = activity.getResources().getString(R.string.verify_code_text, msg.what);
            button.setText(text);
            button.setTextSize(10);
        }else{
            String text = activity.getResources().getString(R.string.verify_code);
            button.setEnabled(true);
            button.setText(text);
            task.cancel();
        }
    }
    
    public void resetCountdown(){
        secondsLeft = 0;
    }
    
}
