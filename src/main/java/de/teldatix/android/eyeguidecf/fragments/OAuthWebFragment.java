/*
 * Renames page titles ending in " - oauth2"; for example, "Foo - oauth2" becomes "Foo - Login".
 */
package de.teldatix.android.eyeguidecf.fragments;

public abstract class OAuthWebFragment extends CallbackUrlFragment {
    
    @Override
    protected void setPageTitle(String title) {
        if( title != null && title.endsWith(" - oauth2") ) {
            title = title.substring(0, title.length()-"- oauth2".length()) + "- Login";
        }
        super.setPageTitle(title);
    }
    
}
