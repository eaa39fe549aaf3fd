/*
 * Package-private callback for the download list's rows; item is the AppDownloadInfo of the row
 * concerned.
 */
package com.galmeza.activity;

import com.galmeza.model.AppDownloadInfo;

/**
 * Told by the download list's rows when a finished entry's file is gone and when the list must be
 * loaded again.
 */
interface ActionListener {

	void onItemAction(AppDownloadInfo item);

	void onCancel();

}
