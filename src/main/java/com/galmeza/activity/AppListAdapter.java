/*
 * Backs a list view of app downloads that is split into header rows and app rows. createView picks
 * one of three layouts for each position: a header when the item's flagTitle is set, a downloading
 * row when progress is not 100, and a downloaded row when it is. It stores a view holder as the
 * row's tag. bindView then reads that tag, fills the row, and attaches click listeners based on
 * the item's install status and the progress saved in prefStore. Header items seen while building
 * views are kept in firstGroupItem and secondGroupItem, and TellDeleteListener uses the second to
 * drop that header.
 */
package com.galmeza.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeza.push.DrawableKeys;
import com.galmeza.push.ViewResourceKeys;
import com.galmeza.download.DownloadManager;
import com.galmeza.model.AppDownloadInfo;
import com.galmeza.provider.DownloadDao;
import com.galmeza.util.AppInstallStatus;
import com.galmeza.util.ResourceIds;

public final class AppListAdapter extends BaseListAdapter {
    ActionListener listener;
    private int groupTagTextId;
    private int downloadingTextId;
    private ListView listView;
    Context context;
    private String keyword2 = null;
    /**
     * Header item most recently built at position 0.
     */
    public AppDownloadInfo firstGroupItem = null;
    /**
     * Header item most recently built at any position other than 0; TellDeleteListener removes it
     * from the list once the download dao's countFinished returns 0.
     */
    public AppDownloadInfo secondGroupItem = null;
    DownloadDao downloadDatabase;
    DownloadManager downloadManager = null;
    public ResourceIds resourceIds = null;

    /**
     * Gets DownloadManager, ResourceIds and DownloadDao through their getInstance methods once,
     * and keeps them with the list view and context for row building and the click listeners.
     */
    public AppListAdapter(Context context, ActionListener listener, String keyword, ListView listView) {
        super(context, keyword);
        this.listener = listener;
        this.downloadManager = DownloadManager.getInstance(context);
        this.resourceIds = ResourceIds.getInstance(context);
        this.groupTagTextId = this.resourceIds.getViewId(ViewResourceKeys.quitWaitId);
        this.downloadingTextId = this.resourceIds.getViewId(ViewResourceKeys.quitConfirmId);
        this.downloadDatabase = DownloadDao.getInstance(context);
        this.listView = listView;
        this.context = context;
    }

    /**
     * Puts this adapter, the list root and the two keys under which bindView tagged the progress
     * bar and progress text into a ProgressHandler; bindView hands it to
     * DownloadManager.attachListener for the item's task.
     */
    Handler createHandler(final String progressTag, final String progressTextTag, final ViewGroup root) {
        return new ProgressHandler(this, root, progressTag, progressTextTag);
    }

