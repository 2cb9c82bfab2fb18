/*
 * A delayed task bound to a session token. The two-argument constructor builds mode 1, which
 * clears the launch and stops the session with "remote stop" only if the service's
 * currentSessionId still equals the token. The three-argument constructor builds mode 0.
 */
package unnamed;

import com.limelight.privatecontrol.MoonlightPrivateControlService;

/**
 * MoonlightPrivateControlService 的延迟任务：按令牌匹配，mode 1 在令牌仍有效时停止服务。
 */
public final class StopCommandTask implements Runnable {

    public StopCommandTask(MoonlightPrivateControlService service, String token, float[] unused) {
        this.mode = 0;
        this.service = service;
        this.token = token;
    }

    public StopCommandTask(MoonlightPrivateControlService service, String token) {
        this.mode = 1;
        this.service = service;
        this.token = token;
    }

    public final MoonlightPrivateControlService service;
    public final String token;
    public final int mode;

    @Override
    public void run() {
        switch (mode) {
            case 0:
                // 只做比较，结果不使用
                token.equals(service.currentSessionId);
                break;

            default:
                // A token from an earlier session no longer matches, so a stale stop task does
                // nothing.
                if (token.equals(service.currentSessionId)) {
                    MoonlightPrivateControlService.clearLaunch();
                    service.stopSession("remote stop");
                }
                break;
        }
    }
}
