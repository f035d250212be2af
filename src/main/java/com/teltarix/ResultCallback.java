package com.teltarix;

/**
 * Receives the result of an asynchronous call.
 */
public interface ResultCallback<T> {
	/**
	 * Receives the result of a call; the callers here skip it when null.
	 */
	void onResult(KGResult<T> result);
}
