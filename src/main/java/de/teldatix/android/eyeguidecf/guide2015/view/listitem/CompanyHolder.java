/*
 * Binds a firm to a company row. The row can show a badge for flag 1, a logo or a letter
 * placeholder, background colours for flag 4 and a route or mode icon. It can also show a
 * cross-reference or distance line and one icon per set bit of the firm's segment mask. The icon
 * resource given at construction is overwritten during bind whenever reordering is off, while the
 * nav icon resource stays as set. Logo files come from the storage logos directory, with a
 * fallback logo when the list setting allows it; segment pictures come from the application image
 * cache.
 */
package de.teldatix.android.eyeguidecf.guide2015.view.listitem;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.data.loader.DetailLoaders;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.DateUtils;

import java.io.File;

public final class CompanyHolder extends FavoritableItemView {
    private final ImageView badgeIcon;
    /**
     * Set by the constructor or setIconResources, but bind overwrites it with the routing icon or
     * -1 whenever reordering is off.
     */
    private int iconRes;
    private final ImageView logo;
    /**
     * A nav icon resource of 0 or below keeps the nav image hidden, even when a route icon is
     * shown.
     */
    private int navIconRes;
    private final ImageView navImage;
    private final TextView text;
    private final View textContainer;
    private final TextView info;
    private final LinearLayout segmentsContainer;
    private final TextView placeholder;

    public CompanyHolder(View view, int iconRes, int navIconRes) {
        super(view, 0);
        this.badgeIcon = (ImageView) view.findViewById(R.id.list_item_company_badge_icon);
        this.logo = (ImageView) view.findViewById(R.id.list_item_company_logo);
        this.navImage = (ImageView) view.findViewById(R.id.list_item_nav_image);
        this.text = (TextView) view.findViewById(R.id.list_item_company_text);
        this.textContainer = view.findViewById(R.id.list_item_company_text_container);
        this.info = (TextView) view.findViewById(R.id.list_item_company_info);
        this.segmentsContainer = (LinearLayout) view.findViewById(R.id.list_item_company_segments_container);
        this.placeholder = (TextView) view.findViewById(R.id.list_item_company_placeholder);
        setIconResources(iconRes, navIconRes);
    }

    /**
     * Only assigns the fields, so the new values take effect at the next bind.
     */
    public void setIconResources(int iconRes, int navIconRes) {
        this.iconRes = iconRes;
        this.navIconRes = navIconRes;
    }

    @Override
    public void bind(Item item) {
        Firm firm = (Firm) item;
        this.item = firm;
        // The badge shows only for firms with flag 1; 0 and 8 are View.VISIBLE and View.GONE.
        this.badgeIcon.setVisibility(firm.hasFlag(1) ? 0 : 8);
        File logoFile = getLogoFile(firm);
        // No logo file: the logo is gone, and the first letter of the sort order stands in when
        // the placeholder setting is on and the sort order is not empty, which keeps substring(0,
        // 1) in range.
        if (logoFile == null) {
            this.logo.setVisibility(8);
            this.textContainer.setPadding(this.mediumPadding, this.smallPadding, this.largePadding, this.smallPadding);
            String theme = firm.getSortOrder();
            if (AppSettings.isLogoPlaceholderEnabled() && !TextUtils.isEmpty(theme)) {
                this.placeholder.setVisibility(0);
                this.placeholder.setText(theme.substring(0, 1));
            } else {
                this.placeholder.setVisibility(8);
            }
        } else {
            this.placeholder.setVisibility(8);
            // A badged firm gets medium left padding on the logo, where other firms get large left
            // padding.
            if (firm.hasFlag(1)) {
                this.logo.setPadding(this.mediumPadding, this.smallPadding, this.mediumPadding, this.smallPadding);
            } else {
                this.logo.setPadding(this.largePadding, this.smallPadding, this.mediumPadding, this.smallPadding);
            }
            this.textContainer.setPadding(this.mediumPadding, this.smallPadding, this.largePadding, this.smallPadding);
            // If the file cannot be set at once, loading is left to loadImage with the firm.
            if (!ItemIcons.setImageFromFile(logoFile, this.logo)) {
                loadImage(logoFile, firm);
            }
        }
        if (firm.hasFlag(4)) {
            int iconSize;
            if (firm.hasFlag(4)) {
                iconSize = getIconSize();
            } else {
                iconSize = 0;
            }
            // -1 as a colour int is 0xFFFFFFFF, opaque white, and 0 is transparent, so the logo
            // turns white only for flag-4 firms when the premium-highlight-text-only setting is
            // on.
            if (AppSettings.isPremiumHighlightTextOnly() && firm.hasFlag(4)) {
                this.logo.setBackgroundColor(-1);
            } else {
                this.logo.setBackgroundColor(0);
            }
            this.view.setBackgroundColor(iconSize);
        } else {
            // Both backgrounds are reset because a reused row may still carry the colours of a
            // firm bound earlier.
            this.logo.setBackgroundColor(0);
            this.view.setBackgroundColor(0);
        }
        // Firms with a route show the routing icon in the mode image, plus the nav image when
        // navIconRes is above 0; other firms fall back to updateModeImage.
        if (!isReorderEnabled()) {
            int iconRes;
            if (firm.hasRoute()) {
                iconRes = R.drawable.routing_destination;
            } else {
                iconRes = -1;
            }
            this.iconRes = iconRes;
            if (iconRes > 0) {
                getModeImage().setImageResource(this.iconRes);
                if (this.navIconRes > 0) {
                    this.navImage.setImageResource(this.navIconRes);
                    this.navImage.setVisibility(0);
                } else {
                    this.navImage.setVisibility(8);
                }
            } else {
                updateModeImage();
            }
        }
        this.text.setText(firm.getName());
        // A cross reference with flag 2 loads the referenced company and shows the "see" text
        // followed by its name. If that company cannot be loaded, the line becomes INVISIBLE (4)
        // and keeps its space.
        if (firm.hasFlag(2) && firm.isCrossReference()) {
            Firm firm2 = DetailLoaders.loadCompany(firm.getCrossReferenceId());
            if (firm2 != null) {
                this.info.setText(getView().getContext().getString(R.string.cross_ref_see) + " " + firm2.getName());
                this.info.setVisibility(0);
            } else {
                this.info.setVisibility(4);
            }
        } else if (firm.hasRoute()) {
            this.info.setText(DateUtils.formatDistance(firm.getRouteDistance()));
            this.info.setVisibility(0);
            this.modeImage.setRotation((float) firm.getRouteBearing());
        } else {
            this.info.setText("");
        }
        Integer segments = firm.getSegments();
        // Old icons are removed first because the container belongs to a row that may be reused.
        if (segments.intValue() != 0) {
            this.segmentsContainer.removeAllViews();
            // every set bit of the mask adds the icon of that segment number, starting at 1
            int i = 1;
            // Worked example: a mask of 5 (binary 101) adds segment 1, then shifts to 2 and skips
            // segment 2, then shifts to 1 and adds segment 3, and then stops at 0.
            do {
                boolean hasSegment;
                if ((segments.intValue() & 1) != 0) {
                    hasSegment = true;
                } else {
                    hasSegment = false;
                }
                if (hasSegment) {
                    View childView = createSegmentIcon(i, this.segmentsContainer);
                    if (childView != null) {
                        this.segmentsContainer.addView(childView);
                    } else {
                        // A segment without an image is logged and skipped, so the remaining icons
                        // still show.
                        AppLogger.logError("cannot add segment icon: " + i);
                    }
                }
                i++;
                segments = segments >> 1;
            } while (segments.intValue() > 0);
            this.segmentsContainer.setVisibility(0);
        } else {
            this.segmentsContainer.setVisibility(8);
        }
    }

