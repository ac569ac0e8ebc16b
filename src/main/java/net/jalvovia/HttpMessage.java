/*
 * Holds one HTTP message and parses it from an input stream. readResponse resets every field,
 * then, under a lock on the stream, reads the first line, the headers and the body, stopping at
 * the first state other than HTTP_FRAME_OK. The first line fills method, uri and version for a
 * request, or version, statusCode and statusMessage for a response. Header names are stored in
 * lower case, and the body is read either by Content-Length or as chunked transfer encoding.
 * toString writes the fields back out as message text.
 */
package net.jalvovia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.StringTokenizer;

import fr.bmartel.protocol.http.HttpReader;
import fr.bmartel.protocol.http.states.HttpStates;
import fr.bmartel.protocol.http.utils.ListOfBytes;

/**
 *
 * Basic HTTP protocol realization.
 */
public class HttpMessage {

    public HttpVersion version = new HttpVersion(1, 1);
    public HttpReader reader = new HttpReader();
    public HashMap<String, String> headers = new HashMap<>();
    public String method = "";
    public String uri = "";
    public ListOfBytes body = new ListOfBytes();
    /**
     * statusCode stays -1 until a status line is parsed, and readResponse resets it to -1.
     */
    public int statusCode = -1;
    public String statusMessage = "";

    public HttpMessage() {
        reader = new HttpReader();
    }

    /**
     * Returns HTTP_READING_ERROR when no line can be read and MALFORMED_HTTP_FRAME when the line
     * lacks "HTTP". Otherwise the first token decides between a request line and a status line.
     */
    public HttpStates parseFirstLine(InputStream input) throws IOException {

        HttpStates result = HttpStates.HTTP_READING_ERROR;
        String firstline = reader.readLine(input);

        if (firstline != null) {

            result = HttpStates.MALFORMED_HTTP_FRAME;
            if (firstline.contains("HTTP")) {
                result = HttpStates.HTTP_FRAME_OK;

                StringTokenizer stk = new StringTokenizer(firstline, " ");
                // Tokens are split on spaces, so "HTTP/1.1 200 OK" gives "HTTP/1.1", "200" and
                // "OK".
                String fl = stk.nextToken();

                // Only these five methods count as a request. A line starting with HEAD or PATCH
                // falls to the next branch and, since it does not start with "HTTP/", is
                // malformed.
                if (fl.equals("POST") || fl.equals("GET") || fl.equals("OPTIONS")
                        || fl.equals("DELETE") || fl.equals("PUT")) {

                    method = fl;
                    if (stk.hasMoreTokens()) {

                        uri = stk.nextToken();
                        if (stk.hasMoreTokens()) {

                            fl = stk.nextToken();

                            // A third token that does not start with "HTTP/" leaves method and uri
                            // set but returns HTTP_WRONG_VERSION.
                            if (fl.startsWith("HTTP/")) {
                                version = new HttpVersion(fl);
                            } else {
                                result = HttpStates.HTTP_WRONG_VERSION;
                            }
                        } else {
                            result = HttpStates.MALFORMED_HTTP_FRAME;
                        }
                    } else {
                        result = HttpStates.MALFORMED_HTTP_FRAME;
                    }

                } else if (fl.startsWith("HTTP/")) {

                    version = new HttpVersion(fl);
                    // major stays 0 when HttpVersion could not parse the token; for example,
                    // "HTTP/2" is too short, which gives HTTP_WRONG_VERSION.
                    if (version.major != 0) {
                        if (stk.hasMoreTokens()) {
                            String code = stk.nextToken();
                            if (code != null && code.length() != 0 && isNumeric(code)) {

                                statusCode = Integer.parseInt(code);
                                if (stk.hasMoreTokens()) {
                                    // Only the next token is kept, so "404 Not Found" stores
                                    // "Not", and a status line with no reason text is malformed.
                                    statusMessage = stk.nextToken();
                                } else {
                                    result = HttpStates.MALFORMED_HTTP_FRAME;
                                }

                            } else {
                                result = HttpStates.MALFORMED_HTTP_FRAME;
                            }
                        } else {
                            result = HttpStates.MALFORMED_HTTP_FRAME;
                        }

                    } else {
                        result = HttpStates.HTTP_WRONG_VERSION;
                    }
                } else {
                    result = HttpStates.MALFORMED_HTTP_FRAME;
                }
            } else {
                result = HttpStates.MALFORMED_HTTP_FRAME;
            }
        }
        return result;
    }

