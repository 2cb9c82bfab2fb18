/*
 * A self-rescheduling health check for a private control session identified by a token. In either
 * phase, when no active Game is found, it stops the session and clears the launch, logging a
 * reason specific to the phase. Otherwise it posts a phase-1 check on the service handler five
 * seconds later. The chain ends silently once the service's current session id no longer matches
 * the token.
 */
package unnamed;

import com.limelight.Game;
import com.limelight.privatecontrol.MoonlightPrivateControlService;

public final class PrivateControlHealthCheck implements Runnable {
    public final int phase;

    public final MoonlightPrivateControlService serviceRef;

    public final String sessionToken;

    public PrivateControlHealthCheck(MoonlightPrivateControlService service, String token, int phase) {
        this.phase = phase;
        this.serviceRef = service;
        this.sessionToken = token;
    }

    @Override
    public final void run() {
        switch (phase) {
            case 0:
                if (sessionToken.equals(serviceRef.currentSessionId)) {
                    Game game = (Game) Game.e2.get();
                    // The check fails if no Game is obtained, if it is finishing, or if both C and
                    // E are false.
                    if (game == null || game.isFinishing() || (!game.C && !game.E)) {
                        AppLogger.logWarning("Private control Game launch did not become active; clearing " + sessionToken);
                        serviceRef.stopSession("start confirmation timeout");
                        MoonlightPrivateControlService.clearLaunch();
                        return;
                    }
                    // Phase 0 confirms the start; once it passes, the periodic check continues as
                    // phase 1.
                    serviceRef.handler.postDelayed(new PrivateControlHealthCheck(serviceRef, sessionToken, 1), 5000L);
                    return;
                }
                break;
            default:
                if (sessionToken.equals(serviceRef.currentSessionId)) {
                    Game game = (Game) Game.e2.get();
                    if (game == null || game.isFinishing() || (!game.C && !game.E)) {
                        AppLogger.logWarning("Private control session lost its active Game; clearing " + sessionToken);
                        serviceRef.stopSession("session health check");
                        MoonlightPrivateControlService.clearLaunch();
                        return;
                    }
                    serviceRef.handler.postDelayed(new PrivateControlHealthCheck(serviceRef, sessionToken, 1), 5000L);
                    return;
                }
                break;
        }
    }
}
