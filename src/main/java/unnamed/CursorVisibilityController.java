/*
 * Shows or hides the mouse pointer over one view for a Game, recording the state in the inherited
 * hidden flag before changing the pointer.
 */
package unnamed;

import android.view.PointerIcon;
import android.view.View;

import com.limelight.Game;

public class CursorVisibilityController extends CursorToggle {
    public final Game game;
    public final View view;

    public CursorVisibilityController(Game game, View view) {
        this.game = game;
        this.view = view;
    }

    @Override
    public void showCursor() {
        hidden = false;
        // Showing restores the default pointer icon obtained for the game.
        final PointerIcon icon = MapUtils2.defaultPointerIcon(this.game);
        this.view.setPointerIcon(icon);
    }

    @Override
    public void hideCursor() {
        hidden = true;
        View view = this.view;
        MapUtils2.hidePointer(view);
    }
}
