/*
 * Opens TLS sockets for an Apache HttpClient scheme, taking them from the platform's default
 * SSLContext. connectSocket dials a fresh socket with the timeouts from HttpParams, while the
 * layered createSocket wraps a socket that is already connected. Both end in verified, which
 * completes the handshake and checks the host name before the socket is handed back.
 */
package velverix.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The https sockets of HttpRequestHandler's client: the platform's default TLS context and trust
 * store, with the host name checked against the server's certificate.
 */
class SslSocketFactory implements LayeredSocketFactory {

    private final javax.net.ssl.SSLSocketFactory factory;

    SslSocketFactory() throws Exception {
        factory = SSLContext.getDefault().getSocketFactory();
    }

    public Socket createSocket() throws IOException {
        return factory.createSocket();
    }

    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
                                HttpParams params) throws IOException {
        Socket socket = sock != null ? sock : createSocket();
        // Binds only when a local address or port is asked for; a negative port becomes 0, which
        // lets the system choose.
        if (localAddress != null || localPort > 0) {
            socket.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
        }
        socket.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
        socket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
        // The timeouts are set before the handshake in verified, so a stalled handshake is bounded
        // by the read timeout.
        return verified((SSLSocket) socket, host);
    }

    public boolean isSecure(Socket sock) {
        return sock instanceof SSLSocket;
    }

    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return verified((SSLSocket) factory.createSocket(socket, host, port, autoClose), host);
    }

    private static Socket verified(SSLSocket socket, String host) throws IOException {
        // The peer's certificates exist only once the handshake is done, so it must run before the
        // session is checked.
        socket.startHandshake();
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, socket.getSession())) {
            socket.close();
            throw new SSLPeerUnverifiedException("certificate does not match " + host);
        }
        return socket;
    }
}
