/**
 * Stand-in for Umeng's push service (com.umeng.message.PushAgent): there is no push channel, native
 * library or Umeng server here. The app registers a message handler, turns receiving on and sets its
 * alias; deliver(...) is how a test or the stub server hands over a custom message as Umeng's push
 * server would, to the device whose alias matches.
 */
package com.umeng.message;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PushAgent {

    private static PushAgent instance;

    private final Context context;
    private MessageHandler messageHandler;
    private boolean enabled;
    /** One alias per alias type; a later addAlias of the same type replaces it. */
    private final Map<String, String> aliases = new HashMap<>();

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public synchronized void setMessageHandler(MessageHandler handler) {
        messageHandler = handler;
    }

    /** Starts (or restarts) receiving messages. */
    public synchronized void enable() {
        enabled = true;
    }

    public synchronized void addAlias(String alias, String type) {
        aliases.put(type, alias);
    }

    /**
     * The push server's side: sends the custom message to the device registered under the given
     * alias. The handler runs on the calling thread, as Umeng calls it on its own thread. Returns
     * false when no device with that alias is receiving.
     */
    public static boolean deliver(String aliasType, String alias, String custom) {
        MessageHandler handler;
        Context ctx;
        synchronized (PushAgent.class) {
            PushAgent agent = instance;
            if (agent == null) {
                return false;
            }
            synchronized (agent) {
                if (!agent.enabled || agent.messageHandler == null || alias == null
                        || !alias.equals(agent.aliases.get(aliasType))) {
                    return false;
                }
                handler = agent.messageHandler;
                ctx = agent.context;
            }
        }
        handler.dealWithCustomMessage(ctx, custom);
        return true;
    }

    public interface MessageHandler {
        void dealWithCustomMessage(Context context, String custom);
    }
}
