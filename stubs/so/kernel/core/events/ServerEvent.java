// Stand-in for the host's so.kernel.core.events.ServerEvent: an event sent to the server, consumed by its answer.
package so.kernel.core.events;

public class ServerEvent {
    private final Object source;
    private final int eventId;
    private boolean consumed;

    public ServerEvent(Object source, int eventId) {
        this.source = source;
        this.eventId = eventId;
    }

    public Object getSource() {
        return source;
    }

    public int getEventId() {
        return eventId;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public void consume() {
        consumed = true;
    }
}
