// Stand-in for t4j's TBlogException: a failed api.t.163.com call with its HTTP status (-1 when no
// answer was read).
package t4j;

public class TBlogException extends Exception {

	private int statusCode;

	public TBlogException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
