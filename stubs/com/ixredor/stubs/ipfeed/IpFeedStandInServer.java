/*
 * STAND-IN: the IP feed server that GetIpFeedClient talks to cannot be had, so this small server stands
 * in for it on this machine. It binds to loopback only, on the port it is given (0: any free port), and
 * speaks the protocol of the client's request and message classes
 * (com.ixredor.core.api.ingest.protocol.message.data). All it sends is built from its data file:
 *
 *   ACCOUNT <name> <password>     an account that may log on (broadcast logons carry no password)
 *   <category> <sub-code> <market> <security type> <symbol> <field id>:<type>=<value> ...
 *                                 a data message: MessageCategory and FieldType names; LPSTR values may
 *                                 hold spaces; FRAC values are sent as DOUBLE unless NoFracToDouble is set
 *
 * Requests get a reply (return value and text), all but PING and the empty LOGON: a LOGON is accepted
 * (0) or refused (-1), and until one is accepted every other request gets "Not logged on" (-1). An API
 * call sets a filter (market, news sub-code of NEWS messages, message category code, security type,
 * field id; all on at first; id -1 sets the ids not set one by one). The command "SUBSCRIBE <symbol>"
 * answers the count of the symbol's messages. The empty LOGON starts the data: the messages that pass
 * the filters (in interactive mode those of subscribed symbols) as one BLOCK packet, or a DATA packet
 * when one passes; a later SUBSCRIBE sends its symbol's messages at once. A quiet session gets a
 * KEEPALIVE packet each second. Bodies are deflated when the logon asks for compression.
 */
package com.ixredor.stubs.ipfeed;

