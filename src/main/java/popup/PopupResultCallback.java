package popup;

/**
 * Reports the outcome of an intro pop-up page to its host: true when the answer changed and the
 * host should go on showing pop-ups.
 */
public interface PopupResultCallback {
    void onResult(boolean keepShowing);
}
