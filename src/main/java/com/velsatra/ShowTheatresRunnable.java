package com.velsatra;

/**
 * Lays out the loaded covers on the cover flow and stands on cover 1.
 */
final class ShowTheatresRunnable implements Runnable {
    private CoverFlowAdapter owner;

    ShowTheatresRunnable(CoverFlowAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.owner.coverFlow.initLayout();
        this.owner.owner.coverFlow.moveTo(1);
    }
}
