package prirono.osa2.listeners;

/**
 * Told each time an open() of the PrironoSystem is answered; authId identifies this client to the
 * backend that issues stream authorizations.
 */
public interface PrironoSystemListener {
	void onConnect(String authId);
}
