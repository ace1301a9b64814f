/*
 * Turns a Volley string response, a JSON object with a "bgs" array, into WallpaperItem objects
 * built from each element's "img" and "name". It then passes the list to the ResultListener if the
 * fragment is still attached. Malformed JSON opens the fragment's no-internet sheet instead.
 */
package app.rallador.fragments;

import com.android.volley.Response;

import app.callbacks.ResultListener;
import app.rallador.models.WallpaperItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundsResponseListener implements Response.Listener {
  public final LiveWallpapersFragment fragment;
  public final ResultListener listener;

  public BackgroundsResponseListener(LiveWallpapersFragment fragment, ResultListener listener) {
    this.fragment = fragment;
    this.listener = listener;
  }

  @Override
  public void onResponse(Object response) {
    String s = (String) response;
    List<WallpaperItem> list = new ArrayList<>();
    try {
      JSONObject populate = new JSONObject(s);
      JSONArray populateArray = null;

      populateArray = populate.getJSONArray("bgs");

      for (int i = 0; i < populateArray.length(); i++) {
        JSONObject jsonObject = null;

        jsonObject = populateArray.getJSONObject(i);

        // optString does not throw on a missing key, so such an element still yields an item.
        list.add(new WallpaperItem(jsonObject.optString("img"), jsonObject.optString("name")));
      }


      if (fragment.getContext() != null && fragment.isAdded() && listener != null)
        listener.onLoaded(list);

    } catch (JSONException e) {
      LiveWallpapersFragment.showNoInternetDialogOf(fragment);
    }
  }
}