    /**
     * Returning false makes the ListView ask isEnabled for each position, which is how header rows
     * become unclickable.
     */
    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public final View createView(int position, View convertView, ViewGroup root) {
        AppDownloadInfo item = (AppDownloadInfo) getItem(position);
        boolean isGroupItem = item.flagTitle;
        int progress = item.progress;
        // Header rows are inflated anew on every call, with no parent and no holder tag, so the
        // app-row branches below never reuse such a view and inflate their own instead.
        if (isGroupItem) {
            // Position 0 records the first header, and a header at any later position overwrites
            // secondGroupItem, so with more than two headers only the last one built is kept.
            if (position == 0) {
                this.firstGroupItem = item;
            } else {
                this.secondGroupItem = item;
            }
            TitleHolder groupHolder = new TitleHolder();
            convertView = this.inflater.inflate(this.resourceIds.getLayoutId("su_list_group_tag_layout"), null);
            groupHolder.titleView = convertView.findViewById(this.resourceIds.getViewId(ViewResourceKeys.groupListItemText));
            groupHolder.titleView.setTag(item.appName);
            groupHolder.titleView.setText(item.appName);
        } else if (100 != progress || isGroupItem) {
            DownloadingItemHolder holder;
            // A recycled view is reused only when its tag is already a DownloadingItemHolder.
            // Otherwise, including a null convertView or a downloaded-row view, a new row is
            // inflated with attachToRoot false, because the ListView attaches it itself.
            if (convertView == null || !(convertView.getTag() instanceof DownloadingItemHolder)) {
                convertView = this.inflater.inflate(this.resourceIds.getLayoutId("su_app_downloading_item"), root, false);
                holder = new DownloadingItemHolder();
                holder.actionLayout = convertView.findViewById(this.resourceIds.getViewId(ViewResourceKeys.tracks));
                holder.name = convertView.findViewById(this.resourceIds.getViewId(ViewResourceKeys.appName));
                holder.icon = convertView.findViewById(this.resourceIds.getViewId(ViewResourceKeys.appIcon));
                holder.size = convertView.findViewById(this.resourceIds.getViewId(ViewResourceKeys.appSize));
                holder.container = convertView.findViewById(this.resourceIds.getViewId(ViewResourceKeys.hButtonStateId));
                holder.actionIcon = convertView.findViewById(this.resourceIds.getViewId(ViewResourceKeys.imgStateId));
                holder.actionText = convertView.findViewById(this.resourceIds.getViewId(ViewResourceKeys.tvStateId));
                holder.progressBar = convertView.findViewById(this.resourceIds.getViewId(ViewResourceKeys.progressbarLoading));
                holder.status = convertView.findViewById(this.resourceIds.getViewId(ViewResourceKeys.progressId));
                convertView.setTag(holder);
            } else {
                holder = (DownloadingItemHolder) convertView.getTag();
            }
            convertView.setTag(holder);
        } else {
            // Progress of exactly 100 selects the downloaded layout, with the same reuse rule
            // keyed on DownloadedItemHolder.
            DownloadedItemHolder downloadedHolder;
            if (convertView == null || !(convertView.getTag() instanceof DownloadedItemHolder)) {
                convertView = this.inflater.inflate(this.resourceIds.getLayoutId("su_app_downloaded_item"), root, false);
                downloadedHolder = new DownloadedItemHolder();
                downloadedHolder.infoContainer = convertView.findViewById(this.resourceIds.getViewId(ViewResourceKeys.spaceId));
                downloadedHolder.tagContainer = convertView.findViewById(this.resourceIds.getViewId(ViewResourceKeys.tracks));
                downloadedHolder.title = convertView.findViewById(this.resourceIds.getViewId(ViewResourceKeys.appName));
                downloadedHolder.icon = convertView.findViewById(this.resourceIds.getViewId(ViewResourceKeys.appIcon));
                downloadedHolder.summary = convertView.findViewById(this.resourceIds.getViewId(ViewResourceKeys.appVersion));
                downloadedHolder.subtitle = convertView.findViewById(this.resourceIds.getViewId(ViewResourceKeys.appSize));
                downloadedHolder.buttonContainer = convertView.findViewById(this.resourceIds.getViewId(ViewResourceKeys.hButtonStateId));
                downloadedHolder.badge = convertView.findViewById(this.resourceIds.getViewId(ViewResourceKeys.imgStateId));
                downloadedHolder.footer = convertView.findViewById(this.resourceIds.getViewId(ViewResourceKeys.tvStateId));
                downloadedHolder.actionButton = convertView.findViewById(this.resourceIds.getViewId(ViewResourceKeys.deleteBtnId));
                convertView.setTag(downloadedHolder);
            } else {
                downloadedHolder = (DownloadedItemHolder) convertView.getTag();
            }
            convertView.setTag(downloadedHolder);
        }
        return convertView;
    }

    @Override
    public final boolean isEnabled(int position) {
        // Header rows are always disabled; all other rows defer to the base adapter.
        return ((AppDownloadInfo) getItem(position)).flagTitle ? false : super.isEnabled(position);
    }

