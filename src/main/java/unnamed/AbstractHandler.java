/*
 * Handler base type with a shared NONE instance: handle only null-checks the request, and
 * subclasses implement process.
 */
package unnamed;

public abstract class AbstractHandler {
    public static final DefaultHandler NONE = new DefaultHandler();

    public void handle(HandlerTarget target, HandlerRequest request) {
        request.getClass();
    }

    public abstract void process(HandlerEvent arg);
}
