/*
 * Lists a user's photo albums in a grid, optionally limited to one folder, and opens a photo grid
 * for a tapped album. onViewCreated finds the views, and onActivityCreated then wires an
 * AlbumGridAdapter that reads the same albums list through weak references. onActivityCreated also
 * posts the user id, plus the folder id when one is set, to /api/getAlbums. The response is parsed
 * on the callback thread into a local list. That list is appended to albums on the UI thread
 * before the adapter is told to redraw. The options menu pushes AddAlbumFragment, and a tap pushes
 * PhotosGridFragment with the album as arguments.
 */
package hk.ralteto.schoolinkdev.fragments.albums;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseFragment;
import hk.ralteto.schoolinkdev.helpers.AnimateFirstDisplayListener;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.media.AlbumFolders;
import hk.ralteto.schoolinkdev.models.media.PhotoAlbums;
import hk.ralteto.schoolinkdev.network.APIHttpClient;
import hk.ralteto.schoolinkdev.ui.SquareImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumGridFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Set by FolderGridFragment before this fragment is pushed; null means the title is the
     * generic album title and no folderID is sent.
     */
    public AlbumFolders folders = null;
    /**
     * Holds PhotoAlbums. The adapter's weak reference points at this same instance, so the field
     * must not be reassigned once the adapter exists.
     */
    public ArrayList albums;

    // UI
    public GridView gridView;
    public TextView noAlbumText;

    // Adapters
    public AlbumGridAdapter adapter;

    // Image loading
    public DisplayImageOptions displayOptions;
    final ImageLoader imageLoader = ImageLoader.getInstance();


    @Override
    public void onActivityCreated (Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Without this call, onCreateOptionsMenu and the new-album item would not be used.
        setHasOptionsMenu(true);
        if(this.folders == null) {
            setTitle(R.string.album_title);
        }
        else{
            setTitle(this.folders.getName());
        }

        // A fresh list on each onActivityCreated, so a recreated view starts empty and fetches
        // again.
        this.albums = new ArrayList<>();

        // Configure image loader
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(false);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        this.displayOptions = builder.build();

        // Grid settings
        this.gridView.setOnItemClickListener (this);
        FragmentActivity activity = getActivity();
        AlbumGridAdapter gridAdapter = new AlbumGridAdapter();
        gridAdapter.listener = new AnimateFirstDisplayListener();
        gridAdapter.imageLoader = ImageLoader.getInstance();
        // Weak references only: the fragment's albums and displayOptions fields and the running
        // activity keep the strong references the adapter's get() calls rely on.
        gridAdapter.activityRef = new WeakReference<>(activity);
        gridAdapter.albumsRef = new WeakReference<>(albums);
        gridAdapter.optionsRef = new WeakReference<>(this.displayOptions);
        this.adapter = gridAdapter;
        this.gridView.setAdapter(adapter);

        // Get user, and then albums.
        AppUser user = AppUser.getDefaultUser();
        // userID comes from the default AppUser and is sent as decimal text, for example 42
        // becomes "42".
        FormBody.Builder formBodyBuilder = new FormBody.Builder()
                .add("userID", Integer.toString(user.userID));
        if(folders != null) {
            formBodyBuilder.add("folderID", Integer.toString(folders.folderID));
        }
        FormBody formBody = formBodyBuilder.build();
        APIHttpClient.FutureCallback callback = new APIHttpClient.FutureCallback() {
            @Override
            public void onGetData(int statusCode, Object data) {

                JsonObject resObj = (JsonObject)data;
                // Collected here rather than in albums, so the list the adapter reads is only
                // changed on the UI thread.
                final List<PhotoAlbums> loaded = new ArrayList<>();

                // For any other status, loaded stays empty but the refresh below still runs,
                // adding nothing.
                if( statusCode == 200){

                    String jsonStr = resObj.toString();
                    JSONObject jsonObj = null;
                    try {
                        // The Gson object is turned back into text and re-parsed with org.json; if
                        // that fails, the method returns before any UI update.
                        jsonObj = new JSONObject(jsonStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    try {
                        // Expects a top-level "data" array; each entry must have all eight keys
                        // with the right types.
                        JSONArray arr = jsonObj.getJSONArray("data");

                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject item = arr.getJSONObject(i);

                            // Create model
                            PhotoAlbums pa = new PhotoAlbums();
                            pa.albumID = item.getInt("albumID");
                            pa.albumName = item.getString("albumName");
                            pa.albumLocation = item.getString("albumLocation");
                            pa.createdDate = item.getString("createdDate");
                            pa.albumImage = item.getString("albumImage");
                            pa.coverImage = item.getString("coverImage");
                            pa.accessLevelID = item.getInt("accessLevelID");
                            pa.siteID = item.getInt("siteID");

                            // Kept aside here; the grid's list is filled on the main thread, where
                            // the adapter reads it.
                            loaded.add(pa);
                        }
                    }
                    catch (Exception ex){
                        // A missing key or wrong type stops the loop, but entries parsed before it
                        // are kept; for example, if the third item lacks coverImage, the first two
                        // still appear.
                        ex.printStackTrace();
                    }
                }
                // The parsed albums are added and the grid refreshed together, once parsing is done.
                runOnUiThread (new Runnable() {
                    @Override
                    public void run() {

                        // Refresh table
                        albums.addAll(loaded);
                        // Albums are appended rather than replacing the list, so a second response
                        // on the same list would add duplicates.
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onException(int statusCode, Exception exception) {

                // No progress indicator is open on this screen, so only the dialog and the stack
                // trace follow an exception.
                if(exception != null){
                    UIHelpers.showMessageDialog(getActivity(), R.string.network_error_title, R.string.network_error_message, null);
                    exception.printStackTrace();
                }
            }
        };
        // Posts the form asynchronously; the grid stays empty until onGetData's UI runnable runs.
        APIHttpClient.post("/api/getAlbums", formBody, callback);
    }

    @Override
    public void onResume ()
    {
        super.onResume();
        // Repeats the title logic from onActivityCreated so the title is restored when this
        // fragment becomes visible again.
        if(this.folders == null) {
            setTitle(R.string.album_title);
        }
        else{
            setTitle(this.folders.getName());
        }
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Runs before onActivityCreated, which needs gridView to be non-null.
        this.gridView = view.findViewById (R.id.albumGrid);
        this.noAlbumText = view.findViewById (R.id.noAlbum);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate (R.layout.fragment_album_grid, null);
    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        // Clears items from the activity or earlier fragments, so only the album_list items show.
        menu.clear();
        inflater.inflate(R.menu.album_list, menu);

    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {

        if(item.getItemId() == R.id.action_new_album)
        {
            // Push create album fragment
            pushFragment(new AddAlbumFragment());

        }
        // Returns the superclass result even after pushing AddAlbumFragment, rather than reporting
        // the click as consumed.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick (AdapterView<?> parent, View view, int position, long id) {

        // Push accordingly.
        PhotoAlbums album = (PhotoAlbums)this.albums.get(position);
        // The position indexes albums directly because the adapter shows the list in its own
        // order; toBundle carries the tapped album to the photo grid.
        PhotosGridFragment pgf = new PhotosGridFragment();
        pgf.setArguments(album.toBundle());
        this.pushFragment(pgf);
    }



    // ------------------------------------- CELL ADAPTER ------------------------------------------


    public static class AlbumGridAdapter extends BaseAdapter {

        /**
         * Untyped weak references; each use casts get() to List, Activity or DisplayImageOptions.
         */
        public WeakReference albumsRef, activityRef, optionsRef;
        public ImageLoader imageLoader;
        public AnimateFirstDisplayListener listener;

        /**
         * Zero until the first response is added, so an empty grid is drawn until then.
         */
        @Override
        public int getCount () { return ((List)this.albumsRef.get()).size();}

        /**
         * Returns the position rather than the album; onItemClick reads the list itself.
         */
        @Override
        public Object getItem (int position) {return position;}

        @Override
        public long getItemId (int position) { return position;}

        @Override
        public View getView (int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = convertView;
            // A holder is made only for a newly inflated cell; recycled cells reuse it from the
            // view tag and skip findViewById.
            if(convertView == null){

                LayoutInflater inflater = ((Activity)this.activityRef.get()).getLayoutInflater();
                view = inflater.inflate(R.layout.ui_album_grid_item, null, false);
                holder = new ViewHolder();
                holder.image = view.findViewById(R.id.albumImage);
                holder.name = view.findViewById((R.id.albumName));
                view.setTag(holder);
            }
            else{
                holder = (ViewHolder)view.getTag();
            }

            // Feed holder with data
            PhotoAlbums album = ((List<PhotoAlbums>)this.albumsRef.get()).get(position);
            holder.name.setText(album.getAlbumName());

            // The cell shows coverImage, resolved from a relative path to a full URL, not
            // albumImage.
            String strUrl = APIHttpClient.getAbsoluteUrl(album.coverImage);
            // The listener animates an image only on its first display, not when recycled cells
            // redraw it.
            this.imageLoader.displayImage(strUrl, holder.image, (DisplayImageOptions) optionsRef.get(), this.listener);

            return  view;
        }
    }

    public static class ViewHolder {
        public TextView name;
        public SquareImageView image;
    }

}
