/*
 * Runs a read loop over source for connection. The first d(true, this) call must return true, or
 * an IOException about the missing SETTINGS preface is raised. After that, d(false, this) repeats
 * until it returns false. The end is reported through connection.d: (1, 9) for a normal finish,
 * (2, 2) with the exception for an IOException, and (3, 3) for any other throwable, which is
 * rethrown. source is passed to f91.c on every path.
 */
package unnamed;

import java.io.IOException;

public final class s40 implements CastController {
    public final x40 connection;
    public final a50 source;

    public s40(x40 connection, a50 source) {
        this.connection = connection;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        x40 connection = this.connection;
        a50 source = this.source;
        try {
            if (!source.d(true, this))
                throw new IOException("Required SETTINGS preface not received");
            while (source.d(false, this)) {}
        } catch (IOException e) {
            connection.d(2, 2, e);
            f91.c(source);
            return UnitValue.INSTANCE;
        } catch (Throwable th) {
            connection.d(3, 3, null);
            f91.c(source);
            throw th;
        }
        connection.d(1, 9, null);
        f91.c(source);
        return UnitValue.INSTANCE;
    }
}
