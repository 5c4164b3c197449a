package it.seat.gialloemergenza.app.utils;

/**
 * Conta le activity avviate per capire quando l'app torna dal background
 */
public class ActivityHelper {

    private static ActivityHelper _instance;

    private int mStarted = 0;
    /**
     * True from the onStop that leaves no activity started until the next onStart, so it holds in
     * onRestart, which runs before that onStart.
     */
    private boolean mInBackground = false;

    public static ActivityHelper getInstance() {
        if (_instance == null) {
            _instance = new ActivityHelper();
        }
        return _instance;
    }

    public void onStart() {
        mStarted++;
        mInBackground = false;
    }

    public void onStop() {
        mStarted--;
        if (mStarted == 0) mInBackground = true;
    }

    public boolean isComingFromBackground() {
        return mInBackground;
    }
}
