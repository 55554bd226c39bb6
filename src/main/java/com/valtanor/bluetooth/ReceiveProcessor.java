package com.valtanor.bluetooth;

import android.os.Message;
import android.util.Log;
import com.valtanor.protocol.DispatchThread;
import com.valtanor.protocol.IoState;
import com.valtanor.protocol.LockGuard;

public final class ReceiveProcessor extends BluetoothWrapper implements Runnable {

	private CommWrapper comm;

    public ReceiveProcessor(CommWrapper comm){
        this.comm = comm;
    }

    /**
     * disconnectFirst is false only when run() stops before ever connecting. lastPoll is reset
     * under the comm lock either way, and then the listener is told.
     */
    private void closeConnection(Boolean disconnectFirst) {
        if (disconnectFirst == true) {
            disconnect();
        }

        // After a disconnect, invalidate the last poll time.
        synchronized (comm) {
            comm.lastPoll = new Long(-1);
        }

        // Notify the listener that the connection is closed.
        if (comm.listener != null)
            comm.listener.onConnectionChanged();
    }

	public final int initStorage() {
		super.initStorage();

		// The first listen passes -1. After a lost link, run() passes the previous port instead.
		return startListening(-1);
	}

	public final void run() {
		Boolean stopped;

		// Bail right out if we've stopped before we started
        synchronized (this) {
			stopped = comm.stopped;
		}
		if (stopped == true) {
			closeConnection(false);
			return;
		}

		// Wait for a connection from a remote device.
		Boolean done = !waitForConnection(10000);
		if (done == true) {
			// No connection: only wake up the threads waiting on the signal.
			synchronized (comm.ioSignal) {
				// Waiters are woken even on failure so they don't block forever. This path returns
				// without calling closeConnection.
				comm.ioSignal.notifyAll();
			}
			return;
		}

        // Signal to our app that we're ready for the first commands
        // from the dispatch thread.
        synchronized (comm.ioSignal) {
        	comm.ioSignal.notifyAll();

        	try {
				Thread.yield();
				// Gives the dispatch thread up to one second to issue its first commands before
				// the read loop starts.
				comm.ioSignal.wait(1000);
			} catch (InterruptedException e) {
				Log.e("VelsaTra.CommWrapper", "Exception in wait() in run.ReceiveProcessor()");
                closeConnection(true);
                return;
			}
        }

		while (done != Boolean.TRUE) {
			synchronized (this) {
				if (comm.stopped == true) {
					break;
				}
			}

			// Give other threads a chance to take the lock
			new LockGuard((byte) 0).releaseIfHeld();

            synchronized (this) {
    			if (comm.stopped == true) {
    				break;
    			}
            }
            
            // Wait for incoming data on the socket.
			int b;
			try {
				b = comm.readByte();
			} catch (Exception e) {
				// Read failed: stop if requested, otherwise treat it as a lost connection.
				synchronized (this) {
					if (comm.stopped == true) {
						break;
					}
				}
				// A failed read is treated like a negative result below, so it leads to a
				// reconnect attempt.
				b = -1;
			}
			
			// Regain the critical region lock
			LockGuard lockGuard = new LockGuard();
			Boolean haveLock = lockGuard.acquire();
			// The lock is taken only to wait for its holder to finish and is dropped at once.
			// haveLock records whether taking it worked.
			lockGuard.releaseIfHeld();

			if (haveLock != Boolean.TRUE) {
				// Unable to obtain the lock.
				synchronized (this) {
					if (comm.stopped == true) {
						break;
					}
				}
				continue;
			}

        	if (b == 0) {
        		// No data available. Check if we should shutdown, or
        		// try again to read from the socket.
        		synchronized (this) {
        			if (comm.stopped == true) {
        				break;
        			}
        		}
        		continue;

        	} else if (b < 0) {
        		// In this case, b < 0 is an error, generally implying that
        		// we've lost a connection.  Check if we should shutdown first.
        		synchronized (this) {
        			if (comm.stopped == true) {
        				break;
        			}
        		}

        		// The loop ends when isEnabled() reports false. Otherwise the same port is reused
        		// for a new listen.
        		done = !isEnabled();
        		if (done != Boolean.TRUE) {
					int port = this.port;
        			disconnect();
					
					startListening(port);
        			// Wait again for connection
					done = !waitForConnection(2000);
				}

        	} else {
        		// Positive b: there's something to read.
        		// Check if we should shutdown first, though.
        		synchronized (this) {
        			if (comm.stopped == true) {
        				break;
        			}
        		}

        		// Send a message up to the DispatchThread that there's something
        		// to parse. It is sent from inside the message's monitor, so that its notify can't come
        		// before the wait.
        		Message msg = DispatchThread.handler.obtainMessage(IoState.IoState_DataRecpt.ordinal());
				synchronized (msg){
					boolean sent = DispatchThread.handler.sendMessage(msg);

					if(sent){
						try {
							// Blocks until something notifies msg. If sendMessage failed, the loop
							// reads again without waiting.
							msg.wait();
						} catch (Exception e) {
							Log.e("VelsaTra.CommWrapper", "Wait() exception in run.ReceiveProcessor(): 1");
						}
					}
				}
        	}
		}

		// exit cleanly
        closeConnection(true);
	}
}