    @Override
    public final void bindView(int position, View convertView, ViewGroup root) {
        AppDownloadInfo item = (AppDownloadInfo) getItem(position);
        boolean isGroupItem = item.flagTitle;
        int progress = item.progress;
        Object tag = convertView.getTag();
        if (100 != progress || isGroupItem) {
            if (!isGroupItem && tag != null && (tag instanceof DownloadingItemHolder)) {
                DownloadingItemHolder downloadingHolder = (DownloadingItemHolder) tag;
                // The install status picks one of two states below: 4 shows the pause state, and
                // any other value shows the continue state.
                int state = AppInstallStatus.getStatus(this.context, item.packageName, item.versionCode);
                downloadingHolder.name.setText(item.appName);
                downloadingHolder.size.setText(this.context.getString(this.resourceIds.getStringId("ap_apk_version")) + ":" + item.versionName + "  " + this.context.getString(this.resourceIds.getStringId("ap_size")) + ":" + item.totalSize);
                // Each view key is packageName + versionCode + a suffix; for package
                // com.example.app at version 12, the button key is com.example.app12_downbtn and
                // the progress key is com.example.app12_pt.
                String downloadButtonKey = item.packageName + item.versionCode + "_downbtn";
                downloadingHolder.container.setTag(downloadButtonKey);
                String iconTag = item.packageName + item.versionCode + "_iv";
                String textTag = item.packageName + item.versionCode + "_tv";
                String progressKey = item.packageName + item.versionCode + "_pt";
                String progressTextKey = item.packageName + item.versionCode + "_ptt";
                downloadingHolder.progressBar.setTag(progressKey);
                downloadingHolder.status.setTag(progressTextKey);
                downloadingHolder.actionIcon.setTag(iconTag);
                downloadingHolder.actionText.setTag(textTag);
                RelativeLayout buttonContainer = downloadingHolder.container;
                ProgressBar progressBar = downloadingHolder.progressBar;
                TextView progressText = downloadingHolder.status;
                ImageView actionIcon = downloadingHolder.actionIcon;
                TextView actionText = downloadingHolder.actionText;
                // findViewWithTag returns the first view under root whose tag equals the key. When
                // such a view exists it replaces the holder's own view, and the holder's view is
                // used only when no view under root carries the key.
                if (root.findViewWithTag(progressKey) != null) {
                    progressBar = root.findViewWithTag(progressKey);
                }
                if (root.findViewWithTag(progressTextKey) != null) {
                    progressText = root.findViewWithTag(progressTextKey);
                }
                if (root.findViewWithTag(downloadButtonKey) != null) {
                    buttonContainer = root.findViewWithTag(downloadButtonKey);
                }
                if (root.findViewWithTag(iconTag) != null) {
                    actionIcon = root.findViewWithTag(iconTag);
                }
                if (root.findViewWithTag(textTag) != null) {
                    actionText = root.findViewWithTag(textTag);
                }
                buttonContainer.setOnClickListener(null);
                if (state == 4) {
                    // Saved progress is read from prefStore under packageName + versionCode,
                    // defaulting to 0.
                    progress = this.prefStore.getInt(item.packageName + item.versionCode, 0);
                    // Values outside 0..100 are reset, so a stored 130 or -1 both show as 0%.
                    if (progress < 0 || progress > 100) {
                        progress = 0;
                    }
                    progressBar.setProgress(progress);
                    progressText.setText(progress + "%");
                    actionIcon.setBackgroundDrawable(this.context.getResources().getDrawable(this.resourceIds.getDrawableId(DrawableKeys.freeDownloadIcon)));
                    actionText.setText(this.resourceIds.getStringId("ap_pause"));
                    // A progress handler is attached only when the manager holds a task under the
                    // same package+version key; without one, the row just shows the stored
                    // percentage.
                    if (this.downloadManager.getTask(item.packageName + item.versionCode) != null) {
                        this.downloadManager.attachListener(item.packageName + item.versionCode, createHandler(progressKey, progressTextKey, root));
                    }
                    buttonContainer.setOnClickListener(new ResumeClickListener(this, item, actionText, actionIcon));
                } else {
                    // Any status other than 4 shows the continue label and icon. The click
                    // listener gets both the views found by key and the holder's own progress
                    // views, together with their keys and root.
                    progress = this.prefStore.getInt(item.packageName + item.versionCode, 0);
                    if (progress < 0 || progress > 100) {
                        progress = 0;
                    }
                    progressBar.setProgress(progress);
                    progressText.setText(progress + "%");
                    actionText.setText(this.resourceIds.getStringId("ap_continues"));
                    actionIcon.setBackgroundDrawable(this.context.getResources().getDrawable(this.resourceIds.getDrawableId(DrawableKeys.continueDownloadIcon)));
                    buttonContainer.setOnClickListener(new DownloadClickListener(this, item, progressBar, progressText, downloadingHolder.progressBar, progressKey, downloadingHolder.status, progressTextKey, textTag, root));
                }
                // A cached bitmap is shown directly; a missing or recycled one shows the
                // ap_airpush drawable and queues a load into this icon view, which is tagged with
                // the icon URL just before.
                Bitmap iconBitmap = this.imageCache.getCachedBitmap(item.iconUrl);
                downloadingHolder.icon.setTag(item.iconUrl);
                if (iconBitmap == null || iconBitmap.isRecycled()) {
                    downloadingHolder.icon.setImageResource(this.resourceIds.getDrawableId("ap_airpush"));
                    this.imageCache.enqueueLoad(item.iconUrl, downloadingHolder.icon, 1);
                } else {
                    downloadingHolder.icon.setImageBitmap(iconBitmap);
                }
            }
        } else if (tag != null && (tag instanceof DownloadedItemHolder)) {
            DownloadedItemHolder downloadedHolder = (DownloadedItemHolder) tag;
            downloadedHolder.title.setText(item.appName);
            downloadedHolder.subtitle.setText(this.context.getString(this.resourceIds.getStringId("ap_size")) + "  " + item.totalSize);
            downloadedHolder.summary.setText(this.context.getString(this.resourceIds.getStringId("ap_apk_version")) + "  " + item.versionName);
            // The info container is hidden on every bind of a downloaded row.
            downloadedHolder.infoContainer.setVisibility(View.GONE);
            // Keys follow the same package+version scheme, such as com.example.app12_visible; the
            // badge and footer reuse the _iv and _tv suffixes of the downloading row's icon and
            // text.
            String visibleKey = item.packageName + item.versionCode + "_visible";
            String textTag = item.packageName + item.versionCode + "_iv";
            String footerTag = item.packageName + item.versionCode + "_tv";
            downloadedHolder.infoContainer.setTag(visibleKey);
            downloadedHolder.footer.setTag(footerTag);
            downloadedHolder.badge.setTag(textTag);
            Bitmap iconBitmap = this.imageCache.getCachedBitmap(item.iconUrl);
            downloadedHolder.icon.setTag(item.iconUrl);
            if (iconBitmap == null || iconBitmap.isRecycled()) {
                downloadedHolder.icon.setImageResource(this.resourceIds.getDrawableId("ap_airpush"));
                this.imageCache.enqueueLoad(item.iconUrl, downloadedHolder.icon, 1);
            } else {
                downloadedHolder.icon.setImageBitmap(iconBitmap);
            }
            int state = AppInstallStatus.getStatus(this.context, item.packageName, item.versionCode);
            // The listener is cleared first because only statuses 1 and 5 set a new one; without
            // this, a recycled row would keep the previous item's click action.
            downloadedHolder.buttonContainer.setOnClickListener(null);
            // A recycled row may still show the installing label and icon, so both are reset too.
            downloadedHolder.footer.setText(this.resourceIds.getStringId("ap_download_ok"));
            downloadedHolder.badge.setBackgroundDrawable(null);
            // Statuses 1 and 5 give the button area an OpenOrInstallListener, 7 shows the
            // installing label with the silent-install icon, and any other status leaves the
            // download-ok label with no badge and no click action.
            if (state == 1 || state == 5) {
                downloadedHolder.buttonContainer.setOnClickListener(new OpenOrInstallListener(this, item));
            } else if (state == 7) {
                downloadedHolder.footer.setText(this.resourceIds.getStringId("ap_installing"));
                downloadedHolder.badge.setBackgroundDrawable(this.context.getResources().getDrawable(this.resourceIds.getDrawableId(DrawableKeys.silentInstallIcon)));
            }
        }
    }
}
