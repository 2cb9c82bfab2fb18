/*
 * Runnable with two jobs, chosen by kind, that reuses the same five Object fields for different
 * types. Kind 0 rebuilds a RemoteSession from saved keys, pending messages, null entries and
 * per-key listener lists, in that order. Kind 1 asks a remote host to quit a running app, runs the
 * completion callback on every exit path, and posts a result message to the activity's UI thread
 * when no uncaught throwable occurs.
 */
package unnamed;

import android.app.Activity;

import com.qiyi.video.cn.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.xmlpull.v1.XmlPullParserException;

// Kind 0 replays saved state onto a RemoteSession, kind 1 quits a running app.
public final class SessionTask implements Runnable {
    public final int kind;
    /**
     * Field meanings depend on kind. In kind 0, payload, items and extras are collections, target
     * is the RemoteSession and onDone is a map from key to listener list. In kind 1 they hold the
     * PeerInfo, ComputerBinder, Activity, AppInfo2 and completion Runnable.
     */
    public final Object payload;
    public final Object items;
    public final Object target;
    public final Object onDone;
    public final Object extras;

    public SessionTask(Collection collection, RemoteSession remoteSession, Collection collection2, Collection collection3, ConcurrentHashMap concurrentHashMap) {
        this.kind = 0;
        this.payload = collection;
        this.target = remoteSession;
        this.items = collection2;
        this.extras = collection3;
        this.onDone = concurrentHashMap;
    }

    public SessionTask(PeerInfo peerInfo, ComputerBinder computerBinder, Activity activity, AppInfo2 appInfo2, Runnable runnable) {
        this.kind = 1;
        this.payload = peerInfo;
        this.items = computerBinder;
        this.extras = activity;
        this.target = appInfo2;
        this.onDone = runnable;
    }

    @Override
    public final void run() {
        String string;
        int i = this.kind;
        Object obj = this.onDone;
        Object obj2 = this.extras;
        Object obj3 = this.target;
        switch (i) {
            case 0:
                Object obj4 = this.payload;
                Object obj5 = this.items;
                // Keys are restored before messages and listeners.
                for (String str : (Collection<String>) obj4) {
                    ((RemoteSession) obj3).restoreKey(str);
                }
                // Each message is cloned before restoreMessage, and an IOException skips only that
                // message.
                Iterator it = ((Collection) obj5).iterator();
                while (it.hasNext()) {
                    try {
                        // lets the IOException catch below compile
                        if (false) {
                            throw (IOException) null;
                        }
                        ((RemoteSession) obj3).restoreMessage(((PendingMessage) it.next()).clone());
                    } catch (IOException e) {
                    }
                }
                // Every entry in extras must be null. The first non-null entry throws
                // ClassCastException, so the listener step below never runs.
                Iterator it2 = ((Collection) obj2).iterator();
                while (it2.hasNext()) {
                    if (it2.next() == null) {
                        try {
                            // lets the IOException catch below compile
                            if (false) {
                                throw (IOException) null;
                            }
                            ((RemoteSession) obj3).restoreNullEntry();
                        } catch (IOException e2) {
                        }
                    } else {
                        throw new ClassCastException();
                    }
                }
                Iterator it3 = ((Map) obj).entrySet().iterator();
                while (it3.hasNext()) {
                    Map.Entry entry = (Map.Entry) it3.next();
                    String str2 = (String) entry.getKey();
                    List list = (List) entry.getValue();
                    // Each listener list is iterated while holding its monitor. Listeners are
                    // re-added under their key with false as the third argument.
                    synchronized (list) {
                        Iterator it4 = list.iterator();
                        while (it4.hasNext()) {
                            ((RemoteSession) obj3).addListener(str2, (SessionListener) it4.next(), false);
                        }
                    }
                }
                return;
            default:
                AppInfo2 appInfo2 = (AppInfo2) obj3;
                PeerInfo peerInfo = (PeerInfo) this.payload;
                Runnable runnable = (Runnable) obj;
                Activity activity = (Activity) obj2;
                try {
                    try {
                        // read but not passed to the quitter
                        String id = ((ComputerBinder) this.items).service.details.id;
                        // The quitter targets the peer's address, HTTPS port and certificate.
                        // quit() returning true selects the success text and false the failure
                        // text; either is followed by a space and the app name.
                        string = new SessionQuitter(CloseUtils.addressOf(peerInfo), peerInfo.httpsPort, peerInfo.certificate, new UiHelper(activity)).quit()
                                ? activity.getResources().getString(R.string.applist_quit_success) + " " + appInfo2.name
                                : activity.getResources().getString(R.string.applist_quit_fail) + " " + appInfo2.name;
                    } catch (ServerErrorException e3) {
                        // Error code 599 gets a fixed explanation; any other server error shows
                        // the exception's own message.
                        string = e3.errorCode == 599 ? "This session wasn't started by this device, so it cannot be quit. End streaming on the original device or the PC itself. (Error code: " + e3.errorCode + ")" : e3.getMessage();
                    } catch (UnknownHostException e4) {
                        // UnknownHostException and FileNotFoundException are IOException
                        // subclasses, so they must be caught before the IOException clause to get
                        // their own strings.
                        string = activity.getResources().getString(R.string.error_unknown_host);
                    } catch (FileNotFoundException e5) {
                        string = activity.getResources().getString(R.string.error_404);
                    } catch (IOException | XmlPullParserException e6) {
                        string = e6.getMessage();
                        e6.printStackTrace();
                    }
                } catch (Throwable th) {
                    // On any uncaught throwable, the completion callback still runs before the
                    // throwable is rethrown, and no message is posted.
                    if (runnable != null) {
                        runnable.run();
                    }
                    throw th;
                }
                // On the normal path the callback runs first, then the message goes to the UI
                // thread as UiRunnable kind 9.
                if (runnable != null) {
                    runnable.run();
                }
                activity.runOnUiThread(new UiRunnable(9, this, string));
                return;
        }
    }
}
