/*
 * Builds GET request URLs for the bus-service backend and returns the parsed JSON replies. Each
 * method appends a script name and query parameters to the caller's currentBaseURL and hands the
 * result to the shared static JSONParser. The base URL is joined with no separator, so it must
 * already end with "/" for the paths to come out right. getCurrentBaseUrl is the only method that
 * reads a fixed address instead of a caller-supplied base.
 */
package extras;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

public class ServiceInterface extends Application {
	/**
	 * Static, so every ServiceInterface instance shares this one parser, and every request method
	 * goes through its getJSONGetRequestFromUrl.
	 */
	private static JSONParser jsonParser = new JSONParser();
	private static String userUrl = "http://dev.busservice.example/apitest/BusUser.php";
	private static String loginUrl = "http://dev.busservice.example/apitest/login.php";
	private static String routesURL = "http://dev.busservice.example/apitest/Routes.php";
	private static String parentroutesURL = "http://dev.busservice.example/apitest/parentroutes.php";
	private static String countUpAndDown = "http://dev.busservice.example/apitest/CountUpAndDown.php";
	private static String updateDirection = "http://dev.busservice.example/apitest/UpdateDirection.php";
	private static String stationUrl = "http://dev.busservice.example/apitest/Stations.php";
	private static String pointUrl = "http://dev.busservice.example/apitest/Points.php";
	private static String allpointUrl = "http://dev.busservice.example/apitest/AllPoints.php";
	private static String busUrl = "http://dev.busservice.example/apitest/Buses.php";
	private static String allBusUrl = "http://dev.busservice.example/apitest/AllBuses.php";
	private static String getbusUrl = "http://dev.busservice.example/apitest/getBus.php";
	private static String getAllBusesUrl = "http://dev.busservice.example/apitest/getAllBuses.php";
	private static String logoutUrl = "http://dev.busservice.example/apitest/logout.php";
	private static String updateBusLocationUrl = "http://dev.busservice.example/apitest/UpdateBusLocation.php";
	private static String baseUrl = "http://config.busservice.example/getBaseUrl.php";

	Context currentContext;

	public ServiceInterface(Context context) {
		currentContext = context;
	}

	public JSONObject getParentRoutes(String currentBaseURL) {
		return jsonParser.getJSONGetRequestFromUrl(currentBaseURL
				+ "parentroutes.php");
	}

	/**
	 * Routes are filtered by parent route: routeid 3 produces "Routes_new.php?parentrouteid=3"
	 * appended to the base.
	 */
	public JSONObject getRoutes(int routeid, String currentBaseURL) {
		return jsonParser.getJSONGetRequestFromUrl(currentBaseURL
				+ "Routes_new.php?parentrouteid=" + routeid);
	}

	/**
	 * Both ids go into the query, so stations are narrowed to one route inside one parent route,
	 * the same way getPointsByRoute narrows points.
	 */
	public JSONObject getStationsByRoute(int routeid, int parentRouteId,
			String currentBaseURL) // selecting the stations on a selected
									// parentroute and a selected route
	{
		return jsonParser.getJSONGetRequestFromUrl(currentBaseURL
				+ "Stations.php?routeid=" + routeid + "&parentrouteid="
				+ parentRouteId);
	}

	public JSONObject getBusesByRoute(int routeid, String currentBaseURL) {
		return jsonParser.getJSONGetRequestFromUrl(currentBaseURL
				+ "getBus.php?routeid=" + routeid);
	}

	public JSONObject getAllBuses(String currentBaseURL) {
		return jsonParser.getJSONGetRequestFromUrl(currentBaseURL
				+ "AllBuses.php");
	}

	public JSONObject getPointsByRoute(int routeid, int parentRouteId,
			String currentBaseURL) {
		return jsonParser.getJSONGetRequestFromUrl(currentBaseURL
				+ "Points.php?routeid=" + routeid + "&parentrouteid="
				+ parentRouteId);
	}

	/**
	 * Both credentials pass through Uri.encode, so characters such as "&", "=" or spaces are
	 * percent-escaped and cannot split the query string.
	 */
	public JSONObject loginDriver(String username, String password,
			String currentBaseURL) {
		return jsonParser
				.getJSONGetRequestFromUrl(currentBaseURL + "login.php?username="
						+ Uri.encode(username) + "&password=" + Uri.encode(password));
	}

	/**
	 * The integers and doubles are concatenated with Java's default formatting, so a latitude of
	 * 30.5 appears as "30.5". Only location is run through Uri.encode, because it is the only
	 * free-text argument.
	 */
	public JSONObject countUpAndDown(int stationid, int busNumber,
			double latitude, double longitude, int type, String location,
			String currentBaseURL) {
		return jsonParser.getJSONGetRequestFromUrl(currentBaseURL
				+ "CountUpAndDown.php?stationid=" + stationid + "&bus="
				+ busNumber + "&latitude=" + latitude + "&longitude=" + longitude
				+ "&type=" + type + "&location=" + Uri.encode(location));
	}

	public JSONObject changeDirection(int busNumber, int direction,
			String currentBaseURL) {
		return jsonParser.getJSONGetRequestFromUrl(currentBaseURL
				+ "UpdateDirection.php?bus=" + busNumber + "&direction="
				+ direction);
	}

	/**
	 * The coordinates are sent unencoded in the same way as in countUpAndDown.
	 */
	public JSONObject updateBusLocation(int busNumber, double latitude, double longitude,
			String currentBaseURL) {
		return jsonParser.getJSONGetRequestFromUrl(currentBaseURL
				+ "UpdateBusLocation.php?bus=" + busNumber + "&latitude=" + latitude
				+ "&longitude=" + longitude);
	}

	public JSONObject logout(int busNumber, String currentBaseURL) {
		return jsonParser.getJSONGetRequestFromUrl(currentBaseURL
				+ "logout.php?bus=" + busNumber);
	}

	public JSONObject updateBusParentRoute(int busNumber, int parentrouteid,
			int routeid, String currentBaseURL) {
		return jsonParser.getJSONGetRequestFromUrl(currentBaseURL
				+ "UpdateBusParentRoute.php?bus=" + busNumber + "&parentrouteid="
				+ parentrouteid + "&routeid=" + routeid);
	}

	/**
	 * Takes no base argument and reads the fixed baseUrl field instead.
	 */
	public JSONObject getCurrentBaseUrl() {
		return jsonParser.getJSONGetRequestFromUrl(baseUrl);
	}
}
