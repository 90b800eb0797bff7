/*
 * Runs a single update session with a host over a raw TCP socket and returns what the host sent as
 * a FileTransfer. The constructor loads up to two host addresses from Settings. execute then walks
 * a small state machine: it connects to the first reachable host, sends a '#'-delimited handshake,
 * receives the announced files when the reply is a software or parameter transfer, and closes with
 * a finish exchange. The socket, its two streams and result are instance fields shared by every
 * step, so the steps only work in the order execute calls them. A failure ends the loop and
 * replaces result with an ErrorStep for the stage reached.
 */
package com.lanranex.ecoa10.hostsession;

import com.lanranex.ecoa10.Device;
import com.lanranex.ecoa10.core.PaymentSystem;
import com.lanranex.ecoa10.core.Settings;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UpdateProtocol {
    /**
     * Filled by loadHosts in setting order; connectToHost tries the hosts in that same order.
     */
    private ArrayList<HostAddress> hosts;
    private Device device;
    private PaymentSystem.Kind system;
    private boolean forceOnline;
    private Socket socket;
    /**
     * Set by connectToHost once a connection succeeds and used by every send; null until the
     * connect step has passed.
     */
    DataOutputStream output;
    /**
     * Set together with output by connectToHost; readInto reads every reply through it.
     */
    DataInputStream input;
    /**
     * Built by handshake from the host's reply, filled with files by receiveBlocks, and
     * overwritten by setErrorResult when the session fails.
     */
    FileTransfer result;


    public UpdateProtocol(Device device, PaymentSystem.Kind system, boolean forceOnline) {
        hosts = new ArrayList<HostAddress>();
        socket = null;
        output = null;
        input = null;
        result = null;
        this.device = device;
        this.system = system;
        this.forceOnline = forceOnline;
        loadHosts();
    }


    /**
     * Each case either advances state or clears next, and an exception in a step counts the same
     * as a false return. Example: a handshake answered with SFTW moves state from 1 to 2,
     * receiveBlocks succeeds and moves it to 99, the finish step runs, ok becomes true, and the
     * FileCollection built by handshake is returned.
     */
    public FileTransfer execute() {
        boolean ok = false, next = true;
        int state = 0;

        // States: 0 connect, 1 handshake, 2 receive files, 99 finish
        while (next) {
            switch (state) {
                case 0:
                    try {
                        if (connectToHost()) {
                            state++;
                        } else {
                            next = false;
                        }
                    } catch (Exception ignored) {
                        next = false;
                    }
                    break;
                case 1:
                    try {
                        if (handshake()) {
                            // The result type built in handshake decides whether files follow:
                            // parameter and software transfers go to state 2, while date and lock
                            // replies go straight to the finish.
                            switch (result.type) {
                                case DATETIME: state = 99; break;
                                case LOCK: state = 99; break;
                                case PARAMETERS: state++; break;
                                case SOFTWARE: state++; break;
                                case ERROR: next = false; break;
                            }
                        } else {
                            next = false;
                        }
                    } catch (Exception ignored) {
                        next = false;
                    }
                    break;
                case 2:
                    try {
                        if (receiveBlocks()) {
                            state = 99;
                        } else {
                            next = false;
                        }
                    } catch (Exception ignored) {
                        next = false;
                    }
                    break;
                case 99:
                    try {
                        sendFinish();
                        ok = true;
                    } catch (Exception ignored) {
                    }
                    // The loop stops after the finish step whether or not it threw; ok is set only
                    // when sendFinish returns without an exception.
                    next = false;
                    break;
            }
        }

        // Runs on every path, including failures, because connectToHost may have left a socket
        // open.
        closeSocket();

        // state still holds the step where the loop stopped, and setErrorResult maps it to an
        // error code.
        if (!ok) {
            setErrorResult(state);
        }

        return result;
    }


    /**
     * Reads two numbered IP settings, built from the key name with 1 or 2 appended, and pairs each
     * with the one shared port setting, which defaults to 7101. Empty IPs are skipped. A
     * non-numeric port makes parseInt throw, and the catch drops that host; with no hosts, execute
     * fails at the connect step.
     */
    private void loadHosts() {
        hosts.clear();

        for (int i = 1; i <= 2; i++) {
            try {
                String ip = Settings.getInstance().getSetting(Settings.SettingKey.UPDATE_HOST_IP.name() + String.valueOf(i), "");
                String port = Settings.getInstance().getSetting(Settings.SettingKey.UPDATE_HOST_PORT, "7101");
                if (ip.length() > 0) {
                    hosts.add(new HostAddress(ip, Integer.parseInt(port)));
                }
            } catch (Exception ignored) {
            }
        }
    }


    /**
     * Tries each host with a 5000 ms connect timeout and keeps the first one that answers; an
     * IOException moves on to the next host. When every host fails, socket is reset to null so
     * closeSocket has nothing to close.
     */
    private boolean connectToHost() {
        for (HostAddress host : hosts) {
            try {
                socket = new Socket();
                socket.connect(new InetSocketAddress(host.host, host.port), 5000);
                input = new DataInputStream(socket.getInputStream());
                output = new DataOutputStream(socket.getOutputStream());
                return true;
            } catch (IOException ignored) {
            }
        }

        socket = null;
        return false;
    }


    private void closeSocket() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
    }


    /**
     * Writes the request bytes with no terminator, so the host receives the '#'-delimited text
     * exactly as built; an IOException returns false instead of propagating.
     */
    private boolean sendRequest(String request) {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            stream.write(request.getBytes(), 0, request.length());
            this.output.write(stream.toByteArray(), 0, stream.size());

            return true;
        } catch (IOException ignored) {
            return false;
        }
    }


    /**
     * An empty string stands for nothing read: handshake's prefix check then fails, and
     * receiveBlocks tests the length.
     */
    private String readResponse() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        if (readInto(stream)) {
            return stream.toString();
        }

        return "";
    }


    /**
     * Performs one read of at most 4096 bytes and replaces the stream's contents with them; a read
     * returning -1 or 0 gives false. A message longer than one read arrives over several calls,
     * which is why receiveBlocks keeps reading until the declared size is reached.
     */
    private boolean readInto(ByteArrayOutputStream stream) {
        try {
            byte[] buffer = new byte[4096];
            int length = this.input.read(buffer);

            if (length > 0) {
                stream.reset();
                stream.write(buffer, 0, length);

                return true;
            }
        } catch (IOException ignored) {
        }

        return false;
    }


    /**
     * The request is '#'-separated fields: serial number, software version, device description and
     * system name, then fixed fields, then a final flag that is 1 when Settings is configured or
     * forceOnline was given. The reply must start with SRVTCG; its second field picks the result
     * type and its third field carries the value.
     */
    private boolean handshake() {
        String s1, request = "ECOTCG#";

        request += this.device.getSerialNumber() + "#";
        request += this.device.getSoftwareVersion() + "#";
        request += describeDevice() + "#";

        s1 = system == PaymentSystem.Kind.PUP ? "FINANPUP" : "FINANEMV";
        request += s1 + "#";
        request += "G#";
        request += "0#";
        request += "#";
        request += ((Settings.getInstance().isConfigured() || forceOnline) ? "1#" : "0#");

        if (sendRequest(request)) {
            s1 = readResponse();

            // Example: the reply SRVTCG#FILE#2# splits into SRVTCG, FILE and 2, so result becomes
            // a PARAMETERS FileCollection expecting two files. A missing third field or a
            // non-numeric count throws, and execute treats that as a failed handshake.
            if (s1.startsWith("SRVTCG")) {
                String[] fields = s1.split("#");

                switch (fields[1]) {
                    case "DATE":
                        this.result = new DateStep();

                        // The date field is read as day, month, two-digit year, hour, minute and
                        // second; if it is missing or cannot be parsed, the current device time is
                        // used instead of failing.
                        try {
                            ((DateStep) this.result).setDate(new SimpleDateFormat("ddMMyyHHmmss").parse(fields[2]));
                        } catch (Exception ignored) {
                            ((DateStep) this.result).setDate(new Date());
                        }

                        break;
                    case "SFTW":
                        this.result = new FileCollection(FileTransfer.TransferType.SOFTWARE);

                        ((FileCollection) this.result).setFileCount(Integer.parseInt(fields[2]));
                        break;
                    case "FILE":
                        this.result = new FileCollection(FileTransfer.TransferType.PARAMETERS);

                        ((FileCollection) this.result).setFileCount(Integer.parseInt(fields[2]));
                        break;
                    case "LOCK":
                        this.result = new LockStep();
                        break;
                    // Any other command fails the handshake and leaves result unchanged.
                    default:
                        return false;
                }

                return true;
            }
        }

        return false;
    }


    /**
     * For each announced file it sends OK, reads a header whose fields 1 to 3 give name, size and
     * checksum, sends OK again, then reads chunks until the declared size is reached. A failed
     * send, an empty header, a failed read or a file rejected by isValid aborts the whole
     * transfer. A file count of zero returns true at once with no files.
     */
    private boolean receiveBlocks() {
        boolean ok = false;
        FileCollection fileCollection = (FileCollection) this.result;

        for (int i = 0; i < fileCollection.getFileCount(); i++) {
            if (sendRequest("ECOTCG#OK#")) {
                String header = readResponse();

                if (header.length() > 0) {
                    String[] fields = header.split("#");
                    FileItem file = new FileItem();

                    file.setName(fields[1]);
                    file.setSize(Integer.parseInt(fields[2]));
                    file.setChecksum(fields[3]);

                    if (sendRequest("ECOTCG#OK#")) {
                        ok = true;

                        // j counts the bytes appended so far, and the loop ends once j reaches or
                        // passes the size; for example, a size of 5000 read as 4096 and then 904
                        // bytes takes two passes.
                        for (int j = 0; ok && (j < file.getSize()); ) {
                            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                            if (readInto(buffer)) {
                                file.appendData(buffer.toByteArray());
                                j += buffer.size();
                            } else {
                                ok = false;
                            }
                        }

                        // ok is false at this point only when a chunk read failed.
                        if (ok && file.isValid()) {
                            fileCollection.addFile(file);
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        return true;
    }


    /**
     * Gives true only when the reply is exactly SRVTCG#FIN#.
     */
    private boolean sendFinish() {
        if (sendRequest("ECOTCG#FIN#")) {
            return readResponse().equals("SRVTCG#FIN#");
        }

        return false;
    }


    /**
     * Replaces any partial result. Step 0 means no host could be reached, while 1, 2 and 99 all
     * report a protocol failure.
     */
    private void setErrorResult(int step) {
        this.result = new ErrorStep();

        switch (step) {
            case 0:
                ((ErrorStep) this.result).setErrorCode(com.lanranex.ecoa10.Error.UPDATE_PROTOCOL_CONNECTING_TO_HOST.getCode());
                ((ErrorStep) this.result).setErrorMessage(com.lanranex.ecoa10.Error.UPDATE_PROTOCOL_CONNECTING_TO_HOST.getMessage());
                break;
            case 1:
            case 2:
            case 99:
                ((ErrorStep) this.result).setErrorCode(com.lanranex.ecoa10.Error.UPDATE_PROTOCOL_PERFORMING_PROTOCOL.getCode());
                ((ErrorStep) this.result).setErrorMessage(com.lanranex.ecoa10.Error.UPDATE_PROTOCOL_PERFORMING_PROTOCOL.getMessage());
                break;
        }
    }


    /**
     * Maps manufacturer and model codes to the name sent in the handshake, and unknown pairs give
     * 00. For example, manufacturer 92 with model 46 misses the inner case, falls through to the
     * 01 checks, and returns IPP320.
     */
    private String describeDevice() {
        switch (this.device.getManufacturer()) {
            case "92":
                switch (this.device.getModel()) {
                    case "20": return "SPm20";
                }
                // Other models of this manufacturer are checked like "01" ones
            case "01":
                switch (this.device.getModel()) {
                    case "46": return "IPP320";
                    case "56": return "ICMP";
                }
                break;
        }

        return "00";
    }
}
