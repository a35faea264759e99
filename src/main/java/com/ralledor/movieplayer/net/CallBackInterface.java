package com.ralledor.movieplayer.net;

/**
 * Receives the answer of a NetServerTask: resultCode 0 with the body, 1 on a failure, 2 on a
 * timeout.
 */
public interface CallBackInterface {
	void callBack(int resultCode, int actionId, Object netData);
}
