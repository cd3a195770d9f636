/*
 * Serializable holder for one release of a product or episode: button text, dubbing type, codec
 * and release id. UriParser fills each of these strings from one entry of the objReleases array.
 */
package com.talvolix.mobil.items;

import java.io.Serializable;

public class Releases implements Serializable {
	

	private static final long serialVersionUID = 595782346398530839L;
	private String ButtonText;

	public String getButtonText() {
		return ButtonText;
	}

	public void setButtonText(String buttonText) {
		ButtonText = buttonText;
	}

	public String getDubbingType() {
		return DubbingType;
	}

	public void setDubbingType(String dubbingType) {
		DubbingType = dubbingType;
	}

	public String getCodec() {
		return Codec;
	}

	public void setCodec(String codec) {
		Codec = codec;
	}

	public String getReleaseId() {
		return ReleaseId;
	}

	public void setReleaseId(String releaseId) {
		ReleaseId = releaseId;
	}

	private String DubbingType;
	private String Codec;
	private String ReleaseId;

}
