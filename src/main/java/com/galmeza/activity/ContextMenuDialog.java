/*
 * Builds a dialog with no title whose menu rows are added at runtime. The constructor inflates the
 * content layout and finds the menu container, so separators and items can be added before the
 * dialog is shown. onCreate then installs that prepared view.
 */
package com.galmeza.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeza.push.ViewResourceKeys;
import com.galmeza.util.ResourceIds;

public final class ContextMenuDialog extends Dialog {
    private Context context;
    private View contentView;
    private View.OnClickListener clickListener;
    private LinearLayout menuContainer;
    private ResourceIds resources = null;

    public ContextMenuDialog(Context context) {
        super(context);
        this.context = context;
        this.resources = ResourceIds.getInstance(this.context);
        this.contentView = LayoutInflater.from(this.context).inflate(this.resources.getLayoutId("su_context_menu_layout"), null);
        this.menuContainer = this.contentView.findViewById(this.resources.getViewId(ViewResourceKeys.menuContainerId));
    }

    public final void addSeparator() {
        // Separators are inflated with no parent and appended in call order, the same as menu
        // items.
        this.menuContainer.addView((LinearLayout) LayoutInflater.from(this.context).inflate(this.resources.getLayoutId("su_menu_item_line"), null));
    }

    public final void addMenuItem(int textResourceId, int tag) {
        LinearLayout menuLayout = (LinearLayout) LayoutInflater.from(this.context).inflate(this.resources.getLayoutId("su_menu_item_layout"), null);
        ((TextView) menuLayout.findViewById(this.resources.getViewId(ViewResourceKeys.menuItemId))).setText(textResourceId);
        // The boxed tag lets a click listener shared by all rows tell items apart through
        // view.getTag().
        menuLayout.setTag(Integer.valueOf(tag));
        // The current listener is copied into the row, so setClickListener must be called before
        // addMenuItem; rows added earlier keep whatever listener, possibly null, was set at the
        // time.
        menuLayout.setOnClickListener(this.clickListener);
        this.menuContainer.addView(menuLayout);
    }

    public final void setClickListener(View.OnClickListener clickCallback) {
        this.clickListener = clickCallback;
    }

    @Override
    protected final void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // FEATURE_NO_TITLE must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(this.contentView);
    }
}
