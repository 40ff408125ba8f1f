// Stand-in of Discord for the real JDA: REST on 127.0.0.1:443, the gateway on 127.0.0.2:443; one guild, owned by the bot
package stubs;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.function.IntFunction;
import java.util.regex.*;
import java.util.stream.*;
import javax.net.ssl.*;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.*;

public class Discord extends WebSocketServer {

    public final HttpsServer web = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
    private final String token;
    private final List<String> tags = new ArrayList<>(List.of("DiscordMove#0000"));
    private final List<String> channels = new ArrayList<>(List.of("General"));
    private final Map<Integer, Integer> voice = new LinkedHashMap<>();
    private int sequence;

    public Discord(String token) throws Exception {
        super(new InetSocketAddress("127.0.0.2", 443));
        this.token = token;
        String password = System.getProperty("javax.net.ssl.trustStorePassword");
        File file = new File(System.getProperty("javax.net.ssl.trustStore"));
        if (!file.exists()) {
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                    "-dname", "CN=discord.com", "-keystore", file.getPath(), "-storepass", password,
                    "-ext", "SAN=dns:discord.com,dns:gateway.discord.gg,dns:api.spigotmc.org,dns:bstats.org")
                    .inheritIO().start().waitFor();
        }
        System.setProperty("javax.net.ssl.keyStore", file.getPath());
        System.setProperty("javax.net.ssl.keyStorePassword", password);
        SSLContext ssl = SSLContext.getDefault();
        setWebSocketFactory(new SSLParametersWebSocketServerFactory(ssl, new SSLParameters(null, new String[] {"TLSv1.2"})));
        setConnectionLostTimeout(0);
        setReuseAddr(true);
        start();
        web.setHttpsConfigurator(new HttpsConfigurator(ssl));
        web.createContext("/api/v9/", this::rest);
        web.start();
    }

    public static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String json(String format, Object... values) {
        return String.format(format.replace('\'', '"'), values);
    }

    private static String field(String json, String key) {
        Matcher matcher = Pattern.compile("\"" + key + "\":\"?([^,\"}]*)").matcher(json);
        return matcher.find() ? matcher.group(1) : "null";
    }

    private static String list(int size, IntFunction<String> item) {
        return IntStream.range(0, size).mapToObj(item).collect(Collectors.joining(","));
    }

    private String user(int user) {
        String[] tag = tags.get(user).split("#");
        return json("{'id':'%d','username':'%s','discriminator':'%s'}", 100 + user, tag[0], tag[1]);
    }

    private String member(int user) {
        return json("{'user':%s,'roles':[]}", user(user));
    }

    private String channel(int channel) {
        return json("{'id':'%d','type':2,'name':'%s','position':%d,'bitrate':64000,'user_limit':0,'permission_overwrites':[]}",
                10 + channel, channels.get(channel), channel);
    }

    private String voiceState(int user) {
        Integer channel = voice.get(user);
        return json("{'guild_id':'1','user_id':'%d','channel_id':%s,'session_id':'s%1$d','member':%s}",
                100 + user, channel == null ? null : "\"" + (10 + channel) + "\"", member(user));
    }

    private void dispatch(String type, String data) {
        broadcast(json("{'op':0,'t':'%s','s':%d,'d':%s}", type, ++sequence, data));
    }

    private void move(int user, Integer channel) {
        voice.compute(user, (key, old) -> channel);
        dispatch("VOICE_STATE_UPDATE", voiceState(user));
        System.out.println("Discord: " + tags.get(user) + " is in voice channel " + (channel == null ? "-" : channels.get(channel)));
    }

    public synchronized void voice(String tag, String channel) {
        if (!tags.contains(tag)) {
            tags.add(tag);
        }
        if (channel.equals("-") || channels.contains(channel)) {
            move(tags.indexOf(tag), channel.equals("-") ? null : channels.indexOf(channel));
        } else {
            System.out.println("Discord: no voice channel " + channel);
        }
    }

    private synchronized void rest(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
        if (method.equals("GET")) {
            // Every GET gets the bot user, or 401, whatever the path, while Discord answers each
            // endpoint with its own data.
            boolean bot = ("Bot " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"));
            answer(exchange, bot ? 200 : 401, bot ? user(0) : "{}");
        } else if (method.equals("PATCH")) {
            String channel = field(body, "channel_id");
            move(Integer.parseInt(exchange.getRequestURI().getPath().split("/")[6]) - 100, channel.equals("null") ? null : Integer.parseInt(channel) - 10);
            answer(exchange, 204, "");
        } else {
            String name = field(body, "name");
            channels.add(name);
            System.out.println("Discord: created voice channel " + name);
            answer(exchange, 201, channel(channels.size() - 1));
        }
    }

    @Override
    public synchronized void onMessage(WebSocket socket, String message) {
        String op = field(message, "op");
        // Only heartbeat and identify are answered, and identify is accepted whatever token it
        // carries; Discord closes the gateway for a bad token and acts on the other opcodes.
        if (op.equals("1")) {
            socket.send(json("{'op':11}"));
        } else if (op.equals("2")) {
            dispatch("READY", json("{'user':%s,'guilds':[{'id':'1'}],'session_id':'s','private_channels':[]}", user(0)));
            dispatch("GUILD_CREATE", json("{'id':'1','name':'Stand-in','owner_id':'100','member_count':%d,'afk_timeout':300,"
                    + "'roles':[{'id':'1','name':'@everyone','color':0,'position':0,'permissions':'0'}],'channels':[%s],"
                    + "'threads':[],'emojis':[],'members':[%s],'voice_states':[%s]}", tags.size(), list(channels.size(), this::channel),
                    list(tags.size(), this::member), voice.keySet().stream().map(this::voiceState).collect(Collectors.joining(","))));
        }
    }

    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
        socket.send(json("{'op':10,'d':{'heartbeat_interval':41250}}"));
    }

    @Override
    public void onClose(WebSocket socket, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket socket, Exception e) {
        e.printStackTrace();
    }

    @Override
    public void onStart() {
    }
}