import com.ixredor.core.api.ingest.protocol.message.data.ApiSetting;
import com.ixredor.core.api.ingest.protocol.message.data.FieldType;
import com.ixredor.core.api.ingest.protocol.message.data.Item2;
import com.ixredor.core.api.ingest.protocol.message.data.MessageCategory;
import com.ixredor.core.api.ingest.protocol.message.data.NumericOption;
import com.ixredor.core.api.ingest.protocol.message.data.PacketHeader;
import com.ixredor.core.api.ingest.protocol.message.data.ReplyMessage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.Deflater;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class IpFeedStandInServer implements Closeable {

    private static final Logger log = LoggerFactory.getLogger(IpFeedStandInServer.class);

    // Request types, as the client's request classes write them. A PING (2) needs no answer.
    private static final int LOGON = 1;
    private static final int COMMAND = 3;
    private static final int FLAG = 4;
    private static final int API_CALL = 5;

    private static final int KEEPALIVE_MILLIS = 1000;
    private static final Charset ASCII = StandardCharsets.US_ASCII;

    private final Map<String, String> accounts = new HashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();
    private final ServerSocket serverSocket;

    /**
     * Reads the data file and starts to accept clients on loopback.
     *
     * @param port the port, 0 for any free port
     * @param dataFile the accounts and data messages
     */
    public IpFeedStandInServer(int port, Path dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile, ASCII)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] tokens = line.trim().split("\\s+", 6);
            if (tokens[0].equals("ACCOUNT")) {
                accounts.put(tokens[1], tokens[2]);
            } else {
                messages.add(new Message(tokens));
            }
        }
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "ipfeed-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
        log.info("IP feed stand-in on {}: {} accounts, {} messages", serverSocket.getLocalSocketAddress(),
                accounts.size(), messages.size());
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        for (Socket socket : sockets) {
            socket.close();
        }
    }

    private void accept() {
        try {
            while (true) {
                Socket socket = serverSocket.accept();
                sockets.add(socket);
                Thread session = new Thread(new Session(socket)::run, "ipfeed-stand-in-session");
                session.setDaemon(true);
                session.start();
            }
        } catch (IOException e) {
            log.info("IP feed stand-in stopped: {}", e.getMessage());
        }
    }

    /**
     * Starts the stand-in: {@code IpFeedStandInServer <port> <data file>}.
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: IpFeedStandInServer <port> <data file>");
            return;
        }
        new IpFeedStandInServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        Thread.currentThread().join();
    }

    /**
     * A FRAC value: the mantissa in bits 0-25, the index of its power of ten in bits 26-30 and the sign
     * in bit 31.
     */
    private static int frac(double value) {
        double magnitude = Math.abs(value);
        int scale = 0;
        while (scale < 7 && Math.abs(magnitude * Math.pow(10, scale) - Math.rint(magnitude * Math.pow(10, scale))) > 1e-6) {
            scale++;
        }
        long mantissa = Math.round(magnitude * Math.pow(10, scale));
        return (value < 0 ? 0x80000000 : 0) | scale << 26 | (int) (mantissa & 0x3FFFFFF);
    }

    private static byte[] header(long sequence, PacketHeader.Kind kind, int length, boolean compressed) {
        return ByteBuffer.allocate(8).order(Item2.BYTE_ORDER).putInt((int) sequence).putShort((short) length)
                .put((byte) kind.ordinal()).put((byte) (compressed ? 1 : 0)).array();
    }

    /** A data message of the data file. */
    private static final class Message {
        final MessageCategory category;
        final int subCode;
        final int market;
        final int security;
        final String symbol;
        /** Each field as id, type name and value. */
        final List<String[]> fields = new ArrayList<>();

        Message(String[] tokens) {
            category = MessageCategory.valueOf(tokens[0]);
            subCode = Integer.parseInt(tokens[1]);
            market = Integer.parseInt(tokens[2]);
            security = Integer.parseInt(tokens[3]);
            symbol = tokens[4];
            if (tokens.length > 5) {
                for (String field : tokens[5].split("\\s+(?=\\d+:[A-Z]+=)")) {
                    fields.add(field.split("[:=]", 3));
                }
            }
        }
    }

    /** One client's connection. */
    private final class Session {
        private final Socket socket;
        private final Map<ApiSetting, Map<Integer, Boolean>> flags = new EnumMap<>(ApiSetting.class);
        private final Set<String> subscribed = new HashSet<>();
        private OutputStream out;
        private long sequence;
        private int packets;
        private int bytes;
        private boolean loggedOn;
        private boolean broadcast;
        private boolean compress;
        private boolean started;
        private boolean noFracToDouble;

        Session(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try (Socket s = socket) {
                s.setSoTimeout(KEEPALIVE_MILLIS);
                DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
                out = new BufferedOutputStream(s.getOutputStream());
                byte[] head = new byte[4];
                while (true) {
                    try {
                        head[0] = in.readByte();
                    } catch (SocketTimeoutException e) {
                        if (loggedOn) {
                            keepAlive();
                        }
                        continue;
                    }
                    in.readFully(head, 1, 3);
                    ByteBuffer header = ByteBuffer.wrap(head).order(Item2.BYTE_ORDER);
                    byte[] body = new byte[header.getShort(0) & 0xFFFF];
                    in.readFully(body);
                    handle(header.getShort(2), ByteBuffer.wrap(body).order(Item2.BYTE_ORDER));
                }
            } catch (IOException e) {
                log.info("IP feed stand-in session ended: {}", e.toString());
            }
        }

        private void handle(int type, ByteBuffer body) throws IOException {
            if (type == LOGON && body.hasRemaining()) {
                logon(body);
            } else if (!loggedOn) {
                reply(-1, "Not logged on");
            } else if (type == LOGON) {
                started = true;
                sendMessages(null);
            } else if (type == FLAG) {
                NumericOption option = NumericOption.values()[body.getShort()];
                noFracToDouble |= option == NumericOption.NoFracToDouble;
                reply(0, option.name());
            } else if (type == API_CALL) {
                ApiSetting setting = ApiSetting.values()[body.getShort()];
                int id = body.getInt();
                boolean on = body.getInt() != 0;
                flags.computeIfAbsent(setting, k -> new HashMap<>()).put(id, on);
                reply(0, setting + " " + id + (on ? " on" : " off"));
            } else if (type == COMMAND) {
                command(new String(body.array(), ASCII).trim());
            }
        }

        private void logon(ByteBuffer body) throws IOException {
            compress = body.get() != 0;
            broadcast = body.get() != 0;
            byte[] text = new byte[20];
            body.get(text);
            String account = Item2.bytesToString(text);
            body.get(text);
            String password = Item2.bytesToString(text);
            loggedOn = accounts.containsKey(account) && (broadcast || accounts.get(account).equals(password));
            log.info("Logon of {} ({}): {}", account, broadcast ? "broadcast" : "interactive", loggedOn ? "accepted" : "refused");
            reply(loggedOn ? 0 : -1, loggedOn ? "Logon accepted" : "Logon refused: wrong account or password");
        }

        private void command(String command) throws IOException {
            String[] words = command.split("\\s+");
            if (words.length == 2 && words[0].equalsIgnoreCase("SUBSCRIBE")) {
                subscribed.add(words[1]);
                reply((int) messages.stream().filter(m -> m.symbol.equals(words[1])).count(), "Subscribed " + words[1]);
                if (started) {
                    sendMessages(words[1]);
                }
            } else {
                reply(-1, "Unknown command: " + command);
            }
        }

        private boolean on(ApiSetting setting, int id) {
            Map<Integer, Boolean> states = flags.getOrDefault(setting, Map.of());
            return states.getOrDefault(id, states.getOrDefault(-1, true));
        }

        /**
         * Sends the messages that pass the filters: those of the symbol, or with none given, all
         * (broadcast) or those of the subscribed symbols (interactive).
         */
        private void sendMessages(String symbol) throws IOException {
            List<byte[]> bodies = new ArrayList<>();
            for (Message m : messages) {
                boolean wanted = symbol != null ? m.symbol.equals(symbol) : broadcast || subscribed.contains(m.symbol);
                if (wanted && on(ApiSetting.TApiSetMarketFlag, m.market) && on(ApiSetting.TApiSetSecurityFlag, m.security)
                        && on(ApiSetting.TApiSetMessageFlag, m.category.getCode())
                        && (m.category != MessageCategory.NEWS || on(ApiSetting.TApiSetNewsFlag, m.subCode))) {
                    bodies.add(encode(m));
                }
            }
            if (bodies.size() == 1) {
                send(++sequence, PacketHeader.Kind.DATA, bodies.get(0));
            } else if (bodies.size() > 1) {
                // The block takes the next sequence number, and each packet in it one more.
                long blockSequence = ++sequence;
                ByteArrayOutputStream block = new ByteArrayOutputStream();
                block.write(ByteBuffer.allocate(4).order(Item2.BYTE_ORDER).putInt(bodies.size()).array());
                for (byte[] body : bodies) {
                    block.write(header(++sequence, PacketHeader.Kind.DATA, body.length, false));
                    block.write(body);
                }
                send(blockSequence, PacketHeader.Kind.BLOCK, block.toByteArray());
            }
        }

        /**
         * A DATA body: category and sub-code (2 bytes each), market and security type (1 byte each), the
         * count of fields (4 bytes), the symbol (20 bytes), then each field (id 2 bytes, type 1, value 4);
         * LPSTR and DOUBLE values go after the fields and the field holds their offset in the body.
         */
        private byte[] encode(Message message) {
            List<String[]> fields = new ArrayList<>();
            for (String[] field : message.fields) {
                if (on(ApiSetting.TApiSetFieldFlag, Integer.parseInt(field[0]))) {
                    fields.add(field);
                }
            }
            ByteBuffer body = ByteBuffer.allocate(32768).order(Item2.BYTE_ORDER);
            body.putShort(message.category.getCode()).putShort((short) message.subCode).put((byte) message.market)
                    .put((byte) message.security).putInt(fields.size()).put(Arrays.copyOf(message.symbol.getBytes(ASCII), 20));
            int end = 30 + 7 * fields.size();
            for (String[] field : fields) {
                FieldType type = FieldType.valueOf(field[1]);
                if (type == FieldType.FRAC && !noFracToDouble) {
                    type = FieldType.DOUBLE;
                }
                body.putShort((short) Integer.parseInt(field[0])).put(type.code());
                switch (type) {
                    case CHAR:
                        body.putInt(field[2].charAt(0));
                        break;
                    case FLOAT:
                        body.putFloat(Float.parseFloat(field[2]));
                        break;
                    case FRAC:
                        body.putInt(frac(Double.parseDouble(field[2])));
                        break;
                    case DOUBLE:
                        body.putInt(end).putDouble(end, Double.parseDouble(field[2]));
                        end += 8;
                        break;
                    case LPSTR:
                        byte[] text = field[2].getBytes(ASCII);
                        body.putInt(end).put(end, text);
                        end += text.length + 1;
                        break;
                    case BINARY:
                        body.putInt(0);
                        break;
                    default:
                        body.putInt((int) Long.parseLong(field[2]));
                        break;
                }
            }
            return Arrays.copyOf(body.array(), end);
        }

        private void reply(int returnValue, String text) throws IOException {
            byte[] chars = text.getBytes(ASCII);
            send(++sequence, PacketHeader.Kind.CONTROL, ByteBuffer.allocate(6 + chars.length).order(Item2.BYTE_ORDER)
                    .putShort((short) ReplyMessage.Kind.REPLY.ordinal()).putInt(returnValue).put(chars).array());
        }

        private void keepAlive() throws IOException {
            send(++sequence, PacketHeader.Kind.KEEPALIVE, ByteBuffer.allocate(16).order(Item2.BYTE_ORDER)
                    .putLong(System.currentTimeMillis()).putInt(packets).putInt(bytes).array());
            packets = 0;
            bytes = 0;
        }

        private void send(long sequenceNumber, PacketHeader.Kind kind, byte[] body) throws IOException {
            if (compress) {
                Deflater deflater = new Deflater();
                deflater.setInput(body);
                deflater.finish();
                byte[] deflated = new byte[body.length + 64];
                int length = deflater.deflate(deflated);
                deflater.end();
                body = Arrays.copyOf(deflated, length);
            }
            byte[] header = header(sequenceNumber, kind, body.length, compress);
            out.write(header);
            out.write(body);
            out.flush();
            packets++;
            bytes += header.length + body.length;
        }
    }
}
