package prirono.osa2.listeners;

import prirono.osa2.ClientInfo;

/**
 * User metadata sent along a stream: umeta is an XML fragment with an umeta root, info tells
 * which viewer it belongs to.
 */
public interface UMetaDataListener {
	void gotUMetaData(String streamName, String umeta, ClientInfo info);
}
