/*
 * Worker thread that runs an Android looper and holds a queue of requests to hand back to their
 * handlers. run publishes the shared static handler from this thread. transferComplete then drains
 * the queue, offering again any request whose handler refuses it.
 */
package com.valtanor.protocol;

import android.os.Handler;
import android.os.Looper;

import com.velsatra.VelsaTra;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class DispatchThread extends Thread {
	public static Handler handler = null;
	
	ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue();
	
	// control variables
	protected Boolean connected = false;

	// runs the queued requests; a request whose handler declines it is queued again
	static void processQueue(DispatchThread thread) {
		do {
			Request r = (Request) thread.queue.poll();
			if (!r.handler.onResponse(r.type, r.args))
				thread.queue.offer(r);
		} while (!thread.queue.isEmpty());
	}
		
	public final void enqueue(Request r) {
		queue.offer(r);
	}

	final void transferComplete() {
		if (!queue.isEmpty())
			processQueue(this);
	}
			
	@Override
	public final void run() {
		Looper.prepare();
		handler = new IoHandler(this);
			
		Looper.loop();
		
		// Looper.loop returns only after the looper quits, so the app exits once dispatching
		// stops.
		VelsaTra.exitApp(0);
	}
}
