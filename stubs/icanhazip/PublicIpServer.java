/*
 * Stand-in for the public-IP web service that the app asks (http://icanhazip.com), which these
 * machines can't reach. Like the service, it answers every request with the address the caller
 * comes from, as plain text. It listens on every address of this machine; the app's URL stays as
 * it is, and the run points the JVM at this server with the standard http.proxyHost /
 * http.proxyPort properties (a proxied request names the whole URL, which this server reads and
 * answers alike). Reached at this machine's own network address it answers that address; reached
 * at loopback it answers 127.0.0.1.
 *
 * Start: java -cp target/classes icanhazip.PublicIpServer PORT   (0 takes a free port)
 */
package icanhazip;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class PublicIpServer {

    /** Listens on every address of this machine and answers on a daemon thread until the socket is closed. */
    public static ServerSocket start(int port) throws IOException {
        final ServerSocket server = new ServerSocket(port);
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try (Socket caller = server.accept()) {
                        answer(caller);
                    } catch (IOException e) {
                        // The socket was closed, or the caller went away.
                    }
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    static void answer(Socket caller) throws IOException {
        BufferedReader request = new BufferedReader(
                new InputStreamReader(caller.getInputStream(), StandardCharsets.ISO_8859_1));
        String line;
        do {
            line = request.readLine();
        } while (line != null && !line.isEmpty());
        byte[] body = (caller.getInetAddress().getHostAddress() + "\n").getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n";
        OutputStream out = caller.getOutputStream();
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    public static void main(String[] args) throws Exception {
        ServerSocket server = start(Integer.parseInt(args[0]));
        System.out.println("Public-IP replacement listening on every address of this machine, port " + server.getLocalPort());
        Thread.currentThread().join();
    }
}
