/*
 * Row holder for a job offer. It shows the firm's logo from the job directory, loading it
 * asynchronously on a cache miss, or a one-letter placeholder when there is no logo file. It then
 * shows the job title and a firm info line, and refreshes the mode image unless reorder is on.
 */
package de.teldatix.android.eyeguidecf.guide2015.view.listitem;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.jobs.Job;
import de.teldatix.android.eyeguidecf.ewes.R;

import java.io.File;

public final class JobItemView extends FavoritableItemView {

	private final TextView text;
	private final TextView info;
	private final TextView placeholder;
	private final ImageView logo;
	private final View container;

	JobItemView(View v) {
		super(v, 0);

		iconSize = null;

		logo = (ImageView)v.findViewById(R.id.list_item_job_logo);
		placeholder = (TextView)v.findViewById(R.id.list_item_job_placeholder);
		text = (TextView)v.findViewById(R.id.list_item_job_text);
		info = (TextView)v.findViewById(R.id.list_item_job_info);
		container = v;
	}

	/**
	 * bind treats a null result as having no logo.
	 */
	private static File logoFile(Job job) {
		String logoName = job.getLogoName();
		return StorageManager.INSTANCE.getJobDir(logoName);
	}

	@Override
	public void bind(Item entity) {
		Job job = (Job)entity;
		// Must be set before updateModeImage, which reads it.
		item = job;

		File logoFile = logoFile(job);
		if (logoFile == null) {
			logo.setVisibility(View.GONE);
			String sortkey = job.getSortKey();
			if (AppSettings.isLogoPlaceholderEnabled() && !TextUtils.isEmpty(sortkey)) {
				placeholder.setVisibility(View.VISIBLE);
				// Shows the first character of the sort key, so a key starting with "M" shows "M".
				// The placeholder appears only if the setting allows it and the key is non-empty.
				placeholder.setText(job.getSortKey().substring(0, 1));
			} else {
				placeholder.setVisibility(View.GONE);
			}
		} else {
			placeholder.setVisibility(View.GONE);
			// On a cache miss, setImageFromFile has already hidden the logo. loadImage later calls
			// bindLogo, but only if this holder still shows the same job.
			if (!ItemIcons.setImageFromFile(logoFile, logo)) {
				loadImage(logoFile, entity);
			}
		}

		container.setBackgroundColor(Color.TRANSPARENT);
		if (!isReorderEnabled()) {
			updateModeImage();
		}
		text.setText(job.getJobTitle());

		Firm company = job.getCompany();
		// Stays empty when the job has no firm, which hides the info view. With name "N" and city
		// "C" it becomes "N - C"; without a city it is just "N".
		String infoText = "";
		if (company != null) {
			String cityName = company.getCityName();
			if (!TextUtils.isEmpty(cityName)) {
				infoText = company.getName() + " - " + cityName;
			} else {
				infoText = company.getName();
			}
		}

		ItemIcons.setTextOrHide(infoText, info);
	}

	@Override
	protected void bindLogo(Item entity) {
		Job job = (Job)entity;

		File logoFile = logoFile(job);
		// If the file is still not in the cache, the logo stays hidden.
		ItemIcons.setImageFromFile(logoFile, logo);
	}
}
