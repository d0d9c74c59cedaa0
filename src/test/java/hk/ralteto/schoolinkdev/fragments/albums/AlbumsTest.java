/*
 * Checks that a teacher can create an album from the album grid, with a name and a picked picture,
 * and then find it in the grid after going back.
 */
package hk.ralteto.schoolinkdev.fragments.albums;

import hk.ralteto.schoolinkdev.StandInServerTest;
import hk.ralteto.schoolinkdev.network.APIHttpClient;
import hk.selnonor.chw.LaunchActivity;
import hk.selnonor.chw.R;

import org.junit.Test;

public class AlbumsTest extends StandInServerTest {

    @Test
    public void aTeacherAddsAnAlbumAndFindsItInTheAlbumGrid() throws Exception {
        // With folders turned off, the Photo albums entry is expected to open AlbumGridFragment
        // directly.
        changeCustomer(customer -> customer.addProperty("albumShowFoldersInApp", false));
        LaunchActivity activity = signedIn("teacher", "teacher123");
        tapMenu(activity, "Photo albums");
        AlbumGridFragment albums = awaitContent(activity, AlbumGridFragment.class);
        await(() -> rowShowing(albums.gridView, "Sports Day 2024") >= 0);
        tapAction(activity, R.id.action_new_album);
        AddAlbumFragment add = awaitContent(activity, AddAlbumFragment.class);
        add.nameEditText.setText("Swimming gala");
        add.getView().findViewById(R.id.chooseAlbumImage).performClick();
        pickPicture(activity, 1);
        await(() -> add.getFilePath() != null);
        add.sendButton.performClick();
        // The test waits for the upload call to end before going back, so the grid reloads after
        // the server holds the new album.
        await(() -> APIHttpClient.getHttpClient().dispatcher().runningCallsCount() == 0);
        activity.onBackPressed();
        AlbumGridFragment after = awaitContent(activity, AlbumGridFragment.class);
        await(() -> rowShowing(after.gridView, "Swimming gala") >= 0);
    }
}
