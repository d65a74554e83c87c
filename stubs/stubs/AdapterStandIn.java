/*
 * STAND-IN, not part of the app: an ELM327 / STN OBD adapter with a car's modules behind it, for
 * runs and tests on a machine that has neither. It listens on a TCP port on 127.0.0.1 (the app's
 * Wi-Fi preferences point there), answers AT/ST commands the way an ELM327 does, and answers UDS
 * requests sent to the header set with ATSH from a per-module memory read from modules.txt.
 * It keeps to what the app sends: the settings of its command lists (CAN frames with their own
 * PCI, as after ATCAF0; single-frame requests) and the UDS services 10, 11, 19, 22 and 27 seed.
 */
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdapterStandIn {

    /** Module memory used when no other file is given; relative to the project folder. */
    public static final String DEFAULT_DATA = "stubs/stubs/modules.txt";
    static final int BUS_DELAY_MS = 20;

    /** One module: ids, bus, DIDs, DTCs, and its diagnostic session. */
    static class Module {
        String requestId, replyId, bus, name;
        int mask = 0xFF;
        Map<Integer, int[]> dids = new LinkedHashMap<>();
        List<int[]> dtcs = new ArrayList<>();
        int session = 1;
    }

    private final Map<String, Module> modules = new LinkedHashMap<>();
    private final String sti; // STI answer; null = plain ELM327
    private final int requestedPort;
    private ServerSocket server;
    private Socket client;
    private int seedCounter;
    /** Every request a module got, as "<request id> <bytes>" ("726 11 01"), for tests to read. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    // adapter state of the current connection (power-on values in resetAdapter)
    private boolean echo, headers;
    private String protocol, header;
    private int filter, filterMask;
    private List<int[]> pendingFrames = new ArrayList<>(); // CFs waiting for a flow-control frame

    /** A plain ELM327 (answers "?" to ST commands) or an STN adapter, with the default memory. */
    public AdapterStandIn(int port, boolean stn) throws IOException {
        this(port, stn ? "STN1110 v4.2.0" : null, DEFAULT_DATA);
    }

    /**
     * @param sti the STI answer (e.g. "STN1110 v4.2.0"), or null for a plain ELM327. A v3 STN
     *            sends no flow control of its own with CAF0: the app sends it (ResponseParser).
     * @param dataFile the module memory file
     */
    public AdapterStandIn(int port, String sti, String dataFile) throws IOException {
        this.requestedPort = port;
        this.sti = sti;
        load(dataFile);
    }

    public void start() throws IOException {
        server = new ServerSocket(requestedPort, 1, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::serve, "AdapterStandIn");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
        Socket c = client;
        if (c != null) c.close();
    }

    // ---------------------------------------------------------------- module memory file

    private void load(String dataFile) throws IOException {
        Module m = null;
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            int hash = line.indexOf('#');
            if (hash >= 0) line = line.substring(0, hash);
            String[] w = line.trim().split("\\s+");
            switch (w[0].toLowerCase()) {
                case "module":
                    m = new Module();
                    m.requestId = w[1].toUpperCase();
                    m.replyId = w[2].toUpperCase();
                    m.bus = w[3].toUpperCase();
                    m.name = w.length > 4 ? w[4] : "";
                    modules.put(m.requestId, m);
                    break;
                case "mask":
                    m.mask = Integer.parseInt(w[1], 16);
                    break;
                case "did":
                    m.dids.put(Integer.parseInt(w[1], 16), hex(w, 2));
                    break;
                case "text": {
                    String[] t = line.trim().split("\\s+", 4);
                    String s = t.length > 3 ? t[3] : "";
                    int[] b = new int[Integer.parseInt(w[2])];
                    for (int i = 0; i < b.length; i++) b[i] = i < s.length() ? s.charAt(i) & 0xFF : ' ';
                    m.dids.put(Integer.parseInt(w[1], 16), b);
                    break;
                }
                case "dtc":
                    m.dtcs.add(hex(w, 1));
                    break;
                case "":
                    break;
                default:
                    throw new IOException("bad line in " + dataFile + ": " + line);
            }
        }
    }

    private static int[] hex(String[] w, int from) {
        int[] b = new int[w.length - from];
        for (int i = 0; i < b.length; i++) b[i] = Integer.parseInt(w[from + i], 16);
        return b;
    }

    // ---------------------------------------------------------------- connection

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                client = s;
                resetAdapter();
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                StringBuilder received = new StringBuilder();
                int c;
                while ((c = in.read()) >= 0) {
                    if (c != '\r') {
                        if (c != '\n') received.append((char) c);
                        continue;
                    }
                    String raw = received.toString();
                    received.setLength(0);
                    String cmd = raw.replace(" ", "").toUpperCase();
                    StringBuilder reply = new StringBuilder();
                    if (echo) reply.append(raw).append('\r');
                    for (String l : command(cmd)) reply.append(l).append('\r');
                    reply.append("\r>");
                    out.write(reply.toString().getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
            } catch (IOException e) {
                // client gone or server closed: wait for the next client
            }
            client = null;
        }
    }

    private void resetAdapter() {
        echo = true;
        headers = false;
        protocol = "0";
        header = "7DF";
        filter = 0x7E8;
        filterMask = 0x7F8;
        pendingFrames.clear();
    }

    private String version() {
        return sti == null ? "ELM327 v1.5" : "ELM327 v1.4b";
    }

    /** Answer lines to one command (spaces removed, upper case). */
    private List<String> command(String cmd) {
        List<String> out = new ArrayList<>();
        if (cmd.startsWith("AT")) {
            out.add(atCommand(cmd.substring(2)));
        } else if (cmd.startsWith("ST")) {
            out.add(stCommand(cmd.substring(2)));
        } else if (cmd.matches("([0-9A-F]{2}){1,8}")) {
            // A module takes a few milliseconds to answer on the bus.
            try {
                Thread.sleep(BUS_DELAY_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            canRequest(cmd, out);
            if (out.isEmpty()) out.add("NO DATA");
        } else {
            out.add("?");
        }
        return out;
    }

    private String atCommand(String c) {
        if (c.equals("Z")) {
            resetAdapter();
            return version();
        }
        if (c.equals("I")) return version();
        if (c.equals("E0")) {
            echo = false;
            return "OK";
        }
        if (c.equals("H1")) {
            headers = true;
            return "OK";
        }
        if (c.matches("SP[6B]")) {
            protocol = c.substring(2);
            return "OK";
        }
        if (c.matches("SH[0-9A-F]{3}")) {
            header = c.substring(2);
            return "OK";
        }
        if (c.matches("CRA[0-9A-F]{3}")) {
            filter = Integer.parseInt(c.substring(3), 16);
            filterMask = 0x7FF;
            return "OK";
        }
        if (c.matches("C[FM][0-9A-F]{3}")) {
            int v = Integer.parseInt(c.substring(2), 16);
            if (c.charAt(1) == 'F') filter = v; else filterMask = v;
            return "OK";
        }
        // settings the stand-in always has (L0 S1 D0 CAF0 CFC1), or with no effect on a TCP client
        if (c.matches("L0|S1|D0|CAF0|CFC1|PC|PP0C(SV[0-9A-F]{2}|ON)")) return "OK";
        return "?";
    }

    private String stCommand(String c) {
        if (sti == null) return "?";
        if (c.equals("I")) return sti;
        if (c.equals("SN")) return "215000000001";
        if (c.equals("P53")) {
            protocol = "B"; // MS-CAN, 11 bit, 125 kbit/s
            return "OK";
        }
        if (c.matches("SBR[0-9]+")) return "OK";
        return "?";
    }

    // ---------------------------------------------------------------- CAN / ISO-TP

    private void canRequest(String cmd, List<String> out) {
        int[] f = new int[cmd.length() / 2];
        for (int i = 0; i < f.length; i++) f[i] = Integer.parseInt(cmd.substring(2 * i, 2 * i + 2), 16);
        Module m = modules.get(header);
        String bus = protocol.equals("0") || protocol.equals("6") ? "HS" : protocol.equals("B") ? "MS" : "";
        if (m == null || !m.bus.equals(bus) || (Integer.parseInt(m.replyId, 16) & filterMask) != (filter & filterMask)) {
            pendingFrames.clear();
            return;
        }
        int type = f[0] >> 4;
        if (type == 3) { // flow control from the tester: release waiting CFs
            int blockSize = f.length > 1 ? f[1] : 0;
            int n = blockSize == 0 ? pendingFrames.size() : Math.min(blockSize, pendingFrames.size());
            for (int i = 0; i < n; i++) out.add(frame(m, pendingFrames.remove(0)));
            return;
        }
        pendingFrames.clear();
        if (type != 0 || f[0] == 0 || f[0] >= f.length) return; // the app sends single frames only
        int[] request = Arrays.copyOfRange(f, 1, 1 + f[0]);
        StringBuilder logged = new StringBuilder(m.requestId);
        for (int b : request) logged.append(String.format(" %02X", b));
        requests.add(logged.toString());
        send(m, uds(m, request), out);
    }

    /** ISO-TP segmentation of a reply; on a v3 STN the CFs wait for the tester's flow control. */
    private void send(Module m, int[] p, List<String> out) {
        if (p.length <= 7) {
            int[] sf = new int[8];
            sf[0] = p.length;
            System.arraycopy(p, 0, sf, 1, p.length);
            out.add(frame(m, sf));
            return;
        }
        List<int[]> frames = new ArrayList<>();
        int[] ff = new int[8];
        ff[0] = 0x10 | p.length >> 8;
        ff[1] = p.length & 0xFF;
        System.arraycopy(p, 0, ff, 2, 6);
        frames.add(ff);
        for (int pos = 6, sn = 1; pos < p.length; pos += 7, sn++) {
            int[] cf = new int[8];
            cf[0] = 0x20 | sn & 0x0F;
            System.arraycopy(p, pos, cf, 1, Math.min(7, p.length - pos));
            frames.add(cf);
        }
        boolean adapterSendsFc = sti == null || !sti.startsWith("v3", 8);
        for (int i = 0; i < frames.size(); i++) {
            if (i == 0 || adapterSendsFc) out.add(frame(m, frames.get(i)));
            else pendingFrames.add(frames.get(i));
        }
    }

    private String frame(Module m, int[] data) {
        StringBuilder sb = new StringBuilder(headers ? m.replyId : "");
        for (int b : data) sb.append(sb.length() > 0 ? " " : "").append(String.format("%02X", b));
        return sb.toString();
    }

    // ---------------------------------------------------------------- UDS services

    private int[] uds(Module m, int[] r) {
        int sid = r[0];
        switch (sid) {
            case 0x10: // diagnostic session control
                if (r.length != 2) return negative(sid, 0x13);
                if (r[1] < 1 || r[1] > 3) return negative(sid, 0x12);
                m.session = r[1];
                return new int[] {0x50, r[1], 0x00, 0x32, 0x01, 0xF4};
            case 0x11: // ECU reset
                if (r.length != 2) return negative(sid, 0x13);
                if (r[1] != 1) return negative(sid, 0x12);
                m.session = 1;
                return new int[] {0x51, 0x01};
            case 0x19: { // read DTC information, by status mask
                if (r.length < 2 || r[1] != 0x02) return negative(sid, 0x12);
                if (r.length != 3) return negative(sid, 0x13);
                int[] p = {0x59, 0x02, m.mask};
                for (int[] d : m.dtcs) {
                    if ((d[3] & m.mask & r[2]) != 0) {
                        p = Arrays.copyOf(p, p.length + 4);
                        p[p.length - 4] = d[0];
                        p[p.length - 3] = d[1];
                        p[p.length - 2] = d[2];
                        p[p.length - 1] = d[3] & m.mask;
                    }
                }
                return p;
            }
            case 0x22: { // read data by identifier
                if (r.length != 3) return negative(sid, 0x13);
                int[] v = m.dids.get(r[1] << 8 | r[2]);
                if (v == null) return negative(sid, 0x31);
                int[] p = new int[3 + v.length];
                p[0] = 0x62;
                p[1] = r[1];
                p[2] = r[2];
                System.arraycopy(v, 0, p, 3, v.length);
                return p;
            }
            case 0x27: { // security access: the app asks only for a seed (odd sub-function)
                if (r.length != 2) return negative(sid, 0x13);
                if ((r[1] & 1) == 0) return negative(sid, 0x12);
                if (m.session == 1) return negative(sid, 0x7F);
                int seed = (Integer.parseInt(m.requestId, 16) * 0x10101 + ++seedCounter * 0x3C3C1) & 0xFFFFFF;
                return new int[] {0x67, r[1], seed >> 16, seed >> 8 & 0xFF, seed & 0xFF};
            }
            default:
                return negative(sid, 0x11);
        }
    }

    private static int[] negative(int sid, int nrc) {
        return new int[] {0x7F, sid, nrc};
    }
}
