/*
 * Shows a dialog where the user picks filter values for a content class, then hands the result to
 * a ThemeFilterListener as a Choice. onStart shows the progress page and runs FilterLoadTask. That
 * task wraps each top-level item in a PersonListBuilder, then builds either an HTML page in the
 * WebView or native rows in mainLayout. SublistLoadTask lists one item's children. Aggregate
 * children push the current item on subListStack, so the OK button (labelled Back) walks back up
 * one level at a time. setSource and setInitialTheme must be called before the dialog starts,
 * because the tasks read node and singleItem.
 */
package de.teldatix.android.eyeguidecf.themefilter;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.adapter.SectionedAdapter;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.core.list.filter.Choice;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.FilterTerm;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentLoader;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentNode;
import de.teldatix.android.eyeguidecf.guide2015.view.IndexableListView;
import de.teldatix.android.eyeguidecf.guide2015.view.ViewFinder;
import de.teldatix.android.eyeguidecf.guide2015.view.listitem.BaseItemView;
import de.teldatix.android.eyeguidecf.guide2015.view.listitem.ItemFactory;
import de.teldatix.android.eyeguidecf.util.FontUtils;
import de.teldatix.android.eyeguidecf.util.UriFactory;
import de.teldatix.android.eyeguidecf.util.WebViewSetup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public final class ThemeFilterDialog extends Dialog implements View.OnClickListener, ItemFactory.OnItemBoundListener,
		ThemeSelectRow.SelectionValidator {

	/**
	 * Records which page is visible. The OK button branches on it.
	 */
	enum ViewState {
		PROGRESS, MAIN, SUBLIST
	};

	public interface ThemeFilterListener {

		void onSelectionDone(Choice section);
	}

	private LinearLayout mainLayout;

	/**
	 * Parents of nested sublists opened through aggregate items. Each OK press in SUBLIST pops one
	 * and reloads it.
	 */
	Stack<PersonListBuilder> subListStack = new Stack<PersonListBuilder>();

	/**
	 * source to get content data for initialization
	 */
	ContentNode node;

	private View progressPage, mainPage;

	private View sublistPage;

	private WebView webView;

	private View buttonBar;

	Button okButton;

	private Button cancelButton, resetButton;

	private ViewState state;

	/**
	 * Taken from the preset in initialize. It is passed to every loader call, and buildSelection
	 * copies it back.
	 */
	List<String> preselectedIds;

	private Choice preset;

	private ArrayList<PersonListBuilder> mainItems;

	private ArrayList<ThemeInfoRow> mainRows;

	private ArrayList<TextInputRow> textInputRows;

	private ArrayList<ThemeCheckRow> checkRows;

	private IndexableListView sublistView;

	/**
	 * target content type to select
	 */
	Class themeClass;

	/**
	 * Chooses between the HTML page in webView and the native rows in mainPage. It is set only in
	 * initialize.
	 */
	boolean useWebView = false;

	/**
	 * Maps theme ids to element ids: "theme<i>" for main themes and "theme<i>_<j>" for their
	 * children. OK uses the main-theme ids to query the page.
	 */
	Map<String, String> themeIdToTag;

	ThemeFilterListener listener;

	/**
	 * single theme item for direct display of sublist
	 */
	private ContentNode singleItem;

	/**
	 * maximum number of selectable answers
	 */
	int maxAnswers;

	public ThemeFilterDialog(Context context, Class clazz, ThemeFilterListener listener, Choice filterTerms) {
		super(context);
		initialize(clazz, listener, filterTerms);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public void onClick(View v) {
		// On the web-view path, one JavaScript query runs per main theme, and only the last
		// callback is flagged. Neither dismiss nor the listener is called here; the
		// SelectedIdsCallback objects receive the results.
		if (v.equals(okButton)) {
			switch (state) {
			case MAIN:
				if (useWebView && themeIdToTag != null) {
					for (int i = 0; i < mainItems.size(); i++) {
						PersonListBuilder theme = mainItems.get(i);
						boolean isLast = i == (mainItems.size() - 1);
						String tag = themeIdToTag.get(theme.getId());
						// evaluateJavascript needs API 19, which is why the method carries the
						// KITKAT target annotation.
						webView.evaluateJavascript("getAllSelectedIds('" + tag + "')", new SelectedIdsCallback(this,
								theme, isLast));
					}
					break;
				}
				dismiss();
				if (listener != null) {
					listener.onSelectionDone(buildSelection());
				}
				break;
			case SUBLIST:
				// A non-empty stack means a nested level: pop the parent and reload its list.
				// Otherwise a single-theme dialog finishes, and a normal dialog returns to the
				// main page.
				if (!subListStack.isEmpty()) {
					PersonListBuilder parent = subListStack.pop();
					new SublistLoadTask(parent, themeClass).execute();
				}
				else if (singleItem != null) {
					dismiss();
					if (listener != null) {
						listener.onSelectionDone(buildSelection());
					}
				}
				else {
					showState(ViewState.MAIN);
				}
				break;
			}
		}
		else if (v.equals(resetButton) && sublistPage.getVisibility() == View.VISIBLE) {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			ArrayList<PersonListBuilder> subItems = (ArrayList) resetButton.getTag();
			for (PersonListBuilder item : subItems) {
				item.resetSelection();
				((BaseAdapter) sublistView.getAdapter()).notifyDataSetChanged();
			}
		}
		else if (v.equals(cancelButton)) {
			// Closes without calling the listener.
			cancel();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.dialog_theme_filter, null);
		setContentView(view);
		final Window win = getWindow();
		win.setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// In kiosk mode the system bars are hidden as well, using sticky layout flags plus
		// immersive mode.
		if (AppSettings.isKioskTimeoutSet()) {
			win.addFlags(LayoutParams.FLAG_FULLSCREEN);
			win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE);
		}

		progressPage = findViewById(R.id.dialog_theme_filter_progress_page);
		FontUtils.applyFont(progressPage);

		mainPage = findViewById(R.id.dialog_theme_filter_main_page);
		FontUtils.applyFont(mainPage);
		mainLayout = (LinearLayout) findViewById(R.id.dialog_theme_filter_main_page_layout);

		sublistPage = ViewFinder.findView(view, R.id.dialog_theme_filter_sublist_layout);
		FontUtils.applyFont(sublistPage);
		sublistView = (IndexableListView) findViewById(R.id.dialog_theme_filter_sub_themes_list);
		resetButton = ViewFinder.findButton(view, R.id.dialog_theme_filter_sublist_reset_button, this);

		webView = (WebView) findViewById(R.id.dialog_theme_filter_webview);
		WebViewSetup.configure(webView);

		buttonBar = findViewById(R.id.dialog_theme_filter_buttons);
		FontUtils.applyFont(buttonBar);
		okButton = ViewFinder.findButton(view, R.id.dialog_theme_filter_button_ok, this);
		cancelButton = ViewFinder.findButton(view, R.id.dialog_theme_filter_button_cancel, this);

		// The dialog stays uncancelable while loading. Showing MAIN, or a failed load, turns
		// cancelling back on.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		setTitle(EyeGuideCFApp.getInstance().getString(R.string.filter_text));

	}

	@Override
	public void onStart() {
		super.onStart();

		// The progress page stays visible until FilterLoadTask's onPostExecute switches pages.
		showState(ViewState.PROGRESS);

		// The task takes no parameters; it reads the dialog's fields directly.
		Object[] params = new Object[0];
		EyeGuideCFApp.getInstance().executeTask(new FilterLoadTask(), params);
	}

	final void showMaxAnswersError() {
		String msg = getContext().getString(R.string.mm_max_answers, this.maxAnswers);
		Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Sets state first, hides every page that does not belong to the target, then shows the
	 * target. MAIN and SUBLIST fade in over 500 ms; PROGRESS appears at once.
	 */
	final void showState(ViewState target) {
		final View targetView = viewForState(target);
		state = target;
		switch (target) {
		case PROGRESS:
			mainPage.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
			buttonBar.setVisibility(View.GONE);
			sublistPage.setVisibility(View.GONE);
			break;
		case MAIN:
			setCancelable(true);
			// Hides whichever of mainPage or webView is not in use; viewForState shows the other
			// one.
			if (useWebView) {
				mainPage.setVisibility(View.GONE);
			}
			else {
				webView.setVisibility(View.GONE);
			}
			sublistPage.setVisibility((View.GONE));
			buttonBar.setVisibility(View.VISIBLE);
			progressPage.setVisibility(View.GONE);
			// Runs on every return to the main page, for example after leaving a sublist.
			for (ThemeInfoRow row : mainRows)
				row.reset();
			cancelButton.setVisibility(View.VISIBLE);
			cancelButton.setText(EyeGuideCFApp.getInstance().getString(R.string.cancel_text));
			okButton.setText(EyeGuideCFApp.getInstance().getString(R.string.ok_text));
			// Detaches the sublist adapter so no stale list stays bound.
			sublistView.setAdapter(null);
			break;
		case SUBLIST:
			mainPage.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
			buttonBar.setVisibility(View.VISIBLE);
			progressPage.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);

			// Matches the onClick branches. The button reads Back whenever OK would go up a level,
			// and OK only at the top of a single-theme dialog.
			if (singleItem == null || !subListStack.isEmpty()) {
				okButton.setText(EyeGuideCFApp.getInstance().getString(R.string.back_text));
			}
			else {
				okButton.setText(EyeGuideCFApp.getInstance().getString(R.string.ok_text));
			}
			break;
		}

		if (state != ViewState.PROGRESS) {
			targetView.setVisibility(View.VISIBLE);
			targetView.setAlpha(0.0f);
			targetView.animate().setDuration(500).alpha(1.0f);
		}
		else {
			targetView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Must be called before the dialog starts, because both load tasks read node in the
	 * background.
	 */
	public void setSource(final ContentNode node) {
		this.node = node;
	}

	/**
	 * A selectionLimit of 0 or less disables the answer-count checks.
	 */
	public void setInitialTheme(final ContentNode theme, int selectionLimit) {
		this.singleItem = theme;
		this.maxAnswers = selectionLimit;
	}

	private final class FilterLoadTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {

			try {
				// Filled on the worker thread. UI code reads it only from onPostExecute onward.
				mainItems = new ArrayList<PersonListBuilder>();
				ArrayList<Item> target = null;
				if (singleItem != null) {
					target = new ArrayList<Item>();
					target.add(singleItem);
				}
				else {
					ContentLoader loader = new ContentLoader(themeClass, preselectedIds);
					target = loader.load(ContentKind.LIST);
				}
				if (target != null && target.size() > 0) {
					Collection<String> value;
					String theme;
					for (final Item item : target) {
						value = null;
						theme = null;
						// Earlier values and themes are looked up by item title, so titles must
						// match those stored in the Choice.
						if (preset != null) {
							value = preset.getValues(item.getTitle());
							theme = preset.getThemeFor(item.getTitle());

						}
						PersonListBuilder main = PersonListBuilder.create(item, value, theme);
						if (useWebView) {
							// In web-view mode the sublists are loaded up front, because the HTML
							// lists every child at once.
							main.loadSublist(preselectedIds, node, themeClass);
						}
						mainItems.add(main);
					}
				}
				// Success is signalled by TRUE. An exception is returned instead of thrown, so
				// onPostExecute can log it on the UI thread.
				return Boolean.TRUE;
			}
			catch (Exception e) {
				return e;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// On failure the progress page stays up; the user can only cancel.
			if (result instanceof Exception) {
				AppLogger.logErrorFor(ThemeFilterDialog.class, (Exception) result);
				setCancelable(true);
			}
			else if (result instanceof Boolean && result.equals(Boolean.TRUE)) {

				mainRows = new ArrayList<ThemeInfoRow>();
				if (useWebView) {
					themeIdToTag = new HashMap<String, String>();
					String html = StorageManager.INSTANCE.readFileText("filter_template.html");
					StringBuilder content = new StringBuilder();
					for (int i = 0; i < mainItems.size(); i++) {
						PersonListBuilder theme = mainItems.get(i);
						// Example: the third child of the second main theme gets the id
						// "theme1_2". Selected children also get the filterActiveItem class.
						String tag = "theme" + (i);
						themeIdToTag.put(theme.getId(), tag);
						content.append("<h4>").append(theme.getTitle()).append("</h4>");
						content.append("<ul id=\"").append(tag).append("\" class=\"filterList\">");
						List<PersonListBuilder> subThemes = theme.loadSublist(preselectedIds, node, themeClass);
						for (int j = 0; j < subThemes.size(); j++) {
							PersonListBuilder subTheme = subThemes.get(j);
							tag = "theme" + i + "_" + j;
							themeIdToTag.put(subTheme.getId(), tag);
							content.append("<li id=\"").append(tag).append("\" class=\"filterItem")
									.append(subTheme.selected ? " filterActiveItem" : "")
									.append("\"><a class=\"filterToggle\" href=\"#toggle\">").append(subTheme.getTitle())
									.append("</a></li>");
						}
						content.append("</ul>");
					}
					// Fills the template's title and content placeholders.
					html = html.replaceAll("\\$\\{TITLE\\}", EyeGuideCFApp.getInstance().getString(R.string.filter_text));
					html = html.replaceAll("\\$\\{CONTENT\\}", content.toString());
					webView.loadDataWithBaseURL(UriFactory.fileUri("").toString(), html, "text/html", "UTF-8", null);
					showState(ViewState.MAIN);
				}
				else {
					FilterAdapterDelegate delegate = new FilterAdapterDelegate();
					LayoutInflater inflater = (LayoutInflater) EyeGuideCFApp.getInstance().getApplicationContext()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// The views and row lists are cleared first, because onStart runs
					// FilterLoadTask again each time the dialog is shown.
					mainLayout.removeAllViews();
					textInputRows.clear();
					checkRows.clear();
					for (PersonListBuilder theme : mainItems) {
						addThemeRow(delegate, inflater, theme);
					}
					if (preset != null) {
						// Each term's key is a string resource id used as the row label. bindEntry
						// keeps the entry so buildSelection can write the edited text back.
						for (Map.Entry<Integer, FilterTerm> entry : preset.getTerms()) {
							TextInputRow row = addTextInputRow(delegate, inflater, EyeGuideCFApp.getInstance()
									.getString(entry.getKey()), entry.getValue().getDefaultValue());
							row.bindEntry(entry);
							textInputRows.add(row);
						}
						for (Match match : preset.getMatches()) {
							ThemeCheckRow row = addCheckRow(delegate, inflater, match.getId(), match.isSelected());
							checkRows.add(row);
						}
					}

					// With a single theme the main page is skipped. Progress stays up while that
					// item's sublist loads, which then opens the sublist page.
					if (singleItem != null) {
						showState(ViewState.PROGRESS);
						new SublistLoadTask(mainItems.get(0), themeClass).execute();
					}
					else {
						showState(ViewState.MAIN);
					}
					FontUtils.applyFont(mainPage);
				}
			}

		}
	}

	/**
	 * Loads the children of one PersonListBuilder off the UI thread, then installs them in
	 * sublistView with a click handler.
	 */
	final class SublistLoadTask extends AsyncTask<Object, Object, List<Item>> {

		PersonListBuilder item;

		Class themeType;

		SublistLoadTask(PersonListBuilder item, Class themeType) {
			this.item = item;
			this.themeType = themeType;
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		protected List<Item> doInBackground(Object... params) {
			// The double cast views the builder list as a List<Item> for the adapter.
			return (List<Item>) (List) item.loadSublist(preselectedIds, node, themeType);
		}

		@Override
		protected void onPostExecute(List<Item> subItems) {
			// Kept for the reset button, which clears these items' selections.
			resetButton.setTag(subItems);
			FilterAdapterDelegate delegate = new FilterAdapterDelegate();
			// Gives every bound ThemeSelectRow this dialog as its validator.
			delegate.setOnItemBoundListener(ThemeFilterDialog.this);
			sublistView.setAdapter(new SectionedAdapter(delegate, subItems, 1));
			sublistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Object clicked = parent.getItemAtPosition(position);
					if (clicked instanceof PersonListBuilder) {
						PersonListBuilder clickedItem = (PersonListBuilder) clicked;
						// A term with flag 512 opens a nested level instead of toggling. The
						// current item is pushed so Back can return to it.
						boolean isAggregate = clickedItem.getFilterTerm().hasFlag(512);
						if (isAggregate) {
							showState(ViewState.PROGRESS);
							subListStack.push(item);
							new SublistLoadTask(clickedItem, themeType).execute();
						}
						else {
							// The limit is checked only when turning an item on; turning one off
							// is always allowed.
							if (!clickedItem.selected && maxAnswers > 0) {
								List<String> value = Choice.selectedValuesOf(clickedItem.getFilterTerm());
								if (countSelectedAnswers(value) > maxAnswers) {
									showMaxAnswersError();
									return;
								}
							}
							clickedItem.selected = !clickedItem.selected;
							((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
						}
					}
				}
			});
			FontUtils.applyFont(sublistPage);
			showState(ViewState.SUBLIST);
		}
	}

	/**
	 * Sums the selected values of every main item, then adds extra. Example: main items with 2 and
	 * 1 selected values plus extra of size 1 give 4, which maxAnswers 3 rejects.
	 */
	private int countSelectedAnswers(List<String> extra) {
		int counter = 0;
		for (PersonListBuilder theme : mainItems) {
			List<String> selected = theme.getSelectedValues();
			if (selected != null && selected.size() > 0) {
				counter += selected.size();
			}
		}
		return counter + extra.size();
	}

	@Override
	public boolean validate(ThemeSelectRow target, List<String> selectedValues) {
		if (maxAnswers > 0 && selectedValues != null) {
			if (countSelectedAnswers(selectedValues) > maxAnswers) {
				showMaxAnswersError();
				return false;
			}
		}
		return true;
	}

	@Override
	public void onItemBound(BaseItemView holder, View view, Item content) {
		if (holder instanceof ThemeSelectRow) {
			ThemeSelectRow row = (ThemeSelectRow) holder;
			row.setValidator(this);
		}
	}

	/**
	 * The preset's own content class, when present, overrides contentType. The row lists are
	 * created here so FilterLoadTask can clear them.
	 */
	public void initialize(Class contentType, ThemeFilterListener listener, Choice filterTerms) {
		this.textInputRows = new ArrayList<TextInputRow>();
		this.checkRows = new ArrayList<ThemeCheckRow>();
		if (filterTerms != null && filterTerms.getContentClass() != null)
			this.themeClass = filterTerms.getContentClass();
		else
			this.themeClass = contentType;
		this.listener = listener;
		this.preset = filterTerms;
		this.preselectedIds = filterTerms != null ? filterTerms.getPreselectedIds() : null;
		final String webHtml = "";
		if (contentType == Talk.class && !TextUtils.isEmpty(webHtml) && Build.VERSION.SDK_INT >= 19) {
			this.useWebView = true;
		}
	}

	private View viewForState(ViewState state) {
		switch (state) {
		case PROGRESS:
			return progressPage;
		case MAIN:
			return useWebView ? webView : mainPage;
		case SUBLIST:
			return sublistPage;
		}
		return null;
	}

	/**
	 * Resolves the theme's selectable-item background so the row shows touch feedback.
	 */
	private void applyClickableBackground(View row) {
		TypedValue typedValue = new TypedValue();
		EyeGuideCFApp.getInstance().getTheme()
				.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
		row.setBackgroundResource(typedValue.resourceId);
	}

	private void addDivider(LayoutInflater inflater) {
		View dividerView = inflater.inflate(R.layout.list_item_divider, null);
		mainLayout.addView(dividerView);
	}

	/**
	 * The row is tagged with its item so ThemeRowClickListener can find it. A divider follows each
	 * row.
	 */
	private void addThemeRow(FilterAdapterDelegate delegate, LayoutInflater inflater, PersonListBuilder item) {
		View row = inflater.inflate(R.layout.list_item_theme_info, null);
		row.setTag(item);
		row.setOnClickListener(new ThemeRowClickListener(this));
		mainRows.add((ThemeInfoRow) delegate.bindItem(item, row, null));
		applyClickableBackground(row);
		mainLayout.addView(row);
		addDivider(inflater);

	}

	private TextInputRow addTextInputRow(FilterAdapterDelegate delegate, LayoutInflater inflater, String label,
			String value) {
		final View view = inflater.inflate(R.layout.list_item_filter_text_input, null);
		TextInputRow row = (TextInputRow) delegate.bindItem(new TextInputItem(label, value), view, null);
		applyClickableBackground(view);
		mainLayout.addView(view);
		addDivider(inflater);
		return row;

	}

	private ThemeCheckRow addCheckRow(FilterAdapterDelegate delegate, LayoutInflater inflater, String matchId,
			boolean selected) {
		final View view = inflater.inflate(R.layout.list_item_theme_check, null);
		ThemeCheckRow row = (ThemeCheckRow) delegate.bindItem(new Match(matchId, selected), view, null);
		applyClickableBackground(view);
		mainLayout.addView(view);
		addDivider(inflater);
		return row;

	}

	/**
	 * Adds a group only for themes that have selected values. Each text row's current text is
	 * stored in its term before that term is added. Check rows, preselected ids and the preset's
	 * language code are copied as well.
	 */
	public Choice buildSelection() {
		Choice result = new Choice();
		result.setContentClass(this.themeClass);
		// write all selected items and their values
		for (PersonListBuilder theme : mainItems) {
			List<String> selectedValues = theme.getSelectedValues();
			if (selectedValues != null && selectedValues.size() > 0) {
				result.addGroup(theme.getTitle(), selectedValues, theme.getGroupKey());
			}
		}
		for (TextInputRow row : this.textInputRows) {
			Map.Entry<Integer, FilterTerm> entry = row.getEntry();
			entry.getValue().setValue(row.getItem().value);
			result.addTerm(entry.getKey(), entry.getValue());
		}

		for (ThemeCheckRow row : this.checkRows) {
			result.addMatch(row.match.getId(), row.match.isSelected());
		}

		// pass pre-selected item ids
		if (this.preselectedIds != null) {
			for (String preselectedId : this.preselectedIds) {
				result.addPreselectedId(preselectedId);
			}
		}
		if (preset != null) {
			result.setLanguageCode(preset.getLanguageCode());
		}
		return result;
	}

}
