// 代替 android_extend 库的循环线程：setup()，然后反复 loop() 直到 shutdown()，最后 over()。
package com.guo.android_extend.java;

public abstract class AbsLoop extends Thread {
    private volatile boolean mRunning = true;

    public abstract void setup();

    public abstract void loop();

    public abstract void over();

    @Override
    public void run() {
        setup();
        while (mRunning) {
            loop();
            try {
                // 让出一点时间，空转时不占满 CPU
                Thread.sleep(1);
            } catch (InterruptedException e) {
                break;
            }
        }
        over();
    }

    /**
     * 停止循环，并等当前这一轮和 over() 做完（在本线程里调用时不等）。
     */
    public void shutdown() {
        mRunning = false;
        if (Thread.currentThread() != this) {
            try {
                join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
