/*
 * A collapsible filter header: a row shows the category title and the chosen filter name, and a
 * ListView below it slides in or out when the row is tapped. The one-argument constructor inflates
 * nothing, so every other method depends on the views built by the XML constructor. Callers supply
 * items with setFilterList and then call enableListeners. Picking a row records its value and
 * index, updates the header text and toggles the list. isShown tracks whether the list is open and
 * is flipped inside the animation's start callback, which also passes the current selection to
 * FilterListViewListener.
 */
package com.talvolix.mobil.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talvolix.mobil.R;
import com.talvolix.mobil.adapters.AdapterFilterCategory;
import com.talvolix.mobil.items.SubMenuItem;

import java.util.List;

public class FilterListView extends FrameLayout {

    /**
     * The list the adapter renders, so a ListView position indexes straight into it.
     */
    private List<SubMenuItem> mFilterItems;
    private AdapterFilterCategory mAdapter;

    private LinearLayout mFilterContainer;
    private TextViewRoboto txVwCategoryName, txVwFilterName, txVwDivider;
    private ListView lstFilter;
    /**
     * The ListView's layout params, captured once at construction and reused by hideShowFilterList
     * to reset the height.
     */
    private ViewGroup.LayoutParams params;
    private ImageView imgListviewState;
    /**
     * True while the list is shown. Only the animation start callback and changeFilterlistStatus
     * change it.
     */
    private Boolean isShown = false;
    private Context mContext;
    /**
     * Starts at 0 and changes on a row click or setSelectedIndex; setFilterList leaves it as it
     * is.
     */
    private int mSelectedIndex = 0;
    /**
     * Stays null until a row is clicked, so listener callbacks can receive a null category.
     */
    private String mSelectedCategoryId;
    private FilterListViewListener mFilterListViewListener;

    public FilterListView(Context context) {
        super(context);
    }

    public FilterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.FilterListView, 0, 0);

        a.recycle();

        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the returned view is this FrameLayout itself, and lookups on
        // mView or on this find the same children.
        View mView = mInflater.inflate(R.layout.view_filter_listview, this, true);
        txVwCategoryName = (TextViewRoboto) mView.findViewById(R.id.txVwCategoryName);
        txVwFilterName = (TextViewRoboto) mView.findViewById(R.id.txVwFilterName);
        txVwDivider = (TextViewRoboto) mView.findViewById(R.id.txtVwDivider);
        lstFilter = (ListView) mView.findViewById(R.id.lstFilter);
        mFilterContainer = (LinearLayout) this.findViewById(R.id.headerContainer);
        imgListviewState = (ImageView) this.findViewById(R.id.imgListStateIndicator);

        params = lstFilter.getLayoutParams();
        // Single choice mode makes setItemChecked keep at most one checked row.
        lstFilter.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    public void setListener(FilterListViewListener mFlListener) {
        mFilterListViewListener = mFlListener;
    }

    /**
     * _selectedIndex must lie within the list, or get throws. With a null or empty list,
     * mFilterItems is still replaced, but the adapter and the header text are left unchanged. The
     * method neither checks a row nor updates mSelectedIndex.
     */
    public void setFilterList(List<SubMenuItem> itemList, int _selectedIndex) {
        mFilterItems = itemList;
        if (mFilterItems != null && mFilterItems.size() > 0) {
            setPageCategoryTitle(mFilterItems.get(_selectedIndex).getItemName());
            mAdapter = new AdapterFilterCategory(mContext, mFilterItems);
            lstFilter.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces both the header and the row handlers. setFilterList must come first, because the
     * row handler indexes mFilterItems.
     */
    public void enableListeners() {
        mFilterContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideShowFilterList();
            }
        });

        lstFilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Example: tapping position 2 shows item 2's name in the header, stores item 2's
                // value and index 2, then toggles the list, which closes it because it was open.
                view.setSelected(true);
                lstFilter.setItemChecked(position, true);
                txVwFilterName.setText(mFilterItems.get(position).getItemName());
                mSelectedCategoryId = mFilterItems.get(position).getItemValue();
                mSelectedIndex = position;
                hideShowFilterList();
            }
        });
    }

    /**
     * Hides the state icon and installs a header handler that does nothing. Rows still show a
     * selected state, but they record nothing and no longer toggle the list.
     */
    public void disableListeners() {
        imgListviewState.setVisibility(View.INVISIBLE);

        mFilterContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        lstFilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                view.setSelected(true);
            }
        });
    }

    /**
     * The animation is picked from the state at call time: down_from_top when the list is open,
     * up_from_bottom when it is closed.
     */
    public void hideShowFilterList() {
        Animation filterListAnimation = AnimationUtils.loadAnimation(mContext, isShown ? R.anim.down_from_top : R.anim.up_from_bottom);
        // Cancels any animation still running on the list before the new one is attached.
        lstFilter.clearAnimation();

        filterListAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
                // Visibility, the icon and the flag switch as the animation starts, not when the
                // method is called, and the listener receives the new state.
                if (!isShown) {
                    isShown = true;
                    lstFilter.setVisibility(View.VISIBLE);
                    imgListviewState.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_navigation_collapse));
                    if (mFilterListViewListener != null)
                        mFilterListViewListener.onListViewOpened(mSelectedCategoryId, mSelectedIndex);
                } else {
                    isShown = false;
                    lstFilter.setVisibility(View.INVISIBLE);
                    imgListviewState.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_contract_list));
                    if (mFilterListViewListener != null)
                        mFilterListViewListener.onListViewClosed(mSelectedCategoryId, mSelectedIndex);
                }

            }

        });

        lstFilter.startAnimation(filterListAnimation);
        // With fill-after off, the list returns to its laid-out position when the animation ends,
        // while the visibility set at start remains.
        filterListAnimation.setFillAfter(false);

        // The height is forced to MATCH_PARENT on every toggle, whichever direction is animating.
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lstFilter.setLayoutParams(params);
        lstFilter.requestLayout();
    }

    /**
     * Sets only the flag, with no visibility change, icon change or callback. The next
     * hideShowFilterList animates as if this were the current state.
     */
    public void changeFilterlistStatus(Boolean open) {
        isShown = open;
    }

    public void setPageTitle(String title) {
        txVwCategoryName.setText(title);
    }

    public String getPageTitle() {
        return txVwCategoryName.getText().toString();
    }

    public void hideDivider() {
        txVwDivider.setVisibility(View.INVISIBLE);
    }

    public void setPageCategoryTitle(String title) {
        txVwFilterName.setText(title);
    }

    public String getPageCategoryTitle() {
        return txVwFilterName.getText().toString();
    }

    /**
     * Checks the row and updates the header text, but leaves mSelectedIndex and
     * mSelectedCategoryId unchanged. It needs mFilterItems set and a valid index.
     */
    public void setSelectedFilterItem(int index) {
        lstFilter.setItemChecked(index, true);
        setPageCategoryTitle(mFilterItems.get(index).getItemName());
    }

    /**
     * Stores the index only; no row is checked and the header text is unchanged.
     */
    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * Both callbacks receive the last clicked value and index, which are null and 0 if no row has
     * been clicked yet.
     */
    public interface FilterListViewListener {
        public void onListViewOpened(String selectedCategory, int selectedIndex);

        public void onListViewClosed(String selectedCategory, int selectedIndex);
    }
}
