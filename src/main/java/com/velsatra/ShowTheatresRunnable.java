package com.velsatra;

/**
 * Switches the theatre list to mode 1 and then reloads with the same mode.
 */
final class ShowTheatresRunnable implements Runnable {
    private TheatresAdapter owner;

    ShowTheatresRunnable(TheatresAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.activity.theatreList.setMode(1);
        this.owner.activity.reload(1);
    }
}
