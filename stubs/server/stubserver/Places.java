// Replacement for the place lookup (ugc.map.soso.com/rgeoc/): the places within 3 km of a point
// (lnglat=<longitude>,<latitude>), nearest first, from the place list stubs/places/places.json. The
// reply is gb2312, as the app reads it.
package stubserver;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Places implements StubServer.Host {

	private static final double RADIUS = 3000;

	private final JSONArray places;

	Places(Path seed) {
		try {
			places = new JSONArray(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException("place list " + seed, e);
		}
	}

	@Override
	public void handle(Call c) throws Exception {
		if (!c.path.equals("/rgeoc/"))
			return;
		double lng, lat;
		try {
			String[] point = c.p("lnglat").split(",");
			lng = Double.parseDouble(point[0]);
			lat = Double.parseDouble(point[1]);
		} catch (RuntimeException e) {
			c.reply(200, "text/plain; charset=gb2312", "{\"detail\":{\"error\":\"lnglat\"}}".getBytes(StandardCharsets.US_ASCII));
			return;
		}
		List<JSONObject> near = new ArrayList<>();
		for (int i = 0; i < places.length(); i++) {
			JSONObject p = places.getJSONObject(i);
			double dist = distance(lng, lat, p.getDouble("lng"), p.getDouble("lat"));
			if (dist <= RADIUS)
				near.add(new JSONObject().put("uid", p.getString("uid")).put("name", p.getString("name"))
						.put("addr", p.getString("addr")).put("dtype", p.getString("dtype"))
						.put("catalog", p.getString("catalog")).put("pointx", p.getDouble("lng"))
						.put("pointy", p.getDouble("lat")).put("dist", Math.round(dist)));
		}
		near.sort((a, b) -> Long.compare(a.optLong("dist"), b.optLong("dist")));
		JSONObject reply = new JSONObject().put("detail", new JSONObject().put("poilist", new JSONArray(near)));
		c.reply(200, "text/plain; charset=gb2312", reply.toString().getBytes(Charset.forName("GB2312")));
	}

	/** Metres between two points. */
	private static double distance(double lng1, double lat1, double lng2, double lat2) {
		double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}
}
