/*
 * Shows categories two per row, taken from the Child's grouped list, where each entry is an array
 * of categories. Clicking a searchable category reports it to the listener straight away. Clicking
 * one that is not searchable inserts a one-element array right after its row, shown as a
 * horizontal subcategory list, and a second click on the same cell removes it again. At most one
 * row is expanded: mExpandedRowPosition and mColumnClick record the cell that opened it, and the
 * inserted row always sits at mExpandedRowPosition+1. Clicks are wired only when a listener is
 * set.
 */
package it.seat.gialloemergenza.app.model.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import it.seat.gialloemergenza.app.R;
import it.seat.gialloemergenza.app.model.Category;
import it.seat.gialloemergenza.app.model.Child;
import it.sephiroth.android.library.widget.HListView;

/**
 * Adapter per la gestione di una lista di categorie
 */
public class CategoryAdapter extends BaseAdapter {

    /**
     * A one-element array marks the inserted subcategory row, and any other length is drawn as a
     * two-column category row.
     */
    public static final int VIEW_TYPE_SUBCATEGORIESLIST = 0;
    public static final int VIEW_TYPE_CATEGORYGROUP 	= 1;

    /**
     * Holds the cell view ids for columns 0 and 1; the column index also indexes the Category
     * array of the row.
     */
    private static int[] categoryColumnId = {
        R.id.leftCategory,
        R.id.rightCategory
    };

    /**
     * Is -1 when no row is expanded; otherwise it is the row whose cell is open, with the
     * subcategory row at the next index.
     */
    private int 						mExpandedRowPosition = -1;
    /**
     * Gives the column of the open cell, used together with mExpandedRowPosition.
     */
    private int 						mColumnClick = -1;
    private Child 						mChild;
    private Context 					mContext;
    private CategoryClickListener 		mCategoryClickListener;
    private Drawable 					mUpDownIcon;

    public boolean hasStableIds() {
        return false;
    }

    /**
     * Swaps the data source without notifying the list or resetting the expansion state.
     */
    public void setData(Child pChild) {
        mChild = pChild;
    }

    public interface CategoryClickListener {
        void onCategoryClick(Category category, int rowPosition, boolean expanded);
    }

    public CategoryClickListener getCategoryClickListener() {
        return mCategoryClickListener;
    }

    public void setCategoryClickListener(CategoryClickListener categoryClickListener) {
        this.mCategoryClickListener = categoryClickListener;
    }

    public CategoryAdapter(Context pContext, Child pChild) {
        mChild = pChild;
        mContext = pContext;
        mUpDownIcon = mContext.getResources().getDrawable(R.drawable.toggle_expand_category);
    }

    @Override
    public int getCount() {
        return (mChild.getGroupedCategories() != null) ?
                mChild.getGroupedCategories().size() : 0;
    }

    @Override
    public Category[] getItem(int position) {
        return mChild.getGroupedCategories().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position * 2L;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return (getItem(position).length == 1) ?
                VIEW_TYPE_SUBCATEGORIESLIST : VIEW_TYPE_CATEGORYGROUP;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_CATEGORYGROUP :
                convertView = getCategoryView(convertView, parent, position, getItem(position));
                break;
            case VIEW_TYPE_SUBCATEGORIESLIST:
                convertView = getSubcategoriesView(parent, getItem(position)[0]);
                break;
        }
        return convertView;
    }

    private View getCategoryView(View convertView, final ViewGroup parent, final int rowPosition, final Category[] categories) {
        // Inflates a fresh row every time and ignores convertView, so no cell keeps a listener or
        // checked state from another row.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_double_category, parent, false);
        Resources res = mContext.getResources();
        for (int column=0; column < categoryColumnId.length; column++) {
            View categoryView = ViewHolder.get(convertView, categoryColumnId[column]);
            CheckedTextView textView = (CheckedTextView) categoryView.findViewById(android.R.id.text1);
            // A null category in a column leaves that cell as it was inflated.
            if (textView != null && categories[column] != null) {
                // Looks up the icon drawable by name in this app's package;
                // Resources.getIdentifier returns 0 for an unknown name.
                int resId = res.getIdentifier(categories[column].getIconResourceName(), "drawable", mContext.getPackageName());
                ImageView imageView = (ImageView) categoryView.findViewById(android.R.id.icon1);
                imageView.setImageResource(resId);
                if (!categories[column].isSearchable() && categories[column].getChild() != null) {
                    textView.setCheckMarkDrawable(R.drawable.toggle_expand_category);
                }
                // Checks the cell that opened the current subcategory row.
                if (mExpandedRowPosition == rowPosition && mColumnClick == column) {
                    textView.setChecked(true);
                }
                textView.setText(categories[column].getName());
                if (mCategoryClickListener != null) {
                    final int finalColumn = column;
                    categoryView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View cv) {
                            onCategorySelect(cv, rowPosition, categories[finalColumn], finalColumn);
                        }
                    });
                }
            }
        }
        return convertView;
    }

    private View getSubcategoriesView(ViewGroup parent, Category cat) {
        View convertView;
        convertView = LayoutInflater.from(this.mContext).inflate(R.layout.list_item_subcategory_row, parent, false);
        HListView lv = (HListView) convertView.findViewById(R.id.subcategoryList);
        // Passes the subcategory list the parent's current width and the same click listener.
        lv.setAdapter(new SubcategoryAdapter(this.mContext, cat, mCategoryClickListener, parent.getWidth()));
        return convertView;
    }

    /**
     * For a searchable category, reports it and then collapses any open row by passing the current
     * expansion to checkCollapseRow, which matches itself. For other categories, it inserts the
     * subcategory row only when checkCollapseRow returns true, then reports the new row's index
     * with expanded=true.
     */
    private void onCategorySelect(View categoryView, int rowPosition, Category category, int columnClick) {
        if (category.isSearchable()) {
            this.mCategoryClickListener.onCategoryClick(category, rowPosition, false);
            checkCollapseRow(mExpandedRowPosition, mColumnClick);
        } else {
            if (checkCollapseRow(rowPosition, columnClick)) {
                this.mChild.getGroupedCategories().add(mExpandedRowPosition+1, new Category[]{category});
                notifyDataSetChanged();
                this.mCategoryClickListener.onCategoryClick(category, mExpandedRowPosition+1, true);
            }
        }
    }

    /**
     * Removes any open subcategory row first. Clicking the same cell again clears the expansion
     * and returns false; any other click records the new cell and returns true.
     */
    private boolean checkCollapseRow(int rowPosition, int columnClick) {
        if (mExpandedRowPosition != -1) {
            this.mChild.getGroupedCategories().remove(mExpandedRowPosition+1);
            if (mExpandedRowPosition == rowPosition && columnClick == mColumnClick) {
                mExpandedRowPosition = -1;
                notifyDataSetChanged();
                return false;
            } else {
                // Removing the old subcategory row shifts later rows up by one: with row 3
                // expanded, a click on row 5 removes index 4, so the clicked row becomes 4 and its
                // subcategories go to 5.
                if (rowPosition > mExpandedRowPosition) {
                    rowPosition-=1;
                }
            }
        }
        mExpandedRowPosition = rowPosition;
        mColumnClick = columnClick;
        return true;
    }

}
