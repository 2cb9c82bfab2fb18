package unnamed;

/** What parsing a control message yields at a blank line: a finished message or "go on". */
public interface ParseStep {
}
