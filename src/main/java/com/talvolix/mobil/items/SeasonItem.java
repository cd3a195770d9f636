/*
 * Holds one season of a series: season id and name, series name, owning product id and its
 * episodes. It is not Serializable, unlike ProductItem. The episode list is kept by reference, so
 * changes through the returned list show up in the item.
 */
package com.talvolix.mobil.items;

import java.util.ArrayList;

public class SeasonItem {
	
	private String SeasonId;
	private String SeasonName;
	private String ProductId;
	private ArrayList<EpisodeItem> EpisodeItems;
	
	public String getSeriesName() {
		return SeriesName;
	}
	public void setSeriesName(String seriesName) {
		SeriesName = seriesName;
	}
	private String SeriesName;
	
	public String getSeasonId() {
		return SeasonId;
	}
	public void setSeasonId(String seasonId) {
		SeasonId = seasonId;
	}
	public String getSeasonName() {
		return SeasonName;
	}
	public void setSeasonName(String seasonName) {
		SeasonName = seasonName;
	}
	public String getProductId() {
		return ProductId;
	}
	public void setProductId(String productId) {
		ProductId = productId;
	}
	public ArrayList<EpisodeItem> getEpisodeItems() {
		return EpisodeItems;
	}
	public void setEpisodeItems(ArrayList<EpisodeItem> episodeItems) {
		EpisodeItems = episodeItems;
	}
}
