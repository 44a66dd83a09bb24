/*
 * Checked exception that DownloadableDictiosManager raises, wrapping the cause, when the
 * dictionary list cannot be fetched or parsed.
 */
package draderel.model;

public class DownloadableDictiosException extends Exception {
	public DownloadableDictiosException() {}
	public DownloadableDictiosException(String message) {
		super(message);
	}
	public DownloadableDictiosException(String message, Throwable cause) {
		super(message, cause);
	}
	public DownloadableDictiosException(Throwable cause) {
		super(cause);
	}
}
