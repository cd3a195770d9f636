/*
 * Models a video advert parsed from an XML response, with static helpers to fetch that response,
 * parse it and post to a URL. GetAdvert pulls several pieces of data: the first media file, every
 * impression URL, and the duration turned into quarter marks in seconds. It also takes one URL per
 * recognised tracking event and the click-through link. PostAdvertVideoResult posts to a single
 * URL and swallows any failure.
 */
package com.talvolix.mobil.helpers;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class Advert {
	public String MediaFile;
	public String Duration;
	public String ClickThrough;
	/**
	 * This is null when the response has no Impression elements; otherwise it holds one entry per
	 * element in document order.
	 */
	public List<String> ImpressionUrl;
	
	/**
	 * Whole seconds derived from Duration; the three quarter fields are integer fractions of this
	 * value.
	 */
	public int TotalSeconds;
	public int FirstQuarter;
	public int Midpoint;
	public int ThirdQuarter;
	
	public String StartUrl;	
	public String FirstQuartileUrl;	
	public String MidpointUrl;	
	public String ThirdQuartileUrl;	
	public String CompleteUrl;	
	public String MuteUrl;	
	public String UnmuteUrl;	
	public String PauseUrl;	
	public String ResumeUrl;	
	public String FullScreenUrl;	
	
	public boolean isPlaying = false;
	
	public static class AdvertHelper {
		
		/**
		 * Returns the raw body of a GET with caching off. A blank body gives null. If the request
		 * throws, the empty string is returned, since the exception is only logged.
		 */
		public static String GetAdvertUrlResponse(Context mContext, String adUrl) {
			String advertResponse = "";
			RestClient rc = new RestClient(adUrl, RestClient.RequestType.GET, false);
			try {
				rc.SetUseCache(false);
				rc.SetContext(mContext);
				advertResponse = rc.Execute();
				if (Helper.IsNullOrWhiteSpace(advertResponse))
					return null;
			} catch (Exception ex) {
				Log.e("HELPER","ReadFromUrl: " + ex.getMessage());
			}
			return advertResponse;
		}

		/**
		 * A POST whose errors are logged and never reach the caller.
		 */
		public static void PostAdvertVideoResult(String adUrl) {
			try {
				RestClient rc = new RestClient(adUrl, RestClient.RequestType.POST, false);
				rc.Execute();
			} catch (Exception ex) {
				Log.e("HELPER","Post Advert Video Result: " + ex.getMessage());
			}
		}
		
		public static Advert GetAdvert(String response) {
			if (Helper.IsNullOrWhiteSpace(response))
				return null;
			Document xmlDoc = Helper
					.GetDomElement(response);
			if (xmlDoc == null)
				return null;
			NodeList MediaFiles = xmlDoc.getElementsByTagName("MediaFile");
			// With no MediaFile there is nothing to play, so null is returned; only the first
			// MediaFile is used.
			if(MediaFiles.getLength() == 0)
				return null;
			Advert ad = new Advert();
			ad.MediaFile = MediaFiles.item(0).getFirstChild().getNodeValue();
			NodeList Impressions = xmlDoc.getElementsByTagName("Impression");
			if(Impressions != null && Impressions.getLength() > 0) {
				ad.ImpressionUrl = new ArrayList<String>();
				for (int i = 0; i < Impressions.getLength(); i++) {
					String imp = Impressions.item(i).getFirstChild().getNodeValue();
					ad.ImpressionUrl.add(imp);
				}
			}
			ad.Duration = xmlDoc.getElementsByTagName("Duration").item(0).getFirstChild().getNodeValue();
			// Duration is read as hours:minutes:seconds, and any fractional part of the seconds is
			// dropped. For "00:01:30.500", h=0, m=1 and s=30. That gives TotalSeconds=90,
			// FirstQuarter=22, Midpoint=45 and ThirdQuarter=67, all truncated by integer division.
			String[] durations = ad.Duration.split(":");
			String h = durations[0];
			String m = durations[1];
			String s = durations[2].split("\\.")[0];
			ad.TotalSeconds = Integer.parseInt(h) * 3600 + Integer.parseInt(m) * 60 + Integer.parseInt(s);
			ad.FirstQuarter = ad.TotalSeconds / 4;
			ad.Midpoint = ad.TotalSeconds / 2;
			ad.ThirdQuarter = ad.TotalSeconds * 3 / 4;
			
			NodeList tracking = xmlDoc.getElementsByTagName("Tracking");
			// Each Tracking element is matched on its event attribute, ignoring case. Unknown
			// events are skipped, and a repeated event keeps the last URL seen.
			for (int i = 0; i < tracking.getLength(); i++) {
				if(tracking.item(i).getAttributes().getNamedItem("event").getNodeValue().equalsIgnoreCase("start"))
					ad.StartUrl = tracking.item(i).getFirstChild().getNodeValue();
				else if(tracking.item(i).getAttributes().getNamedItem("event").getNodeValue().equalsIgnoreCase("firstQuartile"))
					ad.FirstQuartileUrl = tracking.item(i).getFirstChild().getNodeValue();
				else if(tracking.item(i).getAttributes().getNamedItem("event").getNodeValue().equalsIgnoreCase("midpoint"))
					ad.MidpointUrl = tracking.item(i).getFirstChild().getNodeValue();
				else if(tracking.item(i).getAttributes().getNamedItem("event").getNodeValue().equalsIgnoreCase("thirdQuartile"))
					ad.ThirdQuartileUrl = tracking.item(i).getFirstChild().getNodeValue();
				else if(tracking.item(i).getAttributes().getNamedItem("event").getNodeValue().equalsIgnoreCase("complete"))
					ad.CompleteUrl = tracking.item(i).getFirstChild().getNodeValue();
				else if(tracking.item(i).getAttributes().getNamedItem("event").getNodeValue().equalsIgnoreCase("mute"))
					ad.MuteUrl = tracking.item(i).getFirstChild().getNodeValue();
				else if(tracking.item(i).getAttributes().getNamedItem("event").getNodeValue().equalsIgnoreCase("unmute"))
					ad.UnmuteUrl = tracking.item(i).getFirstChild().getNodeValue();
				else if(tracking.item(i).getAttributes().getNamedItem("event").getNodeValue().equalsIgnoreCase("pause"))
					ad.PauseUrl = tracking.item(i).getFirstChild().getNodeValue();
				else if(tracking.item(i).getAttributes().getNamedItem("event").getNodeValue().equalsIgnoreCase("resume"))
					ad.ResumeUrl = tracking.item(i).getFirstChild().getNodeValue();
				else if(tracking.item(i).getAttributes().getNamedItem("event").getNodeValue().equalsIgnoreCase("fullscreen"))
					ad.FullScreenUrl = tracking.item(i).getFirstChild().getNodeValue();
			}
			
			ad.isPlaying = true;
			
			// ClickThrough stays null when the element is absent.
			NodeList clickThrough = xmlDoc.getElementsByTagName("ClickThrough");
			if(clickThrough.getLength() > 0) {
				ad.ClickThrough = clickThrough.item(0).getFirstChild().getNodeValue();
			}
			return ad;
		}
	}

}
