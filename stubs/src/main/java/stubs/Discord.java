// Stand-in of Discord's servers for the real JDA: REST at https://discord.com/api/v9/ on 127.0.0.1:443 and the
// gateway at wss://gateway.discord.gg/ on 127.0.0.2:443, holding one guild that the bot owns
package stubs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.*;
import java.util.function.IntFunction;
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

    /** Starts REST and the gateway with a certificate for the stand-ins' names; the bot logs in with this token. */
    public Discord(String token) throws Exception {
        super(new InetSocketAddress("127.0.0.2", 443));
        this.token = token;
        String password = System.getProperty("javax.net.ssl.trustStorePassword");
        File file = new File(System.getProperty("javax.net.ssl.trustStore"));
        if (!file.exists()) {
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                    "-dname", "CN=discord.com", "-validity", "3650", "-keystore", file.getPath(), "-storepass", password,
                    "-ext", "SAN=dns:discord.com,dns:gateway.discord.gg,dns:api.spigotmc.org,dns:bstats.org")
                    .inheritIO().start().waitFor();
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(KeyStore.getInstance(file, password.toCharArray()), password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        setWebSocketFactory(new SSLParametersWebSocketServerFactory(ssl, new SSLParameters(null, new String[] {"TLSv1.2"})));
        setConnectionLostTimeout(0);
        start();
        web.setHttpsConfigurator(new HttpsConfigurator(ssl));
        web.createContext("/api/v9/", this::rest);
        web.start();
    }

    public static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String json(String format, Object... values) {
        return String.format(format.replace('\'', '"'), values);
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
        voice.put(user, channel);
        dispatch("VOICE_STATE_UPDATE", voiceState(user));
        System.out.println("Discord: " + tags.get(user) + " is in voice channel " + (channel == null ? "-" : channels.get(channel)));
    }

    /** A console line: a user of the guild goes into a voice channel, or out of voice with "-". */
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
        String[] path = (exchange.getRequestMethod() + exchange.getRequestURI().getPath()).split("/");
        String route = path[0] + " " + path[3] + (path.length > 5 ? "/" + path[5] : "");
        Map<?, ?> body = route.startsWith("GET") ? null : new ObjectMapper().readValue(exchange.getRequestBody(), Map.class);
        if (route.equals("GET users")) {
            boolean bot = ("Bot " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"));
            answer(exchange, bot ? 200 : 401, bot ? user(0) : "{\"message\": \"401: Unauthorized\", \"code\": 0}");
        } else if (route.equals("PATCH guilds/members")) {
            Object channel = body.get("channel_id");
            move(Integer.parseInt(path[6]) - 100, channel == null ? null : Integer.parseInt((String) channel) - 10);
            answer(exchange, 204, "");
        } else if (route.equals("POST guilds/channels")) {
            channels.add((String) body.get("name"));
            System.out.println("Discord: created voice channel " + body.get("name"));
            answer(exchange, 201, channel(channels.size() - 1));
        } else {
            answer(exchange, 404, "{\"message\": \"404: Not Found\", \"code\": 0}");
        }
    }

    @Override
    public synchronized void onMessage(WebSocket socket, String message) {
        try {
            Object op = new ObjectMapper().readValue(message, Map.class).get("op");
            if (op.equals(1)) {
                socket.send("{\"op\": 11}");
            } else if (op.equals(2)) {
                dispatch("READY", json("{'v':9,'user':%s,'guilds':[{'id':'1'}],'session_id':'s','private_channels':[]}", user(0)));
                dispatch("GUILD_CREATE", json("{'id':'1','name':'Stand-in','owner_id':'100','member_count':%d,'afk_timeout':300,"
                        + "'roles':[{'id':'1','name':'@everyone','color':0,'position':0,'permissions':'0'}],'channels':[%s],"
                        + "'threads':[],'emojis':[],'members':[%s],'voice_states':[%s]}", tags.size(), list(channels.size(), this::channel),
                        list(tags.size(), this::member), voice.keySet().stream().map(this::voiceState).collect(Collectors.joining(","))));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
        socket.send("{\"op\": 10, \"d\": {\"heartbeat_interval\": 41250}}");
    }

    @Override
    public void onClose(WebSocket socket, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket socket, Exception e) {
    }

    @Override
    public void onStart() {
    }
}