    /**
     * Accepts an optional leading minus followed only by ASCII digits, which lie between '/' and
     * ':'. "-" alone and "" are rejected, while "-12" is accepted.
     */
    private boolean isNumeric(String str) {
        int len;
        if (str != null && (len = str.length()) != 0) {
            boolean skipItemCheckSign = (str.charAt(0) == '-');
            if (skipItemCheckSign) {
                if (len == 1) {
                    return false;
                }
            }
            for (int i = (skipItemCheckSign ? 1 : 0); i < len; i++) {
                char c = str.charAt(i);
                if (!(c > '/' && c < ':')) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Fills packet byte by byte until it is full or the stream ends, and returns how many bytes
     * were stored.
     */
    private int readPacket(InputStream data, byte[] packet) throws IOException {
        int q = 0;
        while (q < packet.length) {
            int b = data.read();
            if (b == -1) {
                break;
            }
            packet[q++] = (byte) b;
        }
        return q;
    }

    /**
     * Looks up the lower-case key that parseHeaders stores. A missing or non-integer value gives
     * 0, which parseBody treats as no body.
     */
    public int getContentLength() {
        if (headers.containsKey("Content-Length".toLowerCase())) {
            try {
                return Integer.parseInt(headers.get("Content-Length".toLowerCase()));
            } catch (NumberFormatException ex) {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Reads header lines until an empty line or the end of the stream. A line without a colon, or
     * starting with one, is skipped, a repeated name keeps its last value, and the result is
     * always HTTP_FRAME_OK.
     */
    public HttpStates parseHeaders(InputStream data) throws IOException {

        HttpStates result = HttpStates.HTTP_FRAME_OK;

        String hline;
        while ((hline = reader.readLine(data)) != null && hline.length() != 0) {

            int index = hline.indexOf(":");


            if (index > 0) {
                String key = hline.substring(0, index).trim();
                String value = hline.substring(index + 1).trim();

                headers.put(key.toLowerCase(), value);
            }
        }

        return result;

    }


    /**
     * Reads Content-Length bytes in packets of 4089 and joins them. With no positive length, the
     * body is empty and the frame is OK.
     */
    public HttpStates parseBody(InputStream data) throws IOException {

        HttpStates result;

        int contentLength = getContentLength();


        result = HttpStates.HTTP_BODY_PARSE_ERROR;

        if (contentLength > 0) {

            int toRead = 4089;
            // The packet count rounds up: 10000 bytes gives 2 full packets of 4089 and a last one
            // of 1822.
            int packets = contentLength / toRead + (contentLength % toRead == 0 ? 0 : 1);

            ListOfBytes out = new ListOfBytes();
            int lastPackLength = contentLength % toRead;


            for (int i = 0; i < packets; i++) {

                // The final packet is sized to the remainder. A short read keeps the partial data
                // and stops, and a body shorter than Content-Length is an error.
                if ((lastPackLength != 0 && i == packets - 1)) {

                    int dataLength = contentLength - toRead * i;


                    byte[] packet = new byte[dataLength];

                    int read = readPacket(data, packet);
                    if (read < dataLength) {
                        out.add(Arrays.copyOf(packet, read));
                        break;
                    }


                    out.add(packet);
                } else {
                    byte[] packet = new byte[toRead];

                    int read = readPacket(data, packet);
                    if (read < toRead) {
                        out.add(Arrays.copyOf(packet, read));
                        break;
                    }

                    out.add(packet);
                }

            }

            // the body may be followed by a CRLF
            if (data.available() > 0) {
                int last = data.read();


                // Any bytes left after the body must start with CR LF; otherwise the body field is
                // not set and an error is returned.
                if (last != 0x0D || data.read() != 0x0A) {
                    result = HttpStates.HTTP_BODY_PARSE_ERROR;
                } else {
                    body = out;
                    result = HttpStates.HTTP_FRAME_OK;
                }

            } else if (out.getBytes().length == contentLength) {
                // With nothing more available, the body is accepted only when the full
                // Content-Length arrived; a short read keeps the error state.
                body = out;
                result = HttpStates.HTTP_FRAME_OK;
            }


        } else {
            result = HttpStates.HTTP_FRAME_OK;
            body = new ListOfBytes();
        }

        return result;
    }

    /**
     * Every field is reset first, so one instance can parse several messages in turn. A socket
     * timeout becomes SOCKET_ERROR, while other IO errors propagate.
     */
    public HttpStates readResponse(InputStream data) throws IOException {
        HttpStates result;
        try {


            version = new HttpVersion(1, 1);
            headers = new HashMap<>();
            method = "";
            uri = "";
            body = new ListOfBytes();
            statusCode = -1;
            statusMessage = "";

            // Locking the stream keeps other code that synchronizes on the same stream from
            // reading between the first line, the headers and the body.
            synchronized (data) {
                result = parseFirstLine(data);
                if (result == HttpStates.HTTP_FRAME_OK) {
                    result = parseHeaders(data);

                    if (result == HttpStates.HTTP_FRAME_OK) {

                        // Only the exact lower-case value "chunked" selects chunked decoding, and
                        // the result of that branch stays HTTP_FRAME_OK whatever the chunks hold.
                        if (headers.containsKey("Transfer-Encoding".toLowerCase()) && headers.get("Transfer-Encoding".toLowerCase()).toString().equals("chunked")) {

                            // The BufferedReader buffers ahead of what it returns, and closing it
                            // at the end also closes the underlying stream.
                            BufferedReader rd = new BufferedReader(new InputStreamReader(data));
                            String line;
                            String chunkedBody = "";
                            int chunkLenToRead = 0;
                            boolean sign = false;

                            // each hex chunk size line is followed by its chunk data
                            while ((line = rd.readLine()) != null) {
                                // chunkLenToRead counts characters. A size of 0 or a non-hex size
                                // line ends the loop.
                                if (sign && chunkLenToRead != 0) {
                                    if (line.trim().equals("0")) {
                                        chunkLenToRead = 0;
                                        continue;
                                    }
                                    chunkedBody += line;
                                    chunkLenToRead -= line.length();
                                } else {
                                    try {
                                        // A size line such as "1a" is parsed as hex, giving 26
                                        // characters to read.
                                        chunkLenToRead = (int) Long.parseLong(line.toUpperCase(), 16);
                                    } catch (NumberFormatException ex) {
                                        break;
                                    }

                                    if (chunkLenToRead == 0) {
                                        break;
                                    }

                                    sign = true;
                                    // The chunk data may hold line breaks, so it is read by its
                                    // size, then the line break after it is skipped.
                                    char[] chunk = new char[chunkLenToRead];
                                    int read = 0;
                                    int n;
                                    // This loops because read may return fewer characters than
                                    // asked; the end of the stream stops it early, leaving a
                                    // partial chunk.
                                    while (read < chunk.length && (n = rd.read(chunk, read, chunk.length - read)) != -1) {
                                        read += n;
                                    }
                                    chunkedBody += new String(chunk, 0, read);
                                    chunkLenToRead -= read;
                                    rd.readLine();
                                }
                            }
                            rd.close();
                            // The collected text becomes the body; the chunk-size lines themselves
                            // are never added.
                            body = new ListOfBytes(chunkedBody);

                        } else {

                            result = parseBody(data);
                        }
                    }
                }
            }
        } catch (SocketTimeoutException ex) {
            result = HttpStates.SOCKET_ERROR;
        }

        return result;
    }

    @Override
    public String toString() {
        // For a parsed response, method and uri are empty, so the line is a space followed by the
        // version; statusCode and statusMessage are not written.
        String out = method.equals("") ? "" : method + " ";
        out += uri + " " + version.toString() + "\r\n";

        // This adds an entry to the headers map, unless parseHeaders or a caller set one. The
        // length is counted in bytes.
        if (!headers.containsKey("Content-Length") && !headers.containsKey("Content-Length".toLowerCase()) && body.getSize() > 0) {
            headers.put("Content-Length", String.valueOf(body.getBytes().length));
        }

        for (Object key : headers.keySet()) {
            Object val = headers.get(key);
            // Each header becomes "name:  value", with two spaces after the colon, in HashMap
            // iteration order.
            out += key.toString() + ": " + " " + val.toString() + "\r\n";
        }

        out += "\r\n";



        try {

            // Body bytes are decoded as UTF-8, a charset every Java platform must support, so the
            // catch is not reached in practice.
            out += new String(body.getBytes(),"UTF-8");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }

        out += "\r\n";


        return out;

    }

}
