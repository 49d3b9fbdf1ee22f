package unnamed;

/** An outgoing packet waiting its turn: its code and the code of the reply it asks for. */
final class ChatMessage {

    char[] packet;
    int code;
    /**
     * Compared with each received packet's code to end the wait for a reply.
     */
    int replyCode;

    ChatMessage(char[] packet, int code, int replyCode) {
        this.packet = packet;
        this.code = code;
        this.replyCode = replyCode;
    }
}
