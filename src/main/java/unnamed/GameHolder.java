package unnamed;

import com.limelight.Game;

/** Carries the stream screen into a task posted to its UI thread. */
public final class GameHolder {
    public final Game game;

    public GameHolder(Game game) {
        this.game = game;
    }
}
