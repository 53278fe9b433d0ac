/*
 * Lists the user's favourites and starts round-trip planning. doPreload builds the rows from
 * AppContext into loadedRows. onViewReady hands them to the adapter once. While resumed, the
 * fragment is registered as a change listener, and every change, completion or reset rebuilds the
 * whole list. The three buttons appear only for the content kinds shown. initializeRoundTrip asks
 * for a starting entrance, and the computed route comes back through onResult, which puts it on
 * the map and opens the hall map.
 */
package de.teldatix.android.eyeguidecf.favourites;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;
import de.teldatix.android.eyeguidecf.data.loader.entity.person.Person;
import de.teldatix.android.eyeguidecf.db.AppContext;
import de.teldatix.android.eyeguidecf.db.ChangeListener;
import de.teldatix.android.eyeguidecf.db.MapManager;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.favsync.RoundTripDialog;
import de.teldatix.android.eyeguidecf.fragments.BaseFragment2;
import de.teldatix.android.eyeguidecf.g.d.b.query.MapNode;
import de.teldatix.android.eyeguidecf.g.d.b.query.NodesByTypeQuery;
import de.teldatix.android.eyeguidecf.g.d.b.route.PathStep;
import de.teldatix.android.eyeguidecf.modules.data.content.query.RoundTripQuery;
import de.teldatix.android.eyeguidecf.util.UriFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The native favourites list (favoritesHost). With "type=<host>" it lists the favourites of that
 * content kind, otherwise all favourites under a heading per kind. Buttons above the list scan a
 * badge (person favourites), open the favourites calendar (talks) and plan a round trip through
 * the favourite exhibitors' stands.
 */
