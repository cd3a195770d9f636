package prirono.osa2;

import prirono.LogChainBase;
import prirono.ClientBase;
import prirono.Component;
import prirono.client.MessageListener;
import prirono.client.ProtocolConstants;
import prirono.client.problem.Problems;
import prirono.jvmstats.util.CircularArray;
import prirono.jvmstats.util.HashMap;
import prirono.jvmstats.util.MapCollection;
import prirono.osa2.listeners.MultiStreamInfoListener;
import prirono.osa2.listeners.StreamInfoListener;
import prirono.osa2.listeners.StreamSignalListener;
import prirono.osa2.listeners.TimeInfoListener;
import prirono.osa2.listeners.UMetaDataListener;
import prirono.util.Numbers;
import prirono.util.ParseException;
import prirono.util.StringList;
import prirono.util.xml.XmlNode;
import prirono.util.xml.XmlNodeView;

/**
 * This class represents a playback session, meaning we ask
 * the server for a url to play, and hand it over
 * to the listeners for further processing (like viewing it / playing it). <p>
 *
 * We only need to send something like
 * <code>&lt;e cmd="play" pid="14" /&gt;</code>
 * and receive something like
 * <code>&lt;e cmd="url" pid="14" url="..." /&gt;</code>.
 * Besides that, TimeInfo stuff is also communicated for this <code>pid</code>.<p>
 *
 * The instance registers itself with the parent
 * pull session as listener for messages matching
 * its <code>pid</code>.
 */
