/*
 * Runs a console client for a TCP data feed. It reads settings from a properties file in the
 * working directory, connects through a SocketChannel, logs on and sends startup flag requests and
 * commands, then loops over stdin and the socket until stopped. Bytes read go into one receive
 * buffer, which parsePackets splits into header-plus-body packets, inflating compressed bodies.
 * dispatchPacket then routes each packet by kind to reply logging, data decoding, nested-block
 * unpacking or keepalive statistics. Decoded data messages go to an optional DataListener and,
 * when enabled, are printed one line each to the console and an append-mode log file. The loop and
 * the parsing methods share reconnectNeeded, lastSequence and the static counters; a bad packet or
 * a read failure lasting over 30 seconds triggers reconnect, logon and replay of startup commands.
 */
package com.ixredor.ingest.source.feed.ipfeed.client;

import com.ixredor.ingest.source.feed.ipfeed.client.protocol.Request;
import com.ixredor.core.api.ingest.protocol.message.data.NumericOption;
import com.ixredor.core.api.ingest.protocol.message.data.ApiSetting;
import com.ixredor.core.api.ingest.protocol.message.data.AdminCode;
import com.ixredor.core.api.ingest.protocol.message.data.MessageCategory;
import com.ixredor.core.api.ingest.protocol.message.data.ArrayMessage;
import com.ixredor.core.api.ingest.protocol.message.data.FlagRequest;
import com.ixredor.core.api.ingest.protocol.message.data.CommandRequest;
import com.ixredor.core.api.ingest.protocol.message.data.ApiCallRequest;
import com.ixredor.core.api.ingest.protocol.message.data.LogonRequest;
import com.ixredor.core.api.ingest.protocol.message.data.PingRequest;
import com.ixredor.core.api.ingest.protocol.message.data.ReplyMessage;
import com.ixredor.core.api.ingest.protocol.message.data.ReturnValueReply;
import com.ixredor.core.api.ingest.protocol.message.data.Block;
import com.ixredor.core.api.ingest.protocol.message.data.BlockSummary;
import com.ixredor.core.api.ingest.protocol.message.data.SetFlagArgs;
import com.ixredor.core.api.ingest.protocol.message.data.Attribute;
import com.ixredor.core.api.ingest.protocol.message.data.PacketHeader;
import com.ixredor.ingest.source.feed.DataListener;
import com.ixredor.ingest.source.feed.PollCallback;

import lombok.SneakyThrows;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Formatter;
import java.util.Iterator;
import java.util.Properties;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Keeps all connection, parsing and display state in instance fields, so one instance serves one
 * run; the packet and byte counters are static and so shared by every instance.
 */
public final class GetIpFeedClient {

    // region Static Field
    private static String configFileName = "GetIPFeed.cfg";
    /**
     * Both file names resolve against the user.dir system property, the working directory; the log
     * file is opened in append mode, so successive runs add to it.
     */
    private static String logFileName = "GetIPFeed.log";
    // endregion

    // region Private Fields
    private String account;
    /**
     * In broadcast mode sendLogon replaces this with an empty string; otherwise it must be
     * non-empty, and both it and account are cut to 20 characters before logon.
     */
    private String password;
    private String address;
    /**
     * Zero or negative makes connect refuse to open a connection; the config readers store 0 when
     * the Port key is missing or empty.
     */
    private int port = 0;
    /**
     * sendLogon treats any nonzero value as broadcast, while run, applyStartupCommands and the
     * stdin handling test for exactly 1, or 0 for sending raw commands.
     */
    private int useBroadcastApi = 0;
    private boolean useCompression = true;
    /**
     * When false and no log formatter exists, handleData returns before building the display line,
     * but the listener still receives the message.
     */
    private boolean showData = true;
    private boolean writeLogFile = true;
    /**
     * Always obtained from a SocketChannel in connect, so getChannel() is non-null once set; each
     * reconnect replaces it.
     */
    private Socket socket;
    /**
     * Created only when writeLogFile is true; the shutdown hook closes it.
     */
    BufferedWriter logWriter;
    private short serial;
    /**
     * 0 lets log and logIfEnabled print to the console; run sets 1 while it handles a stdin line
     * and restores 0 afterwards.
     */
    private int quietLevel = 0;
    /**
     * Cleared at the start of each socket pass in run, then set by the loop itself or by
     * parsePackets on a bad packet; run checks it after parsing to decide whether to reconnect.
     */
    private boolean reconnectNeeded;
    /**
     * Stays in write mode between loop passes: run flips it to parse and compacts it afterwards,
     * so an incomplete packet's bytes move to the front and wait for the next read.
     */
    private ByteBuffer receiveBuffer = ByteBuffer.allocate(32768);
    private Formatter logFormatter;
    /**
     * Gates every printStackTrace call; only the config value 1 enables it.
     */
    boolean debug = false;
    /**
     * Counts dispatched packets, with BLOCK containers subtracting themselves so only their
     * contents count; reset together with bytesReceived when a KEEPALIVE is logged.
     */
    private static int packetCount = 0;
    private static long bytesReceived = 0;
    /**
     * Last header sequence seen by dispatchPacket, nested packets included; used only to report
     * gaps.
     */
    private long lastSequence = 0;
    private NumberFormat numberFormat = new DecimalFormat("000000000");

    // endregion

