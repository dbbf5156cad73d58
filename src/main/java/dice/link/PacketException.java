package dice.link;

/**
 * A frame whose data does not fit its message.
 */
public class PacketException extends RuntimeException {
}
