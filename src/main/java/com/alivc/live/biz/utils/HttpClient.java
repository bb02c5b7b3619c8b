/*
 * Performs one GET request to the URL given at construction and keeps the response text in
 * responseStr. execute chooses openHttps or openHttp from the URL prefix. Both open methods apply
 * an optional HTTP proxy and timeoutMs, and for GET they return the connection without connecting
 * it. That lets execute still add the Referer, User-Agent and header lines before reading the
 * status code sends the request. With sslEnabled, HTTPS connections get a socket factory and
 * hostname verifier that defer to the platform defaults; the connection field is shared with the
 * status and error-stream helpers.
 */
package com.alivc.live.biz.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

public class HttpClient {
    private static ExecutorService executor;
    private URLConnection connection = null;
    private String referer = null;
    /**
     * Used as both the connect timeout and the read timeout, so a slow server can wait up to 10 s
     * for each phase.
     */
    private int timeoutMs = 10 * 1000;
    private String proxyUrl = null;
    private String url = null;
    private String userAgent = null;
    /**
     * Each entry is read in execute as one "name:value" pair; null entries are skipped.
     */
    private String headers[] = null;
    /**
     * Only openHttps reads this; when false the connection keeps its default socket factory and
     * hostname verifier.
     */
    private boolean sslEnabled = true;
    /**
     * Holds the raw body after a 200 response, or a small JSON object with the status code and
     * error body for any other status.
     */
    private String responseStr = null;

    static {
        executor = Executors.newCachedThreadPool();
    }

    public HttpClient(String url) {
        this.url = url;
    }

    /**
     * Returns a configured HttpURLConnection, or null when the URL does not open as one; a POST is
     * connected and its body written here, while a GET is left unconnected for the caller.
     */
    private URLConnection openHttp(String strUrl, String method, byte[] inputData) {
        URLConnection conn = null;
        try {
            Proxy proxy = null;
            if(proxyUrl != null) {
                try {
                    URL url = new URL(proxyUrl);
                    // A proxy URL with host h and port 8080 gives an HTTP proxy at h:8080; a URL
                    // without a port gives getPort() -1, which InetSocketAddress rejects, so the
                    // catch falls back to a direct connection.
                    InetSocketAddress addr = new InetSocketAddress(url.getHost(), url.getPort());
                    proxy = new Proxy(Proxy.Type.HTTP, addr);
                } catch (Exception e) {
                    e.printStackTrace();
                    proxy = null;
                }
            }

            URL connectUrl = new URL(strUrl);
            if (proxy != null) {
                conn = connectUrl.openConnection(proxy);
            } else {
                conn = connectUrl.openConnection();
            }

            // A scheme that opens some other URLConnection type is reported as null, which execute
            // treats as failure.
            if (!(conn instanceof HttpURLConnection)) {
                return null;
            }

            HttpURLConnection httpConn = (HttpURLConnection)conn;

            httpConn.setRequestMethod(method);
            httpConn.setConnectTimeout(timeoutMs);
            httpConn.setReadTimeout(timeoutMs);

            if (method == "POST") {
                httpConn.setDoOutput(inputData != null);
                httpConn.setDoInput(true);

                if (inputData != null) {
                    // Fixes Content-Length to inputData.length so the body streams without
                    // buffering; this must be set before connect.
                    httpConn.setFixedLengthStreamingMode(inputData.length);
                    httpConn.connect();

                    OutputStream outputstream = httpConn.getOutputStream();
                    outputstream.write(inputData);
                    outputstream.close();
                } else {
                    httpConn.connect();
                }
            }
        } catch(Exception e) {
            // Failures are only printed, so conn may come back non-null but only partly
            // configured.
            e.printStackTrace();
        }

        return conn;
    }

    /**
     * Returns the server's error body, or null when there is none.
     */
    private InputStream getErrorStream2() {
        if (this.connection instanceof HttpsURLConnection) {
            return ((HttpsURLConnection) this.connection).getErrorStream();
        } else if (this.connection instanceof HttpURLConnection) {
            return ((HttpURLConnection) this.connection).getErrorStream();
        }

        return null;
    }

