/*
 * Keeps the state of one filtered, sorted list (a filter Choice, a text filter and a sort order)
 * and turns it into background loads. Most state changes (setSearchText, applyConfig, setSortMode,
 * clearing or setting text when the request handles text itself) go through reloadList. reloadList
 * asks the subclass's createRequest for a SearchFlag, tells the ViewHost, and starts a LoadTask.
 * Only one task is tracked in loadingTask, and starting another cancels it. When the request
 * cannot apply text itself, setAlphaFilter runs a FilterTask over the ready result and stores the
 * output in cachedResult, which getCurrentResult then returns. saveState writes the state as JSON
 * and setSearchText reads it back, with saveExtras and loadExtras carrying subclass fields.
 */
package de.teldatix.android.eyeguidecf.search;

import android.net.Uri;
import android.os.AsyncTask;
import android.view.Menu;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.adapter.SectionedAdapter;
import de.teldatix.android.eyeguidecf.core.list.filter.Choice;
import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;
import de.teldatix.android.eyeguidecf.adapter.sort.SearchFlag;
import de.teldatix.android.eyeguidecf.guide2015.view.listitem.ItemFactory;

import common.util.text.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

abstract class BaseListController implements ListController {
	
	protected final Uri baseUri;
	
	/**
	 * Null means no user filter. getFilterConfig then falls back to createDefaultFilter, and
	 * setSearchText stores an empty Choice as null.
	 */
	protected Choice filter;
	/**
	 * Null or empty means no text filter. getEmptyMessage and getCurrentResult branch on it.
	 */
	protected String alphaFilter;
	protected SortOrder sortMode;
	protected ViewHost listener; 
	
	/**
	 * The current request, or null for "no result". reloadList sets it, and errors and resetState
	 * clear it.
	 */
	protected SearchFlag result;
	/**
	 * The single task that may still be running. Both tasks clear it in onPostExecute, and
	 * cancelLoading clears it too.
	 */
	protected AsyncTask<?, ?, ?> loadingTask;
	/**
	 * Output of a text-filtered load. getCurrentResult returns it instead of the request's own
	 * results when isAlphaSupported is false.
	 */
	protected SectionedAdapter cachedResult;
	
	protected BaseListController(Uri baseUri, ViewHost listener) {
		this(baseUri, listener, AppSettings.sortOrder);
	}
	
	protected BaseListController(Uri baseUri, ViewHost listener, SortOrder sort) {
		this.baseUri = baseUri;
		this.filter = null;
		this.result = null;
		this.listener = listener;
		
		this.sortMode = sort;
		this.alphaFilter = null;
		this.cachedResult = null;
	}
	
	/**
	 * Cancels the previous task first. A cancelled AsyncTask gets onCancelled instead of
	 * onPostExecute, so an older load cannot overwrite fields after a newer one starts.
	 */
	protected void startTask(AsyncTask<Object, Object, Object> task) {
	    cancelLoading();

	    // The empty argument array is fine because neither task reads its args.
	    EyeGuideCFApp.getInstance().executeTask(task, new Object[0]);
		loadingTask = task;
	}	

	@Override
	public void setSearchText(String text) {
	    // The text is expected to be a JSON state as written by saveState. If parsing,
	    // Choice.fromJson or loadExtras throws, the list reloads with no filter and no text filter
	    // but keeps the current sortMode.
	    resetState();
	    
	    try {
    		JSONObject state = new JSONObject(text);
    		
    		Choice c = Choice.fromJson(state);
    		// An empty Choice is stored as null so hasFilter and saveState treat it as absent.
    		filter = (c == null || c.isEmpty()) ? null : c;
    		alphaFilter = state.optString("alphaFilter", null);
    		String mode = state.optString("sortMode", null);
    		// A missing sortMode key leaves the current sort order in place.
    		if (mode != null) {
    			sortMode = SortOrder.parse(mode, AppSettings.sortOrder);
    		}
    		cachedResult = null;
    		// Runs before reloadList so subclass fields are set when createRequest is called.
    		loadExtras(state);
    		
    		reloadList();
	    } catch (Exception e) {
	        // could not be decoded
	        AppLogger.logErrorFor(BaseListController.class, e);
	        filter = null;
	        alphaFilter = null;
	        cachedResult = null;
	        
	        reloadList();
	    }
	}
	
	/**
	 * Leaves filter and sortMode untouched and does not cancel a running task.
	 */
	public void resetState() {
	    alphaFilter = null;
	    result = null;
	    cachedResult = null;
	}
	
