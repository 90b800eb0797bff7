package updatehost;

import com.lanranex.ecoa10.host.Crc16;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the update host (not the real server): a TCP server on 127.0.0.1 speaking the
 * #-separated exchange of hostsession.UpdateProtocol. A pinpad that asks for an update, or whose
 * serial it has not configured yet, gets FILE with CONFIG.INI (built from
 * stubs/updatehost/CONFIG.INI, the payment host at 127.0.0.1:paymentPort); one that is up to date
 * gets DATE with the current time, and every call gets LOCK while it is locked.
 */
public class UpdateHostStandIn implements AutoCloseable {
    private static final Charset CP1252 = Charset.forName("Windows-1252");
    private final ServerSocket server;
    private final byte[] config;
    /** Serials of the pinpads that took their CONFIG.INI whole */
    private final Set<String> configured = ConcurrentHashMap.newKeySet();
    private volatile boolean locked = false;
    private volatile boolean badChecksum = false;
    private volatile boolean hangUp = false;

    public UpdateHostStandIn(Path configTemplate, int paymentPort) throws IOException {
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        config = new String(Files.readAllBytes(configTemplate), CP1252)
                .replace("{PAYMENT_PORT}", String.valueOf(paymentPort))
                .replace("{UPDATE_PORT}", String.valueOf(server.getLocalPort())).getBytes(CP1252);
        Thread thread = new Thread(this::serve, "update-host-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() { return server.getLocalPort(); }

    public void setLocked(boolean locked) { this.locked = locked; }

    /** Makes the next files go out with a checksum that does not match their content */
    public void setBadChecksum(boolean badChecksum) { this.badChecksum = badChecksum; }

    /** Makes the host hang up as soon as it has answered the handshake */
    public void setHangUp(boolean hangUp) { this.hangUp = hangUp; }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                converse(socket.getInputStream(), socket.getOutputStream());
            } catch (IOException ignored) {
            }
        }
    }

    private void converse(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int oks = 0;
        int length;
        String serial = "";

        while ((length = in.read(buffer)) > 0) {
            String request = new String(buffer, 0, length, CP1252);

            if (request.startsWith("ECOTCG#FIN#")) {
                if (oks >= 2) configured.add(serial);
                out.write("SRVTCG#FIN#".getBytes(CP1252));
                return;
            } else if (request.startsWith("ECOTCG#OK#")) {
                // first OK: the file header; second OK: the content, in one write
                if (oks++ == 0) {
                    int crc = Crc16.crc16(config, 0, config.length) ^ (badChecksum ? 0xFFFF : 0);
                    out.write(String.format("x#CONFIG.INI#%d#%04X", config.length, crc).getBytes(CP1252));
                } else {
                    out.write(config);
                }
            } else if (request.startsWith("ECOTCG#")) {
                // ECOTCG#serial#software#model#system#G#0##update#: update is 1 when it asks for one
                String[] fields = request.split("#");
                serial = fields[1];
                boolean asks = "1".equals(fields[fields.length - 1]);
                String reply = locked ? "SRVTCG#LOCK" : asks || !configured.contains(serial) ? "SRVTCG#FILE#1"
                        : "SRVTCG#DATE#" + new SimpleDateFormat("ddMMyyHHmmss").format(new Date());
                out.write(reply.getBytes(CP1252));
                if (hangUp) return;
            }
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
