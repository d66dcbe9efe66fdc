/*
 * Builds a TLS SSLContext whose trust managers come from the KeyStore passed to the constructor,
 * then forwards every cipher-suite query and socket creation to that context's socket factory. If
 * setup throws a GeneralSecurityException, the error is logged and kept in failure, and
 * isAvailable and getFailure report it. Callers must check isAvailable before using the socket
 * methods: after a failed setup the delegate stays null, and every forwarding call would throw
 * NullPointerException.
 */
package com.rentatix.aurasmasdk.http.util;

import com.rentatix.aurasmasdk.util.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/** TLS sockets trusting the given KeyStore; a setup failure is kept for RequestInterceptor to throw. */
public final class SslSocketFactory extends SSLSocketFactory {

    private static final Logger log = new Logger("SslSocketFactory");

    /**
     * Assigned only when the whole setup succeeds, so it is non-null exactly when failure is null.
     */
    private SSLSocketFactory delegate;
    private Throwable failure;

    /**
     * A null KeyStore makes TrustManagerFactory use the platform's default trust store.
     */
    public SslSocketFactory(final KeyStore keyStore) {
        try {
            final TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // lets the platform choose its default source.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            delegate = sslContext.getSocketFactory();
        } catch (final GeneralSecurityException e) {
            log.error("SSL setup failed", e);
            // Only GeneralSecurityException is caught here, so any runtime exception from setup
            // still escapes the constructor.
            failure = e;
        }
    }

    public final boolean isAvailable() {
        return failure == null;
    }

    public final Throwable getFailure() {
        return failure;
    }

    @Override
    public final String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public final String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public final Socket createSocket(final Socket socket, final String host, final int port, final boolean autoClose) throws IOException {
        return delegate.createSocket(socket, host, port, autoClose);
    }

    @Override
    public final Socket createSocket(final String host, final int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public final Socket createSocket(final String host, final int port, final InetAddress localHost, final int localPort) throws IOException {
        return delegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public final Socket createSocket(final InetAddress host, final int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public final Socket createSocket(final InetAddress address, final int port, final InetAddress localAddress, final int localPort) throws IOException {
        return delegate.createSocket(address, port, localAddress, localPort);
    }
}
