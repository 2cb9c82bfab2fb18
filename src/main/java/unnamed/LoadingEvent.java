package unnamed;

/** The phone side is up and its apps are loading. */
public final class LoadingEvent extends HicarEvent {

    public LoadingEvent() {
    }

    @Override
    public String toString() {
        return "LoadingEvent";
    }
}
