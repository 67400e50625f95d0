/*
 * Stand-in for the maker's response parser, which no registry serves: it hands on the JSON it is
 * given.
 */
package app.response.parser;

public class ResponseParser {

	public interface ParseListener {
		void onParsed(String json);
	}

	public void parse(String json, ParseListener listener) {
		listener.onParsed(json);
	}
}
