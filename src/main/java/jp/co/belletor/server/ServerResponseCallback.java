/*
 * Receives the result of a ServerRequest: the finish call on success, and the error call
 * otherwise.
 */
package jp.co.belletor.server;

public interface ServerResponseCallback {
	public void serverRequestDidFinish(ServerResponse result);
	public void serverRequestError(ServerResponse result);
}
