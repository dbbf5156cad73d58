package us.nortera.android.sdk;

/**
 * Told of a Bluetooth scan for dice and of each die it finds.
 */
public interface DiceScanningListener {
    void onScanStarted();

    void onScanFinished();

    void onNewDie(Die die);
}
