/*
 * STAND-IN, not part of the app: an ELM327 / STN OBD adapter with a car's modules behind it, for
 * runs and tests on a machine that has neither. It listens on a TCP port on 127.0.0.1 (the app's
 * Wi-Fi preferences point there), answers AT/ST commands the way an ELM327 does, and answers UDS
 * requests sent to the header set with ATSH from a per-module memory read from modules.txt.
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

    /** One module: ids, bus, DIDs, DTCs, and its diagnostic session / security state. */
    static class Module {
        String requestId, replyId, bus, name;
        int mask = 0xFF;
        Map<Integer, int[]> dids = new LinkedHashMap<>();
        List<int[]> dtcs = new ArrayList<>();
        int session = 1;
        int seed = -1;
        boolean unlocked;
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
    private boolean echo, linefeeds, spaces, headers, dlc, caf, cfc;
    private String protocol, header, lastCommand;
    private int filter, filterMask;
    private List<int[]> pendingFrames = new ArrayList<>(); // CFs waiting for a flow-control frame
    private int[] rxBuffer; // multi-frame request being received from the tester
    private int rxLength;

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

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 35000;
        boolean stn = args.length > 1 && args[1].equalsIgnoreCase("stn");
        String data = args.length > 2 ? args[2] : DEFAULT_DATA;
        AdapterStandIn a = new AdapterStandIn(port, stn ? "STN1110 v4.2.0" : null, data);
        a.start();
        System.out.println("adapter stand-in (" + (stn ? "STN" : "ELM327") + ") on 127.0.0.1:" + a.getPort());
        Thread.sleep(Long.MAX_VALUE);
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
                lastCommand = "";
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
                    if (cmd.isEmpty()) cmd = lastCommand; // a bare CR repeats the last command
                    lastCommand = cmd;
                    String eol = linefeeds ? "\r\n" : "\r";
                    StringBuilder reply = new StringBuilder();
                    if (echo) reply.append(raw).append(eol);
                    for (String l : command(cmd)) reply.append(l).append(eol);
                    reply.append(eol).append('>');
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
        linefeeds = false;
        spaces = true;
        headers = false;
        dlc = false;
        caf = true;
        cfc = true;
        protocol = "0";
        header = "7DF";
        filter = 0x7E8;
        filterMask = 0x7F8;
        pendingFrames.clear();
        rxBuffer = null;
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
        } else if (cmd.matches("([0-9A-F]{2}){1,8}") && (!caf || cmd.length() <= 14)) {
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
        if (c.equals("Z") || c.equals("WS")) {
            resetAdapter();
            return version();
        }
        if (c.equals("D")) {
            resetAdapter();
            return "OK";
        }
        if (c.equals("I")) return version();
        if (c.equals("RV")) return "12.6V";
        if (c.matches("(E|L|S|H|D|CAF|CFC)[01]")) {
            boolean on = c.endsWith("1");
            switch (c.substring(0, c.length() - 1)) {
                case "E": echo = on; break;
                case "L": linefeeds = on; break;
                case "S": spaces = on; break;
                case "H": headers = on; break;
                case "D": dlc = on; break;
                case "CAF": caf = on; break;
                default: cfc = on;
            }
            return "OK";
        }
        if (c.matches("(SPA?|TPA?)[0-9A-C]")) {
            protocol = c.substring(c.length() - 1);
            return "OK";
        }
        if (c.matches("SH([0-9A-F]{3}|[0-9A-F]{6}|[0-9A-F]{8})")) {
            header = c.substring(2);
            return "OK";
        }
        if (c.equals("CRA") || c.equals("AR")) {
            filter = 0x7E8;
            filterMask = 0x7F8;
            return "OK";
        }
        if (c.matches("CRA[0-9A-FX]{3}")) {
            String f = c.substring(3);
            filter = Integer.parseInt(f.replace('X', '0'), 16);
            filterMask = Integer.parseInt(f.replaceAll("[0-9A-F]", "F").replace('X', '0'), 16) & 0x7FF;
            return "OK";
        }
        if (c.matches("C[FM][0-9A-F]{3}")) {
            int v = Integer.parseInt(c.substring(2), 16);
            if (c.charAt(1) == 'F') filter = v; else filterMask = v;
            return "OK";
        }
        // settings with no effect on what a TCP client sees (timing, flow-control content, baud)
        if (c.matches("PC|AT[012]|ST[0-9A-F]{2}|AL|NL|M[01]|R[01]|V[01]|CSM[01]|FCSH[0-9A-F]{3}"
                + "|FCSD([0-9A-F]{2}){1,5}|FCSM[012]|PP.*|BRD[0-9A-F]{2}")) {
            return "OK";
        }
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
        if (c.matches("S?BR[0-9]+")) return "OK";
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
        if (!caf && type == 3) { // flow control from the tester: release waiting CFs
            int blockSize = f.length > 1 ? f[1] : 0;
            int n = blockSize == 0 ? pendingFrames.size() : Math.min(blockSize, pendingFrames.size());
            for (int i = 0; i < n; i++) out.add(frame(m, pendingFrames.remove(0)));
            return;
        }
        pendingFrames.clear();
        int[] request;
        if (caf) {
            request = f;
        } else {
            if (type == 0 && f[0] > 0 && f[0] < f.length) {
                request = Arrays.copyOfRange(f, 1, 1 + f[0]);
                rxBuffer = null;
            } else if (type == 1 && f.length == 8) { // first frame: answer with a flow control
                rxLength = (f[0] & 0x0F) << 8 | f[1];
                rxBuffer = Arrays.copyOfRange(f, 2, 8);
                out.add(frame(m, new int[] {0x30, 0, 0, 0, 0, 0, 0, 0}));
                return;
            } else if (type == 2 && rxBuffer != null) {
                int[] joined = Arrays.copyOf(rxBuffer, rxBuffer.length + f.length - 1);
                System.arraycopy(f, 1, joined, rxBuffer.length, f.length - 1);
                rxBuffer = joined;
                if (rxBuffer.length < rxLength) return;
                request = Arrays.copyOf(rxBuffer, rxLength);
                rxBuffer = null;
            } else {
                return;
            }
        }
        StringBuilder logged = new StringBuilder(m.requestId);
        for (int b : request) logged.append(String.format(" %02X", b));
        requests.add(logged.toString());
        send(m, uds(m, request), out);
    }

    /** ISO-TP segmentation of a reply; CFs wait for the tester's flow control unless the adapter sends it. */
    private void send(Module m, int[] p, List<String> out) {
        if (p.length <= 7) {
            int[] sf = new int[8];
            sf[0] = p.length;
            System.arraycopy(p, 0, sf, 1, p.length);
            out.add(caf && !headers ? join(p, p.length) : frame(m, sf));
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
        if (caf && !headers) { // ELM's formatted form: length line, then numbered lines of data
            out.add(String.format("%03X", p.length));
            for (int i = 0; i < frames.size(); i++) {
                int from = i == 0 ? 2 : 1;
                int n = Math.min(8 - from, p.length - (i == 0 ? 0 : 6 + 7 * (i - 1)));
                out.add(Integer.toHexString(i & 0x0F).toUpperCase() + ": "
                        + join(Arrays.copyOfRange(frames.get(i), from, from + n), n));
            }
            return;
        }
        boolean adapterSendsFc = cfc && (caf || sti == null || !sti.startsWith("v3", 8));
        for (int i = 0; i < frames.size(); i++) {
            if (i == 0 || adapterSendsFc) out.add(frame(m, frames.get(i)));
            else pendingFrames.add(frames.get(i));
        }
    }

    private String frame(Module m, int[] data) {
        String bytes = join(data, data.length);
        String s = spaces ? " " : "";
        return (headers ? m.replyId + s : "") + (dlc ? data.length + s : "") + bytes;
    }

    private String join(int[] b, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            if (i > 0 && spaces) sb.append(' ');
            sb.append(String.format("%02X", b[i]));
        }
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
                m.unlocked = false;
                return new int[] {0x50, r[1], 0x00, 0x32, 0x01, 0xF4};
            case 0x11: // ECU reset
                if (r.length != 2) return negative(sid, 0x13);
                if (r[1] != 1) return negative(sid, 0x12);
                m.session = 1;
                m.unlocked = false;
                return new int[] {0x51, 0x01};
            case 0x14: // clear diagnostic information
                if (r.length != 4) return negative(sid, 0x13);
                if (r[1] != 0xFF || r[2] != 0xFF || r[3] != 0xFF) return negative(sid, 0x31);
                m.dtcs.clear();
                return new int[] {0x54};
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
            case 0x27: { // security access: odd = request seed, even = send key
                if (r.length < 2) return negative(sid, 0x13);
                if (m.session == 1) return negative(sid, 0x7F);
                if ((r[1] & 1) == 1) {
                    if (r.length != 2) return negative(sid, 0x13);
                    if (m.unlocked) return new int[] {0x67, r[1], 0, 0, 0};
                    m.seed = (Integer.parseInt(m.requestId, 16) * 0x10101 + ++seedCounter * 0x3C3C1) & 0xFFFFFF;
                    return new int[] {0x67, r[1], m.seed >> 16, m.seed >> 8 & 0xFF, m.seed & 0xFF};
                }
                if (m.seed < 0) return negative(sid, 0x24);
                if (r.length != 5) return negative(sid, 0x13);
                int key = r[2] << 16 | r[3] << 8 | r[4];
                boolean ok = key == key(m.seed);
                m.seed = -1;
                if (!ok) return negative(sid, 0x35);
                m.unlocked = true;
                return new int[] {0x67, r[1]};
            }
            case 0x2E: { // write data by identifier: stored in the module memory
                if (r.length < 4) return negative(sid, 0x13);
                int did = r[1] << 8 | r[2];
                int[] v = m.dids.get(did);
                if (v == null) return negative(sid, 0x31);
                if (r.length - 3 != v.length) return negative(sid, 0x13);
                if (!m.unlocked) return negative(sid, 0x33);
                m.dids.put(did, Arrays.copyOfRange(r, 3, r.length));
                return new int[] {0x6E, r[1], r[2]};
            }
            default:
                return negative(sid, 0x11);
        }
    }

    /** The key a tester must send for a seed: seed XOR 5A3C96, rotated left by 5 bits (24-bit). */
    public static int key(int seed) {
        int x = seed ^ 0x5A3C96;
        return (x << 5 | x >>> 19) & 0xFFFFFF;
    }

    private static int[] negative(int sid, int nrc) {
        return new int[] {0x7F, sid, nrc};
    }
}
