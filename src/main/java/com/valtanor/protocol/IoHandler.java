package com.valtanor.protocol;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import com.valtanor.bluetooth.CommWrapper;
import com.valtanor.bluetooth.ConnectInfo;

final class IoHandler extends Handler {

    private DispatchThread dispatchThread;

	IoHandler(DispatchThread dispatchThread){
		super();
        this.dispatchThread = dispatchThread;
	}

	public final void handleMessage(Message message) {
		// A value of 1 means the sender blocks on the message and must be notified. arg1 is then
		// overwritten with the result.
		int callerWaits = message.arg1;

		// Find the state whose ordinal matches message.what.
		IoState event = null;
		IoState[] states = IoState.class.getEnumConstants();
		if (states != null) {
			for (IoState state : states) {
				if (state.ordinal() == message.what) {
					event = state;
					break;
				}
			}
		}

		switch(event) {
			case IoState_End: {
				CommWrapper comm = CommWrapper.instance;
				// Shuts down only when bytesAvailable reports a non-negative count. The looper is
				// stopped in either case.
				if (comm.bytesAvailable() >= 0L) {
					comm.shutdown(Boolean.TRUE);
				}
				Looper.myLooper().quit();
				break;
			}
			case IoState_OpenCon: {
				ConnectInfo deviceToOpen = (ConnectInfo)message.obj;
				int res = CommWrapper.instance.open(deviceToOpen);
				if (res > 0){
					// Only a positive open result marks the thread connected. DataXfer checks this
					// flag.
					this.dispatchThread.connected = Boolean.TRUE;
				}
				break;
			}
			case IoState_DataRecpt:
				// Sent by the receive thread when data has arrived.
				// Take the critical section lock and lift it again.

				LockGuard lockGuard = new LockGuard();
				lockGuard.acquire();
				lockGuard.releaseIfHeld();
				break;
				
			case IoState_DataXfer: {
				// arg1 returns 1 on success, -1 on failure and -2 if waiting failed
				if((this.dispatchThread.connected != Boolean.TRUE) && (message.arg2!=1)) {
					message.arg1 = -1;
					if(callerWaits==1) {
						synchronized (message) {
							try {
								message.notifyAll();    // notify that we're done
								// Handshake: wake the caller, then hold until it has read arg1 and
								// notifies back.
								message.wait();        // wait for the caller to be done
							} catch (Exception e) {
								Log.e("VelsaTra.IOManager", "Exception in Handler(): 3");
								message.arg1 = -2;
							}
						}
					}
					break;
				}

				ProtocolMessage[] messages;
				try {
					messages = (ProtocolMessage[])message.obj;
					Boolean sendOk = ProtocolManager.sendFieldSet(CommWrapper.instance, messages);
					message.arg1 = sendOk != Boolean.TRUE ? -1 : 1;
					if(callerWaits==1) {
						synchronized (message) {
							try {
								message.notifyAll();    // notify that we're done
								message.wait();        // wait for the caller to be done
							} catch (Exception e) {
								Log.e("VelsaTra.IOManager", "Exception in Handler(): 4");
								message.arg1 = -2;
							}
						}
						// A waiting caller skips transferComplete. Only transfers sent without
						// waiting reach it.
						break;
					}

					this.dispatchThread.transferComplete();
				} catch (Exception e) {
					Log.e("VelsaTra.IOManager", "Incorrect commands received");
					message.arg1 = -1;
					if(callerWaits==1) {
						synchronized (message) {
							try {
								message.notifyAll();    // notify that we failed
								message.wait();        // wait for the caller to be done
							} catch (Exception e2) {
								message.arg1 = -2;
							}
						}
					}
				}
				break;
			}
			default:
				break;
		}
	}
}
