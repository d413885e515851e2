/*
 * Serializes outgoing strings so that each is written to BluetoothLeManager at least 30 ms after
 * the one before it. putMsgToQueue writes at once on the caller's thread when nothing is in
 * flight, and otherwise appends to the waiting list. A delayed message on a background
 * HandlerThread then clears the in-flight marker and writes the next waiting string, rescheduling
 * itself until the list is empty. Both lists are touched only while holding the instance's
 * monitor.
 */
package com.lordatia.blemodel.data;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import java.util.ArrayList;

/**
 * 消息发送队列，按固定间隔逐条发送
 */
public class SendMsgQueue {

    private static final String TAG = "SendATQueue";

    /**
     * Entries are added only when this list is empty or right after one is removed, so it never
     * holds more than one string.
     */
    private ArrayList<String> mDoingTask = new ArrayList<String>();
    /**
     * Strings waiting to be written, oldest first.
     */
    private ArrayList<String> mTask = new ArrayList<String>();
    private static SendMsgQueue sInstance;

    private static final int HANDLER_DELAY_SEND_AT = 1;
    /**
     * Milliseconds between a write and the handler tick that releases the next one.
     */
    private static final int SEND_DELAY_TIME = 30;

    private HandlerThread mHandlerThread = null;
    private EventHandler mHandler = null;


    public SendMsgQueue() {
        mHandlerThread = new HandlerThread("SendMsgQueueThread", Process.THREAD_PRIORITY_BACKGROUND);
        // The thread must be started before getLooper is called, because a thread that has not
        // started has no looper yet.
        mHandlerThread.start();
        mHandler = new EventHandler(mHandlerThread.getLooper());
    }

    public static SendMsgQueue getInstance() {
        if (sInstance == null) {
            sInstance = new SendMsgQueue();
        }
        return sInstance;
    }

    /**
     * 添加消息到集合
     *
     * @param msg
     */
    public synchronized void putMsgToQueue(String msg) {
        // With three quick puts A, B and C, A is written now and a tick is set for 30 ms; B and C
        // wait, and are written on the ticks at about 30 and 60 ms.
        if (mDoingTask.size() == 0) {
            mDoingTask.add(msg);
            sendAt(msg);
            mHandler.sendEmptyMessageDelayed(HANDLER_DELAY_SEND_AT, SEND_DELAY_TIME);
        } else {
            mTask.add(msg);
        }
    }

    /**
     * 发送指令
     *
     * @param msg
     */
    private void sendAt(String msg) {
        Log.i(TAG, "正在发送msg： " + msg + " 剩余msg数：" + mTask.size());
        // This runs under the queue's lock, so a put from another thread blocks until this write
        // call returns.
        BluetoothLeManager.getInstance().writeData(msg);
    }

    /**
     * msg发送完成后，续播下一个
     */
    private void sendNextAt() {
        if (mTask.size() > 0) {
            // Takes the first element; remove(Object) then drops the first equal entry, which is
            // that same element even when duplicates wait, so the order stays first in, first out.
            String command = mTask.iterator().next();
            mTask.remove(command);
            // Marked in flight like the first message, so a put waits until the queue has drained.
            mDoingTask.add(command);
            sendAt(command);
            mHandler.sendEmptyMessageDelayed(HANDLER_DELAY_SEND_AT, SEND_DELAY_TIME);
        } else {
            // No tick is scheduled, and the handler has already emptied mDoingTask, so the next
            // put writes immediately.
            Log.i(TAG, "at指令已全部发送完成。");
        }
    }

    /**
     * 发送线程的消息处理
     */
    class EventHandler extends Handler {

        EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_DELAY_SEND_AT:
                    // Locks the same monitor as putMsgToQueue, so a put cannot run between the
                    // clearing of the in-flight entry and the start of the next write.
                    synchronized (SendMsgQueue.this) {
                        if (mDoingTask.size() > 0) {
                            mDoingTask.remove(mDoingTask.iterator().next());
                        }
                        sendNextAt();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
