package api;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the app's API server, which can't be had here; used by the tests and the start
 * only. It serves a folder on a free port of this machine: a GET with the right X-Api-Key header
 * answers the file at its path (404 when there is none, 403 for a wrong key); a POST appends its
 * body to the file at its path.
 */
public final class ApiServerStub {

  private ApiServerStub() {
  }

  /**
   * Starts the server on 127.0.0.1 and returns its URL.
   */
  public static String start(final File folder, final String key) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      File file = new File(folder, exchange.getRequestURI().getPath());
      byte[] body = new byte[0];
      int code = HttpURLConnection.HTTP_OK;
      if ("POST".equals(exchange.getRequestMethod())) {
        file.getParentFile().mkdirs();
        try (InputStream in = exchange.getRequestBody();
            OutputStream out = new FileOutputStream(file, true)) {
          for (int b; (b = in.read()) != -1; ) {
            out.write(b);
          }
        }
      } else if (!key.equals(exchange.getRequestHeaders().getFirst("X-Api-Key"))) {
        code = HttpURLConnection.HTTP_FORBIDDEN;
        body = "wrong API key".getBytes(StandardCharsets.UTF_8);
      } else if (!file.isFile()) {
        code = HttpURLConnection.HTTP_NOT_FOUND;
        body = "not found".getBytes(StandardCharsets.UTF_8);
      } else {
        body = Files.readAllBytes(file.toPath());
      }
      exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }
}