public class FavouritesListFragment extends BaseFragment2 implements ChangeListener,
    RoundTripDialog.ResultListener, AdapterView.OnItemClickListener {

  /** Map nodes of this type are the entrances a round trip may start from. */
  private static final int ENTRANCE_NODE_TYPE = 96;

  /**
   * Request code that the permission callbacks check. Only this code opens the favourites calendar
   * or shows the denial toast.
   */
  private static final int CALENDAR_PERMISSION_REQUEST = 2;

  /** A list line: a favourite, or with a null id the heading of a content kind. */
  static final class Row {

    /**
     * A null id marks a heading row; isEnabled and onItemClick both rely on this to ignore
     * headings.
     */
    final String id;
    final Class<?> listClass;
    final String title;

    Row( String id, Class<?> listClass, String title ) {

      this.id = id;
      this.listClass = listClass;
      this.title = title;
    }

    /**
     * ArrayAdapter with simple_list_item_1 displays toString, so the title is the text shown in
     * each line.
     */
    @Override
    public String toString() {

      return title;
    }
  }

  private ListView listView;
  private ArrayAdapter<Row> adapter;
  private List<Row> loadedRows;

  /** The content kinds shown: the one of the "type" parameter, or all that have content. */
  private List<Class<?>> getShownClasses() {

    // Without a URI or a "type" parameter, every kind with content is shown. With a type, only the
    // kind whose host equals it is shown, whether or not content is available.
    String type = uri != null ? uri.getQueryParameter( "type" ) : null;
    List<Class<?>> classes = new ArrayList<Class<?>>();
    for( Class<?> listClass : AppContext.getListClasses() ) {
      if( TextUtils.isEmpty( type ) ? AppContext.getInstance().isContentAvailable( listClass )
          : type.equals( AppContext.getListHost( listClass ) ) ) {
        classes.add( listClass );
      }
    }
    return classes;
  }

  private List<Row> loadRows() {

    List<Class<?>> classes = getShownClasses();
    List<Row> rows = new ArrayList<Row>();
    for( Class<?> listClass : classes ) {
      // Each entry holds the favourite's id at index 0 and its title at index 1.
      List<String[]> entries = AppContext.getInstance().getFavouriteEntries( listClass );
      // Headings appear only when more than one kind is shown, and only for kinds that have
      // favourites. For example, with two kinds holding 3 and 0 favourites, the list has 4 rows:
      // one heading and 3 entries.
      if( classes.size() > 1 && !entries.isEmpty() ) {
        rows.add( new Row( null, listClass,
            EyeGuideCFApp.getInstance().getString( AppContext.getListTitle( listClass ) ) ) );
      }
      for( String[] entry : entries ) {
        rows.add( new Row( entry[0], listClass, entry[1] ) );
      }
    }
    return rows;
  }

  private void showRows( List<Row> rows ) {

    // Before createContentView has created the adapter, the rows are dropped.
    if( adapter != null ) {
      adapter.clear();
      adapter.addAll( rows );
    }
  }

  @Override
  protected View createContentView( LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState ) {

    View view = inflater.inflate( R.layout.fragment_favourites_list, container, false );

    List<Class<?>> classes = getShownClasses();
    // The badge button needs both person favourites in the list and the QR-code setting enabled;
    // the other buttons depend only on their kind being shown.
    setupButton( view.findViewById( R.id.fav_list_badge_button ),
        classes.contains( Person.class ) && AppSettings.isPersonFavoritesFromQRCodeEnabled(),
        new BadgeClickListener( this ) );
    setupButton( view.findViewById( R.id.fav_list_calendar_button ), classes.contains( Talk.class ),
        new CalendarPermissionListener( this ) );
    setupButton( view.findViewById( R.id.fav_list_round_trip_button ), classes.contains( Firm.class ),
        new RoundTripClickListener( this ) );

    // Headings report themselves as disabled, so the list neither highlights nor clicks them.
    adapter = new ArrayAdapter<Row>( inflater.getContext(), android.R.layout.simple_list_item_1,
        new ArrayList<Row>() ) {

      @Override
      public boolean isEnabled( int position ) {

        return getItem( position ).id != null;
      }
    };
    listView = (ListView) view.findViewById( R.id.fav_list_listview );
    // The empty view is shown while the adapter holds no rows, for example when no kind has
    // favourites.
    listView.setEmptyView( view.findViewById( R.id.fav_list_empty ) );
    listView.setAdapter( adapter );
    listView.setOnItemClickListener( this );

    return view;
  }

  /**
   * The listener is attached even when the button is hidden; visibility alone keeps it from being
   * tapped.
   */
  private static void setupButton( View button, boolean shown, View.OnClickListener listener ) {

    button.setVisibility( shown ? View.VISIBLE : View.GONE );
    button.setOnClickListener( listener );
  }

  @Override
  protected boolean needsPreload() {

    return true;
  }

  @Override
  protected boolean isLoadingRequired() {

    return true;
  }

  @Override
  protected void doPreload() {

    // Rows are held here until onViewReady can hand them to the adapter.
    loadedRows = loadRows();
  }

  @Override
  protected void onViewReady() {

    // Clearing the field after showing means the preloaded rows are shown only once; later updates
    // come from the change callbacks.
    if( loadedRows != null ) {
      showRows( loadedRows );
      loadedRows = null;
    }
  }

  @Override
  public void onResume() {

    super.onResume();
    // Registering on resume and removing on pause keeps list updates to the time the fragment is
    // in the foreground.
    AppContext.getInstance().addChangeListener( this );
  }

  @Override
  public void onPause() {

    AppContext.getInstance().removeChangeListener( this );
    super.onPause();
  }

  @Override
  public void onChanged( String id, Class<?> dataClass, Integer state ) {

    // All three callbacks ignore their arguments and rebuild the full list.
    showRows( loadRows() );
  }

  @Override
  public void onComplete() {

    showRows( loadRows() );
  }

  @Override
  public void onReset() {

    showRows( loadRows() );
  }

  @Override
  public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {

    Row row = adapter.getItem( position );
    // Heading rows and a missing listener lead to no navigation.
    if( row.id != null && listener != null ) {
      listener.openUri( UriFactory.idUri( AppContext.getListHost( row.listClass ), row.id ) );
    }
  }

  @Override
  public void onPermissionGranted( int requestCode ) {

    if( requestCode == CALENDAR_PERMISSION_REQUEST && listener != null ) {
      listener.openUri( UriFactory.appUri( EyeGuideCFApp.getInstance().favCalendarHost ) );
    }
  }

  @Override
  public void onPermissionDenied( int requestCode ) {

    if( requestCode == CALENDAR_PERMISSION_REQUEST ) {
      Toast.makeText( getContext(), R.string.no_permission_private_talk, Toast.LENGTH_SHORT ).show();
    }
  }

  /**
   * Asks for the entrance the round trip starts from; the choice starts the calculation. Without
   * favourite stands or entrances it only says so.
   */
  static void initializeRoundTrip( FragmentActivity activity, FavouritesListFragment fragment ) {

    // Without an activity, no dialog can be shown, so nothing happens.
    if( activity == null ) {
      return;
    }
    // An empty RoundTripQuery result means there are no favourite stands to visit, so only an
    // information dialog appears.
    if( new RoundTripQuery().loadItems( ContentKind.LIST ).isEmpty() ) {
      new AlertDialog.Builder( activity )
          .setTitle( R.string.round_trip )
          .setMessage( R.string.fav_no_round_trip )
          .setPositiveButton( android.R.string.ok, new DismissListener() )
          .create().show();
      return;
    }
    ArrayList<Item> entrances = new NodesByTypeQuery( ENTRANCE_NODE_TYPE ).loadItems( ContentKind.LIST );
    if( entrances.isEmpty() ) {
      Toast.makeText( activity, R.string.round_trip_failed, Toast.LENGTH_LONG ).show();
      return;
    }
    // The names keep the order of the entrances, so the index the user picks maps back to the same
    // MapNode in RoundTripChoiceListener.
    String[] names = new String[entrances.size()];
    for( int i = 0; i < names.length; i++ ) {
      names[i] = ( (MapNode) entrances.get( i ) ).getName();
    }
    new AlertDialog.Builder( activity )
        .setTitle( R.string.round_trip_start )
        .setItems( names, new RoundTripChoiceListener( entrances, fragment, activity ) )
        .setNegativeButton( android.R.string.cancel, new CancelDismissListener( fragment ) )
        .create().show();
  }

  /** Puts the route on the map and opens the map where it starts. */
  void showRoundTrip( ArrayList<PathStep> route ) {

    // A null or empty route changes nothing on the map.
    if( route == null || route.isEmpty() ) {
      return;
    }
    // The route is put on the map manager first, and then the hall map of the first step's node
    // opens, so the map finds the route at its start.
    MapManager.getInstance().setRoutesAndReset( route );
    if( listener != null ) {
      listener.openUri( UriFactory.idUri( EyeGuideCFApp.getInstance().hallHost, route.get( 0 ).getNode().getMapId() ) );
    }
  }

  @Override
  @SuppressWarnings( "unchecked" )
  public void onResult( RoundTripDialog source, Object result ) {

    // The dialog is closed in every case. An ArrayList result is the route, an Exception shows the
    // failure toast, and any other result is ignored.
    source.dismissAllowingStateLoss();
    if( result instanceof ArrayList ) {
      showRoundTrip( (ArrayList<PathStep>) result );
    }
    else if( result instanceof Exception && getActivity() != null ) {
      Toast.makeText( getActivity(), R.string.round_trip_failed, Toast.LENGTH_LONG ).show();
    }
  }

  @Override
  public void populateMenu( Menu menu ) {

  }

  @Override
  public int getContentId() {

    return 0;
  }
}
