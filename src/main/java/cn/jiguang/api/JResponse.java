package cn.jiguang.api;

/**
 * A packet received from the push server: the common header and the command it answers.
 */
public class JResponse {

    /** Header fields: length, version, command, request id, session id and juid. */
    public static final class Head {
        public int length;
        public int version;
        public int command;
        public Long requestId;
        public int sid;
        public long juid;

        public void setRequestId(Long requestId) {
            this.requestId = requestId;
        }

        @Override
        public String toString() {
            return "[" + length + ", " + version + ", " + command + ", " + requestId + ", " + sid + ", " + juid + "]";
        }
    }

    protected final Head head;

    public JResponse(Head head) {
        this.head = head;
    }

    public int getCommand() {
        return head.command;
    }

    public Head getHead() {
        return head;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + head;
    }
}
