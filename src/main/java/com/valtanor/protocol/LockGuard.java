package com.valtanor.protocol;

import android.util.Log;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

final public class LockGuard {

	/**
	 * Every guard shares ProtocolManager.lock. By default, acquire waits up to 10 ms.
	 */
	private ReentrantLock lock = ProtocolManager.lock; 
	private int timeoutMillis = 10;
	
	// blank constructor to use non-locking lock guard
	public LockGuard() {
		timeoutMillis = 0;	// with 0, acquire() does not block
	}
	
	// locks immediately; the parameter only selects this constructor
	public LockGuard(byte unused) {
		lock.lock();
	}

	/**
	 * The hold count is per thread, so this releases one hold, and only when the calling thread
	 * holds the lock.
	 */
	public final void releaseIfHeld() {
		try {		
			if (lock.getHoldCount() > 0)
				lock.unlock();
		} catch (Exception e) {
			Log.e(ProtocolManager.TAG, "Synchronization exception in finalize!");
		} 
	}
	
	public final Boolean acquire() {
		Boolean result = true;
		
		// 0 tries once, -1 blocks, and any other value waits that many milliseconds. An interrupt
		// counts as failure.
		switch (timeoutMillis) {
			case 0:
				result = lock.tryLock();
				break;
			case -1:
				lock.lock();
				break;
			default:
				try {
					result = lock.tryLock(timeoutMillis, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					result = false;
				}
				break;
		}
		
		return result;
	}
}
