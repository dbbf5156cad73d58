package dice.link;

/**
 * pStorage reset (operation 1): no data; the die's records return to their defaults.
 */
public class PStorageReset extends PacketHandler {
}
