/*
 * Hands code scanning to an external scanner app and acts on the text it returns. The scan starts
 * by itself on the first resume, and the button starts it again later. The scanner's answer comes
 * back to onActivityResult under REQUEST_SCAN and goes on to onCodeScanned. There the scan is
 * logged through AnalyticsTracker with the "mode" argument, then either opened through the host
 * listener or shown as a toast. When no scanner app is installed, a dialog says so.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;
import de.teldatix.android.eyeguidecf.util.UriFactory;

/**
 * The code scanner screen (dbscan links). Decoding is left to a barcode scanner app, started with
 * the common SCAN intent; a scanned app or web link is opened like any other link.
 */
public class QrScanFragment extends BaseFragment2 {

    /**
     * Action of the scanner app's scan intent; the scanned text comes back in the SCAN_RESULT
     * extra.
     */
    static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    /**
     * Marks the scanner's answer in onActivityResult; any other request code is passed on to the
     * superclass.
     */
    static final int REQUEST_SCAN = 0x51;

    private boolean scanStarted;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qr_scan, container, false);
        view.findViewById(R.id.qr_scan_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan();
            }
        });
        // A restored fragment counts as already scanned, so recreating the screen (e.g. after
        // rotation) does not open the scanner a second time.
        scanStarted = savedInstanceState != null;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The scanner opens by itself once; afterwards the button starts it again.
        if (!scanStarted) {
            scanStarted = true;
            startScan();
        }
    }

    void startScan() {
        Intent intent = new Intent(ACTION_SCAN);
        // When the argument decodeFormat is "qrcode", the scanner is limited to QR codes; any
        // other value, or no arguments at all, leaves the formats to the scanner.
        if ("qrcode".equals(getArguments() != null ? getArguments().getString("decodeFormat") : null)) {
            intent.putExtra("SCAN_FORMATS", "QR_CODE");
        }
        try {
            // startActivityForResult throws ActivityNotFoundException when no app handles the
            // action; in that case the dialog is shown instead.
            startActivityForResult(intent, REQUEST_SCAN);
        } catch (ActivityNotFoundException e) {
            AlertDialog dialog = new AlertDialog.Builder(getContext())
                    .setMessage(R.string.qr_scan_no_scanner)
                    .setPositiveButton(R.string.ok_text, new DismissButtonListener(this))
                    .setNegativeButton(R.string.cancel_text, new DismissNegativeListener(this))
                    .create();
            dialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SCAN) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // A cancelled scan, or a result without data, does nothing; the button stays available to
        // try again.
        if (resultCode == Activity.RESULT_OK && data != null) {
            onCodeScanned(data.getStringExtra("SCAN_RESULT"));
        }
    }

    /**
     * App links (app scheme or egcf-link) and web links are opened; any other text is shown.
     */
    void onCodeScanned(String contents) {
        if (TextUtils.isEmpty(contents))
            return;

        // mode only tags the analytics event; it does not change how the scanned text is handled.
        String mode = getArguments() != null ? getArguments().getString("mode") : null;
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        if (tracker != null)
            tracker.trackQrcodeScan(contents, mode);

        Uri scanned = Uri.parse(contents);
        // The scheme decides the branch: app links, egcf-links and web links are converted by
        // toAppScheme and opened through the listener, while text whose scheme both checks reject
        // is only shown.
        if (UriFactory.isEgcfOrAppLink(scanned.getScheme()) || UriFactory.isHttpScheme(scanned.getScheme())) {
            listener.openUri(UriFactory.toAppScheme(scanned));
        } else {
            Toast.makeText(getContext(), contents, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void populateMenu(Menu m) {
    }

    @Override
    public int getContentId() {
        return 0;
    }

    @Override
    protected boolean needsPreload() {
        return false;
    }

    @Override
    protected boolean isLoadingRequired() {
        return false;
    }

    @Override
    public boolean allowsSplash() {
        return false;
    }
}
