// Stand-in for the game's native engine: receives what the Java side sends it through ChannelUtils and keeps it to be read back.
package engine;

import java.util.ArrayList;
import java.util.List;

public final class GameEngine {
    private static final List<String[]> received = new ArrayList<>();

    private GameEngine() {
    }

    /** Called for each native call: name, then its arguments as text. */
    public static synchronized void receive(String name, Object... args) {
        String[] call = new String[args.length + 1];
        call[0] = name;
        for (int i = 0; i < args.length; i++) {
            call[i + 1] = String.valueOf(args[i]);
        }
        received.add(call);
        System.out.println("engine <- " + String.join(" | ", call));
    }

    /** Every call received so far, oldest first. */
    public static synchronized List<String[]> received() {
        return new ArrayList<>(received);
    }

    /** The arguments of the latest call with this name, or null. */
    public static synchronized String[] last(String name) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i)[0].equals(name)) {
                return received.get(i);
            }
        }
        return null;
    }
}
