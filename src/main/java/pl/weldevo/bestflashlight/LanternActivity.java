package pl.weldevo.bestflashlight;

import github.nisrulz.lantern.Lantern;

public abstract class LanternActivity extends BaseAdActivity {

    Lantern lantern;

    /**
     * The Lantern is created once. If initTorch() returns false, the field is reset to null so the
     * next resume tries again.
     */
    private void initLantern() {
        if (lantern == null) {
            this.lantern = new Lantern(this);

            if (!lantern.initTorch()) {
                lantern = null;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initLantern();

        if (lantern != null) {
            lantern.enableTorchMode(true);
        }
    }

    @Override
    protected void onStop() {
        // The torch is turned off before super.onStop whenever the activity leaves the foreground.
        if (lantern != null) {
            lantern.enableTorchMode(false);
        }
        super.onStop();
    }
}
