/*
 * Sends GET, form POST and multipart POST requests over HttpURLConnection and blocks until the
 * whole answer is read. Each public method opens its connection through open, which sets the
 * timeouts, or through openPost, which also sets the method and content type. It then writes any
 * body, hands the connection to read, and disconnects in a finally block. Network and file errors
 * surface as IOException, while a status other than 200 comes back as null.
 */
package com.alremex.adwarego.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP requests: each returns the body of a 200 answer as UTF-8 text, null on any other
 * status.
 */
public class HttpRequest {

    /**
     * In milliseconds: 15 s to connect and 30 s of waiting between reads of the answer.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * POSTs the params as an application/x-www-form-urlencoded form.
     */
    public static String doPost(String url, Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The separator goes before every pair but the first, and URLEncoder turns spaces
                // into plus signs: for example, {a=1, b=x y} gives a=1&b=x+y.
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection conn = openPost(url, "application/x-www-form-urlencoded; charset=UTF-8");
        try {
            OutputStream out = conn.getOutputStream();
            // The body must be written in full before read asks for the response code, which
            // completes the request.
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            return read(conn);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * POSTs a multipart/form-data body: a text part for each param and a file part for each file.
     * Either map may be null.
     */
    public static String uploadFile(String url, Map<String, String> params, Map<String, File> files) throws IOException {
        // The timestamp makes the boundary unlikely to appear inside a part; every delimiter
        // written below must match the one in this header.
        String boundary = "----adwarego" + System.currentTimeMillis();
        HttpURLConnection conn = openPost(url, "multipart/form-data; boundary=" + boundary);
        try {
            OutputStream out = conn.getOutputStream();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Each part opens with --boundary, then its headers and a blank line, then the
                    // value, and ends with CRLF.
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
                    out.write((entry.getValue() == null ? "" : entry.getValue()).getBytes("UTF-8"));
                    out.write("\r\n".getBytes("UTF-8"));
                }
            }
            if (files != null) {
                for (Map.Entry<String, File> entry : files.entrySet()) {
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + entry.getValue().getName()
                            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    // The file is streamed in 8 KB chunks and closed even if copying fails; a
                    // missing file throws and abandons the request.
                    InputStream in = new FileInputStream(entry.getValue());
                    try {
                        copy(in, out);
                    } finally {
                        in.close();
                    }
                    out.write("\r\n".getBytes("UTF-8"));
                }
            }
            // The closing delimiter has two trailing dashes, and without it the server cannot tell
            // that the last part has ended.
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            return read(conn);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * A GET of the URL.
     */
    public static String doGet(String url) throws IOException {
        HttpURLConnection conn = open(url);
        try {
            return read(conn);
        } finally {
            conn.disconnect();
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        return conn;
    }

    private static HttpURLConnection openPost(String url, String contentType) throws IOException {
        HttpURLConnection conn = open(url);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestProperty("Content-Type", contentType);
        return conn;
    }

    private static String read(HttpURLConnection conn) throws IOException {
        // Any other status, including other 2xx codes such as 204, returns null without the body
        // being read.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return null;
        }
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // The bytes are gathered whole before decoding, so a multi-byte UTF-8 character split
            // across two chunks still decodes correctly.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
