/*
 * A RecyclerView adapter that shows a flat list of header and child category rows and makes it an
 * accordion by moving a header's child rows in and out of the list itself. Collapsing a header
 * cuts the CHILD rows that follow it out of the shared list into that header item's
 * hidden-children list. Expanding puts them back after the header and sets the hidden list to
 * null, so null marks an open header. Taps on headers and children share one selected id and one
 * highlighted title, and each tap reports the selection to the filter fragment through
 * categorySelection. Tapping a header first collapses the header last opened through expand, if
 * that is a different one.
 */
package com.fenrino.menu.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrino.R;
import com.fenrino.constant.LetterSpacingTextView;
import com.fenrino.constant.Utils;
import com.fenrino.menu.LocalFilterFragmentNew;
import com.fenrino.menu.modle.CategoryItem;

import java.util.ArrayList;
import java.util.List;

public class ExpandableListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * The list the RecyclerView shows; collapsed and expand change it in place, so the list given to
   * the constructor or to notifyDataSetChanged is the one modified, and getCategoryList returns
   * that same list.
   */
  private List<CategoryItem> categoryList = new ArrayList<>();

  public List<CategoryItem> getCategoryList() {
    return categoryList;
  }

  /**
   * These match CategoryItem.getType() and serve as view types; CHILD rows directly after a header
   * are the ones that header collapses and expands.
   */
  public static final int HEADER = 0;
  public static final int CHILD = 1;
  /**
   * Id of the highlighted row, or empty when none; bind compares it case-insensitively so recycled
   * rows get the right colour.
   */
  String selectedId = "";
  Activity mActivity;
  /**
   * Header last opened through expand and its holder; collapsed resets both to null.
   */
  CategoryItem previousItem;
  ListHeaderViewHolder previousListHeaderViewHolder;


  /**
   * Title of the row tapped last, turned back to white when a different row is tapped.
   */
  TextView selectedTextView;

  LocalFilterFragmentNew mLocalFilterFragmentNew;
  TextView selectedBtnExpandToggle;


  public ExpandableListAdapter(List<CategoryItem> categoryList, Activity mActivity, LocalFilterFragmentNew mLocalFilterFragmentNew) {
    this.categoryList = categoryList;
    this.mActivity = mActivity;
    this.mLocalFilterFragmentNew = mLocalFilterFragmentNew;

    selectedId = "";
  }

  public String getSelectedId() {
    return selectedId;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = null;

    switch (viewType) {
      case HEADER:
        // Both view types inflate the same layout; the holders differ only in what they hide and
        // indent.
        view = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_fragment_profile_category, parent, false);
        return new ExpandableListAdapter.ListHeaderViewHolder(view);
      case CHILD:
        view = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_fragment_profile_category, parent, false);

        return new ExpandableListAdapter.ListChildViewHolder(view);
    }
    // Reached for any view type other than HEADER or CHILD.
    return null;

  }


  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
    final CategoryItem item = categoryList.get(position);
    switch (item.getType()) {
      case HEADER:
        final ExpandableListAdapter.ListHeaderViewHolder itemController = (ExpandableListAdapter.ListHeaderViewHolder) holder;
        itemController.refferalItem = item;
        itemController.header_title.setText(item.getText());
        // Holders are reused for other rows, so the colour is set on every bind, never left from
        // the previous row.
        if (selectedId.equalsIgnoreCase(item.getId())) {
          itemController.header_title.setTextColor(ContextCompat.getColor(mActivity, R.color.higlighted_text));
        } else {
          itemController.header_title.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
        }

        if (item.getViewCount() > 0) {
          itemController.btn_expand_toggle.setVisibility(View.VISIBLE);
          // A null hidden list means the children are in the list, so the down arrow shows;
          // otherwise the right arrow.
          if (item.getInvisibleChildren() == null) {
            itemController.btn_expand_toggle.setText(mActivity.getString(R.string.fa_angle_down));
          } else {
            itemController.btn_expand_toggle.setText(mActivity.getString(R.string.fa_angle_right));
          }
        } else {
          itemController.btn_expand_toggle.setVisibility(View.GONE);
        }

        itemController.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {

            // Collapsing the previously opened header also clears selectedId and previousItem
            // before this tap is handled.
            if (previousItem != null) {
              if (!previousItem.equals(item)) {
                collapsed(previousItem, previousListHeaderViewHolder);
              }
            }


            // A header whose view count is above zero toggles open or closed; any other header
            // toggles its own highlight, using the title's current colour as the selected state.
            if (item.getViewCount() > 0) {
              Utils.SOP("==item.getInvisibleChildren" + item.getInvisibleChildren());
              // null hidden children means the header is currently expanded
              if (item.getInvisibleChildren() == null) {
                collapsed(item, itemController);
              } else {
                expand(item, itemController);
              }
            } else {
              // White means unselected: a first tap highlights it and stores its id, a second tap
              // turns it white and clears the id to "".
              if (itemController.header_title.getCurrentTextColor() == ContextCompat.getColor(mActivity, R.color.white)) {
                itemController.header_title.setTextColor(ContextCompat.getColor(mActivity, R.color.higlighted_text));
                selectedId = item.getId();
              } else {
                itemController.header_title.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
                selectedId = "";
              }
            }

            if (selectedTextView != null) {
              if (!selectedTextView.equals(itemController.header_title)) {
                selectedTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
              }
            }
            selectedTextView = itemController.header_title;
            selectedBtnExpandToggle = itemController.btn_expand_toggle;
            // The fragment gets only a header id here; after a collapse selectedId is "", so it
            // receives two empty strings.
            mLocalFilterFragmentNew.categorySelection(selectedId, "");

          }
        });
        break;
      case CHILD:
        final ExpandableListAdapter.ListChildViewHolder itemChildController = (ExpandableListAdapter.ListChildViewHolder) holder;
        itemChildController.header_title.setText(item.getText());
        if (selectedId.equalsIgnoreCase(item.getId())) {
          itemChildController.header_title.setTextColor(ContextCompat.getColor(mActivity, R.color.higlighted_text));
        } else {
          itemChildController.header_title.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
        }
        itemChildController.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {

            if (selectedTextView != null) {

              if (!selectedTextView.equals(itemChildController.header_title)) {
                selectedTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
                // selectedBtnExpandToggle is set only by header clicks, so a child click made
                // before any header click finds it still null.
                if (selectedBtnExpandToggle != null) {
                  selectedBtnExpandToggle.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
                }
              }
            }

            // A child toggles by colour too; on select it reports its parent id from getPId with
            // its own id, on deselect two empty strings.
            if (itemChildController.header_title.getCurrentTextColor() == ContextCompat.getColor(mActivity, R.color.white)) {
              itemChildController.header_title.setTextColor(ContextCompat.getColor(mActivity, R.color.higlighted_text));
              selectedId = item.getId();
              mLocalFilterFragmentNew.categorySelection(item.getPId(), selectedId);
            } else {
              itemChildController.header_title.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
              selectedId = "";
              mLocalFilterFragmentNew.categorySelection("", "");
            }
            selectedTextView = itemChildController.header_title;

          }
        });
        break;
    }
  }

  @Override
  public int getItemViewType(int position) {
    // The item type is the view type, so it must be HEADER or CHILD for onCreateViewHolder to
    // return a holder.
    return categoryList.get(position).getType();
  }

  @Override
  public int getItemCount() {
    return categoryList.size();
  }

  /**
   * Replaces the backing list and redraws every row.
   */
  public void notifyDataSetChanged(List<CategoryItem> categoryList) {
    this.categoryList = categoryList;
    super.notifyDataSetChanged();
  }


  private static class ListHeaderViewHolder extends RecyclerView.ViewHolder {
    /**
     * Read by expand to find this header's current position in the list.
     */
    public CategoryItem refferalItem;


    LetterSpacingTextView header_title;


    public TextView btn_expand_toggle;

    public ListHeaderViewHolder(View itemView) {
      super(itemView);
      header_title = (LetterSpacingTextView) itemView.findViewById(R.id.profile_text);
      btn_expand_toggle = (TextView) itemView.findViewById(R.id.btn_expand_toggle);

      itemView.findViewById(R.id.profile_icon).setVisibility(View.INVISIBLE);


    }
  }

  /**
   * Child rows reuse the header layout, with the title shifted by a 25-pixel left margin and the
   * expand toggle removed.
   */
  private static class ListChildViewHolder extends RecyclerView.ViewHolder {


    LetterSpacingTextView header_title;

    public ListChildViewHolder(View itemView) {
      super(itemView);
      header_title = (LetterSpacingTextView) itemView.findViewById(R.id.profile_text);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT
      );
      params.setMargins(25, 0, 0, 0);
      header_title.setLayoutParams(params);
      itemView.findViewById(R.id.btn_expand_toggle).setVisibility(View.GONE);
      itemView.findViewById(R.id.profile_icon).setVisibility(View.INVISIBLE);


    }
  }


  /**
   * Moves the run of CHILD rows right after the item into a new hidden list. Example: header at 2,
   * children at 3 and 4, header at 5; index 3 is removed twice, j ends at 2 and
   * notifyItemRangeRemoved(3, 2) runs. It then whitens the header, clears the selection and
   * forgets the opened header.
   */
  private void collapsed(CategoryItem item, ListHeaderViewHolder itemController) {

    item.setInvisibleChildren(new ArrayList<CategoryItem>());
    int j = 0;
    // The position is looked up from the item argument, since the holder may have been recycled
    // for another row.
    int i = categoryList.indexOf(item);
    // Always removing index i + 1 works because each removal shifts the next row up; the loop
    // stops at the next header or the end of the list.
    while (categoryList.size() > i + 1 && categoryList.get(i + 1).getType() == CHILD) {
      item.getInvisibleChildren().add(categoryList.remove(i + 1));
      j++;
    }

    // j is zero when no child rows follow, so the notified range is empty.
    notifyItemRangeRemoved(i + 1, j);
    itemController.btn_expand_toggle.setText(mActivity.getString(R.string.fa_angle_right));
    itemController.btn_expand_toggle.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
    itemController.header_title.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
    selectedId = "";
    previousItem = null;
    previousListHeaderViewHolder = null;

  }


  /**
   * Reinserts the hidden children after the header in their stored order. Example: header at 2
   * with two hidden children; they go to 3 and 4, x ends at 5, and notifyItemRangeInserted(3, 5 -
   * 2 - 1 = 2) runs. The header is then highlighted, selected and remembered as the opened one.
   */
  private void expand(CategoryItem item, ListHeaderViewHolder itemController) {
    int i;
    i = categoryList.indexOf(itemController.refferalItem);
    int x = i + 1;
    // The hidden list must be non-null here; the click handler calls expand only in that case.
    for (CategoryItem infItem : item.getInvisibleChildren()) {
      categoryList.add(x, infItem);
      x++;
    }
    notifyItemRangeInserted(i + 1, x - i - 1);
    item.setInvisibleChildren(null);
    itemController.btn_expand_toggle.setText(mActivity.getString(R.string.fa_angle_down));
    itemController.btn_expand_toggle.setTextColor(ContextCompat.getColor(mActivity, R.color.higlighted_text));
    itemController.header_title.setTextColor(ContextCompat.getColor(mActivity, R.color.higlighted_text));
    selectedId = itemController.refferalItem.getId();
    previousItem = item;
    previousListHeaderViewHolder = itemController;


  }

}
