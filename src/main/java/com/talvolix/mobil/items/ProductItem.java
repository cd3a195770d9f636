/*
 * Serializable holder for one product's detail fields, as filled from the content-detail JSON,
 * plus a numeric item id. Setting the product id records it in meMap with the next value of a
 * counter shared by every instance, and getItemId reads that value back.
 */
package com.talvolix.mobil.items;

import java.io.Serializable;
import java.util.HashMap;

public class ProductItem implements Serializable 
{

		/**
		 * A fixed value keeps serialized items readable as long as the field layout stays
		 * compatible.
		 */
		private static final long serialVersionUID = -2535380851321314378L;

		private String Poster;
		private String ProductId;
		private String TitleCaps;
		private String UsageSpecId;
		private String TitleOriginal;
		private String TitleRegional;
		private String Genre;
		private String YearProduct;
		private String Directors;
		private String Casts;
		private String DurationMin;
		private String ProductType;
		private boolean isPermitted;
		private boolean isSeries;
		private String LicenceDescription;
		private String OfficialRating;
		private String OfficialReview;
		private Releases[] ProductReleases;
		
		/**
		 * Static, so all instances share it and it is not written when an item is serialized;
		 * meMap is written.
		 */
		private static int hashKey=0;
		HashMap<String, Integer> meMap = new HashMap<String, Integer>();

		
		
		public String getProductId() 
		{
			// String.valueOf returns the text "null" for an unset id instead of null.
			return String.valueOf(ProductId);
		}
		public void setProductId(String productId) {
			ProductId = productId;
			
			//kendi uid mizi olusturuyoruz
			setHashMap(productId);
		}
		
		public String getUsageSpecId() {
			return UsageSpecId;
		}
		public void setUsageSpecId(String usageSpecId) 
		{
			UsageSpecId = usageSpecId;
		}
		public String getPoster() {
			return Poster;
		}
		public void setPoster(String poster) {
			Poster = poster;
		}
		public String getTitleOriginal() {
			return TitleOriginal;
		}
		public void setTitleOriginal(String titleOriginal) {
			TitleOriginal = titleOriginal;
		}
		public String getTitleRegional() {
			return TitleRegional;
		}
		public void setTitleRegional(String titleRegional) {
			TitleRegional = titleRegional;
		}
		public String getGenre() {
			return Genre;
		}
		public void setGenre(String genre) {
			Genre = genre;
		}
		public String getDirectors() {
			return Directors;
		}
		public void setDirectors(String directors) {
			Directors = directors;
		}
		public String getCasts() {
			return Casts;
		}
		public void setCasts(String casts) {
			Casts = casts;
		}
		public String getDurationMin() {
			return DurationMin;
		}
		public void setDurationMin(String durationMin) {
			DurationMin = durationMin;
		}
		public String getLicenceDescription() {
			return LicenceDescription;
		}
		public void setLicenceDescription(String licenceDescription) {
			LicenceDescription = licenceDescription;
		}
		public String getOfficialReview() {
			return OfficialReview;
		}
		public void setOfficialReview(String officialReview) {
			OfficialReview = officialReview;
		}
		public String getOfficialRating() {
			return OfficialRating;
		}
		public void setOfficialRating(String officialRating) {
			OfficialRating = officialRating;
		}
		public String getTitleCaps() {
			return TitleCaps;
		}
		public void setTitleCaps(String titleCaps) {
			TitleCaps = titleCaps;
		}
		
		public String getYearProduct() {
			return YearProduct;
		}
		public void setYearProduct(String yearProduct) {
			YearProduct = yearProduct;
		}
		
		public String getProductType() {
			return ProductType;
		}
		public void setProductType(String productType) {
			ProductType = productType;
		}
		
		
		public boolean isPermitted() {
			return isPermitted;
		}
		public void setPermitted(boolean isPermitted) {
			this.isPermitted = isPermitted;
		}
		
		public boolean isSeries() {
			return isSeries;
		}
		public void setSeries(boolean isSeries) {
			this.isSeries = isSeries;
		}
		
		public Releases[] getProductReleases() {
			return ProductReleases;
		}

		public void setProductReleases(Releases[] productReleases) {
			ProductReleases = productReleases;
		}

		/**
		 * Gives the counter's value only to a key not yet in this item's map, then advances the
		 * counter. Each item has its own map but the counter is shared, so if the counter starts
		 * at 0, two items both given id "A" get 0 and 1.
		 */
		public void setHashMap(String value)
		{
			Integer id = meMap.get(value);
			if(id==null)
			{
				meMap.put(value, hashKey);
				hashKey++;
			}	
		}
		
		/**
		 * setProductId must have run first, because a missing entry would unbox null. The counter
		 * starts at 0 and only grows, so -1 comes back only after the int counter has wrapped past
		 * its maximum.
		 */
		public long getItemId(){
			Integer integer = meMap.get(ProductId);
			int valueInt = integer.intValue();
			if(valueInt >=0)
				return valueInt;
			else
				return -1;
		}

}