    // region Refactoring

    private volatile boolean running = true;
    /**
     * Optional; when set, handleData passes it every parsed data message before any display
     * filtering.
     */
    private DataListener listener = null;
    private PollCallback pollCallback = null;

    // endregion

    // region Private Methods

    /**
     * Writes the given format and args to the console when the quiet level is 0,
     * and to the log file when the log formatter is set. Flushes the log formatter
     * after writing to it.
     *
     * @param format the format specifier
     * @param args   the arguments
     */
    private void log(String format, Object... args) {
        if (quietLevel == 0) {
            System.out.printf(format, args);
        }
        // Flushing the Formatter flushes the BufferedWriter beneath it, so each line reaches the
        // file at once rather than when the buffer fills.
        if (logFormatter != null) {
            logFormatter.format(format, args);
            logFormatter.flush();
        }
    }

    /**
     * Writes the given format and args to the console when "showData" config is
     * set to 1 and the quiet level is 0, and to the log file when the log
     * formatter is set.
     *
     * @param format the format specifier
     * @param args   the arguments
     * @return always 0
     */
    private int logIfEnabled(String format, Object... args) {
        // Unlike log, the console copy also needs showData; the log file copy ignores showData and
        // quietLevel.
        if (showData && quietLevel == 0) {
            System.out.printf(format, args);
        }
        if (logFormatter != null) {
            logFormatter.format(format, args);
            logFormatter.flush();
        }
        return 0;
    }

