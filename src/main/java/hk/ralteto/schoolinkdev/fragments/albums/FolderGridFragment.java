/*
 * Shows album folders in a grid. With folder null it shows the top level fetched from
 * /api/getFolders; otherwise it shows the sub-folders of the given folder. A tapped folder that
 * has sub-folders opens another FolderGridFragment for that folder. A folder with none opens an
 * AlbumGridFragment filtered to it, so the tree is walked one level per fragment. As in the album
 * grid, onViewCreated must find the views before onActivityCreated wires the adapter. The adapter
 * reads folders through a weak reference. Either the grid or the empty-folder text is made visible
 * only after the list has been filled.
 */
package hk.ralteto.schoolinkdev.fragments.albums;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseFragment;
import hk.ralteto.schoolinkdev.helpers.AnimateFirstDisplayListener;
import hk.ralteto.schoolinkdev.models.media.AlbumFolders;
import hk.ralteto.schoolinkdev.network.APIHttpClient;
import hk.ralteto.schoolinkdev.ui.SquareImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FolderGridFragment extends BaseFragment implements AdapterView.OnItemClickListener
{
  /**
   * Null marks the root level; otherwise this fragment lists folder.subFolders.
   */
  public AlbumFolders folder = null;
  /**
   * Holds AlbumFolders and is read by the adapter through foldersRef.
   */
  public List folders = new ArrayList();
  public DisplayImageOptions displayOptions;
  public FolderGridAdapter adapter;
  public TextView noFolderText;
  private final ImageLoader imageLoader = ImageLoader.getInstance();
  public GridView gridView;

  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    if (this.folder == null)
      setTitle(R.string.album_title);
    else
      setTitle(this.folder.getName());

    DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
    builder.cacheInMemory(false);
    builder.cacheOnDisk(true);
    builder.considerExifParams(true);
    this.displayOptions = builder.build();
    this.gridView.setOnItemClickListener(this);

    // Replaces any list assigned before the push, including the one set in onItemClick; for a
    // sub-level, the contents come back from folder.subFolders below.
    this.folders = new ArrayList();

    FolderGridAdapter gridAdapter = new FolderGridAdapter();
    gridAdapter.listener = new AnimateFirstDisplayListener();
    gridAdapter.imageLoader = ImageLoader.getInstance();
    gridAdapter.activityRef = new WeakReference<>(getActivity());
    gridAdapter.foldersRef = new WeakReference<>(this.folders);
    gridAdapter.optionsRef = new WeakReference<>(this.displayOptions);
    this.adapter = gridAdapter;
    this.gridView.setAdapter(this.adapter);

    // Only the root level goes to the network; a sub-level already has its data in memory.
    if (this.folder == null) {
        APIHttpClient.FutureCallback callback = new APIHttpClient.FutureCallback() {
            @Override
            public void onGetData(int statusCode, Object data) {
                JsonObject resObj = (JsonObject)data;
                final List<AlbumFolders> loaded = new ArrayList<>();
                try {
                    // The folder array is nested one level down, as in {"data": {"data": [ ...
                    // ]}}.
                    JsonElement dataElement = resObj.get("data");
                    JSONObject jData = new JSONObject(dataElement.toString());
                    JSONArray folderArray = jData.getJSONArray("data");
                    for ( int i = 0; i < folderArray.length(); i ++){
                        JSONObject o = folderArray.getJSONObject(i);
                        AlbumFolders f = new AlbumFolders();
                        f.folderName = o.getString("folderName");
                        // The image field is read from the "albumCover" key.
                        f.folderImage = o.getString("albumCover");
                        f.folderID = o.getInt("folderID");
                        f.siteID = o.getInt("siteID");
                        // Reads one level of sub-folders; a sub-folder entry's own "subFolders"
                        // key is not read.
                        JSONArray subFolders = o.getJSONArray("subFolders");
                        for(int j = 0; j < subFolders.length(); j ++){
                            JSONObject s = subFolders.getJSONObject(j);
                            AlbumFolders sf = new AlbumFolders();
                            sf.folderName = s.getString("folderName");
                            sf.folderImage = s.getString("albumCover");
                            sf.folderID = s.getInt("folderID");
                            sf.siteID = s.getInt("siteID");
                            f.subFolders.add(sf);
                        }
                        // the grid's list is filled on the main thread, where the adapter reads it
                        loaded.add(f);
                    }
                    // Posted only after the whole array parses; a JSONException anywhere skips it,
                    // so neither list contents nor visibility change.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            folders.addAll(loaded);
                            adapter.notifyDataSetChanged();
                            // The grid is shown only for a non-empty list; otherwise the
                            // empty-folder text is shown instead.
                            if (folders.size() != 0)
                                gridView.setVisibility(View.VISIBLE);
                            else
                                noFolderText.setVisibility(View.VISIBLE);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onException(int statusCode, Exception exception) {
                // Failures are only logged here; no dialog is shown.
                if (exception != null)
                    exception.printStackTrace();
            }
        };
        // Sends an empty form body; the folders request carries no user id.
        APIHttpClient.post("/api/getFolders",new FormBody.Builder().build(),callback);

    }
    else {
        // Copied synchronously on the main thread; the refresh and visibility change are posted to
        // run afterwards.
        this.folders.addAll(this.folder.subFolders);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                if (folders.size() != 0)
                    gridView.setVisibility(View.VISIBLE);
                else
                    noFolderText.setVisibility(View.VISIBLE);
            }
        });
    }

  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return 
      inflater.inflate(R.layout.fragment_album_folder_grid, null);
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    AlbumFolders selectedFolder = (AlbumFolders)this.folders.get(position);
    // Any sub-folders lead one level deeper, and a leaf folder leads to its albums. For example, a
    // folder with 3 sub-folders opens a folder grid of 3 cells.
    if (selectedFolder.subFolders.size() != 0)
    {
      FolderGridFragment folderFragment = new FolderGridFragment();
      folderFragment.folder = selectedFolder;
      folderFragment.folders = selectedFolder.subFolders;
      pushFragment(folderFragment);
    } else {
      AlbumGridFragment albumFragment = new AlbumGridFragment();
      // AlbumGridFragment then sends this folder's folderID with its request and uses the folder's
      // name as its title.
      albumFragment.folders = selectedFolder;
      pushFragment(albumFragment);
    }
  }

  public void onResume()
  {
    super.onResume();
    // Restores the title when returning to this fragment, for example after going back from a
    // deeper level.
    if (this.folder == null)
      setTitle(R.string.album_title);
    else
      setTitle(this.folder.getName());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Runs before onActivityCreated, which dereferences gridView and noFolderText.
    this.gridView = view.findViewById(R.id.albumFolderGrid);
    this.noFolderText = view.findViewById(R.id.noFolder);
  }

  public static class FolderGridAdapter extends BaseAdapter
  {
    public WeakReference<Activity> activityRef;
    public WeakReference<List> foldersRef;
    public ImageLoader imageLoader;
    public AnimateFirstDisplayListener listener;
    public WeakReference<DisplayImageOptions> optionsRef;

    public int getCount()
    {
      // Dereferences the weak reference with no null check, relying on the fragment's folders
      // field keeping the list alive.
      return ((List)this.foldersRef.get()).size();
    }

    public Object getItem(int position)
    {
      // The position is boxed and returned instead of the folder; onItemClick reads the list
      // directly.
      return Integer.valueOf(position);
    }

    public long getItemId(int position)
    {
      return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
      FolderGridFragment.ViewHolder holder;
      // A new cell is inflated and tagged with its holder; recycled cells reuse that holder.
      if (convertView == null) {
        View view = ((Activity)this.activityRef.get()).getLayoutInflater().inflate(R.layout.ui_album_folder_grid_item, null, false);
        holder = new FolderGridFragment.ViewHolder();
        holder.image = view.findViewById(R.id.folderImage);
        holder.name = view.findViewById(R.id.folderName);
        view.setTag(holder);
        convertView = view;
      } else {
        holder = (FolderGridFragment.ViewHolder)convertView.getTag();
      }
      AlbumFolders folder = (AlbumFolders)((List)this.foldersRef.get()).get(position);
      holder.name.setText(folder.getName());
      // folderImage holds the "albumCover" path, which is resolved to a full URL here.
      String imageUrl = APIHttpClient.getAbsoluteUrl(folder.folderImage);

      this.imageLoader.displayImage(imageUrl, holder.image, (DisplayImageOptions)this.optionsRef.get(), this.listener);

      return convertView;
    }
  }

  public static class ViewHolder
  {
    public SquareImageView image;
    public TextView name;
  }
}
