package garteto;

/**
 * Thrown when a server answer cannot be fetched or parsed. getMessage() gives the text to show
 * the user; the detailed text is kept for diagnosis.
 */
public final class ResponseParseException extends Exception {

	private final String detailedMessage;

	public ResponseParseException(String displayMessage, String detailedMessage) {
		super(displayMessage);
		this.detailedMessage = detailedMessage;
	}
}
