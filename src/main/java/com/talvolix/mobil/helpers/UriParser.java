package com.talvolix.mobil.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvolix.mobil.MultiProductDetailActivity;
import com.talvolix.mobil.R;
import com.talvolix.mobil.SingleContentDetailActivity;
import com.talvolix.mobil.items.LeftMenuItem;
import com.talvolix.mobil.items.ProductItem;
import com.talvolix.mobil.items.Releases;
import com.talvolix.mobil.volley.VolleyReqJsonResString;
import com.talvolix.mobil.volley.VolleyRequestApplication;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UriParser {

	private Context mContext;
	
	/**
	 * Null or whitespace input does nothing. Matching uses contains, so a prefix can appear
	 * anywhere in the string, and the custom scheme is checked first. A malformed custom link
	 * throws URISyntaxException.
	 */
	public UriParser (String uri, Context context) throws URISyntaxException {

		this.mContext = context;
		
		if (Helper.IsNullOrWhiteSpace(uri))
			return;
		
		if (uri.contains("digiplayyd://"))
		{
			URI raw = new URI(uri);

			List<NameValuePair> params = URLEncodedUtils.parse(raw, "UTF-8");
			for (NameValuePair pair : params){
				if (pair.getName().equalsIgnoreCase("pid"))//product Id
				{
					openSingleProductDetailActivity(pair.getValue());
					return;
				}
				else if (pair.getName().equalsIgnoreCase("sid"))//sub Menu Id
				{
					openCategory(pair.getValue());
					return;
				}
			}
			
		}
		else if (uri.contains("http://") || uri.contains("https://") || uri.contains("www."))
		{
			Uri webpage = Uri.parse(uri);
			Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
			mContext.startActivity(intent);
		}

	}

	/**
	 * The name is compared case-insensitively against string resources. Sport maps to 2 and live
	 * TV to 3, and an unknown name falls back to index 0, the home entry.
	 */
	private void openCategory(String categoryName) {

		int index;
		
		
		String home_url = mContext.getString(R.string.home_url);
		String matches_of_week_url = mContext.getString(R.string.matches_of_week_url);
		String live_tv_url = mContext.getString(R.string.live_tv_url);
		String sport_url = mContext.getString(R.string.sport_url);
		String series_url = mContext.getString(R.string.series_url);
		String movie_url = mContext.getString(R.string.movie_url);
		String entertainment_life_url = mContext.getString(R.string.entertainment_life_url);
		
		
		if (home_url.equalsIgnoreCase(categoryName))
			index = 0;
		else if (matches_of_week_url.equalsIgnoreCase(categoryName))
			index = 1;
		else if (live_tv_url.equalsIgnoreCase(categoryName))
			index = 3;
		else if (sport_url.equalsIgnoreCase(categoryName))
			index = 2;
		else if (series_url.equalsIgnoreCase(categoryName))
			index = 4;
		else if (movie_url.equalsIgnoreCase(categoryName))
			index = 5;
		else if (entertainment_life_url.equalsIgnoreCase(categoryName))
			index = 6;
		else 
			index = 0;
		
		// The same index sets the menu selection and picks the GetMainMenu entry whose intent is
		// started.
		LeftMenu.setSelectedMenuItem(index);
		
		Intent menuIntent = ((LeftMenuItem) new Constants().GetMainMenu(mContext).get(index)).getMenuIntent();	
		mContext.startActivity (menuIntent);
	}

	private void openSingleProductDetailActivity(String productId) {
		
		// Sends the body {"productId": id}. The reply reaches parseProductsDataJason later through
		// the listener, so this method returns before any screen opens. A JSONException while
		// building the body shows the error toast and sends nothing.
		JSONObject params = new JSONObject();
		try {

			params.put("productId", productId);

			String contentDetailUrl = new Helper().SERVICE_URL_CONTENTDETAIL;
			VolleyReqJsonResString volleyStringForContentDetail = new VolleyReqJsonResString(mContext,
					Request.Method.POST, contentDetailUrl, params, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							parseProductsDataJason(response);
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

						}
					});

			VolleyRequestApplication.getInstance(mContext).addToRequestQueue(
					volleyStringForContentDetail, "");
		} catch (JSONException e) {
			VolleyRequestApplication.getInstance(mContext).showErrorToast();
		}
	}

	/**
	 * An empty response is ignored. productDetail is read with getString and parsed again, which
	 * accepts either a nested object or one encoded as a string. A missing required key throws
	 * JSONException, which shows the error toast and opens nothing.
	 */
	void parseProductsDataJason(String response) {
		if (response.length() > 0) {
			try {
				JSONObject jObj = new JSONObject(response);
				JSONObject contentDetailObj = new JSONObject(
						jObj.getString("productDetail"));

				ProductItem item = new ProductItem();
				item.setPoster(contentDetailObj.getString("poster"));
				item.setUsageSpecId(contentDetailObj.getString("usageSpecId"));
				item.setProductId(contentDetailObj.getString("productId"));
				item.setTitleCaps(contentDetailObj.getString("titleCaps"));
				item.setTitleRegional(contentDetailObj
						.getString("titleRegional"));
				item.setTitleOriginal(contentDetailObj
						.getString("titleOriginal"));

				item.setGenre(contentDetailObj.getString("genre"));
				item.setDirectors(contentDetailObj.getString("directors"));
				item.setCasts(contentDetailObj.getString("casts"));
				item.setDurationMin(contentDetailObj.getString("durationMin"));

				item.setLicenceDescription(contentDetailObj
						.getString("licenceDescription"));

				item.setOfficialRating(contentDetailObj
						.getString("officialRating"));
				item.setOfficialReview(contentDetailObj
						.getString("officialReview"));
				item.setYearProduct(contentDetailObj.getString("yearProduct"));
				item.setProductType(contentDetailObj.getString("productType"));
				// Set to true whatever the response holds.
				item.setPermitted(true);

				item.setSeries(contentDetailObj.getBoolean("isSeries"));

				// isNull is true for a missing key or JSON null, and that gives null releases. An
				// empty array leaves the releases unset.
				if (!contentDetailObj.isNull("objReleases")) 
				{
					JSONArray objReleases = contentDetailObj
							.getJSONArray("objReleases");
					if (objReleases.length() > 0) 
					{
						Releases[] rel = new Releases[objReleases.length()];
						int length = objReleases.length();
						for (int releaseSayisi = 0; releaseSayisi < length; releaseSayisi++) 
						{
							Releases r = new Releases();
							r.setButtonText(objReleases.getJSONObject(releaseSayisi).getString("buttonText"));
							r.setCodec(objReleases.getJSONObject(releaseSayisi).getString("codec"));
							r.setDubbingType(objReleases.getJSONObject(releaseSayisi).getString("dubbingType"));
							r.setReleaseId(objReleases.getJSONObject(releaseSayisi).getString("releaseId"));

							rel[releaseSayisi] = r;
						}
						item.setProductReleases(rel);
					}

				}
				else 
					item.setProductReleases(null);
				

				// Only the product id is passed on, with category "0" and an empty selected URL.
				// When isSeries is false SingleContentDetailActivity opens, and when it is true
				// MultiProductDetailActivity opens.
				if (!item.isSeries()) 
				{
					Intent detailIntent = new Intent(mContext, SingleContentDetailActivity.class);
					detailIntent.putExtra("com.talvolix.selectedProduct",item.getProductId());
					detailIntent.putExtra("com.talvolix.selectedCategory","0");
					detailIntent.putExtra(Helper.SELECTED_URL, "");

					mContext.startActivity(detailIntent);
				}
				else 
				{
					Intent detailIntent = new Intent(mContext, MultiProductDetailActivity.class);
					detailIntent.putExtra("com.talvolix.selectedProduct", item.getProductId());
					detailIntent.putExtra("com.talvolix.selectedCategory","0");
					detailIntent.putExtra(Helper.SELECTED_URL, "");

					mContext.startActivity(detailIntent);
				}

			} catch (JSONException e) {
				VolleyRequestApplication.getInstance(mContext).showErrorToast();
			}
		}

	}
}