    /**
     * Same flow as openHttp but requires an HttpsURLConnection and, when sslEnabled, installs the
     * custom socket factory and hostname verifier.
     */
    private URLConnection openHttps(String strUrl, String method, byte[] inputData) {
        URLConnection conn = null;
        try {
            Proxy proxy = null;
            if(proxyUrl != null) {
                try {
                    URL url = new URL(proxyUrl);
                    InetSocketAddress addr = new InetSocketAddress(url.getHost(), url.getPort());
                    proxy = new Proxy(Proxy.Type.HTTP, addr);
                } catch (Exception e) {
                    e.printStackTrace();
                    proxy = null;
                }
            }

            URL connectUrl = new URL(strUrl);
            if (proxy != null) {
                conn = connectUrl.openConnection(proxy);
            } else {
                conn = connectUrl.openConnection();
            }

            if (!(conn instanceof HttpsURLConnection)) {
                return null;
            }

            HttpsURLConnection httpsConn = (HttpsURLConnection)conn;

            httpsConn.setRequestMethod(method);
            httpsConn.setConnectTimeout(timeoutMs);
            httpsConn.setReadTimeout(timeoutMs);

            if (method == "POST") {
                httpsConn.setDoOutput(inputData != null);
                httpsConn.setDoInput(true);

                if (inputData != null) {
                    httpsConn.setFixedLengthStreamingMode(inputData.length);
                    httpsConn.connect();

                    OutputStream outputstream = httpsConn.getOutputStream();
                    outputstream.write(inputData);
                    outputstream.close();
                } else {
                    httpsConn.connect();
                }
            }

            // For the GET requests execute makes, this runs before the connection is made, so both
            // settings apply to the handshake.
            if (sslEnabled) {
                SSLSocketFactory socketFactory = createSslSocketFactory();
                // If the factory could not be built, the connection keeps its default factory.
                if (socketFactory != null) {
                    httpsConn.setSSLSocketFactory(socketFactory);
                }

                httpsConn.setHostnameVerifier(hostnameVerifier);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return conn;
    }

    /**
     * Reading the response code sends the request if it has not been sent yet, so all request
     * properties must be set before this call.
     */
    private int getResponseCode2() throws IOException {
        if (this.connection instanceof HttpsURLConnection) {
            return ((HttpsURLConnection) this.connection).getResponseCode();
        } else if (this.connection instanceof HttpURLConnection) {
            return ((HttpURLConnection) this.connection).getResponseCode();
        }

        return 0;
    }

    /**
     * Rejects a null or empty host name; otherwise the platform default verifier decides, and any
     * exception it throws counts as a rejection.
     */
    private static final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            boolean ret = false;
            if(!TextUtils.isEmpty(hostname)) {
                HostnameVerifier hnVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                try{
                    ret = hnVerifier.verify(hostname, session);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return ret;
        }
    };
    /**
     * Builds a fresh SSL context around trustManager on each call; returns null if the context
     * cannot be created or initialised.
     */
    public static SSLSocketFactory createSslSocketFactory() {
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            TrustManager trustAllCerts[] = trustManagers();
            sc.init(null, trustAllCerts, new SecureRandom());

            return sc.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Server checks go through checkCertificates; client certificates are not checked, and no
     * issuers are advertised.
     */
    private static final X509TrustManager trustManager = new  X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
            checkCertificates(x509Certificates, s, null);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[] {};
        }

        public void checkCertificates(X509Certificate[] x509Certificates, String s, String str) throws CertificateException {
            // A null chain is rejected outright with a CertificateException.
            if (x509Certificates == null) {
                throw new CertificateException("X509TrustManager checkServerTrusted: X509Certificate is null");
            }

            if (x509Certificates.length > 0) {
                try {
                    x509Certificates[0].checkValidity();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Verify the chain against the platform's trusted roots
                defaultTrustManager().checkServerTrusted(x509Certificates, s);
            }
        }
    };
    private static TrustManager[] trustManagers() {
        return new TrustManager[]{ trustManager };
    }

    /**
     * A null KeyStore makes the factory load the platform's default trusted roots; the first
     * X509TrustManager found is returned, and a new factory is built on every call.
     */
    private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            // Wrapping keeps the failure inside checkServerTrusted's declared
            // CertificateException.
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager");
    }

    /**
     * Returns true only when the server answers 200 and the body is fully read; every other
     * outcome returns false, with responseStr set only for non-200 replies.
     */
    public boolean execute() {
        InputStream inStream = null;
        InputStreamReader inReader = null;
        BufferedReader buffReader = null;

        if(url.startsWith("https://")) {
            connection = openHttps(url, "GET", null);
        } else if(url.startsWith("http://")) {
            connection = openHttp(url, "GET", null);
        } else {
            connection = null;
        }

        if(connection == null){
            return false;
        }

        if (this.referer != null) {
            connection.setRequestProperty("Referer", this.referer);
        }

        if (this.userAgent != null) {
            connection.addRequestProperty("User-Agent", this.userAgent);
        }

        if (this.headers != null) {
            for (String line : this.headers) {
                if (line == null) {
                    continue;
                }

                // A header such as "Accept:text/plain" is added; a value containing another colon,
                // like "Host:h:8080", splits into three parts and is dropped.
                String keyvalue[] = line.split(":");
                if (keyvalue.length == 2) {
                    connection.addRequestProperty(keyvalue[0], keyvalue[1]);
                }
            }
        }

        StringBuilder builder;
        String line;
        try {
            int statusCode = this.getResponseCode2();

            // Any other success code, such as 201 or 204, takes the error branch below.
            if(statusCode == HttpURLConnection.HTTP_OK) {
                inStream = this.connection.getInputStream();
                inReader = new InputStreamReader(inStream);
                buffReader = new BufferedReader(inReader);

                builder = new StringBuilder();
                while (true) {
                    line = buffReader.readLine();
                    if (line == null) {
                        break;
                    }
                    // readLine strips line terminators, so a body "a\nb" is stored as "ab".
                    builder.append(line);
                }

                responseStr = builder.toString();

                return true;
            } else {
                // 非需要输入流时，该步骤会为null
                inStream = this.getErrorStream2();
                builder = new StringBuilder();
                if (inStream != null) {
                    inReader = new InputStreamReader(inStream);
                    buffReader = new BufferedReader(inReader);

                    while (true) {
                        line = buffReader.readLine();
                        if (line == null) {
                            break;
                        }
                        builder.append(line);
                    }
                }

                // For example, a 404 with body "x" gives {"StatusCode":404,"ResponseStr":"x"}.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("StatusCode", statusCode);
                jsonObject.put("ResponseStr", builder.toString());
                responseStr = jsonObject.toString();
            }
        } catch (Exception e) {
            // On an exception, responseStr keeps whatever it held before and execute returns
            // false.
            e.printStackTrace();
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (inReader != null) {
                    inReader.close();
                }
                if (buffReader != null) {
                    buffReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The connection is released whatever the outcome.
            if (this.connection != null) {
                if (this.connection instanceof HttpURLConnection) {
                    ((HttpURLConnection)this.connection).disconnect();
                } else if (this.connection instanceof HttpsURLConnection) {
                    ((HttpsURLConnection)this.connection).disconnect();
                }
            }
        }

        return false;
    }
}
