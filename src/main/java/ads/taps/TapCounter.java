/*
 * Counts taps in a process-wide singleton, counting a tap only when more than ten seconds have
 * passed since the previous one, and notifies a registered listener when the count stands at two;
 * isThresholdReached separately reports whether three or more taps were counted.
 */
package ads.taps;

public class TapCounter {

    private static TapCounter instance;
    public int tapCount = 0;
    public long lastTapTime = 0;
    ThresholdListener listener;
    private boolean blocked = false;

    private TapCounter() {
        tapCount = 0;
        lastTapTime = 0;
    }

    public static TapCounter getInstance() {
        if (instance == null) {
            instance = new TapCounter();
        }
        return instance;
    }

    public void recordTap() {

        // lastTapTime moves on every tap, so taps at 0 s, 5 s and 16 s count the first and third:
        // 5 s is too soon, and 16 s is 11 s after the 5 s tap.
        if ((System.currentTimeMillis() - lastTapTime) / 1000.0f > 10.0f) {
            tapCount++;
        }

        lastTapTime = System.currentTimeMillis();

        // The check runs on every tap, counted or not, so while the count stays at two each
        // further tap notifies the listener again.
        if (tapCount == 2)
            if (listener != null) {
                listener.onThresholdReached();
            }
    }

    /**
     * lastTapTime is kept, so a tap within ten seconds after a reset is still not counted.
     */
    public void resetTapCount() {
        tapCount = 0;
    }


    public void setListener(ThresholdListener listener) {
        this.listener = listener;
    }

    public boolean isThresholdReached() {
        return !blocked && tapCount >= 3;
    }

    public interface ThresholdListener {
        void onThresholdReached();
    }
}
