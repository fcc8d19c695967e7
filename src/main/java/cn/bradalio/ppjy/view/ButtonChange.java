/*
 * A button that, once clicked, runs a sixty-second countdown on a background thread. The worker
 * only decrements secondsLeft and posts message codes, and the Handler turns each code into text,
 * color and clickability changes on its own thread.
 */
package cn.bradalio.ppjy.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonChange extends Button {
    /**
     * Code for a countdown tick: grey resend label with the seconds left, clicks disabled.
     */
    protected static final int MSG_WHAT_REPEATGET = 0;
    protected static final int MSG_WHAT_GETCODE = 1;
    private Context context;

    /**
     * Shared between the worker thread and the Handler; the worker lowers it and the restore
     * message sets it back to 60.
     */
    int secondsLeft = 60;
    /**
     * Created without a Looper argument, so it binds to the thread that constructs the view.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_WHAT_REPEATGET) {
                setText("重新发送(" + secondsLeft + ")");
                setTextColor(Color.GRAY);
                setClickable(false);
            } else if (msg.what == MSG_WHAT_GETCODE) {
                setText("获取验证码");
                setTextColor(Color.BLACK);
                setClickable(true);
                secondsLeft = 60;
            }
        }
    };

    public ButtonChange(Context context) {
        super(context);
    }


    public ButtonChange( Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ButtonChange( Context context,  AttributeSet attrs,  int defStyle) {
        super(context, attrs, defStyle);
    }

    // Counts down once per second, then restores the button to its clickable state.
    private void init() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // From 60, this posts 60 ticks a second apart before leaving the loop.
                while (secondsLeft > 0) {
                    mHandler.sendEmptyMessage(MSG_WHAT_REPEATGET);
                    if (secondsLeft <= 0) {
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    secondsLeft--;
                }
                // Resetting the count here lets the next click run a full countdown again.
                mHandler.sendEmptyMessage(MSG_WHAT_GETCODE);
            }
        }).start();

    }

    // Each click starts the countdown; the button is not clickable again until it ends.
    @Override
    public boolean performClick() {
        // The countdown starts before any click listener runs.
        init();
        return super.performClick();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);

        new Thread(new Runnable() {
            @Override
            public void run() {



            }
        }).start();
    }

}
