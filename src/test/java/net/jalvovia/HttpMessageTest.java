/*
 * Unit tests of how HttpMessage reads HTTP messages from an input stream. They cover two
 * Content-Length responses on one stream, a chunked body, and a request line written back through
 * toString. They also check the status readResponse returns for each kind of bad input.
 */
package net.jalvovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.bmartel.protocol.http.states.HttpStates;
import fr.bmartel.protocol.http.utils.ListOfBytes;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class HttpMessageTest {
  /**
   * One message serves every read in a test; the second response in the first test expects no
   * content-type left over from the first.
   */
  private final HttpMessage message = new HttpMessage();

  private static InputStream stream(String text) {
    return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
  }

  private String body() {
    return new String(message.body.getBytes(), StandardCharsets.UTF_8);
  }

  @Test
  public void readsContentLengthResponsesOneAfterAnother() throws IOException {
    // Two responses back to back, with a CRLF after the first five-byte body before the next
    // status line.
    InputStream input = stream("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Length: 5\r\n\r\nhello\r\n"
        + "HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n");

    assertEquals(HttpStates.HTTP_FRAME_OK, message.readResponse(input));
    assertEquals(200, message.statusCode);
    assertEquals("OK", message.statusMessage);
    // Looked up by a lower-case name, though it was sent as Content-Type.
    assertEquals("text/plain", message.headers.get("content-type"));
    assertEquals("hello", body());

    assertEquals(HttpStates.HTTP_FRAME_OK, message.readResponse(input));
    assertEquals(404, message.statusCode);
    assertEquals("Not", message.statusMessage);
    assertEquals("HTTP/1.0", message.version.toString());
    assertEquals(null, message.headers.get("content-type"));
    assertEquals("", body());
  }

  @Test
  public void joinsTheChunksOfAChunkedBodyWithTheirLineBreaks() throws IOException {
    // Chunk sizes are hex byte counts: 7 covers "hello\r\n" and 6 covers "\nworld", and the zero
    // chunk ends the body, giving "hello\r\n\nworld".
    assertEquals(HttpStates.HTTP_FRAME_OK, message.readResponse(stream(
        "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n7\r\nhello\r\n\r\n6\r\n\nworld\r\n0\r\n\r\n")));
    assertEquals("hello\r\n\nworld", body());
  }

  @Test
  public void readsARequestLineAndWritesTheRequestBack() throws IOException {
    // readResponse also takes a request line, which it splits into method, uri and version 1.1.
    assertEquals(HttpStates.HTTP_FRAME_OK,
        message.readResponse(stream("GET /index.html HTTP/1.1\r\nHost: example.org\r\n\r\n")));
    assertEquals("GET", message.method);
    assertEquals("/index.html", message.uri);
    assertEquals(1, message.version.major);
    assertEquals(1, message.version.minor);

    // The expected Content-Length of 2 is the byte count of this body.
    message.body = new ListOfBytes("hi");
    String written = message.toString();
    assertTrue(written, written.startsWith("GET /index.html HTTP/1.1\r\n"));
    assertTrue(written, written.contains("host:  example.org\r\n"));
    assertTrue(written, written.contains("Content-Length:  2\r\n"));
    assertTrue(written, written.endsWith("\r\n\r\nhi\r\n"));
  }

  @Test
  public void reportsEachKindOfBadInput() throws IOException {
    // An empty stream is a reading error. A first line that is not HTTP, or a non-numeric status
    // "abc", is malformed. "HTTP/1." lacks a minor number, and a declared length of 2 followed by
    // four bytes is a body error.
    assertEquals(HttpStates.HTTP_READING_ERROR, message.readResponse(stream("")));
    assertEquals(HttpStates.MALFORMED_HTTP_FRAME, message.readResponse(stream("hello world\r\n\r\n")));
    assertEquals(HttpStates.MALFORMED_HTTP_FRAME, message.readResponse(stream("HTTP/1.1 abc OK\r\n\r\n")));
    assertEquals(HttpStates.HTTP_WRONG_VERSION, message.readResponse(stream("HTTP/1. 200 OK\r\n\r\n")));
    assertEquals(HttpStates.HTTP_BODY_PARSE_ERROR,
        message.readResponse(stream("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nhiXX")));
  }
}
