/*
 * Runs on the Timer's thread each period, sharing secondsLeft with its VerifyCodeCountdown.
 */
package com.mx.garralia.account;

import java.util.TimerTask;

/**
 * A tick of the send-code countdown: one second less, and the seconds left sent to the
 * VerifyCodeCountdown handler, which ends the countdown at 0 or below.
 */
final class CountdownTask extends TimerTask {

    final VerifyCodeCountdown countdown;

    CountdownTask(VerifyCodeCountdown countdown) {
        this.countdown = countdown;
    }

    @Override
    public void run() {
        // The count is decremented before sending, so from 60 the first message carries 59 as its
        // what value.
        countdown.secondsLeft--;
        countdown.sendEmptyMessage(countdown.secondsLeft);
    }
}
