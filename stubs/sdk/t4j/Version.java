// Stand-in for t4j's Version: the client version Configuration puts into tblog4j.clientVersion.
package t4j;

public class Version {

	public static String getVersion() {
		return "1.0";
	}
}