    /**
     * Returns the mode image, not the logo view held in the logo field.
     */
    public final ImageView getLogoView() {
        return getModeImage();
    }

    public final ImageView getNavImage() {
        return this.navImage;
    }

    /**
     * An empty logo gives null unless logos in the list are enabled; in that case the firm's
     * fallback logo name is looked up instead.
     */
    private File getLogoFile(Firm firm) {
        String logo = firm.getLogo();
        if (TextUtils.isEmpty(logo) && !isLogoInListEnabled()) {
            return null;
        }
        if (TextUtils.isEmpty(logo)) {
            logo = firm.getFallbackLogo();
        }
        return StorageManager.INSTANCE.getLogosDir(logo);
    }

    @Override
    protected void bindLogo(Item item) {
        ItemIcons.setImageFromFile(getLogoFile((Firm) item), this.logo);
    }

    /**
     * Each icon is inflated into a new LinearLayout, and that wrapper is what gets returned. The
     * bitmap is looked up by name, so index 3 asks the image cache for "segment3.png". Returns
     * null when the container or its context is missing, the icon view is not found or no cached
     * bitmap exists.
     */
    protected View createSegmentIcon(int index, LinearLayout segmentIconsContainer) {
        if (segmentIconsContainer == null || segmentIconsContainer.getContext() == null) {
            return null;
        }
        LinearLayout container = new LinearLayout(segmentIconsContainer.getContext());
        ImageView icon = (ImageView) View.inflate(segmentIconsContainer.getContext(), R.layout.list_item_company_segment_icon, container).findViewById(R.id.list_item_company_segment_icon);
        if (icon != null) {
            String uri = String.format("segment%s.png", new Object[]{Integer.valueOf(index)});
            Bitmap segmentIcon = EyeGuideCFApp.getInstance().getImageCache().getBitmap(uri);
            if (segmentIcon != null) {
                icon.setImageBitmap(segmentIcon);
                icon.setVisibility(0);
                return container;
            }
            AppLogger.logError("cannot find segment image: " + uri);
        }
        return null;
    }

    /**
     * Uses -1 as the nav icon resource, which keeps the nav image hidden in bind.
     */
    public CompanyHolder(View view, int iconRes) {
        this(view, iconRes, -1);
    }

    /**
     * Used by ItemAdapter for type 0; both icon resources are -1, so bind alone decides the icons.
     */
    CompanyHolder(View view) {
        this(view, -1);
    }
}
