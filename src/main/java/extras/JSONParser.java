package extras;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Sends the service's GET requests and parses each answer into a JSONObject; null when the request
 * fails or the answer is not a JSON object.
 */
public class JSONParser {
	/**
	 * Milliseconds, used for both connecting and each read. A stall longer than this ends in null.
	 */
	private static final int TIMEOUT = 15000;

	public JSONObject getJSONGetRequestFromUrl(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			// HttpURLConnection throws here for an error status of 400 or above, so such answers
			// also give null.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			// A top-level JSON array also gives null, because the JSONObject constructor throws on
			// it.
			return new JSONObject(body.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