	@Override
	public boolean acceptsQuery(String query) {
		return false;
	}

	@Override
	public SortOrder[] getSortModes() {
		// With a single mode, getNextSortMode returns the current one, so cycleSortMode does
		// nothing.
		return new SortOrder[] { AppSettings.sortOrder };
	}
	
	@Override
	public String getEmptyMessage() {
		// Picks "search_no_result" when a text filter is set and "no_entries" otherwise.
		if(!StringUtils.isEmpty(alphaFilter)) {
			return EyeGuideCFApp.getInstance().getString(R.string.search_no_result);	
		} 
		else {
			return EyeGuideCFApp.getInstance().getString(R.string.no_entries);	
		}
	}

	@Override
	public void cancelLoading() {
	    if (loadingTask != null) {
	        // cancel(false) does not interrupt doInBackground. The work may finish, but its result
	        // is not delivered to onPostExecute.
	        loadingTask.cancel(false);
	        loadingTask = null;
	    }
	}

	protected abstract Choice createDefaultFilter();
	
	@Override
	public Choice getFilterConfig() {
		// When no filter is set, a fresh default is built on each call and not stored.
		return (filter == null) ? createDefaultFilter() : filter;
	}
	
	@Override
	public final void clearAlphaFilter() {
		// Passing "" sends clearing through the same reload-or-restore logic as any other text.
		setAlphaFilter("");
	}

	@Override
	public Uri getMenuUri(int code) {
		return null;
	}

	@Override
	public void updateMenu(Menu menu) { }
	
	@Override
	public void refresh() { }

	@Override
	public String getTitle() {
		return null;
	}
	
	@Override
	public void onResume() { }

	@Override
	public String saveState() {
		// Starts from the filter's JSON when a non-empty filter exists. A JSONException from this
		// method or from saveExtras makes it return null.
		JSONObject state = null;
		try {
			if (filter != null && !filter.isEmpty()) {
			    state = filter.toJson();
			} else {
				state = new JSONObject();
			}
			if (!StringUtils.isEmpty(alphaFilter)) {
			    state.put("alphaFilter", alphaFilter);
			}
			// sortMode is always written so setSearchText can restore it.
			state.put("sortMode", sortMode.toString());
			
			saveExtras(state);
			
			return (state.length() > 0) ? state.toString() : null;

		} catch (JSONException e) {
			AppLogger.logErrorFor(BaseListController.class, e);
		}
		
		return null;
	}
	
	/**
	 * Adds subclass fields to the state. A JSONException thrown here aborts the whole save.
	 */
	protected abstract void saveExtras(JSONObject state) throws JSONException;

	@Override
	public final SortOrder getNextSortMode() {
	  SortOrder[] sortModes = getSortModes();
	  if(sortModes.length < 2) {
	    return sortMode;
	  }
	  int index;
	  
	  for(index = 0; index < sortModes.length; index++) {
	    if(sortModes[index] == sortMode){
	      index++;
	      break;
	    }
	  }
	  
	  return sortModes[(index < sortModes.length) ? index : 0];
	}
	
	
	@Override
	public void reloadList() {
	    try { 
		// When createRequest throws, the error goes to onError, result is set to null and no new
		// task starts.
		result = createRequest(filter, sortMode, alphaFilter);
	    } catch (Exception e) {
	        if (listener != null) {
	            listener.onError(e);
	        }
	        result = null; 
	        return;
	    }
	    result.setActive(true);
		if(listener != null) {
			// The host learns a full load has begun. onDataLoaded follows later from LoadTask.
			listener.onResult(FilterMode.DEFAULT);
		}
		
		// The task receives the request and the text filter at this moment, so later field changes
		// do not affect it.
		startTask(new LoadTask(result, alphaFilter));
	}

	/**
	 * True when either the text filter or the filter Choice is non-empty.
	 */
	protected boolean hasFilter() {
		if (!StringUtils.isEmpty(alphaFilter)) {
			return true;
		}
		return !(filter == null || filter.isEmpty());
	}

	@Override
	public final String getAlphaFilter() {
		return alphaFilter;
	}

	@Override
	public final SectionedAdapter getCurrentResult() {
		// Returns null until the request is ready. With no text, or when the request applies text
		// itself, results come from the request. Otherwise cachedResult is returned, which may
		// still be null while filtering runs.
		if (result != null && result.isReady()) {
			if (StringUtils.isEmpty(alphaFilter) || isAlphaSupported()) {
			    return result.getResults(getResultProvider());
			}
			return cachedResult;
		}
		return null;
	}
	
