/*
 * Wraps a cover flow adapter refresh in a Runnable, so notifyDataSetChanged can be handed to
 * whatever runs it.
 */
package com.velsatra;

final class NotifyAdapterRunnable implements Runnable {
    private CoverFlowAdapter adapter;

    NotifyAdapterRunnable(CoverFlowAdapter adapter) {
        this.adapter = adapter;
    }

    public final void run() {
        this.adapter.notifyDataSetChanged();
    }
}
