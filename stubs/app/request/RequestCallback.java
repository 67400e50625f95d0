/*
 * Stand-in for the maker's request callback, which no registry serves.
 */
package app.request;

public interface RequestCallback {
	void onResponse(Object response, int responseCode, boolean urlChanged);

	void onError(String response, int responseCode);
}
