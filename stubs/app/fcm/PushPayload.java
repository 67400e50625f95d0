/*
 * Stand-in for the maker's push payload, which no registry serves; Gson fills it from the JSON
 * that a push message points at.
 */
package app.fcm;

public class PushPayload {
	/** "0" asks for a notification. */
	public String notificationType;
	public String title;
	public String message;
	/** A DeepLinkKeys value that the notification's tap opens. */
	public String deepLink;
}
