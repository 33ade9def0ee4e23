package extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welviro.sportingbus.ServiceTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ServiceInterfaceTest extends ServiceTestBase {
    private final ServiceInterface serviceInterface = new ServiceInterface(RuntimeEnvironment.getApplication());

    private JSONObject bus(String routeId, String busId) throws Exception {
        JSONArray buses = serviceInterface.getBusesByRoute(Integer.parseInt(routeId), BASE_URL).getJSONArray("result");
        for (int i = 0; i < buses.length(); i++) {
            if (buses.getJSONObject(i).getString("id").equals(busId)) {
                return buses.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void driverCallsChangeWhatLaterReadsReturn() throws Exception {
        assertEquals(BASE_URL, serviceInterface.getCurrentBaseUrl().getJSONArray("result").getJSONObject(0).getString("baseurl"));
        assertEquals("12", bus("1", "1").getString("counter"));

        serviceInterface.countUpAndDown(2, 1, 40.6361, 22.9481, 1, "Old Town", BASE_URL);
        assertEquals("13", bus("1", "1").getString("counter"));
        assertEquals("2", bus("1", "1").getString("stationid"));
        serviceInterface.countUpAndDown(3, 1, 40.64, 22.956, 2, "Μουσείο & Πάρκο", BASE_URL);
        assertEquals("12", bus("1", "1").getString("counter"));
        assertEquals("40.64", bus("1", "1").getString("latitude"));

        serviceInterface.changeDirection(1, 2, BASE_URL);
        assertEquals("2", bus("1", "1").getString("direction"));

        serviceInterface.updateBusLocation(1, 40.5, 22.5, BASE_URL);
        assertEquals("40.5", bus("1", "1").getString("latitude"));
        assertEquals("22.5", bus("1", "1").getString("longitude"));

        serviceInterface.logout(1, BASE_URL);
        assertEquals("0", bus("1", "1").getString("status"));

        serviceInterface.updateBusParentRoute(1, 2, 3, BASE_URL);
        assertNull(bus("1", "1"));
        assertEquals("1", bus("3", "1").getString("status"));
        assertEquals("Campus line", bus("3", "1").getString("route"));
    }

    @Test
    public void aCallGivesNullWhenTheServiceIsDownOrAnswersNoJson() {
        assertNull(new JSONParser().getJSONGetRequestFromUrl(BASE_URL + "images/times.png"));
        service.stop();
        assertNull(serviceInterface.getCurrentBaseUrl());
    }
}