	protected ItemFactory getResultProvider() {
	    return null;
	}
	
	@Override
	public final void cycleSortMode() {
	  SortOrder newMode = getNextSortMode();
	  // Skips the reload when the next mode equals the current one, for example when only one mode
	  // exists.
	  if(sortMode != newMode) {
	    setSortMode(newMode);
	  }
	}
	
	/**
	 * Loads a request off the UI thread. When a query is given, the filtered set is returned
	 * instead of the plain results.
	 */
	protected final class LoadTask extends AsyncTask<Object, Object, Object> {
	    private final String query;
	    private SearchFlag source;
	    
	    public LoadTask(SearchFlag source, String q) {
	        this.source = source;
	        this.query = q;
	    }
	    
        @Override
        protected Object doInBackground(Object... args) {
            AppLogger.logSourced(BaseListController.class, "loader"); 
            try {
                SectionedAdapter result = source.getResults(getResultProvider());

                if (!StringUtils.isEmpty(query)) {
                    return source.filter(query);
                } else {
                    return result;
                }
            } catch (Exception e) {
                AppLogger.logException(e);
                // The exception is returned as a value so onPostExecute, on the UI thread, can
                // pass it to the listener.
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object data) {
            loadingTask = null;
            if (data instanceof SectionedAdapter) {
                if (!StringUtils.isEmpty(query)) {
                    // Only filtered loads are cached. Unfiltered results are read from result by
                    // getCurrentResult.
                    cachedResult = (SectionedAdapter) data;
                }
                
                if (listener != null) {
                    listener.onDataLoaded();
                }
            } else if (data instanceof Exception) {
                if (listener != null) {
                    listener.onError((Exception) data);
                }

                // set current state to 'no result'
                result = null;
            } else {
                // Any other value, such as null, is only logged, and the listener is not called.
                AppLogger.logError("shouldn't be here, result = " + ((data != null) ? data.toString() : "(null)"));
            }
        }
	    
	}
	
	/**
	 * Filters an already ready request off the UI thread. setAlphaFilter uses it when the request
	 * cannot apply text itself.
	 */
	private final class FilterTask extends AsyncTask<Object, Object, Object> {
        private SearchFlag filterSource;
        private final String query;
        
        public FilterTask(SearchFlag source, String q) {
            filterSource = source;
            this.query = q;
        }

        @Override
        protected Object doInBackground(Object... args) {
            try {
                return filterSource.filter(query);
            } catch (Exception e) {
                AppLogger.logException(e);
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object data) {
            loadingTask = null;
            // A cancelled task stops here without touching cachedResult or the listener.
            if (isCancelled()) {
                AppLogger.logInfo("cancelled");
                return;
            }
            if (data instanceof SectionedAdapter) {
                cachedResult = (SectionedAdapter) data;

                if (listener != null) {
                    listener.onDataLoaded();
                }
            } else if (data instanceof Exception) {
                if (listener != null) {
                    listener.onError((Exception) data);
                }

                // set current state to 'no result'
                result = null;
            }
        }
	    
	}
	
    protected abstract boolean isAlphaSupported();
    
    @Override
	public final void setAlphaFilter(String text) {
		alphaFilter = text;
		
		if (result == null || !result.isReady() || isAlphaSupported()) {
		    reloadList();
		} else {
			if (!StringUtils.isEmpty(alphaFilter)) {
			    if (listener != null) {
			        listener.onResult(FilterMode.ALPHA_FILTER);			    
			    }
			    
                // creating the new list
			    startTask(new FilterTask(result, alphaFilter));
			} else {
				// Normalises "" to null so later empty checks and saveState see no text filter.
				alphaFilter = null;
				cachedResult = null;
				if (listener != null) {
					listener.onDataLoaded();
				}
			}
		}
	}
	
	/**
	 * Always reloads, even when the mode is unchanged.
	 */
	public final void setSortMode(SortOrder newMode) {
	  sortMode = newMode;	
	  reloadList();
	}

    @Override
    public void applyConfig(Choice sc) {
	    // Unlike setSearchText, sc is stored as given, even when it is empty. The text filter and
	    // cache are dropped.
	    filter = sc;
	    alphaFilter = null;
	    cachedResult = null;
	    
	    reloadList();
    }

    /**
     * Receives the full current state. Anything thrown is caught by reloadList and sent to
     * onError.
     */
    protected abstract SearchFlag createRequest(Choice filter, SortOrder mode, String alphaFilter) throws Exception;

    protected abstract void loadExtras(JSONObject json);

}
