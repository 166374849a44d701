/*
 * Connection-limit policy that gives every HTTP route the same cap, 20 by default, whatever route
 * is asked about.
 */
package belrevex.community.net;

import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;

class AndhatConnPerRoute implements ConnPerRoute {
	private final int _conPerRoute;

	AndhatConnPerRoute(int aConPerRoute) {
		_conPerRoute = aConPerRoute;
	}

	AndhatConnPerRoute() {
		this(20);
	}

	@Override
	public int getMaxForRoute(HttpRoute aHttproute) {
		return _conPerRoute;
	}
}
