/*
 * Web stand-in, Baidu cloud storage (host bcs.duapp.com): a PUT stores the body under its path, a GET of that
 * path serves it back.
 */
package webstub;

import java.util.HashMap;
import java.util.Map;

final class Storage {

	static void register(WebStub s) {
		Map<String, byte[]> objects = new HashMap<String, byte[]>();
		s.sites.put("bcs.duapp.com", (ex, path, p, body) -> {
			if ("PUT".equals(ex.getRequestMethod())) {
				objects.put(path, body);
				WebStub.send(ex, 200, "text/plain; charset=utf-8", "");
			} else if (objects.containsKey(path)) {
				WebStub.send(ex, 200, "image/jpeg", objects.get(path));
			} else {
				WebStub.send(ex, 404, "text/plain; charset=utf-8", "no object " + path);
			}
		});
	}
}
