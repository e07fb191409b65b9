/*
 * Runs a blocking HTTP call and streams the reply to a responder. The caller builds a request with
 * a URL and a responder, may set the method, body and content type, and then calls
 * attemptExecuteRequest off the main thread. The URL first goes through resolve, and a reply with
 * status 400 or above reaches the responder just like a success. I/O and runtime failures,
 * including runtime failures inside the responder, come out as NetworkException. XmlRequest and
 * JsonRequest preset a SAX parser or a JSON POST, and JsonNetworkResponder keeps the parsed reply
 * for getResponse after the call.
 */
package com.zentetec.android.zentetec.util;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

/**
 * A synchronous HTTP request whose reply body is handed to a {@link NetworkResponder}.
 * When the system property {@link #SERVER_PROPERTY} names a server ("http://127.0.0.1:8080"),
 * every request goes to that server with its path and query kept.
 */
public class NetworkRequest {
    public static final String SERVER_PROPERTY = "zentetec.server";

    private final String mUrl;
    private final NetworkResponder mResponder;
    private String mMethod = "GET";
    private byte[] mRequestBody;
    private String mContentType;

    public NetworkRequest(String url, NetworkResponder responder) {
        mUrl = url;
        mResponder = responder;
    }

    public void setMethod(String method) {
        mMethod = method;
    }

    public void setRequestBody(byte[] body) {
        mRequestBody = body;
    }

    public void setContentType(String contentType) {
        mContentType = contentType;
    }

    /** The URL as built, or on the server that the setting names. */
    public static String resolve(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        int start = url.indexOf("://");
        int path = start < 0 ? -1 : url.indexOf('/', start + 3);
        return server + (path < 0 ? "/" : url.substring(path));
    }

    public void attemptExecuteRequest() throws NetworkException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(resolve(mUrl)).openConnection();
            // Values are in milliseconds: 15 s to connect and 30 s per read, after which the
            // SocketTimeoutException is reported as a NetworkException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(mMethod);
            // Output is enabled only when there is a body, and it is written before
            // getResponseCode sends the request.
            if (mRequestBody != null) {
                connection.setDoOutput(true);
                if (mContentType != null) {
                    connection.setRequestProperty("Content-Type", mContentType);
                }
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(mRequestBody);
                }
            }
            // Error statuses are read from the error stream so the responder still gets the
            // server's error body; the status code itself is not passed on.
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // getErrorStream can return null when there is no body, so an empty stream stands in
            // and the responder is always called.
            if (in == null) {
                in = new java.io.ByteArrayInputStream(new byte[0]);
            }
            try (BufferedInputStream body = new BufferedInputStream(in)) {
                if (mResponder != null) {
                    mResponder.onNetworkResponse(body);
                }
            }
        } catch (IOException | RuntimeException e) {
            // The message shows the URL as given, not as resolved, and folds the cause into its
            // text.
            throw new NetworkException(mMethod + " " + mUrl + ": " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public interface NetworkResponder {
        void onNetworkResponse(BufferedInputStream in) throws NetworkException;
    }

    public static class NetworkException extends Exception {
        public NetworkException(String message) {
            super(message);
        }
    }

    /** A GET (or the method set) whose XML reply is parsed into a SAX handler, namespace-aware. */
    public static class XmlRequest extends NetworkRequest {
        public XmlRequest(String url, final ContentHandler handler) {
            // A fresh parser is built for each reply; malformed XML becomes a NetworkException
            // after the handler has already seen the events before the error.
            super(url, in -> {
                try {
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    XMLReader reader = factory.newSAXParser().getXMLReader();
                    reader.setContentHandler(handler);
                    reader.parse(new InputSource(in));
                } catch (Exception e) {
                    throw new NetworkException("Unable to parse reply: " + e);
                }
            });
        }
    }

    /** A GET, or a POST of a JSON body, whose JSON reply is read by a {@link JsonNetworkResponder}. */
    public static class JsonRequest extends NetworkRequest {
        public JsonRequest(String url, JsonNetworkResponder<?> responder) {
            super(url, responder);
        }

        public JsonRequest(String url, JSONObject body, JsonNetworkResponder<?> responder) {
            super(url, responder);
            setMethod("POST");
            // The JSON text is sent as UTF-8 bytes.
            setRequestBody(body.toString().getBytes(StandardCharsets.UTF_8));
            setContentType("application/json");
        }
    }

    /** Reads a JSON reply with Gson; without a readable reply the response is an empty instance. */
    public static class JsonNetworkResponder<T> implements NetworkResponder {
        private final Class<T> mType;
        private T mResponse;

        public JsonNetworkResponder(Class<T> type) {
            mType = type;
        }

        @Override
        public void onNetworkResponse(BufferedInputStream in) throws NetworkException {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // The whole reply is buffered in memory before Gson reads it.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                mResponse = new Gson().fromJson(out.toString("UTF-8"), mType);
            } catch (IOException e) {
                throw new NetworkException("Unable to read reply: " + e);
            } catch (RuntimeException e) {
                // Malformed JSON is not thrown; the response is reset so getResponse falls back to
                // a new empty instance, as it also does when Gson returns null for an empty body.
                mResponse = null;
            }
        }

        public T getResponse() {
            if (mResponse == null) {
                try {
                    // T needs an accessible no-argument constructor, or IllegalStateException is
                    // thrown; the instance is stored, so later calls return the same object.
                    mResponse = mType.newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
            return mResponse;
        }
    }
}
