package hk.ralteto.schoolinkdev.fragments.webview;

import hk.ralteto.schoolinkdev.base.BaseOAuthWebFragment;
import hk.ralteto.schoolinkdev.managers.OAuthManager;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.MobileSideMenu;

/**
 * The web page of a side-menu item the server adds for one user type ("menu"); without the item,
 * the page menuId.
 */
public class CustomMenuPageFragment extends BaseOAuthWebFragment {
    /**
     * Static, so it is shared by every instance; only used when the arguments hold no "menu" item.
     */
    public static int menuId;

    @Override
    public void loadPage(String token) {
        if (token != null) {
            MobileSideMenu menu = (MobileSideMenu) getArguments().getSerializable("menu");
            // A menu item's pageID wins over menuId.
            webView.loadUrl(OAuthManager.getBaseUrl(application) + String.format("/app/customMenuPage?access_token=%s&userID=%d&pageID=%d",
                    token, AppUser.getDefaultUser().userID, menu != null ? menu.pageID : menuId));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobileSideMenu menu = (MobileSideMenu) getArguments().getSerializable("menu");
        // Without a menu item the title is left as it is.
        if (menu != null) setTitle(menu.getTitle());
    }
}
