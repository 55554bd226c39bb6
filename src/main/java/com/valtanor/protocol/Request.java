/*
 * Queued unit of work: DispatchThread passes type and args to handler's onResponse.
 */
package com.valtanor.protocol;

import com.valtanor.callback.ActionHandler;

final public class Request {
	public int type;
	public Object[] args;
	public ActionHandler handler;
	private DispatchThread dispatcher;

	public Request(DispatchThread t) {
		dispatcher = t;
	}
}
