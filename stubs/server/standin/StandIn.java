// Stand-in servers for wpchat (not the product's servers): one small JDK-only program with the web API
// (com.sun.net.httpserver) and the chat socket server, both on 127.0.0.1, computing every reply from the Store.
package standin;

import java.io.IOException;

public final class StandIn {
    public final Store store;
    public final ChatServer chat;

    private StandIn(Store store, ChatServer chat) {
        this.store = store;
        this.chat = chat;
    }

    /** Starts both servers on 127.0.0.1 with a store seeded from seed.properties. */
    public static StandIn start(int webPort, int chatPort) throws IOException {
        Store store = Store.seeded(webPort, chatPort);
        ChatServer chat = new ChatServer(store, chatPort);
        new WebServer(store, chat, webPort);
        return new StandIn(store, chat);
    }

    /** Ports are settings: system properties wpchat.web.port and wpchat.chat.port (defaults 18080, 18081). */
    public static void main(String[] args) throws IOException {
        int webPort = Integer.getInteger("wpchat.web.port", 18080);
        int chatPort = Integer.getInteger("wpchat.chat.port", 18081);
        start(webPort, chatPort);
        System.out.println("stand-in web API on http://127.0.0.1:" + webPort + ", chat on 127.0.0.1:" + chatPort);
    }
}
