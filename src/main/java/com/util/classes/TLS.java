package com.util.classes;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * The socket factory given to every HttpsURLConnection of Http and Https: sockets from the
 * platform's TLS context, with its default key and trust managers.
 */
public class TLS extends SSLSocketFactory {

    private final SSLSocketFactory factory;

    public TLS() throws GeneralSecurityException {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, null, null);
        factory = context.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() { return factory.getDefaultCipherSuites(); }

    @Override
    public String[] getSupportedCipherSuites() { return factory.getSupportedCipherSuites(); }

    @Override
    public Socket createSocket() throws IOException { return factory.createSocket(); }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException { return factory.createSocket(socket, host, port, autoClose); }

    @Override
    public Socket createSocket(String host, int port) throws IOException { return factory.createSocket(host, port); }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException { return factory.createSocket(host, port, localHost, localPort); }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException { return factory.createSocket(host, port); }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException { return factory.createSocket(address, port, localAddress, localPort); }
}
