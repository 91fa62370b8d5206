package com.galvatix.pp.tasks;

import com.galvatix.pp.net.exception.PPException;

/**
 * Listener of the list getters (AsyncNearWeiboGetter, AsyncIdolsOrFansGetter). onComplete gets
 * the getter's result values in its own order.
 */
public interface OnRequestListener {
	public void onError(PPException e);

	public void onComplete(Object... result);
}
