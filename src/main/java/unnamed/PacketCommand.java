package unnamed;

/** An action the control protocol (Constants2) hands back to its link, such as a frame to send. */
public interface PacketCommand {
}