public final class PlaySession extends ClientBase implements MessageListener, ProtocolConstants,
	StreamSignalListener, PlayHandle {
    // -----------------------------------------------------------------------------
    // Fields
    // -----------------------------------------------------------------------------

    /** Set once a url has been received; pending clips are only sent after that. */
    private boolean gotUrl = false;

    /** Callback run when the play session starts. */
    public Runnable startCallback = null;

    /** The parent pull session. */
    private PullSession pullSession = null;

    /** Play id used to associate messages to this play session.*/
    private String pid = null;

    /** This object will take care of requesting TimeInfo for this session. */
    private TimeInfoRequest timeInfoRequest = null;

    /** A time info request made before a pull session was set, created in onStart. */
    private boolean timeInfoPending = false;
    private boolean pendingTimeRelative = false;
    private TimeInfoListener pendingTimeListener = null;

    /**
     * baseStreamInfo and streamInfo are reported together through notifyBaseStreamInfo. sourceInfo
     * and mcastInfo are reported together through notifyStreamInfo.
     */
    private final StreamInfoValue baseStreamInfo = new StreamInfoValue(this);
    private final RateSetValue streamInfo = new RateSetValue(this);
    private final StreamInfoValue sourceInfo = new StreamInfoValue(this);
    private final StreamInfoValue mcastInfo = new StreamInfoValue(this);

    /** Session parameters. */
    private final HashMap sessionParams = new HashMap();

    /** When we release an url from the pendingUrlQueue, we might do so when we
     * did not have a pending player request, in that case we need to let the player
     * know when it requests the url for playing. We set this to true in that case. */
    private boolean playerReqPending = false;

    /** The name of clips which are pending to be played. */
    private final StringList clipQueue = new StringList();

    /** A queue of urls waiting to be released. */
    private final CircularArray pendingUrlQueue = new CircularArray();

    /** The currently released url. */
    private UrlRequest currentUrl = null;

    /** Run when the current url has finished playing, to release the next url. */
    private final Runnable releaseNextUrlTask = new ReleaseNextUrlTask(this);
    private byte playMode;
    private final long seekValue;
    private final String localPutName;
    private StreamInfoListener streamInfoListener;
    private TimeInfoListener timeInfoListener;
    private UMetaDataListener uMetaDataListener;
    private MultiStreamInfoListener multiStreamInfoListener;
    private StreamSignalListener streamSignalListener;
    private PlayParent playParent;

    // -----------------------------------------------------------------------------
    // Methods
    // -----------------------------------------------------------------------------

    /**
     * Handles messages from the pull session that match the pid of this play session.
     */
    @Override
    public void handleMessage(XmlNode rsp) {
	// We only want messages matching the pid of
	// this play session.
	if (rsp.getAttribute("pid", "").equals(pid + "")) {
	    // Marks the shared message node so that other listeners on the pull session can see it was
	    // consumed.
	    rsp.setAttribute("hasBeenHandled", "true");
	    String cmd = rsp.getAttribute("cmd", "");

	    // This is a response to our play request?
	    if (cmd.equals("url")) {
		// Construct url request, and queue it.
		UrlRequest request;
		try {
		    // A url message that cannot be parsed fails the whole pull session, not only this play
		    // session.
		    request = new UrlRequest(rsp, playParent, this, component);
		} catch (ParseException ex) {
		    pullSession.failWithMessage(ex.getMessage());
		    return;
		}

		// Let the play parent know that we got a new url.
		if (playParent != null) {
		    playParent.onUrlReceived();
		}

		// Apply the seek time to the request.
		request.applySeek(
			computeSeekTime(request.length)
		);

		// Mark that we got a url, send pending clips and queue the url for playing.
		gotUrl = true;
		// The first url length seen fills in the listen info when it still needs an update.
		if (pullSession.listenInfo.needsUpdate()) {
		    pullSession.listenInfo.update(request.length);
		}
		// gotUrl must be set before this call. Otherwise sendPendingClips keeps holding the queued
		// clips.
		sendPendingClips();
		queueUrl(request);
	    }

	    // The session has been stopped?
	    else if (cmd.equals("isstopped2")) {
		// An active session treats a server-side stop as a failure. An inactive one has already
		// asked to stop, so it only removes the stop key it added in stop().
		if (isActive()) {
		    fail(prirono.client.problem.Problem.fromXml(rsp, true));
		} else {
		    removeStopKey((Object) (pid + ""));
		}
	    }

	    //relay stream info to listeners
	    else if (cmd.equals("statusstream")) {
		boolean streamInfoChanged = baseStreamInfo.update(
			rsp.getAttribute("stream", (String) null));
		// The |= operator makes both values update even when the first one already reports a
		// change, and listeners are notified once.
		streamInfoChanged |= streamInfo.update(
			Numbers.parseInt(rsp.getAttribute("rateset","-1"), -1));

		if (streamInfoChanged) {
		    notifyBaseStreamInfo();
		}

		boolean sourceInfoChanged = sourceInfo.update(
			rsp.getAttribute("source", (String)null));
		sourceInfoChanged |= mcastInfo.update(
			rsp.getAttribute("mcaststatus", (String)null));
		if (sourceInfoChanged) {
		    notifyStreamInfo();
		}
	    } else if (timeInfoRequest != null && timeInfoRequest.handleResponse(rsp)) {
		logPlay("Time req answered. ", 15);
	    }

	    // We received the time stamp information.
	    else if (cmd.equals("timeinfo") && !rsp.hasAttribute("tid")) {
		// If anything goes wrong, we just notify the client
		// and close the session.
		TimeInfo timeInfo;
		try {
		    timeInfo = TimeInfoRequest.parseTimeInfo(rsp);
		} catch (ParseException ex) {
		    pullSession.failWithMessage(ex.getMessage());
		    return;
		}

		// Notify the client of the time info.
		logPlay("Got " + timeInfo, 15);
		TimeInfoListener l = timeInfoListener;
		if (l != null) {
		    l.gotTimeInfo(timeInfo);
		}
	    }

	    // We got a umeta message?
	    else if (cmd.equals("umeta")) {
		if (!pullSession.umetaEnabled || uMetaDataListener == null) {
		    logPlay("We got some umeta-data, but no listener " + "was registered on the StreamPlayer.", 15);
		} else {
		    String type = rsp.getAttribute("umetatype", (String) null);
		    XmlNodeView data = rsp.getChild("umeta", (XmlNodeView) null);
		    ClientInfo origin = ClientInfo.fromXml(rsp.getChild("clientinfo", (XmlNodeView) null));
		    // When the "umeta" child is absent, data is null and this call throws.
		    uMetaDataListener.gotUMetaData(type, data.toString(), origin);
		}
	    }

	    // We received a message for this session with an unknown command.
	    else {
		logPlay("Unknown message with pid " + pid + ": " + cmd, 15);
	    }
	}
    }

    /**
     * Asks the instance to become up and running, so listeners can be fired up.
     */
    @Override protected void onStart() {
	// Verify that we are ready to start.
	if (pullSession == null) {
	    // Failing here leaves pid unset, so logs show "[no pid]".
	    fail(Problems.usageError("Pull session must be set before calling start."));
	    return;
	}

	if (!pullSession.isOpen()) {
	    fail(Problems.usageError("Pull session must be open before calling start."));
	    return;
	}

	// Run the start callback, if any.
	if (startCallback != null)
	    startCallback.run();

	// Record the pid of this play session.
	pid = nextPlayId();

	// Start stop handling, and register this object for messages from the pull session.
	addDependency(pullSession);
	// Registers this session with the pull session for its messages. Order matters: pid must
	// already be set.
	addDependency(
		pullSession.addPlaySession(this, false)
	);
	addDependency(new PlaySessionTask(this));

	// Send the play request.
	XmlNode node = new XmlNode("e");
	node.setAttribute("cmd", "play");
	node.setAttribute("pid", pid + "");

	// Add play parent data, if there is any.
	if (playParent != null) {
	    XmlNode parentStuff = playParent.createPlayNode(pullSession);
	    if (parentStuff != null)
		node.addChild(parentStuff);
	}
	if (!sessionParams.isEmpty()) {
	    node.addAttributes(sessionParams);
	}

	if (localPutName != null) {
	    node.setAttribute("localput", localPutName);
	}
	if (pullSession.sendTime) {
	    node.setAttribute("sendtime", "true");
	}

	XmlNode seek = createSeekNode();
	if (seek != null) {
	    node.addChild(seek);
	}

	// Both notifications run before the play request is sent, so listeners get the current values,
	// which may be empty.
	notifyBaseStreamInfo();
	notifyStreamInfo();
	pullSession.send(node);

	// A time request made through requestTimeInfo before start is only sent now, once a pid
	// exists.
	if (timeInfoPending) {
	    timeInfoPending = false;
	    TimeInfoRequest timeInfoRequestTmp = new TimeInfoRequest(this, pullSession.getSessionId() + "", pendingTimeListener);
	    timeInfoRequestTmp.relative = pendingTimeRelative;
	    addChild(timeInfoRequestTmp);
	    timeInfoRequest = timeInfoRequestTmp;
	    pendingTimeListener = null;
	}
	if (timeInfoRequest != null) {
	    timeInfoRequest.setPid(pid);
	    timeInfoRequest.start();
	}
	PlayParent parent = playParent;
	if (parent != null) {
	    parent.onPlayRequested();
	}
    }

    public void setPlayParent(PlayParent p) {
	playParent  = p;
    }

    private XmlNode createSeekNode() {
	// Mode 2 gives live seek as extra latency and mode 3 gives live seek from a start time. Modes
	// 4, 5 and 6 give on-demand seek with scales "ot", "mt" and "pm". Any other mode sends no
	// seek.
	switch (playMode) {
	default:
	    return null;

	case 2:
	    return new XmlNode("liveseek").setAttribute("extralatency", seekValue + "");
	case 3:
	    return new XmlNode("liveseek").setAttribute("starttime", seekValue + "");
	case 4:
	    return new XmlNode("ondseek").setAttribute("value", seekValue + "").setAttribute("scale", "ot");

	case 5:
	    return new XmlNode("ondseek").setAttribute("value", seekValue + "").setAttribute("scale", "mt");

	case 6:
	    return new XmlNode("ondseek").setAttribute("value", seekValue + "").setAttribute("scale", "pm");
	}
    }

    /**
     * Sends the given node over the parent pull session, tagged with the pid
     * of this play session.
     * @param anything   the node to send
     */
    protected void sendXml(XmlNode anything) {
	// Sending is refused, and only logged, whenever the session or its parent cannot carry the
	// message.
	if (isShutdown()) {
	    logPlay("Can not send xml " + anything.toXmlString() + " since play session is shut down.", 10);
	} else if (pullSession == null) {
	    logPlay("Can not send xml " + anything.toXmlString() + " since play session has no parent pull session.", 10);
	} else if (pullSession.isShutdown()) {
	    logPlay("Can not send xml " + anything.toXmlString() + " since play session parent pull session is shut down.", 10);
	} else if (!pullSession.isOpen()) {
	    logPlay("Can not send xml " + anything.toXmlString() + " since play session parent pull session is not open.", 10);
	} else {
	    anything.setAttribute("pid", pid);
	    pullSession.send(anything);
	}
    }

    private void sendPendingClips() {
	// Clips stay queued until the first url arrives. The queue is cleared only after every clip
	// has been handed to sendXml.
	if (clipQueue.isEmpty() || !gotUrl || isShutdown()) {
	    logPlay("Can not send clips. " + "clips.isEmpty(): " + clipQueue.isEmpty() + ", gotUrl: " + gotUrl + ", isShutdown(): " + isShutdown(), 15);
	} else {
	    // Send the pending clip requests.
	    for (int i = 0; i < clipQueue.size(); i++) {
		String clipName = clipQueue.get(i);
		sendClip(clipName);
	    }
	    clipQueue.clear();
	}
    }

    //TimeInfo stuff
    public void requestTimeInfo(boolean relative, TimeInfoListener listener) {
	// We refuse to do anything if we are going to go down.
	if (isShutdown()) {
	    return;
	}

	// Without a pull session yet, onStart creates the request.
	if (pullSession == null) {
	    timeInfoPending = true;
	    pendingTimeRelative = relative;
	    pendingTimeListener = listener;
	    return;
	}

	// Create time info request and register it.
	TimeInfoRequest timeInfoRequestTmp = new TimeInfoRequest(this, pullSession.getSessionId() + "", listener);
	timeInfoRequestTmp.relative = relative;
	addChild(timeInfoRequestTmp);
	timeInfoRequest = timeInfoRequestTmp;

	// Send it, if we have been started.
	if (isStarted()) {
	    // When not yet started, onStart sends this request later. A second call replaces the
	    // tracked request, but the earlier one stays a child.
	    timeInfoRequest.setPid(pid);
	    timeInfoRequest.start();
	}
    }

    private static int sessionCounter = 0;

    @Override
    public void stop(LogChainBase shutdown) {
	logPlay("Stop called on play session.", 15);
	// A session that is not active has nothing to tell the server, so it just shuts down.
	if (!isActive()) {
	    shutdown(shutdown);
	    return;
	}
	if ((pullSession != null) && pullSession.isShutdown()) {
	    logPlay("Stop called on play session, but parent pull session is also shut down, so we do nothing here.", 15);
	    shutdown(shutdown);
	    return;
	}
	logPlay(pullSession + "Stopping play session.", 15);
	// The stop key stays until the server answers "isstopped2".
	addStopKey((Object) (pid + ""));

	// Shutdown runs before the stop message is built, so any problem recorded on this session can
	// be attached to that message.
	shutdown(shutdown);

	XmlNode node = new XmlNode("e");
	node.setAttribute("cmd", "stop2");
	node.setAttribute("pid", pid + "");
	prirono.client.problem.Problem problem = prirono.client.problem.Problem.getProblem(this);
	if (problem != null) {
	    prirono.client.problem.Problem.appendTo(node, problem);
	}
	pullSession.send(node);
    }


    /**
     * Constructor using given play mode and seek.
     *
     * @param isButtonDown  Play mode constant
     * @param seek   Seek value
     * @param puddesky the component this session belongs to
     */
    public PlaySession(byte isButtonDown, long seek, Component puddesky) {
	this(isButtonDown, seek, puddesky, null);
    }

    public void startWithPullSession(PullSession pull) {
	this.pullSession = pull;

	if (playParent != null) {
	    // Run a task once the listen info is ready.
	    pullSession.listenInfo.whenReady(
		    new PlayParentReadyTask(this)
	    );
	}

	// pullSession must be set before start(), because onStart fails when it is null.
	start();
    }

    /**
     * One PlayListener serves as every listener type.
     */
    public void setPlayListener(PlayListener listener) {
	multiStreamInfoListener = listener;
	streamInfoListener = listener;
	timeInfoListener = listener;
	uMetaDataListener = listener;
	streamSignalListener = listener;
    }

    /**
     * Method adding the specified session params to the single map of session
     * params to include with the play request.
     * @param newSessionParams added params
     */
    public void addSessionParams(MapCollection newSessionParams) {
	sessionParams.putAll(newSessionParams);
    }

    private long computeSeekTime(long streamPosition) {
	switch (playMode) {
	case 5:
	    return seekValue;

	case 6:
	    // For mode 6, when the url has no length (-1), the listen info length is used instead. If
	    // that is also unknown, -1 means no seek.
	    if (streamPosition == -1)
		streamPosition = pullSession.listenInfo.getLength();

	    if (streamPosition == -1) {
		return -1;
	    }

	    // Integer division comes first. For example, position 125000 with seekValue 40 gives 125 *
	    // 40 = 5000.
	    return streamPosition / 1000 * seekValue;

	}
	return -1;
    }

    /**
     * Copies the configuration, not the runtime state: pid, queues, stream info and localPutName
     * start fresh, and playParent is rebuilt.
     */
    public PlaySession(PlaySession playSession) {
	this(playSession.playMode, playSession.seekValue, playSession.component);
	startCallback = playSession.startCallback;

	// Setup session parameters.
	sessionParams.putAll(playSession.sessionParams);

	// Setup playback management.
	if (playSession.playParent != null) {
	    setPlayParent(new PlayParent(this, component));
	    playParent.configure(playSession.playParent.settings, playSession.playParent.options);
	}

	// Setup listeners.
	streamInfoListener = playSession.streamInfoListener;
	timeInfoListener = playSession.timeInfoListener;
	uMetaDataListener = playSession.uMetaDataListener;
	multiStreamInfoListener = playSession.multiStreamInfoListener;
	streamSignalListener = playSession.streamSignalListener;
    }

    /**
     * Sends a clip request message for the given clip name.
     */
    private void sendClip(String this2SendClipName) {
	XmlNode node = new XmlNode("e");
	node.setAttribute("cmd", "clip");
	node.setAttribute("name", this2SendClipName);
	sendXml(node);
    }

    /**
     * Queues a clip to be played, and sends the pending clips if possible.
     */
    public void queueClipName(String anything) {
	clipQueue.add(anything);
	sendPendingClips();
    }


    /**
     * Registers a hook that wraps the given runnable.
     */
    public void sendRunnable(Runnable toRun) {
	addDependency(new RunnableHook(this, toRun));
    }


    private static String nextPlayId(){
	return ++sessionCounter + "";
    }

    @Override
    public void gotStreamSignal(String signalName, XmlNodeView streamSignal){
	if (streamSignalListener!=null){
	    streamSignalListener.gotStreamSignal(signalName,streamSignal);
	}
    }

    protected void logPlay(String msg, int severity) {
	String pullSessionId = pullSession == null ? "[no pull parent]" : pullSession.logId;
	String pidText = pid == null ? "[no pid]" : pid + "";
	OsaClient.log(msg, severity, pullSessionId + "-pid-" + pidText);
    }
    private PlaySession(byte isButtonDown, long seek, Component puddesky, String atFiletop) {
	super(puddesky);
	this.playMode = isButtonDown;
	this.seekValue = seek;
	this.localPutName = atFiletop;
    }

    private void notifyBaseStreamInfo() {

	// Only the pull session's current play session reports stream info. Other sessions only log
	// it.
	if(pullSession.isCurrent(this)){
	    if(multiStreamInfoListener != null){
		multiStreamInfoListener.gotBaseStreamInfo(
			baseStreamInfo.value,
			streamInfo.value
		);
	    }
	}
	else{
	    logPlay("We got some new current stream info, but not for the current play session.", 15);
	}
    }

    private void notifyStreamInfo() {

	if(pullSession.isCurrent(this)){
	    if(streamInfoListener != null){
		streamInfoListener.gotStreamInfo(
			sourceInfo.value,
			mcastInfo.value
		);
	    }
	}
	else{
	    logPlay("We got some new current stream source info, but not for the current play session.", 15);
	}
    }

    /**
     * A user-requested url drops every url still pending, so it is released ahead of them.
     * Automatic urls build up in order.
     */
    private void queueUrl(UrlRequest request) {
	// This url is user requested? We will want to clear the pending url queue.
	if (!request.automatic) {
	    // Log about this.
	    logPlay("Adding the user requested url '" + request.url + "' to the pending url queue, and clearing " + pendingUrlQueue.size() + " already pending non-user requested urls. ", 15);

	    // Clear non user requested url request.
	    pendingUrlQueue.clear();
	} else {
	    logPlay("Adding the non-user requested url '" + request.url + "' to the pending url queue (we already have " + pendingUrlQueue.size() + " non-user requested urls in the queue). ", 15);
	}

	// Actually queue the request.
	pendingUrlQueue.add(request);

	// If possible, release the first element from the queue.
	tryReleaseNextUrl();
    }

    // --------------------------------------------------------------------------
    // Methods:

    private void tryReleaseNextUrl() {
	if (pendingUrlQueue.isEmpty()) {
	    logPlay("SuaPlaySession.tryReleaseNextUrl() called, but the pending url queue is empty.", 15);
	    return;
	}

	// Initiate with latest pending url
	UrlRequest requestToRelease = (UrlRequest) pendingUrlQueue.getFirstKey();

	// If this is the first url we release, we have to check if the listen info is ready.
	if (currentUrl == null) {
	    // Is the listen info ready? If no, we wait for it.
	    if (pullSession.listenInfo.isReady()) {
		releaseUrl(requestToRelease, " this is first url since listeninfo is ready.");
	    } else {
		logPlay("Could not release the next item from the pending url queue " + "since listeninfo is not resolved yet - so we wait for that.", 15);
		pullSession.listenInfo.whenReady(releaseNextUrlTask);
	    }
	}

	// It is not the first, which means we only care if it is user requested.
	else
	{
	    // A user-requested url replaces the current one at once. An automatic url waits until the
	    // current url's buffer has finished.
	    if (!requestToRelease.automatic) {
		releaseUrl(requestToRelease, " this is a user requested url.");
	    } else if (currentUrl.hasFinishedBuffer()) {
		// If so, we release it after the currently released url has finished its buffer:
		releaseUrl(requestToRelease, " old url has finished playing buffer.");
	    } else {
		logPlay("Could not release the next item from the pending url queue " + "since the latest released url has not finished playing it's buffer yet.", 15);
	    }
	}
    }

    static PlayParent getPlayParentOf(PlaySession playSession) {
	return playSession.playParent;
    }

    static PullSession getPullSessionOf(PlaySession playSession1) {
	return playSession1.pullSession;
    }

    static StreamInfoValue getSourceInfoOf(PlaySession playSession) {
	return playSession.sourceInfo;
    }

    static void tryReleaseNextUrlOf(PlaySession PlaySession) {
	PlaySession.tryReleaseNextUrl();
    }

    private void releaseUrl(UrlRequest request, String string) {
	// releaseUrl removes the request from the queue, so every released url leaves the queue
	// exactly once.
	pendingUrlQueue.remove(request);
	currentUrl = request;
	// Whenever the current url has finished playing, we once again
	// attempt to release the next pending url (if any).
	request.onFinished = releaseNextUrlTask;

	// If the player already has requested the url, we entered a pending situation
	// on that, so we release that situation.
	if (playerReqPending) {
	    logPlay("We should have released the url '" + request.url + "' from the pending url queue " + "since " + string + ", but we have a pending playerreq. ", 15);

	    playerReqPending = false;

	    // Send the playerrel along with a null url.
	    XmlNode node = new XmlNode("e");
	    node.setAttribute("cmd", "playerrel");
	    node.setAttribute("pid", pid + "");

	    logPlay("We release a null url. ", 15);
	    pullSession.releaseUrl(null, -1, 0, request);
	    pullSession.send(node);
	}

	// Otherwise we release the url directly.
	else
	{
	    logPlay("Releasing the url '" + request.url + "' from the pending url queue since " + string, 15);
	    // applySeek is called again here with the listen info time offset. Its result is the seek
	    // passed to releaseUrl.
	    pullSession.releaseUrl(request.url, request.length, request.applySeek(pullSession.listenInfo.getTimeOffset()), request);
	}
    }

    static StreamInfoValue getBaseStreamInfoOf(PlaySession PlaySession) {
	return PlaySession.baseStreamInfo;
    }

    static RateSetValue getStreamInfoOf(PlaySession PlaySession) {
	return PlaySession.streamInfo;
    }

    static StreamInfoValue getMcastInfoOf(PlaySession PlaySession) {
	return PlaySession.mcastInfo;
    }

    static void notifyBaseStreamInfoOf(PlaySession PlaySession) {
	PlaySession.notifyBaseStreamInfo();
    }

    static void notifyStreamInfoOf(PlaySession PlaySession) {
	PlaySession.notifyStreamInfo();
    }
}
