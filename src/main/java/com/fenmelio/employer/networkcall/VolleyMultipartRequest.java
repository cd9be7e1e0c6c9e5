/*
 * Builds a multipart body by hand. It writes a text part for each entry of getParams(), then a
 * file part for each entry of getByteData(), and opens each part with the boundary line. The body
 * ends with the boundary followed by two hyphens. Subclasses supply the parts by overriding
 * getParams and getByteData, and getBodyContentType puts the same boundary in the header. The
 * whole NetworkResponse is kept and handed to the listener on delivery.
 */
package com.fenmelio.employer.networkcall;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * A multipart/form-data request: the text parts come from getParams() and the file parts from
 * getByteData(). The reply is delivered as the raw NetworkResponse.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {
    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";
    /**
     * Made from the current time once per request, so that request's header and body share the
     * same value.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();

    private Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url,
                                  Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Text parts come before file parts, and each group follows its map's iteration order.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    writeText(bos, entry.getKey(), entry.getValue());
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    writeFile(bos, entry.getKey(), entry.getValue());
                }
            }
            // Closing delimiter. With boundary apiclient-123, the body ends in --apiclient-123--
            // and a line break.
            write(bos, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only when writing throws, for example when getParamsEncoding names an encoding
        // that is not supported; the request then goes without a body.
        return null;
    }

    /**
     * The file parts, keyed by form field name. None by default.
     */
    protected Map<String, DataPart> getByteData() {
        return null;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Every reply Volley passes here counts as success, and the listener gets its status,
        // headers and bytes as received.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        // With a null listener, the reply is dropped.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    private void writeText(ByteArrayOutputStream bos, String name, String value) throws IOException {
        write(bos, TWO_HYPHENS + boundary + LINE_END);
        write(bos, "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END);
        write(bos, LINE_END);
        // A null value is sent as an empty field rather than the text null.
        write(bos, (value == null ? "" : value) + LINE_END);
    }

    private void writeFile(ByteArrayOutputStream bos, String name, DataPart part) throws IOException {
        write(bos, TWO_HYPHENS + boundary + LINE_END);
        write(bos, "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + part.getFileName() + "\"" + LINE_END);
        // The Content-Type line is left out when the type is null or empty.
        if (part.getType() != null && !part.getType().isEmpty()) {
            write(bos, "Content-Type: " + part.getType() + LINE_END);
        }
        write(bos, LINE_END);
        // Null content is sent as an empty file that still carries its field and file name.
        if (part.getContent() != null) {
            bos.write(part.getContent());
        }
        write(bos, LINE_END);
    }

    private void write(ByteArrayOutputStream bos, String text) throws IOException {
        // Headers and text are encoded with getParamsEncoding, which Volley sets to UTF-8 by
        // default.
        bos.write(text.getBytes(getParamsEncoding()));
    }

    /**
     * One file part: its file name, bytes and MIME type.
     */
    public static class DataPart {
        private String fileName;
        private byte[] content;
        private String type;

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            // Stores the array reference as given, so changing that array before the body is built
            // changes what is sent.
            this.content = content;
            this.type = type;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        public String getType() {
            return type;
        }
    }
}
