/*
 * Shows an options menu as a list in an AlertDialog, with the native ad's view as a list header
 * when one exists. Only items visible when the object is built are listed. A click on a row is
 * mapped back to its MenuItem, passed to the click listener, and the dialog is then dismissed.
 * Both listeners must be set before show, since show applies the dismiss listener once.
 */
package com.dormevex.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;

public class NativeAdDialogMenu
  implements AdapterView.OnItemClickListener
{
  private MenuItem.OnMenuItemClickListener mMenuItemClickListener = null;
  private DialogInterface.OnDismissListener mDismissListener = null;
  private Context mContext = null;
  private LayoutInflater mInflater = null;
  /**
   * Created by show; onItemClick depends on it, so clicks can only come after show.
   */
  private AlertDialog mDialog = null;
  private ListView mListView = null;
  private MenuAdapter mAdapter = null;
  private NativeAdUnit mAdUnit = null;

  public NativeAdDialogMenu(Context context, Menu menu, NativeAdUnit adunit) {
    mContext = context;
    mInflater =
      (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mAdapter = new MenuAdapter(menu);
    mAdUnit = adunit;
  }

  public void setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener listener) {
    mMenuItemClickListener = listener;
  }

  public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
    mDismissListener = listener;
  }

  public void show() {
    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    // When the unit returns no view, the list shows only the menu items.
    UnifiedNativeAdView adView = mAdUnit.getAdView();

    mListView = new ListView(mContext);
    mListView.setOnItemClickListener(this);

    // Before Android 4.4 a header can only be added before the adapter is set.
    if (adView != null) {
      mListView.addHeaderView(adView);
    }
    mListView.setAdapter(mAdapter);

    builder.setView(mListView);
    builder.setCancelable(true);
    // builder.show() both creates and displays the dialog; the dismiss listener is attached to the
    // result afterwards.
    mDialog = builder.show();

    if (mDismissListener != null) {
      mDialog.setOnDismissListener(mDismissListener);
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Positions count the header, so they are shifted back. With an ad header (count 1), position
    // 0 becomes -1 and is skipped, and position 3 maps to menu item 2.
    int index = position - mListView.getHeaderViewsCount();
    // clicks on the ad header are not menu items
    if (mMenuItemClickListener != null && index >= 0) {
      MenuItem mi = mAdapter.getItem(index);
      mMenuItemClickListener.onMenuItemClick(mi);
    }
    // The dialog is dismissed on every click, including a click on the ad header.
    mDialog.dismiss();
  }

  public class MenuAdapter extends BaseAdapter {

    ArrayList<MenuItem> mMenuItems = new ArrayList<MenuItem>();

    /**
     * Takes a snapshot, so visibility changes made after construction don't show up in the list.
     */
    public MenuAdapter(Menu menu) {
      for (int n = 0; n < menu.size(); n++) {
        MenuItem item = menu.getItem(n);
        if (item.isVisible()) {
          mMenuItems.add(item);
        }
      }
    }

    @Override
    public int getCount() {
      return mMenuItems.size();
    }

    @Override
    public MenuItem getItem(int position) {
      return mMenuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
      // Uses the menu item's own id rather than its position.
      return mMenuItems.get(position).getItemId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View view = null;
      if (convertView == null) {
        // Inflated with a null parent and reused when convertView is given; only the title text is
        // rebound.
        view = mInflater.inflate(android.R.layout.simple_list_item_1, null);
      }
      else {
        view = convertView;
      }

      TextView tv = (TextView) view.findViewById(android.R.id.text1);
      tv.setText(mMenuItems.get(position).getTitle());

      return view;
    }

  }
}
