/*
 * Builds a fresh HTTP/1.1 client on each call, backed by a thread-safe connection pool, so one
 * client can serve several threads; separate calls get separate pools.
 */
package belrevex.community.net;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpClientFactory {

	public static HttpClient newInstance(int aConnectionTimeout) {
		HttpParams params = new BasicHttpParams();

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");

		// This timeout covers only opening a connection and is in milliseconds; no socket read
		// timeout is set here.
		HttpConnectionParams.setConnectionTimeout(params, aConnectionTimeout);
		HttpConnectionParams.setTcpNoDelay(params, false);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Only plain http on port 80 is registered, so this client has no socket factory for other
		// schemes.
		schemeRegistry.register(new Scheme("http", new PlainSocketFactory(), 80));

		ConnManagerParams.setMaxTotalConnections(params, 20);
		// Each route may use all 20 pooled connections, the same as the total cap, so one host can
		// occupy the whole pool.
		ConnManagerParams.setMaxConnectionsPerRoute(params, new AndhatConnPerRoute());
		DefaultHttpClient defaultHttpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);

		return defaultHttpClient;
	}

}