    /**
     * Opens a socket channel and connects it to the configured address and port.
     *
     * @return true when successfully connected.
     */
    private boolean connect() {
        // A missing or empty address or a non-positive port returns false before any socket is
        // touched, so run stops and a reconnect skips logon.
        if ((address == null) || (address.equals(""))) {
            log("Error: Invalid host in the configuration file.\n");
            return false;
        }
        if (port <= 0) {
            log("Error: Invalid port in the configuration file.\n");
            return false;
        }
        try {
            log("Connecting to %s %d\n", address, port);
            try {
                // Closes a previous connection before the field is replaced, so a reconnect does
                // not leave the old socket open.
                if ((socket != null) && socket.isConnected()) {
                    socket.close();
                }
                // The socket comes from a SocketChannel so that reads and writes can go through
                // getChannel(); a Socket built directly would have no channel.
                SocketChannel socketChannel = SocketChannel.open();
                socket = socketChannel.socket();
            } catch (IllegalArgumentException ex) {
                log("Invalid host in the configuration file.\n");
                log("Error: Invalid port in the configuration file.\n");
                if (debug) {
                    ex.printStackTrace();
                }
                return false;
            }
            // Buffer sizes are requested before connecting; the getters logged below report what
            // the system actually granted, which can differ from the request.
            socket.setReceiveBufferSize(1024 * 1024 * 4); // 4 mb
            socket.setSendBufferSize(1024 * 1024); // 1 mb
            log("new Socket ReceiveBufferSize is: " + socket.getReceiveBufferSize() + "\n");
            log("new Socket SendBufferSize is: " + socket.getSendBufferSize() + "\n");
            SocketChannel socketChannel = socket.getChannel();
            InetSocketAddress socketAddress = new InetSocketAddress(address, port);
            // The channel is still blocking here, so connect returns only once the connection is
            // up or has failed, and finishConnect just confirms it.
            socketChannel.connect(socketAddress);
            socketChannel.finishConnect();
            log("Socket connected\n");
            // Non-blocking mode lets readFromSocket return 0 instead of waiting, which keeps run's
            // loop free to poll stdin and the callback.
            socket.getChannel().configureBlocking(false);
        } catch (IOException | IllegalArgumentException ex) {
            log("Error socket %s\n", ex.getMessage());
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                if (debug) {
                    e.printStackTrace();
                }
            }
            if (debug) {
                ex.printStackTrace();
            }
            return false;
        }
        return true;
    }

    /**
     * Reads what is available into buffer at its position and returns the byte count, 0 when
     * nothing arrived within the retries, or -1 after end of stream or an I/O error, with the
     * socket then closed. A 0 read is retried up to three times with 100 ms pauses, so one call
     * waits about 300 ms at most; e.g. reads of 0, 0 and 512 bytes return 512 after two pauses.
     */
    private int readFromSocket(ByteBuffer buffer) {
        int readCount;
        try {
            readCount = socket.getChannel().read(buffer);
            if (readCount == -1) {
                // End of stream is turned into an exception so it takes the same close-and-return
                // -1 path as a read error.
                throw new EOFException("end of stream when read data from socket.");
            }
            int counter = 0;
            while ((readCount == 0) && (counter < 3)) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    log("Error waiting net read", e.getMessage());
                    if (debug) {
                        e.printStackTrace();
                    }
                }
                readCount = socket.getChannel().read(buffer);
                counter++;
            }
        } catch (IOException ex) {
            try {
                socket.close();
            } catch (IOException e) {
                if (debug) {
                    e.printStackTrace();
                }
            }
            // The error is logged only while running is true, so read failures after stop() or the
            // shutdown hook go unreported.
            if (running) {
                log("Error recv %s\n", ex.getMessage());
                if (debug) {
                    ex.printStackTrace();
                }
            }
            readCount = -1;
        }
        return readCount;
    }

    /**
     * Closes the socket.
     *
     * @return always true.
     */
    private boolean disconnect() {
        // A null socket skips the close; the closing message is logged and true returned either
        // way.
        try {
            if ((socket != null) && socket.isConnected()) {
                socket.close();
            }
        } catch (IOException ex) {
            log("Error close socket,%s\n", ex.getMessage());
            if (debug) {
                ex.printStackTrace();
            }
        }
        log("Network closed\n");
        return true;
    }
    // endregion

    // region Send Request

    /**
     * Sends request to the socket channel.
     *
     * @param request Sends the given request object to the socket
     */
    private boolean sendRequest(Request request) {
        // Returns false without sending when there is no socket or it is not connected; any
        // failure while encoding or writing closes the socket and also returns false.
        if ((socket != null) && socket.isConnected()) {
            try {
                SocketChannel channel = socket.getChannel();
                // The whole encoded buffer is handed to a single write call.
                channel.write(request.encode());
                return true;
            } catch (Exception ex) {
                log("Error send %s\n", ex.getMessage());
                try {
                    if ((socket != null) && socket.isConnected()) {
                        socket.close();
                    }
                } catch (IOException e) {
                    if (debug) {
                        e.printStackTrace();
                    }
                }
                if (debug) {
                    ex.printStackTrace();
                }
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Creates a logon request object with given account information and options
     * Sends the logon request to the socket
     *
     * @return true when the logon request is sent.
     */
    private boolean sendLogon() {
        if (!((socket != null) && socket.isConnected())) {
            return false;
        }
        if ((account == null) || (account.equals(""))) {
            log("Error: Missing account information in the configuration file.\n");
            return false;
        }
        // Account and password are each cut to their first 20 characters; e.g. a 25-character
        // account sends only its first 20.
        if (account.length() > 20) {
            account = account.substring(0, 20);
        }
        // Any nonzero useBroadcastApi counts as broadcast here and empties the password, so the
        // password check applies only in interactive mode.
        if (useBroadcastApi != 0) {
            password = "";
        } else {
            if ((password == null) || (password.equals(""))) {
                log("Error: Missing password for Interactive IP Feed in the configuration file.\n");
                return false;
            }
        }
        // Both branches above leave password non-null, so length() is called on a real string
        // here.
        if (password.length() > 20) {
            password = password.substring(0, 20);
        }
        return sendRequest(new LogonRequest(useCompression, useBroadcastApi, account, password));
    }

    /**
     * Sends heartbeat
     *
     * @return true when request is sent
     */
    private boolean sendHeartbeat() {
        return sendRequest(new PingRequest());
    }

    /**
     * Creates command string with given command text. Sends the command string to
     * the socket.
     *
     * @param commandString the command text to be sent
     */
    private void sendCommand(String commandString) {
        // The result of sendRequest is dropped, so a failed command send shows only through the
        // error that sendRequest logs.
        sendRequest(new CommandRequest(commandString));
    }

    /**
     * Creates an API call request object with given flag, id and state. Sends
     * the API call request to the socket.
     *
     * @param flag    the API setting to change
     * @param flagsID the id the setting applies to
     * @param flagID  1 to enable, 0 to disable
     */
    private boolean setApiFlag(ApiSetting flag, int flagsID, int flagID) {
        ApiCallRequest request = new ApiCallRequest(flag) {
            private GetIpFeedClient client;
        };
        // SetFlagArgs carries the target id and the 1 or 0 state; applyCommandArgs passes a parsed
        // id, and applyStartupCommands passes -1 with 0.
        request.setArgs(new SetFlagArgs(flagsID, flagID));
        return sendRequest(request);
    }

    /**
     * Creates flag request object with given flag type. Sends flag request to the
     * socket.
     *
     * @param flagType the numeric option to send
     */
    private boolean sendFlagRequest(NumericOption flagType) {
        return sendRequest(new FlagRequest(flagType));
    }

    /**
     * Sends an empty logon request.
     *
     * @return true when request is sent
     */
    private boolean sendLogonRequest() {
        // Unlike sendLogon this carries no credentials or options; run sends it once after the
        // startup commands, and a reconnect does not send it again.
        return sendRequest(new LogonRequest());
    }

    // endregion

    // region Commands

    /**
     * Sends the numeric option and API settings commands to the socket, followed
     * by the commands of the "GetIPFeed.cmd" file unless the broadcast API is used.
     *
     * @return true when the broadcast API is used. Otherwise, false.
     */
    private boolean applyStartupCommands() {

        // These two requests go out on every call, in broadcast and interactive mode alike, and
        // their results are not checked.
        sendFlagRequest(NumericOption.NoFracToDouble);

        setApiFlag(ApiSetting.TApiSetNewsFlag, -1, 0);

        // Only the value 1 skips the command file, while sendLogon treats any nonzero value as
        // broadcast.
        if (useBroadcastApi == 1) {
            return true;
        }

        // Looked up in the working directory; if the file is absent nothing more is sent and the
        // method returns false.
        File file = new File(System.getProperty("user.dir"), "GetIPFeed.cmd");

        if (file.exists()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(
                        new InputStreamReader(new FileInputStream(file), Charset.forName("US-ASCII")));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Blank lines and lines starting with # are skipped; the # test runs on the
                    // untrimmed line, so "  # x" is sent as a command.
                    if ((line.trim()).length() > 0 && !line.startsWith("#")) {
                        log("Initial Command: " + line + "\n");
                        // The line is sent untrimmed, and a one-second pause follows each send, so
                        // a file of 10 commands holds up the caller, including handleData when an
                        // admin message triggers this, for about 10 seconds.
                        sendCommand(line);
                        Thread.sleep(1000);
                    }
                }
            } catch (FileNotFoundException ex) {
                if (debug) {
                    ex.printStackTrace();
                }
                return false;
            } catch (IOException ex) {
                if (debug) {
                    ex.printStackTrace();
                }
                return false;
            } catch (InterruptedException ex) {
                if (debug) {
                    ex.printStackTrace();
                }
                return false;
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    if (debug) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }
    // endregion

    // region Handle Reply

    private boolean handleReply(PacketHeader header, ByteBuffer reader) {

        // ReplyMessage.parse picks the concrete reply type; only the REPLY kind is cast to
        // ReturnValueReply and logged, other kinds are parsed and dropped, and the method returns
        // true in every case.
        ReplyMessage message = ReplyMessage.parse(header, reader);

        switch (message.kind()) {
            case REPLY:
                ReturnValueReply reply = (ReturnValueReply) message;
                log("Reply: %s rval=%d\n", reply.text(), reply.returnValue());
                break;
            default:
                break;
        }

        return true;
    }
    // endregion

    // region Handle Data

    private boolean handleData(PacketHeader header, ByteBuffer reader) {
        // region Read Message
        Block message = Block.parse(reader);

        // An ADMIN message with the admin sub-version code makes the client replay its startup
        // requests and command file, which stalls packet parsing for one second per command line.
        if (MessageCategory.ADMIN.equals(message.getVersion()) && (message.getSubVersion() == AdminCode.value)) {
            applyStartupCommands();
        }
        // endregion

        // region Validate
        if (listener != null) {
            // The listener is called before the display check below, so turning off showData and
            // the log file does not stop it receiving messages.
            listener.onMessage(message);
        }

        // With no log file and showData off neither output would use the display line, so it is
        // not built.
        if ((logFormatter == null) && (!showData)) {
            return true;
        }
        // endregion

        // region Get Category Label
        String title = "";
        // Every title is exactly five characters so the output columns line up, e.g. "News " and
        // "Contr".
        switch (message.getVersion()) {
            case TRADE:
                title = "Trade";
                break;
            case QUOTE:
                title = "Quote";
                break;
            case RECAP:
                title = "Recap";
                break;
            case ADMIN:
                title = "Admin";
                break;
            case CONTROL:
                title = "Contr";
                break;
            case STATIC:
                title = "Stati";
                break;
            case DYNAMIC:
                title = "Dynam";
                break;
            case OTHERS:
                title = "Other";
                break;
            case NEWS:
                title = "News ";
                break;
            case CLOSE:
                title = "Close";
                break;
            case CHART:
                title = "Chart";
                break;
            default:
                title = "Unkno";
                break;
        }
        // endregion

        // region Log Message
        NumberFormat format2 = new DecimalFormat("00");
        NumberFormat format3 = new DecimalFormat("000");
        // The header reads title {version.subversion.build.revision.entries} label with
        // zero-padded numbers; e.g. codes 1, 2, 3, 4 and 5 give {01.02.003.004.005}.
        StringBuilder builder = new StringBuilder();
        builder.append(title);
        builder.append(" {");
        builder.append(format2.format(message.getVersion().getCode()));
        builder.append(".");
        builder.append(format2.format(message.getSubVersion()));
        builder.append(".");
        builder.append(format3.format(message.getBuildNumber()));
        builder.append(".");
        builder.append(format3.format(message.getRevision()));
        builder.append(".");
        builder.append(format3.format(message.getEntryCount()));
        builder.append("} ");
        builder.append(message.getLabel());

        // Each attribute appends <id.typecode>value with no separator between attributes, e.g. id
        // 7, type code 3 and value 42 add "<7.3>42".
        Formatter formatter = new Formatter(new StringBuilder());

        Iterator iterator = message.getAttributes().iterator();
        while (iterator.hasNext()) {
            Attribute attribute = (Attribute) iterator.next();
            switch (attribute.type()) {
                // Each case picks the value reader and format conversion for the attribute's type;
                // INT and LONG share the getInt read, and BINARY values are only marked, not
                // printed.
                case WORD:
                    formatter.format("<%d.%d>%d", attribute.id(), attribute.type().code(), attribute.value().getUnsignedShort());
                    break;
                case SHORT:
                    formatter.format("<%d.%d>%d", attribute.id(), attribute.type().code(), attribute.value().getShort());
                    break;
                case FLOAT:
                    formatter.format("<%d.%d>%f", attribute.id(), attribute.type().code(), attribute.value().getFloat());
                    break;
                case INT:
                case LONG:
                    formatter.format("<%d.%d>%d", attribute.id(), attribute.type().code(), attribute.value().getInt());
                    break;
                case BYTE:
                    formatter.format("<%d.%d>%d", attribute.id(), attribute.type().code(), attribute.value().getUnsignedByte());
                    break;
                case CHAR:
                    formatter.format("<%d.%d>%c", attribute.id(), attribute.type().code(), attribute.value().getChar());
                    break;
                case FRAC:
                    formatter.format("<%d.%d>%f", attribute.id(), attribute.type().code(), attribute.value().readFraction());
                    break;
                case LPSTR:
                    formatter.format("<%d.%d>%s", attribute.id(), attribute.type().code(), attribute.value().getString());
                    break;
                case DOUBLE:
                    formatter.format("<%d.%d>%f", attribute.id(), attribute.type().code(), attribute.value().getDouble());
                    break;
                case ULONG:
                case UINT:
                case JULIAN:
                    formatter.format("<%d.%d>%d", attribute.id(), attribute.type().code(),
                            attribute.value().getUnsignedInt());
                    break;
                case BINARY:
                    formatter.format("<%d.%d>binary", attribute.id(), attribute.type().code());
                    break;
                default:
                    formatter.format("<%d.%d>unknown", attribute.id(), attribute.type().code());
                    break;
            }
        }
        String fieldsData = formatter.toString();
        // Going through logIfEnabled, the console copy depends on showData and quietLevel while
        // the file copy does not.
        logIfEnabled("%s%s\n", builder.toString(), fieldsData);
        // endregion

        return true;
    }
    // endregion

    // region Data Message Parser

    /**
     * Reads the packet header from the message, reads the packet body whose length
     * is given by the header and dispatches the packet.
     *
     * @param message ByteBuffer of Message
     */
    private boolean handleBlock(ByteBuffer message) {
        // Reads one nested packet from a BLOCK container: parsing the header advances the shared
        // container buffer, and the body is copied out so dispatchPacket works on its own buffer.
        // Returns false, ending the container loop, when the declared body length is negative or
        // exceeds what the container still holds; e.g. packetLength 40 with bodyOffset 8 needs 32
        // remaining bytes.
        PacketHeader packetHeader = PacketHeader.parse(message);
        int bodyOffset = packetHeader.bodyOffset();

        int length = packetHeader.packetLength() - bodyOffset;
        if ((length < 0) || (length > message.remaining())) {
            log("Invalid packet length %d\n", packetHeader.packetLength());
            return false;
        }
        byte[] data = new byte[length];
        message.get(data);
        ByteBuffer buffer = ByteBuffer.wrap(data);
        // Nested packets are not inflated here; each is dispatched as it stands, so a nested BLOCK
        // recurses through dispatchPacket.
        dispatchPacket(packetHeader, buffer);
        return true;
    }

    private boolean dispatchPacket(PacketHeader header, ByteBuffer message) {
        // Every dispatched packet is counted here; the BLOCK case below subtracts the container so
        // only its contents are counted.
        packetCount++;
        // A gap is reported only when the sequence jumps forward by more than one: after 5,
        // sequence 9 logs 3 lost packets, while 6, a repeated 5 or any lower number logs nothing.
        // lastSequence is overwritten either way, so a restart from a low number becomes the new
        // baseline.
        if ((header.sequence() != (lastSequence + 1)) && (header.sequence() > lastSequence)) {
            log("Invalid sequence number - %d packages lost \n", header.sequence() - lastSequence - 1);
        }
        lastSequence = header.sequence();

        ByteBuffer buffer;
        // The buffer from parsePackets or handleBlock holds exactly this many bytes; for
        // compressed packets parsePackets has adjusted bodyOffset so this length equals the
        // inflated size.
        int length = header.packetLength() - header.bodyOffset();
        if ((length < 0) || (length > message.remaining())) {
            log("Invalid packet length %d\n", header.packetLength());
            return false;
        }
        byte[] data = new byte[length];
        message.get(data);
        switch (header.kind()) {
            case CONTROL:
                buffer = ByteBuffer.wrap(data);
                handleReply(header, buffer);
                break;
            case DATA:
                buffer = ByteBuffer.wrap(data);
                handleData(header, buffer);
                break;
            case BLOCK:
                packetCount--;
                buffer = ByteBuffer.wrap(data);
                // handleBlock continues from wherever ArrayMessage.parse left buffer, so the count
                // and the nested packets are read from one shared position; the loop stops early
                // at the first invalid nested packet.
                ArrayMessage array = ArrayMessage.parse(header, buffer);
                for (int i = 0; i < array.count(); i++) {
                    if (!handleBlock(buffer)) {
                        break;
                    }
                }
                break;
            case KEEPALIVE:
                // The summary line shows the bytes and packets counted since the previous
                // keepalive, then both counters are zeroed, so each line covers one keepalive
                // interval.
                BlockSummary summary = BlockSummary.parse(header, ByteBuffer.wrap(data));
                logIfEnabled("%s  B:%9d R%9d\n", summary, bytesReceived, packetCount);
                packetCount = 0;
                bytesReceived = 0;
                break;
            default:
                break;
        }
        return false;
    }

    private void parsePackets(ByteBuffer buffer) {
        // Splits the flipped receive buffer into packets until 7 or fewer bytes remain or a body
        // is incomplete; leftover bytes stay unread for compact() in run to move to the front. A
        // header is only attempted once more than 7 bytes remain.
        while (buffer.remaining() > 7) {
            buffer.mark();
            PacketHeader header = PacketHeader.parse(buffer);
            // Here the header is read but its body is not fully in the buffer yet. The
            // reset rewinds to the mark so compact() in run keeps its header for the next read.
            if (buffer.remaining() < header.packetLength() - header.bodyOffset()) {
                buffer.reset();
                return;
            }
            int length = header.packetLength() - header.bodyOffset();
            // A negative body length passes the completeness check above, since remaining() is
            // never below a negative number, and is caught here; e.g. packetLength 4 with
            // bodyOffset 8 gives -4. Framing of the stream is then lost, so parsing stops and run
            // reconnects.
            if ((length < 0) || (length > buffer.remaining())) {
                log("Invalid packet length %d\n", header.packetLength());
                reconnectNeeded = true;
                return;
            }
            byte[] data = new byte[length];
            buffer.get(data);

            ByteBuffer message = null;
            // Only the body is compressed; the header has already been parsed from the raw bytes.
            if (header.isCompressed()) {
                // A fresh Inflater per packet means each compressed body is decoded as a complete,
                // independent stream; end() in finally frees its native memory even when inflating
                // fails.
                Inflater decompresser = new Inflater();
                decompresser.setInput(data);
                // The inflated body is read into a fixed 32768-byte array by one inflate call.
                byte[] output = new byte[32768];
                try {
                    int resultLength = decompresser.inflate(output);
                    // dispatchPacket reads packetLength - bodyOffset bytes: the inflated length.
                    header.setBodyOffset(header.packetLength() - resultLength);
                    // The bodyOffset set above can go negative: e.g. packetLength 100 and 300
                    // inflated bytes set it to -200, and 100 - (-200) gives the 300 bytes
                    // dispatchPacket reads.
                    message = ByteBuffer.allocate(resultLength);
                    message.put(output, 0, resultLength);
                    message.flip();
                } catch (DataFormatException ex) {
                    log("Error decompress data", ex.getMessage());
                    reconnectNeeded = true;
                    if (debug) {
                        ex.printStackTrace();
                    }
                    return;
                } finally {
                    decompresser.end();
                }
            } else {
                message = ByteBuffer.wrap(data);
            }
            if (message != null) {
                dispatchPacket(header, message);
            }
        }
    }
    // endregion

    // region Load Config

    private void loadConfig() {
        // Loads the config file from the working directory into the connection and display fields;
        // missing or empty keys give port 0, interactive mode, and compression, showData and the
        // log file on. A file that cannot be opened or read leaves every field as it was, and a
        // non-numeric number throws NumberFormatException, which these catch blocks do not handle.
        Properties config = new Properties();
        String configValue;

        try {
            File configFile = new File(System.getProperty("user.dir"), configFileName);
            config.load(new FileReader(configFile));

            account = config.getProperty("Account");
            password = config.getProperty("Password");
            address = config.getProperty("Address");
            // Only the exact value 1 enables debug; a missing key falls back to "0".
            debug = Integer.valueOf(config.getProperty("Debug", "0")) == 1;

            configValue = config.getProperty("Port");
            if ((configValue != null) && (!configValue.equals(""))) {
                port = Integer.valueOf(configValue);
            } else {
                port = 0;
            }

            configValue = config.getProperty("UseBroadcastApi");
            if ((configValue != null) && (!configValue.equals(""))) {
                useBroadcastApi = Integer.valueOf(configValue);
            } else {
                useBroadcastApi = 0;
            }

            configValue = config.getProperty("UseCompression");
            if ((configValue != null) && (!configValue.equals(""))) {
                // Flag keys become true only for 1; any other number, such as 0 or 2, turns them
                // off.
                useCompression = Integer.valueOf(configValue) == 1;
            } else {
                useCompression = true;
            }

            configValue = config.getProperty("ShowData");
            if ((configValue != null) && (!configValue.equals(""))) {
                showData = Integer.valueOf(configValue) == 1;
            } else {
                showData = true;
            }

            configValue = config.getProperty("WriteLogFile");
            if ((configValue != null) && (!configValue.equals(""))) {
                writeLogFile = Integer.valueOf(configValue) == 1;
            } else {
                writeLogFile = true;
            }

        } catch (FileNotFoundException ex) {
            if (debug) {
                ex.printStackTrace();
            }
        } catch (IOException ex) {
            if (debug) {
                ex.printStackTrace();
            }
        }
    }
    // endregion

    // region Apply Command Args

    private boolean handleCommandString(String commandString) {
        // Splitting on single spaces turns doubled spaces into empty tokens, which
        // applyCommandArgs skips as too short.
        String[] args = commandString.split(" ");
        return applyCommandArgs(args);
    }

    private boolean applyCommandArgs(String[] args) {
        boolean enableFlag;
        String flagArg;
        ApiSetting apiSetting = ApiSetting.Undef;
        String flagText = "";
        String stateText;

        // Each token has the form -<letter>[+|-]<id>: the letter picks the setting, an optional
        // sign picks disable or enable (enable when absent), and the rest must parse to a nonzero
        // integer. E.g. -x+12 enables market 12, -n-7 disables news 7, and -S15 enables security
        // 15 because the letter is lower-cased.
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            enableFlag = true;
            // Tokens shorter than 4 characters or not starting with - are ignored, so -x5 is
            // skipped while -x+5 is accepted.
            if ((arg.length() < 4) || (!arg.startsWith("-"))) {
                continue;
            }
            apiSetting = ApiSetting.Undef;
            // A sign in the third character is stripped along with the letter before the id is
            // parsed; without one, the id starts at the third character.
            flagArg = args[i].substring(2, 3);

            if (flagArg.equals("-")) {
                arg = args[i].substring(3);
                enableFlag = false;
                stateText = "disabled";
            } else if (flagArg.equals("+")) {
                arg = args[i].substring(3);
                enableFlag = true;
                stateText = "enabled";
            } else {
                arg = args[i].substring(2);
                enableFlag = true;
                stateText = "enabled";
            }

            int flagId = 0;
            try {
                flagId = Integer.parseInt(arg);
            } catch (Exception ex) {
                // not a number: flagId stays 0 and the argument is skipped
            }

            // Id 0 stands for both a literal 0 and an unparsable id, so neither is sent; negative
            // ids go through, e.g. -x--3 disables id -3.
            if (flagId != 0) {
                flagArg = args[i].substring(1, 2).toLowerCase();
                if (flagArg.equals("x")) {
                    apiSetting = ApiSetting.TApiSetMarketFlag;
                    flagText = "Market";
                } else if (flagArg.equals("n")) {
                    apiSetting = ApiSetting.TApiSetNewsFlag;
                    flagText = "News";
                } else if (flagArg.equals("m")) {
                    apiSetting = ApiSetting.TApiSetMessageFlag;
                    flagText = "Message";
                } else if (flagArg.equals("s")) {
                    apiSetting = ApiSetting.TApiSetSecurityFlag;
                    flagText = "Security";
                } else if (flagArg.equals("f")) {
                    apiSetting = ApiSetting.TApiSetFieldFlag;
                    flagText = "Field";
                }

                // An unknown letter leaves apiSetting at Undef and the token is dropped silently;
                // flagText is only read with a setting chosen in the same pass.
                if (apiSetting != ApiSetting.Undef) {
                    setApiFlag(apiSetting, flagId, enableFlag ? 1 : 0);
                    log("%s %d %s\n", flagText, flagId, stateText);
                }
            }
        }
        return true;
    }
    // endregion

    public static void main(String[] args) {
        // run blocks the calling thread until the running flag is cleared; command-line args only
        // take effect in broadcast mode.
        GetIpFeedClient client = new GetIpFeedClient();
        client.run(args);
    }

    // region RUN
    @SneakyThrows
    public final void run(String[] args) {

        // region Load Config
        Properties config = new Properties();
        String configValue;

        // Reads the config with the same keys and defaults as loadConfig, closing the reader
        // through try-with-resources. When the file loads, every connection and display field is
        // replaced, including values given through the setters.
        try {
            File configFile = new File(System.getProperty("user.dir"), configFileName);
            try (FileReader configReader = new FileReader(configFile)) {
                config.load(configReader);
            }

            account = config.getProperty("Account");
            password = config.getProperty("Password");
            address = config.getProperty("Address");
            debug = Integer.valueOf(config.getProperty("Debug", "0")) == 1;

            configValue = config.getProperty("Port");
            if ((configValue != null) && (!configValue.equals(""))) {
                port = Integer.valueOf(configValue);
            } else {
                port = 0;
            }

            configValue = config.getProperty("UseBroadcastApi");
            if ((configValue != null) && (!configValue.equals(""))) {
                useBroadcastApi = Integer.valueOf(configValue);
            } else {
                useBroadcastApi = 0;
            }

            configValue = config.getProperty("UseCompression");
            if ((configValue != null) && (!configValue.equals(""))) {
                useCompression = Integer.valueOf(configValue) == 1;
            } else {
                useCompression = true;
            }

            configValue = config.getProperty("ShowData");
            if ((configValue != null) && (!configValue.equals(""))) {
                showData = Integer.valueOf(configValue) == 1;
            } else {
                showData = true;
            }

            configValue = config.getProperty("WriteLogFile");
            if ((configValue != null) && (!configValue.equals(""))) {
                writeLogFile = Integer.valueOf(configValue) == 1;
            } else {
                writeLogFile = true;
            }

        } catch (FileNotFoundException ex) {
            if (debug) {
                ex.printStackTrace();
            }
        } catch (IOException ex) {
            if (debug) {
                ex.printStackTrace();
            }
        }
        // endregion

        // region Write Options
        if (useBroadcastApi == 1) {
            // The usage text appears only in broadcast mode, the one mode where command-line and
            // "-" prefixed stdin tokens become flag changes.
            log("command line parameters:\n");
            log("-m[+/-]<msg>    enable/disable message type\n");
            log("-x[+/-]<mkt>    enable/disable market\n");
            log("-n[+/-]<news>   enable/disable news\n");
            log("-s[+/-]<sec>    enable/disable security type\n");
            log("-f[+/-]<fld>    enable/disable field id\n");
            log("-----------------------------------------------\n");
        }
        // endregion

        Runtime runtime = Runtime.getRuntime();
        // The hook runs on its own thread at JVM shutdown: it clears running so the loop ends and
        // read errors go unlogged, sends a final ping, closes the log writer and then the socket.
        runtime.addShutdownHook(new Thread() {
            @Override
            public final void run() {
                running = false;
                if ((socket != null) && socket.isConnected()) {
                    sendHeartbeat();
                }

                if (logWriter != null) {
                    try {
                        logWriter.close();
                    } catch (IOException ex) {
                        log("shutdown error:%s\n", ex.getMessage());
                        if (debug) {
                            ex.printStackTrace();
                        }
                    }
                }

                if ((socket != null) && socket.isConnected()) {
                    disconnect();
                }
            }
        });

        // createNewFile and FileOutputStream can throw IOException, which @SneakyThrows passes out
        // of run unchecked; the stream opens in append mode, so earlier log content is kept.
        File logFile = new File(System.getProperty("user.dir"), logFileName);
        if (writeLogFile) {
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            this.logWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFile, true)));
            this.logFormatter = new Formatter(logWriter);
        }

        // Startup runs connect, logon, command-line flags, startup commands and then the empty
        // LogonRequest; a failed connect or logon ends run without entering the loop or retrying.
        if (!connect()) {
            return;
        }

        if (!sendLogon()) {
            return;
        }

        // Command-line flag arguments are applied only when useBroadcastApi is exactly 1.
        if (useBroadcastApi == 1) {
            applyCommandArgs(args);
        }

        applyStartupCommands();

        sendLogonRequest();

        // stdin is checked with ready() before readLine, so the loop does not wait on console
        // input.
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));

        long timeout = 0;

        // Each pass polls the callback, handles at most one stdin line, reads and parses socket
        // data, then reconnects if needed; with no data a pass takes about 300 ms because of
        // readFromSocket's retries.
        while (running) {

            if (pollCallback != null) {
                pollCallback.poll();
            }

            String line;
            // Interactive mode sends each non-blank line as a command; broadcast mode accepts only
            // lines starting with "-" and applies them as flag tokens, ignoring other lines.
            if (stdin.ready() && (line = stdin.readLine()) != null) {
                // quietLevel 1 silences log's console output while the line is handled, and 0
                // restores it afterwards.
                quietLevel = 1;
                System.out.print(">>");
                String value = line.trim();

                if (value.length() > 0) {
                    if (useBroadcastApi == 0) {
                        sendCommand(value);
                    } else {
                        if (value.startsWith("-")) {
                            applyCommandArgs(value.split(" "));
                        }
                    }
                }
                quietLevel = 0;
            }

            reconnectNeeded = false;

            // A socket that reports not connected skips the read and asks for a reconnect instead.
            if (!socket.isConnected()) {
                reconnectNeeded = true;
            } else {
                int byteCount = readFromSocket(receiveBuffer);
                // flip exposes leftover bytes from earlier passes together with the new ones to
                // parsePackets; compact afterwards keeps any unparsed tail for the next read.
                receiveBuffer.flip();
                if (receiveBuffer.remaining() > 0) {
                    parsePackets(receiveBuffer);
                }
                // A read of 0, even after its retries, counts as success and resets the timer;
                // only -1 starts or extends it. E.g. the first -1 at time T stores T, and a later
                // -1 more than 30000 ms after T requests a reconnect.
                if (byteCount >= 0) {
                    bytesReceived += byteCount;
                    timeout = 0;
                } else {
                    if (timeout > 0) {
                        if ((System.currentTimeMillis() - timeout) > 30 * 1000) {
                            log("Timeout for the network connection\n");
                            reconnectNeeded = true;
                        }
                    } else {
                        timeout = System.currentTimeMillis();
                    }
                }
                receiveBuffer.compact();
            }

            // Reconnect waits 3 seconds, sends a ping and closes the socket, then clears the
            // receive buffer so stale partial packets are not parsed against the new stream. It
            // then connects, logs on and replays startup commands; unlike startup, command-line
            // flags and the empty LogonRequest are not sent again, and a failed connect skips
            // logon for this pass.
            if (reconnectNeeded) {
                try {
                    Thread.sleep(3 * 1000);
                } catch (InterruptedException ex) {
                    if (debug) {
                        ex.printStackTrace();
                    }
                }
                sendHeartbeat();
                disconnect();
                receiveBuffer.clear();
                if (connect()) {
                    sendLogon();
                    applyStartupCommands();
                }
            }
        }
    }

    // endregion

    // region Refactoring

    public final void setAccount(String account) {
        // run reloads the config file and overwrites account, password, address, port, debug, the
        // mode and the display flags, so values set through these setters last only when the file
        // cannot be opened or read.
        this.account = account;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final void setPort(int port) {
        this.port = port;
    }

    public final void setUseBroadcastApi(int useBroadcastApi) {
        this.useBroadcastApi = useBroadcastApi;
    }

    public final void setUseCompression(boolean useCompression) {
        this.useCompression = useCompression;
    }

    public final void setShowData(boolean showData) {
        this.showData = showData;
    }

    public final void setWriteLogFile(boolean writeLogFile) {
        this.writeLogFile = writeLogFile;
    }

    public final void setDebug(boolean debug) {
        this.debug = debug;
    }

    public final void setListener(DataListener listener) {
        // Called from handleData on the thread running run; the config file does not touch it.
        this.listener = listener;
    }

    public final void setPollCallback(PollCallback callback) {
        // poll() runs at the start of every loop pass in run, on the same thread.
        this.pollCallback = callback;
    }

    public final void stop() {
        // Clears the volatile flag; run finishes its current pass, which can include a reconnect
        // wait, before exiting, and this method itself closes neither the socket nor the log
        // writer.
        this.running = false;
    }

    // endregion

}
