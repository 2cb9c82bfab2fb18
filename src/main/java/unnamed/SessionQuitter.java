/*
 * Talks to a paired game-stream host over HTTPS: the constructor builds the base URL from the host
 * address and port, requestString sends GET requests through a TLS context that accepts only the
 * certificate stored at pairing, and the answers are read with an XML pull parser. quit sends the
 * cancel request, turns a root status_code other than 200 into ServerErrorException, and reads the
 * cancel element's text. parseAppList turns an app list document into AppInfo2 entries. Every
 * request carries the client's uniqueid from identity.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.LinkedList;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The HTTPS client of one paired game-stream host. The host is trusted only with the certificate
 * stored at pairing. Answers are XML whose root carries status_code and status_message.
 */
public final class SessionQuitter {
    public final String httpsBaseUrl;
    public final X509Certificate serverCert;
    public final UiHelper identity;

    public SessionQuitter(Address address, int httpsPort, X509Certificate serverCert, UiHelper identity) {
        String host = address.address.contains(":") ? "[" + address.address + "]" : address.address;
        this.httpsBaseUrl = "https://" + host + ":" + httpsPort + "/";
        this.serverCert = serverCert;
        this.identity = identity;
    }

    public String clientParams(boolean withUuid) {
        // withUuid adds a new random UUID on each call; without it only uniqueid is sent.
        return "uniqueid=" + identity.id + (withUuid ? "&uuid=" + UUID.randomUUID() : "");
    }

    /** GETs base + path + "?" + params (+ extra); 404 is FileNotFoundException, other errors IOException. */
    public String requestString(String baseUrl, String params, String path, String extra) throws IOException {
        // params always follows the '?', and extra is appended as given, so it has to start with
        // '&' to add more parameters.
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path + "?" + params + (extra != null ? extra : "")).openConnection();
        if (connection instanceof HttpsURLConnection) {
            HttpsURLConnection https = (HttpsURLConnection) connection;
            https.setSSLSocketFactory(pinnedContext().getSocketFactory());
            // The host name check is switched off, so trust rests only on the certificate
            // comparison in pinnedContext.
            https.setHostnameVerifier((name, session) -> true);
        }
        try {
            // getResponseCode connects and runs the TLS handshake, so a certificate mismatch shows
            // up here as an IOException.
            int code = connection.getResponseCode();
            if (code == 404) {
                throw new FileNotFoundException(path);
            }
            if (code != 200) {
                throw new IOException("HTTP " + code + " for " + path);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read blocks until at least one byte is available and returns -1 at end of
                // stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                // The body is always decoded as UTF-8, whatever charset the response declares.
                return out.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            // Runs on every path, including the 404 and other status errors, so the connection is
            // always released.
            connection.disconnect();
        }
    }

    /** Trusts the pinned server certificate only; the host name is not checked, the key is. */
    private SSLContext pinnedContext() throws IOException {
        TrustManager pinned = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                throw new CertificateException("client side only");
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // Only the leaf certificate chain[0] is compared, using X509Certificate equality
                // on the encoded form; a null stored certificate, an empty chain or any other leaf
                // is rejected.
                if (serverCert == null || chain.length == 0 || !chain[0].equals(serverCert)) {
                    throw new CertificateException("not the paired host's certificate");
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // No CA is used, so the list of accepted issuers is empty.
                return new X509Certificate[0];
            }
        };
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Only the trust managers are replaced; passing null for the key managers and the
            // random source leaves the provider defaults.
            context.init(null, new TrustManager[]{pinned}, null);
            return context;
        } catch (Exception e) {
            // Setup failures are wrapped so that callers handle a single exception type.
            throw new IOException(e);
        }
    }

    /** Asks the host to quit its running app: true when it did; a host error is ServerErrorException. */
    public boolean quit() throws IOException, XmlPullParserException {
        String answer = requestString(httpsBaseUrl, clientParams(true), "cancel", null);
        XmlPullParser parser = newParser(new StringReader(answer));
        String text = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            // Depth 1 is the root element. A status_code that is present and not "200" is raised
            // with its status_message, a missing one is not an error, and a non-numeric code
            // throws NumberFormatException.
            if (event == XmlPullParser.START_TAG && parser.getDepth() == 1) {
                String code = parser.getAttributeValue(null, "status_code");
                if (code != null && !code.equals("200")) {
                    throw new ServerErrorException(parser.getAttributeValue(null, "status_message"), Integer.parseInt(code));
                }
            } else if (event == XmlPullParser.START_TAG && parser.getName().equals("cancel")) {
                // nextText returns the element's text and leaves the parser on its end tag.
                text = parser.nextText();
            }
        }
        // Gives true only when a cancel element's text is exactly "1". A missing element or any
        // other text gives false, and if there are several cancel elements the last one counts.
        return "1".equals(text);
    }

    /** Reads every App element's AppTitle and ID. */
    public static LinkedList<AppInfo2> parseAppList(Reader xml) throws XmlPullParserException, IOException {
        LinkedList<AppInfo2> apps = new LinkedList<>();
        XmlPullParser parser = newParser(xml);
        String title = null;
        String id = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                switch (parser.getName()) {
                    // Clearing both values at each new App keeps a title or ID from one app out of
                    // the next.
                    case "App":
                        title = null;
                        id = null;
                        break;
                    case "AppTitle":
                        title = parser.nextText();
                        break;
                    case "ID":
                        id = parser.nextText();
                        break;
                    default:
                }
            } else if (event == XmlPullParser.END_TAG && parser.getName().equals("App") && title != null && id != null) {
                // An app is added at its closing tag only if both values were seen. For example,
                // <App><AppTitle>Desktop</AppTitle><ID> 7 </ID></App> gives ("Desktop", 7) after
                // trimming, and a non-numeric ID throws NumberFormatException.
                apps.add(new AppInfo2(title, Integer.parseInt(id.trim())));
            }
        }
        return apps;
    }

    private static XmlPullParser newParser(Reader xml) throws XmlPullParserException {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(xml);
        return parser;
    }
}
