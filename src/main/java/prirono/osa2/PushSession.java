/*
 * Pushes a stream to a configured url and channel, with a token, through a PushWorker. The
 * constructor makes the session its own problem listener. The startWorker override creates the
 * worker with the stream-parameter and extra-header maps, adds it as a child and starts it. Both
 * header setters write into that same header map. reportPushStatus turns the pusher's status byte
 * into either an error reply or a status request sent through the worker.
 */
package prirono.osa2;

import prirono.client.ClientProblems;
import prirono.client.Session;
import prirono.jvmstats.util.HashMap;
import prirono.osa2.listeners.ProblemListener;
import prirono.osa2.listeners.PushStatusListener;

public final class PushSession extends OsaSession implements ProblemListener {
    private PushWorker pushWorker;

    private final HashMap	streamParams  = new HashMap();
    private final HashMap	extraHeaders  = new HashMap();
    protected final StreamPusher streamPusher;
    protected final String pushUrl;
    protected final String pushChannel;
    protected final String pushToken;

    protected PushSession(OsaClient session, String url, String channel,
	    String token, StreamPusher streamPusher) {
	super("push", session, streamPusher);
	this.streamPusher = streamPusher;
	this.pushUrl = url;
	this.pushChannel = channel;
	this.pushToken = token;
	problemListener = this;
	log("Created new StreamPusher for " + url + ". " +
		"(internal id count " + idCount + ")", 15, "stmpu");
    }

    @Override
    protected void startWorker(Session session) {
	pushWorker = new PushWorker(component,
		session, pushUrl, streamParams, pushToken, pushChannel, extraHeaders);
	addChild(pushWorker);
	pushWorker.start();
    }

    protected void setExtraHeader(String key, String val) {
	extraHeaders.put(key, val);
    }
    protected void putHeader(String key, String val) {
	extraHeaders.put(key, val);
    }
    /**
     * Submits a request to report the most recent push status.
     *
     * @param listener receives the push status
     */
    protected void reportPushStatus(final PushStatusListener listener) {
	byte status = streamPusher.getStatus();
	// Statuses 1 and 2 send a BCC Setup request through pushWorker, which is assigned in
	// startWorker, and a PushStatusHandler answers the listener with the collected ClientProblems.
	// Statuses 0 and 5 get fixed error texts, and any other value reports an unknown status.
	switch (status) {
	case 0:
	    listener.gotPushStatus("error",
		    "StreamPusher object not started. ");
	    break;
	case 1:
	case 2:
	    final ClientProblems bcc = new ClientProblems();
	    pushWorker.sendRequest(
		    bcc, true, "BCC Setup", new PushStatusHandler(this, bcc, listener)
	    );
	    break;
	case 5:
	    listener.gotPushStatus("error",
		    "StreamPusher object has been closed. ");
	    break;
	default:
	    listener.gotPushStatus("error",
		    "StreamPusher status unknown. ");
	}
    }

    @Override
    public void gotProblem(Problem problem) {
	// Problems with the id normal are ignored; any other problem re-runs initializeNoBusyLoop.
	if (problem.hasProblemId("normal")) {
	    return;
	}
	log("Got non-normal problem " + problem + ", so we call initializeNoBusyLoop(). ", 5, "stmpu");
	initializeNoBusyLoop();
    }

    @Override
    protected SessionWorker getWorker() {
	return pushWorker;
    }

    @Override
    protected void cleanup() {
    }
}
