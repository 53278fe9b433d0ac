/*
 * Shows one job offer on a detail page. createContentView reads the job id from the fragment URI
 * and loads the job, throwing when the id is empty or no job matches; it then binds the views and
 * posts the note loading. doPreload only fetches the company, and preload reads it to fill the
 * views, so doPreload has to run before preload for the company button to appear. Every later
 * method reads the fields set in createContentView, so it must have run before them.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.data.loader.DetailLoaders;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.jobs.Job;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;
import de.teldatix.android.eyeguidecf.util.DateUtils;
import de.teldatix.android.eyeguidecf.util.FragmentRouter;
import de.teldatix.android.eyeguidecf.util.UriFactory;
import de.teldatix.android.eyeguidecf.views.EyeGuideCFGallery;
import de.teldatix.android.eyeguidecf.views.gallery.ImageOpenListener;

import java.io.File;

/**
 * Detail page for a job offer: title (favourite), logo, place, salary, start date, the offering
 * company, the application link, the description, notes and picture notes. The job is looked up
 * from the fragment URI in createContentView; its company is loaded in doPreload and the views are
 * filled in preload.
 */
public class JobDetailsFragment extends BaseDetailFragment implements View.OnClickListener {
    /**
     * Set once in createContentView and never null afterwards, since a missing job aborts view
     * creation; preload, onClick, onMenuItemSelected and getFileName all read it.
     */
    Job job;
    private Firm company;
    private ImageView logoView;
    private TextView locationView;
    private TextView salaryView;
    private TextView dateView;
    private Button companyButton;
    private Button webButton;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
            throws Exception {
        rootView = inflater.inflate(R.layout.fragment_job_details, container, false);
        layoutInflater = inflater;

        // An empty or missing id throws before anything is inflated into fields, so the page is
        // not built for it.
        String jobId = FragmentRouter.getIdParam(uri);
        if (TextUtils.isEmpty(jobId)) {
            throw new Exception("Missing job id");
        }
        // The search term comes from the "q" query parameter and is null when the URI has none.
        searchTerm = uri.getQueryParameter("q");
        job = DetailLoaders.loadJob(jobId);
        if (job == null) {
            throw new Exception("Job not found");
        }
        // Setting the lecture entry makes DetailRunnable load this job's thumbnail and notes,
        // because it prefers the lecture entry over the company entry.
        lectureEntry = job;
        applyTitleFromUri(uri);

        // A tracking failure is only logged, so analytics can't stop the page from being built.
        if (!noTracking) {
            try {
                AnalyticsTracker.getInstance().trackItemView(job);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }

        // The title is a button and also serves as the action button, so a tap on the title
        // reaches onClick and toggles the favourite.
        actionButton = (Button) rootView.findViewById(R.id.job_details_title);
        titleView = actionButton;
        logoView = (ImageView) rootView.findViewById(R.id.job_details_logo_iv);
        locationView = (TextView) rootView.findViewById(R.id.job_details_location);
        salaryView = (TextView) rootView.findViewById(R.id.job_details_salary);
        dateView = (TextView) rootView.findViewById(R.id.job_details_date);
        companyButton = (Button) rootView.findViewById(R.id.job_details_companybt);
        webView = (WebView) rootView.findViewById(R.id.job_details_info);

        titleText = (TextView) rootView.findViewById(R.id.notes_view);
        contentContainer = (LinearLayout) rootView.findViewById(R.id.notes_container);
        gallery = (EyeGuideCFGallery) rootView.findViewById(R.id.picture_notes_gallery);
        buttonContainer = (LinearLayout) rootView.findViewById(R.id.picture_notes_container);

        // Runs after this method has returned the root view, and loads the notes.
        new Handler().post(detailRunnable);
        return rootView;
    }

    @Override
    protected void doPreload() {
        // The company may be null; preload then leaves the company button untouched.
        company = job.getCompany();
    }

    @Override
    protected void preload() {
        setupFavoriteButton(job.getTitle(), job, this);

        // When no job directory file is returned, the logo view keeps its layout state; otherwise
        // showImageOrHide decides from the file.
        File logoFile = StorageManager.INSTANCE.getJobDir(job.getLogoName());
        if (logoFile != null) {
            showImageOrHide(logoView, logoFile);
        }

        // Each optional value only becomes visible when it is non-empty, and the start date only
        // when it is set.
        showText(locationView, job.getLocation());
        showText(salaryView, job.getSalary());
        if (job.getStartDate() != null) {
            showText(dateView, DateUtils.formatDate(job.getStartDate()));
        }

        if (company != null) {
            // An empty company title falls back to the generic company text, so the button is
            // never blank.
            companyButton.setText(TextUtils.isEmpty(company.getTitle()) ? getString(R.string.company_text)
                    : company.getTitle());
            companyButton.setOnClickListener(new MapClickListener(this));
            companyButton.setVisibility(View.VISIBLE);
        }

        // The returned button is kept so that onClick can tell a web-link tap from a title tap.
        webButton = setupButton(job.getUrl(), R.id.job_details_webbt, this);
        loadHtmlContent(job.getInfo(), R.id.job_details_info_container);

        gallery.setLongClickable(true);
        gallery.setOnItemClickListener(new ImageOpenListener());
        gallery.setOnDataChangedListener(new SecondaryEmptyViewUpdater(this));
    }

    /**
     * Never hides a view: an empty value leaves it in whatever visibility it already had.
     */
    private void showText(TextView view, String text) {
        if (!TextUtils.isEmpty(text)) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // toggleFavorite returns the new state, which updates the title's favourite look;
        // reloadMenu refreshes the menu for it.
        if (v.equals(actionButton)) {
            setFavoriteState(job, job.toggleFavorite());
            listener.reloadMenu();
        } else if (v.equals(webButton)) {
            openUrl(job.getUrl());
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.default_menu_add_note) {
            // Adding a note opens the URI for this job's id under the jobs host.
            listener.openUri(UriFactory.itemTypeUri(job.getId(), EyeGuideCFApp.getInstance().jobsHost));
            return true;
        } else if (item.getItemId() == R.id.default_menu_share) {
            shareLecture(job);
            return true;
        }
        return super.onMenuItemSelected(item);
    }

    @Override
    protected String getFileName() {
        // For job id 42 the name becomes "dbj_42_" plus the current compact timestamp plus ".jpg",
        // so each picture note gets its own file.
        return "dbj_" + job.getId() + "_" + DateUtils.currentCompactTimestamp() + ".jpg";
    }

    @Override
    protected boolean needsPreload() {
        return true;
    }

    @Override
    protected boolean isLoadingRequired() {
        return true;
    }
}
