package unnamed;

/** An action the control protocol (ControlChannelSession) hands back to its link, such as a frame to send. */
public interface PacketCommand {
}
