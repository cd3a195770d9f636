/*
 * Holds one episode's name, episode id, owning product id, numeric usage spec id and release list,
 * with plain accessors. The releases array is stored and returned as the same reference, so
 * callers on either side share changes to it.
 */
package com.talvolix.mobil.items;

public class EpisodeItem {
	
	private String EpisodeName;
	private String EpisodeId;
	private String ProductId;

	public String getProductId() {
		return ProductId;
	}
	public void setProductId(String productId) {
		ProductId = productId;
	}
	public String getEpisodeId() {
		return EpisodeId;
	}
	public void setEpisodeId(String episodeId) {
		EpisodeId = episodeId;
	}
	public long getUsageSpecId() {
		return UsageSpecId;
	}
	public void setUsageSpecId(long usageSpecId) {
		UsageSpecId = usageSpecId;
	}
	private long UsageSpecId;
	
	public String getEpisodeName() {
		return EpisodeName;
	}
	public void setEpisodeName(String episodeName) {
		EpisodeName = episodeName;
	}
	public Releases[] getEpisodeReleases() {
		return EpisodeReleases;
	}
	public void setEpisodeReleases(Releases[] episodeReleases) {
		EpisodeReleases = episodeReleases;
	}
	private Releases[] EpisodeReleases;

}
